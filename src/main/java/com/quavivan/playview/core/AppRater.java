/*
 * Decides when to ask the user to rate the app. It keeps three values in a private
 * SharedPreferences file named by PREF_NAME: the launch count, how many times the rate dialog was
 * shown, and the user's last choice. enterApp must run once per launch to advance the launch
 * count. canRateApp reads all three values to gate showAppRaterDialog, whose buttons record the
 * choice and whose display raises the shown count. Choosing rate now opens the store listing and
 * stops further prompts; choosing later keeps the user eligible until the show limit is reached.
 */
package com.quavivan.playview.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.quavivan.playview.R;

public class AppRater {
	
	//launch counts from which to act
	private static final int SHOW_RATE_DIALOG_FROM = 2; 
	/**
	 * Launch count read by canInitAirpush.
	 */
	private static final int INIT_AIRPUSH_FROM = 4; 
	
	//max time to show rate app
	private static final int MAX_NUMBER_SHOW_RATE_DIALOG = 3; 
	
	//a choice mode
	private static final int CHOICE_MODE_NOW = 0; 
	/**
	 * Also the default mode when no choice is stored.
	 */
	private static final int CHOICE_MODE_LATER = 1; 
	
	private static final String KEY_CHOICE_MODE = "AppRater.ChoiceMode";
	public static final String KEY_LAUNCH_COUNT = "AppRater.LaunchCount";
	private static final String KEY_RATE_DIALOG_SHOW = "AppRater.RateDialog.Show";
	public static final String PREF_NAME = "AppRater";

    public static final String URL_GOOGLE_PLAY_NATIVE_APP_PREFIX = "market://details?id=";
    public static final String URL_GOOGLE_PLAY_WEB_APP_PREFIX = "https://play.google.com/store/apps/details?id=";
    
    private static final String RATE_TITLE = "RATE THIS APP";
    private static final String RATE_CONTENT = "If you like this app, please rate and +1";
    private static final String RATE_NOW = "RATE NOW";
    private static final String RATE_LATER = "LATER";
    
    /**
     * commit writes synchronously, so canRateApp sees the new count as soon as this returns.
     */
    public static void enterApp(Context context){
    	SharedPreferences pref = getPref(context);
    	int numberOfLaunch = pref.getInt(KEY_LAUNCH_COUNT, 0);
    	
    	numberOfLaunch++;
    	pref.edit().putInt(KEY_LAUNCH_COUNT, numberOfLaunch).commit();
    }
    
    
    private static void increaseRateAppDialogShow(Context context){
    	SharedPreferences pref = getPref(context);
    	int numberOfRateApp = pref.getInt(KEY_RATE_DIALOG_SHOW, 0);
    	
    	numberOfRateApp++;
    	pref.edit().putInt(KEY_RATE_DIALOG_SHOW, numberOfRateApp).commit();
    }
    
    
	public static void setRateAppNow(Context context){
    	SharedPreferences pref = getPref(context);
    	pref.edit().putInt(KEY_CHOICE_MODE, CHOICE_MODE_NOW).commit();
    }

    
    private static void setRateAppLater(Context context){
    	SharedPreferences pref = getPref(context);
    	pref.edit().putInt(KEY_CHOICE_MODE, CHOICE_MODE_LATER).commit();
    }
    
    
    /**
     * Example: with 2 launches, 0 shows and no stored choice, this returns true. After a third
     * display, or once rate now is chosen, it returns false.
     */
    public static boolean canRateApp(Context context){
    	SharedPreferences pref = getPref(context);
    	
    	int numberOfRateApp = pref.getInt(KEY_RATE_DIALOG_SHOW, 0);
    	// An unanswered dialog counts as LATER, so a user who never chose stays eligible.
    	int choideMode = pref.getInt(KEY_CHOICE_MODE, CHOICE_MODE_LATER);
    	int numberOfLaunch = pref.getInt(KEY_LAUNCH_COUNT, 0);
    	
    	return (numberOfLaunch >= SHOW_RATE_DIALOG_FROM) && (numberOfRateApp < MAX_NUMBER_SHOW_RATE_DIALOG) && (choideMode == CHOICE_MODE_LATER);
    }
    
    
    public static void showAppRaterDialog(final Context context){
    	AlertDialog.Builder alertDialogBuilder;
    	// Uses the Material light alert theme on Lollipop and later, and the default theme before
    	// that.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	alertDialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
    	} else {
        	alertDialogBuilder = new AlertDialog.Builder(context);
    	}
 
        alertDialogBuilder.setTitle(RATE_TITLE);
        // The dialog is not cancelable, so it closes only through a button and one of the two
        // choices is always stored.
        alertDialogBuilder.setIcon(R.drawable.ic_launcher)
			.setMessage(RATE_CONTENT)
			.setCancelable(false)
			.setPositiveButton(RATE_NOW,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					openAppInGooglePlay(context);
					setRateAppNow(context);
				}
			})
			.setNegativeButton(RATE_LATER,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					setRateAppLater(context);
				}
			});
 
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show returns at once, so the count rises before the user answers. Three displays end the
		// prompts even if the user always picks later.
		alertDialog.show();
		
		//increase rate dialog show count
		increaseRateAppDialogShow(context);
    }
    
    
	public static void openAppInGooglePlay(Context context){
		
		//get current package
		String appPackage = context.getPackageName();
		
		openAppInGooglePlay(context, appPackage);
	}
	
	
	/**
	 * Tries the store app's market URI first. If starting that activity throws, it opens the web
	 * listing instead. The log records whichever URL was used.
	 */
	public static void openAppInGooglePlay(Context context, String appPackage){
        String url = URL_GOOGLE_PLAY_NATIVE_APP_PREFIX + appPackage;
        
        try {
        	Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch(Exception e){
        	
        	//if open google play application fail - open store directly from Web
        	url = URL_GOOGLE_PLAY_WEB_APP_PREFIX + appPackage;
        	
        	Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }

        Log.d(PREF_NAME, "openAppInGooglePlay: "+ url);
	}
	
	
	private static SharedPreferences getPref(Context context){
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);		
		return prefs;
	}
	
	/**
	 * Returns true from the fourth launch on, as counted by enterApp.
	 */
	public static boolean canInitAirpush(Context context){
		int numberOfLaunch = getPref(context).getInt(KEY_LAUNCH_COUNT, 0);
		return numberOfLaunch >= INIT_AIRPUSH_FROM;
	}
}
