/*
 * Resolves a powvideo.net id into an HLS playlist URL. It reads hash and fname from the page,
 * waits countDown milliseconds, posts the download form, and takes the first pipe-separated token
 * longer than 30 characters after "|jwplayer|" as the playlist name. If the host answers "Skipped
 * countdown", the method calls itself with 2000 ms more wait, so countDown carries the retry
 * state.
 */
package com.quavivan.playview.videoproviders.providers;

import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PowVideo {
	public static final String TAG = "Powvideo ";

	/**
	 * countDown is a delay in milliseconds; retries continue while it is below 14000, e.g.
	 * starting at 10000 gives attempts at 10000, 12000 and 14000 before "" is returned.
	 */
	public static String parseUrl(String video_id, int countDown) {
		try {
			String html = Network.convertStreamToString(Network.Get("http://powvideo.net/" + video_id));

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
			nameValuePairs.add(new BasicNameValuePair("referer", "http://powvideo.net/" + video_id));
			nameValuePairs.add(new BasicNameValuePair("hash", hash));
			nameValuePairs.add(new BasicNameValuePair("imhuman", "Continue to Video"));

			// the site rejects the form if it is posted before its countdown ends
			Thread.sleep(countDown);

			String flvHtml = (String) Network.Post("http://powvideo.net/" + video_id, nameValuePairs, "", "", true);
			if (flvHtml.contains("Skipped countdown")) {
				Utilities.log(TAG + "Skipped countdown");
				// Each retry starts over from the GET, so the posted hash and fname come from a
				// fresh page.
				return countDown < 14000 ? parseUrl(video_id, countDown + 2000) : "";
			} else if (flvHtml.contains("Video is processing now") || flvHtml.contains("El video se encuentra en proceso")) {
				return "video_converting";
			}

			String m3u8 = "";
			String[] tmp4 = flvHtml.split("\\|jwplayer\\|")[1].split("\\|");
			for (String tmp5 : tmp4) {
				if (tmp5.length() > 30) {
					m3u8 = tmp5;
					break;
				}
			}
			Utilities.log(TAG + "final url http://powvideo.net/" + m3u8 + ".m3u8");

			return "http://powvideo.net/" + m3u8 + ".m3u8";

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
}
