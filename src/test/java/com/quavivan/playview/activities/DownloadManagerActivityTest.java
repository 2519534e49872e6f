/*
 * Drives the downloads screen through one case: with a movie stored but nothing downloaded it
 * shows the empty message, then after the download tables change and the service's progress
 * broadcast arrives it lists the paused movie, and a tap on it starts the download service for
 * that movie's link.
 */
package com.quavivan.playview.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quavivan.playview.R;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.MovieLink;
import com.quavivan.playview.model.Movies;
import com.quavivan.playview.service.DownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older menu's downloads screen: the downloads stored on the phone, refreshed by the download service's broadcasts. */
public class DownloadManagerActivityTest extends WithStubServer {

    @Test
    public void listsTheDownloadsAndATapResumesOne() throws Exception {
        // The movie is fetched from the server and stored locally, giving the screen a row to show
        // later; until its download status changes the screen still shows no downloads.
        Movies.setOnDatabase(context, Collections.singletonList(Api.getMovieById(context, "101", "es")));
        DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class,
                new Intent(context, DownloadManagerActivity.class).putExtra("from", "menu")).setup().get();
        TextView none = (TextView) screen.findViewById(R.id.no_favs);
        // The screen's results arrive through the main looper, so each poll runs the looper before
        // checking the view.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return none.getVisibility() == View.VISIBLE;
        });
        assertEquals(context.getString(R.string.no_downloads_available), none.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.loader).getVisibility());

        // a download of link 1011 stopped half way; the service's broadcast refreshes the list
        MovieLink.changeDownloadStatus(context, 1011, 4, 1048576);
        Movie.changeDownloadStatus(context, "101", 1);
        context.sendBroadcast(new Intent(DownloadManager.UPDATE_PROGRESS));
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return grid.getVisibility() == View.VISIBLE && grid.getCount() == 1;
        });
        Movie download = (Movie) grid.getItemAtPosition(0);
        assertEquals("Carrera final", download.name);
        assertEquals(context.getString(R.string.download_paused), download.mDownloadStatus.statusName);

        // A tap on the paused row starts DownloadManager with the link id set above, 1011, and the
        // download_link action.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent resume = shadowOf(screen).getNextStartedService();
        assertEquals(DownloadManager.class.getName(), resume.getComponent().getClassName());
        assertEquals(1011, resume.getIntExtra("link_id", 0));
        assertEquals("download_link", resume.getStringExtra("action"));
    }
}
