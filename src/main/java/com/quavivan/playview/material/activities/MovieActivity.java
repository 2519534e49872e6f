/*
 * Shows the detail screen for one movie or series inside a MovieInfoFragment. onCreate reads the
 * id, the year/lang/server flags and values, and a pending chapter, taking them from saved state
 * or else from the launch extras. It attaches the fragment, then loads the movie on a worker
 * thread from Api, storing it with Movies.setOnDatabase, or falls back to the stored copy. In both
 * cases a main-thread Handler copies every field into the fragment, calls resume and rebuilds the
 * options menu. That menu adds items only once movie is set.
 */
package com.quavivan.playview.material.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quavivan.playview.R;
import com.quavivan.playview.core.AdsManager;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Tracking;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.material.fragments.MovieInfoFragment;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.Movies;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.util.Dialogs;

import java.util.ArrayList;

public class MovieActivity extends YpActivity {

	public Toolbar				mToolbar;
	/**
	 * Stays "" when the activity is started without a movie_id extra.
	 */
	private String				movie_id = "";
	
    /**
     * These three flags and their matching values are not used here; they are only saved, restored
     * and handed on to the fragment.
     */
    boolean yearEnabled;
    boolean langEnabled;
    boolean serverEnabled;
	
    String yearValue;
    String langValue;
    String serverValue;
    
	MovieInfoFragment mMovieInfoFragment;
	
	String chapter;
	/**
	 * Null until the worker thread finishes; onCreateOptionsMenu adds nothing while it is null.
	 */
	Movie movie;

	/**
	 * Every key written here is read back under the same name in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);

		icicle.putString("movie_id", movie_id);
		icicle.putString("year_value", yearValue);
		icicle.putString("lang_value", langValue);
		icicle.putString("server_value", serverValue);
		icicle.putBoolean("year_enabled", yearEnabled);
		icicle.putBoolean("lang_enabled", langEnabled);
		icicle.putBoolean("server_enabled", serverEnabled);
		// A chapter whose links have already opened is not opened again
		if (!mMovieInfoFragment.isNotificationHandled)
			icicle.putString("chapter", chapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_movie_activity);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");

		Tracking.trackView(this, "Ver ficha película");

		// Saved state takes precedence over the intent, so recreating the activity keeps the
		// restored values instead of the original extras.
		if (savedInstanceState != null) {
			movie_id = savedInstanceState.getString("movie_id");
			yearEnabled = savedInstanceState.getBoolean("year_enabled");
			langEnabled = savedInstanceState.getBoolean("lang_enabled");
			serverEnabled = savedInstanceState.getBoolean("server_enabled");
			yearValue = savedInstanceState.getString("year_value");
			langValue = savedInstanceState.getString("lang_value");
			serverValue = savedInstanceState.getString("server_value");
			chapter = savedInstanceState.getString("chapter");
		} else {
			Bundle bundle = getIntent().getExtras();
			// Extras are used only when they carry a movie_id; otherwise every field keeps its
			// default (false, null or "").
			if (bundle != null && bundle.getString("movie_id") != null) {
				movie_id = bundle.getString("movie_id");
				yearEnabled = bundle.getBoolean("year_enabled");
				langEnabled = bundle.getBoolean("lang_enabled");
				serverEnabled = bundle.getBoolean("server_enabled");
				yearValue = bundle.getString("year_value");
				langValue = bundle.getString("lang_value");
				serverValue = bundle.getString("server_value");
				chapter = bundle.getString("chapter");
			}
		}

		mMovieInfoFragment = new MovieInfoFragment();
		// The fragment is attached empty; its fields are filled only when the handler runs after
		// the load.
		getSupportFragmentManager().beginTransaction().replace(R.id.frame, mMovieInfoFragment).commit();
		
		// Ignores msg.what; the worker sends exactly one message, from its finally block.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mMovieInfoFragment.movie_id = movie_id;
				mMovieInfoFragment.movie = movie;
				mMovieInfoFragment.yearEnabled = yearEnabled;
				mMovieInfoFragment.langEnabled = langEnabled;
				mMovieInfoFragment.serverEnabled = serverEnabled;
				mMovieInfoFragment.chapter = chapter;
				mMovieInfoFragment.yearValue = yearValue;
				mMovieInfoFragment.langValue = langValue;
				mMovieInfoFragment.serverValue = serverValue;
				// Called only after all fields are assigned, so the fragment sees the loaded movie
				// and the filter values together.
				mMovieInfoFragment.resume();

				// Rebuilds the menu now that movie may be set, so the follow, favorite and share
				// items appear.
				supportInvalidateOptionsMenu();
			}
		};

		new Thread() {
			public void run() {
				try {
					movie = Api.getMovieById(MovieActivity.this, movie_id, getString(R.string.lang));

					// setOnDatabase takes a list, so the single movie is wrapped in a one-element
					// list.
					Movies m = new Movies();
					m.movies = new ArrayList<Movie>();
					m.movies.add(movie);
					Movies.setOnDatabase(MovieActivity.this, m.movies);

				} catch (Exception e) {
					// Fall back to the locally stored copy
					movie = Movie.getMovie(MovieActivity.this, movie_id, false);
				} finally {
					// Runs on success and on failure alike, so the fragment is always updated
					// once.
					mHandler.sendEmptyMessage(1);
				}
			}
		}.start();
		AdsManager.requestBanner(this, (ViewGroup) findViewById(R.id.adsView)); 
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Replaces the fragment again on every resume; any exception from the transaction is
		// ignored.
		try { 
			if (mMovieInfoFragment != null) 
				getSupportFragmentManager().beginTransaction().replace(R.id.frame, mMovieInfoFragment).commit();
		} catch (Exception e) {}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// Finishes the activity and reports the item as unhandled.
			return false;
		
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(movie != null) {
			// A has_chapters value of 1 marks a series; only series get the follow item, and only
			// for a logged-in user.
			Boolean isSerie = movie.has_chapters == 1 ? true : false;
			if (isSerie && WebUser.isLogged(this)) {
				// Each toggle's toast uses the icon of the opposite action, which is the icon the
				// menu item shows after it is rebuilt.
				if (Movie.isFollow(getApplicationContext(), movie_id)) {
					menu.add(getString(R.string.unfollow_serie)).setIcon(R.drawable.action_unfollow)
							.setOnMenuItemClickListener(new OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem arg0) {
									// Sends "0" to unfollow and "1" to follow; invalidating the
									// menu then rebuilds it, so the item switches between follow
									// and unfollow.
									Movie.setFollow(getApplicationContext(), movie_id, "0", getString(R.string.lang));
									Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, MovieActivity.this, R.drawable.action_follow, getString(R.string.unfollow_serie_msg), Toast.LENGTH_LONG).show();
									supportInvalidateOptionsMenu();
									return false;
								}
							}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
				} else {
					menu.add(getString(R.string.follow_serie)).setIcon(R.drawable.action_follow).setOnMenuItemClickListener(new OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem arg0) {
							Movie.setFollow(getApplicationContext(), movie_id, "1", getString(R.string.lang));
							Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, MovieActivity.this, R.drawable.action_unfollow, getString(R.string.follow_serie_msg), Toast.LENGTH_LONG).show();
							supportInvalidateOptionsMenu();
							return false;
						}
					}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
				}
			}
			if (WebUser.isLogged(this)) {
				// Works like the follow toggle, with favorite state: "0" removes the movie from
				// favorites, "1" adds it, and the menu is rebuilt after each click.
				if(Movie.isFavorite(getApplicationContext(), movie_id)) {
					menu.add(getString(R.string.action_favorite_remove)).setIcon(R.drawable.ic_action_remove_favorite).setOnMenuItemClickListener(new OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem arg0) {
							Movie.setFavorite(getApplicationContext(), movie_id, "0", getString(R.string.lang));
							Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, MovieActivity.this, R.drawable.ic_action_add_favorite, getString(R.string.action_favorite_removed), Toast.LENGTH_LONG).show();
							supportInvalidateOptionsMenu();
							return false;
						}
					}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
				}
				else {
					menu.add(getString(R.string.action_favorite_add)).setIcon(R.drawable.ic_action_add_favorite).setOnMenuItemClickListener(new OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem arg0) {
							Movie.setFavorite(getApplicationContext(), movie_id, "1", getString(R.string.lang));
							Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, MovieActivity.this, R.drawable.ic_action_remove_favorite, getString(R.string.action_favorite_added), Toast.LENGTH_LONG).show();
							supportInvalidateOptionsMenu();
							return false;
						}
					}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
				}	
			}
			// Share is added for any loaded movie, whether or not the user is logged in.
			menu.add(getString(R.string.action_share)).setIcon(R.drawable.ic_action_social_share)
				.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem arg0) {
						Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						// Fills the __MOVIE__ placeholder in sharing_text with the movie name and
						// __SHARE_URL__ with a fixed share address; the movie name also becomes
						// the subject.
						String shareBody = getString(R.string.sharing_text).replace("__MOVIE__", movie.name).replace("__SHARE_URL__", "http://share.example/ShareAndroid");
						sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, movie.name);
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
						// Wrapping the intent in a chooser makes the user pick the target app each
						// time.
						startActivity(Intent.createChooser(sharingIntent, getString(R.string.action_share)));
						return false;
					}
				}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		// When movie is still null, only the superclass menu is created.
		return super.onCreateOptionsMenu(menu);
	}
}
