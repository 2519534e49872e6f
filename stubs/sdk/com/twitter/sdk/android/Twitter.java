/*
 * Stand-in for Twitter Kit's Twitter entry point (Fabric), which no registry serves and which signs
 * in through a remote service. It signs nobody in by itself: a login fails, as with no service,
 * unless a test's own call to setNextAccount has given the account that the next login returns.
 * Results reach the callbacks on the main thread, as Twitter Kit's do.
 */
package com.twitter.sdk.android;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class Twitter {
    private static User nextAccount;
    private static TwitterSession activeSession;

    /** Test hook: the next login signs in this account. Used once. */
    public static void setNextAccount(User user) {
        nextAccount = user;
    }

    public static void logIn(final Callback<TwitterSession> callback) {
        final User user = nextAccount;
        nextAccount = null;
        if (user != null) {
            activeSession = new TwitterSession(user);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    callback.success(new Result<>(activeSession));
                } else {
                    callback.failure(new TwitterException("Twitter is not available"));
                }
            }
        });
    }

    public static TwitterApiClient getApiClient() {
        return new TwitterApiClient(activeSession);
    }
}
