/*
 * Stand-in for the Facebook SDK's LoginManager, which is not served here and signs in through a
 * remote service. It signs nobody in by itself: a login reports cancel, as when the user finds no
 * service, unless a test's own call to setNextAccount has given the account that the next login
 * returns. The result reaches the registered callback on the main thread, as the SDK's does.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static JSONObject nextAccount;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Test hook: the next login signs in this account, given as the profile that the Graph "me"
     * request returns (id, email, name, first_name, last_name, link, gender). Used once.
     */
    public static void setNextAccount(JSONObject me) {
        nextAccount = me;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final JSONObject me = nextAccount;
        final FacebookCallback<LoginResult> callback = this.callback;
        nextAccount = null;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (me != null) {
                    callback.onSuccess(new LoginResult(new AccessToken(me), new HashSet<String>()));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logOut() {
    }
}
