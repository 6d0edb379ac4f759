/*
 * Shows an animated splash and after 3000 ms checks the "ExpiresAt" time in the "Login"
 * preferences. A value of 0 (no stored value) opens LoginApplication, a time already passed shows
 * an expiry dialog, and any later time opens MainActivity.
 */
package com.cyvilix.cleaner;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class SplashScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_splash_screen);
        LinearLayout splash = (LinearLayout)findViewById(R.id.Splash);
        Animation myanim = AnimationUtils.loadAnimation(this,R.anim.splash);
        splash.setAnimation(myanim);
        final SplashScreen screen = this;
        // With no arguments, this Handler posts to the main thread, so the delayed code can start
        // activities and show dialogs.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               // Mode 0 is private to the app.
               SharedPreferences settings = getSharedPreferences("Login", 0);
               long ExpiresAt = settings.getLong("ExpiresAt",0);
               if(ExpiresAt == 0){
                   Intent intent = new Intent(screen,LoginApplication.class);
                   startActivity(intent);
               }
               else{
                   Calendar ExpiresAtDate = Calendar.getInstance();
                   // The stored value is read as milliseconds since the epoch.
                   ExpiresAtDate.setTimeInMillis(ExpiresAt);
                   Calendar CurrentDate = Calendar.getInstance();
                   // On expiry only the dialog appears; no activity is started, so the splash
                   // stays underneath.
                   if(CurrentDate.after(ExpiresAtDate)){
                       AlertDialog diaBox = new AlertDialog.Builder(screen)
                               .setTitle(R.string.ExpireTitle)
                               .setMessage(R.string.ExpireMessage)
                               .show();
                   }
                   else{
                       Intent intent = new Intent(screen,MainActivity.class);
                       startActivity(intent);
                   }
               }
            }
        },3000);


    }
}
