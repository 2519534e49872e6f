/*
 * Resolves a streamin.to id into an HTTP MP4 URL. It checks the page for a processing notice,
 * waits 8 seconds, posts the download form with the page's hidden fname and hash, and reads the
 * player's file and streamer values. The streamer's RTMP host is rewritten to HTTP on port 8777
 * and joined with the part of file after "h=" plus "/v.mp4". OutOfMemoryError is caught along with
 * exceptions, and any failure returns "".
 */
package com.quavivan.playview.videoproviders.providers;

import com.quavivan.playview.util.Network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Streaminto {

	public static String parseUrl(String video_id) {
		try {
			String html = Network.convertStreamToString(Network.Get("http://streamin.to/" + video_id));
			// is converting
			if (html.contains("Video is processing now") || html.contains("El video se encuentra en proces")) {
				return "video_converting";
			}

			// Blocks the calling thread for 8000 ms between reading the page and posting the form.
			Thread.sleep(8000);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("op", "download1"));
			nameValuePairs.add(new BasicNameValuePair("usr_login", ""));
			nameValuePairs.add(new BasicNameValuePair("id", "" + video_id));
			nameValuePairs.add(new BasicNameValuePair("fname", html.split("<input type=\"hidden\" name=\"fname\" value=\"")[1].split("\">")[0].trim()));
			nameValuePairs.add(new BasicNameValuePair("referer", ""));
			nameValuePairs.add(new BasicNameValuePair("hash", html.split("<input type=\"hidden\" name=\"hash\" value=\"")[1].split("\">")[0].trim()));

			String flvHtml = (String) Network.Post("http://streamin.to/" + video_id, nameValuePairs, "", "", true);

			// is converting
			if (flvHtml.contains("Video is processing now") || flvHtml.contains("El video se encuentra en proces")) {
				return "video_converting";
			}

			String file = flvHtml.split("file: \"")[1].split("\",")[0].trim();
			String streamer = flvHtml.split("streamer: \"")[1].split("\",")[0].trim();
			String n = "vod" + streamer.split("vod")[1].trim();
			// rtmp streamer host mapped to its http download port
			String ip = streamer.split("vod")[0].trim().replace("rtmp", "http").replace("1935", "8777");

			return ip + file.split("h=")[1].trim() + "/v.mp4";
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
		}
		return "";
	}
}
