/*
 * Shows the home screen list: fetches the home JSON on a background task, stores each section's
 * movies in the local database, and hands the sections to a HomeFragmentAdapter on the main
 * thread. onActivityCreated sets up the RecyclerView and loader only when a connection exists,
 * then calls requestMovies, which depends on list and loader already being set. A Handler created
 * on the main thread receives the parsed list in msg.obj and hides the loader. The worker also
 * syncs favorites and follows when a web user is logged in. The category name survives recreation
 * through the saved instance state.
 */
package com.quavivan.playview.material.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.quavivan.playview.R;
import com.quavivan.playview.core.AdsManager;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Fragment;
import com.quavivan.playview.core.Tracking;
import com.quavivan.playview.material.adapters.HomeFragmentAdapter;
import com.quavivan.playview.material.interfaces.HomeAdapterCallbacks;
import com.quavivan.playview.model.Home;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.Movies;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.util.Effect;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.util.mExecutorService;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class HomeFragment extends Fragment {
	private final Gson gson = new Gson();
	private RecyclerView list;
	private View loader;
	private String category_name = "";
	private ArrayList<Home.HomeItem> mOriHomeItem;
	private boolean moreRequests = true;
	private Context mContext;
	HomeAdapterCallbacks mHomeAdapterCallbacks;

	private String relatedCategory;
	private String relatedMovieId;

	public HomeFragment() {
	}

	public HomeFragment(HomeAdapterCallbacks homeAdapterCallbacks) {
		this.mHomeAdapterCallbacks = homeAdapterCallbacks;
	}

	public HomeFragment(String category) {
		this.category_name = category;
	}

	public HomeFragment(String movie_id, String related_category) {
		this.category_name = "related_movie";
		// Keeps only the part before the first slash, so "Drama / Thriller" gives "Drama"; a null
		// related_category throws here.
		this.relatedCategory = related_category.split("/")[0].trim();
		this.relatedMovieId = movie_id;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = this.getSupportActivity();
		// The restored name replaces whatever the constructor set, including "related_movie".
		if(savedInstanceState != null)
			category_name = savedInstanceState.getString("category_name");

		// Without a connection the list, layout manager and loader stay null and no request is
		// made.
		if (Utilities.haveInternetConnection(getSupportActivity())) {
			list = (RecyclerView) getView().findViewById(R.id.list);
			final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			list.setLayoutManager(layoutManager);
			list.setHasFixedSize(true);

			this.loader = findViewById(R.id.loader);
			
			requestMovies();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle icicle)
	{
		super.onSaveInstanceState(icicle);

		icicle.putString("category_name", category_name);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.layout_recycler, null);
	}

	public void requestMovies() {
		Tracking.trackView(getActivity(), "Novedades");
		if (Utilities.haveInternetConnection(getSupportActivity()) && moreRequests){
			// Created on the calling thread, here the main thread, so handleMessage may touch
			// views. It ignores msg.what: any message whose obj is a non-empty list replaces the
			// adapter, and every message hides the loader, so a message with a null obj only hides
			// it.
			final Handler mHandler = new Handler() { @Override public void handleMessage(final Message msg) {
                try {
                    mOriHomeItem = (ArrayList<Home.HomeItem>) msg.obj;
                    if(mOriHomeItem != null && mOriHomeItem.size() > 0){
                        HomeFragmentAdapter adapter = new HomeFragmentAdapter(mOriHomeItem, getChildFragmentManager(), mHomeAdapterCallbacks);
                        list.setAdapter(adapter);
                    }

                    Effect.disappear(loader, 300);
                } catch(final Exception e) {}
             }};

            // Runs on the shared executor. The second connectivity check covers a connection lost
            // between scheduling and running; in that case message 2 only hides the loader.
            mExecutorService.addTask(new Runnable() { @Override public synchronized void run() {

                if (Utilities.haveInternetConnection(getSupportActivity()))
                {
                    Message msg = new Message();

                    try {
                        // Construct a Reader from the InputStream
                        Reader reader = new InputStreamReader(Api.getHome(getSupportActivity(), getString(R.string.lang)));

                        // Create a JsonReader from the Reader
                        JsonReader jsonReader = new JsonReader(reader);

                        // Read the JSON data and turn it into Java objects
                        Home home = gson.fromJson(jsonReader, Home.class);
                        // An empty answer gives a null home, which sends message 1 without a list.
                        msg = mHandler.obtainMessage(1, home != null ? home.homeItems : null);

                        // Each section's movies are written to the database before the favorites
                        // and follows sync below runs.
                        if (home != null && home.homeItems != null && home.homeItems.size() > 0)
                            for(Home.HomeItem item : home.homeItems)
                                Movies.setOnDatabase(mContext, item.movies);

                        if(WebUser.isLogged(getActivity()))
                        {
                            // Process changes on favorite list remotely
                            Movie.updateFavoritesRemote(getActivity(), getString(R.string.lang));

                            // Process changes on follow list remotely
                            Movie.updateFollowsRemote(getActivity(), getString(R.string.lang));
                        }
                    } catch(final Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(1);
                    } finally{
                        // Sends whichever message was built; if parsing failed before
                        // obtainMessage, msg is the blank Message created above, which the handler
                        // treats like any message without a list.
                        mHandler.sendMessage(msg);
                    }
                } else
                    mHandler.sendEmptyMessage(2); 
            }});
       	}
		
		// Runs on every call, even without a connection, and reads getView, so the fragment's view
		// must already exist.
		AdsManager.drawBanner(getSupportActivity(), getView().findViewById(R.id.adsView));
	}
}
