/*
 * Stand-in for StartApp's StartAppAd: no ad is ever ready, so nothing is shown on back press.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public boolean onBackPressed() {
        return false;
    }
}
