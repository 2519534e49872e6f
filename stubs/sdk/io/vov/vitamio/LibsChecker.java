/*
 * Stand-in for Vitamio's LibsChecker. Vitamio is a native video decoder that no registry serves; its
 * stand-in needs no native libraries, so the check passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}
