package com.cyvilix.cleaner;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

public class GlobalVariable extends Application {
    public static boolean adsOn = true;
    private  static List<ApplicationInfo> Boosted = new ArrayList<ApplicationInfo>();
    private  static List<ApplicationInfo> Cooled = new ArrayList<ApplicationInfo>();

    public static List<ApplicationInfo> getGlobalVarValue() {
        return Boosted;
    }

    public static void setGlobalVarValue(List<ApplicationInfo> Value) {
        for(ApplicationInfo apps : Value) {
            Boosted.add(apps);
                System.out.println(apps.packageName + " Was Added");
        }
    }
    public static List<ApplicationInfo> getGlobalVarValue2() {
        return Cooled;
    }
    public static void setGlobalVarValue2(List<ApplicationInfo> Value) {
        for(ApplicationInfo apps : Value) {
            Cooled.add(apps);
            System.out.println(apps.packageName + " Was Added");
        }
    }

}
