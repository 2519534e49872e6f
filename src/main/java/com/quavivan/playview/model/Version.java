/*
 * Gson model for an app update check. It holds the latest version and apk strings, the popup
 * title, text and three button labels, a help URL, a mandatory_update flag and a disable_version
 * string with its URL.
 */
package com.quavivan.playview.model;

import com.google.gson.annotations.SerializedName;

public class Version {

    @SerializedName("version")
    public String version;

    @SerializedName("apk")
    public String apk;

    @SerializedName("popup_title")
    public String popup_title;

    @SerializedName("popup_content")
    public String popup_content;

    @SerializedName("ok_button")
    public String ok_button;

    @SerializedName("cancel_button")
    public String cancel_button;

    @SerializedName("help_button")
    public String help_button;

    @SerializedName("help_button_url")
    public String help_button_url;

    /**
     * Read as an int, unlike the other fields; the constructor sets it to 0.
     */
    @SerializedName("mandatory_update")
    public int mandatory_update;

    @SerializedName("disable_version")
    public String disable_version;

    @SerializedName("disable_version_url")
    public String disable_version_url;

    /**
     * Every string starts empty and the flag starts at 0, so keys missing from the JSON keep these
     * values instead of null.
     */
    public Version() {
        this.version = "";
        this.apk = "";
        this.popup_title = "";
        this.popup_content = "";
        this.ok_button = "";
        this.cancel_button = "";
        this.help_button = "";
        this.help_button_url = "";
        this.mandatory_update = 0;
        this.disable_version = "";
        this.disable_version_url = "";
    }
}
