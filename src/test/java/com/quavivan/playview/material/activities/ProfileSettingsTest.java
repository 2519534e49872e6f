/*
 * Robolectric tests of the signed-in user's own screens: the profile, the settings, the buffer
 * setting and the cover picker, run against the server that WithStubServer provides. Shared
 * helpers do the driving: next builds the activity that a screen last started, and rows lays out a
 * list and idles the main looper until its titles match. position, preference and tap walk the
 * settings ListView, while answer and choose drive the dialog on screen. Tests set up state
 * through Api and the model classes, act on views, and check the stored WebUser, the local
 * database and a copy of the server's user JSON.
 */
package com.quavivan.playview.material.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.quavivan.playview.R;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Commons;
import com.quavivan.playview.core.Database;
import com.quavivan.playview.downloadmanager.DownloadTask;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.MovieLink;
import com.quavivan.playview.model.Movies;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.service.DownloadManager;
import com.quavivan.playview.util.Utilities;

import io.vov.vitamio.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in user's own screens: profile, settings, buffer and cover. */
public class ProfileSettingsTest extends WithStubServer {

    @Before
    public void signIn() {
        // Every test starts with this login stored; a test that changes the server user logs in
        // again to pick up the change.
        Api.login(context, "ana@example.com", "ana12345", "login", "es").saveUser(context);
    }

    static void idle() {
        // Runs every task now due on the main looper, where responses from background work are
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one started last, as the system does. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the target class first, so a wrong intent fails with a clear assertion and not
        // inside buildActivity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the new activity through create, start and resume, as a launch by the system
        // would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the list's movie rows have the titles expected. */
    static void rows(RecyclerView list, String... expected) throws Exception {
        List<String> titles = new ArrayList<>();
        await(() -> {
            idle();
            // The list has no window to lay it out, so it is measured at an exact 480 by 4000
            // pixels and laid out by hand; only then does the RecyclerView create its child views.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            // Cleared on each attempt, because the lambda runs again until the titles match.
            titles.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                View title = list.getChildAt(i).findViewById(R.id.title);
                // Children without a title view, such as the header or an empty-state row, are
                // skipped; called with no titles, the helper waits until no titled row is left.
                if (title != null) titles.add(((TextView) title).getText().toString());
            }
            // Order counts: the titles must match the expected ones in the same sequence.
            return titles.equals(Arrays.asList(expected));
        });
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theDrawerHeaderOpensTheProfileWithItsSections() throws Exception {
        // Seeds the profile's sections: 101 as a favourite, 201 as followed, and 101 stored
        // locally as a movie.
        Api.favoriteMovie(context, "101", "1", "es");
        Api.followMovie(context, "201", "1", "es");
        Movies.setOnDatabase(context, Arrays.asList(Api.getMovieById(context, "101", "es")));
        // A finished download of link 1011
        File file = new File(DownloadTask.getExternalDefaultDir(), "Carrera_final_Ver_online__1011.mp4");
        // The file holds 1024 * 1024 + 1 = 1,048,577 bytes, and the row's status later shows it as
        // "( 1 MB )".
        Files.write(file.toPath(), new byte[1024 * 1024 + 1]);
        // Status 2 marks both the movie and link 1011 as finished, with the file's size and path,
        // so the downloads section lists it and can open the file.
        Movie.changeDownloadStatus(context, "101", 2);
        MovieLink.changeDownloadStatus(context, 1011, 2, (int) file.length());
        MovieLink.changeLinkPath(context, 1011, file.getPath());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.drawer_header).performClick();
        ProfileActivity profile = next(home, ProfileActivity.class);
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.list);
        // Child 0 of the list is the header with the user's details; the movie rows start at child
        // 1.
        rows(list, "El Faro", "Carrera final");
        View header = list.getChildAt(0);
        assertEquals("Ana García", text(header, R.id.name));
        assertEquals("Miembro desde: 01/03/2015", text(header, R.id.member_since));
        assertEquals("comenzaste a seguir esta serie", text(list.getChildAt(1), R.id.activity_status_text));
        assertEquals("1", text(header, R.id.downloads_number));
        assertEquals("1", text(header, R.id.series_number));

        header.findViewById(R.id.favorites_button).performClick();
        rows(list, "Carrera final");
        // Child 1 is the first movie row, since child 0 stays the header in every section.
        list.getChildAt(1).findViewById(R.id.item_View).performClick();
        Intent movie = shadowOf(profile).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("101", movie.getStringExtra("movie_id"));

        header.findViewById(R.id.series_button).performClick();
        rows(list, "El Faro");

        header.findViewById(R.id.downloads_button).performClick();
        rows(list, "Carrera final");
        assertEquals(profile.getString(R.string.download_ok) + " ( 1 MB )", text(list.getChildAt(1), R.id.status));
        list.getChildAt(1).findViewById(R.id.item_View).performClick();
        Intent play = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // A finished download plays as an ACTION_VIEW intent on the local file's path.
        assertEquals(file.getPath(), play.getData().getPath());

        list.getChildAt(1).findViewById(R.id.item_View).performLongClick();
        // A long press asks to delete the download; confirming it removes the row and the file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rows(list);
        // With no rows left, child 1 is the empty-state row with the nothing_here text.
        assertEquals(profile.getString(R.string.nothing_here), text(list.getChildAt(1), R.id.error_text));
        assertFalse(file.exists());
    }

    @Test
    public void aProfileTheServerNoLongerHasShowsTheError() throws Exception {
        synchronized (server) {
            // The signed-in user is removed from the server, so loading the profile gets an error
            // response.
            server.data().getAsJsonArray("users").remove(0);
        }
        Robolectric.buildActivity(ProfileActivity.class).setup();
        settle(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.api_error), text(ShadowToast.getLatestToast().getView(), R.id.custom_toast_text));
    }

    /** Opens the settings from the home screen's menu. */
    private ActivityController<SettingsActivity> settings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        // Built from the intent that the home menu really starts, and the controller is returned
        // so a test can pause, stop and destroy the screen later.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Where the settings list shows the preference with the key; -1 when it doesn't. */
    static int position(SettingsActivity settings, String key) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // The adapter also holds items that are not preferences, so each item is type-checked
        // before its key is compared.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return i;
            }
        }
        return -1;
    }

    static Preference preference(SettingsActivity settings, String key) {
        int i = position(settings, key);
        // Null when the preference is not shown; tests use this to check what a signed-out user is
        // offered.
        return i < 0 ? null : (Preference) ((ListView) settings.findViewById(android.R.id.list)).getAdapter().getItem(i);
    }

    /** Taps the preference in the settings list. */
    static void tap(SettingsActivity settings, String key) {
        ((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, position(settings, key), 0);
    }

    /** Types into the input dialog that is showing and confirms it. */
    static void answer(String text) {
        // Expects the latest dialog to be a MaterialDialog with an input field; any other dialog
        // fails the cast.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Picks the item of the list dialog that is showing. */
    static void choose(int item) {
        // The dialog is on screen after a frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Clicks the item through the shadow of the latest AlertDialog, then idles so that the
        // choice's handler runs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    private JsonObject serverUser() {
        synchronized (server) {
            // A deep copy taken under the lock, so the caller reads a snapshot that server threads
            // cannot change.
            return server.data().getAsJsonArray("users").get(0).getAsJsonObject().deepCopy();
        }
    }

    /** On a phone in Spanish, where the app starts in Spanish. */
    @Test
    @Config(qualifiers = "es")
    public void theSettingsChangeTheAccountAndTheChoicesApplyAtTheRestart() throws Exception {
        // Spanish categories are stored first, so that after the language change the table can be
        // seen emptied and then filled in English.
        Commons.writeCategories(context, "es");
        ActivityController<SettingsActivity> controller = settings();
        SettingsActivity settings = controller.get();
        assertEquals("1.0 compilación 1", preference(settings, "app_version").getSummary());

        tap(settings, "change_name");
        answer("Ana María López");
        // The stored user's last_name is the name after its first word: "Ana María López" gives
        // "María López", while the server's username keeps the whole string.
        await(() -> { idle(); return "María López".equals(WebUser.getUser(context).last_name); });
        assertEquals("Ana María López", serverUser().get("username").getAsString());

        tap(settings, "change_password");
        answer("nueva123");
        // The server keeps the MD5 of the new password, so the check compares hashes.
        await(() -> { idle(); return Utilities.md5("nueva123").equals(serverUser().get("password").getAsString()); });

        tap(settings, "change_avatar");
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The picked image comes back as a Bitmap in the "data" extra; the upload ends with the
        // user's photo set to the URL the server returns.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        await(() -> { idle(); return "http://media.example/avatars/1.jpg".equals(WebUser.getUser(context).photo); });

        tap(settings, "youpass");
        assertEquals("http://portal.example/youpass", shadowOf(settings).getNextStartedActivity().getDataString());

        tap(settings, "settings_download_manager");
        choose(1);
        // Item 1 of the download manager list turns off the app's own manager.
        assertFalse(DownloadManager.isYpDefaultDownloadManager(context));
        tap(settings, "settings_language");
        choose(1);

        // Leaving restarts the app, whose start applies the new language
        controller.pause().stop().destroy();
        // Leaving the screen may start other activities first, so the queue is read until the
        // SplashActivity intent comes up.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        while (!restart.getComponent().getClassName().equals(SplashActivity.class.getName())) {
            restart = shadowOf(settings).getNextStartedActivity();
        }
        // Exactly these two flags, so the restart clears the old task and starts a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        Robolectric.buildActivity(SplashActivity.class, restart).setup();
        // The first start after the change warns about the new language and leaves the categories
        // table empty.
        assertEquals(context.getString(R.string.change_language_alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Cursor categories = Database.getInstance(context).rawQuery("SELECT * FROM categories", null);
        assertEquals(0, categories.getCount());
        categories.close();

        // The next start stores the categories in the new language
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The plain start then fetches the categories again; ordered by id they must read Action,
        // Comedy, Series, Coming soon.
        await(() -> {
            idle();
            Cursor english = Database.getInstance(context).rawQuery("SELECT name FROM categories ORDER BY id", null);
            StringBuilder names = new StringBuilder();
            while (english.moveToNext()) names.append(english.getString(0)).append(',');
            english.close();
            return names.toString().equals("Action,Comedy,Series,Coming soon,");
        });
    }

    @Test
    public void aYoupassUserSeesItsValidityAndASignedOutUserNoAccount() throws Exception {
        synchronized (server) {
            // A typeaccount of "1" changes what the account row shows, and the login below stores
            // the changed user.
            server.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("typeaccount", "1");
        }
        Api.login(context, "ana@example.com", "ana12345", "login", "es").saveUser(context);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(context.getString(R.string.valid_until), preference(settings, "youpass").getTitle());
        // For this account type the row's title is valid_until and its summary is unlimited.
        assertEquals(context.getString(R.string.unlimited), preference(settings, "youpass").getSummary());

        WebUser.logout(context);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Signed out, the account preferences are missing from the list, and the download manager
        // choice keeps its value "yp".
        assertNull(preference(settings, "change_name"));
        assertNull(preference(settings, "youpass"));
        assertEquals("yp", ((ListPreference) preference(settings, "settings_download_manager")).getValue());
    }

    @Test
    public void theBufferSetInTheSettingsIsThePlayers() throws Exception {
        ActivityController<SettingsActivity> settings = settings();
        tap(settings.get(), "buffer_activity");
        BufferConfigureActivity buffer = next(settings.get(), BufferConfigureActivity.class);
        ((SeekBar) buffer.findViewById(R.id.buffer_seek)).setProgress(4);
        // The label shows the progress plus one: progress 4 reads as 5.
        assertEquals(buffer.getString(R.string.buffer_value, 5L), text(buffer.getWindow().getDecorView(), R.id.buffer_value));

        Intent play = new Intent(Intent.ACTION_VIEW, Uri.parse("http://media.example/streams/vk.com/1_1011-360p.mp4"));
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
        // The player turns the stored 5 into a buffer of 5 * 1024 * 1024 = 5,242,880 bytes.
        assertEquals(5 * 1024 * 1024, ((VideoView) player.findViewById(R.id.surface_view)).getBufferSize());
    }

    @Test
    public void aCoverTappedIsTheUsersNewCover() throws Exception {
        ActivityController<SettingsActivity> settings = settings();
        tap(settings.get(), "change_cover");
        ChangeCoverActivity covers = next(settings.get(), ChangeCoverActivity.class);
        GridView grid = (GridView) covers.findViewById(R.id.list);
        await(() -> { idle(); return grid.getAdapter() != null; });
        // The server offers three covers; item 1, the second, is the one tapped.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 0);
        // Tapping a cover closes the screen once the change has been saved, so the test waits for
        // isFinishing before reading the results.
        await(() -> { idle(); return covers.isFinishing(); });
        // The new cover must be both on the server's user and in the stored WebUser.
        assertEquals("http://media.example/img/cover2.jpg", serverUser().get("cover_photo").getAsString());
        assertEquals("http://media.example/img/cover2.jpg", WebUser.getUser(context).cover_photo);
    }

    @Test
    public void aCoverTappedByAUserWithoutEmailStillClosesTheScreen() throws Exception {
        synchronized (server) {
            // Without an email on the server user, the screen must still finish after the tap.
            server.data().getAsJsonArray("users").get(0).getAsJsonObject().remove("email");
        }
        ChangeCoverActivity covers = Robolectric.buildActivity(ChangeCoverActivity.class).setup().get();
        GridView grid = (GridView) covers.findViewById(R.id.list);
        await(() -> { idle(); return grid.getAdapter() != null; });
        grid.performItemClick(null, 1, 0);
        await(() -> { idle(); return covers.isFinishing(); });
    }

    @Test
    public void aRotationOfTheSettingsDoesNotRestartTheApp() throws Exception {
        // recreate destroys and rebuilds the activity, as a rotation does.
        Robolectric.buildActivity(SettingsActivity.class).setup().recreate();
        // No activity is started, so rebuilding the screen does not restart the app as leaving it
        // does.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPictureThatTheGalleryGivesAsAUriIsTheNewAvatar() throws Exception {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content resolver returns these PNG bytes for the picked URI, so the screen can
        // decode the image from the URI instead of a Bitmap extra.
        shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings, "change_avatar");
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        await(() -> { idle(); return "http://media.example/avatars/1.jpg".equals(WebUser.getUser(context).photo); });
    }
}
