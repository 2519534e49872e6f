package com.quavivan.playview.core;

import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.Utilities;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The key that Api puts on every request: md5 of the query, "&t=" and the time, and the secret. */
public class RequestSignatureTest extends WithStubServer {

    private static final String API = "http://api.example/v5/index.php?";

    @Test
    public void theServerTakesTheKeyOfItsQueryOnly() {
        String query = "controller=content&action=categories&app_version=1&lang=es&user_id=&session=" + Utilities.md5("");
        long t = System.currentTimeMillis() / 1000;
        String key = Utilities.md5(query + "&t=" + t + "&secret=API_SECRET_PLACEHOLDER");

        assertNotNull(Network.Get(API + query + "&t=" + t + "&key=" + key));
        assertNull(Network.Get(API + query.replace("lang=es", "lang=en") + "&t=" + t + "&key=" + key));
        assertNull(Network.Get(API + query + "&t=" + (t + 1) + "&key=" + key));
        assertNull(Network.Get(API + query));
    }
}
