/*
 * Checks a username and password against a JSON account list bundled as a raw resource. On a match
 * it stores an expiry time in the "Login" preferences, signals the backup service and opens
 * MainActivity.
 */
package com.cyvilix.cleaner;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginApplication extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_application);
    }

    /**
     * Joins the resource's lines without separators, parses them as one JSON array and returns
     * ExpiresAfter from the first entry matching both fields exactly. It returns -1 when no entry
     * matches or the JSON fails to parse.
     */
    double checkCredentials(Context context,String UserNameString,String PasswordString) {
        try {
            InputStream inputStream = context.getResources().openRawResource(R.raw.accounts);
            Scanner s = new Scanner(inputStream);
            StringBuilder sb = new StringBuilder();
            while (s.hasNextLine()) {
                String temp = s.nextLine();
                sb.append(temp);
            }
            JSONArray jsonArray = new JSONArray(sb.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("Username").equals(UserNameString) && jsonObject.getString("Password").equals(PasswordString)) {
                    return jsonObject.getDouble("ExpiresAfter");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void LoginToApp(View view) {
        EditText UsernameText = findViewById(R.id.LoginUsername);
        EditText PasswordText = findViewById(R.id.LoginPassword);
        // The cast truncates days, so 2.9 becomes 2 and 0.5 becomes 0, which fails the test below.
        // A failed login shows nothing and leaves the activity open.
        int ExpiresAfter = (int) checkCredentials(this,UsernameText.getText().toString(),PasswordText.getText().toString());
        if(ExpiresAfter>0) {
            SharedPreferences sharedPreferences = getSharedPreferences("Login", 0);
            Calendar currentDate = Calendar.getInstance();
            // Counts forward from now, so an ExpiresAfter of 30 stores the millisecond time 30
            // days ahead.
            currentDate.add(Calendar.DAY_OF_YEAR, ExpiresAfter);
            long expiresAtMillis = currentDate.getTimeInMillis();
            SharedPreferences.Editor myEdit = sharedPreferences.edit();
            myEdit.putLong("ExpiresAt", expiresAtMillis);
            myEdit.apply();
            BackupManager backupManager = new BackupManager(this);
            // Tells the backup service that this app's data changed, so a later backup can include
            // the new expiry.
            backupManager.dataChanged();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }
}
