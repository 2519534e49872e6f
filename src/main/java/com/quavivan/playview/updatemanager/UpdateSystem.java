/*
 * Runs the in-app update flow. A server Version model is cached as JSON in shared preferences and
 * compared with the installed version code. When the cached version is newer, its APK is fetched
 * through the system DownloadManager and offered in a dialog that opens the package installer.
 * checkForUpdates is the entry point: from the cached model and any downloaded file it shows the
 * dialog, runs the download check, or fetches the model first, and it always refreshes the model
 * in the background. Every stored key carries the current app version, so state from an older
 * install is never read.
 */
package com.quavivan.playview.updatemanager;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavivan.playview.R;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Router;
import com.quavivan.playview.model.Version;
import com.quavivan.playview.util.Utilities;

import de.greenrobot.event.EventBus;

import java.io.File;

public class UpdateSystem {
	
	/**
	 * Posted as a plain String on the default EventBus once a finished download's file path has
	 * been stored.
	 */
	public static final String UPDATE_DIALOG_EVENT = "update_dialog";
	public static final String UPDATE_JSON_ENDPOINT = "/admin/updates_new.json";
	/**
	 * Static flag shared by every caller, so a repeated showUpdateDialog call does not stack a
	 * second dialog; each button handler clears it.
	 */
	static Boolean isDialogShowing = false;
	
	/**
	 * Does nothing for the splash and login screens, matched ignoring case. It must run on a
	 * thread with a Looper, because the Handler built below binds to the calling thread and later
	 * receives messages from the background fetch thread.
	 */
	public static void checkForUpdates(final Context context, final String className) {
		if (!className.equalsIgnoreCase("SplashActivity") && !className.equalsIgnoreCase("LoginActivity")) {

			final String sharedPreferenceKeyForDownloadId = getSharedPreferenceKeyForDownloadId(context);
			
			final int appVersion = Integer.parseInt(Utilities.getAppVersion(context));
			
			Version offlineVersion = getUpdateJsonOffline(context);

			// Re-reads the model instead of using the one above, because getUpdateJsonOnline may
			// have replaced it before the message arrives. Acts only for exactly "HomeActivity"
			// (case-sensitive) and only while no download id is stored, so one download is
			// enqueued per app version until the id is reset. Example: installed 40 with stored
			// "42" enqueues the APK, while stored "40" wipes the stored model and path. A null
			// model ends in the catch.
			Handler downloadJsonHandler = new Handler() {
				public void handleMessage(Message msg) {
						try {
							Version offlineVersion = getUpdateJsonOffline(context);
							long idDownloadManager = Utilities.readSharedPreference(context, sharedPreferenceKeyForDownloadId, (long)0);
							if (className.equals("HomeActivity") && idDownloadManager == 0) {
								if (Integer.parseInt(offlineVersion.version) > appVersion) {
									startDownloadManager(context,  offlineVersion.apk);
								}else {
									Utilities.writeSharedPreference(context, getSharedPreferenceKeyForDataModel(context), "");
									Utilities.writeSharedPreference(context, getSharedPreferenceKeyForDownloadUpdateUri(context), "");
								}
							}

						}
                        catch (Exception e) {
							e.printStackTrace();
						}
					}
			};
			
			// A model counts only if it parsed and has a popup title; an empty or unparsable
			// stored value gives null.
			Boolean haveOfflineVersion = (offlineVersion != null && !TextUtils.isEmpty(offlineVersion.popup_title));
			
			if (haveOfflineVersion && haveAValidUpdateDownloaded(context)) { // Have offline version and a .apk downloaded, show dialog
				showUpdateDialog(context);
			} else if ( haveOfflineVersion && !haveAValidUpdateDownloaded(context) ){ // have offline version but no download. Checking.
				// Handled later on the handler's thread, not inline.
				downloadJsonHandler.sendEmptyMessage(1);
			} else if ( !haveOfflineVersion ){ // No offline version and no download. Check online
				getUpdateJsonOnline(context, downloadJsonHandler);
			}

			// Always check online
			getUpdateJsonOnline(context, null);
		}
	}

	/**
	 * Shows nothing unless the stored version is above the installed one and no dialog is flagged.
	 * The dialog cannot be cancelled, so only a button closes it: OK runs the installer, Cancel
	 * exits the process when mandatory_update is 1, and the neutral button opens help_button_url.
	 * A missing model throws inside the try and is only logged, but a non-numeric installed
	 * version is parsed before the try and propagates.
	 */
	public static void showUpdateDialog(final Context context) {
		final Version offlineVersion = getUpdateJsonOffline(context);

		int appVersion = Integer.parseInt(Utilities.getAppVersion(context));
		
		try {
				if (Integer.parseInt(offlineVersion.version) > appVersion && isDialogShowing == false){
                    AlertDialog.Builder alertDialogBuilder;
					// The Material light alert theme needs Lollipop or later; older releases get
					// the default theme.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alertDialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
					} else {
                            alertDialogBuilder = new AlertDialog.Builder(context);
					}
					alertDialogBuilder.setTitle(offlineVersion.popup_title)
			       .setMessage(offlineVersion.popup_content)
			       .setPositiveButton(offlineVersion.ok_button, new DialogInterface.OnClickListener() {
			           @Override
			           public void onClick(DialogInterface dialog, int which) {
			               dialog.cancel();
			               isDialogShowing = false;
			               startUpdateInstallIntent(context);
			           }
			       })
			       .setNegativeButton(offlineVersion.cancel_button, new DialogInterface.OnClickListener() {
			           @Override
			           public void onClick(DialogInterface dialog, int which) {
			               dialog.cancel();
			               isDialogShowing = false;
			               if (offlineVersion.mandatory_update == 1) {
			            	   System.exit(0);
			               }
			           }
             	}).setNeutralButton(offlineVersion.help_button, new DialogInterface.OnClickListener() {
           	       @Override
           	       public void onClick(DialogInterface dialog, int which) {
           	    	   isDialogShowing = false;
           	    	   startNavigator(context, offlineVersion.help_button_url);
           	       } 	
				}).setCancelable(false)
				.create()
				.show();
				
				isDialogShowing = true;
              }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens navigator to url
	 * @param mContext
	 * @param url
	 */
	public static void startNavigator(Context mContext, String url){
		// Hands the URL to any activity that handles ACTION_VIEW; if none does, startActivity
		// throws.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		mContext.startActivity(i);
	}
	
	/**
	 * Enqueues the APK into the app's external files directory as update.apk, with no notification
	 * and hidden from the Downloads UI. The returned id is stored so the HomeActivity check does
	 * not enqueue it again. The receiver is registered on the application context, so it still
	 * fires after the calling screen is gone.
	 */
	public static void startDownloadManager(Context context, String uriToDownload) {
		String sharedPreferenceKeyForDownloadId = getSharedPreferenceKeyForDownloadId(context); 
		
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uriUpdate = Uri.parse(uriToDownload);
		DownloadManager.Request request = new DownloadManager.Request(uriUpdate);  
        request.setTitle(context.getString(R.string.app_name) + " update");  
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);  
        request.setVisibleInDownloadsUi(false);  
        request.setDestinationInExternalFilesDir(context, null, "update.apk");
        final long downloadId = dm.enqueue(request);
        Utilities.writeSharedPreference(context, sharedPreferenceKeyForDownloadId, downloadId);
        // Once the system has the package, its file is kept for the install and the update dialog is asked for
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) == downloadId) {
                    Cursor cursor = ((DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(downloadId));
                    if (cursor.moveToFirst()) {
                        // Stores a file path, not the content URI string, so that File.exists()
                        // can check it later.
                        Utilities.writeSharedPreference(c, getSharedPreferenceKeyForDownloadUpdateUri(c), Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
                        EventBus.getDefault().post(UPDATE_DIALOG_EVENT);
                    }
                    cursor.close();
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
	
	/**
	 * Each key builder appends the installed version string; version 40 gives
	 * "update_download_id_40", so after an upgrade every lookup starts from its default.
	 */
	public static String getSharedPreferenceKeyForDownloadId(Context context) {
		return "update_download_id_" + Utilities.getAppVersion(context);
	}
	
	public static String getSharedPreferenceKeyForDownloadUpdateUri(Context context) {
		return "update_download_uri_" + Utilities.getAppVersion(context);
	}

    public static String getSharedPreferenceKeyForDataModel(Context context) {
        return "update_model_" + Utilities.getAppVersion(context);
    }
	
	public static String getSharedPreferenceForDisabledVersion(Context context) {
		return "disable_version_" + Utilities.getAppVersion(context);
	}
	
	public static String getSharedPreferenceForDisabledVersionUrl(Context context) {
		return "disable_version_url_" + Utilities.getAppVersion(context);
	}
	
	/**
	 * True only when a path is stored and that file is still on disk.
	 */
	public static Boolean haveAValidUpdateDownloaded(Context context) {
		String fileUri = "";
		Boolean exists = false;
		
		fileUri = Utilities.readSharedPreference(context, getSharedPreferenceKeyForDownloadUpdateUri(context), "");
		
		if (!TextUtils.isEmpty(fileUri)) {
			File file = new File(fileUri);
			exists = file.exists();
		}

		return exists;	
	}
	
	/**
	 * Opens the installer for the stored file. If the file has gone, the path and the download id
	 * are both reset, so the next HomeActivity check enqueues a new download. With no stored path
	 * it does nothing.
	 */
	public static void startUpdateInstallIntent(Context context){
		String fileUri = "";
		
		fileUri = Utilities.readSharedPreference(context, getSharedPreferenceKeyForDownloadUpdateUri(context), "");
		
		if (!TextUtils.isEmpty(fileUri)) {
			File file = new File(fileUri);
			if (file.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// NEW_TASK lets this start from a non-activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}else{
				Utilities.writeSharedPreference(context, getSharedPreferenceKeyForDownloadUpdateUri(context), "");
				Utilities.writeSharedPreference(context, getSharedPreferenceKeyForDownloadId(context), (long)0);
			}
		}
	}
	
	/**
	 * With no connection nothing runs and the handler is never messaged. Otherwise the model is
	 * fetched on a new thread and stored with the disabled-version number and URL. The handler is
	 * messaged even when the fetch failed, so it works from whatever model was stored before.
	 */
	public static void getUpdateJsonOnline(final Context context, final Handler downloadJsonHandler) {
		if (Utilities.haveInternetConnection(context)) {
			new Thread() {
				public void run() {
					try {
						Version version = Api.getUpdateJson(context, context.getString(R.string.lang));
						Utilities.writeSharedPreference(context, getSharedPreferenceKeyForDataModel(context), new Gson().toJson(version));
						// Mixing the int parse with 0L makes the conditional a long, which
						// showMandatoryDisableUpdate reads back; an empty field stores 0.
						Utilities.writeSharedPreference(context, getSharedPreferenceForDisabledVersion(context), !TextUtils.isEmpty(version.disable_version) ? Integer.parseInt(version.disable_version) : 0L);
						Utilities.writeSharedPreference(context, getSharedPreferenceForDisabledVersionUrl(context), !TextUtils.isEmpty(version.disable_version_url) ? version.disable_version_url : "");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (downloadJsonHandler != null) {
								// Let the waiting handler read the stored version
								downloadJsonHandler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
						}
					
				}
			}.start();
		}
	}
	
	/**
	 * Returns true after showing a blocking dialog when the installed version is at or below the
	 * stored disabled version. Example: installed 40 with stored 40 blocks, while stored 0 or the
	 * default -1 before any fetch lets the app run. The only button opens the stored URL, falling
	 * back to the facebook_url string, then clears app data and exits.
	 */
	public static Boolean showMandatoryDisableUpdate(final Context context) {
		try {
			long disable_version = (long)Utilities.readSharedPreference(context, getSharedPreferenceForDisabledVersion(context), (long)-1);

			if (Integer.parseInt(Utilities.getAppVersion(context)) <= disable_version) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(context);
                }
				builder.setTitle("Actualización obligatoria");
                builder.setMessage("Es obligatorio por cuestiones de seguridad que actualices. Sigue el enlace para obtener instrucciones");
                builder.setCancelable(false);
                builder.setPositiveButton("Instrucciones", new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialogInterface, int i) {
		            	 dialogInterface.cancel();
		            	 Router.startNavigator(context, Utilities.readSharedPreference(context, getSharedPreferenceForDisabledVersionUrl(context), context.getString(R.string.facebook_url)), true);
		            	 Utilities.clearApplicationData(context.getApplicationContext());
		            	 System.exit(0);
		             }
		         });
                builder.show();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * Returns null when nothing is stored or parsing fails; a null result from Gson also fails on
     * the log line and lands in the catch.
     */
    public static Version getUpdateJsonOffline(Context context) {
            Version m = null;
            try {
                m = new Gson().fromJson(Utilities.readSharedPreference(context, getSharedPreferenceKeyForDataModel(context), ""), Version.class);
                Utilities.log("Version " + m.popup_title);
            } catch (Exception e) {
            }
            return m;
    }
}
