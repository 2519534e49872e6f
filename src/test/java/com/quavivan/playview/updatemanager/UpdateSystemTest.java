/*
 * Covers the update check against the version object the server serves. Tests change that object,
 * build HomeActivity and idle the main looper until the check has acted. They then look at the
 * system download queue, the saved download id and the dialogs. A newer version queues a package
 * download, whose completion broadcast brings up the install offer. A disabled current version
 * leads to a mandatory-update notice on the next start.
 */
package com.quavivan.playview.updatemanager;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.material.activities.HomeActivity;
import com.quavivan.playview.util.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check that every screen but the start makes on resume, against the server's version info. */
public class UpdateSystemTest extends WithStubServer {

    @Before
    public void signIn() {
        Api.login(context, "ana@example.com", "ana12345", "login", "es").saveUser(context);
    }

    private void serverVersion(String key, String value) {
        // Taken under the server lock, as is every access to the server's data in these tests.
        synchronized (server) {
            server.data().getAsJsonObject("version").addProperty(key, value);
        }
    }

    /** Home resumes and checks the server's version info, until the check has compared the versions. */
    private void checkAtHome(Callable<Boolean> compared) throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return compared.call();
        });
    }

    @Test
    public void aNewerVersionIsDownloadedAndItsInstallOffered() throws Exception {
        serverVersion("version", "2");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // The check enqueues exactly one request, whose id is saved under the preference key read
        // next; 0 is the fallback if it was never saved.
        checkAtHome(() -> downloads.getRequestCount() == 1);
        long id = Utilities.readSharedPreference(context, UpdateSystem.getSharedPreferenceKeyForDownloadId(context), 0L);
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals("http://media.example/apk/playview.apk", shadowOf(request).getUri().toString());

        // The system fetches the package and reports it complete
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nueva versión", shadowOf(dialog).getTitle());
        // Accepting the dialog starts an ACTION_VIEW on the downloaded file, with the package MIME
        // type.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    @Test
    public void theSameVersionIsNoUpdateButTheSameDisabledVersionMustUpdate() throws Exception {
        // The wait ends when the default preferences hold the update URI key, which marks the end
        // of the check here.
        serverVersion("disable_version", "1");
        // Not newer: the check clears the update's file
        checkAtHome(() -> PreferenceManager.getDefaultSharedPreferences(context).contains(UpdateSystem.getSharedPreferenceKeyForDownloadUpdateUri(context)));
        // No download is queued and no dialog is shown on this first start.
        assertEquals(0, shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The next start shows the notice that leads to the new version
        Robolectric.buildActivity(HomeActivity.class).setup();
        // A second HomeActivity shows the mandatory notice right away.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Actualización obligatoria", shadowOf(notice).getTitle());
        assertTrue(notice.isShowing());
    }
}
