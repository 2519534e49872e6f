/*
 * Gson shape for a response whose responseData holds a results list of picture urls. The defaults
 * keep both non-null when the keys are absent.
 */
package com.quavivan.playview.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ActorPicture {
    @SerializedName("responseData")
    public ResponseData responseData = new ResponseData();
    public static class ResponseData {
        @SerializedName("results")
        public List<Pic> results = new ArrayList<Pic>();
    }
    public static class Pic{
        @SerializedName("url")
        public String url="";
    }
}
