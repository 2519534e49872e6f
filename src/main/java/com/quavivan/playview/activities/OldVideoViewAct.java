/*
 * Plays a video whose base path comes in the intent, after a background thread checks which
 * resolution files (the path plus ".240.mp4" up to ".1024.mp4") exist. The probe thread, the
 * player callbacks and the dialogs all reach the UI through mHandler messages: SHOW_DIALOG and
 * DISMISS_DIALOG drive the loading spinner, WATCH_VIDEO opens the choice between this player and
 * another app, and the two DISAPPEAR messages hide the overlay. On pause the playback position is
 * saved in this activity's preferences under the md5 of the path. When the player is prepared,
 * that position is read back.
 */
package com.quavivan.playview.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.quavivan.playview.R;
import com.quavivan.playview.util.Dialogs;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.videoproviders.providers.Vk;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;

public class OldVideoViewAct extends Activity implements View.OnClickListener{
	
	ProgressDialog dialog = null;
	private TextView titleTv = null;
	private Button qualityBtn = null;
	private String title = null;
	VideoView myVideoView  = null;

	private Context mContext = null;
	
	/**
	 * Availability flags for 240, 360, 480, 720 and 1024, in that order. They are written by the
	 * probe thread.
	 */
	private boolean [] quality = {false, false, false, false, false};
	/**
	 * Labels of the variants that exist, in ascending order. The field stays null until the probe
	 * runs, and while it is null or empty the touch overlay never appears.
	 */
	private ArrayList<String> stringQuality = null;
	
	private String srcpath = null;
	/**
	 * Index into stringQuality. It starts at indexOf("360"), or at 0 when no 360 variant
	 * exists.
	 */
	private int currentIndexQuality = 0;
	public final static String DEFAULT_USER_AGENT = "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13";
	
	private ProgressDialog pd = null;
	/**
	 * True until the resume prompt has been shown once. Later prepares, such as after a quality
	 * change, skip the prompt and go straight to the saved position.
	 */
	private boolean isStart = true;
	
	/**
	 * Probe thread; it is interrupted by cancelling the spinner or by onDestroy.
	 */
	Thread threadData = null;
	
	private static final int SHOW_DIALOG = 0;
	private static final int DISMISS_DIALOG = 1;
	private static final int DISAPPEAR_TITLE = 2;
	private static final int DISAPPEAR_TITLE_1 = 3;
	private static final int WATCH_VIDEO = 4;
	private static final int DISPLAY_AD = 5;
	
	private Dialog mainDialog;
	private MediaController media = null;

	/**
	 * Asks only on the first prepare, and only when the saved position lies strictly inside the
	 * duration. Example: 90000 ms saved in a 600000 ms video offers Resume. Nothing saved, or
	 * 700000 ms saved, takes the else branch, which seeks to the stored value (0 when absent) and
	 * starts.
	 */
	private MediaPlayer.OnPreparedListener mVideoOnPrepared = new MediaPlayer.OnPreparedListener(){

		@Override
		public void onPrepared(MediaPlayer mp) {
			mHandler.sendEmptyMessage(DISMISS_DIALOG);
			SharedPreferences preferent = getPreferences(Activity.MODE_PRIVATE);
			int position = preferent.getInt(Utilities.md5(srcpath), 0);
			if(isStart && position > 0 && position < mp.getDuration()){
				isStart = false;
				myVideoView.pause();
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setCancelable(true);
			    // Resume seeks to the stored position before starting, while "Play from beginning"
			    // starts without any seek.
			    builder.setNegativeButton("Resume", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   SharedPreferences preferent = getPreferences(Activity.MODE_PRIVATE);
			        	   int position = preferent.getInt(Utilities.md5(srcpath), 0);
			        	   myVideoView.seekTo(position);
			        	   myVideoView.start();
			        	   dialog.cancel();
			           }
			       });
			    builder.setPositiveButton("Play from beginning", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   myVideoView.start();
			               dialog.cancel();
			           }
			       });
			    AlertDialog dialog = builder.create();
				dialog.show();
			}else{
				position = preferent.getInt(Utilities.md5(srcpath), 0);
				myVideoView.seekTo(position);
				myVideoView.start();
			}
		}
	};
	
	/**
	 * Created during field initialisation, so it uses the looper of the thread constructing the
	 * activity. Every UI change requested by the probe thread passes through here.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// DISAPPEAR_TITLE is the delayed, cancellable hide; DISAPPEAR_TITLE_1 hides at once.
			if(msg.what == DISAPPEAR_TITLE || msg.what == DISAPPEAR_TITLE_1){
				if(titleTv != null && titleTv.getVisibility() == View.VISIBLE){
					titleTv.setVisibility(View.GONE);
					qualityBtn.setVisibility(View.GONE);
				}
			}else if(msg.what == SHOW_DIALOG ){
				if(!isFinishing()){
					// The spinner is built once and reused. Cancelling it interrupts the probe,
					// which then sends no WATCH_VIDEO.
					if(pd == null){
						pd = ProgressDialog.show(mContext, "", getText(R.string.loading));
						pd.setCancelable(true);
						pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				            @Override
				            public void onCancel(DialogInterface dialog) {
				                if (threadData != null && threadData.isAlive()) {
				                	threadData.interrupt();
				                 }
				             }});
					}else if(pd != null && !pd.isShowing()){
						pd.show();
					}
				}
			}else if(msg.what == DISMISS_DIALOG){
				if(pd != null && pd.isShowing()){
					try {
						pd.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if(msg.what == WATCH_VIDEO){
				// Dialog id 1 offers playing here or in another app.
				showDialog(1);
			}else if(msg.what == DISPLAY_AD){
				displayInterstitial();
			}
			return false;
		}
	});
	
	@SuppressLint({ "NewApi", "ShowToast" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoview);
		// All the remaining setup runs only when this check returns true.
		if (LibsChecker.checkVitamioLibs(this)){
			initInterstitial();
			isStart = true;
			titleTv = (TextView)findViewById(R.id.title);
			qualityBtn = (Button) findViewById(R.id.qualityid);
			qualityBtn.setOnClickListener(this);
			title = getIntent().getStringExtra("title");
			mContext = this;
			titleTv.setText("Watching: " + title);
			
			srcpath = getIntent().getStringExtra("path");
			displayInterstitial();
			myVideoView = (VideoView)findViewById(R.id.videoView1);
			try{
			media = new MediaController(this);
			media.setAnchorView(myVideoView);
			media.setMediaPlayer(myVideoView);
			myVideoView.setMediaController(media);
			}
			catch(NullPointerException e){
				
			}
		    myVideoView.setOnKeyListener(new View.OnKeyListener() {
		        public boolean onKey(View v, int keyCode, KeyEvent event) {
		            // Volume keys bring up the controller; returning false lets the volume still
		            // change.
		            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
		                media.show();
		            }
		            return false;
		        }
		    });
		    myVideoView.setOnPreparedListener(mVideoOnPrepared);
			myVideoView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch shows the title and quality button for 3000 ms, but only once a
					// title and at least one variant exist. Any other touch cancels the pending
					// hide and hides them immediately.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						if(titleTv.getVisibility() == View.GONE && (title != null && title.length() > 0) &&
								stringQuality != null && stringQuality.size() > 0){
							titleTv.setVisibility(View.VISIBLE);
							qualityBtn.setVisibility(View.VISIBLE);
							mHandler.sendEmptyMessageDelayed(DISAPPEAR_TITLE, 3000);
						}else{
							mHandler.removeMessages(DISAPPEAR_TITLE);
							mHandler.sendEmptyMessage(DISAPPEAR_TITLE_1);
						}
					}
					return false;
				}
			});
			if(srcpath != null){
				// Probe which quality variants of the video are available
			    threadData = new Thread(new Runnable() {
					
					@Override
					public void run() {
						mHandler.sendEmptyMessage(SHOW_DIALOG);
						// The five checks run one after another. The list is then rebuilt in
						// ascending order so its indexes match the dialog items. Example: with
						// only 240 and 480, the list is ["240","480"], indexOf("360") gives -1 and
						// max gives 0, so 240 is chosen. With 240, 360 and 720, the index is 1.
						quality[0] = Vk.exists(srcpath + ".240.mp4");
						quality[1] = Vk.exists(srcpath + ".360.mp4");
						quality[2] = Vk.exists(srcpath + ".480.mp4");
						quality[3] = Vk.exists(srcpath + ".720.mp4");
						quality[4] = Vk.exists(srcpath + ".1024.mp4");
						if(stringQuality == null){
							stringQuality = new ArrayList<String>();
						}else{
							stringQuality.clear();
						}
						if(quality[0])
							stringQuality.add("240");
						if(quality[1])
							stringQuality.add("360");
						if(quality[2])
							stringQuality.add("480");
						if(quality[3])
							stringQuality.add("720");
						if(quality[4])
							stringQuality.add("1024");
						currentIndexQuality = Math.max(0, stringQuality.indexOf("360"));
						// An interrupted probe (loading cancelled, or the screen destroyed) reports
						// nothing.
						if(Thread.currentThread().isInterrupted()){
							return;
						}
						// Dismiss goes before WATCH_VIDEO so the spinner is gone when the play
						// choice appears.
						mHandler.sendEmptyMessage(DISMISS_DIALOG);
						mHandler.sendEmptyMessage(WATCH_VIDEO);
					}
				});
			    threadData.start();
			}else{
				// Without a path there is nothing to probe, so the screen closes.
				Toast.makeText(mContext, "Can't play this video!", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
	
	/**
	 * Loads the chosen variant, for example path P with index 1 of ["240","360"] gives P.360.mp4.
	 * It does nothing when no variant was found. The spinner shown here is dismissed by
	 * onPrepared.
	 */
	private void watchFilm(){
		if(srcpath != null){
			if(stringQuality != null && stringQuality.size() > 0){
				mHandler.sendEmptyMessage(SHOW_DIALOG);
				if(stringQuality != null && stringQuality.size() > currentIndexQuality){
					try{
						qualityBtn.setText(stringQuality.get(currentIndexQuality));
						myVideoView.setVideoURI(Uri.parse(srcpath + "." + stringQuality.get(currentIndexQuality) + ".mp4"));
					}
					catch(Exception e){
						Toast.makeText(mContext, "Can't play this video!", Toast.LENGTH_LONG).show();
						finish();
					}
				}else{
					Toast.makeText(mContext, "Can't play this video!", Toast.LENGTH_LONG).show();
					finish();
				}
				myVideoView.requestFocus();
				myVideoView.start();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Every key returns what the default handling returns. Back also dismisses the loading
		// dialog while the player is visible.
		boolean handled = super.onKeyDown(keyCode, event);
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(myVideoView.getVisibility() == View.VISIBLE){
				mHandler.sendEmptyMessage(DISMISS_DIALOG);
			}
		}
        return handled;
    }
	
	@Override
	protected void onDestroy() {
		// The loading dialog goes with the window, and the probe thread is stopped as a cancel does.
		if(pd != null && pd.isShowing()){
			pd.dismiss();
		}
		if(threadData != null){
			threadData.interrupt();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause(){
		savePosition();
		super.onPause();
	}
	
	private void savePosition(){
		// Saves only a position above zero, and only while the player is visible. commit writes
		// synchronously, before the pause completes.
		if(myVideoView != null && myVideoView.getCurrentPosition() > 0 && myVideoView.getVisibility() == View.VISIBLE){
			SharedPreferences preferent = getPreferences(Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferent.edit();
			editor.putInt(Utilities.md5(srcpath), myVideoView.getCurrentPosition());
			editor.commit();
		}
	}
	
	@Override
	public void onClick(View arg0) {
		showDialog(0);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity caches each dialog by id after its first creation. The quality options and the
		// preselected item therefore reflect the state when that dialog was first shown.
		mainDialog = super.onCreateDialog(id);
		if(isFinishing()){
			return mainDialog;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		switch(id){
		case 0:
			try{

			// If stringQuality is null, the exception is caught and the dialog returned is
			// whatever super produced.
			final String[] option = new String[stringQuality.size()];
			for(int i = 0; i < stringQuality.size(); i++){
				option[i] = stringQuality.get(i);
			}
			builder.setSingleChoiceItems(option, currentIndexQuality,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The 'which' argument contains the index position
							// of the selected item
							currentIndexQuality = which;
							if(myVideoView != null && myVideoView.isPlaying()){
								myVideoView.pause();
								savePosition();
							}
							mHandler.sendEmptyMessage(WATCH_VIDEO);
							dialog.cancel();
						}
					});
				builder.setCancelable(true);
				mainDialog = builder.create();
				break;
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		case 1:
			builder.setTitle(R.string.play_title);
			builder.setMessage(R.string.play_msg);
			builder.setPositiveButton(R.string.play_peli, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					watchFilm();
				}
			});			
			builder.setNegativeButton(R.string.Play_other, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					Intent videoIntent = new Intent(Intent.ACTION_VIEW);
					// Guards against an empty list; the index is 0 when no 360 variant was
					// found. After handing off, this activity closes.
					if(stringQuality.size()>0 && currentIndexQuality >= 0){
						videoIntent.setDataAndType(Uri.parse(srcpath + "." + stringQuality.get(currentIndexQuality) + ".mp4"), "video/*");
						startActivity(videoIntent);
						finish();
					}
					else{ 
						// Reached only when no variant exists.
						Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, OldVideoViewAct.this, R.drawable.ic_action_error, getResources().getString(R.string.str_error), Toast.LENGTH_LONG).show();
					}	
				}
			});
			builder.setCancelable(true);
			mainDialog = builder.create();
			break;
		}
		return mainDialog;
	}
	

	public void displayInterstitial() {
	}
	private void initInterstitial(){
	}
}
