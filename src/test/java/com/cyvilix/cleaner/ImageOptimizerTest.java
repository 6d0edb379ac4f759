/*
 * Robolectric tests for the two image screens. ImageOptimizer scans DCIM for photos on a worker
 * thread and shows tiles to tick, and its button hands the ticked paths to OptimizeSettings as the
 * "Selected" extra. OptimizeSettings previews each quality and writes recompressed files. photo
 * writes real PNG, JPEG and WebP files under the test storage, and tearDown removes them after
 * each test. Device.waitFor runs the main looper until the worker threads' posted results appear,
 * and only then do the tests read views and started intents.
 */
package com.cyvilix.cleaner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Finding the photos, then recompressing the ticked ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageOptimizerTest {
    @After
    public void tearDown() {
        // The files live on the test machine's disk, so without this step photos from one test
        // would show up in the next scan.
        Device.clearStorage();
    }

    /** A noisy picture in DCIM/Camera, so that each JPEG quality gives another size. */
    private static File photo(String name, Bitmap.CompressFormat format, int width) throws IOException {
        File file = Device.file("DCIM/Camera/" + name, 0);
        // Seeding with the name's hash gives the same pixels, and so the same file sizes, on every
        // run.
        Random random = new Random(name.hashCode());
        int[] pixels = new int[width * 120];
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is forced to opaque, and the random low 24 bits give noise that compresses
            // poorly, so each quality gives a visibly different size.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, 120, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest; PNG is lossless and ignores it.
            bitmap.compress(format, 100, out);
        }
        // Decoding once on the main thread also readies the native decoder for the screens' threads.
        assertNotNull(BitmapFactory.decodeFile(file.getPath()));
        return file;
    }

    private static OptimizeSettings settingsFor(File... images) {
        ArrayList<String> paths = new ArrayList<>();
        for (File image : images) {
            paths.add(image.getAbsolutePath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptimizeSettings.class)
                .putExtra("Selected", paths);
        // buildActivity with this intent is needed because OptimizeSettings reads "Selected" when
        // it is created, and setupActivity would start it without the extra.
        return Robolectric.buildActivity(OptimizeSettings.class, intent).setup().get();
    }

    private static Intent optimize(OptimizeSettings settings) {
        settings.findViewById(R.id.OptimizeButton).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        Device.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent result = shadowOf(settings).getNextStartedActivity();
        assertEquals(QuickScanResult.class.getName(), result.getComponent().getClassName());
        return result;
    }

    @Test
    public void optimizerListsThePhotosAndHandsOnTheTickedOnes() throws IOException {
        File first = photo("first.png", Bitmap.CompressFormat.PNG, 160);
        File second = photo("second.jpg", Bitmap.CompressFormat.JPEG, 200);
        // The subfolder makes the scan descend into folders. The text file below must be skipped,
        // which leaves three tiles.
        File third = photo("Burst/third.webp", Bitmap.CompressFormat.WEBP, 120);
        Device.file("DCIM/Camera/notes.txt", 10);

        ImageOptimizer optimizer = Robolectric.setupActivity(ImageOptimizer.class);
        // The progress screen is hidden once the scan has finished.
        Device.waitFor(() -> optimizer.findViewById(R.id.progressscreen).getVisibility() == View.GONE);
        assertEquals("100%", ((TextView) optimizer.findViewById(R.id.textviewprogress)).getText().toString());
        ViewGroup grid = optimizer.findViewById(R.id.ImageHolder);
        assertEquals(3, grid.getChildCount());
        View button = optimizer.findViewById(R.id.OptimizeButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Unlike the Boost rows, tiles start unticked, so the button stays disabled until one is
        // ticked.
        assertFalse(button.isEnabled());
        Map<String, File> bySize = new HashMap<>();
        for (File file : new File[]{first, second, third}) {
            // Tiles show the size as whole kilobytes by integer division, for example 5000 bytes
            // gives "4 KB". These keys tell which file a tile shows whatever the grid order, which
            // relies on the three files having distinct kilobyte sizes.
            bySize.put(file.length() / 1024 + " KB", file);
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            assertNotNull(((ImageView) tile.findViewById(R.id.image)).getDrawable());
            File file = bySize.remove(((TextView) tile.findViewById(R.id.TextView)).getText().toString());
            // The WebP photo stays unticked, so only the first and second paths should reach the
            // "Selected" extra.
            if (file != third) {
                tile.findViewById(R.id.CheckBoxImage).performClick();
            }
        }
        // An empty map means every tile matched exactly one photo.
        assertTrue(bySize.isEmpty());
        assertTrue(button.isEnabled());
        button.performClick();
        Intent intent = shadowOf(optimizer).getNextStartedActivity();
        assertEquals(OptimizeSettings.class.getName(), intent.getComponent().getClassName());
        ArrayList<String> selected = intent.getStringArrayListExtra("Selected");
        assertEquals(2, selected.size());
        assertTrue(selected.containsAll(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath())));
    }

    @Test
    public void withNoPhotosTheProgressStillEnds() throws IOException {
        // Only a non-image file exists, and the scan must still finish, hide progress and show the
        // button.
        Device.file("DCIM/Camera/notes.txt", 10);
        ImageOptimizer optimizer = Robolectric.setupActivity(ImageOptimizer.class);
        Device.waitFor(() -> optimizer.findViewById(R.id.progressscreen).getVisibility() == View.GONE);
        assertEquals(0, ((ViewGroup) optimizer.findViewById(R.id.ImageHolder)).getChildCount());
        assertEquals(View.VISIBLE, optimizer.findViewById(R.id.OptimizeButton).getVisibility());
    }

    @Test
    public void settingsPreviewEachQualityThenWriteOptimizedCopies() throws IOException {
        File first = photo("first.png", Bitmap.CompressFormat.PNG, 160);
        File second = photo("second.jpg", Bitmap.CompressFormat.JPEG, 200);
        byte[] original = Files.readAllBytes(first.toPath());
        OptimizeSettings settings = settingsFor(first, second);
        TextView quality = settings.findViewById(R.id.Compression);
        TextView after = settings.findViewById(R.id.AfterTextSize);
        assertNotNull(((ImageView) settings.findViewById(R.id.Before)).getDrawable());
        assertNotNull(((ImageView) settings.findViewById(R.id.After)).getDrawable());
        assertEquals(first.length() / 1024 + " KB", ((TextView) settings.findViewById(R.id.BeforeTextSize)).getText().toString());
        // The default compression is 90%.
        assertEquals("90%", quality.getText().toString());

        Spinner modes = settings.findViewById(R.id.CompressMode);
        // Spinner positions 0 to 3 map to these qualities.
        String[] qualities = {"95%", "90%", "85%", "70%"};
        String previous = null;
        // Going from position 3 down to 0, each step selects a position different from the current
        // one, so each selection produces a new preview whose size text must differ from the last.
        for (int i = qualities.length - 1; i >= 0; i--) {
            modes.setSelection(i);
            // With a condition that is already true, waitFor only idles the main looper once,
            // which lets the selection listener run.
            Device.waitFor(() -> true);
            assertEquals(qualities[i], quality.getText().toString());
            assertNotEquals(previous, after.getText().toString());
            previous = after.getText().toString();
        }

        Intent result = optimize(settings);
        // Without the replace option, copies named name-Optimized.ext are written beside the
        // originals, and the original bytes must stay unchanged.
        File firstCopy = new File(first.getParent(), "first-Optimized.png");
        File secondCopy = new File(second.getParent(), "second-Optimized.jpg");
        assertTrue(firstCopy.exists() && secondCopy.exists());
        assertArrayEquals(original, Files.readAllBytes(first.toPath()));
        // The reported text is the absolute difference between the total size before and after, in
        // KB with two decimals. Example: 3072 bytes gives "3.00 KB" followed by a line break and
        // the cleaned string.
        long diff = Math.abs(first.length() + second.length() - firstCopy.length() - secondCopy.length());
        assertEquals(String.format("%.2f", diff / 1024.0) + " KB\n" + settings.getString(R.string.cleaned),
                result.getStringExtra("Cleaned"));
    }

    @Test
    public void replaceOriginalsRewritesEachPhotoInPlace() throws IOException {
        File first = photo("first.png", Bitmap.CompressFormat.PNG, 160);
        long before = first.length();
        OptimizeSettings settings = settingsFor(first);
        // This option makes the screen overwrite each original instead of writing a copy.
        settings.findViewById(R.id.RadioChecked).performClick();
        optimize(settings);
        assertFalse(new File(first.getParent(), "first-Optimized.png").exists());
        byte[] rewritten = Files.readAllBytes(first.toPath());
        // The bytes FF D8 open every JPEG, so the PNG file now holds smaller JPEG data under its
        // old name.
        assertEquals((byte) 0xFF, rewritten[0]);
        assertEquals((byte) 0xD8, rewritten[1]);
        assertTrue(rewritten.length < before);

        // A second run starts its progress from nothing again.
        settings.findViewById(R.id.OptimizeButton).performClick();
        // This loop spins without running the main looper, so posted UI updates wait while the
        // worker thread finishes.
        long end = System.currentTimeMillis() + 30_000;
        while (shadowOf(settings).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        // Progress is read before the looper runs, so the worker must have counted this run alone
        // up to exactly 100, not added to the first run's total.
        assertEquals(100, settings.Progress);
        Device.waitFor(() -> settings.findViewById(R.id.progressscreen).getVisibility() == View.GONE);
        // Only after the looper has run does the text show "100%" and the progress screen hide.
        assertEquals("100%", ((TextView) settings.findViewById(R.id.textviewprogress)).getText().toString());
    }
}
