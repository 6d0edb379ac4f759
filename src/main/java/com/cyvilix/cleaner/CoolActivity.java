/*
 * Lists installed apps that are not stopped, not system apps and not this one, as rows with icon,
 * label and a ticked checkbox inside activity_cool. The checkboxes keep PackageNames and
 * PackageInfos matching the ticked rows and disable BoostButton once none is ticked. Boost kills
 * each listed app's background processes, records PackageInfos and opens QuickScanResult. Unlike
 * BoostActivity, it writes no preferences when destroyed.
 */
package com.cyvilix.cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Same row builder as BoostActivity. The skip list comes from getCooled, and Boost stores
 * into addCooled with the Cooled message.
 */
public class CoolActivity extends AppCompatActivity {
    /**
     * Row container from activity_cool; it reuses the boostmain id and must be set before
     * getActiveApps runs.
     */
    LinearLayout mainLayout ;
    private List<CheckBox> CheckBoxes = new ArrayList<CheckBox>();
    private List<String> PackageNames = new ArrayList<String>();
    private List<ApplicationInfo> PackageInfos = new ArrayList<ApplicationInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleChanger.setLocale(this);
        setContentView(R.layout.activity_cool);
        mainLayout = findViewById(R.id.boostmain);

        getActiveApps(this);
    }

    /**
     * Filters and builds rows in one pass. It returns label and package name per counted app,
     * joined by a newline with no separator between apps, or "Nothing Found" when no package
     * passes; onCreate discards the result.
     */
    public String getActiveApps(Context context) {

        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> packageInfoList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        // Entries here are matched by packageName alone.
        List<ApplicationInfo> Whitelist = GlobalVariable.getCooled();

        String activeApps = "";
        int howmuch = 0;
        for (final ApplicationInfo packageInfo: packageInfoList) {
            // Filter order: stopped apps, system apps, this app, then the cooled list.
            if (isSTOPPED(packageInfo)) {
                continue;
            }
            if (isSYSTEM(packageInfo)) {
                continue;
            }
            if (isMINE(packageInfo)) continue;
            boolean isSafe = true;
            for(ApplicationInfo p : Whitelist){
                if(p.packageName.equals(packageInfo.packageName)){
                    isSafe = false;
                    break;
                }
            }
            if(!isSafe) continue;
            // Added before the lookup below. A NameNotFoundException leaves the package in
            // PackageInfos and howmuch, but with no row and no PackageNames entry.
            PackageInfos.add(packageInfo);
            howmuch ++;
            // Each call to getApplicationLabel rescans all installed apps, and a missing label
            // shows up as null in the string.
            activeApps += getApplicationLabel(context, packageInfo.packageName) + "\n" + packageInfo.packageName;
            // Pixel sizes are dp times density plus 0.5, truncated: at density 3.0 the 75 dp
            // height is 225 px and the 5 dp margins are 15 px.
            final float scale = getResources().getDisplayMetrics().density;
            LinearLayout linearLayout = new LinearLayout(getApplicationContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (75.0f * scale + 0.5f));

            layoutParams.setMargins((int)(5.0f * scale + 0.5f),0,0,(int)(5.0f * scale + 0.5f));
            linearLayout.setLayoutParams(layoutParams);
            // Weights 0.15, 1.7 and 0.15 fill this sum of 2.
            linearLayout.setWeightSum(2);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setMinimumHeight((int)(75.0f * scale + 0.5f));
            TextView b = new TextView(getApplicationContext());
            b.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1.7f));
            b.setTextAlignment(LinearLayout.TEXT_ALIGNMENT_TEXT_START);
            b.setGravity(Gravity.CENTER_VERTICAL);
            b.setTextColor(Color.GRAY);

            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams((int)(32.0f * scale + 0.5f), ViewGroup.LayoutParams.MATCH_PARENT,0.15f));


            CheckBox checkBox = new CheckBox(getApplicationContext());
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,0.15f));
            // Ticked before the listener exists, so no callback adds a duplicate entry;
            // PackageNames gets the name only after the row is attached.
            checkBox.setChecked(true);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b){
                            // remove(Object) drops the first equal entry. PackageInfos holds this
                            // same object reference, so the row's own entry is the one removed.
                            PackageInfos.remove(packageInfo);
                            PackageNames.remove(packageInfo.packageName);
                            // BoostButton stays enabled while any box is still ticked.
                            boolean isClean = false;
                            // The just-unticked box already reads false, so only other ticked
                            // boxes keep the button enabled.
                            for(CheckBox item : CheckBoxes) {
                                if (item.isChecked()) {
                                    isClean = true;
                                    break;
                                }
                            }
                            if(isClean){
                                findViewById(R.id.BoostButton).setEnabled(true);
                            }else{
                                findViewById(R.id.BoostButton).setEnabled(false);
                            }

                    }else{
                        PackageInfos.add(packageInfo);
                        PackageNames.add(packageInfo.packageName);
                        findViewById(R.id.BoostButton).setEnabled(true);

                    }
                }
            } );


            try {
                // Label and icon come from this lookup. If it throws, the row is never attached
                // and its checkbox is not tracked.
                ApplicationInfo app = getApplicationContext().getPackageManager().getApplicationInfo(packageInfo.packageName, 0);
                b.setText(getPackageManager().getApplicationLabel(app));
                System.out.println(b.getText().toString());
                Drawable d = getPackageManager().getApplicationIcon(app);
                imageView.setImageDrawable(d);
                mainLayout.addView(linearLayout);
                linearLayout.addView(imageView);
                linearLayout.addView(b);
                linearLayout.addView(checkBox);
                CheckBoxes.add(checkBox);
                PackageNames.add(packageInfo.packageName);


            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        // howmuch counts filtered packages rather than attached rows, so lookup failures alone do
        // not bring up this message.
        if(howmuch <= 0){
            TextView b = new TextView(getApplicationContext());
            b.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            b.setGravity(Gravity.CENTER);
            b.setText("No processes\nfound");

            mainLayout.addView(b);

            b.setTextSize(25);
            // With nothing listed, BoostButton is disabled.
            findViewById(R.id.BoostButton).setEnabled(false);
            return "Nothing Found";

        }

        return activeApps;
    }
    private boolean isMINE(ApplicationInfo packageInfo){
        if(packageInfo.packageName.equals(getApplicationContext().getPackageName())) return true;
        return false;
    }
    private static boolean isSTOPPED(ApplicationInfo pkgInfo) {
        return ((pkgInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0);
    }
    private static boolean isSYSTEM(ApplicationInfo pkgInfo) {
        return ((pkgInfo.flags & ApplicationInfo .FLAG_SYSTEM) != 0);
    }

    /**
     * Linear scan that keeps the last matching label, or returns null if the name is not
     * installed.
     */
    public static String getApplicationLabel(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();

        List<ApplicationInfo> packageInfoList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        /**
         * Loop through all packages and keep the label of the matching id
         */
        String name = null;
        for (int i = 0; i < packageInfoList.size(); i++) {
            ApplicationInfo temp = packageInfoList.get(i);
            if (temp.packageName.equals(packageName)) {
                name = packageManager.getApplicationLabel(temp).toString();
            }
        }

        /**
         * Return the name found
         */
        return name;
    }
    /**
     * Kills every name in PackageNames in list order, and re-ticked packages sit at the end.
     * PackageInfos is then stored for the next skip list.
     */
    public void Boost(View view){
        for(String string : PackageNames){
            KillAppWithpackage(string);
        }

        // Any package whose row lookup failed is still in PackageInfos and is recorded as well.
        GlobalVariable.addCooled(PackageInfos);

        Intent intent = new Intent(this, QuickScanResult.class);
        // Opens the same result screen as BoostActivity, with the Cooled string as the Cleaned
        // extra.
        intent.putExtra("Cleaned", getResources().getString(R.string.Cooled));
        startActivity(intent);


    }
    /**
     * Kills background processes only for an installed package with exactly this name. A null
     * ActivityManager or an unknown name leads to no call. killBackgroundProcesses needs the
     * KILL_BACKGROUND_PROCESSES permission.
     */
    void KillAppWithpackage(String PackageToKill){

        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ApplicationInfo packageinfo : packages) {


                if (packageinfo.packageName.equals(PackageToKill) && mActivityManager != null) {
                    mActivityManager.killBackgroundProcesses(packageinfo.packageName);
                }
            }

    }

}
