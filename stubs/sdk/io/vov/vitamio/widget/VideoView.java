/*
 * Stand-in for Vitamio's VideoView (a native video renderer): a plain view that takes the URI and
 * headers, decodes nothing, and once a URI is set reports on the main thread, as Vitamio does, that
 * the video is prepared and its buffer full. It keeps the buffer size it is given; its MediaPlayer
 * keeps whether it plays and the position.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

import java.util.Map;

public class VideoView extends View {
    private final MediaPlayer player;
    private Uri uri;
    private Map<String, String> headers;
    private int bufferSize;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new MediaPlayer(context);
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null);
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
        player.reset();
        post(new Runnable() {
            @Override
            public void run() {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(player, 100);
                }
            }
        });
    }

    public Uri getVideoURI() {
        return uri;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setMediaController(MediaController controller) {
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
    }

    public void start() {
        player.start();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }
}
