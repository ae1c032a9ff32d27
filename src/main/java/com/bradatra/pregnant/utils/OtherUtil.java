package com.bradatra.pregnant.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class OtherUtil {

    /**
     * The value of the application's meta-data key in the manifest (e.g. UMENG_CHANNEL).
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pixels as density-independent units, e.g. for TextView.setTextSize.
     */
    public static int pixelToDip(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * A size in pixels for this device, grown or shrunk with the screen width against the 360dp
     * wide screen the dimens are made for.
     */
    public static float convertDimensionInDifferentDevice(Context context, float dimension) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dimension * dm.widthPixels / (dm.density * 360f);
    }
}
