/*
 * Checks GCM registration as HomeActivity's resume runs it for a signed-in user: a token from
 * GoogleCloudMessaging's test hook is stored in shared preferences together with the app version
 * and an expiry, then sent to the server, which keeps it on its first user. The Before signs the
 * user in, and the After clears the test token, tears down the activity and unsets the cast
 * manager, so no state leaks into the next test. Tests seed preferences through storeRegistration,
 * then poll the server's data and the last_gcm_send preference until the send shows up.
 */
package com.quavivan.playview.core;

import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonElement;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.material.CastManager;
import com.quavivan.playview.material.activities.HomeActivity;
import com.quavivan.playview.util.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration: every screen's onResume registers a signed-in user with GCM and sends the token to the server. */
public class YpActivityTest extends WithStubServer {

    /**
     * Kept so cleanUp can pause, stop and destroy whatever activity a test started.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void signIn() {
        Api.login(context, "ana@example.com", "ana12345", "login", "es").saveUser(context);
    }

    @After
    public void cleanUp() {
        GoogleCloudMessaging.setTestToken(null);
        if (home != null) home.pause().stop().destroy();
        CastManager.getInstance(context).unsetCastManager();
    }

    /** The token the server holds for ana, null when none. */
    private String sentToken() {
        // Read under the server's lock, as every access to its data is in these tests.
        synchronized (server) {
            JsonElement gcm = server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("gcm");
            return gcm == null ? null : gcm.getAsString();
        }
    }

    private void awaitSent(final String token) throws Exception {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // Both parts are needed: the token has reached the server, and the time of the send
            // has been recorded.
            return token.equals(sentToken()) && Utilities.readSharedPreference(context, "last_gcm_send", 0L) > 0;
        });
    }

    /** Stores a registration as the app does, expiring at the given time. */
    private void storeRegistration(String token, long expiry) {
        Utilities.writeSharedPreference(context, "registration_id", token);
        // 1 is the version a fresh registration stores, as the first test checks.
        Utilities.writeSharedPreference(context, "appVersion", 1L);
        Utilities.writeSharedPreference(context, "onServerExpirationTimeMs", expiry);
    }

    @Test
    public void aSignedInUserIsRegisteredAndTheServerGetsTheToken() throws Exception {
        GoogleCloudMessaging.setTestToken("token-1");
        long now = System.currentTimeMillis();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        awaitSent("token-1");
        assertEquals("token-1", Utilities.readSharedPreference(context, "registration_id", ""));
        assertEquals(1L, Utilities.readSharedPreference(context, "appVersion", 0L));
        long expiry = Utilities.readSharedPreference(context, "onServerExpirationTimeMs", 0L);
        // The expiry is seven days after the start, within one minute either way.
        assertEquals(now + TimeUnit.DAYS.toMillis(7), expiry, TimeUnit.MINUTES.toMillis(1));
    }

    @Test
    public void theTokenIsSentAtMostEveryTenMinutes() throws Exception {
        storeRegistration("token-1", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
        // Nine minutes since the last send is under the ten-minute gap, so this resume only logs
        // the minutes left and sends nothing.
        Utilities.writeSharedPreference(context, "last_gcm_send", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(9));
        ShadowLog.clear();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayView")) {
                if (item.msg.contains("minutos para el siguiente registro")) return true;
            }
            return false;
        });
        // Nothing reached the server.
        assertEquals(null, sentToken());

        // Eleven minutes is past the gap, so the next resume sends the stored token.
        Utilities.writeSharedPreference(context, "last_gcm_send", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(11));
        // Pausing and resuming runs onResume again without rebuilding the activity.
        home.pause().resume();
        awaitSent("token-1");
        // written once the server has answered
        await(() -> Utilities.readSharedPreference(context, "last_gcm_send", 0L) > System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1));
    }

    @Test
    public void anExpiredRegistrationIsRenewed() throws Exception {
        // The registration expired one second ago, so the stored token is not reused and a new one
        // is fetched.
        storeRegistration("token-old", System.currentTimeMillis() - 1000);
        GoogleCloudMessaging.setTestToken("token-new");
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        awaitSent("token-new");
        assertEquals("token-new", Utilities.readSharedPreference(context, "registration_id", ""));
        assertTrue(Utilities.readSharedPreference(context, "onServerExpirationTimeMs", 0L) > System.currentTimeMillis());
    }
}
