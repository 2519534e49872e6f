/*
 * Shows the signed-in user's profile in a scrolling list. On activity creation a background thread
 * reloads the stored user from the Api, adds local download and following counts, and saves the
 * result. A main-thread Handler then builds the ProfileAdapter, and a second thread loads the
 * user's activity movies. Section switches go through onChangeSection, which runs an AsyncTask
 * that loads favorites or follows from the Api (stored via Movies.setOnDatabase) or downloads from
 * local storage. While the fragment is resumed, download progress broadcasts reload the downloads
 * section, and scrolling fades in the toolbar color and title.
 */
package com.quavivan.playview.material.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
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
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.material.activities.ProfileActivity;
import com.quavivan.playview.material.adapters.ProfileAdapter;
import com.quavivan.playview.material.interfaces.ProfileInterface;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.Movies;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.service.DownloadManager;
import com.quavivan.playview.util.Effect;
import com.quavivan.playview.util.Utilities;

import de.greenrobot.event.EventBus;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment implements ObservableScrollViewCallbacks,ProfileInterface {
    /**
     * Starts as the stored user and is replaced by the refreshed one before drawing. drawProfile
     * and onScrollChanged read it for the adapter and the title.
     */
    private WebUser user;
    /**
     * Null until drawProfile runs. The section tasks use it unchecked, while the receiver checks
     * for null first.
     */
    private ProfileAdapter mProfileAdapter;
    private ObservableRecyclerView list;
    private LinearLayoutManager layoutManager;
    private View loader;
    private DataUpdateReceiver dataUpdateReceiver;
    long initialTime = System.currentTimeMillis();

    /**
     * Section opened right after the first draw; null or empty keeps the adapter's own starting
     * section.
     */
    private String goSection;
    public ProfileFragment()
    {
    };
    public ProfileFragment(String goSection)
    {
        this.goSection=goSection;
    };

    @Override
    public void onResume() {
        super.onResume();

        // One receiver is reused across resumes. It is registered here and unregistered in
        // onPause, so it only hears broadcasts between the two.
        if (dataUpdateReceiver == null) dataUpdateReceiver = new DataUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter("UPDATE_DOWNLOAD_PROGRESS");
        getActivity().registerReceiver(dataUpdateReceiver, intentFilter);
    }


    @Override
    public void onPause() {
        super.onPause();
        if (dataUpdateReceiver != null) getActivity().unregisterReceiver(dataUpdateReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_recycler_obs,null);
        list = (ObservableRecyclerView) v.findViewById(R.id.list);
        list.setScrollViewCallbacks(this);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        loader = v.findViewById(R.id.loader);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because the worker thread needs getActivity() and
        // the list must already exist when drawing.
        refreshProfile();
    }

    private void refreshProfile()
    {
        // The Handler is created on the calling main thread, so handleMessage can touch views.
        // what 1 means the refreshed user is ready; any other value shows the error toast.
        final Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==1)
                {
                    Utilities.log("Profile start draw");
                    drawProfile();
                    // Posts the plain string "login" on the default EventBus after each successful
                    // draw.
                    EventBus.getDefault().post("login");
                }
                else
                {
                    YpActivity.showErrorToast(getActivity());
                }
            }
        };
        Thread mThread = new Thread(){
            @Override
            public void run() {
                try{
                    // The stored user supplies the id to fetch. Any exception sends what 0, which
                    // shows the error toast.
                    user = WebUser.getUser(getActivity());
                    WebUser refreshedUser = Api.getUserById(getActivity().getApplicationContext(),user.id,getString(R.string.lang));
                    // Both counts come from local storage and overwrite whatever the server sent,
                    // stored as strings.
                    refreshedUser.downloads_number = String.valueOf(Movie.getDownloadsNumber(getActivity()));
                    refreshedUser.following_number = String.valueOf(Movie.getFollowingSeries(getActivity()));
                    // Only a user with an email is saved and drawn. Otherwise the error toast
                    // shows.
                    if(!TextUtils.isEmpty(refreshedUser.email)){
                        Utilities.log("Profile email "+refreshedUser.email);
                        refreshedUser.saveUser(getActivity().getApplicationContext());
                        user = refreshedUser;
                        mHandler.sendEmptyMessage(1);
                    }
                    else{
                        mHandler.sendEmptyMessage(0);
                    }
                }
                catch(Exception e){
                    mHandler.sendEmptyMessage(0);
                };

            }
        };
        mThread.start();
    }
    /**
     * A new adapter is built on each call. goSection is applied before the loader fades out (300
     * passed to Effect.disappear), and the activity list is only requested after the profile is on
     * screen.
     */
    private void drawProfile()
    {
        mProfileAdapter = new ProfileAdapter(user,null,this);
        list.setAdapter(mProfileAdapter);
        if(!TextUtils.isEmpty(goSection)) {
            onChangeSection(goSection);
        }
        Effect.disappear(loader,300);
        requestActivity();
    }
    /**
     * Loads page 1 of the user's activity on a worker thread, parses it with Gson and stores the
     * movies. It then hands the Movies object to the main thread as msg.obj with what 1; any
     * failure sends -1, which makes the adapter show the loading-error text.
     */
    private void requestActivity()
    {
        final Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try{
                    if(msg.what==-1){
                        mProfileAdapter.setErrorLoading(true,getString(R.string.error_loading_data));
                    }
                    else{
                        Movies m =(Movies)msg.obj;
                        mProfileAdapter.setActivity((ArrayList<Movie>) m.movies);
                    }
                }
                catch (Exception e){};

            }
        };
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Message msg = mHandler.obtainMessage();
                    Movies movies = new Gson().fromJson(new JsonReader(new InputStreamReader(Api.getUserActivity(getSupportActivity(), 1,getString(R.string.lang)))), Movies.class);
                    Movies.setOnDatabase(getActivity(), movies.movies);
                    msg.obj = movies;
                    msg.what=1;
                    mHandler.sendMessage(msg);
                }
                catch(Exception e){
                    mHandler.sendEmptyMessage(-1);
                };

            }
        });
        mThread.start();
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        try{
            Resources resources = getResources();
            ActionBar actionBar= getSupportActivity().getSupportActionBar();
            // Change alpha of overlay
            float flexibleRange = Utilities.getPixels(getActivity(), 240);
            int baseColor = resources.getColor(R.color.primaryColor);

            float alpha = Math.min(1, scrollY / flexibleRange);
            ((ProfileActivity)getSupportActivity()).mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));

            // The title is set only at full opacity: first and last name when first_name is
            // non-empty, otherwise the username.
            actionBar.setTitle(alpha==1 ? !TextUtils.isEmpty(user.first_name) ? user.first_name+" "+user.last_name : user.username : "");
        }
        catch (Exception e){};

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * section must be non-null. "favorites" and "downloads" use dedicated subclasses; every other
     * name uses the base task, which fetches only for "following_series".
     */
    @Override
    public void onChangeSection(String section) {
        if(section.equals("favorites")){
            new ChangeToFavoritesSectionTask().execute();
        }
        else if(section.equals("downloads")){
            new ChangeToDownloadsSectionTask().execute();
        }
        else{
            new ChangeSectionAsyncTask(section).execute();
        }
    }

    /**
     * Replaces only the loading step, so the base pre- and post-steps still set the section. A
     * failed request returns null, which is what the adapter receives.
     */
    private class ChangeToFavoritesSectionTask extends ChangeSectionAsyncTask{
        public ChangeToFavoritesSectionTask(){
            super("favorites");
        }
        @Override
        protected List<Movie> doInBackground(Void... voids) {
            List<Movie> response = null;
            try{
                Movies movies = new Gson().fromJson(new JsonReader(new InputStreamReader(Api.getUserFavorites(getSupportActivity(),getString(R.string.lang)))), Movies.class);
                Movies.setOnDatabase(getActivity().getApplicationContext(), movies.movies);
                response = movies.movies;
            }
            catch(Exception e){};
            return response;
        }

    }
    /**
     * Reads downloads from local storage. The base task's onPreExecute skips clearing this section
     * when the app's own download manager is the default.
     */
    private class ChangeToDownloadsSectionTask extends ChangeSectionAsyncTask{
        public ChangeToDownloadsSectionTask(){
            super("downloads");
        }
        @Override
        protected List<Movie> doInBackground(Void... voids) {
            List<Movie> response = null;
            try{
                response = Movie.getDownloads(getActivity().getApplicationContext());
            }
            catch(Exception e){};
            return response;
        }

    }
    /**
     * onPreExecute sets the section with a null list before loading, and onPostExecute sets it
     * again with the loaded list, both on the main thread.
     */
    private class ChangeSectionAsyncTask extends AsyncTask<Void,Void,List<Movie>>
    {
        private String section;
        public ChangeSectionAsyncTask(String section)
        {
            this.section =section;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // For "downloads" under the app's default download manager, the current list stays
            // visible until the reload finishes instead of being reset to null first.
            if(DownloadManager.isYpDefaultDownloadManager(getActivity())){
                if(!section.equals("downloads")){
                    mProfileAdapter.setSection(section,null);
                }
            }
            else{
                mProfileAdapter.setSection(section,null);
            }
        }
        @Override
        protected List<Movie> doInBackground(Void... voids) {
            List<Movie> response = null;
            try{
                // Follows are fetched only while the adapter has none. Otherwise, and for any
                // other section name, the task returns null.
                if(section.equals("following_series") && mProfileAdapter.following_series==null){
                    Movies movies = new Gson().fromJson(new JsonReader(new InputStreamReader(Api.getUserFollows(getSupportActivity(),getString(R.string.lang)))), Movies.class);
                    Movies.setOnDatabase(getActivity().getApplicationContext(), movies.movies);
                    response = movies.movies;
                }
            }
            catch(Exception e){};
            return response;

        }

        @Override
        protected void onPostExecute(List<Movie> movies) {
            super.onPostExecute(movies);
            try{
                mProfileAdapter.setSection(section,(ArrayList<Movie>)movies);
            }
            catch (Exception e){};

        }
    }

    /**
     * On every "UPDATE_DOWNLOAD_PROGRESS" broadcast it reruns the downloads task, but only while
     * the adapter is showing "downloads".
     */
    private class DataUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("UPDATE_DOWNLOAD_PROGRESS")) {
                if (mProfileAdapter != null && mProfileAdapter.section != null && mProfileAdapter.section.equals("downloads")) {
                    Utilities.log("UPDATE_PROGRESS Downloads");
                    onChangeSection("downloads");
                }
            }
        }
    }
}
