/*
 * Stand-in for the fr.nghs ad-blocker detector's dialog: says an ad blocker was found, offers the
 * contact link and, when asked to force close, closes the activity once dismissed.
 */
package fr.nghs.android.abd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class DialogBuilder {
    private final Activity activity;
    private final boolean forceClose;
    private String contactUrl;

    public DialogBuilder(Activity activity, boolean forceClose) {
        this.activity = activity;
        this.forceClose = forceClose;
    }

    public DialogBuilder setContactButton(String url) {
        contactUrl = url;
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage("An ad blocker was detected on this device.")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (forceClose) {
                            activity.finish();
                        }
                    }
                });
        if (contactUrl != null) {
            builder.setNeutralButton("Contact", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contactUrl)));
                }
            });
        }
        builder.show();
    }
}
