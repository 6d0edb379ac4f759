/*
 * Shows the home layout in the stored language, and each click handler starts one tool's screen
 * with an explicit intent. HomeTest clicks each button and checks that it starts the screen named
 * in its handler.
 */
package com.cyvilix.cleaner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen behind the login: one button per tool.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated with the stored language and its
        // text direction.
        LocaleChanger.setLocale(this);
        setContentView(R.layout.activity_main);
    }

    public void OpenQuickClean(View view) {
        startActivity(new Intent(this, QucikClean.class));
    }

    public void OpenBoost(View view) {
        startActivity(new Intent(this, BoostActivity.class));
    }

    public void OpenCool(View view) {
        startActivity(new Intent(this, CoolActivity.class));
    }

    public void OpenImageOptimizer(View view) {
        startActivity(new Intent(this, ImageOptimizer.class));
    }

    public void OpenPasswords(View view) {
        // The password vault is reached through LoginRegister, not opened directly.
        startActivity(new Intent(this, LoginRegister.class));
    }

    public void OpenSettings(View view) {
        startActivity(new Intent(this, Settings.class));
    }
}
