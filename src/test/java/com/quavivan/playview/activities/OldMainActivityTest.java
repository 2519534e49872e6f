/*
 * Exercises the older home: its two-page pager, a category replacing the home page, the side
 * menu's eight rows, the hints of successive launches, and search. Most tests begin with start,
 * which stores the categories before building the activity, and inspect pages through page and
 * toasts through toastText. Results the app posts to the main looper are run by hand with idle or
 * polled with await.
 */
package com.quavivan.playview.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quavivan.playview.R;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.core.Commons;
import com.quavivan.playview.fragments.CategoriesFragment;
import com.quavivan.playview.fragments.MenuFragment;
import com.quavivan.playview.material.activities.SettingsActivity;
import com.quavivan.playview.material.fragments.HomeFragment;
import com.quavivan.playview.material.fragments.MoviesListFragment;
import com.quavivan.playview.model.Category;
import com.quavivan.playview.model.Movie;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older home: a pager of home and categories, a side menu, search and the launch hints. */
public class OldMainActivityTest extends WithStubServer {

    /**
     * Set by start, or directly by tests that build the activity themselves.
     */
    private OldMainActivity home;

    /** Starts the older home with the categories stored, as SplashActivity leaves them. */
    private void start() {
        Commons.writeCategories(context, "es");
        home = Robolectric.buildActivity(OldMainActivity.class).setup().get();
        // Runs what setup posted to the main looper, so the pages and lists exist before the test
        // looks at them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Fragment> T page(Class<T> type) {
        // Returns the first fragment of the type, or null when there is none; callers use the
        // result at once, so a missing page fails with a NullPointerException.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static String toastText() {
        // The app's toasts use a custom view, so the text comes from custom_toast_text; if no
        // toast was shown, getLatestToast is null and this throws.
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.custom_toast_text)).getText().toString();
    }

    @Test
    public void showsHomeAndTheCategoriesAndACategoryTakesThePlaceOfHome() throws Exception {
        start();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Novedades", pager.getAdapter().getPageTitle(0));
        assertEquals("Categorías", pager.getAdapter().getPageTitle(1));
        assertTrue(page(HomeFragment.class).isAdded());

        ListView categories = (ListView) page(CategoriesFragment.class).getView().findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < categories.getCount(); i++) {
            names.add(((Category) categories.getItemAtPosition(i)).name);
        }
        // The order matters: Acción sits at position 3, the row tapped later.
        assertEquals("[Novedades, Lo más visto, Próximamente, Acción, Comedia, Series]", names.toString());

        // on the first launch the menu comes with its hint
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(context.getString(R.string.menu_help), toastText());

        pager.setCurrentItem(1);
        // Position 3 is Acción in the list checked above; its movies arrive later, hence the
        // polling.
        categories.performItemClick(categories.getChildAt(3), 3, 3);
        GridView movies = (GridView) page(MoviesListFragment.class).getView().findViewById(R.id.gridView);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return movies.getCount() > 0;
        });
        assertEquals("Acción", ((Movie) movies.getItemAtPosition(0)).category_name);
        // The category takes over page 0 and the pager moves back to it, so that page's title
        // reads Acción.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Acción", pager.getAdapter().getPageTitle(0));
        // a category's list offers the filter dialog
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_filter));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Position 0, Novedades, brings HomeFragment back in place of the category's list.
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Novedades", pager.getAdapter().getPageTitle(0));
        assertTrue(page(HomeFragment.class).isAdded());
    }

    @Test
    public void aCategoryPickedAfterARotationTakesThePlaceOfHome() throws Exception {
        Commons.writeCategories(context, "es");
        // recreate destroys and rebuilds the activity as a rotation does, so the pages are
        // restored fragments and the tap must still reach the new pager.
        home = Robolectric.buildActivity(OldMainActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView categories = (ListView) page(CategoriesFragment.class).getView().findViewById(R.id.list);
        categories.performItemClick(categories.getChildAt(3), 3, 3);
        assertEquals("Acción", ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
    }

    @Test
    public void eachMenuRowDoesWhatItsPositionSays() throws Exception {
        start();
        ListView menu = (ListView) home.findViewById(R.id.menuList);
        // Rows and expected intents match by position, so MenuFragment's order and these arrays
        // change together; help, the last row, starts no activity and expects null.
        String[] rows = {"Favoritas", "Descargas", "Ajustes", "Síguenos en Facebook", "Síguenos en Twitter", "Versión web",
                "Valorar la app", "Ayuda"};
        Intent[] opens = {
                new Intent(home, FavoritesActivity.class),
                new Intent(home, DownloadManagerActivity.class),
                new Intent(home, SettingsActivity.class),
                new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.facebook_url))),
                new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.twitter_url))),
                new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.web_url))),
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quavivan.playview")),
                null};
        assertEquals(rows.length, menu.getCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], menu.getItemAtPosition(i));
            menu.performItemClick(null, i, i);
            Intent started = shadowOf(home).getNextStartedActivity();
            // filterEquals compares action, data, type, component and categories but not extras,
            // so the downloads row's from extra is checked separately.
            assertTrue(rows[i], opens[i] == null ? started == null : opens[i].filterEquals(started));
            if (i == MenuFragment.DOWNLOADS) {
                assertEquals("menu", started.getStringExtra("from"));
            }
        }

        // help shows the about dialog, with the help page in its web view
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.str_help), shadowOf(about).getTitle().toString());
        assertEquals(context.getString(R.string.str_link), shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void laterLaunchesShowTheSwipeHintThenTheServersPopUp() throws Exception {
        start();
        // The first launch's hint gets its delay before the next start; later starts then show the
        // swipe hint and, on the third, the dialog, so the launch count outlives each activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        home.finish();
        start();
        assertEquals(context.getString(R.string.swipe_help), toastText());
        home.finish();
        start();
        // The third launch's dialog comes from work off the main thread, so the looper is polled
        // until a MaterialDialog is the latest dialog.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowDialog.getLatestDialog() instanceof MaterialDialog;
        });
        assertEquals("Novedades en PlayView", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void searchTakesThreeLettersOrMoreAndBackLeaves() throws Exception {
        start();
        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().getItem(0).getActionView();
        // The second argument submits; two letters are too few, so a toast shows and no search
        // starts.
        search.setQuery("ca", true);
        assertEquals(context.getString(R.string.search_len_alert), toastText());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        // Seven letters pass the three-letter minimum and start SearchActivity with the text as
        // its query extra.
        search.setQuery("carrera", true);
        Intent searching = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), searching.getComponent().getClassName());
        assertEquals("carrera", searching.getStringExtra("query"));

        // Back goes straight to onKeyDown while the home page shows, and the home finishes.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
