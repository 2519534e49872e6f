/*
 * Stand-in for Twitter Kit's User model, with the fields the app reads.
 */
package com.twitter.sdk.android.core.models;

public class User {
    public final String idStr;
    public final String name;
    public final String url;
    public final String profileImageUrl;
    public final String profileBackgroundImageUrl;

    public User(String idStr, String name, String url, String profileImageUrl, String profileBackgroundImageUrl) {
        this.idStr = idStr;
        this.name = name;
        this.url = url;
        this.profileImageUrl = profileImageUrl;
        this.profileBackgroundImageUrl = profileBackgroundImageUrl;
    }
}
