/*
 * Stand-in for Vitamio's VideoView (a native video renderer): a plain view that takes the URI and
 * headers and the buffer size, and decodes nothing. Once a URI is set it opens it with the headers
 * (Vitamio's "headers" option, "Name:value" lines) and reports on the main thread, as Vitamio does,
 * that the video is prepared and its buffer full when the host answers with a stream (a video or a
 * playlist), or else an error. It keeps the info listener. Its MediaPlayer keeps whether it plays
 * and the position.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class VideoView extends View {
    private final MediaPlayer player;
    private Uri uri;
    private Map<String, String> headers;
    private int bufferSize;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new MediaPlayer(context);
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null);
    }

    public void setVideoURI(final Uri uri, final Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
        player.reset();
        new Thread() {
            @Override
            public void run() {
                final boolean stream = opens(uri, headers);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri != VideoView.this.uri) {
                            return;
                        }
                        if (!stream) {
                            if (onErrorListener != null) {
                                onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                            }
                            return;
                        }
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(player);
                        }
                        if (onBufferingUpdateListener != null) {
                            onBufferingUpdateListener.onBufferingUpdate(player, 100);
                        }
                    }
                });
            }
        }.start();
    }

    /** Whether the URI, asked with the headers, answers with a stream. */
    private static boolean opens(Uri uri, Map<String, String> headers) {
        try {
            URLConnection connection = new URL(uri.toString()).openConnection();
            String lines = headers == null ? null : headers.get("headers");
            for (String line : lines == null ? new String[0] : lines.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    connection.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            InputStream in = connection.getInputStream();
            in.close();
            return !(connection instanceof HttpURLConnection)
                    || String.valueOf(connection.getContentType()).matches("video/.*|.*mpegurl.*");
        } catch (Exception e) {
            return false;
        }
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
        onInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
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
