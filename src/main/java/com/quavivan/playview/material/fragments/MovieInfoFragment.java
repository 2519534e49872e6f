/*
 * Movie detail screen: a scrollable list whose adapter shows one movie and its related movies,
 * with a toolbar that fades in as the list scrolls. movie_id and chapter are public fields set
 * from outside, saved and restored across recreation. onActivityCreated only prepares the list,
 * and each onResume calls resume to load data. resume starts a worker thread that fetches the
 * movie and then the related movies, posting messages to a main-thread Handler that rebuilds the
 * adapter on each message. When a chapter was given, the first rebuild that finds its link opens
 * that chapter's links screen once.
 */
package com.quavivan.playview.material.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.quavivan.playview.R;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Fragment;
import com.quavivan.playview.core.Router;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.material.activities.MovieActivity;
import com.quavivan.playview.material.adapters.MovieInfoAdapter;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.MovieLink;
import com.quavivan.playview.model.Movies;
import com.quavivan.playview.util.Effect;
import com.quavivan.playview.util.Utilities;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

public class MovieInfoFragment extends Fragment implements ObservableScrollViewCallbacks{

	public Movie movie;
	/**
	 * Null until fetched; while it stays null, each resume asks the server again.
	 */
	ArrayList<Movie> relatedMovies = null;
	/**
	 * Set once the chapter links screen has opened, so later rebuilds and resumes don't open it
	 * again.
	 */
	public boolean isNotificationHandled;
	private View loader;
	private LinearLayoutManager layoutManager;
	private ObservableRecyclerView list;
	private MovieInfoAdapter adapter;
    public String movie_id = "";
    public String chapter;

    public boolean yearEnabled;
    public String yearValue;
    public boolean serverEnabled;
    public String serverValue;
    public boolean langEnabled;
    public String langValue;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("movie_id", movie_id);
        savedInstanceState.putString("chapter", chapter);
    }

    @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
	{
	        return inflater.inflate(R.layout.layout_recycler_obs, null);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); Utilities.warnlog("MovieInfoFragment created");
        if(savedInstanceState != null)
        {
            movie_id = savedInstanceState.getString("movie_id");
            chapter = savedInstanceState.getString("chapter");
        }
        Utilities.warnlog("MovieInfoFragment movie_id " + movie_id);
        Utilities.warnlog("MovieInfoFragment chapter " + chapter);

		list = (ObservableRecyclerView) getView().findViewById(R.id.list);
		list.setScrollViewCallbacks(this);
		
		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		list.setLayoutManager(layoutManager);
		list.setHasFixedSize(true);
		loader = findViewById(R.id.loader);
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		try{
			int baseColor = getResources().getColor(R.color.primaryColor);
			// alpha grows linearly with scroll and is capped at 1: if the 270 converts to 540
			// pixels, scrollY 270 gives 0.5 and scrollY 600 gives 1.
			float alpha = Math.min(1, (float) scrollY / Utilities.getPixels(getActivity(), 270));

            ((MovieActivity) getSupportActivity()).mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
			// The title shows only at full opacity. A host that is not a MovieActivity, or a null
			// movie, throws, and the catch drops the update.
			getSupportActivity().getSupportActionBar().setTitle(alpha == 1 ? movie.name : "");
		}catch(Exception e){
			
		}
	}

	@Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }
	
	/**
	 * Refreshes any current adapter at once, then reloads in the background.
	 */
	public void resume() {
		try
		{
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}catch(final Exception e2){

		}

		final Handler mHandler = new Handler() { 
		 @Override public void handleMessage(final Message msg) 
		 {
            try
            {
                // Only message 1 carries related movies and hides the loader; messages 0 and -1
                // just rebuild with the current movie and list.
                if(msg.what == 1)
                {
                    relatedMovies = (ArrayList<Movie>)msg.obj;
                    Effect.disappear(loader, 300);
                }
	           	
			 	// The scroll position is saved before the adapter is replaced and restored at the
			 	// end, so rebuilds keep the list where it was.
			 	Parcelable state = layoutManager.onSaveInstanceState();

	        	adapter = new MovieInfoAdapter(getActivity(), movie, relatedMovies);
	        	list.setAdapter(adapter);

				if(!isNotificationHandled && !TextUtils.isEmpty(chapter))
				{
					try {
	            		// chapter must be a number string; a non-numeric one throws inside this
	            		// try and is only printed.
	            		MovieLink l = MovieLink.getLink(getActivity(), Integer.valueOf(chapter));
	            		if(l != null && !TextUtils.isEmpty(l.title))
	            		{
	            			isNotificationHandled = true;
                            Utilities.warnlog("MovieInfoFragment l.title " +l.title);
	            			Router.startMovieLinksActivity(getActivity(), l.title, MovieInfoFragment.this.movie_id);
	            		}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
            	
            	// -1 comes from a failure fetching the movie or from the outer related-movies
            	// block; the screen shows an error toast and closes.
            	if(msg.what == -1)
            	{
	            	try {
						YpActivity.showErrorToast(getActivity());
						getActivity().finish();
					} catch (final Exception e) {
						e.printStackTrace();
					}
            	}
	           	
	    		layoutManager.onRestoreInstanceState(state);
            }catch(final Exception e){}
		 }};
				
		 // Worker thread. The movie is fetched only while null and related movies only while null,
		 // so later resumes skip the network. Until the activity hands over the movie id the movie
		 // stays null, so no related movies are asked for a blank movie.
		 new Thread(){ public void run(){ 
			 // Each message 0 rebuilds the adapter, so the screen updates before and after each
			 // fetch, showing the movie as soon as it arrives.
			 mHandler.sendEmptyMessage(0);
			 try
			 {			 
                if(movie == null && !TextUtils.isEmpty(movie_id))
                    movie = Movie.getMovie(getActivity(), movie_id, false);
                mHandler.sendEmptyMessage(0);
			 }catch(Exception e)
			 {
				 try{e.printStackTrace();}catch(final Exception e1){
					 e1.printStackTrace();
				 }
				 mHandler.sendEmptyMessage(-1);
				 return;
			 }

			 try
			 {
            	if(relatedMovies == null)
            	{		                    	
                    Message msg = new Message();
                    
            		try
                    {
                    	mHandler.sendEmptyMessage(0);

                    	// Needs movie to be non-null; otherwise the exception is caught below,
                    	// message 0 is sent and the thread ends.
                    	Reader reader = new InputStreamReader(Api.getRelatedMovies(getSupportActivity(), movie.category_name, movie.id, getString(R.string.lang)));
                        JsonReader jsonReader = new JsonReader(reader);
                        Gson gson = new Gson();
                        Movies movies = gson.fromJson(jsonReader, Movies.class);
                        
                        // Built before the database write, so a failed write still delivers the
                        // list through finally.
                        msg = mHandler.obtainMessage(1, movies.movies );
                        
                        Movies.setOnDatabase(getActivity(), movies.movies);
	            	}
            		catch(final Exception e){
                    	try{e.printStackTrace();}catch(final Exception e1){}
                    	mHandler.sendEmptyMessage(0);
                    	return;
                    }
                    catch (OutOfMemoryError e)
                    {
                        mHandler.sendEmptyMessage(0);
                        return;
                    }
                    finally{
                    	// Runs on every exit, including the returns in the catches; before
                    	// obtainMessage it is a blank message with what 0.
                    	mHandler.sendMessage(msg);
                    }
            	}
            	else {
					mHandler.sendEmptyMessage(0);
				}
			 }
			 catch(final Exception e){
				 e.printStackTrace();
				 mHandler.sendEmptyMessage(-1);
			 }
		 }}.start();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
        resume();
	}

}
