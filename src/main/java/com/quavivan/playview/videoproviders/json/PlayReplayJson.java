/*
 * Gson binding for a data array whose entries hold a "link" string list; with no initializers,
 * absent keys leave fields null.
 */
package com.quavivan.playview.videoproviders.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlayReplayJson {

	@SerializedName("data")
	public List<Data> data;
	
	public static class Data {
		@SerializedName("link")
		public List<String> links;
	}
}
