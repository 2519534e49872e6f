/*
 * Applies the language saved in shared preferences to the process default locale and to the
 * resource configuration. When that language differs from the last recorded one, it clears the
 * categories table and shows an alert whose OK button ends the process. Both checkLang overloads
 * take the same path: checkAndChangeLang, then deleteCategories through Database, then the Dialogs
 * alert.
 */
package com.quavivan.playview.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;

import com.quavivan.playview.R;
import com.quavivan.playview.util.Dialogs;
import com.quavivan.playview.util.Utilities;

import java.util.HashMap;
import java.util.Locale;

public class Core {

    public static int percent = 14;

    public static HashMap<Integer, Integer> rands = new HashMap<>(14);

	/**
	 * Applies settings_language on every call, even when nothing changed, and returns true only
	 * when it differs from last_lang_used. Both values fall back to R.string.lang when unset, so
	 * with neither stored the result is false.
	 */
	private static boolean checkAndChangeLang(Context mContext){
		String last_lang_used = Utilities.readSharedPreference(mContext, "last_lang_used", mContext.getString(R.string.lang));
		String lang = Utilities.readSharedPreference(mContext, "settings_language", mContext.getString(R.string.lang));
		
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = mContext.getResources().getConfiguration();
		config.locale = locale;
		mContext.getResources().updateConfiguration(config, mContext.getResources()
				.getDisplayMetrics());
		return !lang.equals(last_lang_used);
	}
	
	private static void deleteCategories(Context mContext){
		// Removes every categories row; any SQL error is caught and logged inside Database.execSQL
		// rather than thrown here.
		Database.getInstance(mContext).execSQL("DELETE FROM categories");
	}
	
	public static void checkLang(YpActivity mActivity, final Context mContext){
		if(checkAndChangeLang(mContext)){
			deleteCategories(mContext);
			Dialogs.genericOkAlert(mActivity, mContext.getString(R.string.language_title), mContext.getString(R.string.change_language_alert), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Ends the whole process outright instead of finishing the activity.
					System.exit(0);
				}
			}, mContext.getString(R.string.ok), true);
		}
	}

	/**
	 * Same steps as the YpActivity overload, for any plain Activity.
	 */
	public static void checkLang(Activity mActivity, final Context mContext){
		if(checkAndChangeLang(mContext)){
			deleteCategories(mContext);
			Dialogs.genericOkAlert(mActivity, mContext.getString(R.string.language_title), mContext.getString(R.string.change_language_alert), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			}, mContext.getString(R.string.ok), true);
		}
	}
	
}
