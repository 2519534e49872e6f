/*
 * Tests LogoutActivity's list of the signed-in user's sessions. Before each test the user is
 * logged in through Api and this device's session is registered. Two more sessions with the same
 * uid are then added straight into the server's sessions array, giving three rows. The helpers
 * open the activity and wait for its adapter, find a row by session id, render a row to read its
 * date text and typeface, and click a row as the ListView would. One test reaches the screen from
 * HomeActivity and logs this device out; the other ends a remote session and waits for the list to
 * be rebuilt.
 */
package com.quavivan.playview.material.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavivan.playview.R;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.model.UserSession;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.util.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's sessions from HomeActivity's log-out item: ending another session, and logging this device out. */
public class LogoutActivityTest extends WithStubServer {

    /**
     * Set by open; every row helper reads list, so open must run first.
     */
    private LogoutActivity logout;
    private ListView list;

    @Before
    public void signInWithThreeSessions() {
        // Api.login returns its result directly and saveUser stores it on the device, so
        // activities start signed in.
        Api.login(context, "ana@example.com", "ana12345", "login", "es").saveUser(context);
        // Registers this device's session, the row later found by the md5 of the device id.
        Api.setUserSession(context, "PlayView", "es");
        // Holds the server's monitor while changing its data, as every read in these tests does.
        synchronized (server) {
            JsonArray sessions = server.data().getAsJsonArray("sessions");
            sessions.add(session("pc-1", "Windows", "Web", "2015-03-05 14:15:00", "10.0.0.9"));
            sessions.add(session("tablet-2", "Android", "Android", "2015-03-06 09:30:00", "10.0.0.7"));
        }
    }

    /**
     * Uses the field names of the server's sessions array. uid "1" makes the row belong to the
     * signed-in user, which the count of three rows relies on.
     */
    private static JsonObject session(String id, String device, String type, String date, String ip) {
        JsonObject session = new JsonObject();
        session.addProperty("uid", "1");
        session.addProperty("session", id);
        session.addProperty("device", device);
        session.addProperty("device_type", type);
        session.addProperty("ad", "1");
        session.addProperty("logindate", date);
        session.addProperty("ip", ip);
        return session;
    }

    /**
     * True when any stored session has this id; the search runs under the server lock.
     */
    private boolean onServer(String id) {
        synchronized (server) {
            for (int i = 0; i < server.data().getAsJsonArray("sessions").size(); i++) {
                if (server.data().getAsJsonArray("sessions").get(i).getAsJsonObject().get("session").getAsString().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The adapter is only set once the sessions arrive, so the poll idles the looper until it is
     * non-null.
     */
    private void open(Intent intent) throws Exception {
        logout = Robolectric.buildActivity(LogoutActivity.class, intent).setup().get();
        list = (ListView) logout.findViewById(R.id.list);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getAdapter() != null;
        });
    }

    /**
     * Returns the index of the row whose UserSession has this id, or -1 when there is none; the -1
     * is asserted after a removal.
     */
    private int row(String session) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((UserSession) list.getAdapter().getItem(i)).session.equals(session)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Renders a fresh row with no recycled view, so it reflects the adapter's current data.
     */
    private TextView date(int row) {
        return (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.date);
    }

    /**
     * A null typeface counts as not bold.
     */
    private boolean bold(int row) {
        Typeface typeface = date(row).getTypeface();
        return typeface != null && typeface.getStyle() == Typeface.BOLD;
    }

    /**
     * Calls the list's item listener with the rendered row, its position and id 0, as a real tap
     * would.
     */
    private void tap(int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
    }

    @Test
    public void theLogOutItemListsTheSessionsAndThisDevicesRowLogsOut() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With a user signed in, the same login item starts LogoutActivity, and its intent is
        // reused to open the screen.
        shadowOf(home).clickMenuItem(R.id.action_login);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LogoutActivity.class.getName(), next.getComponent().getClassName());
        open(next);

        // This device's session id is the md5 of its unique device id.
        String own = Utilities.md5(Utilities.getUniqueDeviceId(context));
        assertEquals(3, list.getAdapter().getCount());
        // This device's row is bold and another device's row is not.
        assertTrue(bold(row(own)));
        assertFalse(bold(row("tablet-2")));
        // dd/MM hh:mm, the 12-hour clock
        assertEquals("05/03 02:15\n10.0.0.9", date(row("pc-1")).getText().toString());

        // Tapping this device's own row logs out here. peekNextStartedActivity waits without
        // consuming the intent that is read next.
        tap(row(own));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(logout).peekNextStartedActivity() != null;
        });
        Intent splash = shadowOf(logout).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK leaves the splash as the only screen in the task.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(WebUser.isLogged(context));
        assertFalse(onServer(own));
        // Only this device's session is removed; the remote one stays.
        assertTrue(onServer("pc-1"));
    }

    @Test
    public void tappingAnotherSessionEndsItOnTheServerAndReloadsTheList() throws Exception {
        open(new Intent(context, LogoutActivity.class));
        // The old adapter is kept so a reload can be detected by identity: the list gets a new
        // adapter rather than being changed in place.
        final Object first = list.getAdapter();
        tap(row("pc-1"));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getAdapter() != first;
        });

        assertFalse(onServer("pc-1"));
        assertTrue(onServer("tablet-2"));
        assertEquals(-1, row("pc-1"));
        assertNotEquals(-1, row("tablet-2"));
        // Ending another session leaves this device signed in.
        assertTrue(WebUser.isLogged(context));
        // this device's own session stays
        assertTrue(onServer(Utilities.md5(Utilities.getUniqueDeviceId(context))));
    }
}
