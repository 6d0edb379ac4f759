/*
 * Shows one stored entry, found by the "id" extra, in four EditTexts holding the decrypted values,
 * which start read-only. The first Edit press makes them editable; the second encrypts the text,
 * updates the record under the same ID and returns to PasswordDb. Delete removes the record and
 * returns to the list.
 */
package com.cyvilix.cleaner;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvilix.cleaner.Utilts.Utilts;

public class PasswordInfo extends AppCompatActivity {
    MyDBHandler dbHandler;
    EditText TitleEdit;
    EditText UsernameEdit;
    EditText PasswordEdit;
    EditText DescriptionEdit;
    Password password;
    /**
     * False while viewing; set by the first Edit press so the next press saves.
     */
    boolean save = false;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes to MainActivity, not back to the list.
        if(item.getItemId() == android.R.id.home){

            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            return true;
        }
       return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_password_info);

        int id = getIntent().getExtras().getInt("id");
        dbHandler = new MyDBHandler(this,null,null,1);
        password = dbHandler.findHandler(id);
        TitleEdit = findViewById(R.id.TitleEdit);
        UsernameEdit = findViewById(R.id.UsernameEdit);
        PasswordEdit = findViewById(R.id.PasswordEdit);
        DescriptionEdit = findViewById(R.id.DescriptionEdit);
        // A null movement method and TYPE_NULL input keep the fields from being edited or bringing
        // up a keyboard until Edit runs.
        TitleEdit.setMovementMethod (null);
        UsernameEdit.setMovementMethod (null);
        PasswordEdit.setMovementMethod (null);
        DescriptionEdit.setMovementMethod (null);
        TitleEdit.setInputType(InputType.TYPE_NULL);
        UsernameEdit.setInputType(InputType.TYPE_NULL);
        PasswordEdit.setInputType(InputType.TYPE_NULL);
        DescriptionEdit.setInputType(InputType.TYPE_NULL);
        TitleEdit.setText(Utilts.Decrypt(this.password.GetTitle()));
        // The note field is shown as the username.
        UsernameEdit.setText(Utilts.Decrypt(this.password.GetNote()));
        PasswordEdit.setText(Utilts.Decrypt(this.password.GetPassword()));
        DescriptionEdit.setText(Utilts.Decrypt(this.password.GetDesc()));
    }
    public void Edit(View v){
        if(!save){
            save = true;
            Button btn = (Button)v;
            btn.setText(R.string.save);
            TitleEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            UsernameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            PasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            DescriptionEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        else{
            // Disabled so a second tap cannot send another update while the list opens.
            v.setEnabled(false);
            TitleEdit.setInputType(InputType.TYPE_NULL);
            UsernameEdit.setInputType(InputType.TYPE_NULL);
            PasswordEdit.setInputType(InputType.TYPE_NULL);
            DescriptionEdit.setInputType(InputType.TYPE_NULL);
            String Title = String.valueOf(TitleEdit.getText());
            String Username = String.valueOf(UsernameEdit.getText());
            String Pass = String.valueOf(PasswordEdit.getText());
            String Description = String.valueOf(DescriptionEdit.getText());
            // Encrypted before storage to match the Decrypt calls used when displaying.
            Title = Utilts.Encrypt(Title);
            Username = Utilts.Encrypt(Username);
            Pass = Utilts.Encrypt(Pass);
            Description = Utilts.Encrypt(Description);
            // The argument order is password, title, description, note, so the username goes into
            // the note slot.
            Password p = new Password(Pass,Title,Description,Username);
            dbHandler.updateHandler(this.password.GetID(),p.GetPassword(),p.GetTitle(),p.GetDesc(),p.GetNote());
            Intent intent = new Intent(PasswordInfo.this,PasswordDb.class);
            startActivity(intent);
        }
    }
    public void Delete(View v){
        v.setEnabled(false);
        // The button is already disabled, so this runs once per screen.
        dbHandler.deleteHandler(this.password.GetID());
        Intent intent = new Intent(PasswordInfo.this,PasswordDb.class);
        startActivity(intent);
    }
}
