/*
 * Checks that favorite and follow marks set on a movie reach the server and come back. Each test
 * sets a mark and reads the server's list until it shows the id. It then wipes the local column
 * with raw SQL and has the model pull the marks back from the server. Every test starts signed in,
 * with the first page of the series catalogue stored locally.
 */
package com.quavivan.playview.model;

import com.google.gson.Gson;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Database;

import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.InputStreamReader;

import static org.junit.Assert.assertTrue;

public class MovieTest extends WithStubServer {

    @Before
    public void signIn() {
        Api.login(context, "luis@example.com", "luis12345", "login", "es").saveUser(context);
        Movies.setOnDatabase(context, new Gson().fromJson(new InputStreamReader(Api.getMovies(context, "Series", 1, "es")), Movies.class).movies);
    }

    /**
     * Parses an API answer as a Movies list with Gson and reports whether any entry has the given
     * id; the stream is read through, so each call needs a fresh answer.
     */
    private static boolean lists(InputStream answer, String id) {
        for (Movie m : new Gson().fromJson(new InputStreamReader(answer), Movies.class).movies) {
            if (m.id.equals(id)) return true;
        }
        return false;
    }

    @Test
    public void aFavoriteIsSentAndListedBack() throws Exception {
        Movie.setFavorite(context, "201", "1", "es");
        assertTrue(Movie.isFavorite(context, "201"));
        await(() -> lists(Api.getUserFavorites(context, "es"), "201"));

        // Zeroing the flag on every row leaves the server as the only source, so the favorite can
        // come back only through updateFavoritesRemote.
        Database.getInstance(context).execSQL("UPDATE movies SET favorite=0");
        Movie.updateFavoritesRemote(context, "es");
        await(() -> Movie.isFavorite(context, "201"));

        Movie.setFavorite(context, "201", "0", "es");
        await(() -> !lists(Api.getUserFavorites(context, "es"), "201"));
    }

    @Test
    public void aFollowIsSentAndListedBack() throws Exception {
        Movie.setFollow(context, "202", "1", "es");
        await(() -> lists(Api.getUserFollows(context, "es"), "202"));

        Database.getInstance(context).execSQL("UPDATE movies SET follow=0");
        Movie.updateFollowsRemote(context, "es");
        await(() -> Movie.isFollow(context, "202"));
    }
}
