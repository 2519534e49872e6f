/*
 * Robolectric tests of the built-in player, opened either from a link's play button or straight
 * from an ACTION_VIEW intent. The first test follows the full path from the links screen to the
 * player. It checks the stream URL, the Referer header, the buffer size, the title and the quality
 * menu, and that going back starts nothing. The other tests cover a stream that cannot be opened
 * and a later buffer report, which must leave the screen in full-screen mode.
 */
package com.quavivan.playview.material.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.quavivan.playview.R;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.util.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.quavivan.playview.material.activities.MovieLinksActivityTest.openLinks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The built-in player, as a link's play on the links screen opens it. */
@Config(qualifiers = "w400dp-h3000dp")
public class VideoViewActivityTest extends WithStubServer {

    @Test
    public void theLinkPlaysWithItsBufferAndQualities() throws Exception {
        Api.login(context, "ana@example.com", "ana12345", "login", "es").saveUser(context);
        // A stored buffer_size of 4 becomes 4 * 1024 * 1024 = 4,194,304 bytes in the player.
        Utilities.writeSharedPreference(context, "buffer_size", 4L);
        MovieLinksActivity links = openLinks("101", "Ver online");
        ((RecyclerView) links.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.play).performClick();
        Intent view = nextActivity();
        ActivityController<VideoViewActivity> screen = Robolectric.buildActivity(VideoViewActivity.class, view).setup();
        VideoViewActivity player = screen.get();
        VideoView video = (VideoView) player.findViewById(R.id.surface_view);
        // Playback starts asynchronously, so the test polls until the VideoView reports it is
        // playing.
        settle(video::isPlaying);
        assertEquals(view.getData(), video.getVideoURI());
        // The headers are passed as one string under the "headers" key; each line ends with
        // "\r\n", so the Referer line is matched together with its line end.
        assertTrue(video.getHeaders().get("headers").contains("Referer:http://vk.com\r\n"));
        assertEquals(4 * 1024 * 1024, video.getBufferSize());
        assertEquals("Carrera final", player.getSupportActionBar().getTitle());

        // The quality item only becomes visible after the link's qualities are loaded.
        settle(() -> shadowOf(player).getOptionsMenu().findItem(R.id.quality).isVisible());
        shadowOf(player).clickMenuItem(R.id.quality);
        ListView qualities = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(3, qualities.getCount());
        for (int i = 0; i < qualities.getCount(); i++) {
            // Three qualities are listed; the one labelled 480p is picked, and the same link is
            // then played from its 480p URL.
            if (qualities.getItemAtPosition(i).equals("480p")) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            }
        }
        assertEquals("http://media.example/streams/vk.com/1_1011-480p.mp4", video.getVideoURI().toString());

        shadowOf(player).clickMenuItem(R.id.volume);
        assertEquals(View.VISIBLE, player.findViewById(R.id.volumeLayer).getVisibility());

        player.onBackPressed();
        assertTrue(player.isFinishing());
        // After going back, finishing and destroying the screen start no other activity.
        screen.pause().stop().destroy();
        assertNull(shadowOf(player.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aDeadStreamIsTriedAgainWithoutTheHeadersAndDoesNotPlay() throws Exception {
        Intent play = new Intent(Intent.ACTION_VIEW, Uri.parse("http://media.example/streams/vk.com/1_1011-1080p.mp4"));
        VideoView video = (VideoView) Robolectric.buildActivity(VideoViewActivity.class, play).setup().get().findViewById(R.id.surface_view);
        // a stream that plays keeps the headers (above); a dead one is opened again without them
        settle(() -> video.getHeaders() == null);
        assertEquals(play.getData(), video.getVideoURI());
        // The same URI is kept, but without headers it still does not play.
        assertTrue(!video.isPlaying());
    }

    @Test
    public void laterBufferReportsLeaveTheFullScreenOn() throws Exception {
        Intent play = new Intent(Intent.ACTION_VIEW, Uri.parse("http://media.example/streams/vk.com/1_1011-360p.mp4"));
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.surface_view);
        settle(video::isPlaying);
        // The player reports its buffer again while it plays
        Field reports = VideoView.class.getDeclaredField("onBufferingUpdateListener");
        Field mp = VideoView.class.getDeclaredField("player");
        reports.setAccessible(true);
        mp.setAccessible(true);
        ((MediaPlayer.OnBufferingUpdateListener) reports.get(video)).onBufferingUpdate((MediaPlayer) mp.get(video), 100);
        // Five seconds of main-looper time let any delayed task started by that report run before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The full-screen flag must still be set on the decor view after that later report.
        assertTrue((player.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }
}
