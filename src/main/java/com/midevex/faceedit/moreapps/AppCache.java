/*
 * Static fields shared by the more-apps screens: the list of apps to show, the full app list, a
 * loading flag, installed names, an icon and two flags.
 */
package com.midevex.faceedit.moreapps;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class AppCache {
    public static ArrayList<AppInfo> updatedApps = new ArrayList<AppInfo>();
    public static boolean isLoading;
    public static ArrayList<String> installedNames;
    public static Bitmap appIcon;
    public static int count;

    public static ArrayList<AppInfo> allApps = new ArrayList<>();
    public static Boolean flagG = false;
    public static Boolean flagH = false;
}
