/*
 * Robolectric tests of the links screen for a movie or an episode, run signed in against the
 * server that WithStubServer provides. openLinks drives the whole path. It opens the movie page,
 * clicks the links row whose text matches the title, and builds the links activity from the intent
 * that click started. It then waits until the list has rows and no background thread of the screen
 * is still running. Tests edit or read the server's JSON only inside synchronized(server), because
 * the app's requests touch the same data from other threads. Each test then checks views, started
 * intents, the local database and the server state.
 */
package com.quavivan.playview.material.activities;

import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavivan.playview.R;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Database;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.MovieLink;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.quavivan.playview.material.activities.MovieActivityTest.openMovie;
import static com.quavivan.playview.material.activities.MovieActivityTest.start;
import static com.quavivan.playview.material.activities.MovieActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A movie's links, opened from the links row of its page, signed in as ana. */
@Config(qualifiers = "w400dp-h3000dp")
public class MovieLinksActivityTest extends WithStubServer {

    @Before
    public void signIn() {
        // Logs in through the real Api and stores the user, so every test starts signed in; the
        // viewed-episode sync and the watched menu item act for this stored user.
        Api.login(context, "ana@example.com", "ana12345", "login", "es").saveUser(context);
    }

    /** The links screen that the page's row of that title opens. */
    static MovieLinksActivity openLinks(String movieId, String title) throws Exception {
        MovieActivity page = openMovie(movieId);
        // getTouchables yields the clickable views under the links container; every TextView whose
        // text equals the title is clicked, so a title that matches no row clicks nothing.
        for (View row : page.findViewById(R.id.links).getTouchables()) {
            if (row instanceof TextView && title.equals(((TextView) row).getText().toString())) {
                row.performClick();
            }
        }
        MovieLinksActivity links = start(MovieLinksActivity.class, nextActivity());
        // Rows are bound after the screen's own load, so the helper polls until the RecyclerView
        // has at least one laid-out child before returning.
        settle(() -> ((RecyclerView) links.findViewById(R.id.list)).getChildCount() > 0);
        // and the sync of the viewed episodes that the screen starts, which writes them when it ends
        await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(YpActivity.class.getName() + "$"))));
        // The wait above scans every live thread's stack for a frame whose class name starts with
        // YpActivity's name plus "$", that is an inner or anonymous class of it; when none is
        // left, the sync has written its results.
        return links;
    }

    /**
     * Looked up on each call so the lambdas given to settle see the children as they are at that
     * moment.
     */
    private static RecyclerView rows(MovieLinksActivity links) {
        return (RecyclerView) links.findViewById(R.id.list);
    }

    /**
     * The index counts laid-out child views, not adapter positions.
     */
    private static void play(MovieLinksActivity links, int row) {
        rows(links).getChildAt(row).findViewById(R.id.play).performClick();
    }

    @Test
    public void aLinkPlaysInTheAppsPlayer() throws Exception {
        MovieLinksActivity links = openLinks("101", "Ver online");
        TabLayout tabs = (TabLayout) links.findViewById(R.id.appbartabs);
        assertEquals(3, tabs.getTabCount());
        // Tab 2 narrows the list to the one Latino link; going back to tab 0 shows both links
        // again, so play(links, 0) below acts on the first link of the full list.
        tabs.getTabAt(2).select();
        settle(() -> rows(links).getChildCount() == 1);
        assertEquals("Latino", text(links, R.id.play_title));
        tabs.getTabAt(0).select();
        settle(() -> rows(links).getChildCount() == 2);

        play(links, 0);
        Intent player = nextActivity();
        // The intent is resolved through the package manager instead of reading its component, so
        // an implicit intent that VideoViewActivity's filter matches also passes.
        assertEquals(VideoViewActivity.class.getName(), links.getPackageManager().resolveActivity(player, 0).activityInfo.name);
        assertEquals("http://media.example/streams/vk.com/1_1011-360p.mp4", player.getDataString());
        assertEquals("Carrera final", player.getStringExtra("title"));
        assertEquals("Ver online", player.getStringExtra("subtitle"));
        assertEquals("http://vk.com", player.getStringExtra("referral"));
        // Link 1011 carries the 360p stream URL, the movie title, the row's text as subtitle, the
        // host as referral and its own id as link_id.
        assertEquals(1011, player.getIntExtra("link_id", 0));
        // Each play also adds one to the use count of that link's host in the local server_stats
        // table.
        Cursor used = Database.getInstance(links).rawQuery("SELECT count FROM server_stats WHERE name=?", new String[]{"vk"});
        assertTrue(used.moveToFirst());
        assertEquals(1, used.getInt(0));
        used.close();
        // The view is reported to the server asynchronously, so the test polls under the server
        // lock until the first movie's views field reaches 51.
        settle(() -> {
            synchronized (server) {
                return server.data().getAsJsonArray("movies").get(0).getAsJsonObject().get("views").getAsInt() == 51;
            }
        });
    }

    @Test
    public void aLinkThatCannotPlayTellsWhy() throws Exception {
        // Edited before the screen opens: the host's quality list becomes empty and an entry goes
        // into the processing list, which leave the first row with nothing to play and the second
        // row still in process.
        synchronized (server) {
            JsonObject hosts = server.data().getAsJsonObject("video_hosts");
            hosts.getAsJsonObject("qualities").add("vk.com", new JsonArray());
            hosts.getAsJsonArray("processing").add("nv1012");
        }
        MovieLinksActivity links = openLinks("101", "Ver online");
        // vk.com offers no stream of it any more: the link resolves to ""
        play(links, 0);
        // The app shows its message in a custom toast layout, so the text is read from
        // custom_toast_text rather than from the toast itself.
        settle(() -> ShadowToast.getLatestToast() != null);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("No se pudo obtener el enlace", ((TextView) toast.getView().findViewById(R.id.custom_toast_text)).getText().toString());

        play(links, 1);
        settle(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString().equals("Vídeo en proceso"));
        // Neither failure starts the player, so no intent is queued.
        assertNull(shadowOf(links.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anEpisodeMarkedWatchedIsSentAndShownOnTheSeriesPage() throws Exception {
        // Runs twice on the same episode: status 1 marks it watched, status 0 then unmarks it, so
        // the second pass depends on the server state that the first one left.
        for (int status : new int[] {1, 0}) {
            MovieLinksActivity links = openLinks("201", "Capítulo 1");
            MenuItem eye = shadowOf(links).getOptionsMenu().findItem(R.id.eye);
            // Before the click, the menu title names the action: mark as seen while unseen, mark
            // as unseen while seen.
            assertEquals(status == 1 ? "Marcar como vista" : "Marcar como no vista", eye.getTitle());
            shadowOf(links).clickMenuItem(R.id.eye);
            // Waits for both effects together: the server user's viewed array holds status
            // entries, 1 after marking and 0 after unmarking, and the menu title has switched.
            settle(() -> {
                synchronized (server) {
                    JsonArray viewed = server.data().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("viewed");
                    return viewed.size() == status && shadowOf(links).getOptionsMenu().findItem(R.id.eye).getTitle().toString().endsWith(status == 1 ? "no vista" : " vista");
                }
            });
            // The local store keeps episode 1 of series 201 under the key "201_1".
            assertEquals(status == 1, Movie.isSerieViewed(links, "201_1"));
            View episodes = openMovie("201").findViewById(R.id.links);
            // The series page is opened again; the watched mark is a sibling of the episode's
            // first clickable view, so it is looked up through that view's parent.
            assertEquals(status == 1 ? View.VISIBLE : View.GONE, ((View) episodes.getTouchables().get(0).getParent()).findViewById(R.id.is_see).getVisibility());
        }
    }

    @Test
    public void aRowReboundFromADownLinkToAWorkingOneAndBackActsOnItsOwnLink() throws Exception {
        synchronized (server) {
            // Marks the second link of the first movie as reported before the screen loads it.
            server.data().getAsJsonArray("movies").get(0).getAsJsonObject().getAsJsonArray("links").get(1).getAsJsonObject().addProperty("reported", 1);
        }
        MovieLinksActivity links = openLinks("101", "Ver online");
        TabLayout tabs = (TabLayout) links.findViewById(R.id.appbartabs);
        // The Latino tab shows only the reported link 1012, in the row that showed 1011
        tabs.getTabAt(2).select();
        settle(() -> rows(links).getChildCount() == 1);
        // Each row keeps its MovieLink as the tag of its download button, which shows which link
        // the row is bound to.
        assertEquals(1012, ((MovieLink) rows(links).getChildAt(0).findViewById(R.id.download).getTag()).id);
        // All of them again: the working link 1011 in the row that showed 1012
        tabs.getTabAt(0).select();
        settle(() -> rows(links).getChildCount() == 2);
        // The same row views are bound again to the other link, so play must show for the working
        // 1011 in row 0 and stay hidden for the reported 1012 in row 1.
        assertEquals(View.VISIBLE, rows(links).getChildAt(0).findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, rows(links).getChildAt(1).findViewById(R.id.play).getVisibility());
    }
}
