/*
 * Base activity that runs shared start-up, event and push-registration logic for every screen that
 * extends it. In onCreate, a subclass named HomeActivity also checks free external storage and
 * starts a background refresh of the logged user, and it wipes app data and exits if the refreshed
 * user has no email. Between onResume and onPause the activity is registered on the default
 * EventBus, so an "update_dialog" post opens the update dialog. On each resume a logged user's GCM
 * registration id is either loaded from preferences or fetched by TareaRegistroGCM, and
 * registroServidor then sends it to the server at most once every 10 minutes. The gcm and regid
 * fields are shared between onResume and TareaRegistroGCM.
 */
package com.quavivan.playview.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.startapp.android.publish.StartAppAd;
import com.quavivan.playview.R;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.updatemanager.UpdateSystem;
import com.quavivan.playview.util.Dialogs;
import com.quavivan.playview.util.Utilities;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class YpActivity extends ActionBarActivity {

    private String className;

    private EventBus eventBus;

    public StartAppAd startAppAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the runtime subclass, so the check below matches only a subclass whose simple
        // name is exactly HomeActivity.
        className = getClass().getSimpleName();
        eventBus = EventBus.getDefault();
        startAppAd = new StartAppAd(this);

        if (className.equals("HomeActivity")) {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Both factors are widened to long before multiplying, so large volumes do not
            // overflow int.
            long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            // 1048576 is 1024 * 1024, so this is whole megabytes rounded down; for example
            // 314,572,800 free bytes gives 300, which is not below 200.
            long megAvailable = bytesAvailable / 1048576;
            if (megAvailable < 200) {
                MaterialDialog materialDialog
                        = new MaterialDialog.Builder(this)
                        .theme(Theme.LIGHT)
                        .title(getString(R.string.low_space_title))
                        .content(getString(R.string.low_space_body).replace("__APP__", getString(R.string.app_name)))
                        .progress(true, 0)
                        .cancelable(false)
                        .build();
            }

            // Created in onCreate, so it is bound to the main thread's looper; the worker thread
            // below posts to it, and the data wipe and exit run on the main thread.
            final Handler logoutHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Utilities.clearApplicationData(getApplicationContext());
                    System.exit(0);
                }
            };

            // The network call runs off the main thread; any exception, including a failed lookup,
            // is swallowed and leaves the session as it is.
            new Thread() {
                @Override
                public void run() {
                    try {

                        if (Utilities.haveInternetConnection(getApplicationContext())) {
                            WebUser user = WebUser.getUser(YpActivity.this);

                            WebUser refreshedUser = Api.getUserById(getApplicationContext(), user.id, getString(R.string.lang));
                            // TextUtils.isEmpty is true for both null and "", so either one
                            // triggers the wipe; the handler ignores the message code 1.
                            if (TextUtils.isEmpty(refreshedUser.email)) {
                                logoutHandler.sendEmptyMessage(1);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }.start();
        }

    }

    /**
     * EventBus delivers posted String events to this method by naming convention, and only while
     * the activity is registered between onResume and onPause.
     */
    public void onEvent(String key) {
        if (key.equals("update_dialog")) {
            UpdateSystem.showUpdateDialog(this);
        }
    }

    /**
     * Static, so any Context can start it; it does nothing for a user who is not logged in, and
     * failures are logged to Crashlytics rather than thrown.
     */
    public static void syncSeries(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {

                    if (WebUser.isLogged(context.getApplicationContext())) {

                        Utilities.log("Start sync series > 0");
                        Api.getUserViewedSeries(context.getApplicationContext());

                    }
                } catch (Exception e) {
                    Crashlytics.getInstance().core.logException(e);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Set only in onDestroy; background work can poll isActivityDestroyed before touching the UI.
     */
    private Boolean isDestroyed = false;

    public Boolean isActivityDestroyed() {
        return isDestroyed;
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pairs with register in onResume; dropping either side would keep delivering events to a
        // paused activity or register it twice.
        eventBus.unregister(this);
        super.onPause();
        if (startAppAd != null) {
            startAppAd.onPause();
        }
    }

    /**
     * Any exception while building or showing the toast is ignored, so callers can use this from
     * error paths without extra handling.
     */
    public static void showErrorToast(Context mContext) {
        try {
            Toast mToast = Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, mContext, R.drawable.ic_action_error, mContext.getString(R.string.api_error), Toast.LENGTH_SHORT);
            mToast.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utilities.log("onResume " + getClass().getSimpleName());
        eventBus.register(this);
        if (startAppAd != null) {
            startAppAd.onResume();
        }

        UpdateSystem.checkForUpdates(this, getClass().getSimpleName());

        // Registro en GCM solo para usuarios identificados
        if (WebUser.isLogged(this) && checkPlayServices()) {
            // Stored in fields because TareaRegistroGCM reads gcm and writes regid.
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(getApplicationContext());

            // An empty result means no stored id, a different app version or an expired entry, so
            // a fresh registration runs in an AsyncTask; otherwise the stored id is resent on a
            // plain thread, because registroServidor makes a network call.
            if (regid.equals("")) {
                TareaRegistroGCM tarea = new TareaRegistroGCM();
                tarea.execute();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        registroServidor(regid);
                    }
                }.start();
            }
        }

    }

    /**
     * Clase interna para hacer un registro en background en un hilo
     */
    private class TareaRegistroGCM extends AsyncTask<String, Integer, String> {
        /**
         * Registers, saves the id with a new expiry and then notifies the server, all in the
         * background; the result is always an empty string, and on error the stored preferences
         * are left untouched.
         */
        @Override
        protected String doInBackground(String... params) {
            String msg = "";
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                }
                regid = gcm.register(SENDER_ID);
                Utilities.log(TAG + " Registrado en GCM");

                //Guardamos los datos del registro obtenido
                setRegistrationId(getApplicationContext(), regid);
                registroServidor(regid);
            } catch (Exception ex) {
                Utilities.log(TAG + " Error registro en GCM:" + ex.getMessage());
                Crashlytics.getInstance().core.logException(ex);
            }
            return msg;
        }
    }

    private static final String TAG = "GCMReg";

    private GoogleCloudMessaging gcm;
    private String regid;

    private boolean checkPlayServices() {
        return true;
    }

    /**
     * Obtener la versión de la aplicación
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Error al obtener versión: " + e);
        }
    }

    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns the stored id only if it was saved under the current versionCode and its expiry is
     * still in the future; preferences are read through this activity, not the context argument.
     * For example, an expiry of 1,000,000 and a current time of 1,000,001 gives "".
     */
    private String getRegistrationId(Context context) {
        String registrationId = Utilities.readSharedPreference(this, PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            Utilities.log(TAG + " Registro GCM no encontrado. " + registrationId);
            return "";
        }

        // Si no hay registros de la versión actual de la aplicación, la obviamos
        int registeredVersion = (int) Utilities.readSharedPreference(this, PROPERTY_APP_VERSION, (long) Integer.MIN_VALUE);
        long expirationTime = Utilities.readSharedPreference(this, PROPERTY_EXPIRATION_TIME, -1L);

        // Formateamos la fecha de expiración, sólo para mostrarla en el LOG
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        String expirationDate = sdf.format(new Date(expirationTime));

        Utilities.log(TAG + " Registro GCM encontrado (version=" + registeredVersion +
                ", expira=" + expirationDate + ")");

        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Utilities.log(TAG + " Nueva versión de la aplicación.");
            return "";
        } else if (System.currentTimeMillis() > expirationTime) {
            Utilities.log(TAG + " Registro GCM expirado. " + "expirationTime " +
                    expirationTime + " NOW " + System.currentTimeMillis());
            return "";
        }
        return registrationId;

    }

    private static final String PROPERTY_EXPIRATION_TIME = "onServerExpirationTimeMs";
    /**
     * 1000 * 3600 * 24 * 7 = 604,800,000 ms, which fits in an int, so the int arithmetic does not
     * overflow before it is widened.
     */
    public static final long EXPIRATION_TIME_MS = 1000 * 3600 * 24 * 7; //7 días

    /**
     * Almacena el registro GCM y la versión de la app en el archivo
     * de configuración.
     *
     * @param context El contexto de la aplicación
     * @param regId   El registro GCM
     */
    private void setRegistrationId(Context context, String regId) {
        int appVersion = getAppVersion(context);
        long expirationTime = System.currentTimeMillis() + EXPIRATION_TIME_MS;
        Utilities.writeSharedPreference(this, PROPERTY_REG_ID, regId);
        Utilities.writeSharedPreference(this, PROPERTY_APP_VERSION, appVersion);
        Utilities.writeSharedPreference(this, PROPERTY_EXPIRATION_TIME, expirationTime);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        String expirationDate = sdf.format(new Date(expirationTime));
        Utilities.log(TAG + " Guardando datos en prefs expirationTime=" + expirationTime + ", expirationDate=" + expirationDate);
    }

    /**
     * Throttles server registration by the "last_gcm_send" timestamp; a missing value reads as 0,
     * so the first call always sends. Both call sites run it off the main thread because
     * Api.setGcm is a network call.
     */
    private void registroServidor(String regId) {
        long lastGcmSend = Utilities.readSharedPreference(this, "last_gcm_send", 0L);
        long diff = System.currentTimeMillis() - lastGcmSend;
        Utilities.log(TAG + " Diff " + TimeUnit.MILLISECONDS.toMinutes(diff) + " minutos");

        if (diff > TimeUnit.MINUTES.toMillis(10)) {
            Api.setGcm(getApplicationContext(), regId, getString(R.string.lang));
            Utilities.log(TAG + " Registramos en el servidor");

            // The timestamp is written only after Api.setGcm returns, so if that call throws, the
            // next resume tries again instead of waiting 10 minutes.
            Utilities.writeSharedPreference(this, "last_gcm_send", System.currentTimeMillis());

        } else {
            // toMinutes truncates, so a gap of 9.5 minutes counts as 9 and logs 1 minute left.
            long timeLeft = 10 - TimeUnit.MILLISECONDS.toMinutes(diff);
            Utilities.log(TAG + " Faltan " + timeLeft + " minutos para el siguiente registro");
        }
    }
}
