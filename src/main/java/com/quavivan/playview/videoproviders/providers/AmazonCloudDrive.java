/*
 * Turns an Amazon Cloud Drive share id into a download link: the og:image URL from the share page,
 * cut before "/alt/thumb", with "?download=true" added; any failure returns "".
 */
package com.quavivan.playview.videoproviders.providers;

import com.quavivan.playview.util.Network;

public class AmazonCloudDrive {

	public static String parseUrl(String videoId) {
		String url = "https://www.amazon.com/clouddrive/share/" + videoId;
		try {
			String html = Network.convertStreamToString(Network.Get(url));

			String data = html.split("<meta property='og:image' content=\"")[1].split("/alt/thumb")[0] + "?download=true";
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
