/*
 * A lazily built singleton holds the session state: getInstance creates it with the application
 * context and starts Connect SDK discovery, setup must come next to give the activity the picker
 * dialog is shown in, and the CastInterface listener must be set before a TV is picked, since each
 * device callback calls it. Connecting runs hConnectToggle, then connect on the picked device,
 * then onDeviceReady. A disconnect or a failure runs release, which puts every field back to idle.
 */
package com.quavivan.playview.material;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.PlaylistControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.quavivan.playview.R;
import com.quavivan.playview.material.activities.MovieCastActivity;
import com.quavivan.playview.material.interfaces.CastInterface;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Casting to a TV over Connect SDK. One instance lives until unsetCastManager, so the playback
 * state, the refresh timer and the media controls outlive MovieCastActivity. setup starts the
 * discovery; hConnectToggle lets the user pick a TV and connects to it, or disconnects the TV in
 * use. The CastInterface listener hears each step, and when the TV goes the EventBus String
 * "disconnect" is posted.
 */
public class CastManager implements ConnectableDeviceListener {
    public static final long REFRESH_INTERVAL_MS = 1000;
    /**
     * Fixed id, so each showNotification replaces the previous one and release can cancel it
     * without tracking it.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Static, so it is shared by all instances; unsetCastManager closes it, while release only
     * forgets it.
     */
    public static LaunchSession launchSession;
    private static CastManager instance;

    public boolean isPlaying = false;
    public int totalDevices = 0;
    // 0 while unknown
    public long totalTimeDuration = 0;
    /**
     * Non-null only while a TV has been picked and not yet released; hConnectToggle uses it to
     * choose between connecting and disconnecting.
     */
    public ConnectableDevice mTv;
    public MediaPlayer mediaPlayer;
    public MediaControl mMediaControl;
    public PlaylistControl mPlaylistControl;
    public Timer refreshTimer;

    private final Context mContext;
    private Activity mActivity;
    private CastInterface mListener;

    private CastManager(Context context) {
        // The application context, not the caller's, because the instance outlives the activity
        // that created it.
        mContext = context.getApplicationContext();
        DiscoveryManager.init(mContext);
    }

    public static CastManager getInstance(Context context) {
        if (instance == null) {
            instance = new CastManager(context);
        }
        return instance;
    }

    public CastManager setup(Activity activity) {
        // Stored for hConnectToggle, which uses it as the dialog's parent, so setup must run
        // before the first toggle.
        mActivity = activity;
        DiscoveryManager.getInstance().start();
        return this;
    }

    public void setOnDeviceStatusChangeListener(CastInterface listener) {
        mListener = listener;
    }

    /**
     * A snapshot only; totalDevices goes stale as discovery finds or loses TVs until this runs
     * again.
     */
    public void countDevices() {
        totalDevices = DiscoveryManager.getInstance().getCompatibleDevices().size();
    }

    public VolumeControl getVolumeControl() {
        return mTv.getVolumeControl();
    }

    /**
     * With a TV in use, disconnects it. Otherwise shows the TVs found; the one picked is
     * connected, and onDeviceReady follows.
     */
    public void hConnectToggle() {
        if (mTv != null) {
            mTv.disconnect();
            return;
        }
        // The devices are copied into a list once, and names is built from that same list, so the
        // index the dialog returns picks the device whose name was tapped even if discovery
        // changes meanwhile.
        final List<ConnectableDevice> devices = new ArrayList<>(DiscoveryManager.getInstance().getCompatibleDevices().values());
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getFriendlyName();
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.play_on_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onDeviceSelected();
                        // This instance is added as listener before connect so that onDeviceReady
                        // or onConnectionFailed reaches it.
                        mTv = devices.get(which);
                        mTv.addListener(CastManager.this);
                        mTv.connect();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mListener.onDeviceSelectCancel();
                    }
                })
                .show();
    }

    @Override
    public void onDeviceReady(ConnectableDevice device) {
        // The player is taken only once the device is ready; before that mediaPlayer stays null.
        mediaPlayer = device.getMediaPlayer();
        mListener.onCastDeviceConnected(device);
    }

    @Override
    public void onDeviceDisconnected(ConnectableDevice device) {
        // State is cleared before the listener hears of it, so the listener and EventBus
        // subscribers see an idle manager, and with mTv null the next hConnectToggle offers the
        // picker again.
        release();
        mListener.onCastDeviceDisconnected(device);
        EventBus.getDefault().post("disconnect");
    }

    @Override
    public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
        // A failure clears state too, but posts no EventBus event, unlike a disconnect.
        release();
        mListener.onCastDeviceConnectionFailed(device);
    }

    /**
     * An ongoing notification for the movie on the TV; a tap opens MovieCastActivity again.
     */
    public void showNotification(String movieId, String title, String description, String icon) {
        Intent intent = new Intent(mContext, MovieCastActivity.class);
        intent.putExtra("movie_id", movieId);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("icon", icon);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the notification reopens the latest movie passed in.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(description)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .build();
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }

    /**
     * Stops what plays on the TV, disconnects it and drops this instance, so the next getInstance
     * starts afresh.
     */
    public void unsetCastManager() {
        // Saved first because release sets mTv to null and removes this listener; the disconnect
        // is then made on the saved reference.
        ConnectableDevice tv = mTv;
        if (launchSession != null) {
            launchSession.close(null);
        }
        release();
        if (tv != null) {
            tv.disconnect();
        }
        // Clears the static only when it still points here, so an older instance can't drop a
        // newer one.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Shared by disconnect, failure and unsetCastManager; afterwards the TV, player, controls and
     * timer are null, playback flags are off and the notification is gone.
     */
    private void release() {
        if (mTv != null) {
            mTv.removeListener(this);
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        launchSession = null;
        isPlaying = false;
        totalTimeDuration = 0;
        mTv = null;
        mediaPlayer = null;
        mMediaControl = null;
        mPlaylistControl = null;
    }
}
