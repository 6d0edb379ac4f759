/*
 * Checks where the splash goes after its three-second wait, which depends on the ExpiresAt time in
 * the "Login" preferences. It also checks that the account login, given an unknown account, starts
 * nothing and stores no expiry.
 */
package com.cyvilix.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The splash's expiry routing and the account login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Intent splashAfter(long expiresAt) {
        // Zero means the key is left absent, the path with no expiry stored; any other value is
        // written before the splash starts so that it reads it.
        if (expiresAt != 0) {
            RuntimeEnvironment.getApplication().getSharedPreferences("Login", 0).edit()
                    .putLong("ExpiresAt", expiresAt).commit();
        }
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // Nothing may start before the wait; the returned intent is null when the splash stays.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashWithoutExpiryOpensLogin() {
        assertEquals(LoginApplication.class.getName(), splashAfter(0).getComponent().getClassName());
    }

    @Test
    public void splashWithPastExpiryShowsDialogAndStays() {
        // One second in the past counts as expired: no screen starts and the expiry dialog shows
        // instead.
        assertNull(splashAfter(System.currentTimeMillis() - 1000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ExpireTitle),
                shadowOf(dialog).getTitle());
    }

    @Test
    public void splashWithFutureExpiryOpensHome() {
        // 86,400,000 ms is one day ahead, so the expiry has not passed and home opens.
        assertEquals(MainActivity.class.getName(),
                splashAfter(System.currentTimeMillis() + 86_400_000L).getComponent().getClassName());
    }

    @Test
    public void loginWithUnknownAccountIsRefused() {
        LoginApplication login = Robolectric.setupActivity(LoginApplication.class);
        ((EditText) login.findViewById(R.id.LoginUsername)).setText("someone");
        ((EditText) login.findViewById(R.id.LoginPassword)).setText("secret");
        // The click handler is called directly, with a null view as its argument.
        login.LoginToApp(null);
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login leaves ExpiresAt unset, so the default of 0 comes back.
        assertEquals(0, login.getSharedPreferences("Login", 0).getLong("ExpiresAt", 0));
    }
}
