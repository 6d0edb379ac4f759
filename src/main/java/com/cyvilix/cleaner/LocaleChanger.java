/*
 * Stores a language code in the "Locale" preferences and applies it to an activity's resources.
 * setLocale reads the stored code, defaulting to the device language, and sets both locale and
 * layout direction from it. ImageOptimizer calls it before setContentView, so its views inflate in
 * that language.
 */
package com.cyvilix.cleaner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleChanger {
    public static void setLocale(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("Locale", Context.MODE_PRIVATE);
        String text = sharedPreferences.getString("Locale", Locale.getDefault().getLanguage());
        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(new Locale(text.toLowerCase()));
        conf.setLayoutDirection(new Locale(text.toLowerCase()));
        res.updateConfiguration(conf, dm);
    }

    public static void ChangeLocale(Context context, String text){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Locale", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        // Only saves the code; it takes effect when an activity next calls setLocale.
        myEdit.putString("Locale",text).apply();
    }
}
