/*
 * Stand-in for the fr.nghs ad-blocker detector library, which no registry serves: it finds an ad
 * blocker when the package manager has one of the well-known ad-blocking apps installed.
 */
package fr.nghs.android.abd;

import android.content.Context;
import android.content.pm.PackageManager;

public class AdBlockersDetector {
    /** AdAway, Adblock Plus, AdGuard, DNS66, AdFree. */
    private static final String[] BLOCKERS = {"org.adaway", "org.adblockplus.android", "com.adguard.android",
            "org.jak_linux.dns66", "com.bigtincan.android.adfree"};

    private final Context context;

    public AdBlockersDetector(Context context) {
        this.context = context;
    }

    public boolean detectAdBlockers() {
        for (String blocker : BLOCKERS) {
            try {
                context.getPackageManager().getPackageInfo(blocker, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
