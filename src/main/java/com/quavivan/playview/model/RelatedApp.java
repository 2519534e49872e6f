package com.quavivan.playview.model;

import com.google.gson.annotations.SerializedName;

/**
 * One app of the server's cross-app list (CrossAppModel.apps).
 */
public class RelatedApp {
    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("icon")
    public String icon;

    @SerializedName("download_link")
    public String download_link;
}
