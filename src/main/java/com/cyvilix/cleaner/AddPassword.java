/*
 * Collects a title, username, password and description from four text fields and runs each through
 * Utilts.Encrypt. It stores the four results as one Password record via MyDBHandler.addHandler,
 * then opens PasswordDb. The options menu inflated from add_password_menu drives the screen: Done
 * saves and leaves, and Close leaves for PasswordDb without saving.
 */
package com.cyvilix.cleaner;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvilix.cleaner.Utilts.Utilts;

public class AddPassword extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_password);

        EditText TitleEdit = findViewById(R.id.TitleEdit) ;
        EditText UsernameEdit = findViewById(R.id.UsernameEdit) ;
        EditText PasswordEdit = findViewById(R.id.PasswordEdit) ;
        EditText DescriptionEdit = findViewById(R.id.DescriptionEdit) ;

        // Each field's movement method is cleared here. SavePassword looks the fields up again by
        // id, so no references are kept between the two methods.
        TitleEdit.setMovementMethod(null );
        UsernameEdit.setMovementMethod(null );
        PasswordEdit.setMovementMethod(null );
        DescriptionEdit.setMovementMethod(null );


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.Close:
                // Close starts PasswordDb as a new activity without calling finish, so this screen
                // and its unsaved input stay on the back stack.
                Intent intent = new Intent(this, PasswordDb.class);
                startActivity(intent);

                break;
            case R.id.Done:
               SavePassword();

                break;
            default:break;
        }

        // true is returned for every item, handled or not, so the superclass handler is never
        // reached.
        return true;
    }

    void SavePassword(){
        EditText TitleEdit = findViewById(R.id.TitleEdit) ;
        EditText UsernameEdit = findViewById(R.id.UsernameEdit) ;
        EditText PasswordEdit = findViewById(R.id.PasswordEdit) ;
        EditText DescriptionEdit = findViewById(R.id.DescriptionEdit) ;
        String Title = String.valueOf(TitleEdit.getText());
        String Username = String.valueOf(UsernameEdit.getText());
        String Password = String.valueOf(PasswordEdit.getText());
        String Description = String.valueOf(DescriptionEdit.getText());
        // Each value is encrypted on its own, and an empty field still goes through Encrypt before
        // being stored.
        Title = Utilts.Encrypt(Title);
        Username = Utilts.Encrypt(Username);
        Password = Utilts.Encrypt(Password);
        Description = Utilts.Encrypt(Description);
        // The constructor takes password, title, description, username, which is not the order the
        // fields are read in; keep this call in step with Password's constructor.
        Password password = new Password(Password,Title,Description,Username);
        // A new handler is built for each save, passing version 1 and null for the second and
        // third arguments.
        MyDBHandler dbhandler= new MyDBHandler(this,null,null,1);
        dbhandler.addHandler(password);

        Intent intent = new Intent(this, PasswordDb.class);
        startActivity(intent);



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.add_password_menu, menu);
        return true;
    }
}
