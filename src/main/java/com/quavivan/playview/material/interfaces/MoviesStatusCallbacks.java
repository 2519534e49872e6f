/*
 * One no-argument callback, onMoviesLoaded, with nothing passed.
 */
package com.quavivan.playview.material.interfaces;

public interface MoviesStatusCallbacks {
    void onMoviesLoaded();
}
