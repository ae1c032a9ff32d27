package com.bradatra.pregnant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * The path, ending with a separator, of the cache folder named name (on external storage when
     * it is mounted), created if missing.
     */
    public static String getDiskCacheDirForPath(Context context, String name) {
        File cacheDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(cacheDir, name);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /**
     * Creates the file at path (and its folders); true when it exists afterwards.
     */
    public static boolean CreateFile(String path) {
        File file = new File(path);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            Log.d("dure", "cannot create " + path, e);
        }
        return file.exists();
    }

    /**
     * Writes the bitmap as a JPEG to path.
     */
    public static void bitmapWriteToCacheDir(Bitmap bitmap, String path) {
        CreateFile(path);
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Log.d("dure", "cannot write " + path, e);
        }
    }
}
