/*
 * Shows a splash picture, opens the database and records the language, then runs startup network
 * work off the UI thread before handing over to the login or home screen. The Glide listener
 * starts that work when the picture loads, unless UpdateSystem.showMandatoryDisableUpdate returns
 * true, and also when the load fails. The background task ends by sending message 1 to mHandler.
 * For a user who is not logged in, the handler logs out of Facebook and opens the login screen;
 * otherwise it starts HomeActivity.
 */
package com.quavivan.playview.material.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.login.LoginManager;
import com.quavivan.playview.R;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Commons;
import com.quavivan.playview.core.Core;
import com.quavivan.playview.core.Database;
import com.quavivan.playview.core.Router;
import com.quavivan.playview.model.User;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.updatemanager.UpdateSystem;
import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.util.mExecutorService;

public class SplashActivity extends ActionBarActivity {

	/**
	 * Assigned at the end of onCreate and dereferenced by the executor task, so that task must not
	 * finish before onCreate completes.
	 */
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.layout_splash);

			Glide.with(this)
			.load(R.drawable.splash)
			.listener(new RequestListener<Integer, GlideDrawable>() {

				@Override
				public boolean onException(Exception e, Integer model,
						Target<GlideDrawable> target, boolean isFirstResource) {
					startExecutor();
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource,
						Integer model, Target<GlideDrawable> target,
						boolean isFromMemoryCache, boolean isFirstResource) {
					// When this returns true, no executor is started, so the splash never moves on
					// by itself.
					if(!UpdateSystem.showMandatoryDisableUpdate(SplashActivity.this)) {
						startExecutor();
					}
					return false;
				}
			})
			.centerCrop()
			.into((ImageView) findViewById(R.id.imageView1));
		} catch (OutOfMemoryError e1) {
			// Without the picture the start goes on all the same, once mHandler below is set
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					startExecutor();
				}
			});
		}

		Database db = Database.getInstance(getApplicationContext());

		db.getMyWritableDatabase();

		Core.checkLang(this, getBaseContext());

		String lang = Utilities.readSharedPreference(getApplicationContext(),
				"settings_language", getString(R.string.lang));

		// Stores the language in effect for this launch, which falls back to the lang resource
		// when no setting exists.
		Utilities.writeSharedPreference(getApplicationContext(),
				"last_lang_used", lang);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Utilities.log("Handler " + msg.what);
				if (msg.what == 1) {
					Intent i = new Intent();

					if (User.getUserId(getApplicationContext()).length() > 0) {
						i.setClass(getApplicationContext(), HomeActivity.class);
					} else {
						i.setClass(getApplicationContext(), HomeActivity.class);
					}

					try {
						// Any exception from logout or navigation is swallowed, so a failure
						// leaves the splash screen in place.
						if (!WebUser.isLogged(getApplicationContext())) {
							try {
								LoginManager.getInstance().logOut();
							} catch (Exception e) {
							}

							Router.startLoginActivity(SplashActivity.this);
						
						} else {
							startActivity(i);
						}
					} catch (Exception e) {
					}
				}
			}
		};
	}

	private void startExecutor() {
		// Each network step has its own try, so one failure does not skip the others or the final
		// message.
		mExecutorService.addTask(new Runnable() {

			@Override
			public void run() {

				boolean startActivity = true;

				if (Utilities.haveInternetConnection(getApplicationContext())) {

					try {
						Api.sendServerUsageStats(getApplicationContext());
					} catch (Exception ex) {
					}

					try {
						// The stored flag is true only when the server answers exactly "1"; any
						// other answer stores false.
						Boolean forceCloseWithAdblocker = Api
								.getAdblockerStatus().equals("1");

						Utilities.writeSharedPreference(
								getApplicationContext(),
								"force_close_with_adblocker",
								forceCloseWithAdblocker);
					} catch (Exception ex) {
					}

					try {
						Api.saveExitInterstitial(getApplicationContext());
					} catch (Exception e) {
						e.printStackTrace();
						Utilities.log("saveExitInterstitial exception");
					}

					// Remote ad unit ids, "banner||interstitial"
					try {
						String[] tmp = Network
								.convertStreamToString(
										Network.Get("http://media.example/v3/admob.txt"))
								.split("\\|\\|");
						// Example: a reply "A||B" gives tmp[0] "A" and tmp[1] "B", and both are
						// stored only if "A" contains "ca-app". A reply without "||" makes tmp[1]
						// throw, which the catch logs.
						if (tmp[0].contains("ca-app")) {
							Utilities.writeSharedPreference(
									getApplicationContext(), "partner_banner",
									tmp[0]);
							Utilities.writeSharedPreference(
									getApplicationContext(),
									"partner_interstitial", tmp[1]);
						}
					} catch (Exception ex) {
						Utilities.log("admob exception");
					}

					Commons.writeCategories(SplashActivity.this,
							getString(R.string.lang));
				}
				
				// Sent even without an internet connection, so startup continues offline.
				if(startActivity) {
					mHandler.sendEmptyMessage(1);
				}
			}
		});
	}

}
