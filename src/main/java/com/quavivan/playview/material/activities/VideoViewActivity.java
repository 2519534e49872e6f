/*
 * Plays a video URL from the launching intent in a Vitamio VideoView, with a buffering overlay, a
 * volume seek bar, an action bar toggled by touch, and menu options to download the link or switch
 * between quality variants. onCreate gathers the path, title, link and referral, then startVideo
 * registers the player listeners. Playback starts only inside the buffering listener, and only
 * after onPrepared has set isPrepared and buffering has passed 74 percent. A background thread
 * fills multipleQualityUrls and then refreshes the menu through a main-thread Handler, and
 * choosing a quality calls startVideo again. withCustomHeaders persists across restarts: the first
 * error turns it off and replays the same URL.
 */
package com.quavivan.playview.material.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.ads.InterstitialAd;
import com.quavivan.playview.R;
import com.quavivan.playview.core.AdsManager;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Core;
import com.quavivan.playview.core.Router;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.model.MovieLink;
import com.quavivan.playview.service.DownloadManager;
import com.quavivan.playview.updatemanager.UpdateSystem;
import com.quavivan.playview.util.Dialogs;
import com.quavivan.playview.util.Effect;
import com.quavivan.playview.util.RandomUserAgent;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.videoproviders.VideoProvider;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Also receives Vitamio info callbacks through onInfo, which startVideo registers.
 */
public class VideoViewActivity extends YpActivity implements MediaPlayer.OnInfoListener {

    /**
     * Holds the URL to play, taken from the "url" extra or else from the intent data string; it
     * stays empty if neither is present.
     */
    private String path = "";
    private String title = "";
    private String subtitle = "";
    /**
     * Sent as the Referer header. When a title extra is present and no referral was given,
     * onCreate builds one from a random number returned by Utilities.rand(6000, 9999).
     */
    private String referral = "";

    private VideoView mVideoView;
    private TextView buffer;
    private ProgressBar mLoadingView;
    /**
     * link_id and l are read only when the title extra exists. Otherwise l stays null, which hides
     * the download item and skips the quality lookup.
     */
    private int link_id = 0;
    /**
     * Flipped on each ACTION_DOWN on the video view to alternate between showing and hiding the
     * action bar.
     */
    private Boolean isActionBarShowing = false;
    /**
     * Set by onPrepared and cleared once playback starts, so it gates a single automatic start in
     * the buffering listener.
     */
    private Boolean isPrepared = false;
    private View volumeLayer,pre_loader;
    private MovieLink l;



    InterstitialAd exitInterstitialAd;
    /**
     * Becomes true once buffered playback has started, and onPause shows the exit interstitial
     * only after that.
     */
    private Boolean canShowInterstitial = false;
    /**
     * Limits the quality hint toast to once per activity instance, including across quality
     * switches.
     */
    private boolean qualityHelpShowed = false;

    /**
     * volumeControl and audioManager are assigned in initControls, and they stay null if that
     * method throws before assigning them.
     */
    private SeekBar volumeControl = null;
    private AudioManager audioManager = null;



    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Assigned before the library check, so the ad is set even when onCreate returns early.
        exitInterstitialAd = AdsManager.getVideoExitInterstitial(getApplicationContext());

        // When checkVitamioLibs returns false, the rest of setup is skipped and no video starts.
        if (!LibsChecker.checkVitamioLibs(this))
            return;

        // Makes the hardware volume keys adjust the music stream, the same stream that the volume
        // seek bar drives.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Core.checkLang(this,this.getBaseContext());
        if (!LibsChecker.checkVitamioLibs(this))
            return;

        setContentView(R.layout.layout_video);




        // Every later getSupportActionBar call depends on this toolbar having been installed
        // first.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setBackgroundDrawable(this.getResources()
                .getDrawable(R.drawable.action_bar_bg));



        // Runs before the other views are looked up, and it touches only the volume seek bar and
        // the audio manager.
        initControls();
        
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        buffer = (TextView) findViewById(R.id.buffer);
        mLoadingView = (ProgressBar) findViewById(R.id.loading);
        volumeLayer= findViewById(R.id.volumeLayer);
        pre_loader = findViewById(R.id.pre_loader);
        // Fades in now and fades out on the first buffering update whose percent is above zero.
        Effect.appear(pre_loader, 300);
        
        Bundle b = this.getIntent().getExtras();


        // The "url" extra takes priority. An intent carrying only data, with no extras, uses its
        // data string.
        if(b!=null && b.getString("url")!=null){
            path = b.getString("url");
        }else if(this.getIntent().getDataString()!=null){
            path = this.getIntent().getDataString();
        }
        Utilities.log("Path " + path);
		
		// Title, link, subtitle, referral and the home-up button are all set only in this branch.
		// Without a title extra, the header keeps its default and l is null.
		if (b != null && b.getString("title") != null) {
            Utilities.log("PeliTitle " + b.getString("title"));
            title = b.getString("title");
            // Bundle.getInt returns 0 when the link_id extra is absent.
            link_id = b.getInt("link_id");
            l = MovieLink.getLink(this,link_id);
            getSupportActionBar().setTitle(title);
		    if (b.getString("subtitle") != null) {
                subtitle = b.getString("subtitle");
                getSupportActionBar().setSubtitle(subtitle);                
            }
		    if(b.getString("referral")!=null){
		    	referral = b.getString("referral");
            }
        
        // The generated referral is used only when no non-empty referral extra was supplied.
        if(TextUtils.isEmpty(referral)){
        	referral = "http://pelis24.com/estrenos/"+Utilities.rand(6000, 9999)+"-online.html";
        }
        Utilities.log("referral " + referral);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Rebuilds the menu so that the download item reflects the link just loaded.
        supportInvalidateOptionsMenu();
		}

        // Playback starts only when showMandatoryDisableUpdate returns false. Each "_TIMESTAMP_"
        // in the path becomes the current millisecond count, so "v?t=_TIMESTAMP_" becomes "v?t="
        // followed by those digits.
        if(!UpdateSystem.showMandatoryDisableUpdate(this))
            startVideo(path.replace("_TIMESTAMP_", String.valueOf(System.currentTimeMillis())));
    }
    /**
     * XOR flips each flag, so two calls restore the previous state. Flags are added by API level:
     * hide-navigation from 14, fullscreen from 16 and immersive-sticky from 18. Exceptions are
     * printed and swallowed.
     */
    public void toggleHideyBar() {
        try{
        int uiOptions = this.getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        this.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
	
	/**
	 * Takes a View so it can act as a click handler. It hides the buffering overlay and starts
	 * playback without waiting for the 75 percent threshold or for isPrepared.
	 */
	public void cancelBuffer(View v) {
		this.buffer.setVisibility(View.INVISIBLE);
		this.mLoadingView.setVisibility(View.INVISIBLE);
		findViewById(R.id.button).setVisibility(View.INVISIBLE);
		mVideoView.start();
	}

    /**
     * Cleared by the first playback error and never set back, so every later startVideo call,
     * including quality switches, plays without custom headers.
     */
    Boolean withCustomHeaders = true;

    @SuppressLint("ClickableViewAccessibility") 
	private void startVideo(final String url) {
        Utilities.log("ValidUrl start url video "+url);
		// The overlay is shown on each start and hidden again by the buffering listener or by
		// cancelBuffer.
		this.buffer.setVisibility(View.VISIBLE);
		this.mLoadingView.setVisibility(View.VISIBLE);

        if(withCustomHeaders){
            // Both headers go into one "headers" entry as CRLF-terminated lines. The second put
            // appends to the first, giving "User-Agent:<agent>\r\nReferer:<referral>\r\n".
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("headers", "User-Agent:" + RandomUserAgent.getRandomUserAgent() + "\r\n");
            headers.put("headers", headers.get("headers") + "Referer:" + referral + "\r\n");
        	mVideoView.setVideoURI(Uri.parse(url),headers);
        }else{
        	mVideoView.setVideoURI(Uri.parse(url));
        }

		// Each call creates a new MediaController and registers every listener again on the same
		// view.
		mVideoView.setMediaController(new MediaController(this));
        mVideoView.requestFocus();
        // The "buffer_size" preference is read as a count of megabytes, defaulting to 1. For
        // example, 3 gives 3 * 1024 * 1024 = 3145728 bytes.
        mVideoView.setBufferSize(1024*1024 * (int) Utilities.readSharedPreference(getApplicationContext(), "buffer_size", 1L));
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
        	public void onBufferingUpdate(MediaPlayer mp, int percent) {
        		VideoViewActivity.this.buffer.setText("Cargando búffer: " + percent + "%");
        		// With the maximum fixed at 100, the buffering percent maps directly onto the
        		// progress bar.
        		VideoViewActivity.this.mLoadingView.setMax(100);
        		VideoViewActivity.this.mLoadingView.setProgress(percent);
                if(percent > 0)
                Effect.disappear(pre_loader, 300);
        		// Playback begins on the first update above 74 after onPrepared. For example,
        		// updates of 40, 70 and 76 start playback at 76.
        		if (isPrepared && percent > 74) {
        			VideoViewActivity.this.buffer.setVisibility(View.INVISIBLE);
        			VideoViewActivity.this.mLoadingView.setVisibility(View.INVISIBLE);
        			findViewById(R.id.button).setVisibility(View.INVISIBLE);
        			mp.start();
                    canShowInterstitial = true;
                    // Once for each video prepared: later buffering updates leave playback and the bars alone
                    isPrepared = false;

                    try {
                        // Shows the hint only when more than one quality is known and the hint has
                        // not yet appeared.
                        if (multipleQualityUrls != null && multipleQualityUrls.size() > 1 && !qualityHelpShowed){
                            Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, VideoViewActivity.this,
                                    R.drawable.ic_action_quality, getString(R.string.video_quality_help), Toast.LENGTH_LONG).show();
                            qualityHelpShowed = true;
                        }

                        // Shows the action bar briefly and hides it after 1000 ms. At 4000 ms,
                        // toggleHideyBar flips the system bars.
                        getSupportActionBar().show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    getSupportActionBar().hide();
                                } catch (Exception e) {

                                }
                            }
                        }, 1000);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toggleHideyBar();
                            }
                        }, 4000);
                    }catch (Exception e){}
        		}
        	}
        });
        
        // onPrepared only arms isPrepared; the actual start happens in the buffering listener.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
			public void onPrepared(MediaPlayer mMediaPlayer) {
                Log.d("Video", "onPrepared()");
		     	isPrepared = true;
			}
        });
        
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
		    public boolean onError(MediaPlayer mediaPlayer, int arg1, int arg2) {
		        Utilities.log("VideoViewActivity.onError()");
		        // Retry once without the custom headers
		        if(withCustomHeaders){
		        	withCustomHeaders = false;
		        	try {
		        		// Any exception from reset is ignored, and the retry still runs.
		        		mediaPlayer.reset();
		        	} catch (Exception e) {
		        			
		        	}
		        	startVideo(url);
		        	// Returning true marks the error as handled. On a second error, returning
		        	// false leaves it to the VideoView's default error handling.
		        	return true;
		        }
		        return false;
		    }
		});
        
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Only ACTION_DOWN toggles the bar, so a single tap with its matching up event
				// changes state once.
				if(arg1.getAction() == MotionEvent.ACTION_DOWN){
                    if(isActionBarShowing){
                        isActionBarShowing = false;
                        getSupportActionBar().hide();
                        toggleHideyBar();
                    }else {
                        isActionBarShowing = true;
                        getSupportActionBar().show();
                    }
				}
				// Returning false lets the VideoView still receive the touch.
				return false;
			}
		});

        // The quality lookup runs only for a loaded link that the provider says can come in
        // several sizes.
        if(l!=null &&
                VideoProvider.canHaveMultipleSizesOfVideo(l)){
            // Created on the main thread, so the menu refresh and subtitle update run there while
            // the lookup happens on the background thread.
            final Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    VideoViewActivity.this.supportInvalidateOptionsMenu();
                    try {
                        // Sets the subtitle to the label whose URL matches the playing one after
                        // trimming both. If nothing matches, the subtitle is left unchanged.
                        for (Map.Entry<String, String> entry : multipleQualityUrls.entrySet()) {
                            if(entry.getValue().trim().equals(url.trim()))
                            getSupportActionBar().setSubtitle(entry.getKey());
                        }
                    }catch (Exception e){
                        
                    }
                }
            };

                new Thread() {
                    public void run() {
                        try {
                            // Replaces the whole map, possibly with null. The menu code and the
                            // hint toast both check for null.
                            multipleQualityUrls = VideoProvider.getMultipleQualityUrls(l);
                            Utilities.log("ValidUrl multipleQualityUrls "+(multipleQualityUrls != null ? multipleQualityUrls.size() : 0));
                            if(multipleQualityUrls!=null
                                    && multipleQualityUrls.size()>1){
                                // Sent only when there is more than one quality; the message's
                                // what value is not read.
                                mHandler.sendEmptyMessage(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }


	}

    /**
     * Maps a quality label to its URL. It is written by the lookup thread and read on the UI
     * thread, and it starts empty so the menu sees size 0 until the lookup finishes.
     */
    private HashMap<String, String> multipleQualityUrls = new HashMap<String, String>();

	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int wType, int extraCode) {
		switch (wType) {
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			Utilities.log("download rate:" + extraCode);
			break;
		default:
			break;
		}
		return true;
	}




    /**
     * The seek bar runs from 0 to the music stream's maximum and starts at the current volume.
     * Exceptions are printed, and the activity continues without a working volume control.
     */
    private void initControls()
    {
        try
        {
            volumeControl=(SeekBar)findViewById(R.id.volumeControl);
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            volumeControl.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeControl.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeControl
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                    {

                        @Override
                        public void onStopTrackingTouch(SeekBar arg0) {
                            // After the thumb is released, waits 1000 ms, then fades out the
                            // volume layer and hides the action bar.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Effect.disappear(volumeLayer, 300);
                                        getSupportActionBar().hide();
                                    } catch (Exception e) {

                                    }
                                }
                            }, 1000);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar arg0) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                            // The seek bar value is used directly as the stream volume index, and
                            // flag 0 shows no system volume UI.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    progress,0);
                        }
                    });
        }  catch (Exception e)
        {
            e.printStackTrace();

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.videoview, menu);
        if(l!=null && l.download_status!=3){
            menu.findItem(R.id.download).setVisible(true);
        }else{
            menu.findItem(R.id.download).setVisible(false);
        }

        if(multipleQualityUrls!=null &&
                multipleQualityUrls.size()>1){
            menu.findItem(R.id.quality).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
                // Returns false after finishing, so super is not called for the home item.
                finish();
                return false;
        }else if(item.getItemId() == R.id.download){
            // Offers two download routes. One queues the link by id in the app's own
            // DownloadManager service. The other resolves the movie URL on a background thread and
            // hands it to an external download activity.
            if(DownloadManager.isYpDefaultDownloadManager(this)){
                Intent i = new Intent(this,DownloadManager.class);
                i.putExtra("link_id", l.id);
                i.putExtra("action", "download_link");
                startService(i);
                Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, this,
                                R.drawable.ic_action_download_light, "Añadido a la cola de descargas", Toast.LENGTH_LONG).show();
            }else{
            // If building or showing the progress dialog throws, a toast carries the same message
            // instead.
            try {
                wait = new MaterialDialog.Builder(this).theme(Theme.LIGHT)
                        .title(getString(R.string.getting_link_alert))
                        .content(R.string.whait).progress(true, 0)
                        .cancelable(true).build();
                wait.show();
            } catch (Exception e1) {
                Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, this,
                        R.drawable.ic_action_wait, getResources().getString(R.string.getting_link_alert), Toast.LENGTH_LONG).show();
            }
            // Runs on the main thread and first cancels the wait dialog. A message with what 1
            // carries the resolved URL in obj; any other value shows the error toast.
            Handler vidHandler = new Handler() {
                public void handleMessage(Message msg) {

                    if (wait != null) {
                        wait.cancel();
                    }
                    if (msg.what == 1) {
                        try {
                            String url = msg.obj.toString();
                            // This is an implicit intent with a custom action. If no activity
                            // handles it, startActivity throws, and the catch offers a dialog that
                            // opens a download page.
                            Intent i = new Intent();
                            i.setAction("com.munix.manager.DOWNLOAD");
                            i.setDataAndType(Uri.parse(url),
                                    "application/*");
                           // For example, title "Film", link title "HD" and id 42 give "Film - HD
                           // (42)", followed by the getPlatformVideoData text.
                           String fileTitle =title
                                   + " - "
                                    + l.title
                                    + " ("
                                    + l.id
                                    + ")"
                                    + VideoProvider.getPlatformVideoData(l, false);
                            i.putExtra("file_name", fileTitle);
                            startActivity(i);
                            // Sets the link's download status to 1 only after the download intent
                            // has started.
                            MovieLink.changeDownloadStatus(VideoViewActivity.this,
                                    l.id, 1, -1);
                        }
                        catch (Exception e) {
                            new MaterialDialog.Builder(VideoViewActivity.this)
                                    .content(
                                            getString(R.string.download_manager_user_text))
                                    .positiveText(
                                            getString(R.string.download))
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(
                                                MaterialDialog dialog) {
                                            Router.startNavigator(VideoViewActivity.this,
                                                    "http://downloads.example/", true);
                                        }
                                    }).show();
                        }
                    } else {
                        Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, VideoViewActivity.this,
                                R.drawable.ic_action_error, getString(R.string.error_getting_link), Toast.LENGTH_LONG).show();
                    }
                }
            };
            new Thread() {
                public void run() {
                    try {
                        // An empty URL sends message 2. sumMovieViews runs after either message
                        // has been sent. Both exceptions and OutOfMemoryError send 2.
                        String url = VideoProvider.getMovieUrl( l);
                        if(url.length()==0){
                            vidHandler.sendEmptyMessage(2);
                        }else {
                            Message msg = vidHandler.obtainMessage(1, url);
                            vidHandler.sendMessage(msg);
                        }
                        Api.sumMovieViews(getApplicationContext(),l.movie_id,getString(R.string.lang));
                    } catch (Exception e) {
                        vidHandler.sendEmptyMessage(2);
                    } catch (OutOfMemoryError e) {
                        vidHandler.sendEmptyMessage(2);

                    }

                }
            }.start();
        }
            return false;
        }else if(item.getItemId() == R.id.volume){
            // Toggles the volume layer with a 300 ms fade in or out.
            if(volumeLayer.getVisibility()==View.VISIBLE) {
                Effect.disappear(volumeLayer, 300);
            }else {
                Effect.appear(volumeLayer, 300);
            }
        }else if(item.getItemId() == R.id.quality){
                // Labels are copied in the HashMap's iteration order, so the dialog's order is not
                // fixed. The which index reads the same array, so the chosen label still maps back
                // to its URL.
                final String [] qualities = new String[multipleQualityUrls.size()];
                int counter = 0;
                for (Map.Entry<String, String> entry : multipleQualityUrls.entrySet()) {
                    qualities[counter] = entry.getKey();
                    counter++;
                }
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                }else{
                    builder = new AlertDialog.Builder(this);
                }
                builder.setTitle(getString(R.string.video_quality));

                builder.setItems(qualities, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, VideoViewActivity.this,
                                R.drawable.ic_action_wait, getString(R.string.quality_wait), Toast.LENGTH_LONG).show();
                        // Restarts playback through startVideo with the chosen URL, applying the
                        // same timestamp substitution as onCreate.
                        startVideo(multipleQualityUrls.get(qualities[which]).replace("_TIMESTAMP_", String.valueOf(System.currentTimeMillis())));
                    }
                });
                builder.show();
        }
        // The volume and quality items fall through to super, while home and download return false
        // earlier.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Progress dialog shown while a download link is resolved; vidHandler cancels it.
     */
    MaterialDialog wait;
    @Override
    public void onPause() {
        super.onPause();
        if(canShowInterstitial && canShowInterstitial
                && exitInterstitialAd!=null)
        exitInterstitialAd.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the language check again on every resume, as well as in onCreate.
        Core.checkLang(this,this.getBaseContext());
    }
    
}
