package com.bradatra.pregnant.crashhandler;

import android.content.Context;
import android.content.pm.PackageManager;

public class util {

    /**
     * The installed version name (e.g. "2.0.1"), the form the server's last_version takes.
     */
    public static String getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
