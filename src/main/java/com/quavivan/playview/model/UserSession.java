/*
 * Gson model for one login session as the server reports it: session, uid, the device,
 * device_type, device_nav and device_info strings, ad, logindate and ip. Every value is kept as a
 * raw string with no parsing.
 */
package com.quavivan.playview.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("NullableProblems")
public class UserSession {

    @SerializedName("id")
    public String id;

    /**
     * The JSON key is uid but the field is user_id.
     */
    @SerializedName("uid")
    public String user_id;

    @SerializedName("session")
    public String session;

    @SerializedName("device")
    public String device;

    @SerializedName("device_type")
    public String device_type;

    @SerializedName("device_nav")
    public String device_nav;

    @SerializedName("device_info")
    public String device_info;

    @SerializedName("ad")
    public String ad;

    /**
     * Stored exactly as sent; nothing in this class parses it as a date.
     */
    @SerializedName("logindate")
    public String logindate;

    @SerializedName("ip")
    public String ip;

}
