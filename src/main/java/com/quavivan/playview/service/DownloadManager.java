/*
 * Runs as an IntentService that starts, stops or deletes movie downloads, with one DownloadTask
 * thread per link. Each request carries an action and a link_id. The link id names the thread, and
 * that name is the only handle used later to find the running task again. A download_link request
 * starts a task when none of that name is running and otherwise tells the running one to stop, so
 * repeating it toggles the download. Progress reaches the rest of the app as UPDATE_PROGRESS
 * broadcasts, and the static helpers read which download manager the user picked.
 */
package com.quavivan.playview.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.quavivan.playview.downloadmanager.DownloadTask;
import com.quavivan.playview.material.activities.HomeActivity;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.MovieLink;
import com.quavivan.playview.util.Utilities;

public class DownloadManager extends IntentService {

    ThreadGroup rootThreadGroup = null;
    /**
     * Broadcast action sent on every progress change or update from a task; the intent carries no
     * extras, so receivers must reread download state themselves.
     */
    public static final String UPDATE_PROGRESS = "UPDATE_DOWNLOAD_PROGRESS";

    NotificationCompat.Builder mBuilder;
    NotificationManager mNotifyManager;

    /**
     * Constructor, defines service name.
     */
    public DownloadManager() {
        super("DownloadService");
    }


    /**
     * Returns "yp" until the user has saved a choice under settings_download_manager.
     */
    public static String getDefaultDownloadManager(Context context) {
        //Si el usuario no ha seleccionado una primera vez esta opción añadimos YouPlay como defecto
        return Utilities.readSharedPreference(context, "settings_download_manager", "yp");
    }

    public static Boolean isYpDefaultDownloadManager(Context context) {
        return getDefaultDownloadManager(context).equals("yp");
    }


    /**
     * Searches only the current thread's group. activeCount is an estimate, so the loop uses the
     * count that enumerate actually returns. Returns the first thread with a matching name, or
     * null when there is none.
     */
    Thread getThreadByName (String threadName) {
        ThreadGroup currentGroup = Thread.currentThread().getThreadGroup();
        int noThreads = currentGroup.activeCount();
        Thread[] lstThreads = new Thread[noThreads];
        noThreads = currentGroup.enumerate(lstThreads);

        for (int i = 0; i < noThreads; i++) {
            if (lstThreads[i].getName().equals(threadName)) {
                return lstThreads[i];
            }
        }

        return null;
    }

    /**
     * Handles a request to download a file.
     * Uses DownloadTask.
     */
    @Override
    protected void onHandleIntent (Intent intent) {
        // Only download_link and delete are acted on; any other action is ignored.
        final String action = intent.getStringExtra("action");

        if (action.equals("download_link") || action.equals("delete")) {
            // Falls back to 0 when the extra is missing. The thread name is built from the id, so
            // link 42 gives movie_download_42.
            int linkId = intent.getIntExtra("link_id", 0);
            Utilities.log("DownloadService onHandleIntent linkId "+linkId);
            String threadName = "movie_download_"+ linkId;
            Utilities.log("DownloadService threadName "+threadName);
            // The link is looked up first because its movie_id selects the movie passed to
            // DownloadTask.
            final MovieLink link = MovieLink.getLink(this, linkId);
            final Movie movie = Movie.getMovie(this, link.movie_id, false);
            Utilities.log("DownloadService action "+action);

            if (action.equals("download_link")) {
                // The target directory is the one saved under EXTRA_INITIAL_DIRECTORY, or the
                // task's external default when none is saved.
                DownloadTask mDownloadTask = new DownloadTask(this, movie, link, HomeActivity.class, Utilities.readSharedPreference(this, "EXTRA_INITIAL_DIRECTORY", DownloadTask.getExternalDefaultDir()));

                // Repeating download_link for a link whose thread is running stops it instead of
                // starting a second thread.
                if (!DownloadTask.isThreadRunning(threadName)) {
                    Utilities.log("DownloadService "+threadName+" isn't running");
                    //Giving each thread a name, so we're able to manage it
                    mDownloadTask.setName(threadName);
                    mDownloadTask.setOnProgressDownloadListener(new DownloadTask.OnDownloadProgressListener() {
                        @Override
                        public void onProgressChange(int linkId, int progress, double speedInKBps) {
                            sendBroadcast(new Intent(UPDATE_PROGRESS));
                        }

                        @Override
                        public void update() {
                            sendBroadcast(new Intent(UPDATE_PROGRESS));
                        }
                    });
                    mDownloadTask.start();
                } else {
                    Utilities.log("DownloadService "+threadName+" is running. STOP!");

                    // The cast expects any thread with this name to be a DownloadTask. Setting
                    // stopped only flags the task; the task itself must notice the flag.
                    DownloadTask running = (DownloadTask) getThreadByName(threadName);
                    if (running != null) {
                        running.stopped = true;
                    }
                }
            } else if (action.equals("delete")) {
                // Sets both flags on a running task. When no thread with that name exists, a
                // delete request does nothing here.
                DownloadTask running = (DownloadTask) getThreadByName(threadName);
                if (running != null) {
                    running.stopped = true;
                    running.deleted = true;
                }
            }
        }
    }

}
