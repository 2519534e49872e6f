/*
 * Gson model for a server usage response: a list under server_stats, where each entry holds a name
 * and its count, both kept as strings.
 */
package com.quavivan.playview.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("NullableProblems")
public class ServerUsageStats {

    @SerializedName ("server_stats")
    public List<ServerStat> serverStats;

    public static class ServerStat {

        @SerializedName("count")
        public String count;

        @SerializedName("name")
        public String name;

    }
}
