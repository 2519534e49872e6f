/*
 * Resolves a nowvideo.sx id in three requests: read the hidden stepkey from the video page, post
 * it back to get script holding the file key in `var fkzd`, then query the player API with id and
 * key. The API reply is an &-separated list whose first field is url=...; a first field containing
 * "error" is reported as "video_converting", and any failure returns "".
 */
package com.quavivan.playview.videoproviders.providers;

import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Nowvideo {

	public static String parseUrl(String video_id) {
		try {
			String html = Network.convertStreamToString(Network.Get("http://www.nowvideo.sx/video/" + video_id));
			String stepkey = html.split("<input type=\"hidden\" name=\"stepkey\" value=\"")[1].split("\">")[0].trim();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("stepkey", stepkey));
			nameValuePairs.add(new BasicNameValuePair("submit", "submit"));

			String js = (String) Network.Post("http://www.nowvideo.sx/video/" + video_id, nameValuePairs, "", "", true);

			String filekey = js.split("var fkzd=\"")[1].split("\";")[0].trim();

			html = Network.convertStreamToString(Network.Get("http://www.nowvideo.sx/api/player.api.php?file=" + video_id + "&key=" + filekey));

			String[] tmp3 = html.split("&");
			Utilities.log("DataUrl " + tmp3[0].replace("url=", "").trim());

			if (tmp3[0].contains("error")) {
				return "video_converting";
			} else {
				return tmp3[0].replace("url=", "").trim();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
