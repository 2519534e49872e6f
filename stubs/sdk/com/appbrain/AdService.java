/*
 * Stand-in for AppBrain's AdService: no interstitial is ever available.
 */
package com.appbrain;

import android.content.Context;

public class AdService {
    public boolean showInterstitial(Context context) {
        return false;
    }
}
