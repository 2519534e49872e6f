package com.quavivan.playview.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson shape with three string fields, type and two keys, all null when absent since none has a
 * default.
 */
public class ExitInterstitial {
    @SerializedName("type")
    public String type;
    @SerializedName("leadbolt_api_key")
    public String leadbolt_api_key;
    @SerializedName("startapp")
    public String startApp;
}
