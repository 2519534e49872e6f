/*
 * Static helpers behind the toolbar menu and the info screens. They build AlertDialogs that show a
 * message or load a string-resource URL into the WebView of the about layout. They return Toolbar
 * listeners that open those dialogs or the store page through AppRater. They build view intents
 * for social profiles that target the native app when its package is installed and fall back to a
 * web URL otherwise. showMovieHelp uses two preference flags to show each of two tips once, in
 * order.
 */
package com.quavivan.playview.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.quavivan.playview.R;
import com.quavivan.playview.util.Dialogs;
import com.quavivan.playview.util.Utilities;

public class GauUtils {

    /**
     * Cancel only closes the dialog. The positive button opens R.string.web_url with ACTION_VIEW,
     * leaving the choice of app to the system; startActivity throws ActivityNotFoundException if
     * no app can handle it.
     */
    public static void onShowWebVersionDialog(final Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(R.string.message_goweb);
        dialog.setTitle(R.string.web_version)
                .setNegativeButton(R.string.tv_cancel,

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).setPositiveButton(R.string.inweb, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
                sharingIntent.setData(Uri.parse(context.getResources().getString(R.string.web_url)));
                context.startActivity(sharingIntent);
                dialog.cancel();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Returns false, so the menu click is reported as not consumed; the other listeners below do
     * the same.
     */
    public static Toolbar.OnMenuItemClickListener createMiWebVersionListener(final Context context) {
        return new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onShowWebVersionDialog(context);
                return false;
            }
        };

    }

    /**
     * The about layout must contain a WebView with id webView, or findViewById returns null and
     * loadUrl throws. The page starts loading before the dialog is shown.
     */
    public static void onShowDialogAbout(Context context) {
        final Resources res = context.getResources();

        View v = LayoutInflater.from(context).inflate(R.layout.about, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(res.getString(R.string.str_help));

        dialog.setView(v);

        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        WebView wv = (WebView) v.findViewById(R.id.webView);
        wv.loadUrl(res.getString(R.string.str_link));

        dialog.show();
    }

    /**
     * Same layout and flow as the about dialog, but the caller supplies the title and the page is
     * R.string.str_dmca.
     */
    public static void onShowDialogDMCA(Context context, String title) {
        final Resources res = context.getResources();

        View v = LayoutInflater.from(context).inflate(R.layout.about, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setView(v);

        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        WebView wv = (WebView) v.findViewById(R.id.webView);
        wv.loadUrl(res.getString(R.string.str_dmca));

        dialog.show();
    }

    public static Toolbar.OnMenuItemClickListener createMiAboutListener(final Context context) {
        return new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onShowDialogAbout(context);
                return false;
            }
        };
    }

    public static Toolbar.OnMenuItemClickListener createMiRateListener(final Context context) {
        return new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AppRater.openAppInGooglePlay(context);
                return false;
            }
        };
    }

    // opens the profile in the Facebook app if installed, otherwise on the web
    public static Intent createIntentFacebook(Context context) {
        Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
        try {
            // The lookup is used only for its exception. Any failure, not only a missing package,
            // sends the intent to the web URL instead.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            sharingIntent.setData(Uri.parse("fb://profile/100000000000000"));
        } catch (Exception e) {
            sharingIntent.setData(Uri.parse(context.getResources().getString(R.string.facebook_url)));
        }
        return sharingIntent;
    }

    //link to twitter app
    public static Intent createIntentTwitter(Context context) {
        Intent twitterSharing = new Intent(Intent.ACTION_VIEW);
        try {
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            // Targets the profile screen by explicit class name with a numeric user_id extra.
            // Unlike the Facebook version, only NameNotFoundException falls back to the web URL.
            twitterSharing.setClassName("com.twitter.android", "com.twitter.android.ProfileActivity");
            twitterSharing.putExtra("user_id", 1618635643L);
        } catch (PackageManager.NameNotFoundException e) {
            twitterSharing.setData(Uri.parse(context.getResources().getString(R.string.twitter_url)));
        }
        return twitterSharing;
    }

    /**
     * Each call shows at most one tip: the play tip on the first call, the save tip on the second,
     * and nothing after that. Each flag is written right after its toast is shown.
     */
    public static void showMovieHelp(Context context) {
        if (!Utilities.readSharedPreference(context, "play_help_show", false)) {
            Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, context, R.drawable.ic_action_play_light, context.getResources().getString(R.string.play_help), Toast.LENGTH_LONG).show();
            Utilities.writeSharedPreference(context, "play_help_show", true);
        } else if (!Utilities.readSharedPreference(context, "save_help_show", false)) {
            Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, context, R.drawable.ic_action_download_light, context.getResources().getString(R.string.save_help), Toast.LENGTH_LONG).show();
            Utilities.writeSharedPreference(context, "save_help_show", true);
        }
    }

}
