// Stand-in for YCVideoPlayer (org.yczbj.ycvideoplayerlib), a small working replacement: the base
// of the controller view that VideoPlayer lays over its video.
package org.yczbj.ycvideoplayerlib.controller;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class AbsVideoPlayerController extends FrameLayout {

    public AbsVideoPlayerController(Context context) {
        super(context);
    }
}
