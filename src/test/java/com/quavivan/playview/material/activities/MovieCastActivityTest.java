/*
 * Tests casting a movie link to a TV added through DiscoveryManager as a test device. A play tap
 * on the vk link leads through a MaterialDialog to MovieCastActivity, whose device list picks the
 * TV. The screen's play, seek, volume and stop controls are then checked against the device's
 * recorded state and the notification. CastManager is a shared singleton, so it is unset before
 * and after each test. The controllers and the test device are also torn down after each test.
 * Dialogs are read through Robolectric's latest-dialog shadows, so each step sees the most
 * recently shown one.
 */
package com.quavivan.playview.material.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.capability.MediaControl.PlayStateStatus;
import com.quavivan.playview.R;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.material.CastManager;
import com.quavivan.playview.model.MovieLink;
import com.quavivan.playview.model.Movies;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing a link on a TV, from MovieLinksActivity's play to MovieCastActivity's controls. */
public class MovieCastActivityTest extends WithStubServer {

    /**
     * Added by a test and removed in cleanUp when non-null; a test that removes it itself sets it
     * to null.
     */
    private ConnectableDevice tv;
    /**
     * Kept so cleanUp can pause, stop and destroy them, cast before links.
     */
    private ActivityController<?> links, cast;

    @Before
    public void dropAnEarlierTestsCastManager() {
        // CastManager.getInstance returns one shared instance, so state from an earlier test is
        // dropped first.
        CastManager.getInstance(context).unsetCastManager();
    }

    @After
    public void cleanUp() {
        for (ActivityController<?> screen : new ActivityController<?>[]{cast, links}) {
            if (screen != null) screen.pause().stop().destroy();
        }
        if (tv != null) DiscoveryManager.removeTestDevice(tv);
        CastManager.getInstance(context).unsetCastManager();
    }

    /**
     * Runs the work posted to the main looper that is due now, without advancing its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens movie 101's "Ver online" links, as its movie page does once stored, and taps play on the vk link. */
    private void tapPlayOnVkLink() throws Exception {
        // The links screen is given only the movie id, so the movie fetched from the API is stored
        // in the database first.
        Movies.setOnDatabase(context, Collections.singletonList(Api.getMovieById(context, "101", "es")));
        Intent intent = new Intent(context, MovieLinksActivity.class).putExtra("title", "Ver online").putExtra("movie_id", "101");
        links = Robolectric.buildActivity(MovieLinksActivity.class, intent).setup();
        final RecyclerView list = (RecyclerView) links.get().findViewById(R.id.list);
        await(() -> {
            idle();
            return list.getAdapter() != null;
        });
        // RecyclerView only creates its child rows after measure and layout; a fixed 480x800 gives
        // it room for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View play = list.getChildAt(i).findViewById(R.id.play);
            // Each row's play view carries its MovieLink as its tag, and the vk row's play is
            // clicked.
            if (((MovieLink) play.getTag()).platform.equals("vk")) play.performClick();
        }
    }

    private static void drag(SeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        // The touch lands this fraction of the way along the track, inside the padding. For
        // example, width 300 with padding 10 on each side and fraction 0.5 gives x = 10 + 0.5 ×
        // 280 = 150.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // Down and up at the same x and at mid-height act as a tap on the track.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void aLinkPlaysOnTheTvAndTheScreenDrivesIt() throws Exception {
        tv = DiscoveryManager.addTestDevice("Salón");
        tapPlayOnVkLink();
        // A one-element array lets the lambda hand out the dialog it found.
        final MaterialDialog[] chooser = new MaterialDialog[1];
        await(() -> {
            idle();
            // Waits until the latest dialog is a MaterialDialog that has a list view.
            return ShadowDialog.getLatestDialog() instanceof MaterialDialog
                    && (chooser[0] = (MaterialDialog) ShadowDialog.getLatestDialog()).getListView() != null;
        });
        ListView items = chooser[0].getListView();
        // The chooser lists two entries; the second is taken and the positive button confirms it.
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        Intent castIntent = nextActivity();
        assertEquals(MovieCastActivity.class.getName(), castIntent.getComponent().getClassName());
        String url = castIntent.getStringExtra("url");
        assertTrue(url, url.startsWith("http://media.example/streams/vk.com/"));
        // Setup shows the device picker as a plain AlertDialog listing the test device by name.
        cast = Robolectric.buildActivity(MovieCastActivity.class, castIntent).setup();
        AlertDialog tvs = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Salón", shadowOf(tvs).getItems()[0]);
        shadowOf(tvs).clickOnItem(0);
        idle();
        // The TV receives exactly the url passed to the cast screen and starts playing it.
        assertEquals(url, tv.getTestMediaUrl());
        assertEquals(PlayStateStatus.Playing, tv.getTestPlayState());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The playback notification is titled with the movie's name.
        assertEquals("Carrera final", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());

        Activity screen = cast.get();
        // The play button toggles between paused and playing.
        screen.findViewById(R.id.play).performClick();
        idle();
        assertEquals(PlayStateStatus.Paused, tv.getTestPlayState());
        screen.findViewById(R.id.play).performClick();
        idle();
        assertEquals(PlayStateStatus.Playing, tv.getTestPlayState());

        SeekBar position = (SeekBar) screen.findViewById(R.id.stream_seek_bar);
        drag(position, 0.5f);
        idle();
        // The TV's position must be within 2 of half the bar's max, so seek bar units match the
        // device's position units.
        assertEquals(position.getMax() / 2, tv.getTestPosition(), 2);

        screen.findViewById(R.id.volume).performClick();
        // The looper clock is advanced 400 ms after the volume control opens, before its bar is
        // dragged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        drag((SeekBar) screen.findViewById(R.id.volumeControl), 0.8f);
        idle();
        // A drag to 0.8 of the bar sets the TV volume to 0.8, within 0.02.
        assertEquals(0.8f, tv.getTestVolume(), 0.02f);

        screen.findViewById(R.id.stop).performClick();
        // One second of delayed main-thread work is run before checking that stop cleared the
        // media, disconnected the TV, removed the notification and finished the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(tv.getTestMediaUrl());
        assertFalse(tv.isConnected());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theTvLeavingEndsTheScreen() throws Exception {
        tv = DiscoveryManager.addTestDevice("Salón");
        Movies.setOnDatabase(context, Collections.singletonList(Api.getMovieById(context, "101", "es")));
        Intent intent = new Intent(context, MovieCastActivity.class).putExtra("movie_id", "101")
                .putExtra("url", "http://media.example/streams/vk.com/1_1011-360p.mp4").putExtra("title", "Carrera final");
        // Opened directly with the url and title extras, without going through the links screen.
        cast = Robolectric.buildActivity(MovieCastActivity.class, intent).setup();
        // Picks the first device in the picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(PlayStateStatus.Playing, tv.getTestPlayState());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Removing the device must finish the cast screen and clear its notification. tv is nulled
        // so cleanUp does not remove it again.
        DiscoveryManager.removeTestDevice(tv);
        tv = null;
        idle();
        assertTrue(cast.get().isFinishing());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void theCastScreenLetsGoOfItsWakeLockWhenItCloses() throws Exception {
        Intent intent = new Intent(context, MovieCastActivity.class).putExtra("movie_id", "101");
        // Runs the full lifecycle through destroy with no device chosen; the latest wake lock must
        // then be released.
        Robolectric.buildActivity(MovieCastActivity.class, intent).setup().pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
