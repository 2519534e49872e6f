/*
 * Gson model listing the series a user has watched, each entry holding a movie id and an episode
 * string.
 */
package com.quavivan.playview.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("NullableProblems")
public class UserViewedSeries {

    /**
     * Starts as an empty list, so it is not null when the JSON leaves out the series key.
     */
    @SerializedName("series")
    public List<ViewedSerie> series = new ArrayList<>();

    public static class ViewedSerie {

        @SerializedName("movie_id")
        public String movie_id;

        @SerializedName("episode")
        public String episode;

    }
}
