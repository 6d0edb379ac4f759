/*
 * Walks the app screen by screen and saves a numbered PNG of each one. show() builds an activity
 * from an intent, runs the main looper for a second, draws the window into a bitmap and writes it
 * out. follow() clicks a button on one screen and shows whatever screen that click started, so the
 * tour is a chain of these calls on shared screens such as home.
 */
package com.cyvilix.cleaner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Not a test: the README's start command. Starts the app from its launcher activity as the
 * manifest declares it and writes a PNG of each screen it reaches to screens/. The account login
 * refuses every account, so the screens behind it are then opened from Home, as a try begins.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTour {
    /**
     * Kept across calls so each PNG gets the next two-digit prefix: the first screen is written as
     * 01- followed by its class's simple name, keeping the files in visit order.
     */
    private int count = 0;

    private Activity show(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // One second of main-looper time lets posted work settle before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // setup() has already laid the window out, so the decor view's size gives the bitmap's
        // size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("screens", String.format("%02d-%s.png", ++count, screen.getSimpleName()));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
        return activity;
    }

    private Activity follow(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        // Consumes the intent that the click queued on the from screen and shows that screen.
        return show(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void tour() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = show(launch);
        // Three seconds of looper time lets the splash's delayed start of the next screen fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity login = show(shadowOf(splash).getNextStartedActivity());
        // From here on, screens are opened directly, because the login refuses every account.
        assertEquals(LoginApplication.class, login.getClass());

        Activity home = show(new Intent(login, MainActivity.class));
        // follow consumes each click's intent, so home's queue holds only the screen from the
        // current button.
        for (int button : new int[]{R.id.QuickCleanButton, R.id.BoostButton, R.id.CoolButton, R.id.ImageOptimizerButton}) {
            follow(home, button);
        }
        // The vault is registered through Register with a matching password pair; this starts the
        // password list, which is shown next.
        Activity vault = follow(home, R.id.PasswordsButton);
        ((EditText) vault.findViewById(R.id.Password)).setText("master");
        ((EditText) vault.findViewById(R.id.RePassword)).setText("master");
        ((LoginRegister) vault).Register(null);
        Activity list = show(shadowOf(vault).getNextStartedActivity());
        follow(list, R.id.fab);
        // Settings is opened from home, and Shortcuts from settings.
        follow(follow(home, R.id.SettingsButton), R.id.ShortcutsButton);
        // The result screen gets the same size-newline-cleaned extra that the quick clean sends.
        show(new Intent(home, QuickScanResult.class).putExtra("Cleaned", "1.50 MB\n" + home.getString(R.string.cleaned)));
    }
}
