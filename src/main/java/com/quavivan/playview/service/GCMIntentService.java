/*
 * Handles incoming Google Cloud Messaging intents and turns each data message into a system
 * notification that opens HomeActivity. onHandleIntent copies the message extras into a
 * PushNotification only while a web user is logged in, then showNotification builds and posts it.
 * The wakeful intent is completed afterwards in every case. A clean_cache action wipes app data
 * and ends the process instead of notifying, and a movie action fetches that movie, stores it
 * locally and shows its picture. Tapping the notification hands push_action, push_action_id and
 * push_extra_data to HomeActivity.
 */
package com.quavivan.playview.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quavivan.playview.GCMBroadcastReceiver;
import com.quavivan.playview.R;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Database;
import com.quavivan.playview.material.activities.HomeActivity;
import com.quavivan.playview.material.entities.PushNotification;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.Movies;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.util.Utilities;

import java.util.ArrayList;

public class GCMIntentService extends IntentService {
    public static final String TAG = "PushNotifications";
    private NotificationManager mNotificationManager;

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // All three conditions must hold. WebUser.isLogged may itself end the process when the
        // stored account status is not 1.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) && WebUser.isLogged(this)) {
            try {
                //Inicializamos la bbdd
                Database.getInstance(getApplicationContext());
            } catch (Exception e) {
            }

            Log.v(this.TAG, "Received: " + extras.toString());

            PushNotification push = new PushNotification();
            push.title = extras.getString("title");
            push.subtitle = extras.getString("subtitle");
            // getInt returns 0 when sound or vibrate is absent from the message.
            push.sound = extras.getInt("sound");
            push.vibrate = extras.getInt("vibrate");
            push.action = extras.getString("action");
            push.action_id = extras.getString("action_id");
            push.extra_data = extras.getString("extra_data");
            push.icon = extras.getString("icon");

            try {
                showNotification(push);
                Utilities.log("ActivateApp send");
            } catch (Exception e) {
                Utilities.log("ActivateApp exception");
                e.printStackTrace();
            }

        }

        // Runs for every intent, including skipped ones, so the wake lock taken when the broadcast
        // receiver started this service is released.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }


    private void showNotification(PushNotification push) {
        // The int cast applies before the division: the millisecond time is narrowed to int first,
        // then divided by 1000 to give the notification id.
        int notificationId = (int) System.currentTimeMillis() / 1000;
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("push_action", push.action);
        intent.putExtra("push_action_id", push.action_id);
        intent.putExtra("push_extra_data", push.extra_data);
        // A unique action keeps this intent distinct from earlier ones. Without it, a new
        // PendingIntent could reuse an older notification's intent.
        // PendingIntent.FLAG_UPDATE_CURRENT replaces extras on a matching intent.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setAutoCancel(true);

        // clean_cache with no extra_data applies to every device; with extra_data it applies only
        // when the value equals this device's unique id. A match wipes data and exits before any
        // notification is posted.
        Boolean cacheCond1 = "clean_cache".equals(push.action) && TextUtils.isEmpty(push.extra_data);
        Boolean cacheCond2 =  "clean_cache".equals(push.action) && !TextUtils.isEmpty(push.extra_data) && push.extra_data.equals(Utilities.getUniqueDeviceId(this));
        if (cacheCond1 || cacheCond2) {
            Utilities.clearApplicationData(getApplicationContext());
            System.exit(0);
        }

        mBuilder.setContentTitle(push.title);
        mBuilder.setContentText(push.subtitle);

        if ("movie".equals(push.action)) {
            try {
                // Runs on the service worker thread, so the blocking API call and Glide's get()
                // may wait here. The movie is stored in the local database so HomeActivity can
                // find it.
                Movie movie = Api.getMovieById(this, push.action_id, getString(R.string.lang));

                final Movies container = new Movies();
                container.movies = new ArrayList<>();
                container.movies.add(movie);
                Movies.setOnDatabase(getApplicationContext(), container.movies);

                Bitmap picture_top = Glide.with(this).load(movie.picture_top).asBitmap().into(300, 300).get();

                mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture_top).setBigContentTitle(push.title).setSummaryText(push.subtitle));
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(push.subtitle));
            }
        } else {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(push.subtitle));
        }

        push.id = notificationId;
        mBuilder.setContentIntent(contentIntent);

        // Sound and vibration defaults are added to every notification; push.sound and
        // push.vibrate are not read here.
        Notification n = mBuilder.build();
        n.defaults |= Notification.DEFAULT_VIBRATE;
        n.defaults |= Notification.DEFAULT_SOUND;
        // Lights flag with an ARGB colour; the LED stays on for 1000 ms and off for 4000 ms.
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        n.ledARGB = 0xffffa500;
        n.ledOnMS = 1000;
        n.ledOffMS = 4000;

        mNotificationManager.notify(push.id, n);
    }
}
