/*
 * Lists installed apps that are not stopped, not system apps, not this app and not already
 * returned by GlobalVariable.getBoosted, one row per app with icon, label and a ticked checkbox.
 * Toggling a box keeps PackageNames and PackageInfos in step with the ticked rows, and BoostButton
 * is enabled only while some box is ticked. Boost kills the background processes of each listed
 * name, hands PackageInfos to GlobalVariable.addBoosted and opens QuickScanResult. onCreate must
 * assign mainLayout before getActiveApps adds rows, and onDestroy resets the Boosted flag in the
 * SavedData preferences.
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

public class BoostActivity extends AppCompatActivity {
    /**
     * Container that receives one row per listed app; it is null until onCreate finds boostmain.
     */
    LinearLayout mainLayout ;
    /**
     * CheckBoxes holds one box per shown row. PackageNames holds the names to kill, and PackageInfos
     * the ApplicationInfo objects handed to GlobalVariable.
     */
    private List<CheckBox> CheckBoxes = new ArrayList<CheckBox>();
    private List<String> PackageNames = new ArrayList<String>();
    private List<ApplicationInfo> PackageInfos = new ArrayList<ApplicationInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleChanger.setLocale(this);
        setContentView(R.layout.activity_boost);
         mainLayout = findViewById(R.id.boostmain);

        getActiveApps(this);

    }

    /**
     * Builds the rows while it filters. It returns each label and package name joined by a
     * newline, with nothing between entries, or "Nothing Found" when no package passes. For apps A
     * (com.a) and B (com.b) the result is "A\ncom.aB\ncom.b". onCreate ignores the return value.
     */
    public String getActiveApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> packageInfoList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        // Apps are matched against this list by packageName only, so any stored entry hides an
        // installed package with the same name.
        List<ApplicationInfo> Whitelist = GlobalVariable.getBoosted();

        String activeApps = "";
        int howmuch = 0;
        for (final ApplicationInfo packageInfo: packageInfoList) {
            // Filters run in order: stopped apps, then system apps, then this app itself, then the
            // boosted list.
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
            // Added before the label lookup below. A package that throws NameNotFoundException
            // stays in PackageInfos and counts in howmuch, but gets no row and no PackageNames entry.
            PackageInfos.add(packageInfo);
            howmuch ++;
            // getApplicationLabel rescans the whole installed list, so each listed app costs one
            // full scan here; a null label is appended as the text null.
            activeApps += getApplicationLabel(context, packageInfo.packageName) + "\n" + packageInfo.packageName;
            // Sizes are dp converted to pixels with rounding: at density 2.0 the 75 dp row height
            // gives 75*2+0.5 = 150.5, cast to 150 px, and the 5 dp left and bottom margins give 10
            // px.
            final float scale = getResources().getDisplayMetrics().density;
            LinearLayout linearLayout = new LinearLayout(getApplicationContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (75.0f * scale + 0.5f));

            layoutParams.setMargins((int)(5.0f * scale + 0.5f),0,0,(int)(5.0f * scale + 0.5f));
            linearLayout.setLayoutParams(layoutParams);
            // Child weights 0.15 + 1.7 + 0.15 add up to this sum of 2, so the label takes most of
            // the spare width.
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
            // The box is ticked before the listener is attached, so this initial tick does not
            // fire it. The name reaches PackageNames separately, once the row is shown.
            checkBox.setChecked(true);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b){
                            System.out.println(packageInfo.packageName + " Was Removed");
                            // Unticking removes one matching name and the same ApplicationInfo
                            // object. Ticking again appends them at the ends of both lists, so the
                            // kill order can change.
                            PackageNames.remove(packageInfo.packageName);
                            PackageInfos.remove(packageInfo);
                            // BoostButton stays enabled while any box is still ticked.
                            boolean isClean = false;
                            // The box being unticked already reports false here, so it does not
                            // keep the button enabled.
                            for(CheckBox item : CheckBoxes) {
                                if (item.isChecked()) {
                                    isClean = true;
                                    break;
                                }
                            }
                            findViewById(R.id.BoostButton).setEnabled(isClean);
                    }else{
                        System.out.println(packageInfo.packageName + " Was Added");
                        PackageNames.add(packageInfo.packageName);
                        PackageInfos.add(packageInfo);
                        findViewById(R.id.BoostButton).setEnabled(true);

                    }
                }
            } );


            try {
                // The row is attached and its checkbox and name recorded only if this lookup
                // succeeds; on failure the row's views are never attached.
                ApplicationInfo app = getApplicationContext().getPackageManager().getApplicationInfo(packageInfo.packageName, 0);
                b.setText(getPackageManager().getApplicationLabel(app));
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
        // howmuch counts packages that passed the filters, not rows shown, so failed lookups can
        // leave the list empty without this message.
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
     * Scans every installed application and keeps the label of the last one whose packageName
     * matches; it returns null when none matches.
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
     * Kills each name in PackageNames, then stores PackageInfos via addBoosted. getActiveApps
     * skips packages returned by getBoosted.
     */
    public void Boost(View view){
        // Kills in PackageNames order, and each call rescans the installed list.
        for(String string : PackageNames){
            KillAppWithpackage(string);
        }

        // PackageInfos still holds any package whose row failed to appear, so that package is
        // recorded here too.
        GlobalVariable.addBoosted(PackageInfos);
        Intent intent = new Intent(this, QuickScanResult.class);
        // The Cleaned extra carries the localized boosted string resource.
        intent.putExtra("Cleaned", getResources().getString(R.string.boosted));
        startActivity(intent);


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Boosted is set to false whenever this activity is destroyed, whether or not Boost ran;
        // apply writes the change asynchronously.
        SharedPreferences myPrefs = getSharedPreferences("SavedData", MODE_PRIVATE);
        SharedPreferences.Editor myPrefsEdit = myPrefs.edit();
        myPrefsEdit.putBoolean("Boosted", false).apply();
    }
    /**
     * Looks up the exact package name among installed applications and asks ActivityManager to
     * kill its background processes. A name that is not installed, or a null ActivityManager,
     * leads to no call. killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission.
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
