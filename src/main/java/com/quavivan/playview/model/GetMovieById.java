package com.quavivan.playview.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson shape holding a movies list, left empty when the key is absent.
 */
public class GetMovieById{
    @SerializedName("movies")
    public List<Movie> movies = new ArrayList<Movie>();
}
