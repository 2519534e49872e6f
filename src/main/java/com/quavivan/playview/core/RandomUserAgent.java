package com.quavivan.playview.core;

/**
 * The same random User-Agent as util.RandomUserAgent, under the name that core callers import.
 */
public class RandomUserAgent {

    public static String getRandomUserAgent() {
        return com.quavivan.playview.util.RandomUserAgent.getRandomUserAgent();
    }
}
