/*
 * Stand-in for Google Cloud Messaging (push), which no registry serves and which only reaches a
 * remote service. register() fails as with no service unless a test's own call to setTestToken has
 * given the token it returns. A test's deliverTestMessage sends a message as the system would: a
 * broadcast of com.google.android.c2dm.intent.RECEIVE to the app's own receiver, with the message
 * data as extras.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static String testToken;

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** Test hook: the registration token that register() returns from now on (null: none). */
    public static void setTestToken(String token) {
        testToken = token;
    }

    /** Test hook: delivers a push message with this data to the app's receiver. */
    public static void deliverTestMessage(Context context, Bundle data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtras(data);
        context.sendBroadcast(intent);
    }

    public String register(String... senderIds) throws IOException {
        if (testToken == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return testToken;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
