/*
 * Loads an image path or URL into an ImageView through Glide, with no extra transformation.
 */
package com.jalroto.underwear.utils.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Glide 加载图片
 */
public class GlideImgHelper {

    public static void loadImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
