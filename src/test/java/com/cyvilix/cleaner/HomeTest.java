/*
 * Robolectric tests that press the home buttons, hand a text to the result screen, pick a language
 * in Settings and press the shortcut buttons. They check the intents started or broadcast, the
 * stored preference and the text direction of later screens. opened clicks a button and returns
 * the class name of the activity it started.
 */
package com.cyvilix.cleaner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Home, the result screen, settings and the home-screen shortcuts.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static String opened(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call on the
        // same activity sees the intent from its own click.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // One home activity serves all six clicks, since opened consumes each intent in turn.
        assertEquals(QucikClean.class.getName(), opened(home, R.id.QuickCleanButton));
        assertEquals(BoostActivity.class.getName(), opened(home, R.id.BoostButton));
        assertEquals(CoolActivity.class.getName(), opened(home, R.id.CoolButton));
        assertEquals(ImageOptimizer.class.getName(), opened(home, R.id.ImageOptimizerButton));
        assertEquals(LoginRegister.class.getName(), opened(home, R.id.PasswordsButton));
        assertEquals(Settings.class.getName(), opened(home, R.id.SettingsButton));
    }

    @Test
    public void resultShowsTheTextHandedIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickScanResult.class)
                .putExtra("Cleaned", "3.00 MB\nCleaned");
        QuickScanResult result = Robolectric.buildActivity(QuickScanResult.class, intent).setup().get();
        assertEquals("3.00 MB\nCleaned", ((TextView) result.findViewById(R.id.Cleaned)).getText().toString());
    }

    @Test
    public void pickedLanguageIsStoredAndLaysOutLaterScreens() {
        Settings settings = Robolectric.setupActivity(Settings.class);
        ListView languages = settings.findViewById(R.id.Languages);
        // Item 1 must store "ar" under the key "Locale" in the "Locale" preferences.
        shadowOf(languages).performItemClick(1);
        assertEquals("ar", settings.getSharedPreferences("Locale", 0).getString("Locale", null));
        assertEquals(AddShortcuts.class.getName(), opened(settings, R.id.ShortcutsButton));
        // A screen created after the choice applies the stored language, so its views are laid out
        // right to left.
        AddShortcuts shortcuts = Robolectric.setupActivity(AddShortcuts.class);
        assertEquals(View.LAYOUT_DIRECTION_RTL,
                shortcuts.findViewById(R.id.ShortcutClean).getLayoutDirection());
    }

    @Test
    @Config(qualifiers = "ar")
    public void withNoLanguagePickedScreensFollowTheDevice() {
        AddShortcuts shortcuts = Robolectric.setupActivity(AddShortcuts.class);
        assertEquals("ar", shortcuts.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL,
                shortcuts.findViewById(R.id.ShortcutClean).getLayoutDirection());
    }

    @Test
    public void shortcutButtonsAskTheLauncherForShortcuts() {
        AddShortcuts shortcuts = Robolectric.setupActivity(AddShortcuts.class);
        shortcuts.findViewById(R.id.ShortcutClean).performClick();
        shortcuts.findViewById(R.id.ShortcutBoost).performClick();
        shortcuts.findViewById(R.id.ShortcutCool).performClick();
        // Broadcasts are recorded in send order, so the entry at index i must match row i of
        // expected.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(3, sent.size());
        Object[][] expected = {
                {QucikClean.class, "Quick Clean", "broom"},
                {BoostActivity.class, "Boost", "rocketb"},
                {CoolActivity.class, "Cool cpu", "cpu"}};
        for (int i = 0; i < 3; i++) {
            Intent shout = sent.get(i);
            // Each broadcast uses the launcher's install-shortcut action. It carries the target
            // screen as an ACTION_MAIN intent, the label, and an icon resource named
            // package:drawable/name.
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shout.getAction());
            Intent target = shout.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(((Class<?>) expected[i][0]).getName(), target.getComponent().getClassName());
            assertEquals(Intent.ACTION_MAIN, target.getAction());
            assertEquals(expected[i][1], shout.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            Intent.ShortcutIconResource icon = shout.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            assertEquals("com.cyvilix.cleaner:drawable/" + expected[i][2], icon.resourceName);
        }
    }
}
