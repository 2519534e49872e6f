/*
 * Builds video.streamable.ch stream URLs from an id without scraping a page. parseUrl returns the
 * r=1 URL stamped with the current time. parseUrlMultiple probes the r=4 down to r=1 URLs with
 * Network.checkUrl and maps 720p, 480p, 360p and 240p to those that pass.
 */
package com.quavivan.playview.videoproviders.providers;

import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.Utilities;

import java.util.HashMap;

public class StreamableCh {

	public static String parseUrl(String videoId) {
		try {
			return "http://video.streamable.ch/s?v=" + videoId + "&t=" + System.currentTimeMillis() + "&u=&r=1";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static HashMap<String, String> parseUrlMultiple(String videoId) {
		HashMap<String, String> urls = new HashMap<String, String>();

		// The r value selects the height: 4 for 720p, 3 for 480p, 2 for 360p, 1 for 240p.
		String url720 = "http://video.streamable.ch/s?v=" + videoId + "&t=_TIMESTAMP_&u=&r=4";
		String url480 = "http://video.streamable.ch/s?v=" + videoId + "&t=_TIMESTAMP_&u=&r=3";
		String url360 = "http://video.streamable.ch/s?v=" + videoId + "&t=_TIMESTAMP_&u=&r=2";
		String url240 = "http://video.streamable.ch/s?v=" + videoId + "&t=_TIMESTAMP_&u=&r=1";

		// Only the probe gets a real timestamp; the map stores the URL with the _TIMESTAMP_
		// placeholder still in it.
		if (Network.checkUrl(url720.replace("_TIMESTAMP_", "" + System.currentTimeMillis()))) {
			Utilities.log("ValidUrl 720");
			urls.put("720p", url720);
		}
		if (Network.checkUrl(url480.replace("_TIMESTAMP_", "" + System.currentTimeMillis()))) {
			Utilities.log("ValidUrl url480");
			urls.put("480p", url480);
		}
		if (Network.checkUrl(url360.replace("_TIMESTAMP_", "" + System.currentTimeMillis()))) {
			Utilities.log("ValidUrl url360");
			urls.put("360p", url360);
		}
		if (Network.checkUrl(url240.replace("_TIMESTAMP_", "" + System.currentTimeMillis()))) {
			Utilities.log("ValidUrl url240");
			urls.put("240p", url240);
		}
		
		return urls;

	}
}
