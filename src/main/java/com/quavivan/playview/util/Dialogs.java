/*
 * Builds UI helpers: custom toasts from a caller-supplied layout, a launch-counting "rate this
 * app" prompt, and generic OK and OK/Cancel alerts. The rate prompt keeps its state in the private
 * "apprater" preferences. app_launched counts launches and hands its editor to showRateDialog,
 * whose buttons either stop future prompts or reset the count. The alert builders pick the
 * Material light theme on Lollipop and later.
 */
package com.quavivan.playview.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivan.playview.core.AppRater;

public class Dialogs {
	
	/**
	 * Launch count at which the rate prompt starts appearing.
	 */
	private static final int LAUNCHES_UNTIL_PROMPT = 3;
	
	/**
	 * Shows a Toast with a title and an icon. If icon=0 does not shows icon
	 */
	public static Toast getCustomToast(int layout, Context mContext, int icon, String title, int tipoToast) {
	
		// Views are found by resource name at run time, so the layout must define
		// custom_toast_icon and custom_toast_text ids.
		View layout_ = View.inflate(mContext, layout, null);
		
		ImageView image = (ImageView) layout_.findViewById(mContext.getResources()
				.getIdentifier("custom_toast_icon", "id", mContext.getPackageName()));
		
		
		
		// If the layout has no icon view, the title is not set either, because the text lookup
		// sits inside this branch.
		if (image != null){
			if (icon != 0){
				image.setImageDrawable(mContext.getResources().getDrawable(icon));
			}
			else
			{
				image.setVisibility(View.GONE);
			}
			
			TextView text = (TextView) layout_.findViewById(mContext.getResources()
					.getIdentifier("custom_toast_text", "id", mContext.getPackageName()));
			
			text.setText(title);
		}
		
		
		Toast toast = new Toast(mContext);
		
		
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout_);
		
		// tipoToast goes straight to setDuration, so it takes Toast.LENGTH_SHORT or LENGTH_LONG;
		// the toast is returned unshown for the caller to show().
		toast.setDuration(tipoToast);
		
		
		return toast;
	}
	
	/**
	 * Shows a Toast with a title and an icon
	 */
	public static Toast getCustomToast(int layout, Context mContext, Bitmap iconUrl, String title, int tipoToast) {

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout_ = inflater.inflate(layout, null);
		
		ImageView image = (ImageView) layout_.findViewById(mContext.getResources()
				.getIdentifier("custom_toast_icon", "id", mContext.getPackageName()));
		
		// Unlike the resource-id variant, both views are used without null checks, so the layout
		// must contain both. The 80 sizes are raw pixels.
		if (iconUrl != null){
			image.setImageBitmap(iconUrl);
			image.getLayoutParams().width = 80;
			image.getLayoutParams().height = 80;
		}
		else
		{
			image.setVisibility(View.GONE);
		}
		
		
		
		TextView text = (TextView) layout_.findViewById(mContext.getResources()
				.getIdentifier("custom_toast_text", "id", mContext.getPackageName()));
		text.setText(title);
		
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout_);
		toast.setDuration(tipoToast);
				
		return toast;
	}
	
	
	/**
	 * Counts app launches and shows the dialog 'Rate this app' when due
	 * @param mContext
	 */
	public static void app_launched(final Context mContext) {
		
	  SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	  // Once a button sets dontshowagain, launches are no longer counted.
	  if (prefs.getBoolean("dontshowagain", false)) { return ; }
	  
	  SharedPreferences.Editor editor = prefs.edit();
	  
	  // Increment launch counter
	  long launch_count = prefs.getLong("launch_count", 0) + 1;
	  
	  editor.putLong("launch_count", launch_count);
	  
	  // Get date of first launch
	  Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
	  // The first-launch time is written only when none is stored, so it keeps the earliest
	  // launch.
	  if (date_firstLaunch == 0) {
	    date_firstLaunch = System.currentTimeMillis();
	    editor.putLong("date_firstlaunch", date_firstLaunch);
	  }
	  
	  // At the limit of 3, launches 1 and 2 do nothing, and launch 3 and every later one prompts
	  // until a button resets the count or sets dontshowagain.
	  if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
	    showRateDialog(mContext, editor);
	  }
	  
	  // Committed before the user answers, so the new count survives a dialog left without a
	  // choice.
	  editor.commit();
	}

	/**
	 * The layout is built in code. A null editor still shows the dialog, but no choice is saved.
	 */
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
	  final Dialog dialog = new Dialog(mContext);
	  dialog.setTitle("Danos tu opinión");
	  
	  LinearLayout ll = new LinearLayout(mContext);
	  ll.setOrientation(LinearLayout.VERTICAL);
	  ll.setPadding(20, 20, 20, 20);
	  
	  TextView tv = new TextView(mContext);
	  tv.setText("Por favor ayúdanos a mejorar con tus comentarios. ¿Quieres dar tu opinión sobre la aplicación?");
	  tv.setWidth(240);
	  tv.setPadding(0, 0, 0, 20);
	  ll.addView(tv);
	  
	  Button b1 = new Button(mContext);
	  b1.setText("¡Si, quiero ayudar!");
	  b1.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	    	  if (editor != null) {
	    		  editor.putBoolean("dontshowagain", true);
	    		  editor.commit();
	    	  }
	        AppRater.openAppInGooglePlay(mContext);
	        dialog.dismiss();
	      }
	  });        
	  ll.addView(b1);

	  Button b2 = new Button(mContext);
	  b2.setText("En otro momento");
	  b2.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	    	  if (editor != null) {
	    		  // Back to 0, so three more launches pass before the next prompt.
	    		  editor.putLong("launch_count", 0);
	    		  editor.commit();
	    	  }

	          dialog.dismiss();
	      }
	  });
	  ll.addView(b2);

	  Button b3 = new Button(mContext);
	  b3.setText("No, gracias");
	  b3.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	    	  if (editor != null) {
	    		  editor.putBoolean("dontshowagain", true);
	    		  editor.commit();
	    	  }
	          dialog.dismiss();
	      }
	  });        
	  ll.addView(b3);

	  dialog.setContentView(ll);        
	  dialog.show();        
	}
	
	/**
	 * Shows an AlertDialog with an OK button
	 * @param mContext Context
	 * @param textToShow String
	 * @param cliclListener DialogInterface.OnClickListener
	 * @param isCancelable Boolean
	 */
	public static void genericOkAlert(Context mContext, String titleToShow, String textToShow, 
			DialogInterface.OnClickListener cliclListener, String okMsg, Boolean isCancelable){
        AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
            builder = new AlertDialog.Builder(mContext);
		}
		builder.setTitle(titleToShow);
		builder.setMessage(textToShow);
		// isCancelable is unboxed here, so null throws.
		builder.setCancelable(isCancelable);
		// A null listener is replaced by one that only closes the dialog.
		builder.setPositiveButton(okMsg, cliclListener == null ? new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        } : cliclListener);
		
		builder.show();
	}
	
	/**
	 * Shows an AlertDialog with a Ok button and a Cancel button
	 * @param mContext Context
	 * @param textToShow String
	 * @param cliclListener DialogInterface.OnClickListener
	 * @param cliclcancelListener DialogInterface.OnClickListener, no Cancel button if null
	 */
	public static void genericOkCancelAlert(Context mContext, String titleToShow, String textToShow, 
			DialogInterface.OnClickListener cliclListener,
			String okMsg, DialogInterface.OnClickListener cliclcancelListener,
			String cancelMsg){
        AlertDialog.Builder alert;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alert = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
                alert = new AlertDialog.Builder(mContext);
		}
		alert.setTitle(titleToShow);
		alert.setMessage(textToShow);
		alert.setPositiveButton(okMsg, cliclListener == null ? new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }: cliclListener);
		// The Cancel button exists only with a listener; otherwise cancelMsg is ignored.
		if (cliclcancelListener != null){
			alert.setNegativeButton(cancelMsg, cliclcancelListener);
		}
		alert.show();	
	}
}
