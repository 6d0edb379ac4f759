/*
 * Finds image files under a fixed camera folder, shows each as a selectable thumbnail tile with
 * its size, and sends the chosen paths to OptimizeSettings. onCreate waits half a second, then
 * getFile walks the folder tree on one background thread and calls Display on the UI thread.
 * Display starts one decoding thread per file, and each posts its tile back to the UI thread,
 * counts it in done and advances the progress bar. At 100 percent the bar hides the progress
 * screen and shows the optimize button, which sends on the selectedFiles that tile checkboxes
 * maintain.
 */
package com.cyvilix.cleaner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

public class ImageOptimizer extends AppCompatActivity {

    public final long Gigabyte = 1024L * 1024L * 1024L;
    public final long Megabyte = 1024L * 1024L;
    public final long Kilobyte = 1024L;
    /**
     * Files whose checkbox is ticked, in ticking order; Optimize reads it and the optimize
     * button's enabled state follows its size.
     */
    ArrayList<File> selectedFiles = new ArrayList<>();
    /**
     * Tiles added so far. It is changed only on the UI thread, together with progress, the percent
     * the bar is driven towards.
     */
    int done = 0;
    ProgressBar progressBar;
    int progress = 0;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleChanger.setLocale(this);
        setContentView(R.layout.activity_image_optimizer);
        textView = findViewById(R.id.textviewprogress);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        // The Handler binds to the main looper, since onCreate runs there, so StartScan runs on
        // the UI thread 500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StartScan();
            }
        }, 500);
    }

    void StartScan() {
        File root = new File("/storage/emulated/0/DCIM/Camera");
        System.out.println("Dcim is at : " + root.getAbsolutePath());
        getFile(root, true);
    }

    /**
     * Every image path found, without duplicates. The scan thread fills it before Display reads
     * it.
     */
    ArrayList<File> fileList = new ArrayList<>();

    public void getFile(File dir, final boolean isMain) {
        // The listing runs on the calling thread. A null result skips the loop, yet the main call
        // still posts Display, which then completes the progress with no tiles.
        final File listFile[] = dir.listFiles();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (listFile != null && listFile.length > 0) {
                    for (File file : listFile) {
                        // The extension tests are case-sensitive, so a name ending in ".JPG" is
                        // not collected.
                        if (file.isDirectory()) {
                            getFile(file, false);
                        } else if (file.getName().endsWith(".png") ||
                                file.getName().endsWith(".jpg") ||
                                file.getName().endsWith(".jpeg") ||
                                file.getName().endsWith(".bmp") ||
                                file.getName().endsWith(".webp")
                        ) {
                            Log.e("Image Finder", "Found Image = " + file.getPath());
                            // File.equals compares paths, so a path already listed is not added
                            // twice.
                            if (!fileList.contains(file)) {
                                fileList.add(file);
                            }
                        }
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isMain) {
                            Display();
                        }
                    }
                });
            }
        });
        // Subfolders are scanned on the caller's thread, so fileList is whole and no longer written
        // when the main scan posts Display.
        if (isMain) {
            thread.start();
        } else {
            thread.run();
        }
    }

    public void Display() {
        final GridLayout ImageHolder = findViewById(R.id.ImageHolder);
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenwidth = displayMetrics.widthPixels;
        // Fits as many 106 dp columns as the width allows and spreads the leftover width as each
        // tile's right margin. For 1080 px at density 2.75 a column is 291.5 px, giving 3 columns,
        // 205.5 px left over and a 68 px margin.
        int maxcolums = (int) (screenwidth / (106 * displayMetrics.density));
        double padding = Math.abs((maxcolums * (106.0 * displayMetrics.density)) - screenwidth);
        double margin = padding / maxcolums;
        ImageHolder.setColumnCount(maxcolums);

        final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // With no image, no tile completes the progress, so it is completed here.
        if (fileList.isEmpty()) {
            progress = 100;
            UpdateProgressBar();
        }

        for (final File file : fileList) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Decoding and size text run on this tile's own thread, and only view work is
                    // posted to the UI thread. Tiles therefore appear in the order their threads
                    // finish.
                    final Bitmap bitmap = decodeSampledBitmapFromFile(file, 150, 150);
                    String size = "";
                    // Integer division truncates, so 1,572,864 bytes shows as 1 MB and a 900-byte
                    // file as 0 KB.
                    if (file.length() >= Gigabyte) {
                        size = (file.length() / Gigabyte) + " GB";
                    } else if (file.length() >= Megabyte) {
                        size = (file.length() / Megabyte) + " MB";
                    } else {
                        size = (file.length() / Kilobyte) + " KB";
                    }
                    final String finalSize = size;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final View view = inflater.inflate(R.layout.image_template, ImageHolder, false);
                            final LinearLayout l = view.findViewById(R.id.mainlayout);
                            // The cast holds only while mainlayout is the template's root, since
                            // inflating against ImageHolder gives that root GridLayout params.
                            GridLayout.LayoutParams params = (GridLayout.LayoutParams) l.getLayoutParams();
                            params.rightMargin = Math.abs((int) margin);
                            ImageView iv = view.findViewById(R.id.image);
                            iv.setImageBitmap(bitmap);
                            TextView Size = view.findViewById(R.id.TextView);
                            Size.setText(finalSize);
                            final CheckBox checkBox = view.findViewById(R.id.CheckBoxImage);
                            l.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping anywhere on the tile toggles the box, which runs the
                                    // listener below.
                                    checkBox.setChecked(!checkBox.isChecked());
                                }
                            });
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        selectedFiles.add(file);
                                        l.setBackground(getResources().getDrawable(R.drawable.image_template_selected));
                                    } else {
                                        selectedFiles.remove(file);
                                        l.setBackground(null);
                                    }
                                    findViewById(R.id.OptimizeButton).setEnabled(selectedFiles.size() > 0);
                                }
                            });
                            ImageHolder.addView(view);
                            done++;
                            // Percent of tiles done, truncated: 3 of 7 gives 42.
                            progress = (int) ((double) done / fileList.size() * 100);
                            UpdateProgressBar();
                        }
                    });
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    /**
     * Called only on the UI thread, where runOnUiThread runs its action at once. The loop raises
     * the bar one percent per pass until it equals progress, which only grows.
     */
    void UpdateProgressBar(){
        if(progressBar.getProgress() == progress){
            return;
        }else{
           while (progress!=progressBar.getProgress()){
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       progressBar.setProgress(progressBar.getProgress() + 1);
                       textView.setText(progressBar.getProgress() + "%");
                   }
               });
           }
        }
        if(progress >= 100){
            findViewById(R.id.progressscreen).setVisibility(View.GONE);
            findViewById(R.id.OptimizeButton).setVisibility(View.VISIBLE);
        }
    }

    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Finds the largest power of two that keeps both halved dimensions at or above the
        // request. A 4000 x 3000 image asked for at 150 x 150 stops at 16, because 1500 / 16 = 93
        // is below 150, and decodes to 250 x 187.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public Bitmap decodeSampledBitmapFromFile(File file,
                                         int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight without allocating pixels. An
        // undecodable file reports no size, gets a sample size of 1 and yields a null bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(),options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Hands the selected files to OptimizeSettings as an ArrayList of absolute paths under the
     * "Selected" extra.
     */
    public void Optimize(View view) {
        ArrayList<String> paths = new ArrayList<>();
        for(File file:selectedFiles){
            paths.add(file.getAbsolutePath());
        }
        Intent intent = new Intent(this, OptimizeSettings.class);
        intent.putExtra("Selected", paths);
        startActivity(intent);
    }
}
