/*
 * Stand-in for Twitter Kit's TwitterApiClient. Its account service verifies the session's account
 * and answers with it, or fails when nobody is signed in.
 */
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {
    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService() {
            @Override
            public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, final Callback<User> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (session != null) {
                            callback.success(new Result<>(session.user));
                        } else {
                            callback.failure(new TwitterException("Nobody is signed in"));
                        }
                    }
                });
            }
        };
    }
}
