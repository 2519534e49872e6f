/*
 * Stand-in for Vitamio's MediaPlayer (a native decoder): decodes nothing, but keeps whether it plays
 * and the position, which advances with the clock while it plays and goes back to 0 on reset.
 */
package io.vov.vitamio;

import android.content.Context;
import android.os.SystemClock;

public class MediaPlayer {
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    private boolean playing;
    private long position;
    private long startedAt;

    public MediaPlayer(Context context) {
    }

    public void start() {
        if (!playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
        }
    }

    public void reset() {
        playing = false;
        position = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }
}
