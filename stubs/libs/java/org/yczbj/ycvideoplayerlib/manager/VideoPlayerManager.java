// Stand-in for YCVideoPlayer (org.yczbj.ycvideoplayerlib), a small working replacement: keeps
// the one VideoPlayer that is playing, so starting another or leaving a screen releases it.
package org.yczbj.ycvideoplayerlib.manager;

import org.yczbj.ycvideoplayerlib.player.VideoPlayer;

public final class VideoPlayerManager {

    private static VideoPlayerManager sInstance;
    private VideoPlayer mCurrent;

    private VideoPlayerManager() {
    }

    public static synchronized VideoPlayerManager instance() {
        if (sInstance == null) {
            sInstance = new VideoPlayerManager();
        }
        return sInstance;
    }

    public VideoPlayer getCurrentVideoPlayer() {
        return mCurrent;
    }

    /** Called by a player that starts: the one playing before it is released. */
    public void setCurrentVideoPlayer(VideoPlayer player) {
        if (mCurrent != player) {
            releaseVideoPlayer();
            mCurrent = player;
        }
    }

    public void releaseVideoPlayer() {
        if (mCurrent != null) {
            VideoPlayer player = mCurrent;
            mCurrent = null;
            player.release();
        }
    }

    /** The players here play only inline (no full-screen or tiny window), so back is never used. */
    public boolean onBackPressed() {
        return false;
    }
}
