package com.bradatra.pregnant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * The drawable resId as a bitmap scaled to the screen width, keeping its proportions, and no
     * taller than the screen.
     */
    public static Bitmap zoomImg(Context context, int resId, int screenWidth, int screenHeight) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        float scale = Math.min((float) screenWidth / bitmap.getWidth(), (float) screenHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
