package com.bradatra.pregnant.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows images from URLs with the options set (the application initialises the loader).
 */
public class ImageLoaderUtil {
    private DisplayImageOptions options;

    /**
     * Options caching in memory and on disk, for a caller to add its displayer to.
     */
    public DisplayImageOptions.Builder getBuilder() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    }

    public void setOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public void loadImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
