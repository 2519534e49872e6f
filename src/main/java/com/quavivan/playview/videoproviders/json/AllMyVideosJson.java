/*
 * Gson binding for JSON with a playlist array whose entries hold sources of file and label
 * strings; absent keys keep the empty-list and "" defaults.
 */
package com.quavivan.playview.videoproviders.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllMyVideosJson {

	@SerializedName("playlist")
	public List<Playlist> playlist = new ArrayList<Playlist>();
	
	public static class Playlist {
		
		@SerializedName("sources")
		public List<Sources> sources = new ArrayList<Sources>();
	}
	
	public static class Sources {
		@SerializedName("file")
		public String file = "";
		
		@SerializedName("label")
		public String label = "";
	}
}
