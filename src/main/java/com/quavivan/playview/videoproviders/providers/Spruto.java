/*
 * Extracts a Spruto video file from the page at the given full URL: the part after "file=" in the
 * og:video meta content, or "" if any split fails.
 */
package com.quavivan.playview.videoproviders.providers;

import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.Utilities;

public class Spruto {

	public static String parseUrl(String url) {
		try {
			String html1 = Network.convertStreamToString(Network.Get(url));
			String data = html1.split("<meta property=\"og:video\" content=\"")[1].split("\"/>")[0].split("file=")[1];
			Utilities.log("Spruto " + data);
			return data;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
