package com.quavivan.playview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.quavivan.playview.service.GCMIntentService;

/**
 * Receives the GCM message broadcasts and hands them to GCMIntentService, holding a wake lock
 * until the service calls completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setComponent(new ComponentName(context.getPackageName(), GCMIntentService.class.getName()));
        startWakefulService(context, intent);
    }
}
