/*
 * Static shortcuts into the application's Resources, reached through the NesApplication singleton
 * so no Context is passed. Also includes a Glide helper that shows one video frame in an
 * ImageView.
 */
package com.android.tiantianhaokan.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.android.tiantianhaokan.NesApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.request.RequestOptions;

import java.security.MessageDigest;

public class ResourceUtil {
	public final static Resources getResources(){
		return NesApplication.getInstance().getResources();
	}

	public final static String getString(int id){
		return getResources().getString(id);
	}

	public final static Drawable getDrawable(int id)
	{
		return getResources().getDrawable(id);
	}

	public final static String[] getStringArray(int id){
		return getResources().getStringArray(id);
	}
	public final static int[] getIntArray(int id){
		return getResources().getIntArray(id);
	}

	public  static DisplayMetrics getDisplayMetrics()
	{
		return getResources().getDisplayMetrics();
	}

	public  static int getColor(int id){
		return getResources().getColor(id);
	}
	public  static ColorStateList getColorStateList(int id){
		return getResources().getColorStateList(id);
	}

	public final static int getPixelDimension(int dp)
	{
		// Converts dp to pixels using display density and truncates: 15dp at density 1.5 is 22.5,
		// returned as 22.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getDisplayMetrics());
	}
	public final static Configuration getConfiguration(){
		return getResources().getConfiguration();
	}

	public static void loadVideoScreenshot(final Context context, String uri, ImageView imageView, long frameTimeMicros) {
		// The frame time is in microseconds. OPTION_CLOSEST asks for the frame nearest that time
		// rather than a nearby key frame.
		RequestOptions requestOptions = RequestOptions.frameOf(frameTimeMicros);
		requestOptions.set(VideoBitmapDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
		requestOptions.transform(new BitmapTransformation() {
			// The package name and fixed string go into Glide's disk cache key, so results with
			// this transform are cached apart from other results for the same URI.
			@Override  public void updateDiskCacheKey(MessageDigest messageDigest) {
				try {
					messageDigest.update((context.getPackageName() + "RotateTransform").getBytes("utf-8"));
				} catch (Exception e) {
					e.printStackTrace();  }
			}
			@Override protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {

				// Returns the frame unchanged, so the transformation affects only caching.
				return toTransform;
			}
		});
		Glide.with(context)
				.load(uri)
				.apply(requestOptions)
				.into(imageView);
	}


}
