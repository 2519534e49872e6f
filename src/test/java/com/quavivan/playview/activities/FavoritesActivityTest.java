/*
 * Checks that the favorites screen starts empty for a logged-in user and, after a movie is marked
 * favorite while the screen is paused, shows that movie once it resumes.
 */
package com.quavivan.playview.activities;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.quavivan.playview.R;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.Movies;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older menu's favorites screen: the favorites stored on the phone, read again on each return. */
public class FavoritesActivityTest extends WithStubServer {

    @Test
    public void listsTheFavoritesAndReadsThemAgainOnReturn() throws Exception {
        // The login goes to the server started in startServer, so these credentials must match the
        // data it is reset to.
        Api.login(context, "ana@example.com", "ana12345", "login", "es").saveUser(context);
        Movies.setOnDatabase(context, Collections.singletonList(Api.getMovieById(context, "101", "es")));
        ActivityController<FavoritesActivity> screen = Robolectric.buildActivity(FavoritesActivity.class).setup();
        View noFavorites = screen.get().findViewById(R.id.no_favs);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return noFavorites.getVisibility() == View.VISIBLE;
        });

        // the movie's page marks it a favorite while this screen is behind it
        screen.pause();
        Movie.setFavorite(context, "101", "1", "es");
        screen.resume();
        GridView grid = (GridView) screen.get().findViewById(R.id.gridView);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return grid.getCount() == 1;
        });
        // Once the grid holds the movie, the empty message is hidden.
        assertEquals(View.GONE, noFavorites.getVisibility());
        assertEquals("Carrera final", ((Movie) grid.getItemAtPosition(0)).name);
    }
}
