// Stand-in for RichText (com.zzhoujay.richtext), a small working replacement: what one rendering
// is made of, set through RichTextConfigBuild.
package com.zzhoujay.richtext;

import android.widget.TextView;

public final class RichTextConfig {

    final String source;
    Object tag;
    int imageWidth = Integer.MAX_VALUE, imageHeight = Integer.MIN_VALUE;

    private RichTextConfig(String source) {
        this.source = source;
    }

    public static final class RichTextConfigBuild {

        private final RichTextConfig mConfig;

        RichTextConfigBuild(String source) {
            mConfig = new RichTextConfig(source);
        }

        /** The owner of the rendering; RichText.clear(tag) stops its image loading. */
        public RichTextConfigBuild bind(Object tag) {
            mConfig.tag = tag;
            return this;
        }

        /** Borders around images; this stand-in draws images without one. */
        public RichTextConfigBuild showBorder(boolean showBorder) {
            return this;
        }

        /** Animated images; this stand-in shows their first frame. */
        public RichTextConfigBuild autoPlay(boolean autoPlay) {
            return this;
        }

        /**
         * Image size in pixels. Integer.MAX_VALUE fills the text's width, Integer.MIN_VALUE keeps
         * the image's own width, or for the height follows the image's aspect ratio.
         */
        public RichTextConfigBuild size(int width, int height) {
            mConfig.imageWidth = width;
            mConfig.imageHeight = height;
            return this;
        }

        public RichText into(TextView textView) {
            return new RichText(mConfig, textView);
        }
    }
}
