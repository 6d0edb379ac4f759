/*
 * Scans four kinds of removable data: each app's "cache" and "files" folders under external
 * Android/data, every plain file under Download, and files named .thumbdata* anywhere under DCIM.
 * Each scan is paced on its own thread and adds to the shared Progress and done counters, while
 * each row is inflated on the UI thread through runOnUiThread. A row's checkbox adds its entry to,
 * or removes it from, that category's selection list and byte total, and it keeps the category's
 * master box in step. CleanButton sums the selection and then calls Clean. Clean stops other apps'
 * background processes, deletes each selected entry, adds the results to the Stats preferences and
 * opens QuickScanResult.
 */
package com.cyvilix.cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class QucikClean extends AppCompatActivity {

    /**
     * The LinearLayouts hold the rows of each category. The RelativeLayouts are the category
     * sections, which stay hidden until a scan finds something to show.
     */
    LinearLayout CacheLayout, DownLayout, ThumbLayout, AppStorageLayout;
    RelativeLayout MainCacheLayout, MainDownLayout, MainThumbLayout, MainAppStorageLayout;

    /**
     * Each category keeps three lists: the entries selected for deletion, the inflated rows, and
     * the rows' checkboxes. A row and its checkbox are appended at the same time, so one index in
     * the Layouts and Boxes lists always names the same row. The selection list follows the order
     * of checking instead, so its indexes do not match the other two.
     */
    private List<File> ToClearFilesCache = new ArrayList<>();
    private List<View> CacheLayouts = new ArrayList<>();
    private List<CheckBox> CacheBoxes = new ArrayList<>();

    private List<File> ToClearFilesAppStorage = new ArrayList<>();
    private List<View> AppStorageLayouts = new ArrayList<>();
    private List<CheckBox> AppStorageBoxes = new ArrayList<>();

    private List<File> ToClearFilesDown = new ArrayList<>();
    private List<View> DownLayouts = new ArrayList<>();
    private List<CheckBox> DownBoxes = new ArrayList<>();

    private List<File> ToClearFilesThumb = new ArrayList<>();
    private List<View> ThumbLayouts = new ArrayList<>();
    private List<CheckBox> ThumbBoxes = new ArrayList<>();

    /**
     * Bytes of the entries currently selected in each category. Row listeners add or subtract one
     * entry at a time. Building a cache or app storage row recomputes the total from the whole
     * selection list.
     */
    long CacheTotalSize = 0;
    long DownTotalSize = 0;
    long ThumbTotalSize = 0;
    long AppStorageTotalSize = 0;
    /**
     * Number of scans that reached an end point. It is written from the scan threads, and
     * UpdateProgressBar treats three as finished.
     */
    int done = 0;
    /**
     * Filled by the directory walks before their scan threads start. Rows keep an index into these
     * lists.
     */
    List<File> Thumbnails = new ArrayList<>();
    List<File> Downloads = new ArrayList<>();


    /**
     * Scan progress in percent. It starts at 1, and each of the four scans adds exactly 25 in
     * total, so it ends at 101 when every scan has finished.
     */
    int Progress = 1;
    /**
     * These four defaults must match the initial state of the rows: cache and thumbnail rows are
     * inflated checked, download and app storage rows unchecked. A master box's click stores its
     * own state here.
     */
    boolean cacheboxChecked = true;
    boolean AppStorageboxChecked = false;
    boolean downboxChecked = false;
    boolean thumbboxChecked = true;
    /**
     * Binary units: 2^30, 2^20 and 2^10 bytes. The size texts divide by these.
     */
    public final long Gigabyte = 1073741824;
    public final long Megabyte = 1048576;
    public final long Kilobyte = 1024;
    /**
     * Whether a category's rows are attached to its holder. Download and app storage rows are
     * added to their holders as they are built, so those two start open. Cache and thumbnail rows
     * are only kept in their lists until the first tap on the section.
     */
    boolean CacheIsOpen = false;
    boolean AppStorageIsOpen = true;
    boolean DownIsOpen = true;
    boolean ThumbIsOpen = false;

    /**
     * LocaleChanger.setLocale runs before setContentView, so the layout is inflated after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleChanger.setLocale(this);
        setContentView(R.layout.activity_qucik_clean);

        CacheLayout = findViewById(R.id.cacheholder);
        AppStorageLayout = findViewById(R.id.appholder);
        DownLayout = findViewById(R.id.downholder);
        ThumbLayout = findViewById(R.id.thumbholder);

        MainCacheLayout = findViewById(R.id.cachecat);
        MainAppStorageLayout = findViewById(R.id.appcat);
        MainDownLayout = findViewById(R.id.downcat);
        MainThumbLayout = findViewById(R.id.thumbcat);

        // Every section starts hidden. A scan shows its own section only when it finds at least
        // one entry.
        MainCacheLayout.setVisibility(View.GONE);
        MainDownLayout.setVisibility(View.GONE);
        MainThumbLayout.setVisibility(View.GONE);
        MainAppStorageLayout.setVisibility(View.GONE);

        // The master box listeners are attached before any row exists. They read the row lists at
        // click time, so rows added later are still covered.
        InitializeComponents();

        // The Handler is created on the main thread in onCreate, so the runnable runs on the UI
        // thread 500 ms later. GetCache and GetAppData return as soon as their threads start. The
        // thumbnail and download walks run on the UI thread itself and start their threads only
        // after the walk ends. All four scans then run at once and share Progress and done.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                GetCache();
                GetAppData();
                File pathDownload = new File("/storage/emulated/0/Download");
                File pathThumbnails = new File("/storage/emulated/0/DCIM");
                SearchForThumbnails(pathThumbnails);
                GetFilesInDir(pathDownload);
            }
        }, 500);

    }

    /**
     * Called on the UI thread after every progress step. It shows the Progress field as a
     * percentage on a bar whose maximum is 100. When scanning counts as complete, it reveals the
     * bottom bar with the Clean button and hides the progress block.
     */
    void UpdateProgressBar() {
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        TextView textView = findViewById(R.id.textviewprogress);
        progressBar.setMax(100);
        textView.setText(Progress + "%");
        progressBar.setProgress(Progress);
        RelativeLayout progressParent = (RelativeLayout) findViewById(R.id.progress_bar).getParent();
        progressParent.invalidate();
        System.out.println("Progress = " + progressBar.getProgress() + " && Done = " + done);

        //Complete
        if (Progress >= 100) {
            findViewById(R.id.quickcleanbottom).setVisibility(View.VISIBLE);
            if (progressParent != null) {
                progressParent.setVisibility(View.GONE);
            }
        }
        // Three finished scans are enough to show the bottom bar, whichever of the two tests is
        // met first.
        if (done >= 3) {
            findViewById(R.id.quickcleanbottom).setVisibility(View.VISIBLE);
            if (progressParent != null) {
                progressParent.setVisibility(View.GONE);
            }
        }

        // The halfer view is shown only while the download or the app storage section is visible.
        if (MainDownLayout.getVisibility() == View.GONE && MainAppStorageLayout.getVisibility() == View.GONE) {
            findViewById(R.id.halfer).setVisibility(View.GONE);
        } else {
            findViewById(R.id.halfer).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks the tree depth-first with an explicit stack instead of recursion. A directory that
     * cannot be listed gives null and is skipped, and only file names that start with .thumbdata
     * are kept. This runs on the calling thread, which is the UI thread when called from onCreate,
     * and it hands off to GetThumbnails only after the whole walk ends.
     */
    private void SearchForThumbnails(File dir) {
        Stack<File> dirList = new Stack<>();
        dirList.clear();
        dirList.push(dir);

        while (!dirList.isEmpty()) {
            File dirCurrent = dirList.pop();

            File[] fileList = dirCurrent.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (File f : fileList) {
                    if (f.isDirectory())
                        dirList.push(f);
                    else {
                        if (f.getName().startsWith(".thumbdata")) {
                            Thumbnails.add(f);
                        }
                    }
                }
            }
        }
        GetThumbnails();
    }

    /**
     * Builds one row per collected thumbnail file on a worker thread. It sleeps 100 ms per entry,
     * moves the bar by one step, and posts the row building to the UI thread. Every thumbnail row
     * starts checked and selected.
     */
    private void GetThumbnails() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // max is the part of this scan's 25 points that has not yet been added to
                // Progress.
                int max = 25;
                if (Thumbnails.size() == 0) {
                    done++;
                    // An empty result still counts as a finished scan, so the bar gets the full 25
                    // at once.
                    Progress = Progress + max;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UpdateProgressBar();
                        }
                    });
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainThumbLayout.setVisibility(View.VISIBLE);
                    }
                });

                // Integer division gives the step size. Worked example: 3 files give add = 8, the
                // loop adds 24, and max ends at 1, which is added after the loop. With 30 files,
                // add is 0, so the bar stays still during the loop and all 25 points come at the
                // end.
                int add = 25 / Thumbnails.size();
                for (int i = 0; i < Thumbnails.size(); i++) {

                    try {
                        // This only paces the bar. N entries take about N × 100 ms.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (max > 0) {
                        max = max - add;
                        Progress = Progress + add;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UpdateProgressBar();
                            }
                        });

                    }
                    // The loop counter changes before the posted runnable runs, so the row keeps
                    // its own copy of the index.
                    int finalI = i;
                    // A file that vanished after the walk gets no row, but it still moves the bar.
                    if (Thumbnails.get(i).exists()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                                // With attachToRoot false, ThumbLayout only supplies layout params
                                // and the row is not attached. Thumbnail rows appear only when
                                // thumbVisable opens the section.
                                View view = inflater.inflate(R.layout.quickcleanfilelayout, ThumbLayout, false);
                                CheckBox checkBox = view.findViewById(R.id.AppCheckbox);
                                TextView nameText = view.findViewById(R.id.AppName);
                                TextView Size = view.findViewById(R.id.AppSize);
                                ImageView imageView = view.findViewById(R.id.AppIcon);

                                imageView.setVisibility(View.GONE);
                                // The box is checked before the listener exists, so this does not
                                // fire it. The file is put into the selection directly below
                                // instead.
                                checkBox.setChecked(true);

                                // Checking adds the file and its length, refreshes the total,
                                // enables the Clean button, and checks the master box only if
                                // every row box is checked. Unchecking removes the file, subtracts
                                // its length, clears the master box, and disables the Clean button
                                // once all four selection lists are empty. setChecked on the
                                // master box does not run its OnClickListener, so this never loops
                                // back into the rows.
                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                        if (b) {
                                            checkBox.setTextColor(getResources().getColor(R.color.colorAccent));
                                            ToClearFilesThumb.add(Thumbnails.get(finalI));
                                            ThumbTotalSize += Thumbnails.get(finalI).length();
                                            UpdateSizeThumbnails();
                                            findViewById(R.id.quickcleansubmit).setEnabled(true);

                                            boolean safe = true;
                                            for (CheckBox temp : ThumbBoxes) {
                                                if (!temp.isChecked()) {
                                                    safe = false;
                                                    break;
                                                }
                                            }
                                            CheckBox temp = QucikClean.this.findViewById(R.id.thumbbox);
                                            if (safe) {
                                                temp.setChecked(true);
                                            } else {
                                                temp.setChecked(false);
                                            }

                                        } else {
                                            checkBox.setTextColor(Color.BLACK);
                                            // remove takes out only the first matching entry in
                                            // the list.
                                            ToClearFilesThumb.remove(Thumbnails.get(finalI));

                                            if (ToClearFilesAppStorage.size() <= 0 && ToClearFilesThumb.size() <= 0 && ToClearFilesCache.size() <= 0 && ToClearFilesDown.size() <= 0) {
                                                findViewById(R.id.quickcleansubmit).setEnabled(false);
                                            }
                                            ThumbTotalSize -= Thumbnails.get(finalI).length();

                                            UpdateSizeThumbnails();
                                            CheckBox temp = QucikClean.this.findViewById(R.id.thumbbox);
                                            temp.setChecked(false);
                                        }
                                    }
                                });

                                // The file is added, and the total is then rebuilt from the whole
                                // selection list, not from this one length. The text uses integer
                                // division, so it shows whole units. Worked example: 1572864 bytes
                                // shows as "1 MB" here, but as "1.50 MB" once UpdateSizeThumbnails
                                // runs.
                                ToClearFilesThumb.add(Thumbnails.get(finalI));
                                ThumbTotalSize = 0;
                                for (int i = 0; i < ToClearFilesThumb.size(); i++) {
                                    ThumbTotalSize += ToClearFilesThumb.get(i).length();
                                }
                                TextView ThumbSizeText = QucikClean.this.findViewById(R.id.thumbsize);
                                if (ThumbTotalSize >= Gigabyte) {
                                    ThumbSizeText.setText((ThumbTotalSize / Gigabyte) + " GB");
                                } else if (ThumbTotalSize >= Megabyte) {
                                    ThumbSizeText.setText((ThumbTotalSize / Megabyte) + " MB");
                                } else {
                                    ThumbSizeText.setText((ThumbTotalSize / Kilobyte) + " KB");
                                }

                                // If anything here throws, the row never reaches ThumbLayouts or
                                // ThumbBoxes. Neither the master box nor thumbVisable will then
                                // reach it.
                                try {
                                    nameText.setText(Thumbnails.get(finalI).getName());
                                    if (Thumbnails.get(finalI).length() >= Gigabyte) {
                                        Size.setText((Thumbnails.get(finalI).length() / Gigabyte) + " GB");
                                    } else if (Thumbnails.get(finalI).length() >= Megabyte) {
                                        Size.setText((Thumbnails.get(finalI).length() / Megabyte) + " MB");
                                    } else {
                                        Size.setText((Thumbnails.get(finalI).length() / Kilobyte) + " KB");
                                    }

                                    ThumbLayouts.add(view);
                                    ThumbBoxes.add(checkBox);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }
                // Adds whatever share the loop left over, so this scan adds exactly 25 in total.
                Progress = Progress + max;
                done++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateProgressBar();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Works like GetThumbnails over the Downloads list, except that every row starts unchecked and
     * unselected. Each row is also attached to DownLayout as soon as it is built.
     */
    private void GetDownloads() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int max = 25;
                // An empty Download tree, or one that could not be listed, still counts as a
                // finished scan.
                if (Downloads.size() == 0) {
                    Progress = Progress + max;
                    done++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UpdateProgressBar();
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainDownLayout.setVisibility(View.VISIBLE);
                    }
                });

                int add = 25 / Downloads.size();
                for (int i = 0; i < Downloads.size(); i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (max > 0) {
                        max = max - add;
                        Progress = Progress + add;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UpdateProgressBar();
                            }
                        });

                    }
                    // The row keeps an index into Downloads, so Downloads must stay unchanged once
                    // GetDownloads has started.
                    int finalI = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                            // ThumbLayout only supplies layout params here. The row is attached to
                            // DownLayout further down, because the download section starts open.
                            View view = inflater.inflate(R.layout.quickcleanfilelayout, ThumbLayout, false);
                            CheckBox checkBox = view.findViewById(R.id.AppCheckbox);
                            TextView nameText = view.findViewById(R.id.AppName);
                            TextView Size = view.findViewById(R.id.AppSize);
                            ImageView imageView = view.findViewById(R.id.AppIcon);

                            imageView.setVisibility(View.GONE);
                            // Checked and then unchecked before the listener exists. The row ends
                            // unchecked and nothing enters ToClearFilesDown, which matches
                            // downboxChecked starting false.
                            checkBox.setChecked(true);
                            checkBox.setChecked(false);
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    if (b) {
                                        checkBox.setTextColor(getResources().getColor(R.color.colorAccent));
                                        ToClearFilesDown.add(Downloads.get(finalI));
                                        DownTotalSize += Downloads.get(finalI).length();
                                        UpdateSizeDown();
                                        findViewById(R.id.quickcleansubmit).setEnabled(true);
                                        boolean safe = true;
                                        for (CheckBox temp : DownBoxes) {
                                            if (!temp.isChecked()) {
                                                safe = false;
                                                break;
                                            }
                                        }
                                        CheckBox temp = QucikClean.this.findViewById(R.id.downbox);
                                        if (safe) {
                                            temp.setChecked(true);
                                        } else {
                                            temp.setChecked(false);
                                        }

                                    } else {
                                        checkBox.setTextColor(Color.BLACK);
                                        ToClearFilesDown.remove(Downloads.get(finalI));

                                        if (ToClearFilesAppStorage.size() <= 0 && ToClearFilesDown.size() <= 0 && ToClearFilesThumb.size() <= 0 && ToClearFilesCache.size() <= 0) {
                                            findViewById(R.id.quickcleansubmit).setEnabled(false);
                                        }
                                        DownTotalSize -= Downloads.get(finalI).length();
                                        UpdateSizeDown();
                                        CheckBox temp = QucikClean.this.findViewById(R.id.downbox);
                                        temp.setChecked(false);
                                    }
                                }
                            });
                            // No download starts selected, so the section total is written as zero
                            // while each row is built.
                            TextView DownSizeText = QucikClean.this.findViewById(R.id.downsize);
                            DownSizeText.setText("0.0 KB");

                            try {
                                nameText.setText(Downloads.get(finalI).getName());
                                if (Downloads.get(finalI).length() >= Gigabyte) {
                                    Size.setText((Downloads.get(finalI).length() / Gigabyte) + " GB");
                                } else if (Downloads.get(finalI).length() >= Megabyte) {
                                    Size.setText((Downloads.get(finalI).length() / Megabyte) + " MB");
                                } else {
                                    Size.setText((Downloads.get(finalI).length() / Kilobyte) + " KB");
                                }

                                // The row goes into the holder and both lists only if the name and
                                // size were set without an exception.
                                DownLayout.addView(view);
                                DownLayouts.add(view);
                                DownBoxes.add(checkBox);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });
                }
                // Adds the rest of this scan's 25 points, then counts the scan as done.
                Progress = Progress + max;
                done++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateProgressBar();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Collects every plain file under dir, at any depth. Directories themselves are never added to
     * Downloads.
     */
    void GetFilesInDir(File dir) {
        // Depth-first with an explicit stack. A directory that cannot be listed gives null and is
        // skipped. This runs on the calling thread, which is the UI thread when called from
        // onCreate.
        Stack<File> dirList = new Stack<>();
        dirList.clear();
        dirList.push(dir);

        while (!dirList.isEmpty()) {
            File dirCurrent = dirList.pop();

            File[] fileList = dirCurrent.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (File f : fileList) {
                    if (f.isDirectory())
                        dirList.push(f);
                    else
                        Downloads.add(f);
                }
            }
        }
        // Runs after the walk, so GetDownloads sees the full Downloads list.
        GetDownloads();
    }

    /**
     * Each time this activity is destroyed, the Boosted flag in the SavedData preferences is
     * written back to false.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences myprefs = QucikClean.this.getSharedPreferences("SavedData", MODE_PRIVATE);
        myprefs.edit().putBoolean("Boosted", false).apply();

    }

    /**
     * For each folder under Android/data, looks for a child named "files" and builds an unchecked
     * row for it. The row shows the app label and icon found by using the folder name as a package
     * name. The rows are attached to AppStorageLayout, since that section starts open.
     */
    private void GetAppData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Builds the path from Environment.getExternalStorageDirectory, whereas GetCache
                // uses a fixed path string.
                String pathCache = Environment.getExternalStorageDirectory().toString() + "/Android/data/";
                File dirCache = new File(pathCache);
                // Returns before touching done or Progress, so this scan adds nothing to either
                // when the folder is missing.
                if (!dirCache.exists()) {
                    return;
                }
                File[] files = dirCache.listFiles();
                int max = 25;
                // listFiles gives null when the folder cannot be read. That case counts as a
                // finished scan with its full 25.
                if (files == null) {
                    Progress = Progress + max;
                    done++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UpdateProgressBar();
                        }
                    });
                    return;
                }
                if (files.length <= 0) {
                    Progress = Progress + max;
                    done++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UpdateProgressBar();
                        }
                    });
                    return;
                }


                // One step per top-level entry, including plain files that are skipped just below.
                int add = 25 / files.length;
                for (int i = 0; i < files.length; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (max > 0) {
                        max = max - add;
                        Progress = Progress + add;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UpdateProgressBar();
                            }
                        });

                    }
                    // The path is rebuilt from the entry's name. Plain files, and folders that are
                    // unreadable or empty, are skipped after the bar has already moved.
                    final String newPath = pathCache + files[i].getName();
                    File file = new File(newPath);
                    if (file.isFile()) {
                        continue;
                    }
                    final File[] InsideFiles = file.listFiles();
                    if (InsideFiles == null) {
                        continue;
                    }
                    if (InsideFiles.length == 0) {
                        continue;
                    }
                    final int finalI = i;
                    for (int j = 0; j < InsideFiles.length; j++) {
                        // Names are unique within a folder, so each package folder gives at most
                        // one "files" row.
                        if (!InsideFiles[j].getName().equals("files")) {
                            continue;
                        }
                        final int finalJ = j;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Every row shows the section again, so the first one found makes
                                // it visible.
                                MainAppStorageLayout.setVisibility(View.VISIBLE);

                                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                                View view = inflater.inflate(R.layout.quickcleanfilelayout, ThumbLayout, false);
                                CheckBox checkBox = view.findViewById(R.id.AppCheckbox);
                                TextView nameText = view.findViewById(R.id.AppName);
                                TextView Size = view.findViewById(R.id.AppSize);
                                ImageView imageView = view.findViewById(R.id.AppIcon);

                                // Ends unchecked before the listener is attached, so nothing is
                                // selected yet and the listener does not fire.
                                checkBox.setChecked(true);
                                checkBox.setChecked(false);
                                // Mirrors the thumbnail listener, but measures the "files" folder
                                // with dirSize and updates the appbox master box.
                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                        if (b) {
                                            checkBox.setTextColor(getResources().getColor(R.color.colorAccent));
                                            ToClearFilesAppStorage.add(InsideFiles[finalJ]);
                                            AppStorageTotalSize += dirSize(InsideFiles[finalJ]);
                                            UpdateSizeAppStorage();
                                            findViewById(R.id.quickcleansubmit).setEnabled(true);

                                            boolean safe = true;
                                            for (CheckBox temp : AppStorageBoxes) {
                                                if (!temp.isChecked()) {
                                                    safe = false;
                                                    break;
                                                }
                                            }
                                            CheckBox temp = QucikClean.this.findViewById(R.id.appbox);
                                            if (safe) {
                                                temp.setChecked(true);
                                            } else {
                                                temp.setChecked(false);
                                            }

                                        } else {
                                            checkBox.setTextColor(Color.BLACK);
                                            ToClearFilesAppStorage.remove(InsideFiles[finalJ]);

                                            if (ToClearFilesAppStorage.size() <= 0 && ToClearFilesCache.size() <= 0 && ToClearFilesThumb.size() <= 0 && ToClearFilesDown.size() <= 0) {
                                                findViewById(R.id.quickcleansubmit).setEnabled(false);
                                            }
                                            AppStorageTotalSize -= dirSize(InsideFiles[finalJ]);

                                            UpdateSizeAppStorage();

                                            CheckBox temp = QucikClean.this.findViewById(R.id.appbox);
                                            temp.setChecked(false);
                                        }
                                    }
                                });

                                // Rebuilt from the selection. Rows start unchecked, so this stays
                                // zero unless the user has already checked rows that were built
                                // earlier.
                                AppStorageTotalSize = 0;
                                for (int i = 0; i < ToClearFilesAppStorage.size(); i++) {
                                    AppStorageTotalSize += dirSize(ToClearFilesAppStorage.get(i));
                                }
                                TextView AppStorageSizeText = QucikClean.this.findViewById(R.id.appsize);
                                if (AppStorageTotalSize >= Gigabyte) {
                                    AppStorageSizeText.setText((AppStorageTotalSize / Gigabyte) + " GB");
                                } else if (AppStorageTotalSize >= Megabyte) {
                                    AppStorageSizeText.setText((AppStorageTotalSize / Megabyte) + " MB");
                                } else {
                                    AppStorageSizeText.setText((AppStorageTotalSize / Kilobyte) + " KB");
                                }

                                try {

                                    // If the folder name is not an installed package,
                                    // getApplicationInfo throws NameNotFoundException. The catch
                                    // below then skips the row entirely. The size shown is dirSize
                                    // of the whole package folder, while checking adds only the
                                    // "files" child. Worked example: with cache at 10 MB and files
                                    // at 2 MB, the row shows "12 MB" and checking it adds 2 MB.
                                    ApplicationInfo app = getApplicationContext().getPackageManager().getApplicationInfo(files[finalI].getName(), 0);
                                    String appName = getPackageManager().getApplicationLabel(app).toString();
                                    Drawable appIcon = getPackageManager().getApplicationIcon(app);

                                    nameText.setText(appName);
                                    if (dirSize(files[finalI]) >= Gigabyte) {
                                        Size.setText((dirSize(files[finalI]) / Gigabyte) + " GB");
                                    } else if (dirSize(files[finalI]) >= Megabyte) {
                                        Size.setText((dirSize(files[finalI]) / Megabyte) + " MB");
                                    } else {
                                        Size.setText((dirSize(files[finalI]) / Kilobyte) + " KB");
                                    }

                                    imageView.setImageDrawable(appIcon);

                                    // Attached at once because AppStorageIsOpen starts true.
                                    AppStorageLayout.addView(view);
                                    AppStorageLayouts.add(view);
                                    AppStorageBoxes.add(checkBox);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                Progress = Progress + max;
                done++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateProgressBar();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Like GetAppData, but it looks for each package's "cache" child. Its rows start checked with
     * the folder already selected, and they are kept off CacheLayout until CacheVisable opens the
     * section.
     */
    void GetCache() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The listing uses this fixed path. The println only logs the Environment path and
                // does not affect the scan.
                String pathCache = "/storage/emulated/0/Android/data/";
                System.out.println(Environment.getExternalStorageDirectory().toString() + "/Android/data/");
                File dirCache = new File(pathCache);
                if (!dirCache.exists()) {
                    return;
                }
                File[] files = dirCache.listFiles();
                int max = 25;
                if (files == null) {
                    done++;
                    Progress = Progress + max;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UpdateProgressBar();
                        }
                    });
                    return;
                }
                if (files.length <= 0) {
                    done++;
                    Progress = Progress + max;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UpdateProgressBar();
                        }
                    });
                    return;
                }
                // The divisor is twice the entry count, so each step is half as big and more of
                // the 25 points is left for the end. Worked example: 4 folders give 25 / 8 = 3 per
                // step, 12 points in the loop and 13 at the end.
                int add = 25 / (files.length + files.length);
                for (int i = 0; i < files.length; i++) {

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (max > 0) {
                        max = max - add;
                        Progress = Progress + add;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UpdateProgressBar();
                            }
                        });
                    }
                    final String newPath = pathCache + files[i].getName();
                    File file = new File(newPath);
                    if (file.isFile()) {
                        continue;
                    }
                    final File[] InsideFiles = file.listFiles();
                    if (InsideFiles == null) {
                        continue;
                    }
                    if (InsideFiles.length == 0) {
                        continue;
                    }
                    final int finalI = i;
                    for (int j = 0; j < InsideFiles.length; j++) {
                        if (!InsideFiles[j].getName().equals("cache")) {
                            continue;
                        }
                        final int finalJ = j;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainCacheLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                                View view = inflater.inflate(R.layout.quickcleanfilelayout, ThumbLayout, false);
                                CheckBox checkBox = view.findViewById(R.id.AppCheckbox);
                                TextView nameText = view.findViewById(R.id.AppName);
                                TextView Size = view.findViewById(R.id.AppSize);
                                ImageView imageView = view.findViewById(R.id.AppIcon);

                                // Checked before the listener exists, so no event fires. The
                                // folder is selected directly below.
                                checkBox.setChecked(true);
                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                        if (b) {
                                            checkBox.setTextColor(getResources().getColor(R.color.colorAccent));
                                            ToClearFilesCache.add(InsideFiles[finalJ]);
                                            CacheTotalSize += dirSize(InsideFiles[finalJ]);
                                            UpdateSizeCache();
                                            findViewById(R.id.quickcleansubmit).setEnabled(true);
                                            boolean safe = true;
                                            for (CheckBox temp : CacheBoxes) {
                                                if (!temp.isChecked()) {
                                                    safe = false;
                                                    break;
                                                }
                                            }
                                            CheckBox temp = QucikClean.this.findViewById(R.id.cachebox);
                                            if (safe) {
                                                temp.setChecked(true);
                                            } else {
                                                temp.setChecked(false);
                                            }

                                        } else {
                                            checkBox.setTextColor(Color.BLACK);
                                            ToClearFilesCache.remove(InsideFiles[finalJ]);
                                            if (ToClearFilesAppStorage.size() <= 0 && ToClearFilesCache.size() <= 0 && ToClearFilesThumb.size() <= 0 && ToClearFilesDown.size() <= 0) {
                                                findViewById(R.id.quickcleansubmit).setEnabled(false);
                                            }
                                            CacheTotalSize -= dirSize(InsideFiles[finalJ]);
                                            UpdateSizeCache();

                                            CheckBox temp = QucikClean.this.findViewById(R.id.cachebox);
                                            temp.setChecked(false);
                                        }
                                    }
                                });

                                // The folder is selected from the start, and the total is rebuilt
                                // by running dirSize over every selected folder. That walk runs on
                                // the UI thread each time a cache row is built.
                                ToClearFilesCache.add(InsideFiles[finalJ]);
                                CacheTotalSize = 0;
                                for (int i = 0; i < ToClearFilesCache.size(); i++) {
                                    CacheTotalSize += dirSize(ToClearFilesCache.get(i));
                                }
                                TextView CacheSizeText = QucikClean.this.findViewById(R.id.cachesize);
                                if (CacheTotalSize >= Gigabyte) {
                                    CacheSizeText.setText((CacheTotalSize / Gigabyte) + " GB");
                                } else if (CacheTotalSize >= Megabyte) {
                                    CacheSizeText.setText((CacheTotalSize / Megabyte) + " MB");
                                } else {
                                    CacheSizeText.setText((CacheTotalSize / Kilobyte) + " KB");
                                }

                                try {

                                    // A failed package lookup skips CacheLayouts and CacheBoxes.
                                    // The folder added to ToClearFilesCache above stays in the
                                    // selection.
                                    ApplicationInfo app = getApplicationContext().getPackageManager().getApplicationInfo(files[finalI].getName(), 0);
                                    String appName = getPackageManager().getApplicationLabel(app).toString();
                                    Drawable appIcon = getPackageManager().getApplicationIcon(app);

                                    nameText.setText(appName);
                                    if (dirSize(files[finalI]) >= Gigabyte) {
                                        Size.setText((dirSize(files[finalI]) / Gigabyte) + " GB");
                                    } else if (dirSize(files[finalI]) >= Megabyte) {
                                        Size.setText((dirSize(files[finalI]) / Megabyte) + " MB");
                                    } else {
                                        Size.setText((dirSize(files[finalI]) / Kilobyte) + " KB");
                                    }

                                    imageView.setImageDrawable(appIcon);

                                    // Only stored in the lists. CacheVisable attaches the stored
                                    // rows when the section is opened.
                                    CacheLayouts.add(view);
                                    CacheBoxes.add(checkBox);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                done++;
                Progress = Progress + max;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateProgressBar();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Rewrites the download total with two decimals in the largest unit it reaches. Worked
     * example: 1572864 bytes is at least Megabyte but below Gigabyte, so it shows "1.50 MB", and
     * 512 bytes shows "0.50 KB".
     */
    void UpdateSizeDown() {
        TextView DownSizeText = QucikClean.this.findViewById(R.id.downsize);
        if (DownTotalSize >= Gigabyte) {
            DownSizeText.setText(String.format("%.2f", DownTotalSize * 1d / Gigabyte) + " GB");
        } else if (DownTotalSize >= Megabyte) {
            DownSizeText.setText(String.format("%.2f", DownTotalSize * 1d / Megabyte) + " MB");
        } else {
            DownSizeText.setText(String.format("%.2f", DownTotalSize * 1d / Kilobyte) + " KB");
        }
    }

    /**
     * Same formatting, applied to the cache total and its text view.
     */
    void UpdateSizeCache() {
        TextView CacheSizeText = QucikClean.this.findViewById(R.id.cachesize);
        if (CacheTotalSize >= Gigabyte) {
            CacheSizeText.setText(String.format("%.2f", CacheTotalSize * 1d / Gigabyte) + " GB");
        } else if (CacheTotalSize >= Megabyte) {
            CacheSizeText.setText(String.format("%.2f", CacheTotalSize * 1d / Megabyte) + " MB");
        } else {
            CacheSizeText.setText(String.format("%.2f", CacheTotalSize * 1d / Kilobyte) + " KB");
        }
    }

    /**
     * Same formatting, applied to the app storage total.
     */
    void UpdateSizeAppStorage() {
        TextView AppSizeText = QucikClean.this.findViewById(R.id.appsize);
        if (AppStorageTotalSize >= Gigabyte) {
            AppSizeText.setText(String.format("%.2f", AppStorageTotalSize * 1d / Gigabyte) + " GB");
        } else if (AppStorageTotalSize >= Megabyte) {
            AppSizeText.setText(String.format("%.2f", AppStorageTotalSize * 1d / Megabyte) + " MB");
        } else {
            AppSizeText.setText(String.format("%.2f", AppStorageTotalSize * 1d / Kilobyte) + " KB");
        }
    }

    /**
     * Same formatting, applied to the thumbnail total.
     */
    void UpdateSizeThumbnails() {
        TextView ThumbSizeText = QucikClean.this.findViewById(R.id.thumbsize);
        if (ThumbTotalSize >= Gigabyte) {
            ThumbSizeText.setText(String.format("%.2f", ThumbTotalSize * 1d / Gigabyte) + " GB");
        } else if (ThumbTotalSize >= Megabyte) {
            ThumbSizeText.setText(String.format("%.2f", ThumbTotalSize * 1d / Megabyte) + " MB");
        } else {
            ThumbSizeText.setText(String.format("%.2f", ThumbTotalSize * 1d / Kilobyte) + " KB");
        }
    }

    /**
     * Attaches one click listener per master box. OnClickListener runs only on a user tap, not
     * when a row listener calls setChecked on the master box.
     */
    private void InitializeComponents() {
        CheckBox cachebox = findViewById(R.id.cachebox);
        cachebox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the box into the stored flag before the rows change it. setChecked fires a
                // row's listener only when its value changes, so rows that already match are not
                // added to the selection list twice. Each row listener then sets the master box
                // again.
                cacheboxChecked = cachebox.isChecked();
                for (CheckBox item : CacheBoxes) {
                    item.setChecked(cacheboxChecked);
                }
            }
        });
        CheckBox Downbox = findViewById(R.id.downbox);
        Downbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the cache box. Rows whose state already matches fire nothing, so
                // nothing is added twice.
                downboxChecked = Downbox.isChecked();
                for (CheckBox item : DownBoxes) {
                    item.setChecked(downboxChecked);
                }
            }
        });
        CheckBox Thumbbox = findViewById(R.id.thumbbox);
        Thumbbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thumbboxChecked = Thumbbox.isChecked();
                for (CheckBox item : ThumbBoxes) {
                    item.setChecked(thumbboxChecked);
                }
            }
        });
        CheckBox Appbox = findViewById(R.id.appbox);
        Appbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppStorageboxChecked = Appbox.isChecked();
                for (CheckBox item : AppStorageBoxes) {
                    item.setChecked(AppStorageboxChecked);
                }
            }
        });
    }

    /**
     * Shows the clean screen and sums the selected sizes, then starts deleting 500 ms later. Cache
     * and app storage entries are directories, so they are measured with dirSize. Download and
     * thumbnail entries are single files.
     */
    public void CleanButton(View view) {
        // Swaps the bottom bar for the clean screen. The sizes are read before anything is
        // deleted, so the total is what the selection measures now. Clean then reports it as the
        // space cleaned.
        findViewById(R.id.Cleanscreen).setVisibility(View.VISIBLE);
        findViewById(R.id.quickcleanbottom).setVisibility(View.GONE);

        long TotalSize = 0;
        for (File f :
                ToClearFilesCache) {
            TotalSize += dirSize(f);
        }
        for (File f :
                ToClearFilesDown) {
            TotalSize += f.length();
        }
        for (File f :
                ToClearFilesThumb) {
            TotalSize += f.length();
        }
        for (File f :
                ToClearFilesAppStorage) {
            TotalSize += dirSize(f);
        }

        // Clean runs on the UI thread 500 ms later, which lets the clean screen appear first.
        Handler handler = new Handler();
        long finalTotalSize = TotalSize;
        handler.postDelayed(new Runnable() {
            public void run() {
                Clean(finalTotalSize);
            }
        }, 500);

    }

    /**
     * extra is the byte total from CleanButton. The local Progress array shadows the field and
     * counts finished deletions. It is an array so the posted runnables can change it.
     */
    void Clean(long extra) {
        final int[] Progress = {0};
        ProgressBar progressBar = findViewById(R.id.progress_bar_clean);
        TextView textView = findViewById(R.id.AppNameClean);
        TextView progressText = findViewById(R.id.textviewprogressclean);
        // The maximum is the number of selected entries, so a whole cache folder counts as one
        // step, the same as a single file.
        progressBar.setMax(ToClearFilesAppStorage.size() + ToClearFilesCache.size() + ToClearFilesDown.size() + ToClearFilesThumb.size());

        String cl;
        String cleaned = getResources().getString(R.string.cleaned);
        // Worked example: extra of 3221225472 bytes is 3 × 2^30, so cl becomes "3.00 GB", a
        // newline, then the cleaned string.
        if (extra >= Gigabyte) {
            cl = String.format("%.2f", extra * 1.0 / Gigabyte) + " GB\n" + cleaned;

        } else if (extra >= Megabyte) {
            cl = String.format("%.2f", extra * 1.0 / Megabyte) + " MB\n" + cleaned;
        } else {
            cl = String.format("%.2f", extra * 1.0 / Kilobyte) + " KB\n" + cleaned;
        }
        // The worker thread only queues work. The deletions run on the UI thread in the order they
        // are posted: cache, app storage, downloads, thumbnails, and then the stats runnable.
        Thread thread = new Thread(new Runnable() {
            // Counts every existing file and directory passed to deleteFiles, including each child
            // of a deleted folder. It is read by the final runnable.
            int FilesDeleted = 0;

            @Override
            public void run() {
                // Runs on the worker thread, before any deletion is queued.
                CloseOtherApps();
                // Loops over a copy, so a change to the live list during posting cannot disturb
                // the iteration.
                for (final File file : new ArrayList<>(ToClearFilesCache)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApplicationInfo app = null;
                            try {
                                // The parent of a cache or files folder is its package folder, so
                                // the parent's name is used as the package name.
                                app = getApplicationContext().getPackageManager().getApplicationInfo(file.getParentFile().getName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // A package that isn't installed shows its folder's name.
                            String appName = app == null ? file.getParentFile().getName()
                                    : getPackageManager().getApplicationLabel(app).toString();
                            textView.setText(appName);
                            try {
                                if (file.exists()) {
                                    deleteFiles(file);
                                } else {
                                    System.out.println(file.getName() + " Does not exist");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The step counts even when the entry was missing or its deletion
                            // threw. Worked example: with 4 entries the text reads 25%, 50%, 75%
                            // and then 100%.
                            Progress[0]++;
                            progressBar.setProgress(Progress[0]);
                            progressText.setText(((int) ((Progress[0] * 1.0 / progressBar.getMax() * 1.0) * 100.0)) + "%");

                        }
                    });
                }
                for (final File file : new ArrayList<>(ToClearFilesAppStorage)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApplicationInfo app = null;
                            try {
                                app = getApplicationContext().getPackageManager().getApplicationInfo(file.getParentFile().getName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // A package that isn't installed shows its folder's name.
                            String appName = app == null ? file.getParentFile().getName()
                                    : getPackageManager().getApplicationLabel(app).toString();
                            textView.setText(appName);
                            try {
                                if (file.exists()) {
                                    deleteFiles(file);
                                } else {
                                    System.out.println(file.getName() + " Does not exist");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Progress[0]++;
                            progressBar.setProgress(Progress[0]);
                            progressText.setText(((int) ((Progress[0] * 1.0 / progressBar.getMax() * 1.0) * 100.0)) + "%");

                        }
                    });
                }
                for (final File file : new ArrayList<>(ToClearFilesDown)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Downloads and thumbnails show their file name with no package
                            // lookup, and deleteFiles is not wrapped in a try here.
                            textView.setText(file.getName());
                            if (file.exists()) {
                                deleteFiles(file);
                            } else {
                                System.out.println(file.getName() + " Does not exist");
                            }
                            Progress[0]++;
                            progressBar.setProgress(Progress[0]);
                            progressText.setText(((int) ((Progress[0] * 1.0 / progressBar.getMax() * 1.0) * 100.0)) + "%");
                        }
                    });
                }
                for (final File file : new ArrayList<>(ToClearFilesThumb)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(file.getName());
                            if (file.exists()) {
                                deleteFiles(file);
                            } else {
                                System.out.println(file.getName() + " Does not exist");
                            }
                            Progress[0]++;
                            progressBar.setProgress(Progress[0]);
                            progressText.setText(((int) ((Progress[0] * 1.0 / progressBar.getMax() * 1.0) * 100.0)) + "%");
                        }
                    });
                }


                // Queued after the deletions, so it runs once they are done.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences sharedPreferences;
                        sharedPreferences = getSharedPreferences
                                ("Stats", MODE_PRIVATE);
                        // Adds this run to the lifetime totals in the Stats preferences: extra as
                        // computed in CleanButton, and the number of entries counted by
                        // deleteFiles.
                        long TotalCleanSize = sharedPreferences.getLong("TotalCleanSize", 0);
                        long TotalFilesDeleted = sharedPreferences.getLong("FilesDeleted", 0);
                        TotalCleanSize = TotalCleanSize + extra;
                        TotalFilesDeleted = TotalFilesDeleted + FilesDeleted;
                        sharedPreferences.edit().putLong("TotalCleanSize", TotalCleanSize).apply();
                        sharedPreferences.edit().putLong("FilesDeleted", TotalFilesDeleted).apply();

                        // The result screen receives the formatted size text under the "Cleaned"
                        // key.
                        Intent intent = new Intent(QucikClean.this, QuickScanResult.class);
                        intent.putExtra("Cleaned", cl);
                        startActivity(intent);
                    }
                });
            }

            // Asks ActivityManager to kill the background processes of each installed app that is
            // neither a system app nor this one. killBackgroundProcesses needs the
            // KILL_BACKGROUND_PROCESSES permission.
            void CloseOtherApps() {
                List<ApplicationInfo> packages;
                PackageManager pm;
                pm = getPackageManager();
                //get a list of installed apps.
                packages = pm.getInstalledApplications(0);

                ActivityManager mactivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                String mypackage = getApplicationContext().getPackageName();
                for (ApplicationInfo packageinfo : packages) {

                    // FLAG_SYSTEM is the bit value 1, so the masked value equals 1 exactly for
                    // system apps.
                    if ((packageinfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
                    if (packageinfo.packageName.equals(mypackage)) continue;
                    mactivityManager.killBackgroundProcesses(packageinfo.packageName);
                }
            }

            // Recurses into a directory's children first and then passes the entry itself to
            // shortcuts.Delete, so a folder is handed over after its contents. The renameTo result
            // is only logged and decides nothing. FilesDeleted goes up for each entry handed to
            // shortcuts.Delete.
            public void deleteFiles(File file) {
                if (file.exists()) {
                    boolean candelete = file.renameTo(file);

                    Log.e("Deleter", file.getPath() + " Can be deleted?: " + candelete);

                    if (file.isDirectory()) {
                        for (File child : file.listFiles()) {
                            deleteFiles(child);
                        }
                    }
                    shortcuts.Delete(file);
                    FilesDeleted++;
                }
            }
        });
        thread.start();
    }

    /**
     * Sums the lengths of all plain files below dir, using an explicit stack instead of recursion.
     * Worked example: a folder holding a.txt of 100 bytes and sub/b.txt of 50 bytes gives 150. A
     * plain file, or an unreadable folder, lists as null and gives 0.
     */
    private long dirSize(File dir) {
        long result = 0;
        Stack<File> dirList = new Stack<File>();
        dirList.clear();
        dirList.push(dir);

        while (!dirList.isEmpty()) {
            File dirCurrent = dirList.pop();

            File[] fileList = dirCurrent.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (File f : fileList) {
                    if (f.isDirectory())
                        dirList.push(f);
                    else {
                        result += f.length();

                    }
                }
            }
        }
        return result;
    }

    /**
     * Toggles the cache section. Closing removes every view from the holder, and calls
     * removeAllViews once per stored row, which has the same effect as one call. Opening attaches
     * the stored rows in the order they were built. The arrow icon and the CacheIsOpen flag flip
     * together.
     */
    public void CacheVisable(View view) {
        ImageView imageView = findViewById(R.id.cachearrow);
        if (CacheIsOpen) {
            imageView.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            for (View item : CacheLayouts) {
                CacheLayout.removeAllViews();
            }
        } else {
            imageView.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
            for (View item : CacheLayouts) {
                CacheLayout.addView(item);
            }
        }
        CacheIsOpen = !CacheIsOpen;
    }

    /**
     * Same toggle for app storage. It starts open, so the first tap removes the rows that were
     * attached during the scan.
     */
    public void AppStorageVisable(View view) {
        ImageView imageView = findViewById(R.id.apparrow);
        if (AppStorageIsOpen) {
            imageView.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            for (View item : AppStorageLayouts) {
                AppStorageLayout.removeAllViews();
            }
        } else {
            imageView.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
            for (View item : AppStorageLayouts) {
                AppStorageLayout.addView(item);
            }
        }
        AppStorageIsOpen = !AppStorageIsOpen;
    }

    /**
     * Same toggle for downloads. It also starts open, so the first tap closes it.
     */
    public void downVisable(View view) {
        ImageView imageView = findViewById(R.id.downarrow);
        if (DownIsOpen) {
            imageView.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            for (View item : DownLayouts) {
                DownLayout.removeAllViews();
            }
        } else {
            imageView.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
            for (View item : DownLayouts) {
                DownLayout.addView(item);
            }
        }
        DownIsOpen = !DownIsOpen;
    }

    /**
     * Same toggle for thumbnails. It starts closed, so the first tap attaches the stored rows.
     */
    public void thumbVisable(View view) {
        ImageView imageView = findViewById(R.id.thumbarrow);
        if (ThumbIsOpen) {
            imageView.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            for (View item : ThumbLayouts) {
                ThumbLayout.removeAllViews();
            }
        } else {
            imageView.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
            for (View item : ThumbLayouts) {
                ThumbLayout.addView(item);
            }
        }
        ThumbIsOpen = !ThumbIsOpen;
    }

}
