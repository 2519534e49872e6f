/*
 * Exercises push handling. A message bundle is delivered, the service the receiver started is
 * checked and its onHandleIntent is called directly. The test then inspects the resulting
 * notification, or what HomeActivity starts in reply. nextStarted idles the main looper before
 * reading the queue, since started activities can be posted. cleanUp destroys any HomeActivity a
 * test built and resets the CastManager singleton, so tests don't share them.
 */
package com.quavivan.playview.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quavivan.playview.R;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.material.CastManager;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.material.activities.HomeActivity;
import com.quavivan.playview.material.activities.MovieActivity;
import com.quavivan.playview.material.activities.WebViewActivity;
import com.quavivan.playview.model.WebUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reception: a GCM message becomes a notification whose tap opens HomeActivity, which acts on it. */
public class GCMIntentServiceTest extends WithStubServer {

    private Application app;
    private ActivityController<HomeActivity> home;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        Api.login(context, "ana@example.com", "ana12345", "login", "es").saveUser(context);
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
    }

    @After
    public void cleanUp() {
        if (home != null) home.pause().stop().destroy();
        CastManager.getInstance(context).unsetCastManager();
    }

    /**
     * Builds the data a push carries: a fixed title and subtitle, plus the action, its id and the
     * extra data that the tests vary.
     */
    private static Bundle message(String action, String actionId, String extraData) {
        Bundle data = new Bundle();
        data.putString("title", "Estreno");
        data.putString("subtitle", "Ya puedes verla");
        data.putString("action", action);
        data.putString("action_id", actionId);
        data.putString("extra_data", extraData);
        return data;
    }

    /** Delivers the message as the system does and runs the service the receiver starts. */
    private void deliver(Bundle data) {
        GoogleCloudMessaging.deliverTestMessage(context, data);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver passes the message on by starting a service. The test checks it is
        // GCMIntentService and runs onHandleIntent on the test thread, so its effects are in place
        // when deliver returns.
        Intent wakeful = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), wakeful.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, wakeful).create().get().onHandleIntent(wakeful);
    }

    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The extras HomeActivity gets when a notification is tapped, with the push_ prefix, fed
     * straight to it through newIntent.
     */
    private Intent pushIntent(String action, String actionId, String extraData) {
        return new Intent(context, HomeActivity.class).putExtra("push_action", action)
                .putExtra("push_action_id", actionId).putExtra("push_extra_data", extraData);
    }

    @Test
    public void aMovieMessageIsNotifiedAndItsTapOpensTheChapter() throws Exception {
        deliver(message("movie", "201", "chapter_2014"));
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Estreno", shadowOf(shown.get(0)).getContentTitle());

        // Sending the content intent starts HomeActivity. Building that activity with the tapped
        // intent makes it start MovieActivity, with extra_data chapter_2014 giving chapter 2014.
        shown.get(0).contentIntent.send();
        Intent tapped = nextStarted();
        assertEquals(HomeActivity.class.getName(), tapped.getComponent().getClassName());
        home = Robolectric.buildActivity(HomeActivity.class, tapped).setup();
        Intent movie = nextStarted();
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("201", movie.getStringExtra("movie_id"));
        assertEquals("2014", movie.getStringExtra("chapter"));
    }

    @Test
    public void homeActsOnTheOtherActions() throws Exception {
        // Setup may start other activities; the loop below drains them, so each later check sees
        // only what newIntent caused.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        while (nextStarted() != null) ;

        // The home action restarts HomeActivity. The category action sets the bar title and shows
        // the categories panel after idle. The url action opens WebViewActivity, or an ACTION_VIEW
        // on the URL when the extra data is external.
        home.newIntent(pushIntent("home", "", ""));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        home.newIntent(pushIntent("category", "Comedia", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Comedia", home.get().getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.container_categories).getVisibility());

        home.newIntent(pushIntent("url", "http://portal.example/estrenos", ""));
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://portal.example/estrenos", page.getStringExtra("url"));

        home.newIntent(pushIntent("url", "http://portal.example/estrenos", "external"));
        page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://portal.example/estrenos", page.getDataString());
    }

    /** Traps System.exit, which would end the test run, and records it. */
    private static class ExitTrap extends SecurityManager {
        /**
         * Null until exit is called, then the status passed to it.
         */
        Integer status;

        /**
         * Allows every other check, so installing the trap changes nothing but exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing vetoes the exit, keeping the JVM running once the status is stored.
            this.status = status;
            throw new SecurityException("exit trapped");
        }
    }

    @Test
    public void cleanCacheWipesTheDataOfTheDeviceItNames() throws Exception {
        File dataDir = new File(context.getApplicationInfo().dataDir);
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            // A device name that doesn't match leaves everything as it was: no exit, still signed
            // in, the databases directory kept.
            deliver(message("clean_cache", "", "otro-dispositivo"));
            assertEquals(null, trap.status);
            assertTrue(WebUser.isLogged(context));
            assertTrue(Arrays.asList(dataDir.list()).contains("databases"));

            // With empty extra data, the process exits with 0, signs out and leaves the data
            // directory empty.
            deliver(message("clean_cache", "", ""));
        } finally {
            // Removed in finally, so later tests run without the trap even when a delivery throws.
            System.setSecurityManager(null);
        }
        assertEquals(Integer.valueOf(0), trap.status);
        assertFalse(WebUser.isLogged(context));
        assertEquals(Arrays.asList(), Arrays.asList(dataDir.list()));
    }
}
