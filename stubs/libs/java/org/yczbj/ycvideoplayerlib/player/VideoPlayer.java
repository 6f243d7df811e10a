// Stand-in for YCVideoPlayer (org.yczbj.ycvideoplayerlib), a small working replacement: plays
// the address given to setUp inline with the platform VideoView, under its controller until
// started. A tap on the playing video pauses or resumes it.
package org.yczbj.ycvideoplayerlib.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.yczbj.ycvideoplayerlib.controller.AbsVideoPlayerController;
import org.yczbj.ycvideoplayerlib.manager.VideoPlayerManager;

import java.util.Map;

public class VideoPlayer extends FrameLayout {

    private String mUrl;
    private Map<String, String> mHeaders;
    private AbsVideoPlayerController mController;
    private VideoView mVideoView;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(String url, Map<String, String> headers) {
        release();
        mUrl = url;
        mHeaders = headers;
    }

    /** Which decoder to play with; this stand-in always plays with the platform player. */
    public void setPlayerType(int playerType) {
    }

    public void setController(AbsVideoPlayerController controller) {
        if (mController != null) {
            removeView(mController);
        }
        mController = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
    }

    /**
     * Private here, so playback starts only when the user taps the controller, unlike the
     * library's VideoPlayer, whose start() is public and can be called directly.
     */
    private void start() {
        if (mUrl == null || mVideoView != null) {
            return;
        }
        VideoPlayerManager.instance().setCurrentVideoPlayer(this);
        final VideoView video = new VideoView(getContext());
        mVideoView = video;
        addView(video, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video.isPlaying()) {
                    video.pause();
                } else {
                    video.start();
                }
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoPlayerManager.instance().releaseVideoPlayer();
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                VideoPlayerManager.instance().releaseVideoPlayer();
                return true;
            }
        });
        video.setVideoURI(Uri.parse(mUrl), mHeaders);
        video.start();
        if (mController != null) {
            mController.setVisibility(GONE);
        }
    }

    /** Stops playback and shows the controller again. */
    public void release() {
        if (VideoPlayerManager.instance().getCurrentVideoPlayer() == this) {
            VideoPlayerManager.instance().releaseVideoPlayer();
            return;
        }
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            removeView(mVideoView);
            mVideoView = null;
        }
        if (mController != null) {
            mController.setVisibility(VISIBLE);
        }
    }
}
