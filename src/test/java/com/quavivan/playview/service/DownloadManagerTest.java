/*
 * Drives the app's download service end to end under Robolectric. A download starts from the UI or
 * from an intent, and the test builds and starts the service by hand from the intent the app
 * queued. It then reads the link's database row, the notification, the file on disk and the
 * profile's download list. A background fetch of the same stream gives the bytes the finished file
 * must match. Main-looper work runs through idle, and RecyclerViews are measured and laid out by
 * hand so their rows exist.
 */
package com.quavivan.playview.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.quavivan.playview.R;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Database;
import com.quavivan.playview.downloadmanager.DownloadTask;
import com.quavivan.playview.material.activities.MovieLinksActivity;
import com.quavivan.playview.material.activities.ProfileActivity;
import com.quavivan.playview.material.activities.VideoViewActivity;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.MovieLink;
import com.quavivan.playview.model.Movies;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.videoproviders.VideoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads of movie 101's link 1011 (vk), with the built-in manager or the external one. */
public class DownloadManagerTest extends WithStubServer {

    /**
     * Counts DownloadManager.UPDATE_PROGRESS broadcasts seen by the receiver registered in signIn;
     * the test only checks that it rose above zero.
     */
    private int broadcasts;

    @Before
    public void signIn() {
        Api.login(context, "ana@example.com", "ana12345", "login", "es").saveUser(context);
        // Stores only the movie the tests download from, fetched by id from the server.
        Movies.setOnDatabase(context, Arrays.asList(Api.getMovieById(context, "101", "es")));
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter(DownloadManager.UPDATE_PROGRESS));
    }

    private static void idle() {
        // Runs the tasks queued on the paused main looper, where posted UI updates and broadcast
        // delivery happen under Robolectric.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the download button of the first link that the movie page lists as "Ver online". */
    private void tapDownloadOnTheLinkRow() throws Exception {
        Intent intent = new Intent(context, MovieLinksActivity.class).putExtra("title", "Ver online").putExtra("movie_id", "101");
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(MovieLinksActivity.class, intent).setup().get().findViewById(R.id.list);
        // A RecyclerView creates its rows only during layout, so each check idles, measures with
        // unspecified specs and lays the list out in a 480 by 800 box, until a row appears.
        await(() -> {
            idle();
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            return list.getChildCount() > 0;
        });
        // Row 0 is the first link listed under the given title; tapping its download button is
        // what queues the service that runStartedService then expects.
        list.getChildAt(0).findViewById(R.id.download).performClick();
        // The help shown before the first download
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Runs the service on the intent, as the system does with what the app starts. */
    private static void run(Intent intent) {
        // Fails at once if the intent names some other component, before a service is built from
        // it.
        assertEquals(DownloadManager.class.getName(), intent.getComponent().getClassName());
        // Creates the service and calls onStartCommand with flags 0 and start id 1, on the test
        // thread.
        Robolectric.buildService(DownloadManager.class, intent).create().startCommand(0, 1);
    }

    private void runStartedService() {
        // Takes the next service the application asked to start, removing it from the queue.
        run(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private Notification notification() {
        // Looks the notification up under id 1011, the same number as the link; gives null once it
        // is cancelled.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1011);
    }

    private String notificationText(String key) {
        // Gives an empty string when no notification is shown, so the await conditions can compare
        // text without a null check; a missing extra turns into the text null.
        return notification() == null ? "" : String.valueOf(notification().extras.getCharSequence(key));
    }

    private void tapNotificationAction(String title) {
        // Finds the action whose title equals the given one and runs the intent saved in its
        // PendingIntent, as the service would receive it; an unknown title fails the test.
        for (Notification.Action action : notification().actions) {
            if (title.contentEquals(action.title)) {
                run(shadowOf(action.actionIntent).getSavedIntent());
                return;
            }
        }
        throw new AssertionError("no action " + title);
    }

    /** The stream that link 1011 resolves to, fetched from its host alongside the app. */
    private Future<byte[]> stream() {
        // Runs on its own thread so the fetch overlaps the app's download; the Future yields the
        // bytes the finished file is compared with.
        return Executors.newSingleThreadExecutor().submit(() -> {
            File whole = File.createTempFile("stream", ".mp4");
            // Files.copy without REPLACE_EXISTING refuses a target that exists, so the new temp
            // file is deleted and only its unique name is kept.
            whole.delete();
            // Resolves link 1011, read from the app's database, with VideoProvider.getDownloadUrl.
            try (InputStream in = new URL(VideoProvider.getDownloadUrl(MovieLink.getLink(context, 1011))).openStream()) {
                Files.copy(in, whole.toPath());
            }
            return Files.readAllBytes(whole.toPath());
        });
    }

    /** The downloads of the profile, as the download notification opens them, once one is listed. */
    private RecyclerView profileDownloads() throws Exception {
        Intent downloads = new Intent(context, ProfileActivity.class).putExtra("go_section", "downloads");
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(ProfileActivity.class, downloads).setup().get().findViewById(R.id.list);
        // Waits until exactly one download row is listed.
        await(() -> listed(list) == 1);
        return list;
    }

    /** How many downloads the list shows. */
    private static int listed(RecyclerView list) {
        // Counts only children holding a status view, so rows without one are left out; the tests
        // read the download at index 1. The 4000 pixel height lets every row be laid out.
        idle();
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            rows += list.getChildAt(i).findViewById(R.id.status) != null ? 1 : 0;
        }
        return rows;
    }

    @Test
    public void aLinkRowDownloadShowsItsProgressPausesAndResumes() throws Exception {
        Future<byte[]> stream = stream();
        tapDownloadOnTheLinkRow();
        runStartedService();
        // The text must read as a percentage, a speed in KB/s and the link's host, which appears
        // only once progress is being reported.
        await(() -> notificationText(Notification.EXTRA_TEXT).matches("\\d+% \\(.* KB/s\\) \\| vk.com"));
        MovieLink link = MovieLink.getLink(context, 1011);
        // While running, the link's status is 1 and its progress is above zero.
        assertEquals(1, link.download_status);
        assertTrue(link.download_progress > 0);

        // Pausing goes through the notification's own action, whose intent is run into a fresh
        // service instance.
        tapNotificationAction("Pausar");
        await(() -> notificationText(Notification.EXTRA_TEXT).equals(context.getString(R.string.download_paused_explained)));
        File file = new File(link.file_path);
        assertEquals(4, MovieLink.getLink(context, 1011).download_status);
        // A file that is neither empty nor the full stream length shows the pause stopped the
        // transfer midway; stream.get blocks until the background fetch ends.
        assertTrue(file.length() > 0 && file.length() < stream.get().length);

        tapNotificationAction("Continuar");
        await(() -> notificationText(Notification.EXTRA_TITLE).equals(context.getString(R.string.download_ok)));
        // Both the link and its movie hold status 2 once the title reads download_ok. The resumed
        // file equals the stream byte for byte, so nothing was written twice or skipped.
        assertEquals(2, MovieLink.getLink(context, 1011).download_status);
        assertEquals(2, Movie.getMovie(context, "101", false).download_status);
        assertArrayEquals(stream.get(), Files.readAllBytes(file.toPath()));
        // Delivers any broadcasts still queued on the main looper before the count is read.
        idle();
        assertTrue(broadcasts > 0);
        // The download row at index 1 shows the ok text followed by the file size in MB.
        TextView status = (TextView) profileDownloads().getChildAt(1).findViewById(R.id.status);
        assertEquals(context.getString(R.string.download_ok) + " ( 2 MB )", status.getText().toString());
    }

    @Test
    public void aDownloadLeftRunningShowsPausedAndResumesFromItsPartialFile() throws Exception {
        Future<byte[]> stream = stream();
        // What a download stopped with the app left behind
        File file = new File(DownloadTask.getExternalDefaultDir(), "Carrera_final_Ver_online__1011.mp4");
        // The kept part is 100000 zero bytes.
        byte[] kept = new byte[100000];
        Files.write(file.toPath(), kept);
        // Movie and link get status 1 and progress -1, as a running download would have, though no
        // service is running; the file's path is recorded on the link.
        Movie.changeDownloadStatus(context, "101", 1);
        MovieLink.changeDownloadStatus(context, 1011, 1, -1);
        MovieLink.changeLinkPath(context, 1011, file.getPath());

        RecyclerView list = profileDownloads();
        // With no service running, the profile row shows the download as paused, and a click on
        // the row starts the service again.
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.status)).getText().toString().startsWith(context.getString(R.string.download_paused)));
        list.getChildAt(1).findViewById(R.id.item_View).performClick();
        runStartedService();

        await(() -> notificationText(Notification.EXTRA_TITLE).equals(context.getString(R.string.download_ok)));
        byte[] expected = stream.get();
        // A resumed download keeps the partial file's bytes and appends from offset 100000. The
        // expected content is therefore the stream with its first 100000 bytes replaced by the
        // kept zeros, which a restart from byte 0 would not match.
        System.arraycopy(kept, 0, expected, 0, kept.length);
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aHostThatIgnoresRangeOrSendsNoLengthStillGivesTheWholeFile() throws Exception {
        // Adds link 1099 to movie 101 so that a handler below can serve its stream without
        // touching link 1011.
        Database.getInstance(context).execSQL("INSERT INTO movies_links (id,movie_id,url,lang,title,platform) VALUES "
                + "(1099,'101','http://vk.com/video_ext.php?oid=1&id=1099&hash=h1099','Español','Otro','vk')");
        // 1536 * 1024 = 1572864 bytes, filled from a Random seeded with 1099, so the content is
        // the same on each run.
        byte[] whole = new byte[1536 * 1024];
        new Random(1099).nextBytes(whole);
        // A one-element array, so the handler lambda can read a flag that the loop below changes.
        boolean[] chunked = {false};
        server.route("media.example", "/streams/vk.com/1_1099", e -> {
            boolean head = "HEAD".equals(e.getRequestMethod());
            // Every request, with or without a Range header, gets 200 and the whole body. In
            // HttpExchange a length of -1 sends no body (for HEAD), 0 sends chunked with no
            // Content-Length, and a positive value sets Content-Length.
            e.sendResponseHeaders(200, head ? -1 : chunked[0] ? 0 : whole.length);
            if (!head) {
                e.getResponseBody().write(whole);
            }
        });
        // A partial file from before, which a whole answer replaces
        File file = new File(DownloadTask.getExternalDefaultDir(), "Carrera_final_Otro__1099.mp4");
        // A partial file already sits at the target path; since the answer is a whole 200, the
        // result must be the whole stream, not these 100000 bytes followed by it.
        Files.write(file.toPath(), new byte[100000]);
        // The first pass sends Content-Length and the second sends none. The partial file exists
        // only for the first pass, since each pass ends by deleting the file.
        for (boolean noLength : new boolean[]{false, true}) {
            chunked[0] = noLength;
            // Status 0 with progress -1 resets the link, so each pass starts a new download.
            MovieLink.changeDownloadStatus(context, 1099, 0, -1);
            run(new Intent(context, DownloadManager.class).putExtra("action", "download_link").putExtra("link_id", 1099));
            // Any status from 2 to 5 ends the wait, so a failed download stops it too, and the
            // next line shows which status was reached.
            await(() -> MovieLink.getLink(context, 1099).download_status >= 2 && MovieLink.getLink(context, 1099).download_status <= 5);
            assertEquals(2, MovieLink.getLink(context, 1099).download_status);
            assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
            file.delete();
        }
    }

    @Test
    public void aRunningDownloadDeletedFromTheProfileStopsAndGoesAway() throws Exception {
        tapDownloadOnTheLinkRow();
        runStartedService();
        await(() -> MovieLink.getLink(context, 1011).download_status == 1);
        File file = new File(MovieLink.getLink(context, 1011).file_path);

        RecyclerView list = profileDownloads();
        // A long click on the download row asks for deletion; confirming it leads to a service
        // start, which the next wait idles for.
        list.getChildAt(1).findViewById(R.id.item_View).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> { idle(); return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedService() != null; });
        runStartedService();
        // Deleting cancels the notification and empties the list; the link goes back to status 0
        // and its partial file is removed.
        await(() -> notification() == null && listed(list) == 0);
        assertEquals(0, MovieLink.getLink(context, 1011).download_status);
        assertFalse(file.exists());
    }

    @Test
    public void aLinkWhoseHostOffersNoStreamIsMarkedDown() throws Exception {
        synchronized (server) {
            // An empty quality list for the host leaves the link with no stream; the lock matches
            // the one taken around every other access to the server's data.
            server.data().getAsJsonObject("video_hosts").getAsJsonObject("qualities").add("vk.com", new JsonArray());
        }
        tapDownloadOnTheLinkRow();
        runStartedService();
        // The service reports download_ko in the notification and marks the link with status 3.
        await(() -> notificationText(Notification.EXTRA_TEXT).equals(context.getString(R.string.download_ko)));
        assertEquals(3, MovieLink.getLink(context, 1011).download_status);
    }

    @Test
    public void theExternalManagerGetsTheResolvedLinkAndItsAbsenceIsExplained() throws Exception {
        // With the download-manager setting at yd, the player's download menu starts another app's
        // activity instead of this service.
        Utilities.writeSharedPreference(context, "settings_download_manager", "yd");
        // Makes startActivity fail when no activity matches, so the first tap finds no manager and
        // the app explains its absence.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent play = new Intent(Intent.ACTION_VIEW, Uri.parse(VideoProvider.getMovieUrl(MovieLink.getLink(context, 1011))))
                .putExtra("title", "Carrera final").putExtra("subtitle", "Ver online").putExtra("link_id", 1011);
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();

        shadowOf(player).clickMenuItem(R.id.download);
        await(() -> {
            idle();
            // the wait dialog comes first, then the one that explains the missing manager
            return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                    && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                    && context.getString(R.string.download_manager_user_text).equals(
                            ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        });

        // Registers an activity that accepts the DOWNLOAD action, the default category, http URLs
        // and any application type, so the second tap resolves to it.
        ComponentName manager = new ComponentName("com.munix.manager", "com.munix.manager.Download");
        IntentFilter filter = new IntentFilter("com.munix.manager.DOWNLOAD");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataType("application/*");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(manager);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(manager, filter);
        shadowOf(player).clickMenuItem(R.id.download);
        // A one-element array, so the lambda can keep the intent it took off the queue.
        Intent[] handed = new Intent[1];
        await(() -> {
            idle();
            return (handed[0] = shadowOf(player).getNextStartedActivity()) != null;
        });
        assertEquals("com.munix.manager.DOWNLOAD", handed[0].getAction());
        // The manager gets the same URL the player was opened with and a file name built from the
        // title, subtitle and link id; the link is then marked with status 1.
        assertEquals(play.getData(), handed[0].getData());
        assertEquals("Carrera final - Ver online (1011).mp4", handed[0].getStringExtra("file_name"));
        assertEquals(1, MovieLink.getLink(context, 1011).download_status);
    }
}
