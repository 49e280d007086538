/*
 * Initializes a Universal Image Loader with its default configuration and builds one shared set of
 * display options, kept in a static field, in which a single drawable stands in while loading, for
 * an empty URI and on failure. Call setImageLoder before reading options, which stays null until
 * then.
 */
package com.example.japandc.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderManager {
    public ImageLoader imageLoader;
    public Context context;
    public int drawableRes;

    public ImageLoaderManager(ImageLoader imageLoader, Context context,
                              int drawableRes) {
        this.imageLoader = imageLoader;
        this.context = context;
        this.drawableRes = drawableRes;
    }
//默认见得图片
    public static DisplayImageOptions options;
    /**
     * Each call re-initializes the given loader and replaces the shared options.
     */
    public static DisplayImageOptions setImageLoder(ImageLoader imageLoader,
                                                    Context mContext, int drawableRes) {
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        // A corner radius of 0 keeps square corners.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableRes)
                .showImageForEmptyUri(drawableRes).showImageOnFail(drawableRes)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0))
                .build();
        return options;
    }
}
