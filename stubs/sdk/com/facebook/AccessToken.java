/*
 * Stand-in for the Facebook SDK's AccessToken: it carries the profile of the account that the
 * login stand-in signed in, which GraphRequest's "me" request returns.
 */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    final JSONObject me;

    public AccessToken(JSONObject me) {
        this.me = me;
    }
}
