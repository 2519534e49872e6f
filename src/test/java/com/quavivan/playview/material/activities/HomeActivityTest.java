package com.quavivan.playview.material.activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivan.playview.R;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.activities.SearchActivity;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Commons;
import com.quavivan.playview.core.Database;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.util.mExecutorService;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, signed in, and what it opens. */
public class HomeActivityTest extends WithStubServer {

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

    private void until(Callable<Boolean> done) throws Exception {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return done.call();
        });
    }

    private GridView grid() {
        GridView grid = (GridView) home.findViewById(R.id.gridView);
        return grid != null ? grid : new GridView(context);
    }

    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeFeedShowsTheSliderAndOneRowPerCategory() throws Exception {
        Utilities.writeSharedPreference(context, "partner_banner", "ca-app-pub-0000000000000000/1000000001");
        start();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.list);
        until(() -> list.getChildCount() > 1);
        assertTrue(home.findViewById(R.id.adsView) instanceof android.view.ViewGroup
                && ((android.view.ViewGroup) home.findViewById(R.id.adsView)).getChildAt(0) instanceof AdView);
        ViewPager pager = (ViewPager) list.getChildAt(0).findViewById(R.id.pager);
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals("El regreso", ((TextView) pager.getChildAt(0).findViewById(R.id.movie_title)).getText().toString());
        View row = list.getChildAt(1);
        assertEquals("Lo más visto", ((TextView) row.findViewById(R.id.section_title)).getText().toString());
        android.view.ViewGroup cards = (android.view.ViewGroup) row.findViewById(R.id.scroll_content);
        assertEquals("Carrera final", ((TextView) cards.getChildAt(0).findViewById(R.id.movie_title)).getText().toString());
        cards.getChildAt(0).performClick();
        Intent movie = next();
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("101", movie.getStringExtra("movie_id"));
        pager.getChildAt(0).performClick();
        assertEquals("301", next().getStringExtra("movie_id"));

        row.findViewById(R.id.section_title).performClick();
        until(() -> grid().getCount() > 0);
        assertEquals("Lo más visto", home.getSupportActionBar().getTitle());
        assertEquals(View.GONE, home.findViewById(R.id.container_home).getVisibility());
    }

    private ListView drawer() {
        return (ListView) home.findViewById(R.id.drawer_list);
    }

    /** Taps the drawer's row for a category and waits for its first pages. */
    private void openCategory(String name) throws Exception {
        ListView drawer = drawer();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItem(i).toString().equals(name) || ((com.quavivan.playview.model.Category) drawer.getAdapter().getItem(i)).name.equals(name)) {
                drawer.performItemClick(drawer.getChildAt(i), i, i);
            }
        }
        until(() -> grid().getCount() > 20);
    }

    @Test
    public void theDrawerListsACategoryPageByPageAndBackReturnsHome() throws Exception {
        start();
        until(() -> drawer().getChildCount() == 6);
        String[] rows = {"Novedades", "Lo más visto", "Próximamente", "Acción", "Comedia", "Series"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TextView) drawer().getChildAt(i)).getText().toString());
        }
        openCategory("Acción");
        assertEquals("Acción", home.getSupportActionBar().getTitle());
        assertEquals(21, grid().getCount());
        grid().performItemClick(null, 0, 0);
        assertEquals("121", next().getStringExtra("movie_id"));

        home.onBackPressed();
        int highlight = home.getResources().getColor(R.color.primaryColor);
        until(() -> ((TextView) drawer().getChildAt(0)).getCurrentTextColor() == highlight);
        assertTrue(((TextView) drawer().getChildAt(3)).getCurrentTextColor() != highlight);
        assertEquals("Novedades", home.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, home.findViewById(R.id.container_home).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.container_categories).getVisibility());
        assertTrue(!home.isFinishing());
    }

    /** Waits until the app's executor has run all it was given, and the main thread what they posted. */
    private void settle() throws Exception {
        until(() -> ((ThreadPoolExecutor) mExecutorService.exec).getCompletedTaskCount() == ((ThreadPoolExecutor) mExecutorService.exec).getTaskCount());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagingStopsAtTheLastPage() throws Exception {
        start();
        until(() -> drawer().getChildCount() == 6);
        openCategory("Acción");
        grid().setSelection(20);
        settle();
        assertEquals(21, grid().getCount());
        // the server gains enough movies for a fourth page, which the list no longer asks for
        synchronized (server) {
            for (int id = 5000; id < 5040; id++) {
                com.google.gson.JsonObject movie = server.data().getAsJsonArray("movies").get(0).getAsJsonObject().deepCopy();
                movie.addProperty("id", String.valueOf(id));
                server.data().getAsJsonArray("movies").add(movie);
            }
        }
        grid().setSelection(0);
        settle();
        grid().setSelection(20);
        settle();
        assertEquals(21, grid().getCount());
    }

    private Dialog filterDialog() throws Exception {
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        until(() -> toolbar.getMenu().findItem(R.id.action_filter) != null && toolbar.getMenu().findItem(R.id.action_filter).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_filter, 0);
        return ShadowDialog.getLatestDialog();
    }

    /** Checks a box of the filter dialog and picks a row of its spinner, as the user does. */
    private void pick(Dialog dialog, int box, int spinner, int position) {
        dialog.findViewById(box).performClick();
        ((android.widget.Spinner) dialog.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFilterNarrowsTheListByLanguage() throws Exception {
        start();
        until(() -> drawer().getChildCount() == 6);
        openCategory("Acción");
        Dialog dialog = filterDialog();
        pick(dialog, R.id.radio_2, R.id.spinner_language, 1);
        ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, grid().getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals("Latino", ((com.quavivan.playview.model.Movie) grid().getAdapter().getItem(i)).extra_name);
        }
    }
}
