/*
 * Resolves a played.to id by replaying the host's form: fetch the page, copy its hidden fname and
 * hash into a POST with op=download1 and imhuman, then read the player setup in the reply. The
 * link is the text after "file:" inside the "flvplayer" block, up to "image", with quotes and
 * commas removed. Any failure returns "".
 */
package com.quavivan.playview.videoproviders.providers;

import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PlayedTo {

	public static String parseUrl(String video_id) {

		// Capacity 7 matches the seven fields the list holds once fname and hash are added below.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
		nameValuePairs.add(new BasicNameValuePair("op", "download1"));
		nameValuePairs.add(new BasicNameValuePair("usr_login", ""));
		nameValuePairs.add(new BasicNameValuePair("id", video_id));
		nameValuePairs.add(new BasicNameValuePair("referer", ""));
		nameValuePairs.add(new BasicNameValuePair("imhuman", "Continue to Video"));

		try {
			String html = Network.convertStreamToString(Network.Get("http://played.to/" + video_id));

			Utilities.log("html " + html);

			// Neither value is trimmed, unlike the other providers, so any whitespace inside the
			// attribute is posted as is.
			String fname = html.split("name=\"fname\" value=\"")[1].split("\">")[0];
			String hash = html.split("name=\"hash\" value=\"")[1].split("\">")[0];

			nameValuePairs.add(new BasicNameValuePair("fname", "" + fname));
			nameValuePairs.add(new BasicNameValuePair("hash", "" + hash));

			Utilities.log("PlayedTo fname " + fname);
			Utilities.log("PlayedTo hash " + hash);

			html = (String) Network.Post("http://played.to/" + video_id, nameValuePairs, "", "", true);

			String data = html.split("\"flvplayer\"")[1].split("file:")[1].split("image")[0].replace("\"", "").replace(",", "").trim();

			Utilities.log("PlayedTo " + data);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
