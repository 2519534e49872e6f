/*
 * Stand-in for the fr.nghs ad-blocker detector library, which no registry serves: it finds no ad
 * blocker.
 */
package fr.nghs.android.abd;

import android.content.Context;

public class AdBlockersDetector {
    public AdBlockersDetector(Context context) {
    }

    public boolean detectAdBlockers() {
        return false;
    }
}
