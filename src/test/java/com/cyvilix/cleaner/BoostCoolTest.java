/*
 * Robolectric tests for the Boost and Cool screens. They install fake apps, untick one row, press
 * the button, and then check which packages were ended, what the result screen receives and what a
 * fresh screen lists. A shadow ActivityManager records kill requests in a static list instead of
 * ending anything, and that list is cleared before each run. System and stopped apps are installed
 * as well, to show that neither gets a row.
 */
package com.cyvilix.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Boost and Cool cpu end the ticked background apps and remember them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostCoolTest.RecordingActivityManager.class)
public class BoostCoolTest {
    /** Keeps every package that killBackgroundProcesses is asked to end. */
    @Implements(ActivityManager.class)
    public static class RecordingActivityManager extends ShadowActivityManager {
        /**
         * This list is static and shared by every test in the class, and nothing resets it between
         * tests, so untickFirstAndPress clears it before each run.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    /**
     * Each app row is a LinearLayout holding icon, label and checkbox at children 0, 1 and 2. Any
     * other child, such as the "No processes" TextView, is skipped. The helper also asserts that
     * every row starts ticked and has an icon.
     */
    private static List<String> labels(Activity screen) {
        List<String> labels = new ArrayList<>();
        LinearLayout rows = screen.findViewById(R.id.boostmain);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) rows.getChildAt(i);
                assertNotNull(((ImageView) row.getChildAt(0)).getDrawable());
                assertTrue(((CheckBox) row.getChildAt(2)).isChecked());
                labels.add(((TextView) row.getChildAt(1)).getText().toString());
            }
        }
        return labels;
    }

    /** Lists the apps, unticks the first, presses the button and returns the intent it opened. */
    private static Intent untickFirstAndPress(Class<? extends Activity> screenClass, String prefix) {
        Device.install(prefix + ".one", 0);
        Device.install(prefix + ".two", 0);
        Device.install(prefix + ".three", 0);
        // Five installs should give only three rows, because the system app and the stopped app
        // are left out.
        Device.install(prefix + ".system", ApplicationInfo.FLAG_SYSTEM);
        Device.install(prefix + ".stopped", ApplicationInfo.FLAG_STOPPED);
        RecordingActivityManager.killed.clear();
        Activity screen = Robolectric.setupActivity(screenClass);
        List<String> labels = labels(screen);
        assertEquals(3, labels.size());
        assertTrue(labels.contains(prefix + ".one"));
        LinearLayout first = (LinearLayout) ((LinearLayout) screen.findViewById(R.id.boostmain)).getChildAt(0);
        // The label is read before unticking because the test does not fix the row order, so the
        // first row could be any of the three apps.
        String unticked = ((TextView) first.getChildAt(1)).getText().toString();
        first.getChildAt(2).performClick();
        assertTrue(screen.findViewById(R.id.BoostButton).isEnabled());
        screen.findViewById(R.id.BoostButton).performClick();

        // Three ticked rows minus the one unticked give two kill requests.
        assertEquals(2, RecordingActivityManager.killed.size());
        assertFalse(RecordingActivityManager.killed.contains(unticked));
        // A fresh screen lists only the unticked app, so the two ended apps are remembered and
        // kept off the next list.
        assertEquals(List.of(unticked), labels(Robolectric.setupActivity(screenClass)));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void boostEndsTheTickedAppsAndRemembersThem() {
        Intent result = untickFirstAndPress(BoostActivity.class, "org.boost");
        assertEquals(QuickScanResult.class.getName(), result.getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.boosted), result.getStringExtra("Cleaned"));
        // The count is filtered by prefix so that apps remembered by other tests in the same run
        // are not counted.
        assertEquals(2, GlobalVariable.getBoosted().stream()
                .filter(app -> app.packageName.startsWith("org.boost")).count());
    }

    @Test
    public void coolEndsTheTickedAppsAndRemembersThemApart() {
        Intent result = untickFirstAndPress(CoolActivity.class, "org.cool");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Cooled), result.getStringExtra("Cleaned"));
        // The cool list holds this run's two "org.cool" apps through GlobalVariable.getCooled,
        // apart from the boost list.
        assertEquals(2, GlobalVariable.getCooled().stream()
                .filter(app -> app.packageName.startsWith("org.cool")).count());
    }

    @Test
    public void withNoAppLeftTheButtonIsDisabled() {
        Device.install("org.none.system", ApplicationInfo.FLAG_SYSTEM);
        BoostActivity boost = Robolectric.setupActivity(BoostActivity.class);
        LinearLayout rows = boost.findViewById(R.id.boostmain);
        // Only a system app is installed, so the list holds a single TextView and no app rows.
        assertEquals(1, rows.getChildCount());
        assertEquals("No processes\nfound", ((TextView) rows.getChildAt(0)).getText().toString());
        assertFalse(boost.findViewById(R.id.BoostButton).isEnabled());
    }
}
