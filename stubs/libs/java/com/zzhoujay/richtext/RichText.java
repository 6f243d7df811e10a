// Stand-in for RichText (com.zzhoujay.richtext), a small working replacement: renders the HTML
// into the TextView with android.text.Html, then loads its images on a background thread (kept
// in the cache folder given to initCacheDir) and renders again with them in place.
package com.zzhoujay.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class RichText {

    private static File sCacheDir;
    /** Renderings that still may load images, looked up by RichText.clear. */
    private static final Map<RichText, Boolean> sLive = new WeakHashMap<>();

    private final RichTextConfig mConfig;
    private final TextView mTextView;
    private final Map<String, Bitmap> mImages = new HashMap<>();
    private boolean mCleared;

    RichText(RichTextConfig config, TextView textView) {
        mConfig = config;
        mTextView = textView;
        sLive.put(this, Boolean.TRUE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        render();
    }

    public static void initCacheDir(Context context) {
        sCacheDir = new File(context.getCacheDir(), "richText");
        sCacheDir.mkdirs();
    }

    public static RichTextConfig.RichTextConfigBuild fromHtml(String source) {
        return new RichTextConfig.RichTextConfigBuild(source);
    }

    /** Stops image loading for every rendering bound to this tag. */
    public static void clear(Object tag) {
        for (RichText richText : new ArrayList<>(sLive.keySet())) {
            if (richText.mConfig.tag == tag) {
                richText.mCleared = true;
                sLive.remove(richText);
            }
        }
    }

    private void render() {
        final List<String> pending = new ArrayList<>();
        String source = mConfig.source == null ? "" : mConfig.source;
        mTextView.setText(Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String src) {
                if (!mImages.containsKey(src)) {
                    pending.add(src);
                }
                return image(mImages.get(src));
            }
        }, null));
        if (pending.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, Bitmap> loaded = new HashMap<>();
                for (String src : pending) {
                    loaded.put(src, load(src));
                }
                mTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCleared) {
                            mImages.putAll(loaded);
                            render();
                        }
                    }
                });
            }
        }).start();
    }

    /** The image sized as configured, or an empty placeholder while it loads or if it failed. */
    private Drawable image(Bitmap bitmap) {
        if (bitmap == null) {
            return new ColorDrawable(Color.TRANSPARENT);
        }
        int avail = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
        if (avail <= 0) {
            avail = mTextView.getResources().getDisplayMetrics().widthPixels;
        }
        int w = mConfig.imageWidth == Integer.MAX_VALUE ? avail
                : mConfig.imageWidth == Integer.MIN_VALUE ? Math.min(bitmap.getWidth(), avail) : mConfig.imageWidth;
        int h = mConfig.imageHeight == Integer.MIN_VALUE || mConfig.imageHeight == Integer.MAX_VALUE
                ? bitmap.getHeight() * w / bitmap.getWidth() : mConfig.imageHeight;
        BitmapDrawable drawable = new BitmapDrawable(mTextView.getResources(), bitmap);
        drawable.setBounds(0, 0, w, h);
        return drawable;
    }

    private static Bitmap load(String src) {
        try {
            if (sCacheDir == null) {
                try (InputStream in = new URL(src).openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            File file = new File(sCacheDir, UUID.nameUUIDFromBytes(src.getBytes()).toString());
            if (!file.exists()) {
                File part = new File(sCacheDir, file.getName() + ".part");
                try (InputStream in = new URL(src).openStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                part.renameTo(file);
            }
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            return null;
        }
    }
}
