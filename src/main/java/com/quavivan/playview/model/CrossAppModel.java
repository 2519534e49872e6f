package com.quavivan.playview.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson shape holding an apps list of RelatedApp, left empty when the key is absent.
 */
public class CrossAppModel {
    @SerializedName("apps")
    public List<RelatedApp> apps = new ArrayList<RelatedApp>();

}
