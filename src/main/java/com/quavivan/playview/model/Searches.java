/*
 * Gson target for a JSON "searches" array of strings, empty when that key is absent.
 */
package com.quavivan.playview.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Searches {
	
	@SerializedName("searches")
	public List<String> searches = new ArrayList<String>();
	
}
