/*
 * Drives the quick clean screen in Robolectric against storage built by the Device helper. Each
 * test installs packages and writes files of chosen byte sizes, then calls scan() so the screen
 * sees them. It then clicks checkboxes, arrows and the clean button, and checks the size labels,
 * which files remain on disk, the intent sent to QuickScanResult and the totals kept in the
 * "Stats" preferences.
 */
package com.cyvilix.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

/**
 * The quick clean, on files laid out as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickCleanTest {
    /**
     * Runs after every test, so folders one test writes cannot add to the sizes another test
     * asserts.
     */
    @After
    public void tearDown() {
        Device.clearStorage();
    }

    /**
     * Starts the activity and blocks until its done field reaches 4, the value the tests treat as
     * a finished scan; assertions made before that would race the scan.
     */
    private static QucikClean scan() {
        QucikClean clean = Robolectric.setupActivity(QucikClean.class);
        Device.waitFor(() -> clean.done == 4);
        return clean;
    }

    private static String text(QucikClean clean, int id) {
        return ((TextView) clean.findViewById(id)).getText().toString();
    }

    /**
     * Returns the checkbox of the index-th row in a category holder; every row layout is expected
     * to carry R.id.AppCheckbox.
     */
    private static CheckBox row(ViewGroup holder, int index) {
        return holder.getChildAt(index).findViewById(R.id.AppCheckbox);
    }

    @Test
    public void cleanDeletesTheTickedEntriesAndReportsTheirSize() throws IOException {
        Device.install("com.example.one", 0);
        Device.install("com.example.two", 0);
        File cacheOne = Device.file("Android/data/com.example.one/cache/a", 2048);
        File cacheTwo = Device.file("Android/data/com.example.two/cache/b", 1024);
        File cacheGone = Device.file("Android/data/com.example.gone/cache/e", 1024);
        File filesOne = Device.file("Android/data/com.example.one/files/c", 4096);
        File filesTwo = Device.file("Android/data/com.example.two/files/d", 4096);
        File keptDownload = Device.file("Download/kept.zip", 1024);
        File tickedDownload = Device.file("Download/ticked.zip", 3072);
        File thumbnails = Device.file("DCIM/.thumbnails/.thumbdata3", 1024);

        // Worked sizes: cache is 2048 + 1024 + 1024 = 4096 bytes, shown as "4 KB", and this
        // includes com.example.gone, whose package was never installed; the thumbnail gives 1024,
        // "1 KB"; downloads and app files start unticked, so their labels read zero.
        QucikClean clean = scan();
        // The exact strings pin each label's own formatting: whole numbers for the cache and
        // thumbnail totals, one decimal for the untouched download total and two decimals once a
        // row is ticked.
        assertEquals(View.VISIBLE, clean.findViewById(R.id.quickcleanbottom).getVisibility());
        assertEquals("4 KB", text(clean, R.id.cachesize));
        assertEquals("1 KB", text(clean, R.id.thumbsize));
        assertEquals("0.0 KB", text(clean, R.id.downsize));
        assertEquals("0 KB", text(clean, R.id.appsize));
        assertTrue(((CheckBox) clean.findViewById(R.id.cachebox)).isChecked());
        assertFalse(((CheckBox) clean.findViewById(R.id.downbox)).isChecked());

        // Download rows are matched by name rather than by position, so the test does not depend
        // on the order in which the folder was listed.
        ViewGroup downloads = clean.findViewById(R.id.downholder);
        for (int i = 0; i < downloads.getChildCount(); i++) {
            TextView name = downloads.getChildAt(i).findViewById(R.id.AppName);
            if (name.getText().toString().equals("ticked.zip")) {
                row(downloads, i).performClick();
            }
        }
        // Ticking only ticked.zip adds its 3072 bytes, giving "3.00 KB"; kept.zip stays out of the
        // total.
        assertEquals("3.00 KB", text(clean, R.id.downsize));
        clean.findViewById(R.id.quickcleansubmit).performClick();
        // The result screen starts only after the clean has run, so the test polls for it; peek
        // leaves the intent queued for the get call below.
        Device.waitFor(() -> shadowOf(clean).peekNextStartedActivity() != null);

        Intent result = shadowOf(clean).getNextStartedActivity();
        assertEquals(QuickScanResult.class.getName(), result.getComponent().getClassName());
        // 4096 cache + 1024 thumbnail + 3072 download = 8192 bytes, reported as "8.00 KB" with the
        // cleaned string on a new line.
        assertEquals("8.00 KB\n" + clean.getString(R.string.cleaned), result.getStringExtra("Cleaned"));
        // Cache entries are removed as whole folders, so the parent directory is checked rather
        // than the file.
        assertFalse(cacheOne.getParentFile().exists());
        assertFalse(cacheTwo.getParentFile().exists());
        assertFalse(cacheGone.getParentFile().exists());
        assertFalse(tickedDownload.exists());
        assertFalse(thumbnails.exists());
        // Unticked categories and rows survive: both files folders and the unticked download.
        assertTrue(filesOne.exists() && filesTwo.exists() && keptDownload.exists());
        // The running total is kept in bytes, the same 8192 that was shown as "8.00 KB".
        assertEquals(8192, clean.getSharedPreferences("Stats", 0).getLong("TotalCleanSize", 0));
        // Three cache folders with a file each, a download and a thumbnail file.
        assertEquals(8, clean.getSharedPreferences("Stats", 0).getLong("FilesDeleted", 0));
    }

    @Test
    public void arrowsOpenRowsAndMasterBoxesTickWholeCategories() throws IOException {
        Device.install("com.example.one", 0);
        File cache = Device.file("Android/data/com.example.one/cache/a", 1024);
        File files = Device.file("Android/data/com.example.one/files/b", 2048);
        QucikClean clean = scan();
        ViewGroup caches = clean.findViewById(R.id.cacheholder);
        ViewGroup apps = clean.findViewById(R.id.appholder);
        // Cache rows are built only when the arrow opens the category, so the holder starts empty
        // and one click adds the row for the single cache folder.
        assertEquals(0, caches.getChildCount());
        clean.findViewById(R.id.cachearrow).performClick();
        assertEquals(1, caches.getChildCount());
        row(caches, 0).performClick();
        // Unticking the only row clears the master box; clicking the master box ticks every row
        // again, and a second arrow click removes the rows.
        assertFalse(((CheckBox) clean.findViewById(R.id.cachebox)).isChecked());
        clean.findViewById(R.id.cachebox).performClick();
        assertTrue(row(caches, 0).isChecked());
        clean.findViewById(R.id.cachearrow).performClick();
        assertEquals(0, caches.getChildCount());
        // App rows are already shown after the scan, unlike cache rows, and the app arrow toggles
        // them away.
        assertEquals(1, apps.getChildCount());
        clean.findViewById(R.id.apparrow).performClick();
        assertEquals(0, apps.getChildCount());

        // At this point the cache master box is ticked and the app one is not, so these clicks
        // swap them; the files folder's 2048 bytes then read "2.00 KB".
        clean.findViewById(R.id.appbox).performClick();
        clean.findViewById(R.id.cachebox).performClick();
        assertTrue(((CheckBox) clean.findViewById(R.id.appbox)).isChecked());
        assertFalse(((CheckBox) clean.findViewById(R.id.cachebox)).isChecked());
        assertEquals("2.00 KB", text(clean, R.id.appsize));
        clean.findViewById(R.id.quickcleansubmit).performClick();
        Device.waitFor(() -> shadowOf(clean).peekNextStartedActivity() != null);
        assertEquals("2.00 KB\n" + clean.getString(R.string.cleaned),
                shadowOf(clean).getNextStartedActivity().getStringExtra("Cleaned"));
        // Only the ticked category is cleaned: the files folder goes and the cache file stays.
        assertFalse(files.getParentFile().exists());
        assertTrue(cache.exists());
    }

    @Test
    public void emptyCategoriesStayHiddenAndUntickingTheLastRowDisablesClean() throws IOException {
        Device.install("com.example.one", 0);
        Device.file("Android/data/com.example.one/cache/a", 1024);
        QucikClean clean = scan();
        // With only a cache file present, the other three categories and the halfer view are
        // hidden.
        for (int id : new int[]{R.id.thumbcat, R.id.downcat, R.id.appcat, R.id.halfer}) {
            assertEquals(View.GONE, clean.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, clean.findViewById(R.id.cachecat).getVisibility());
        View submit = clean.findViewById(R.id.quickcleansubmit);
        assertTrue(submit.isEnabled());
        clean.findViewById(R.id.cachearrow).performClick();
        // With nothing left ticked, the clean button is disabled.
        row(clean.findViewById(R.id.cacheholder), 0).performClick();
        assertFalse(submit.isEnabled());
    }
}
