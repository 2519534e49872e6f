/*
 * Shows a grid of cover images downloaded from the server and lets the user pick one as their
 * cover. onCreate shows the loader and calls requestCovers, which fetches the cover URLs on a
 * background thread and hands them to a main-thread Handler. That Handler builds the
 * CoversAdapter, wires the tap listener and hides the loader. A tap starts a second thread that
 * sends the chosen cover number and reloads the user, then a second Handler dismisses the progress
 * dialog and finishes the activity whatever the outcome.
 */
package com.quavivan.playview.material.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.quavivan.playview.R;
import com.quavivan.playview.core.AdsManager;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.model.Backgrounds;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.util.Dialogs;

import java.util.ArrayList;

/**
 * Cliente que permite cambiar de imagen de cubierta del usuario
 */
public class ChangeCoverActivity extends YpActivity {

	/**
	 * Vista del cliente
	 */
	private GridView list;
	/**
	 * Progress view, visible from onCreate until the covers arrive; after a failed download it
	 * stays visible under the error toast.
	 */
	private View loader;

	/**
	 * Adaptador de coberturas 
	 */
	private CoversAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_cover);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.pref_picture_cover));

		this.list = (GridView) findViewById(R.id.list);
		this.loader = findViewById(R.id.loader);

		AdsManager.drawBanner(this, findViewById(R.id.adsView));

		// loading
		loader.setVisibility(View.VISIBLE);

		requestCovers();

	}

	/**
	 * Descarga las cubiertas disponibles y las muestra en la rejilla; al
	 * pulsar una se guarda como cubierta del usuario.
	 */
	private void requestCovers() {

		// Created on the main thread during onCreate, so its messages run there and may touch
		// views; what 1 carries the list of cover URLs in obj, and any other value means the
		// download failed.
		final Handler mHandler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {

					ArrayList<String> covers = (ArrayList<String>) msg.obj;

					// The adapter keeps this list in its order, and that order is what position
					// counts in the tap handler below.
					adapter = new CoversAdapter(ChangeCoverActivity.this,
							covers);
					ChangeCoverActivity.this.list.setAdapter(adapter);
					ChangeCoverActivity.this.list
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> parent,
										View view,
										final int position,
										long id) {

									// Not cancelable, so the user cannot back out while the save
									// thread runs; only the handler below closes it.
									final MaterialDialog dialog = new MaterialDialog.Builder(
											ChangeCoverActivity.this)
											.theme(Theme.LIGHT)
											.title(getString(R.string.saving))
											.content(R.string.whait)
											.progress(true, 0)
											.cancelable(false).show();

									// Also built on the main thread, inside the tap callback, and
									// it shadows the outer handler of the same name.
									final Handler mHandler = new Handler() {

										@Override
										public void handleMessage(Message msg) {
											// The message value is not read, so the dialog is
											// dismissed before finish on every path.
											dialog.cancel();
											ChangeCoverActivity.this.finish();
										}

									};

									new Thread() {

										@Override
										public void run() {

											// Api.changeCover receives position + 1, so tapping
											// the first tile (position 0) sends 1 and the third
											// tile sends 3.
											try {

												// Cambio la imagen de cubierta

												Api.changeCover(
														ChangeCoverActivity.this,
														position + 1);

												// After the change, the user is reloaded from the
												// server. The local copy is saved only when the
												// result has a non-empty email; any other result
												// closes the screen as a failure does.
												WebUser u = WebUser
														.getUser(ChangeCoverActivity.this);

												// The lookup uses the id of the locally stored user;
												// an exception from any of these calls also ends on
												// the -1 path.
												u = Api.getUserById(
														ChangeCoverActivity.this,
														u.id,
														getString(R.string.lang));

												if (u != null
														&& !TextUtils
																.isEmpty(u.email)) {

													u.saveUser(getApplicationContext());

													mHandler.sendEmptyMessage(1);

												} else {
													mHandler.sendEmptyMessage(-1);
												}

											} catch (Exception e) {
												mHandler.sendEmptyMessage(-1);
											}

										};

									}.start();

								}
							});

					ChangeCoverActivity.this.loader.setVisibility(View.GONE);

				} else {
					Dialogs.getCustomToast(R.layout.munix_layout_custom_toast,
							ChangeCoverActivity.this,
							R.drawable.ic_action_error, getString(R.string.api_error),
							Toast.LENGTH_SHORT).show();
				}

			}

		};

		new Thread() {

			@Override
			public void run() {

				try {
					Backgrounds covers = Api
							.getCovers(ChangeCoverActivity.this);

					// An empty list is handled like a failed request, so the grid is never set up
					// with no items.
					if (covers != null && covers.covers.size() > 0) {

						// obtainMessage takes a pooled Message already targeted at mHandler.
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.obj = covers.covers;

						mHandler.sendMessage(msg);

					} else {
						mHandler.sendEmptyMessage(-1);
					}

				} catch (Exception e) {
					mHandler.sendEmptyMessage(-1);
				}

			}

		}.start();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The Up arrow closes the screen; every item, including Up, is still passed on to the
		// superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adaptador de cubiertas
	 */
	public static class CoversAdapter extends BaseAdapter {

		Context context;
		ArrayList<String> covers;

		public CoversAdapter(Context context, ArrayList<String> covers) {
			super();
			this.context = context;
			this.covers = covers;
		}

		@Override
		public int getCount() {
			// A null list yields an empty grid instead of an exception.
			return covers != null ? covers.size() : 0;
		}

		@Override
		public String getItem(int position) {
			return covers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so the id given to the tap listener carries nothing; the
			// tap code relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is not reused: a fresh item view is inflated on each call, and Glide
			// loads the URL string from getItem into it.
			convertView = View.inflate(context, R.layout.item_cover, null);

			ImageView img = (ImageView) convertView.findViewById(R.id.cover);

			Glide.with(context).load(getItem(position)).into(img);

			return convertView;
		}

	}

}
