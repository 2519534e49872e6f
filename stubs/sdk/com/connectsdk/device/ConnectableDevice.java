/*
 * Stand-in for Connect SDK's ConnectableDevice, which no registry serves, as a stand-in TV: it
 * connects while it is on the network (see DiscoveryManager's test hooks), keeps the state that
 * the commands set (media URL, play state, position, volume) and answers on the main thread, as
 * Connect SDK does. It has every capability the app asks about. It knows no media's duration.
 */
package com.connectsdk.device;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.PlaylistControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectableDevice implements MediaPlayer, MediaControl, VolumeControl, PlaylistControl {
    /**
     * hasCapability answers from this fixed list whatever the TV, while Connect SDK answers from
     * the capabilities of the services it found on the device.
     */
    private static final List<String> CAPABILITIES = Arrays.asList(PlayState_Subscribe, Duration, Seek, Position, Volume_Set);

    private final String friendlyName;
    private final List<ConnectableDeviceListener> listeners = new ArrayList<>();
    private final List<PlayStateListener> playStateListeners = new ArrayList<>();
    private boolean connected;
    private String mediaUrl;
    private PlayStateStatus playState = PlayStateStatus.Unknown;
    private long position;
    private float volume = 0.5f;

    public ConnectableDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void addListener(ConnectableDeviceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        post(new Runnable() {
            @Override
            public void run() {
                // Connecting succeeds only while addTestDevice has put this device in
                // DiscoveryManager's map; Connect SDK instead connects to the TV's services over
                // the network.
                connected = DiscoveryManager.getInstance().getCompatibleDevices().containsValue(ConnectableDevice.this);
                for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
                    if (connected) {
                        listener.onDeviceReady(ConnectableDevice.this);
                    } else {
                        listener.onConnectionFailed(ConnectableDevice.this, new ServiceCommandError(0, "TV not found"));
                    }
                }
            }
        });
    }

    public void disconnect() {
        if (!connected) {
            return;
        }
        connected = false;
        playStateListeners.clear();
        post(new Runnable() {
            @Override
            public void run() {
                for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
                    listener.onDeviceDisconnected(ConnectableDevice.this);
                }
            }
        });
    }

    public boolean hasCapability(String capability) {
        return CAPABILITIES.contains(capability);
    }

    public MediaPlayer getMediaPlayer() {
        return this;
    }

    public VolumeControl getVolumeControl() {
        return this;
    }

    @Override
    public void playMedia(String url, String mimeType, String title, String description, String iconSrc,
                          boolean shouldLoop, LaunchListener listener) {
        mediaUrl = url;
        position = 0;
        setPlayState(PlayStateStatus.Playing);
        respond(listener, new MediaLaunchObject(new LaunchSession(this), this, this));
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        setPlayState(PlayStateStatus.Playing);
        respond(listener, null);
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        setPlayState(PlayStateStatus.Paused);
        respond(listener, null);
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        mediaUrl = null;
        position = 0;
        setPlayState(PlayStateStatus.Finished);
        respond(listener, null);
    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        this.position = position;
        respond(listener, null);
    }

    @Override
    public void getDuration(final DurationListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                // Duration always fails here, where Connect SDK asks the TV for the media's
                // length.
                listener.onError(new ServiceCommandError(0, "Duration not known"));
            }
        });
    }

    @Override
    public void getPosition(PositionListener listener) {
        // The position never advances during play: it stays at zero or the last seek, unlike the
        // position a real TV reports.
        respond(listener, position);
    }

    @Override
    public void subscribePlayState(PlayStateListener listener) {
        playStateListeners.add(listener);
        respond(listener, playState);
    }

    @Override
    public void setVolume(float volume, ResponseListener<Object> listener) {
        this.volume = volume;
        respond(listener, null);
    }

    @Override
    public void getVolume(VolumeListener listener) {
        respond(listener, volume);
    }

    /** For tests: the media URL playing (null when none). */
    public String getTestMediaUrl() {
        return mediaUrl;
    }

    /** For tests: the play state. */
    public PlayStateStatus getTestPlayState() {
        return playState;
    }

    /** For tests: the position last sought, in ms. */
    public long getTestPosition() {
        return position;
    }

    /** For tests: the volume, from 0 to 1. */
    public float getTestVolume() {
        return volume;
    }

    private void setPlayState(PlayStateStatus state) {
        playState = state;
        for (PlayStateListener listener : playStateListeners) {
            respond(listener, state);
        }
    }

    /**
     * Every command succeeds here and onError is never called, while Connect SDK passes on
     * failures from the TV.
     */
    private static <T> void respond(final ResponseListener<T> listener, final T value) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(value);
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
