/*
 * Application singleton that configures Universal Image Loader with a disk cache and initialises
 * JPush at startup. getExternalStorageDirectory returns a CN_MJKJ folder on external storage. The
 * image cache and getCachDateeDir build subfolders under it. If a folder cannot be created, the
 * image cache keeps only memory, and getCachDateeDir falls back to the internal cache dir or
 * returns null.
 */
package com.android.tiantianhaokan;

import android.app.Application;
import android.os.Build;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class NesApplication extends Application {
    /**
     * Set in the constructor, so it is available once the Application object exists, even before
     * onCreate.
     */
    private static NesApplication mApp;

    public static NesApplication getInstance()
    {
        return mApp;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Image loading is configured before JPush is initialised.
        initImageLoad();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        JPushInterface.getRegistrationID(this);
    }

    public NesApplication ()
    {
        mApp = this;
    }
    public File getExternalStorageDirectory() {
        File file = Environment.getExternalStorageDirectory();
        // The SDK string is parsed; when the public directory is null, the app-specific external
        // files dir is used instead.
        if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO && file == null)
            file = getExternalFilesDir(null);
        if (file != null)
            file = new File(file.getAbsolutePath(),"CN_MJKJ");
        if (file != null && !file.exists())
            // Create the directory if needed
            if (!file.mkdirs()) {
                // Null tells callers the folder is not usable.
                file = null;
            }
        return file;
    }
    private void initImageLoad() {
        File savePath = getExternalStorageDirectory();
        if (savePath != null) {
            // If mkdirs fails, savePath becomes null and no disc cache is set, leaving only the
            // memory cache.
            savePath = new File(savePath.getAbsolutePath(), "imageCach");
            if (savePath != null && !savePath.exists())
                // Create the directory if needed
                if (!savePath.mkdirs()) {
                    savePath = null;
                }
        }
        ImageLoaderConfiguration.Builder build = new ImageLoaderConfiguration.Builder(
                getApplicationContext());
        build.threadPriority(4);
        // 10 * 1024 * 1024 = 10485760 bytes for the LRU memory cache.
        build.memoryCache(new LruMemoryCache(10 * 1024 * 1024));
        build.memoryCacheSize(10 * 1024 * 1024);
        build.denyCacheImageMultipleSizesInMemory();
        build.discCacheFileNameGenerator(new Md5FileNameGenerator());
        // LIFO loads the most recently requested image first.
        build.tasksProcessingOrder(QueueProcessingType.LIFO);
        if (savePath != null)
            build.discCache(new UnlimitedDiscCache(savePath));
        ImageLoaderConfiguration config = build.build();
        ImageLoader.getInstance().init(config);
    }
    public File getCachDateeDir() {
        File f = null;
        // When external storage is not mounted, the internal cache dir is used.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            f = getCacheDir();
        } else {
            File savePath = getExternalStorageDirectory();
            if (savePath == null)
                return getCacheDir();
            savePath = new File(savePath.getAbsoluteFile(), "CACH_MJKJ");
            if (savePath != null && !savePath.exists())
                // Create the directory if needed
                if (!savePath.mkdirs()) {
                    savePath = null;
                }
            // This can be null when mkdirs failed, unlike the getCacheDir fallbacks above.
            f = savePath;
        }
        return f;
    }
}
