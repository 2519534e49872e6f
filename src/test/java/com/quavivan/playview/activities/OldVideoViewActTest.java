/*
 * Drives the older player through its whole flow: start it with a path and a title, wait while it
 * checks which quality variants the host offers, answer the play-here-or-elsewhere question, then
 * check either the URI the video view got or the intent handed to another app. start builds the
 * activity and blocks until the question is the latest alert dialog, so each test begins from that
 * dialog. After each click the tests idle the main looper, so that work the click posts has run
 * before anything is asserted.
 */
package com.quavivan.playview.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.VideoView;

import com.quavivan.playview.R;
import com.quavivan.playview.WithStubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older player: it probes which qualities of the path the media host has, then asks where to play. */
public class OldVideoViewActTest extends WithStubServer {

    /**
     * Set by start and read by every test after it; each call to start replaces it with a new
     * activity.
     */
    private OldVideoViewAct player;

    /** Starts the player on a path and waits for the probe's question: play here or in another app. */
    private AlertDialog start(String path) throws Exception {
        // setup() takes the activity through create, start and resume, which sets the check of
        // variants going; the path extra is the base the expected variant URIs are built on.
        player = Robolectric.buildActivity(OldVideoViewAct.class, new Intent(context, OldVideoViewAct.class)
                .putExtra("path", path).putExtra("title", "Carrera final")).setup().get();
        // the loading dialog shows while the probe runs, then the question
        await(() -> {
            // Idling inside the poll lets results posted to the main thread be handled; without it
            // the question would never show and await would keep polling.
            shadowOf(Looper.getMainLooper()).idle();
            // Matching on the play message, not on any dialog, skips the loading dialog that shows
            // first.
            return ShadowAlertDialog.getLatestAlertDialog() != null
                    && context.getString(R.string.play_msg).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void playsThe360VariantHereAndHandsAnotherQualityToAnotherApp() throws Exception {
        String path = "http://media.example/streams/vk.com/1_1011";
        // The positive button means play here.
        start(path).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = (VideoView) player.findViewById(R.id.videoView1);
        // The URI is the path plus "." plus the quality plus ".mp4"; when 360 is offered it is
        // chosen first, giving path + ".360.mp4".
        assertEquals(path + ".360.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        // the quality button offers what the host has (vk: 360p, 480p, 720p), and a choice asks again
        Button quality = (Button) player.findViewById(R.id.qualityid);
        assertEquals("360", quality.getText().toString());
        // Resetting means the next latest dialog is the quality list, not the earlier question.
        ShadowAlertDialog.reset();
        quality.performClick();
        AlertDialog qualities = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[360, 480, 720]", Arrays.toString(shadowOf(qualities).getItems()));
        // Item 2 is "720"; picking it brings the play-where question back, and its negative button
        // hands that quality to another app instead of playing here.
        shadowOf(qualities).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent other = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals(path + ".720.mp4", other.getDataString());
        assertEquals("video/*", other.getType());
        // Handing the video off finishes the player.
        assertTrue(player.isFinishing());
    }

    @Test
    public void withNo360VariantItPlaysTheFirstQualityHere() throws Exception {
        // streamable has 240p and 720p only
        String path = "http://media.example/streams/video.streamable.ch/abc";
        start(path).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Playing here keeps the activity open; only the hand-off finishes it.
        assertFalse(player.isFinishing());
        // 240 is the first of the two qualities offered, so with no 360 it is the one played.
        assertEquals(path + ".240.mp4", shadowOf((VideoView) player.findViewById(R.id.videoView1)).getVideoURIString());
    }

    @Test
    public void volumeKeysAreLeftToTheWindow() throws Exception {
        // Dismissing the question leaves the player idle, so only its key handling is tested.
        start("http://media.example/streams/vk.com/1_1011").dismiss();
        // false means the activity does not consume volume-up, so the event goes on to the default
        // handling.
        assertFalse(player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }
}
