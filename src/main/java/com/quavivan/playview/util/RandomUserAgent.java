/*
 * Picks one of five fixed desktop browser User-Agent strings at random on each call, with every
 * call sharing one static Random.
 */
package com.quavivan.playview.util;

import java.util.Random;

/**
 * A browser User-Agent picked at random for each request to the video hosts.
 */
public class RandomUserAgent {

    private static final String[] USER_AGENTS = {
            "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:40.0) Gecko/20100101 Firefox/40.0",
            "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.85 Safari/537.36",
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_5) AppleWebKit/600.8.9 (KHTML, like Gecko) Version/8.0.8 Safari/600.8.9",
            "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:40.0) Gecko/20100101 Firefox/40.0",
            "Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.1; Trident/6.0)"
    };

    private static final Random RANDOM = new Random();

    public static String getRandomUserAgent() {
        // nextInt(5) gives 0 to 4, so each of the five entries can come back and the index never
        // leaves the array; a sixth entry would widen the range with no other change.
        return USER_AGENTS[RANDOM.nextInt(USER_AGENTS.length)];
    }
}
