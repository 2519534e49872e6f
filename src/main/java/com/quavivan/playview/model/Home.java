package com.quavivan.playview.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson shape for a home response: a list of items, each with a title and a movies list, all
 * defaulting to empty.
 */
public class Home {
    @SerializedName("home")
    public ArrayList<HomeItem> homeItems = new ArrayList<HomeItem>();;

    public static class HomeItem{
        @SerializedName("title")
        public String title = "";
        @SerializedName("movies")
        public List<Movie> movies = new ArrayList<Movie>();
    }
}
