/*
 * Checks Network helpers against a missing file and a present one. An error status gives a null
 * stream, which convertStreamToString turns into an empty string, and checkUrl gives false.
 */
package com.quavivan.playview.util;

import com.quavivan.playview.WithStubServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NetworkTest extends WithStubServer {

    @Test
    public void anErrorStatusGivesNoStreamAndEmptyText() {
        assertNull(Network.Get("http://media.example/v3/no-such-file.txt"));
        assertEquals("", Network.convertStreamToString(Network.Get("http://media.example/v3/no-such-file.txt")));
        assertFalse(Network.checkUrl("http://media.example/v3/no-such-file.txt"));

        // A file that exists returns its body as text.
        assertTrue(Network.convertStreamToString(Network.Get("http://media.example/v3/admob.txt")).contains("||"));
    }
}
