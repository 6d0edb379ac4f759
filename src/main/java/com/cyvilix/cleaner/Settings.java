/*
 * Fills a list with the language entries from resources. A tap passes the chosen entry to
 * LocaleChanger and rebuilds this screen, so it reappears in that language. The stored choice is
 * what each screen's setLocale applies at the start of onCreate.
 */
package com.cyvilix.cleaner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Picks the app's language from R.array.Languages and opens AddShortcuts.
 */
public class Settings extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleChanger.setLocale(this);
        setContentView(R.layout.activity_settings);
        // This is final so the anonymous listener can read it. The adapter shows the array
        // unchanged, so a click's position is also its index here.
        final String[] languages = getResources().getStringArray(R.array.Languages);
        ListView languageList = findViewById(R.id.Languages);
        languageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, languages));
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stored for every screen's setLocale; recreate shows this one in it at once.
                LocaleChanger.ChangeLocale(Settings.this, languages[i]);
                // recreate runs onCreate again, which applies the new locale before inflating.
                recreate();
            }
        });
    }

    public void OpenShortcuts(View view) {
        startActivity(new Intent(this, AddShortcuts.class));
    }
}
