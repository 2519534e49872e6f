package com.quavivan.playview.model;

import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.util.Utilities;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** WebUser.isLogged: a sign-in counts for the app version that saved it, and log-out clears it. */
public class WebUserTest extends WithStubServer {

    private int serverSessions() {
        synchronized (server) {
            return server.data().getAsJsonArray("sessions").size();
        }
    }

    @Test
    public void aSignInCountsOnlyForTheVersionThatSavedIt() throws Exception {
        assertFalse(WebUser.isLogged(context));
        Api.login(context, "ana@example.com", "ana12345", "login", "es").saveUser(context);
        Api.setUserSession(context, "PlayView", "es");
        assertTrue(WebUser.isLogged(context));
        assertEquals(1, serverSessions());

        // An update: the user was signed in by another version, whose flag this one does not read
        Utilities.writeSharedPreference(context, "is_logged_" + Utilities.getAppVersion(context), false);
        assertFalse(WebUser.isLogged(context));
        await(() -> serverSessions() == 0);

        Api.login(context, "ana@example.com", "ana12345", "login", "es").saveUser(context);
        assertTrue(WebUser.isLogged(context));
        WebUser.logout(context);
        assertFalse(WebUser.isLogged(context));
        assertTrue(Utilities.readSharedPreference(context, "is_logged_" + Utilities.getAppVersion(context), false));
    }
}
