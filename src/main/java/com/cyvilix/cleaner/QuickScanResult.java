package com.cyvilix.cleaner;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows what a clean, boost, cool or optimize run did, handed in as the extra "Cleaned".
 */
public class QuickScanResult extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleChanger.setLocale(this);
        setContentView(R.layout.activity_quick_scan_result);
        TextView cleaned = findViewById(R.id.Cleaned);
        cleaned.setText(getIntent().getStringExtra("Cleaned"));
    }
}
