/*
 * Lets the user pick a JPEG quality for the image paths passed in the "Selected" extra, preview
 * the first image before and after re-encoding, and then re-encode every image on a worker thread.
 * The spinner writes the shared Quality field, which Preview, Optimize and CreateFile all read.
 * Optimize either overwrites each file in place or writes a sibling copy through CreateFile, and
 * after each file it posts a percentage to UpdateProgressBar on the UI thread. When all files are
 * done it formats the total size change and opens QuickScanResult with it.
 */
package com.cyvilix.cleaner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class OptimizeSettings extends AppCompatActivity {
    /**
     * Replaced in onCreate by the "Selected" extra; the first entry drives every preview.
     */
    ArrayList<String> paths = new ArrayList<>();
    /**
     * Files finished in the current Optimize run, counted by the worker thread.
     */
    int done = 0;
    ProgressBar progressBar;
    /**
     * Target percentage written by the worker thread and read by UpdateProgressBar on the UI
     * thread; for example, 3 of 4 files gives 75.
     */
    int Progress = 0;
    TextView textView;
    /**
     * Binary unit sizes (2^30, 2^20, 2^10 bytes) used to pick the GB, MB or KB label.
     */
    public final long Gigabyte = 1073741824;
    public final long Megabyte = 1048576;
    public final long Kilobyte = 1024;
    /**
     * JPEG quality from 0 to 100 passed to Bitmap.compress; 90 matches the spinner's default
     * position 1.
     */
    int Quality = 90;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleChanger.setLocale(this);
        setContentView(R.layout.activity_optimize_settings);
        final Bundle b = getIntent().getExtras();
        // An absent extra or an empty list makes the next line throw, so callers must pass at
        // least one path.
        paths = b.getStringArrayList("Selected");
        Preview(paths.get(0));
        Spinner spinner = findViewById(R.id.CompressMode);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.CompressionModes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Position 1 matches the initial Quality of 90, so the spinner and the first preview
        // agree.
        spinner.setSelection(1,true);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 to 3 map to 95, 90, 85 and 70; any other position keeps the previous
                // Quality before the preview is rebuilt.
                if(i==0){
                    Quality = 95;
                }
                else if(i==1){
                    Quality = 90;
                }
                else if(i==2){
                    Quality = 85;
                }
                else if(i==3){
                    Quality = 70;
                }
                Preview(paths.get(0));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        progressBar = findViewById(R.id.progress_bar);
        textView = findViewById(R.id.textviewprogress);
    }

    /**
     * Shows the decoded file with its on-disk size, then encodes it in memory as JPEG at Quality
     * and shows that result with its byte count. Nothing is written to disk. Sizes use integer
     * division, so a 1,572,864-byte file reads "1 MB" and a file under 1024 bytes reads "0 KB".
     */
    void Preview(String Path){
        // This local shadows the progress-label field; it shows the chosen quality.
        TextView textView = findViewById(R.id.Compression);
        textView.setText(Quality + "%");
        File file = new File(Path);
        Bitmap bmp = decodeSampledBitmapFromFile(file);
        ImageView Before = findViewById(R.id.Before);
        ImageView After = findViewById(R.id.After);
        TextView BeforeTextSize = findViewById(R.id.BeforeTextSize);
        TextView AfterTextSize = findViewById(R.id.AfterTextSize);
        Before.setImageBitmap(bmp);
        if(file.length() >= Gigabyte){
            long NewSize = file.length()/Gigabyte;
            String Size = NewSize + " GB";
            BeforeTextSize.setText(Size);
        }
        else if(file.length() >= Megabyte){
            long NewSize = file.length()/Megabyte;
            String Size = NewSize + " MB";
            BeforeTextSize.setText(Size);
        }
        else{
            long NewSize = file.length()/Kilobyte;
            String Size = NewSize + " KB";
            BeforeTextSize.setText(Size);
        }

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, Quality, bytes);
        // Decoding the compressed bytes makes the After image show the JPEG loss at the chosen
        // quality.
        Bitmap b = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes.toByteArray()));
        After.setImageBitmap(b);
        // The encoded length is the size the image would have after optimizing.
        if(bytes.toByteArray().length >= Gigabyte){
            long NewSize = bytes.toByteArray().length / Gigabyte;
            String Size = NewSize + " GB";
            AfterTextSize.setText(Size);
        }
        else if(bytes.toByteArray().length >= Megabyte){
            long NewSize = bytes.toByteArray().length / Megabyte;
            String Size = NewSize + " MB";
            AfterTextSize.setText(Size);
        }
        else{
            long NewSize = bytes.toByteArray().length / Kilobyte;
            String Size = NewSize + " KB";
            AfterTextSize.setText(Size);
        }


    }
    /**
     * Click handler: swaps the button for the progress screen, picks the mode, then does all file
     * work on a new thread.
     */
    public void Optimize(View v){
        RadioButton Button = findViewById(R.id.RadioChecked);
        boolean Keep;
        progressBar.setMax(100);
        // Each run counts its own files from an empty bar.
        done = 0;
        progressBar.setProgress(0);
        findViewById(R.id.progressscreen).setVisibility(View.VISIBLE);
        findViewById(R.id.OptimizeButton).setVisibility(View.GONE);
        // A checked RadioChecked overwrites each original; unchecked keeps originals and writes
        // copies through CreateFile.
        if(Button.isChecked()){
            Keep = false;
        }
        else{
            Keep = true;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long BeforeSize = 0;
                long AfterSize = 0;
                for(String path : paths){
                    File image = new File(path);
                    // The original length is added before any write, because the in-place branch
                    // replaces this file.
                    BeforeSize += image.length();

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(),bmOptions);
                    try {
                        if(Keep){
                            AfterSize += CreateFile(bitmap,image);
                        }
                        else{
                            // Same path as image, so compressing into it replaces the original
                            // with JPEG data at Quality.
                            File b = new File(image.getAbsolutePath());
                            if(!b.exists()){
                                b.getParentFile().createNewFile();
                            }
                            Log.e("TAG","b is string : " + b.length());
                            FileOutputStream fo = new FileOutputStream(b.getAbsolutePath());
                            bitmap.compress(Bitmap.CompressFormat.JPEG,Quality,fo);
                            fo.close();
                            // Read after close, so it reflects the rewritten file.
                            AfterSize += b.length();
                            Log.e("TAG","b is string After : " + b.length());
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // The file was left as it was, so it saved nothing.
                        AfterSize += image.length();
                    } catch (IOException e) {
                        e.printStackTrace();
                        AfterSize += image.length();
                    }

                    done++;
                    // The division is done in double and then truncated: 1 of 3 gives 33, and 3 of
                    // 3 gives exactly 100, which lets UpdateProgressBar hide the progress screen.
                    Progress = (int) ((double) done / paths.size() * 100);
                    OptimizeSettings.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UpdateProgressBar();
                        }
                    });
                    Log.e("Optimizer","Done " + image.getAbsolutePath() + " : " + progressBar.getProgress());
                }
                // With the absolute value, a run whose output is larger still reports a positive
                // amount.
                long diff = Math.abs(BeforeSize - AfterSize);
                String Cleaned;
                // Unlike Preview this keeps two decimals, so a difference of 1,572,864 bytes reads
                // "1.50 MB", with the label on the next line.
                String CleanedLabel = getResources().getString(R.string.cleaned);
                if(diff >= Gigabyte){
                    double Converted = ((1.0 * diff) / Gigabyte);
                    Cleaned = String.format("%.2f", Converted) + " GB" + "\n" + CleanedLabel;
                }
                else if(diff >= Megabyte){
                    double Converted = ((1.0 * diff) / Megabyte);
                    Cleaned = String.format("%.2f", Converted) + " MB" + "\n" + CleanedLabel;
                }
                else{
                    double Converted = ((1.0 * diff) / Kilobyte);
                    Cleaned = String.format("%.2f", Converted) + " KB" + "\n" + CleanedLabel;
                }
                // The formatted text reaches QuickScanResult as the "Cleaned" extra.
                final Intent intent = new Intent(getApplicationContext(),QuickScanResult.class);
                intent.putExtra("Cleaned",Cleaned);
                startActivity(intent);
            }
        });
        thread.start();
    }
        /**
         * Writes name-Optimized.ext beside the source and returns its length, or the source's
         * length when no copy could be written, as that saved nothing. The base name ends
         * at the first dot and the extension starts at the last dot, so "a.b.jpg" becomes
         * "a-Optimized.jpg". The data is always JPEG, whatever extension is kept.
         */
        long CreateFile(Bitmap bitmap, File source){
            File b = null;
        try {
                // A name without a dot makes substring(0, -1) throw; the catch below then returns
                // the source length.
                Log.e("E","File Location is at : " + source.getParentFile().getAbsolutePath() + "/" + source.getName().substring(0,source.getName().indexOf(".")) + "-Optimized" + source.getAbsolutePath().substring(source.getAbsolutePath().lastIndexOf(".")));
                b = new File(source.getParentFile().getAbsolutePath() + "/" + source.getName().substring(0,source.getName().indexOf(".")) + "-Optimized" + source.getAbsolutePath().substring(source.getAbsolutePath().lastIndexOf(".")));

            if (!b.exists()) {
                b.getParentFile().createNewFile();
            }
            FileOutputStream fo = new FileOutputStream(b.getAbsolutePath());
            bitmap.compress(Bitmap.CompressFormat.JPEG,Quality,fo);
            fo.close();
        }
        catch (Exception e){
            e.printStackTrace();
            return source.length();
        }

            // Read after close, so this is the written copy's size.
            return b.length();
        }
        /**
         * Runs on the UI thread, posted from the worker, and moves the bar toward Progress.
         * Progress only rises within a run, because Optimize resets the bar to 0 and done only
         * grows.
         */
        void UpdateProgressBar(){
            if(Progress == progressBar.getProgress()){
                return;
            }
            // Because this runs on the UI thread, each runOnUiThread call executes at once, so the
            // bar rises one point per pass with the label updated each time; for example, 33 to 66
            // takes 33 steps.
            while(Progress != progressBar.getProgress()){
                OptimizeSettings.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progressBar.getProgress() + 1);
                        textView.setText(progressBar.getProgress() + "%");
                    }
                });
                Log.e("TAG","f = food : " + progressBar.getProgress());
            }
            // At 100 the progress screen is hidden and the button restored, while the worker goes
            // on to open QuickScanResult.
            if(Progress >= 100){
                findViewById(R.id.progressscreen).setVisibility(View.GONE);
                findViewById(R.id.OptimizeButton).setVisibility(View.VISIBLE);

            }
            Log.e("TAG","Progress = " + Progress);
        }
    /**
     * The first pass only fills in the bounds in options. No sample size is set, so the second
     * pass decodes at full resolution. BitmapFactory returns null for a file it cannot decode.
     */
    public Bitmap decodeSampledBitmapFromFile(File file) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        options.inJustDecodeBounds = false;
        Bitmap bitmap =  BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return bitmap;
    }
}
