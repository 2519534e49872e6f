/*
 * Shows movie search results for the "query" extra in a grid. requestMovies queues a task on
 * mExecutorService that checks connectivity, fetches results with Api.searchMovies and parses them
 * with Gson. It then stores them via setOnDatabase and posts to a Handler. Message 1 carries the
 * list, or nothing on any failure, and message 2 means there is no connection. The handler fills
 * the grid, with a tap opening MovieActivity for that movie id, or shows a toast; in every case
 * the loader fades out.
 */
package com.quavivan.playview.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.quavivan.playview.R;
import com.quavivan.playview.core.AdsManager;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Tracking;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.material.activities.MovieActivity;
import com.quavivan.playview.material.adapters.MoviesListAdapter;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.Movies;
import com.quavivan.playview.util.Dialogs;
import com.quavivan.playview.util.Effect;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.util.mExecutorService;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

public class SearchActivity extends YpActivity {
	/**
	 * Stays empty when no extra is given. The search still runs with "" and is tracked as "Search
	 * ".
	 */
	private String query = "";
	private  MoviesListAdapter adapter;
	private  View loader;
	private  GridView gridView;
	private final Gson gson = new Gson();

	@Override
	public void onResume() {
	    super.onResume();
	    AdsManager.drawBanner(this, findViewById(R.id.adsView));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search);
	    
	    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    setSupportActionBar(toolbar);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
        Bundle bundle = getIntent().getExtras();
        if ((bundle != null) && (bundle.getString("query") != null)) {
      		query = bundle.getString("query");
      	    getSupportActionBar().setTitle(query);
        }
        
        Tracking.trackView(this, "Search " + query);
        loader = findViewById(R.id.loader);
        gridView = (GridView) findViewById(R.id.gridView);
        // Uses three columns when the tablet resource reads "true".
        if(getString(R.string.tablet).equals("true"))
            gridView.setNumColumns(3);
        
		requestMovies(query);
	}
	
	private void requestMovies(String query) {
		// Created in onCreate on the main thread, so handleMessage may touch the views.
		final Handler mHandler = new Handler() {
	        public void handleMessage(Message msg) {
	        	if (msg.what == 1) {
		        	@SuppressWarnings({ "unchecked" })
					final ArrayList<Movie> movies = (ArrayList<Movie>) msg.obj;
		        	// A null obj, from a failed fetch or parse, and an empty list both show "no
		        	// results" and close the screen.
		        	if(movies != null && movies.size() > 0){
		        		adapter = new MoviesListAdapter(SearchActivity.this, movies, false);
			            gridView.setAdapter(adapter);
			            
			    		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    		    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
			    		    	Movie m = adapter.getItem(position);
			    				Intent i = new Intent(v.getContext().getApplicationContext(),
			    								MovieActivity.class);
			    		  	  	i.putExtra("movie_id", m.id);
			    		  	  	startActivity(i);
			    		    }
			    		});
		        	} else {
		        		Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, 
								SearchActivity.this, 
								R.drawable.ic_action_find, 
								getString(R.string.no_results),
								Toast.LENGTH_LONG).show();
		        		finish();
		        	}
	        	} else
	        		Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, 
								SearchActivity.this, 
								R.drawable.ic_action_wifi, 
								getString(R.string.no_internet_alert),
								Toast.LENGTH_LONG).show();
	        	Effect.disappear(loader, 300);
	        }
	    };
	    
	    mExecutorService.addTask(new Runnable() {
	    	public void run() {
	        	if (Utilities.haveInternetConnection(getApplicationContext())) {
		          	try {
		          		Reader reader = new InputStreamReader
		          				(Api.searchMovies(getApplicationContext(), query,
		          								  getString(R.string.lang)));
		          		JsonReader jsonReader = new JsonReader(reader);
			    		Movies movies = gson.fromJson(jsonReader , Movies.class);
			    		// The message is obtained before the database save but sent after it. If
			    		// the save throws, the catch sends an empty message 1 instead, which reads
			    		// as no results.
			    		Message msg = mHandler.obtainMessage(1, movies.movies);
			    		movies.setOnDatabase(getApplicationContext());
			    		mHandler.sendMessage(msg);
		          	} 
		          	catch (Exception e) {
		          		mHandler.sendEmptyMessage(1);
		          	}
	        	}
	        	else
	        		mHandler.sendEmptyMessage(2);
	    	}
	    });
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the screen; the item is still passed to super.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
