/*
 * Gates PasswordDb behind a local password kept in the "Locale" preferences under Registered and
 * Password. onCreate shows the register form on first use and the login form afterwards. Register
 * stores the value from Utilts.Hash, and Login checks input against either that form or a
 * Decrypt-readable one. Login replaces a Decrypt-readable value with the hashed form.
 */
package com.cyvilix.cleaner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvilix.cleaner.Utilts.Utilts;

public class LoginRegister extends AppCompatActivity {

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        // The same preferences file LocaleChanger uses, with separate keys, so the language
        // setting and the password live side by side.
        sharedPreferences = getSharedPreferences("Locale", MODE_PRIVATE);
        boolean Registred = sharedPreferences.getBoolean("Registered", false);
        String Password = sharedPreferences.getString("Password", "");
        // The register form appears only when neither the flag nor a stored password exists;
        // either one alone leads to login.
        if (Registred == false && Password.equals("")) {
            findViewById(R.id.Register).setVisibility(View.VISIBLE);
            findViewById(R.id.Login).setVisibility(View.GONE);
        } else {
            findViewById(R.id.Login).setVisibility(View.VISIBLE);
            findViewById(R.id.Register).setVisibility(View.GONE);
        }
    }

    public void Register(View view) {
        EditText PasswordEditText = findViewById(R.id.Password);
        EditText RePasswordEditText = findViewById(R.id.RePassword);
        TextView ErrorText = findViewById(R.id.ErrorText);
        String Password = String.valueOf(PasswordEditText.getText());
        String RePassword = String.valueOf(RePasswordEditText.getText());
        // Rejects four or fewer characters, so "abcd" fails and "abcde" passes.
        if (Password.length() <= 4) {
            ErrorText.setVisibility(View.VISIBLE);
            ErrorText.setText("Password length should be more then 4 letters");
            return;
        } else if (!Password.equals(RePassword)) {
            ErrorText.setVisibility(View.VISIBLE);
            ErrorText.setText("RePassword shoud be equal to password");
            return;
        } else {
            ErrorText.setVisibility(View.GONE);
        }
        // Two separate edits, each applied on its own.
        sharedPreferences.edit().putBoolean("Registered", true).apply();
        sharedPreferences.edit().putString("Password", Utilts.Hash(Password)).apply();
        Intent intent = new Intent(this, PasswordDb.class);
        startActivity(intent);
    }

    public void Login(View view) {
        EditText PasswordEditText = findViewById(R.id.PasswordLogin);
        TextView ErrorText = findViewById(R.id.ErrorTextLogin);
        String Password = String.valueOf(PasswordEditText.getText());
        String Stored = sharedPreferences.getString("Password", "");
        // One stored before it was hashed is cipher text, which holds no ':'.
        boolean Hashed = Stored.contains(":");
        if (Hashed ? !Utilts.CheckHash(Password, Stored) : !Password.equals(Utilts.Decrypt(Stored))) {
            ErrorText.setVisibility(View.VISIBLE);
            ErrorText.setText("Wrong Password try again");
            return;
        } else {
            ErrorText.setVisibility(View.GONE);
        }
        // After a successful check against a Decrypt-readable value, it is replaced with the
        // hashed form so the next login takes the CheckHash branch.
        if (!Hashed) {
            sharedPreferences.edit().putString("Password", Utilts.Hash(Password)).apply();
        }

        Intent intent = new Intent(this, PasswordDb.class);
        startActivity(intent);
    }

}
