// Stand-in for YCVideoPlayer (org.yczbj.ycvideoplayerlib), a small working replacement: the
// controller shows the cover image, the title, the length and a play button; a tap on it starts
// the video of the VideoPlayer it is set on.
package org.yczbj.ycvideoplayerlib.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

public class VideoPlayerController extends AbsVideoPlayerController {

    private final ImageView mImage;
    private final TextView mTitle, mLength;

    public VideoPlayerController(Context context) {
        super(context);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        mImage = new ImageView(context);
        mImage.setBackgroundColor(Color.BLACK);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitle = label(context, pad, Gravity.TOP);
        mLength = label(context, pad, Gravity.BOTTOM | Gravity.END);
        TextView play = label(context, pad * 2, Gravity.CENTER);
        play.setText("播放");
        play.setBackgroundColor(0x99000000);
    }

    private TextView label(Context context, int pad, int gravity) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setPadding(pad, pad, pad, pad);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setLength(String length) {
        mLength.setText(length);
    }

    public ImageView imageView() {
        return mImage;
    }
}
