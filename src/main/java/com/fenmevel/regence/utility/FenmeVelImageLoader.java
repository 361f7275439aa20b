package com.fenmevel.regence.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.IOException;

/**
 * The app's image loader: one instance over universal-image-loader's ImageLoader, which it
 * initialises with a default configuration when no screen has done so yet.
 */
public class FenmeVelImageLoader {

    private static FenmeVelImageLoader sInstance;

    private final ImageLoader mImageLoader;

    private FenmeVelImageLoader(Context context) {
        mImageLoader = ImageLoader.getInstance();
        // A configuration set earlier by a screen is kept; the default applies only when none
        // exists.
        if (!mImageLoader.isInited()) {
            // The application context keeps the process-wide ImageLoader from holding on to an
            // activity.
            mImageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static synchronized FenmeVelImageLoader getInstance(Context context) {
        // Rebuilt when the underlying loader is no longer initialised, so displays never run on an
        // uninitialised ImageLoader.
        if (sInstance == null || !sInstance.mImageLoader.isInited()) {
            sInstance = new FenmeVelImageLoader(context);
        }
        return sInstance;
    }

    public void displayImage(String url, ImageView imageView) {
        mImageLoader.displayImage(url, imageView);
    }

    /**
     * Shows the placeholder while loading and in place of a missing or failed image.
     */
    public void displayImage(String url, ImageView imageView, int placeholderRes) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .build();
        mImageLoader.displayImage(url, imageView, options);
    }

    /**
     * Stores a bitmap the app already has (e.g. an uploaded profile photo) under the URL the
     * server gave it, so the next display of that URL needs no download. Older copies of that URL
     * in the memory cache are dropped. The disk cache recycles what it saves, so it gets a copy
     * and the caller's bitmap stays drawable.
     */
    public void saveImage(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) {
            return;
        }
        // Removes every cached size of this URL from memory, so an older bitmap cannot be shown
        // instead of the new one.
        MemoryCacheUtils.removeFromCache(url, mImageLoader.getMemoryCache());
        try {
            mImageLoader.getDiskCache().save(url, bitmap.copy(Bitmap.Config.ARGB_8888, false));
        } catch (IOException e) {
            LogQ.logException(e);
        }
    }
}
