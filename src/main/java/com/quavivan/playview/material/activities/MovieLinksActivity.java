/*
 * Shows the playable links of one movie or episode: it loads the movie on a background thread,
 * keeps only the links whose title matches the requested title, and lists them in a RecyclerView
 * with one tab per language plus an all-values tab. Tapping a row's play control may first show a
 * platform warning, then requests an interstitial ad, resolves the stream URL off the main thread
 * and hands it to an external player or a cast screen. The download control either queues the link
 * in the DownloadManager service or resolves the URL and sends it to an external download manager.
 * movie.links is the list the adapter reads, and tab changes rebuild it from originalLinks. For
 * series, an options-menu item toggles the viewed state of the episode identified by pair.
 */
package com.quavivan.playview.material.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.quavivan.playview.R;
import com.quavivan.playview.YpApp;
import com.quavivan.playview.core.AdsManager;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Router;
import com.quavivan.playview.core.Tracking;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.material.CastManager;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.MovieLink;
import com.quavivan.playview.service.DownloadManager;
import com.quavivan.playview.util.Dialogs;
import com.quavivan.playview.util.PlatformInfo;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.videoproviders.VideoProvider;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also implements AdapterView.OnItemClickListener, whose onItemClick resolves the row through the
 * RecyclerView's adapter; the RecyclerView rows use the click listeners defined below.
 */
public class MovieLinksActivity extends YpActivity implements AdapterView.OnItemClickListener {
	private TabLayout tabLayout;
	private RecyclerView list;
	private LinearLayoutManager layoutManager;
	/**
	 * Null until the loading thread in onCreate finishes; if the load throws, it stays null.
	 */
	private Movie movie;
	private String movie_id;
	/**
	 * Link title to show: only links whose title equals it are kept, and it doubles as the toolbar
	 * subtitle.
	 */
	private String title;
	/**
	 * Key of the form movieId_cap built from the first kept link, used to read and toggle the
	 * series viewed state; stays null for non-series or when no link is left.
	 */
	private String pair;
	CastManager castManager;

	/**
	 * Progress dialog shared by showLoader, downloadVideo and their handlers, which cancel it when
	 * the URL lookup finishes.
	 */
	MaterialDialog wait;

	/**
	 * Snapshot of the title-filtered links taken in paintMovie; tab selection refills movie.links
	 * from it, because language filtering removes entries from movie.links itself.
	 */
	private ArrayList<MovieLink> originalLinks = new ArrayList<MovieLink>();
	/**
	 * Set in paintMovie from has_chapters or the category name; it switches the server label
	 * format and whether the options menu is shown.
	 */
	Boolean isSerie = false;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Only the id and title survive recreation; the Movie object is loaded again in onCreate.
		savedInstanceState.putString("movie_id", movie_id);
		savedInstanceState.putString("title", title);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		syncSeries(this);
		setContentView(R.layout.layout_links);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Tracking.trackView(this, "Ver enlaces");

		tabLayout = (TabLayout)findViewById(R.id.appbartabs);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

		// A restored instance takes precedence over the launch intent's extras; either source must
		// carry movie_id and title.
		if (savedInstanceState != null)
		{
			movie_id = savedInstanceState.getString("movie_id");
			Utilities.warnlog("Request saved instance movie " + movie_id);
			title = savedInstanceState.getString("title");
		}else{
			Bundle b = getIntent().getExtras();
			movie_id = b.getString("movie_id");
			Utilities.warnlog("Request bundle movie " + movie_id);
			title = b.getString("title");
		}

		Utilities.warnlog("*********************************************");

		list = (RecyclerView)findViewById(R.id.list);
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		list.setLayoutManager(layoutManager);
		list.setHasFixedSize(true);

		// Created on the main thread, so paintMovie runs on the UI thread once the background load
		// posts to it.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				paintMovie();
			}
		};
		Thread mss = new Thread() {
			public void run() {
				try {
					Utilities.warnlog("Request movie " + movie_id);
					// A failure here leaves movie null, and the message below is still sent so
					// paintMovie can report the error.
					movie = Movie.getMovie(MovieLinksActivity.this, movie_id, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(1);
			}
		};
		mss.start();

		AdsManager.drawBanner(this, findViewById(R.id.adsView));
	}

	@Override
	public void onResume(){
		super.onResume();
		// Refreshed on each resume so castManager.totalDevices is current when playVideo decides
		// whether to offer casting.
		castManager = CastManager.getInstance(this);
		if (castManager != null) {
			castManager.countDevices();
		}
	}


	/**
	 * Each download button carries its MovieLink as its tag, set in onBindViewHolder. The first
	 * time, a help dialog must be accepted before anything downloads; accepting stores
	 * download_help_showed so later taps go straight to downloadVideo.
	 */
	View.OnClickListener downloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				final MovieLink l = (MovieLink) v.getTag();
				if (!Utilities.readSharedPreference(getApplicationContext(), "download_help_showed", false)) {

					MaterialDialog.Builder builder = new MaterialDialog.Builder(MovieLinksActivity.this)
					.title(getString(R.string.downloads))
					.content(getString(R.string.downloads_help_content))
					.positiveText(getString(R.string.agreed))
							.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									try {
										Utilities.writeSharedPreference(getApplicationContext(), "download_help_showed", true);
										dialog.cancel();
										// l.position is the adapter position written in
										// onBindViewHolder, so the flag lands on the entry
										// currently shown in that row; the adapter refresh in
										// downloadVideo then swaps in the downloading icon.
										movie.links.get(l.position).downloading = true;
										downloadVideo(l);
									} catch (Exception e) {

									}
								}
							});


					builder.build().show();
				} else {
					movie.links.get(l.position).downloading = true;
					downloadVideo(l);
				}
			} catch (Exception e) {

			}

		}
	};

	/**
	 * Shared by the play control and the title text of each row; both have the row's MovieLink as
	 * tag.
	 */
	View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			checkVidspotRestriction((MovieLink) v.getTag());
		}
	};
	
	/**
	 * Runs on the main thread after the load: sets titles and isSerie, filters the links, builds
	 * the tabs and attaches the adapter. Any exception shows the error toast and finishes the
	 * activity.
	 */
	private void paintMovie(){
		HashMap<String, String> langMap = new HashMap<String, String>();

		// Added first so it sits at index 0; language tabs follow in the order each language first
		// appears.
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.all_values)));

		// A movie that could not be read (null) ends in the catch below, with the error toast
		try {
			getSupportActionBar().setTitle(movie.name);
			getSupportActionBar().setSubtitle(title);
			isSerie = movie.has_chapters == 1 ?  true: false;
			if (!isSerie) {
				// Categories whose items are treated as series
				String[] seriesCategories = {"Series", "Series Animadas", "Series Anime", "Animation"};
				for (String cat : seriesCategories) {
					if (movie.category_name.equalsIgnoreCase(cat)) {
						isSerie = true;
						break;
					}
				}
			}

			// Removes links with another title in place; stepping i back after a removal keeps the
			// next element from being skipped. For titles [A, B, B, A] and title A, index 1 is
			// removed, i steps back to 0 and returns to 1, where the second B now sits and is
			// removed too, leaving [A, A].
			for (int i=0;i<movie.links.size();i++) {
				if (!movie.links.get(i).title.equals(title)) {
					movie.links.remove(i);
					--i;
				} else {
					// langMap only serves as a seen-set so each language gets exactly one tab.
					if(!langMap.containsKey(movie.links.get(i).lang)){
						langMap.put(movie.links.get(i).lang,movie.links.get(i).lang);
						tabLayout.addTab(tabLayout.newTab().setText(movie.links.get(i).lang));
					}
				}
			}

			// With no link left, get(0) throws and the empty catch leaves pair null.
			try {
				if (isSerie) {
					pair = movie.id + "_" + movie.links.get(0).cap;
				}
			}catch (Exception e){

			}

			originalLinks.addAll(movie.links);

			// The adapter reads movie.links directly, so every change to that list is followed by
			// notifyDataSetChanged.
			final MovieRecyclerAdapter adapter = new MovieRecyclerAdapter();
			list.setAdapter(adapter);
			tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					// Rebuilds movie.links from originalLinks, then, unless the all-values tab was
					// chosen, removes links whose lang differs from the tab text, ignoring case,
					// with the same index step-back as the title filter.
					movie.links.clear();
					adapter.notifyDataSetChanged();

					movie.links.addAll(originalLinks);
					adapter.notifyDataSetChanged();
					if(!tab.getText().toString().equalsIgnoreCase(getString(R.string.all_values))) {
						for (int i = 0; i < movie.links.size(); i++) {
							if (!movie.links.get(i).lang.equalsIgnoreCase(tab.getText().toString())) {
								movie.links.remove(i);
								--i;
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
				@Override
				public void onTabUnselected(TabLayout.Tab tab) {

				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {

				}
			});

			// Two tabs means the all-values tab plus a single language, which would show the same
			// rows, so the bar is hidden; with no kept links only one tab exists and the bar stays
			// visible.
			if(tabLayout.getTabCount()==2)
				tabLayout.setVisibility(View.GONE);

		}catch (Exception ex){
			ex.printStackTrace();
			showErrorToast(this);
			finish();
		}
}
	
	/**
	 * onCreateViewHolder attaches the shared listeners; onBindViewHolder sets the tags, the stored
	 * position and the per-link icons and labels.
	 */
	public class MovieRecyclerAdapter extends RecyclerView.Adapter<MovieRecyclerAdapter.LinksViewHolder> {
		@Override
		public LinksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final LinksViewHolder holder = new LinksViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_links, parent, false), viewType);
			
		    holder.play.setOnClickListener(playClickListener);
		    holder.sinopsis_title.setOnClickListener(playClickListener);
			holder.download.setOnClickListener(downloadClickListener);
			return holder;
		}

		@Override
		public void onBindViewHolder(LinksViewHolder holder, int position) {
			MovieLink item = getItem(position);
			// Lets the download listener find the same entry in movie.links; it is the position in
			// the current, possibly language-filtered list.
			item.position = position;
		    holder.play.setTag(item);
		    holder.sinopsis_title.setTag(item);
		    holder.play.setOnClickListener(playClickListener);
		    holder.play.setVisibility(View.VISIBLE);
			
			// Links on the pow platform get no download control at all.
			if(item.platform.equals("pow")){
				holder.download.setVisibility(View.INVISIBLE);
				holder.download.setOnClickListener(null);
			}else{
				holder.download.setVisibility(View.VISIBLE);
				holder.download.setOnClickListener(downloadClickListener);
				// A link with download_status 3 or any reports shows the down-link icon and hides
				// play; the explaining toast appears once and is then suppressed through
				// linkdown_help_showed.
				if(item.download_status==3 || item.reported!=0) {
					holder.download.setImageResource(R.drawable.down_link);
					holder.download.setTag(item);
					holder.play.setVisibility(View.GONE);
					if (!Utilities.readSharedPreference(holder.play.getContext(), "linkdown_help_showed", false)) {
						Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, holder.play.getContext(), R.drawable.down_link, getString(R.string.linkdown_help), Toast.LENGTH_LONG).show();
						Utilities.writeSharedPreference(holder.play.getContext(), "linkdown_help_showed", true);
					}
				}else{
					// downloading is the local flag set on tap, download_status 1 the stored
					// state; either one shows the in-progress icon.
					if(item.downloading || item.download_status == 1){
						holder.download.setImageResource(R.drawable.ic_action_downloading);
					}else {
						holder.download.setImageResource(R.drawable.ic_action_download_light);
						holder.download.setTag(item);
					}
					holder.download.setTag(item);
				}
			}
			holder.play_title.setText(item.lang);

			// For series, the serie_quality text has its _quality_ placeholder replaced by the
			// link quality, such as HD, and _server_ by the platform name; other items show only
			// the platform name.
			String s = isSerie ? getString(R.string.serie_quality).replace("_quality_",item.quality).replace("_server_",VideoProvider.getPlatformName(item)) : VideoProvider.getPlatformName(item);
			holder.server.setText(s);
		}

		@Override
		public int getItemCount() {
			// Counts the current, possibly language-filtered links.
			return movie.links.size();
		}

		public MovieLink getItem(int position) {
		    return movie.links.get(position);
		}

	    public class LinksViewHolder extends RecyclerView.ViewHolder {
	    	public View play, sinopsis_title;
	    	public ImageView download;
	    	public TextView play_title;
	    	public TextView server;
	    	/**
	    	 * Holds the view type passed in from onCreateViewHolder.
	    	 */
	    	public int _id;
	        public LinksViewHolder(View convertView, int viewType) {
	            super(convertView);
	            _id = viewType;
				play = convertView.findViewById(R.id.play);
		    	sinopsis_title = convertView.findViewById(R.id.sinopsis_title);
		    	download = (ImageView)convertView.findViewById(R.id.download);
		    	play_title = (TextView)convertView.findViewById(R.id.play_title);
		    	server = (TextView)convertView.findViewById(R.id.server);
	        }
	    }
	}
	
	private void playVideoOnLocalDevice(String url, String title,MovieLink link){
		Intent _intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		_intent.putExtra("title", movie.name);
		_intent.putExtra("subtitle", title);
		_intent.putExtra("link_id", link.id);
		_intent.putExtra("referral",VideoProvider.getReferal(link));
		Utilities.log("Ref: " + VideoProvider.getReferal(link));
		_intent.setDataAndType(Uri.parse(url), "video/*");
		startActivity(_intent);
	}

	private void playVideoOnRemoteScreen(String url, String title){
       // The cast manager is released before the cast activity starts; that activity gets the URL,
       // texts and picture in a Bundle.
       castManager.unsetCastManager();
		Bundle b = new Bundle();
		b.putString("movie_id",movie_id);
		b.putString("url",url);
		b.putString("title",movie.name);
		b.putString("description",title);
		b.putString("icon",movie.picture);
		Router.startMovieCastActivity(this,b);

	}

	/**
	 * Shows an indeterminate, cancelable progress dialog stored in wait; if building or showing it
	 * throws, a long toast with the same text appears instead and wait keeps its previous value.
	 */
	private void showLoader() {
		try {
			wait = new MaterialDialog.Builder(this)
					.theme(Theme.LIGHT)
					.title(getString(R.string.getting_link_alert))
					.content(R.string.whait)
					.progress(true, 0)
					.cancelable(true)
					.build();

			wait.show();
		} catch (Exception ex) {
			Dialogs.getCustomToast(R.layout.munix_layout_custom_toast,
					this,
					R.drawable.ic_action_wait,
					getResources().getString(R.string.getting_link_alert),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Kept in a field so the listener's onAdLoaded can show this same instance.
	 */
	InterstitialAd interstitialAd;

	/**
	 * The lookup thread starts only after the interstitial has failed to load or been closed, or
	 * right away when no interstitial is returned, while the loader dialog stays up. The thread
	 * reports to vidHandler with what 1 and the URL, or what 2 on an empty URL or any error.
	 */
	public void playVideo(final MovieLink l) {
		final Handler vidHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (wait != null) {
						wait.cancel();
					}
					if (msg.what == 1) {
						final String url = msg.obj.toString();
						// video_converting comes back in place of a URL and only triggers an
						// informational dialog.
						if (url.equals("video_converting")) {
							MaterialDialog.Builder builder = new MaterialDialog.Builder(MovieLinksActivity.this)
									.title(getString(R.string.converting_video))
									.content(getString(R.string.converting_video_msg))
									.positiveText(getString(R.string.ok));
							builder.show();
						} else {
							// Casting is offered only when a cast device was counted and the
							// platform is neither pow nor NOWVIDEO; choice 0 plays locally and
							// choice 1 casts, behind a one-time beta notice stored as
							// cast_beta_help_showed.
							if (castManager.totalDevices > 0 && !l.platform.equals("pow") && !l.platform.equals(VideoProvider.NOWVIDEO)) {
								try {
									new MaterialDialog.Builder(MovieLinksActivity.this)
											.title(getString(R.string.play_on_title))
											.items(R.array.play_on)
											.itemsCallback(new MaterialDialog.ListCallback() {
												@Override
												public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
													switch (which) {
														case 0:
															playVideoOnLocalDevice(url, l.title, l);
															break;
														case 1:
															if (!Utilities.readSharedPreference(getApplicationContext(), "cast_beta_help_showed", false)) {
																MaterialDialog.Builder builder = new MaterialDialog.Builder(MovieLinksActivity.this)
																		.title(getString(R.string.cast_beta_title))
																		.content(getString(R.string.cast_beta_content))
																		.positiveText(getString(R.string.agreed))
																		.callback(new MaterialDialog.ButtonCallback() {
																			@Override
																			public void onPositive(MaterialDialog dialog) {
																				dialog.cancel();
																				Utilities.writeSharedPreference(getApplicationContext(), "cast_beta_help_showed", true);
																				playVideoOnRemoteScreen(url, l.title);
																			}
																		});
																builder.build().show();
															} else {
																playVideoOnRemoteScreen(url, l.title);
															}
															break;
													}
												}
											}).show();
								} catch (Exception ex) {
									// If the chooser cannot be shown, playback falls back to this
									// device.
									playVideoOnLocalDevice(url, l.title, l);
								}
							} else {
								playVideoOnLocalDevice(url, l.title, l);

							}
						}

					} else {
						Dialogs.getCustomToast(R.layout.munix_layout_custom_toast,
								MovieLinksActivity.this,
								R.drawable.ic_action_error,
								getString(R.string.error_getting_link),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception ex) {

				}
			}
		};

		final Thread getMovieTask = new Thread() {
			public void run() {
				try {
					MovieLink.updateUsageStatus(MovieLinksActivity.this, l.platform);
					String url = VideoProvider.getMovieUrl(l);

					if (url.length() == 0) {
						vidHandler.sendEmptyMessage(2);
					} else {
						Message msg = vidHandler.obtainMessage(1, url);
						vidHandler.sendMessage(msg);
					}

					// The view count is sent after the result message, so playback does not wait
					// for it.
					Api.sumMovieViews(getApplicationContext(), l.movie_id, getString(R.string.lang));
				} catch (Exception ex) {
					ex.printStackTrace();
					vidHandler.sendEmptyMessage(2);

				} catch (OutOfMemoryError ex) {
					ex.printStackTrace();
					vidHandler.sendEmptyMessage(2);
				}
			}
		};

		interstitialAd = AdsManager.getAdmobInterstitial(this);
		AdsManager.requestAd(interstitialAd);

		showLoader();

		// Starting an already started Thread throws IllegalThreadStateException, which the empty
		// catches absorb if more than one of these callbacks fires.
		if (interstitialAd != null) {
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int i) {
					super.onAdFailedToLoad(i);
					try {
						getMovieTask.start();
					} catch (Exception ex) {

					}
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// A loaded ad is shown at once; the lookup then starts in onAdClosed.
					interstitialAd.show();
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					try {
						getMovieTask.start();
					} catch (Exception ex) {

					}
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					// Records a custom Answers event with the user's system email when the ad
					// sends the user out of the app.
					Answers.getInstance().logCustom(new CustomEvent("Click interstitial").putCustomAttribute("email", YpApp.getUserSystemEmail(getApplicationContext())));
				}
			});
		} else {
			try {
				getMovieTask.start();
			} catch (Exception ex) {

			}
		}
	}
	
	/**
	 * With the DownloadManager service as default, the list is refreshed so the downloading icon
	 * appears, and a link with download_status 0 is queued by starting that service with link_id
	 * and the download_link action; other statuses only get the refresh. Otherwise the URL is
	 * resolved on a background thread and handed to an external manager.
	 */
	public void downloadVideo(final MovieLink l){
		if(DownloadManager.isYpDefaultDownloadManager(this)){
			list.getAdapter().notifyDataSetChanged();
			if(l.download_status==0) {
				Intent intent = new Intent(getApplicationContext(), DownloadManager.class);
				intent.putExtra("link_id", l.id);
				intent.putExtra("action", "download_link");
				startService(intent);
				Dialogs.getCustomToast(R.layout.munix_layout_custom_toast,getApplicationContext(), R.drawable.ic_action_download_light,  "Añadido a la cola de descargas", Toast.LENGTH_LONG).show();
			}
		}else{
			try {
				wait = new MaterialDialog.Builder(this)
						.theme(Theme.LIGHT)
						.title(getString(R.string.getting_link_alert))
						.content(R.string.whait)
						.progress(true, 0)
						.cancelable(true)
						.build();

				wait.show();
			} catch (Exception ex) {
				Dialogs.getCustomToast(R.layout.munix_layout_custom_toast,
						this,
						R.drawable.ic_action_wait,
						getResources().getString(R.string.getting_link_alert),
						Toast.LENGTH_LONG).show();
			}
			final Handler vidHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(wait!=null) {
						wait.cancel();
					}
					if(msg.what == 1) {
						try {
							final String url = msg.obj.toString();
							Intent i = new Intent();
							// The external manager is reached through this custom action;
							// file_name is built from the movie name, the link title, the link id
							// in parentheses and the platform data.
							i.setAction("com.munix.manager.DOWNLOAD");
							i.setDataAndType(Uri.parse(url), "application/*");
							String title = movie.name + " - " + l.title + " ("+l.id+")" + VideoProvider.getPlatformVideoData(l,false);
							i.putExtra("file_name", title);
							startActivity(i);
							// Movie and link get download status 1 only after startActivity
							// succeeded, then the list redraws with the in-progress icon.
							Movie.changeDownloadStatus(MovieLinksActivity.this, movie.id, 1);
							MovieLink.changeDownloadStatus(MovieLinksActivity.this, l.id, 1,-1);
							list.getAdapter().notifyDataSetChanged();
						}catch(Exception ex){
							// Reached when no activity handles the action or building the intent
							// throws; the dialog offers to open a page in the navigator.
							MaterialDialog.Builder builder = new MaterialDialog.Builder(MovieLinksActivity.this)
							.content(getString(R.string.download_manager_user_text))
							.positiveText(getString(R.string.download))
							.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									Router.startNavigator(MovieLinksActivity.this, "http://bit.ly/YouDownloads",true);
								}
							});
							builder.show();
						}
					}else{
						Dialogs.getCustomToast(R.layout.munix_layout_custom_toast,
								MovieLinksActivity.this,
								R.drawable.ic_action_error,
								getString(R.string.error_getting_link),
								Toast.LENGTH_LONG).show();
					}
				}
			};
			Thread getMovieTask = new Thread() {
				public void run() {
					try {
						String url = VideoProvider.getMovieUrl(l);

						if (url.length() == 0){
							vidHandler.sendEmptyMessage(2);
						} else {
							Message msg = vidHandler.obtainMessage(1,url);
							vidHandler.sendMessage(msg);								
						}
						
						Api.sumMovieViews(getApplicationContext(), l.movie_id,getString(R.string.lang));

					} catch (Exception e) {
						vidHandler.sendEmptyMessage(2);
					}catch(OutOfMemoryError e){
						vidHandler.sendEmptyMessage(2);
					}
				}
			};
			getMovieTask.start();
		}
	}

	/**
	 * Links on the ALLMYVIDEOS or vds platforms first get a warning dialog: agreeing plays the
	 * link and the neutral button opens an information page in the navigator. All other links play
	 * directly.
	 */
	public void checkVidspotRestriction(final MovieLink link) {
		if ((link.platform.equals(VideoProvider.ALLMYVIDEOS) || link.platform.equals("vds"))) {
			MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
					.title(getString(R.string.vidspot_title))
					.content(getString(R.string.vidspot_msg))
					.positiveText(getString(R.string.agreed))
					.neutralText(getString(R.string.learn_more))
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onNeutral(MaterialDialog dialog) {
							super.onNeutral(dialog);
							Router.startNavigator(MovieLinksActivity.this, "http://www.movieapp.example/androidvpn/", true);
						}

						@Override
						public void onPositive(MaterialDialog dialog) {
							dialog.cancel();
							playVideo(link);
					}
			});

			builder.build().show();

		} else {
			playVideo(link);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Casts the adapter to MovieRecyclerAdapter to read the link at that position.
		final MovieLink link = ((MovieRecyclerAdapter)list.getAdapter()).getItem(position);
		checkVidspotRestriction(link);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Utilities.log("onCreateOptionsMenu create");
		// isSerie keeps its initial false until paintMovie has run, so the menu is only inflated
		// when this runs after that.
		if (isSerie) {
			// Collects platform info, the series flag, the viewed state and pair into a custom
			// Answers event.
			StringBuffer buf = PlatformInfo.createMessage();
			buf.append("-IS Serie: " + isSerie);
			buf.append("-IS Viewed: " + Movie.isSerieViewed(this, pair));
			buf.append("-Pair: " + pair);
			Answers.getInstance().logCustom(new CustomEvent("MovieLinksActivity:OnCreateOptionsMenu")
					.putCustomAttribute("Data", buf.toString()));
			Utilities.log("onCreateOptionsMenu isSerie");
			getMenuInflater().inflate(R.menu.links, menu);
			MenuItem item = menu.findItem(R.id.eye);
			// The eye item shows the action the next tap performs: unmark when already viewed,
			// mark otherwise.
			if (Movie.isSerieViewed(this, pair)) {
				item.setIcon(R.drawable.mark_as_not_see);
				item.setTitle("Marcar como no vista");
			} else {
				item.setIcon(R.drawable.mark_as_see);
				item.setTitle("Marcar como vista");
			}
		} else {
			Utilities.log("onCreateOptionsMenu != isSerie");
		}

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		} else if (item.getItemId() == R.id.eye) {
			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					supportInvalidateOptionsMenu();
				}
			};

			// Status 1 marks as viewed and 0 as not viewed, always the opposite of the current
			// state; the cap of the first link matches the one in pair. Once the call returns, the
			// main-thread handler invalidates the menu so onCreateOptionsMenu reads the new state.
			Thread doIt = new Thread() {
				public void run() {
					int status = 0;
					if (!Movie.isSerieViewed(getApplicationContext(), pair)) status = 1;
					Api.changeSerieViewedStatus(getApplicationContext(), movie.id, "" + movie.links.get(0).cap, status);
					mHandler.sendEmptyMessage(1);
				}
			};
			doIt.start();

		}

		return super.onOptionsItemSelected(item);
	}
}
