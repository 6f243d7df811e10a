/*
 * Image loader for the banner widget. Each path is first set on the view as a URI, then Glide
 * loads the same path into it.
 */
package com.android.tiantianhaokan.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

        imageView.setImageURI(Uri.parse(String.valueOf(path)));
        Glide.with(context).load(path).into(imageView);
    }
}
