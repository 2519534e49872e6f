/*
 * Callbacks for a tap on a movie and a tap on a category given by string.
 */
package com.quavivan.playview.material.interfaces;

import com.quavivan.playview.model.Movie;

public interface HomeAdapterCallbacks {
    void onMovieClick(Movie movie);
    void onCategoryClick(String category);
}
