/*
 * Lists apps related to this one, fetched again each time the screen resumes, and opens an app's
 * download link when it is tapped. requestApps loads the list on a background thread into the
 * otherApps field, then signals a main-thread Handler. That Handler either builds the adapter and
 * fades out the loader, or shows an error toast when the field is null. The tap listener reads the
 * tapped RelatedApp from that adapter and passes its download link to Router.
 */
package com.quavivan.playview.material.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavivan.playview.R;
import com.quavivan.playview.core.AdsManager;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Router;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.material.adapters.OtherAppsAdapter;
import com.quavivan.playview.model.RelatedApp;
import com.quavivan.playview.util.Dialogs;
import com.quavivan.playview.util.Effect;

import java.util.ArrayList;

/**
 * Vista que muestra las aplicaciones relacionadas con la marca
 */
public class CrossAppAdvertisingActivity extends YpActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Adaptador del cliente
	 */
	private OtherAppsAdapter adapter;
	private ListView list;

	/**
	 * Lista de aplicaciones disponibles
	 */
	private ArrayList<RelatedApp> otherApps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cross_app_advertising);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.crossapp_advertising));

		this.list = (ListView) findViewById(R.id.list);

	}

	/**
	 * Runs on first show and on every return to the screen, so the banner is drawn again and the
	 * list requested again, replacing the adapter each time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		AdsManager.drawBanner(this, findViewById(R.id.adsView));

		requestApps();

	}

	/**
	 * Descarga las aplicaciones relacionadas y las muestra en la lista
	 */
	private void requestApps() {

		// The message value is not read; the result travels through the otherApps field, which the
		// worker writes before sending the message.
		final Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (otherApps != null) {

					adapter = new OtherAppsAdapter(CrossAppAdvertisingActivity.this,
							otherApps);
					list.setAdapter(adapter);
					list.setOnItemClickListener(CrossAppAdvertisingActivity.this);

					// Fades the loader out over 300 ms once the list is in place; on error the
					// loader is left showing.
					Effect.disappear(findViewById(R.id.loader), 300);

				} else {
					Dialogs.getCustomToast(R.layout.munix_layout_custom_toast,
							CrossAppAdvertisingActivity.this,
							R.drawable.android, getString(R.string.api_error),
							Toast.LENGTH_LONG).show();
				}

			}

		};

		new Thread() {

			@Override
			public void run() {
				// A failed request stores null, which the handler turns into the error toast; an
				// empty but non-null list is shown as an empty list.
				try {
					otherApps = Api
							.crossAppAdvertising(CrossAppAdvertisingActivity.this);
				} catch (Exception e) {
					otherApps = null;
				}
				mHandler.sendEmptyMessage(1);
			};

		}.start();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The Up arrow closes the screen; every item is still passed on to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Abre el enlace de descarga de la aplicación pulsada
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {
			// position indexes the list shown, the adapter's, which a later request does not
			// change under it. Any exception here, including an out-of-range index, shows the
			// error toast.
			RelatedApp app = adapter.getItem(position);

			// Opens the tapped app's download link through Router, passing true as the third
			// argument.
			Router.startNavigator(CrossAppAdvertisingActivity.this,
					app.download_link, true);

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.api_error), Toast.LENGTH_SHORT).show();
		}
	}

}
