/*
 * Gets the direct link for an idowatch.net id, or "video_converting" for a processing page, or ""
 * on failure.
 */
package com.quavivan.playview.videoproviders.providers;

import com.quavivan.playview.util.Network;

public class IDoWatch {

	public static String parseUrl(String id) {
		try {
			String html = Network.convertStreamToString(Network.Get("http://idowatch.net/" + id + ".html"));
			if (html.contains("Video is processing now")) {
				return "video_converting";
			}
			// Index 2 skips the first `file: "` occurrence and takes the text after the second
			// one, up to the next quote.
			String linkVideo = html.split("file: \"")[2].split("\"")[0];
			return linkVideo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
