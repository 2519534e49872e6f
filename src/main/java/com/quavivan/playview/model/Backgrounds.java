package com.quavivan.playview.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson shape holding a covers list of strings, left empty when the key is absent.
 */
public class Backgrounds {
    @SerializedName("covers")
    public List<String> covers = new ArrayList<String>();;
}
