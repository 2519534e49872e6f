/*
 * One page of the home slider: shows a featured movie's name, year and duration, and loads its top
 * picture with Picasso. The movie and callbacks come through the constructor. The views are found
 * in onCreateView and filled in onActivityCreated, which runs after it. A tap anywhere on the page
 * passes the movie to the callbacks when they were given.
 */
package com.quavivan.playview.material.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quavivan.playview.R;
import com.quavivan.playview.core.Fragment;
import com.quavivan.playview.material.interfaces.HomeAdapterCallbacks;
import com.quavivan.playview.model.Movie;

public class HomeSliderFeaturedFragment extends Fragment {

    Movie movie;
    TextView movie_title;
    TextView movie_subtitle;
    ImageView featured_image;

    private HomeAdapterCallbacks mHomeAdapterCallbacks;

    /**
     * With this constructor movie and callbacks stay null, so the page shows no text or picture
     * and taps do nothing.
     */
    public HomeSliderFeaturedFragment(){

    }
    public HomeSliderFeaturedFragment(Movie movie, HomeAdapterCallbacks homeAdapterCallbacks){
        this.movie = movie;
        mHomeAdapterCallbacks = homeAdapterCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_slider_featured, null);
        featured_image = (ImageView) v.findViewById(R.id.featured_image);
        movie_title = (TextView) v.findViewById(R.id.movie_title);
        movie_subtitle = (TextView) v.findViewById(R.id.movie_subtitle);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mHomeAdapterCallbacks != null)
                    mHomeAdapterCallbacks.onMovieClick(movie);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(movie != null)
        {
            movie_title.setText(movie.name);
            // For example, year 2010 and duration 95 give "2010 - 95 min".
            movie_subtitle.setText(movie.year + " - " + movie.duration + " min");
            Picasso.with(getActivity()).load("http://images.example/v3/thumb.php?h=400&src=" + movie.picture_top)
                    .placeholder(R.color.placeholder_color)
                    .into(featured_image);
        }
    }
}
