/*
 * Holds two process-wide static lists of ApplicationInfo entries, boosted and cooled, and an ads
 * flag. Callers append whole lists through the add methods and read the live lists back through
 * the getters.
 */
package com.cyvilix.cleaner;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

public class GlobalVariable extends Application {
    public static boolean adsOn = true;
    private  static List<ApplicationInfo> Boosted = new ArrayList<ApplicationInfo>();
    private  static List<ApplicationInfo> Cooled = new ArrayList<ApplicationInfo>();

    public static List<ApplicationInfo> getBoosted() {
        return Boosted;
    }

    /**
     * Appends each entry in order and logs its package name, keeping duplicates. The getter hands
     * out this same list, so holders see later additions.
     */
    public static void addBoosted(List<ApplicationInfo> Value) {
        for(ApplicationInfo apps : Value) {
            Boosted.add(apps);
                System.out.println(apps.packageName + " Was Added");
        }
    }
    public static List<ApplicationInfo> getCooled() {
        return Cooled;
    }
    public static void addCooled(List<ApplicationInfo> Value) {
        for(ApplicationInfo apps : Value) {
            Cooled.add(apps);
            System.out.println(apps.packageName + " Was Added");
        }
    }

}
