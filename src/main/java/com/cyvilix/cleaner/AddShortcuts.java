/*
 * Places launcher shortcuts to QucikClean, BoostActivity or CoolActivity, one method per target,
 * each taking the View parameter an XML onClick handler needs. Each method builds an inner
 * MAIN-action intent for its target and wraps it in an outer intent carrying the shortcut name and
 * icon extras. It then broadcasts the legacy INSTALL_SHORTCUT action from the application context.
 * The up button returns to Settings.
 */
package com.cyvilix.cleaner;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class AddShortcuts extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The action bar's up arrow, enabled in onCreate, starts Settings; other items fall
        // through to the superclass.
        if (item.getItemId() == android.R.id.home){

            Intent intent = new Intent(this, Settings.class);

            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before the layout is inflated at the end of onCreate.
        LocaleChanger.setLocale(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_add_shortcuts);
    }
    public void AddShortCutC(View view){
        // The inner intent names the screen the shortcut opens, and the outer one is the broadcast
        // whose extras describe the shortcut. The name is a fixed English string rather than a
        // resource.
        Intent shortcutIntent = new Intent(this, QucikClean.class);
        shortcutIntent.setAction("android.intent.action.MAIN");
        Intent shout = new Intent();
        shout.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        shout.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Quick Clean");
        shout.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(), R.drawable.broom));
        shout.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // Whether an icon appears depends on the launcher that receives this broadcast.
        getApplicationContext().sendBroadcast(shout);
    }
    public void AddShortCutB(View view){
        // Same steps as AddShortCutC, for BoostActivity with the rocketb icon.
        Intent shortcutIntent = new Intent(this, BoostActivity.class);
        shortcutIntent.setAction("android.intent.action.MAIN");
        Intent shout = new Intent();
        shout.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        shout.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Boost");
        shout.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(), R.drawable.rocketb));
        shout.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(shout);
    }
    public void AddShortCutCo(View view){
        // Same steps again, for CoolActivity with the cpu icon.
        Intent shortcutIntent = new Intent(this, CoolActivity.class);
        shortcutIntent.setAction("android.intent.action.MAIN");
        Intent shout = new Intent();
        shout.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        shout.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Cool cpu");
        shout.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(), R.drawable.cpu));
        shout.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(shout);
    }
}
