/*
 * Walks the signed-in home screen against the server's data: the feed with its slider and category
 * rows, the drawer that swaps in a paged category grid, filtering, search, the start-up pop-up,
 * the other-apps list, the menu, the sync of the user's lists into the local database, and the
 * forced close. The Before signs the user in and writes the categories, so the drawer has its
 * rows. The helpers share the home field that start sets. Waits go through settle; without an
 * argument it drains the app's executor and then idles the main looper. Server data is only
 * changed inside synchronized(server).
 */
package com.quavivan.playview.material.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavivan.playview.R;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.activities.SearchActivity;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Commons;
import com.quavivan.playview.core.Database;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.util.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, signed in, and what it opens. */
public class HomeActivityTest extends WithStubServer {

    /**
     * Set by start; grid, drawer, next, menu and the filter helpers all read it, so they must
     * follow a start.
     */
    private HomeActivity home;

    @Before
    public void signIn() {
        Api.login(context, "ana@example.com", "ana12345", "login", "es").saveUser(context);
        Commons.writeCategories(context, "es");
    }

    private HomeActivity start() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return home;
    }

    private GridView grid() {
        GridView grid = (GridView) home.findViewById(R.id.gridView);
        // Before the grid exists an empty GridView is returned, so polled conditions read a count
        // of 0 instead of failing on null.
        return grid != null ? grid : new GridView(context);
    }

    private Intent next() {
        // getNextStartedActivity takes intents off a queue, so successive calls read them in the
        // order they were started.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void theHomeFeedShowsTheSliderAndOneRowPerCategoryBesideTheBanner() throws Exception {
        // With a banner id stored, the screen adds an AdView to adsView, as checked below.
        Utilities.writeSharedPreference(context, "partner_banner", "ca-app-pub-0000000000000000/1000000001");
        start();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.list);
        // More than one child means the slider and at least one category row are bound.
        settle(() -> list.getChildCount() > 1);
        assertTrue(((ViewGroup) home.findViewById(R.id.adsView)).getChildAt(0) instanceof AdView);
        // Child 0 of the list is the slider; its pager holds ten movies, and the first page is
        // movie 301.
        ViewPager pager = (ViewPager) list.getChildAt(0).findViewById(R.id.pager);
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals("El regreso", ((TextView) pager.getChildAt(0).findViewById(R.id.movie_title)).getText().toString());
        View row = list.getChildAt(1);
        assertEquals("Lo más visto", ((TextView) row.findViewById(R.id.section_title)).getText().toString());
        ViewGroup cards = (ViewGroup) row.findViewById(R.id.scroll_content);
        assertEquals("Carrera final", ((TextView) cards.getChildAt(0).findViewById(R.id.movie_title)).getText().toString());
        // A card's click starts MovieActivity with the movie's id in movie_id: 101 for the card,
        // 301 for the slider page.
        cards.getChildAt(0).performClick();
        Intent movie = next();
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("101", movie.getStringExtra("movie_id"));
        pager.getChildAt(0).performClick();
        assertEquals("301", next().getStringExtra("movie_id"));

        // Tapping a row's title opens that category as a grid, hides the home container and puts
        // the row's name in the bar.
        row.findViewById(R.id.section_title).performClick();
        settle(() -> grid().getCount() > 0);
        assertEquals("Lo más visto", home.getSupportActionBar().getTitle());
        assertEquals(View.GONE, home.findViewById(R.id.container_home).getVisibility());
    }

    private ListView drawer() {
        return (ListView) home.findViewById(R.id.drawer_list);
    }

    /** Taps the drawer's row of a category and waits for its first pages. */
    private void openCategory(String name) throws Exception {
        // Waits for all six rows first; looking before they are bound would miss the category's
        // row.
        settle(() -> drawer().getChildCount() == 6);
        for (int i = 0; i < drawer().getChildCount(); i++) {
            if (((TextView) drawer().getChildAt(i)).getText().toString().equals(name)) {
                // Clicking runs the drawer's item listener as a tap would, with the position also
                // passed as the id.
                drawer().performItemClick(drawer().getChildAt(i), i, i);
            }
        }
        // The wait ends once the grid holds at least 21 items, which the next test shows is the
        // whole Acción list.
        settle(() -> grid().getCount() > 20);
    }

    @Test
    public void theDrawerListsACategoryPageByPageAndBackReturnsHome() throws Exception {
        start();
        settle(() -> drawer().getChildCount() == 6);
        String[] rows = {"Novedades", "Lo más visto", "Próximamente", "Acción", "Comedia", "Series"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TextView) drawer().getChildAt(i)).getText().toString());
        }
        openCategory("Acción");
        assertEquals("Acción", home.getSupportActionBar().getTitle());
        // 21 is every Acción movie the server has.
        assertEquals(21, grid().getCount());
        grid().performItemClick(null, 0, 0);
        // The first item is 121, and the filter results below run from high ids to low, so the
        // grid lists newest ids first.
        assertEquals("121", next().getStringExtra("movie_id"));

        // Back from a category returns to home instead of finishing: the first drawer row takes
        // the highlight colour again, and the Acción row at index 3 does not keep it.
        home.onBackPressed();
        int highlight = home.getResources().getColor(R.color.primaryColor);
        settle(() -> ((TextView) drawer().getChildAt(0)).getCurrentTextColor() == highlight);
        assertTrue(((TextView) drawer().getChildAt(3)).getCurrentTextColor() != highlight);
        assertEquals("Novedades", home.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, home.findViewById(R.id.container_home).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.container_categories).getVisibility());
        assertTrue(!home.isFinishing());
    }

    /** Waits until the app's executor has run all it was given, and the main thread what they posted. */
    private void settle() throws Exception {
        // Pool work may post to the main thread, so the looper is idled after the pool is drained,
        // not before.
        drainThePool();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagingStopsAtTheLastPage() throws Exception {
        start();
        openCategory("Acción");
        // Selecting the last item is how the tests reach the grid's end.
        grid().setSelection(20);
        settle();
        assertEquals(21, grid().getCount());
        // the server gains enough movies for a fourth page, which the list no longer asks for
        synchronized (server) {
            // Adds forty copies of the first movie with new ids from 5000 to 5039; everything but
            // the id is copied.
            for (int id = 5000; id < 5040; id++) {
                JsonObject movie = server.data().getAsJsonArray("movies").get(0).getAsJsonObject().deepCopy();
                movie.addProperty("id", String.valueOf(id));
                server.data().getAsJsonArray("movies").add(movie);
            }
        }
        // Goes back to the top and down to the end again; the count stays 21, so once the end has
        // been reached the grid asks for no more pages.
        grid().setSelection(0);
        settle();
        grid().setSelection(20);
        settle();
        assertEquals(21, grid().getCount());
    }

    private boolean picturesShown() {
        for (int i = 0; i < grid().getChildCount(); i++) {
            // A loaded picture is a BitmapDrawable; null or any other drawable counts as not
            // shown.
            if (!(((ImageView) grid().getChildAt(i).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        // An empty grid counts as not shown, so the wait also needs rows on screen.
        return grid().getChildCount() > 0;
    }

    @Test
    public void aMovieWithNoThumbnailShowsNoPictureOfAnotherWhenScrolledTo() throws Exception {
        synchronized (server) {
            // movie 110, "Acción 10", the list's twelfth row
            server.data().getAsJsonArray("movies").get(9).getAsJsonObject().addProperty("thumbnail", "");
        }
        start();
        openCategory("Acción");
        settle(this::picturesShown);
        // Selection 11 brings the twelfth row to the top, so child 0 is then that movie; its
        // reused row view must not keep another movie's bitmap.
        grid().setSelection(11);
        settle(() -> ((TextView) grid().getChildAt(0).findViewById(R.id.title)).getText().toString().equals("Acción 10"));
        assertFalse(((ImageView) grid().getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
    }

    private Dialog filterDialog() throws Exception {
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // The filter action is waited for until it is present and visible before it is triggered.
        settle(() -> toolbar.getMenu().findItem(R.id.action_filter) != null && toolbar.getMenu().findItem(R.id.action_filter).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_filter, 0);
        return ShadowDialog.getLatestDialog();
    }

    /** Sets a box of the filter dialog and, when checked, picks a row of its spinner, as the user does. */
    private void choose(Dialog dialog, int box, int spinner, int position) {
        // Clicks the box only when its state differs from the one wanted, so a box checked in an
        // earlier filter call is cleared when -1 is passed.
        if (((CheckBox) dialog.findViewById(box)).isChecked() != position >= 0) {
            dialog.findViewById(box).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (position >= 0) {
            ((Spinner) dialog.findViewById(spinner)).setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Filters by year, language row and server row (-1: not by it); the ids the list then shows. */
    private String filter(int year, int language, int server) throws Exception {
        Dialog dialog = filterDialog();
        // The year spinner's row is the current year minus the wanted year, so row 0 is the
        // current year and a year three back is row 3.
        choose(dialog, R.id.radio_1, R.id.spinner_year, year < 0 ? -1 : Calendar.getInstance().get(Calendar.YEAR) - year);
        choose(dialog, R.id.radio_2, R.id.spinner_language, language);
        choose(dialog, R.id.radio_3, R.id.spinner_server, server);
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < grid().getCount(); i++) {
            ids.append(" ").append(((Movie) grid().getAdapter().getItem(i)).id);
        }
        return ids.toString().trim();
    }

    @Test
    public void theFilterNarrowsTheListByYearLanguageAndServer() throws Exception {
        start();
        openCategory("Acción");
        // Scrolling to the end first loads the full category, so every filter below runs over all
        // 21 movies.
        grid().setSelection(20);
        settle();
        // languages: 0 Español, 1 Latino; servers: 1 VK, 2 GamoVideo
        assertEquals("119 116 113 110 107 104", filter(-1, 1, -1));
        assertEquals("114 101", filter(2014, -1, -1));
        assertEquals("120 115 110 105 101", filter(-1, -1, 1));
        assertEquals("101", filter(2014, -1, 1));
        assertEquals("101", filter(2014, 0, -1));
        assertEquals("110", filter(-1, 1, 1));
        // A filter may match nothing, which gives an empty string.
        assertEquals("", filter(2014, 0, 2));
        // With every box unchecked the full list of 21 comes back.
        assertEquals(21, filter(-1, -1, -1).split(" ").length);
    }

    private void menu(int item) throws Exception {
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // The toolbar's items are waited for before one is triggered, since they may not be there
        // yet right after start.
        settle(() -> toolbar.getMenu().findItem(item) != null);
        toolbar.getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void aSearchListsTheMatchesAndATapOpensOne() throws Exception {
        start();
        menu(R.id.action_search);
        MenuItem item = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        ((SearchView) item.getActionView()).setQuery("faro", true);
        Intent search = next();
        assertEquals("faro", search.getStringExtra("query"));
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        GridView grid = (GridView) results.findViewById(R.id.gridView);
        settle(() -> grid.getChildCount() > 0);
        assertEquals(2, grid.getCount());
        // Position 1 of the two results is movie 201.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent movie = shadowOf(results).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("201", movie.getStringExtra("movie_id"));

        // The same intent, reused with a query that matches nothing, makes the search finish
        // without setting an adapter.
        search.putExtra("query", "zzz");
        SearchActivity none = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        settle(none::isFinishing);
        assertEquals(null, ((GridView) none.findViewById(R.id.gridView)).getAdapter());
    }

    /**
     * Writes the pop-up's fields into the server's message object; in the tests below cadence 1 is
     * the daily pop-up, and browser chooses between the app's web view and an outside app.
     */
    private void message(String title, int cadence, String browser) {
        synchronized (server) {
            JsonObject message = server.data().getAsJsonObject("message");
            message.addProperty("title", title);
            message.addProperty("cadence", cadence);
            message.addProperty("url", "http://news.example/today");
            message.addProperty("browser", browser);
        }
    }

    /** The pop-up that the start shows, or null once the start has done its work without one. */
    private MaterialDialog popUp() throws Exception {
        // Counting shown dialogs before and after tells a new pop-up apart from one left by an
        // earlier start in the same test.
        int before = ShadowDialog.getShownDialogs().size();
        start();
        settle();
        // The latest dialog is cast to MaterialDialog, the kind the pop-up is.
        return ShadowDialog.getShownDialogs().size() > before ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void thePopUpMessageShowsAndItsButtonOpensTheLinkInTheAppsBrowser() throws Exception {
        message("Estreno", 0, "internal");
        MaterialDialog dialog = popUp();
        assertEquals("Estreno", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent web = next();
        // With "internal", the positive button starts WebViewActivity, which loads the link and
        // shows it as its bar title.
        WebViewActivity browser = MovieActivityTest.start(WebViewActivity.class, web);
        assertEquals("http://news.example/today", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("http://news.example/today", browser.getSupportActionBar().getTitle());
    }

    @Test
    public void aDailyPopUpShowsOnceADayPerTitleAndOpensExternalLinksOutside() throws Exception {
        message("Hoy", 1, "external");
        // With "external", the button sends an ACTION_VIEW intent for the link instead.
        popUp().getActionButton(DialogAction.POSITIVE).performClick();
        Intent link = next();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://news.example/today", link.getDataString());
        // A second start with the same daily title shows nothing, while a new title shows again
        // straight away.
        assertEquals(null, popUp());
        message("Otro", 1, "external");
        assertEquals("Otro", popUp().getTitleView().getText().toString());
    }

    @Test
    public void otherAppsListsTheServersAppsAndATapOpensItsLink() throws Exception {
        start();
        menu(R.id.crossapp_advertising);
        CrossAppAdvertisingActivity apps = Robolectric.buildActivity(CrossAppAdvertisingActivity.class, next()).setup().get();
        ListView list = (ListView) apps.findViewById(R.id.list);
        // Two rows come from the server's apps list; row 1 holds the title and subtitle checked
        // below.
        settle(() -> list.getChildCount() == 2);
        assertEquals("PlayView Radio", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertEquals("Radio en directo", ((TextView) list.getChildAt(1).findViewById(R.id.temporada)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent link = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://store.example/app2", link.getDataString());
    }

    @Test
    public void theMenuOpensSettingsTheSocialLinksAndLogInOrOut() throws Exception {
        start();
        menu(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        menu(R.id.action_facebook);
        assertEquals("https://social.example/examplemovies", next().getDataString());
        menu(R.id.action_twitter);
        assertEquals("https://microblog.example/examplemovies", next().getDataString());
        // While signed in, the login item reads as log out and leads to LogoutActivity; after
        // WebUser.logout the same item opens LoginActivity.
        assertEquals("Cerrar sesión", ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_login).getTitle());
        menu(R.id.action_login);
        assertEquals(LogoutActivity.class.getName(), next().getComponent().getClassName());
        WebUser.logout(context);
        menu(R.id.action_login);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    private String query(String sql) {
        Cursor cursor = Database.getInstance(context).rawQuery(sql, null);
        StringBuilder values = new StringBuilder();
        while (cursor.moveToNext()) {
            // Values are joined with spaces and trimmed, so a single row gives just its value and
            // no rows give "".
            values.append(" ").append(cursor.getString(0));
        }
        cursor.close();
        return values.toString().trim();
    }

    /**
     * Replaces the first user's favorites, follows and viewed lists on the server with one entry
     * each.
     */
    private void userLists(String favorite, String follow, String viewedMovie, String viewedEpisode) {
        synchronized (server) {
            JsonObject ana = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
            ana.add("favorites", new JsonArray());
            ana.getAsJsonArray("favorites").add(favorite);
            ana.add("follows", new JsonArray());
            ana.getAsJsonArray("follows").add(follow);
            JsonObject episode = new JsonObject();
            episode.addProperty("movie_id", viewedMovie);
            episode.addProperty("episode", viewedEpisode);
            ana.add("viewed", new JsonArray());
            ana.getAsJsonArray("viewed").add(episode);
        }
    }

    @Test
    public void theStartSyncsViewedEpisodesFavoritesAndFollows() throws Exception {
        userLists("131", "201", "202", "3");
        start();
        // A viewed episode is stored as the movie id, an underscore and the episode, so 202 and 3
        // give 202_3.
        settle(() -> query("SELECT pair FROM viewed_series").equals("202_3")
                && query("SELECT id FROM movies WHERE favorite=1").equals("131")
                && query("SELECT id FROM movies WHERE follow=1").equals("201"));
    }

    @Test
    public void backAtHomeLeavesAndCleansTheCacheButKeepsFavorites() throws Exception {
        userLists("131", "201", "202", "3");
        start();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.list);
        settle(() -> list.getChildCount() > 1 && query("SELECT id FROM movies WHERE favorite=1").equals("131"));
        // One more drain, so no queued work is still running when back is pressed.
        settle();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // After leaving, only the favorite 131 stays in movies; the followed 201 and the cached
        // feed rows are removed.
        settle(() -> query("SELECT id FROM movies").equals("131"));
    }

    @Test
    public void withTheServersForcedCloseAnAdBlockerInstalledShowsTheDialogAndClosesHome() throws Exception {
        synchronized (server) {
            // The server's adblocker flag is set to "1" before the splash runs.
            server.data().addProperty("adblocker", "1");
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash's next intent is reused for both starts of home.
        Intent intent = nextActivity();
        // With the flag on but no matching package installed, home stays open and shows no alert.
        assertFalse(Robolectric.buildActivity(HomeActivity.class, intent).setup().get().isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        PackageInfo blocker = new PackageInfo();
        blocker.packageName = "org.adaway";
        // Installing this package is what makes the next start show the dialog, whose positive
        // button finishes home.
        shadowOf(context.getPackageManager()).installPackage(blocker);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
