/*
 * Lists the signed-in user's sessions on each device and lets the user end any of them by tapping
 * its row. requestSessions fetches the list on a background thread into the shared sessions field,
 * and a main-thread Handler then either builds a SessionsAdapter from it, shows an error and
 * closes, or restarts the app at SplashActivity when no session remains. onItemClick ends the
 * tapped session on another thread. If that session is this device's own (its id equals the md5 of
 * the unique device id), the local user is logged out and the app restarts; otherwise the list is
 * fetched again.
 */
package com.quavivan.playview.material.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.quavivan.playview.R;
import com.quavivan.playview.core.AdsManager;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.DateUtils;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.model.UserSession;
import com.quavivan.playview.model.UserSessions;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.util.Effect;
import com.quavivan.playview.util.Utilities;

public class LogoutActivity extends YpActivity implements OnItemClickListener {

	private ListView		list;
	private SessionsAdapter	adapter;
	View					loader;
	/**
	 * Written by the worker thread in requestSessions and read afterwards by the handler and by
	 * onItemClick, which iterates over it.
	 */
	UserSessions sessions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_logout);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.action_logout));

		list = (ListView) findViewById(R.id.list);
		loader = findViewById(R.id.loader);

		list.setOnItemClickListener(this);

		requestSessions();

		AdsManager.requestBanner(this, (ViewGroup) findViewById(R.id.adsView));
	}
	
	private void requestSessions() {
		
		loader.setVisibility(View.VISIBLE);

		// Created on the main thread, so handleMessage runs on the UI thread. Codes: -1 means the
		// request failed, 1 means sessions loaded, -2 means no session is left.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == -1) {
					YpActivity.showErrorToast(LogoutActivity.this);
					finish();
				} else if (msg.what == 1) {
					adapter = new SessionsAdapter(LogoutActivity.this, sessions);
					list.setAdapter(adapter);
					Effect.disappear(loader, 300);
				} else if (msg.what == -2) {
					Intent i = new Intent(getApplicationContext(), SplashActivity.class);
					// CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot
					// return to this screen after the restart.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}
		};

		new Thread() {

			public void run() {

				try {
					sessions = Api.getUserSessions(getApplicationContext(), getString(R.string.lang));
					
					// A null or empty list is treated as the account having no active session, so
					// the local user is logged out before the restart message.
					if(sessions.sessions == null || sessions.sessions.size() == 0) {
						WebUser.logout(getApplicationContext());
						mHandler.sendEmptyMessage(-2);
					}
					else 
						mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(-1);
				}
			}

		}.start();	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The adapter is set before the list shows any rows, so it is non-null whenever a row can
		// be clicked.
		final UserSession session = adapter.getItem(position);
		final Handler mLogoutHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					Intent i = new Intent(getApplicationContext(), SplashActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else {
					// Any message other than 1 refreshes the list, which shows the loader again
					// and replaces the adapter.
					requestSessions();
				}				
			}
		};
		
		new Thread() {
			
			public void run() {
				
				try {
					
					LoginManager.getInstance().logOut();
					
					// The session whose id equals the md5 of this device's unique id is unset
					// first, only when its own row was clicked.
					for(UserSession se : sessions.sessions) 
						if(se.session.equals(Utilities.md5(Utilities.getUniqueDeviceId(getApplicationContext()))) && se.session.equals(session.session))
							Api.unsetUserSession(getApplicationContext(), se.session, getString(R.string.lang));
					
					Api.unsetUserSession(getApplicationContext(), session.session, getString(R.string.lang));
					
					// Only ending this device's own session logs the local user out and restarts
					// the app; a remote session just triggers a refresh.
					if(session.session.equals(Utilities.md5(Utilities.getUniqueDeviceId(getApplicationContext())))) {
						WebUser.logout(getApplicationContext());
						mLogoutHandler.sendEmptyMessage(1);
					}
					else
						mLogoutHandler.sendEmptyMessage(2);
					
				} catch(Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}.start();
	}

	/**
	 * Binds each UserSession to an item_session row, showing the device icon, login date, IP and
	 * ad status.
	 */
	public static class SessionsAdapter extends BaseAdapter {

		UserSessions sessions;
		Context mContext;

		public SessionsAdapter(Context pContext, UserSessions pSessions) {
			sessions = pSessions;
			mContext = pContext;
		}

		@Override
		public int getCount() {
			// Assumes sessions.sessions is non-null, which requestSessions checks before creating
			// the adapter.
			return sessions.sessions.size();
		}

		@Override
		public UserSession getItem(int position) {
			return sessions.sessions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Inflates a new row on every call and never reuses convertView.
			View view = View.inflate(mContext, R.layout.item_session, null);
			
			UserSession item = getItem(position);
			ImageView icon				= (ImageView) view.findViewById(R.id.icon);
			TextView	date			= (TextView) view.findViewById(R.id.date);
			TextView	ads				= (TextView) view.findViewById(R.id.ads);
			
			// A session counts as mobile when device_type or device is "Android"; every other
			// session gets the desktop icon, and the bold or normal typeface is set only in the
			// Android branch.
			if(item.device_type.equals("Android") || item.device.equals("Android")) {
				icon.setImageResource(R.drawable.mobile);
				// Highlight the session belonging to this device
				if(item.session.equals(Utilities.md5(Utilities.getUniqueDeviceId(mContext)))) {
					date.setTypeface(null, Typeface.BOLD);
					ads.setTypeface(null, Typeface.BOLD);
				}
				else {
					date.setTypeface(null, Typeface.NORMAL);
					ads.setTypeface(null, Typeface.NORMAL);
				}
			}
			else
				icon.setImageResource(R.drawable.desktop);
			
			// Shows the login date with the pattern dd/MM hh:mm, then the session's IP on a second
			// line.
			date.setText(DateUtils.getFormatedDate(DateUtils.getDateFromString(item.logindate), "dd/MM hh:mm") + "\n" + item.ip);
			// Shows no_ads only when ad is "0" and isYoupass is true for this context; every other
			// combination shows with_ads.
			ads.setText((item.ad.equals("0") && WebUser.isYoupass(mContext))? mContext.getString(R.string.no_ads) : mContext.getString(R.string.with_ads));
			
			return view;
		}				
	}
}
