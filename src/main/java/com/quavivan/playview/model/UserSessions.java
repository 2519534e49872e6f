/*
 * Gson wrapper for the list of UserSession entries found under the sessions key.
 */
package com.quavivan.playview.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("NullableProblems")
public class UserSessions {

    @SerializedName("sessions")
    public List<UserSession> sessions;

}
