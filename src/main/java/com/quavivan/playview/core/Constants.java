/*
 * Holds app-wide constants: the placeholder color shown while pictures load, and a settings key
 * with the two codes that select a download manager.
 */
package com.quavivan.playview.core;

import com.quavivan.playview.R;

public class Constants {

    public final static int PLACEHOLDER_LOADING_PICTURE = R.color.placeholder_color;

    public static final String SETTINGS_KEY_DOWNLOAD_MANAGER = "settings_download_manager";

    public static final String DOWNLOAD_MANAGER_YOUPELICULAS = "yp";
    public static final String DOWNLOAD_MANAGER_YOUDOWNLOADS = "yd";
}
