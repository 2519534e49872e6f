package com.quavivan.playview.videoproviders.providers;

import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TurboVideos {
	public static final String TAG = "TurboVideo ";

	public static String parseUrl(String video_id) {

		try {
			String html = Network.convertStreamToString(Network.Get("http://turbovideos.net/" + video_id));

			String hash = html.split("<input type=\"hidden\" name=\"hash\" value=\"")[1].split("\">")[0].trim();
			Utilities.log(TAG + "hash " + hash);

			String fname = html.split("<input type=\"hidden\" name=\"fname\" value=\"")[1].split("\">")[0].trim();
			Utilities.log(TAG + "fname " + fname);

			// Capacity 2 is only an initial size; the list grows to hold all seven fields.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("op", "download1"));
			nameValuePairs.add(new BasicNameValuePair("usr_login", ""));
			nameValuePairs.add(new BasicNameValuePair("id", video_id));
			nameValuePairs.add(new BasicNameValuePair("fname", fname));
			nameValuePairs.add(new BasicNameValuePair("referer", "http://turbovideos.net/" + video_id));
			nameValuePairs.add(new BasicNameValuePair("hash", hash));
			nameValuePairs.add(new BasicNameValuePair("imhuman", "Continue to Video"));

			// Blocks the calling thread for 15000 ms between reading the form and posting it.
			Thread.sleep(15000);

			String flvHtml = (String) Network.Post("http://turbovideos.net/" + video_id, nameValuePairs, "", "", true);
			String videoKey = "";
			String[] tmp4 = flvHtml.split("\\|duration\\|")[1].split("\\|");
			for (String tmp5 : tmp4) {
				if (tmp5.length() > 30) {
					videoKey = tmp5;
					break;
				}
			}
			String ip = flvHtml.split("<span id='vplayer'><img src=\"")[1].split("\" style=\"")[0].split("/")[2];
			Utilities.log(TAG + "final url http://" + ip + "/" + videoKey + "/v.mp4");

			return "http://" + ip + "/" + videoKey + "/v.mp4";

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
}
