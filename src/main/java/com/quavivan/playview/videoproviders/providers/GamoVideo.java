/*
 * Resolves a gamovideo.com id into either a plain HTTP MP4 URL (parseUrlDownload) or an RTMP
 * connection string (parseUrl), each from one page fetch. Both take the video key as the first
 * pipe-separated token longer than 30 characters after "|jwplayer|", and the host from the vplayer
 * image src. parseUrl also reads the two tokens after "|rtmp|" and reports "video_converting" for
 * a processing page; each returns "" on any failure.
 */
package com.quavivan.playview.videoproviders.providers;

import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.Utilities;

public class GamoVideo {
	public static final String TAG = "GamoVideo ";
	public static final String DOMAIN = "http://gamovideo.com/";

	public static String parseUrlDownload(String video_id) {
		try {
			String html = Network.convertStreamToString(Network.Get(DOMAIN + video_id));

			// the video key is the first long token after "jwplayer" in the packed script
			String videoKey = "";
			// If no token is longer than 30 characters, videoKey stays "" and the URL is built
			// with an empty key segment.
			String[] tmp4 = html.split("\\|jwplayer\\|")[1].split("\\|");
			for (String tmp5 : tmp4) {
				if (tmp5.length() > 30) {
					videoKey = tmp5;
					break;
				}
			}
			String ip = html.split("<span id='vplayer'><img src=\"")[1].split("\" style=\"")[0].split("/")[2];
			Utilities.log(TAG + "final url http://" + ip + "/" + videoKey + "/v.mp4");
			return "http://" + ip + "/" + videoKey + "/v.mp4";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String parseUrl(String video_id) {
		try {
			String html = Network.convertStreamToString(Network.Get(DOMAIN + video_id));

			if (html.contains("Video is processing now") || html.contains("El video se encuentra en proces")) {
				return "video_converting";
			}

			String videoKey = "";
			String[] tmp4 = html.split("\\|jwplayer\\|")[1].split("\\|");
			for (String tmp5 : tmp4) {
				if (tmp5.length() > 30) {
					videoKey = tmp5;
					break;
				}
			}

			// The two tokens after "|rtmp|" are used in swapped order below: the second is the
			// folder and the first the file name, as in "mp4:<second>/<first>.mp4".
			String[] tmp = html.split("\\|rtmp\\|")[1].split("\\|");
			String _n = tmp[0].trim();
			String _m = tmp[1].trim();

			// Unlike parseUrlDownload, the port is dropped here because ":1935" is appended
			// explicitly.
			String ip = html.split("<span id='vplayer'><img src=\"")[1].split("\" style=\"")[0].split("/")[2].split(":")[0];
			// The result is one space-separated string of RTMP options (app, pageUrl, swfUrl,
			// tcUrl, playPath, conn, live) rather than a plain URL.
			return "rtmp://" + ip.replace("http", "") + ":1935/vod?h=" + videoKey + "/mp4:" + _m + "/" + _n + ".mp4?h=" + videoKey + " app=vod?h="
					+ videoKey + "/ pageUrl=" + DOMAIN + video_id
					+ " swfUrl=http://gamovideo.com/player61/jwplayer.flash.swf tcUrl=rtmp://" + ip.replace("http", "rtmp") + ":1935/vod?h=" + videoKey
					+ "/ playPath=mp4:" + _m + "/" + _n + ".mp4?h=" + videoKey + " conn=S:OK live=1";

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
