/*
 * Drives a TV playback screen for one movie through the shared CastManager singleton. A
 * device-connected callback calls playVideo, and its launch result hands the media control to
 * CastManager and starts a Timer that polls position (and duration while it is unknown) into the
 * seek bar and time labels. Movie details load on a worker thread and are painted through a
 * main-thread Handler. The activity and the singleton share isPlaying, refreshTimer,
 * mMediaControl, mTv, totalTimeDuration and the static launchSession. Polling is started and
 * stopped here only through startUpdating and stopUpdating, which replace or cancel the single
 * refreshTimer.
 */
package com.quavivan.playview.material.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.quavivan.playview.R;
import com.quavivan.playview.core.AdsManager;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Tracking;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.material.CastManager;
import com.quavivan.playview.material.interfaces.CastInterface;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.util.Effect;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MovieCastActivity extends YpActivity implements CastInterface {

    /**
     * Singleton shared beyond this screen; its isPlaying flag decides whether onCreate starts a
     * new connection or attaches to a cast already running.
     */
    CastManager castManager;
    private String movie_id;
    private String title;
    private String description;
    /**
     * url is the stream sent to the TV; title, description and icon go both to the TV launch and
     * to the notification.
     */
    private String url, icon;

    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;

    private Movie movie;

    //layout
    TextView movie_title, movie_subtitle, stream_position, stream_duration;
    ImageView movie_picture;

    View loader, loaderControls;
    View stop, volume, volumeLayer;
    ImageView play;
    SeekBar stream_seek_bar, volumeBarControl;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The five strings are saved so a recreated activity can restore them in onCreate without
        // the intent; the Movie object is not saved, so requestMovie fetches it again.
        outState.putString("movie_id", movie_id);
        outState.putString("title", title);
        outState.putString("url", url);
        outState.putString("description", description);
        outState.putString("icon", icon);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_cast);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        Tracking.trackView(this, "Controles Pantalla remota");

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off, so position polling
        // can continue. It is acquired each time the activity is created, and released when it is
        // destroyed.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        wakeLock.acquire();

        castManager = CastManager.getInstance(this);

        // When nothing is casting, this activity registers for device status so the callbacks
        // below (onCastDeviceConnected and the others) reach it; when a cast is running, setup is
        // skipped and the screen only attaches to it.
        if (!castManager.isPlaying) {
            castManager.setup(this).setOnDeviceStatusChangeListener(this);
        }

        // On recreation only the saved fields come back and hConnectToggle is not called, so no
        // second connection is started.
        if (savedInstanceState != null) {
            movie_id = savedInstanceState.getString("movie_id");
            title = savedInstanceState.getString("title");
            movie_id = savedInstanceState.getString("movie_id");
            url = savedInstanceState.getString("url");
            title = savedInstanceState.getString("title");
            description = savedInstanceState.getString("description");
            icon = savedInstanceState.getString("icon");
        } else {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                movie_id = b.getString("movie_id");
                url = b.getString("url");
                title = b.getString("title");
                description = b.getString("description");
                icon = b.getString("icon");
                if (!castManager.isPlaying) {
                    castManager.hConnectToggle();
                }
            }
        }

        // Views must be bound before requestMovie, since its Handler paints them and starts
        // polling.
        setViews();

        requestMovie();
    }

    private void setViews() {
        movie_title = (TextView) findViewById(R.id.movie_title);
        movie_subtitle = (TextView) findViewById(R.id.movie_subtitle);

        stream_position = (TextView) findViewById(R.id.stream_position);
        stream_duration = (TextView) findViewById(R.id.stream_duration);
        movie_picture = (ImageView) findViewById(R.id.movie_picture);
        loader = findViewById(R.id.loader);
        loaderControls = findViewById(R.id.loaderControls);

        stop = findViewById(R.id.stop);
        play = (ImageView) findViewById(R.id.play);
        volume = findViewById(R.id.volume);

        volumeLayer = findViewById(R.id.volumeLayer);

        volumeBarControl = (SeekBar) findViewById(R.id.volumeControl);

        stream_seek_bar = (SeekBar) findViewById(R.id.stream_seek_bar);

        stop.setOnClickListener(actionClickListener);
        play.setOnClickListener(actionClickListener);
        volume.setOnClickListener(actionClickListener);

        volumeBarControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume popup fades out one second after the finger lifts; any exception from
                // the fade is ignored.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Effect.disappear(volumeLayer, 300);
                        } catch (Exception ignored) {

                        }
                    }
                }, 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags are sent to the TV, so setProgress calls from getVolumeListener
                // do not echo back; progress is divided by 100, so 35 becomes a volume of 0.35.
                if (fromUser) {

                    try {
                        castManager.getVolumeControl().setVolume((float) volumeBarControl.getProgress() / 100, null);
                    } catch (Exception ignored) {

                    }

                }

            }
        });

        // When attaching to a running cast, the controls are enabled at once instead of after a
        // launch result.
        if (castManager.isPlaying) {
            loaderControls.setVisibility(View.GONE);
            enableControls();
        }
    }

    /**
     * Converts the TV volume back to bar progress by multiplying by 100: 0.35 becomes 35.
     */
    public VolumeControl.VolumeListener getVolumeListener = new VolumeControl.VolumeListener() {

        @Override
        public void onSuccess(Float object) {
            volumeBarControl.setProgress((int) (object * 100));
        }

        @Override
        public void onError(ServiceCommandError error) {
            Log.d("LG", "Error getting Volume: " + error);
        }
    };

    /**
     * Needs mTv set, and mMediaControl for playback; playVideo calls this only after storing the
     * launch result.
     */
    private void enableControls() {

        // Without Volume_Set the volume button loses its listener and is styled disabled, so the
        // popup can never open.
        if (castManager.mTv.hasCapability(VolumeControl.Volume_Set)) {
            castManager.getVolumeControl().getVolume(getVolumeListener);
        } else {
            volume.setOnClickListener(null);
            volume.setClickable(false);
            volume.setBackgroundResource(R.drawable.shape_buttons_disabled);
        }

        // With play-state subscription and nothing marked playing, playStateListener starts
        // polling when playback begins; otherwise the duration is asked once and polling starts
        // now.
        if (castManager.mTv.hasCapability(MediaControl.PlayState_Subscribe) && !castManager.isPlaying) {
            castManager.mMediaControl.subscribePlayState(playStateListener);
        } else {
            if (castManager.mMediaControl != null) {
                castManager.mMediaControl.getDuration(durationListener);
            }
            startUpdating();
        }

        // The position bar gets seekListener only here, so drags before this point send no seek.
        stream_seek_bar.setOnSeekBarChangeListener(seekListener);

        Effect.disappear(loaderControls, 300);
        Effect.appear(stream_seek_bar, 300);
        Effect.appear(stream_position, 300);
        Effect.appear(stream_duration, 300);
    }

    public MediaControl.PlayStateListener playStateListener = new MediaControl.PlayStateListener() {

        @Override
        public void onSuccess(MediaControl.PlayStateStatus playState) {
            Log.d("LG", "Playstate changed | playState = " + playState);

            // Playing starts polling and refreshes the duration when the TV reports it.
            switch (playState) {
                case Playing:
                    startUpdating();

                    if (castManager.mMediaControl != null && castManager.mTv.hasCapability(MediaControl.Duration)) {
                        castManager.mMediaControl.getDuration(durationListener);
                    }

                    break;

                // Finished clears the labels and bar, then falls through into the default case so
                // polling also stops; any other state only stops polling.
                case Finished:
                    stream_position.setText("--:--");
                    stream_duration.setText("--:--");
                    stream_seek_bar.setProgress(0);

                case Unknown:
                default:

                    stopUpdating();

                    break;
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            Log.d("LG", "Playstate Listener error = " + error);
        }
    };

    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            stream_seek_bar.setSecondaryProgress(0);
            onSeekBarMoved(seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The secondary progress marks where the drag began, and polling stops so position
            // updates do not move the thumb under the finger; onStopTrackingTouch clears the mark
            // and seeks.
            stream_seek_bar.setSecondaryProgress(seekBar.getProgress());
            stopUpdating();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    /**
     * The position uses the same unit as the bar's max, which is the duration in ms. Polling
     * restarts whether the seek succeeds, fails or cannot be made.
     */
    protected void onSeekBarMoved(long position) {
        if (castManager.mMediaControl != null && castManager.mTv.hasCapability(MediaControl.Seek)) {
            castManager.mMediaControl.seek(position, new ResponseListener<Object>() {

                @Override
                public void onSuccess(Object response) {
                    Log.d("LG", "Success on Seeking");
                    startUpdating();
                }

                @Override
                public void onError(ServiceCommandError error) {
                    Log.w("Connect SDK","Unable to seek: " + error.getCode());
                    startUpdating();
                }
            });

        } else {
            startUpdating();
        }
    }


    /**
     * One listener serves the stop, play and volume buttons, chosen by view id.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.stop:

                    // Cancels polling, clears isPlaying and releases the cast through
                    // unsetCastManager, then closes the screen half a second later.
                    stopUpdating();
                    castManager.isPlaying = false;
                    castManager.unsetCastManager();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MovieCastActivity.this.finish();
                        }
                    }, 500);

                    break;

                case R.id.play:
                    // Toggles by isPlaying: pauses and shows the play icon, or plays and shows the
                    // pause icon; before a launch succeeds mMediaControl is null and only a
                    // Loading toast appears.
                    if (castManager.mMediaControl != null) {

                        if (castManager.isPlaying) {
                            play.setImageResource(R.drawable.ic_av_play_arrow);
                            castManager.isPlaying = false;
                            castManager.mMediaControl.pause(null);
                        } else {
                            play.setImageResource(R.drawable.ic_av_pause);
                            castManager.mMediaControl.play(null);
                            castManager.isPlaying = true;
                        }

                    } else {
                        Toast.makeText(v.getContext(), "Loading", Toast.LENGTH_SHORT).show();
                    }

                    break;

                case R.id.volume:
                    // Each press flips the volume popup between shown and hidden.
                    if (volumeLayer.getVisibility() != View.VISIBLE) {

                        Effect.appear(volumeLayer, 300);

                    } else {
                        Effect.disappear(volumeLayer, 300);
                    }
                    break;

            }
        }
    };

    /**
     * Each polled position in ms becomes both the label and the bar progress, matching the bar max
     * set by durationListener; errors are ignored, so the display keeps its last value.
     */
    private MediaControl.PositionListener positionListener = new MediaControl.PositionListener() {

        @Override
        public void onSuccess(Long position) {

            stream_position.setText(formatTime(position.intValue()));

            stream_seek_bar.setProgress(position.intValue());
        }

        @Override
        public void onError(ServiceCommandError error) {
        }

    };

    /**
     * Stores the duration on CastManager, which stops the polling task from asking again once it
     * is above zero, and makes it the bar max so positions and seeks share the ms unit: 5,400,000
     * gives that max and the label 1:30:00.
     */
    private MediaControl.DurationListener durationListener = new MediaControl.DurationListener() {

        @Override
        public void onSuccess(Long duration) {
            castManager.totalTimeDuration = duration;
            stream_seek_bar.setMax(duration.intValue());

            stream_duration.setText(formatTime(duration.intValue()));

        }

        @Override
        public void onError(ServiceCommandError error) {

        }
    };

    /**
     * Shows the notification, then asks the TV to play url as video/mp4 without looping; on
     * success the launch session and controls are stored before enableControls runs, since it
     * reads mMediaControl.
     */
    private void playVideo() {

        castManager.showNotification(movie_id, title, description, icon);

        castManager.mediaPlayer.playMedia(url, "video/mp4", title, description, icon, false, new MediaPlayer.LaunchListener() {

            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                CastManager.launchSession = object.launchSession;
                castManager.mMediaControl = object.mediaControl;
                castManager.mPlaylistControl = object.playlistControl;
                castManager.isPlaying = true;
                startUpdating();
                enableControls();

            }

            @Override
            public void onError(ServiceCommandError error) {
                // An earlier session still recorded is closed. The TV is let go and the screen
                // closes with the error, as when no TV is picked.
                if (CastManager.launchSession != null) {
                    CastManager.launchSession.close(null);
                    CastManager.launchSession = null;
                    castManager.isPlaying = false;
                    stopUpdating();
                }
                showErrorToast(MovieCastActivity.this);
                castManager.unsetCastManager();
                finish();
            }
        });

    }

    /**
     * Cancels any earlier refreshTimer before creating a new one, so repeated calls (from launch,
     * seek, resume, play state and requestMovie) never leave two timers polling; the task runs at
     * once and then every REFRESH_INTERVAL_MS.
     */
    private void startUpdating() {
        if (castManager.refreshTimer != null) {
            castManager.refreshTimer.cancel();
            castManager.refreshTimer = null;
        }

        castManager.refreshTimer = new Timer();
        castManager.refreshTimer.schedule(new TimerTask() {

            public void run() {
                // Exceptions are swallowed because one escaping a TimerTask would end the Timer
                // thread and stop all later polling.
                try {
                    if (castManager != null) {
                        Log.d("LG", "Updating information");

                        // mTv is checked on every tick because the cast can be released while the
                        // timer still runs.
                        if (castManager.mMediaControl != null && castManager.mTv != null && castManager.mTv.hasCapability(MediaControl.Position)) {
                            castManager.mMediaControl.getPosition(positionListener);
                            Log.d("LG", "position");
                        }

                        // Duration is polled only when the TV cannot push play states and none is
                        // known yet (totalTimeDuration of 0 or less); durationListener then sets
                        // it, so this stops after the first answer.
                        if (castManager.mMediaControl != null && castManager.mTv != null && castManager.mTv.hasCapability(MediaControl.Duration) && !castManager.mTv.hasCapability(MediaControl.PlayState_Subscribe) && castManager.totalTimeDuration <= 0) {
                            castManager.mMediaControl.getDuration(durationListener);
                        }
                    }
                } catch (Exception ignored) {

                }
            }

        }, 0, CastManager.REFRESH_INTERVAL_MS);
    }

    /**
     * Does nothing when no timer is set, so it may be called repeatedly.
     */
    private void stopUpdating() {
        if (castManager.refreshTimer != null) {
            castManager.refreshTimer.cancel();
            castManager.refreshTimer = null;
        }
    }

    /**
     * Only the "disconnect" event closes the screen; other events are ignored.
     */
    @Override
    public void onEvent(String event) {
        if (event.equals("disconnect")) {
            finish();
        }
    }

    /**
     * Splits ms into hours, minutes and seconds and shows hours only when above zero: 3,725,000
     * gives 3725 s, then 1 h, 2 min, 5 s and "1:02:05", while 65,000 gives "1:05"; sub-second
     * remainders are dropped.
     */
    private String formatTime(long millisec) {
        int seconds = (int) (millisec / 1000);
        int hours = seconds / 3600;
        seconds = seconds % 3600;

        int minutes = seconds / 60;
        seconds = seconds % 60;
        String time;

        if (hours > 0) {
            time = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            time = String.format(Locale.US, "%d:%02d", minutes, seconds);
        }

        return time;
    }

    /**
     * The title comes from the fetched Movie, while the subtitle is the passed-in description and
     * is shown only when non-empty.
     */
    private void paintMovie() {
        movie_title.setText(movie.name);

        if (!TextUtils.isEmpty(description)) {

            movie_subtitle.setText(description);
            movie_subtitle.setVisibility(View.VISIBLE);
        }
        try {
            // Glide cannot load into a destroyed activity, so the image and banner are skipped
            // once the screen is closing; any exception is ignored.
            if (!isActivityDestroyed() && !isFinishing()) {

                Glide.with(this).load(movie.picture).placeholder(null).into(movie_picture);
                AdsManager.drawBanner(this, findViewById(R.id.adsView));

            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onDeviceSelected() {
    }

    /**
     * A connected device starts playback; disconnect or failure closes the screen.
     */
    @Override
    public void onCastDeviceConnected(ConnectableDevice ConnectedDevice) {
        playVideo();
    }

    @Override
    public void onCastDeviceDisconnected(ConnectableDevice ConnectedDevice) {
        finish();
    }

    @Override
    public void onCastDeviceConnectionFailed(ConnectableDevice ConnectedDevice) {
        finish();
    }

    @Override
    public void onDeviceSelectCancel() {
        // Cancelling the device picker releases the cast before closing, as the stop button does.
        castManager.unsetCastManager();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling follows visibility: onPause stops it, and it resumes only while isPlaying is
        // set.
        if (castManager != null && castManager.isPlaying) {
            startUpdating();
        }
    }

    @Override
    public void onPause() {
        stopUpdating();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the wake lock taken in onCreate.
        wakeLock.release();
        super.onDestroy();
    }


    /**
     * Shows the loader and resolves the movie on a worker thread; the Handler is created here on
     * the main thread, so message 1 paints views, hides the loader and starts polling there, while
     * any exception sends -1 to show the error toast.
     */
    private void requestMovie() {

        Effect.appear(loader, 300);

        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        paintMovie();
                        Effect.disappear(loader, 300);
                        startUpdating();
                        break;
                    default:
                        showErrorToast(MovieCastActivity.this);
                        break;
                }
            }
        };

        Thread t = new Thread() {
            public void run() {

                try {
                    // A movie already held is reused; otherwise the local lookup comes first, and
                    // the network API is used when it finds nothing or a movie without links.
                    if (movie == null) {
                        movie = Movie.getMovie(getApplicationContext(), movie_id, false);
                    }

                    if (movie == null || movie.links == null || movie.links.size() == 0) {
                        movie = Api.getMovieById(getApplicationContext(), movie_id, getString(R.string.lang));
                    }

                    mHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(-1);
                }

            }
        };
        t.start();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar home just closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return false;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
