/*
 * Tests MovieActivity's movie and series pages with a signed-in user, on a tall screen so every
 * row lays out. openMovie routes to the page the way a card does, then waits until its loader is
 * hidden. The tests click views and read nextActivity() for the intents those clicks start, using
 * settle to poll until background requests show up in the server's JSON. tapAction walks the view
 * tree to click a toolbar action by its title. Server data is read under synchronized (server),
 * and user lists are copied out while the lock is held.
 */
package com.quavivan.playview.material.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.quavivan.playview.R;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.activities.SearchActivity;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Router;
import com.quavivan.playview.model.Movie;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The movie page, signed in as ana, on a screen tall enough to lay out all of its rows. */
@Config(qualifiers = "w400dp-h3000dp")
public class MovieActivityTest extends WithStubServer {

    @Before
    public void signIn() {
        Api.login(context, "ana@example.com", "ana12345", "login", "es").saveUser(context);
    }

    /**
     * Takes the activity through create, start, resume and visible; the intent may be null.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap on the toolbar's action of that title; false when there is none. */
    static boolean tapAction(View view, String title) {
        // Depth-first search: an action item whose title matches is clicked and its click result
        // returned.
        if (view instanceof ActionMenuItemView && title.equals(String.valueOf(((ActionMenuItemView) view).getItemData().getTitle()))) {
            return view.performClick();
        }
        // Otherwise each child of a ViewGroup is searched in order, and the first hit stops the
        // walk; leaf views yield false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapAction(((ViewGroup) view).getChildAt(i), title)) {
                return true;
            }
        }
        return false;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The page of a movie as a card on another screen opens it, once its related movies are in. */
    static MovieActivity openMovie(String id) throws Exception {
        // Only the id is set, which is all Router is given to build the page intent from.
        Movie movie = new Movie();
        movie.id = id;
        // Router needs an activity to start from, so a bare Activity is used. The intent it starts
        // is taken by nextActivity and used to build the page.
        Router.startMovieActivity(start(Activity.class, null), movie, null);
        MovieActivity page = start(MovieActivity.class, nextActivity());
        // settle polls until the loader is GONE.
        settle(() -> page.findViewById(R.id.loader).getVisibility() == View.GONE);
        return page;
    }

    /**
     * Returns a deep copy of the first server user's named list, or an empty array when there is
     * none, so callers can inspect it after the lock is released.
     */
    private JsonArray userList(String name) {
        synchronized (server) {
            JsonArray list = server.data().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray(name);
            return list == null ? new JsonArray() : list.deepCopy();
        }
    }

    @Test
    public void theMoviePageShowsTheMovieAndLeadsOn() throws Exception {
        MovieActivity page = openMovie("101");
        assertEquals("Carrera final", text(page, R.id.movie_title));
        assertEquals("Duración: 105 min", text(page, R.id.duration));
        assertTrue(text(page, R.id.text).contains("Dos pilotos se juegan todo"));
        // Loading the page has also stored the movie locally, where getMovie reads it back.
        assertEquals("Carrera final", Movie.getMovie(context, "101", false).name);

        // Clicking the director, then the first cast member, starts SearchActivity with that name
        // as the query.
        page.findViewById(R.id.director).performClick();
        Intent search = nextActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Marta Vega", search.getStringExtra("query"));
        ((ViewGroup) page.findViewById(R.id.reparto)).getChildAt(0).performClick();
        assertEquals("Ana Ruiz", nextActivity().getStringExtra("query"));

        // A related movie opens another MovieActivity, and that movie is already stored with its
        // category.
        page.findViewById(R.id.related_1).performClick();
        Intent related = nextActivity();
        assertEquals(MovieActivity.class.getName(), related.getComponent().getClassName());
        assertEquals("Acción", Movie.getMovie(context, related.getStringExtra("movie_id"), false).category_name);

        // The play row starts MovieLinksActivity with the movie id and a title.
        page.findViewById(R.id.play_title).performClick();
        Intent links = nextActivity();
        assertEquals(MovieLinksActivity.class.getName(), links.getComponent().getClassName());
        assertEquals("Ver online", links.getStringExtra("title"));
        assertEquals("101", links.getStringExtra("movie_id"));

        // the trailer plays in the app's own player
        page.findViewById(R.id.movie_picture).performClick();
        Intent trailer = nextActivity();
        assertEquals("video/*", trailer.getType());
        // Everything from the first & onward is dropped, so only the path and the start parameter
        // are compared.
        assertEquals("http://media.example/streams/www.youtube.com/yt1013.mp4?start=0", trailer.getDataString().replaceAll("&.*", ""));
        assertEquals(VideoViewActivity.class.getName(), context.getPackageManager().resolveActivity(trailer, 0).activityInfo.name);
        assertEquals("Trailer", trailer.getStringExtra("subtitle"));

        // The share action starts a chooser, whose EXTRA_INTENT holds the send intent with the
        // text.
        assertTrue(tapAction(page.getWindow().getDecorView(), "Compartir"));
        Intent shared = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Estoy viendo Carrera final en http://share.example/ShareAndroid", shared.getStringExtra(Intent.EXTRA_TEXT));

        // a cast member with no picture gets the image search's first one, registered on the server
        settle(() -> {
            synchronized (server) {
                return server.data().getAsJsonArray("actors").toString().contains("\"name\":\"Pedro Gil\",\"url\":\"http://media.example/");
            }
        });
    }

    @Test
    public void followAndFavoriteToggledTwiceAreSentAndKept() throws Exception {
        MovieActivity page = openMovie("201");
        View bar = page.findViewById(R.id.toolbar);
        // Each entry holds the title that turns the toggle on, the title that turns it off, and
        // the server user's list it changes.
        String[][] toggles = {{"Seguir serie", "Dejar de seguir", "follows"}, {"Añadir a favoritas", "Quitar de favoritas", "favorites"}};
        for (String[] toggle : toggles) {
            assertTrue(tapAction(bar, toggle[0]));
            // Waits until the server's list holds the id, then checks the local flag.
            settle(() -> userList(toggle[2]).contains(new JsonPrimitive("201")));
            assertTrue(toggle[2].equals("follows") ? Movie.isFollow(context, "201") : Movie.isFavorite(context, "201"));
            assertTrue(tapAction(bar, toggle[1]));
            // Size 0 counts as removal, which holds only while this id is the list's sole entry.
            settle(() -> userList(toggle[2]).size() == 0);
            assertFalse(toggle[2].equals("follows") ? Movie.isFollow(context, "201") : Movie.isFavorite(context, "201"));
            // After two taps the item is back to its first title; follow is menu item 0 and
            // favorite is item 1.
            assertEquals(toggle[0], shadowOf(page).getOptionsMenu().getItem(toggle[2].equals("follows") ? 0 : 1).getTitle());
        }
    }

    @Test
    public void aSeriesShowsItsCastAndSeasons() throws Exception {
        MovieActivity page = openMovie("201");
        assertEquals("Reparto", text(page, R.id.titularReparto));
        // The series has exactly one cast member.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.reparto)).getChildCount());
        ViewGroup seasons = (ViewGroup) page.findViewById(R.id.seasons);
        // The second season is taken from the related_2 view inside the seasons row.
        View second = seasons.findViewById(R.id.related_2);
        assertEquals("Temporada 2", ((TextView) second.findViewById(R.id.movie_title)).getText().toString());
        second.performClick();
        assertEquals("202", nextActivity().getStringExtra("movie_id"));
    }

    @Test
    public void linksAreAskedForOnceForAMovieWithoutThem() throws Exception {
        Button ask = (Button) openMovie("132").findViewById(R.id.requestLinks);
        assertEquals(View.VISIBLE, ask.getVisibility());
        ask.performClick();
        // The button disables itself at once, before the request completes.
        assertFalse(ask.isEnabled());
        settle(() -> {
            synchronized (server) {
                return server.data().has("link_requests");
            }
        });
        // Reopening the page still shows the button disabled. A click on it returns false and
        // sends nothing, so the server's count stays at 1.
        Button again = (Button) openMovie("132").findViewById(R.id.requestLinks);
        assertFalse(again.isEnabled());
        assertFalse(again.performClick());
        synchronized (server) {
            assertEquals(1, server.data().getAsJsonObject("link_requests").get("132").getAsInt());
        }
    }

    @Test
    public void aChapterFromAPushIsOpenedAfterARotationDuringTheLoad() throws Exception {
        Intent intent = new Intent(context, MovieActivity.class).putExtra("movie_id", "201").putExtra("chapter", "2014");
        // The server answers once the page has been rotated
        synchronized (server) {
            // The activity is created and then recreated while the lock is held. The chapter extra
            // must still lead to the links screen for that chapter.
            Robolectric.buildActivity(MovieActivity.class, intent).setup().recreate();
        }
        Intent links = nextActivity();
        assertEquals(MovieLinksActivity.class.getName(), links.getComponent().getClassName());
        assertEquals("Capítulo 2", links.getStringExtra("title"));
    }
}
