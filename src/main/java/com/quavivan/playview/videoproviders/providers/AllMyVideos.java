/*
 * Resolves an allmyvideos.net video id into playable stream URLs by scraping the host's download
 * form. getAllMyVideosJson fetches the page and checks it for a processing notice. It then reads
 * the hidden fname value, posts the download form with it, cuts the argument of the jwConfig( call
 * out of the reply and parses it with Gson. parseUrl keeps the last source of the first playlist
 * entry, while parseUrlMultiple maps each source label to its file; both append "&direct=false".
 * Only parseUrl turns the processing case into "video_converting"; other failures give "" or an
 * empty map.
 */
package com.quavivan.playview.videoproviders.providers;

import com.google.gson.Gson;
import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.videoproviders.exceptions.VideoStillProcessingException;
import com.quavivan.playview.videoproviders.json.AllMyVideosJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AllMyVideos {

	/**
	 * Returns null when any step other than the processing check fails, because that exception is
	 * the only one rethrown; callers then meet a NullPointerException on the result, which their
	 * own catch blocks absorb.
	 */
	private static AllMyVideosJson getAllMyVideosJson(String video_id) throws VideoStillProcessingException {
		AllMyVideosJson mAllMyVideosJson = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs.add(new BasicNameValuePair("op", "download1"));
			nameValuePairs.add(new BasicNameValuePair("usr_login", "usr_login"));
			nameValuePairs.add(new BasicNameValuePair("id", video_id));
			nameValuePairs.add(new BasicNameValuePair("referer", ""));
			nameValuePairs.add(new BasicNameValuePair("method_free", "1"));

			String html = Network.convertStreamToString(Network.Get("http://allmyvideos.net/" + video_id));
			// is converting
			if (html.contains("Video is processing now") || html.contains("El video se encuentra en proces")) {
				throw new VideoStillProcessingException();
			}
			// Takes the text between the first `name="fname" value="` and the following `">`; a
			// page without that field throws ArrayIndexOutOfBoundsException, which the generic
			// catch below absorbs.
			String fname = html.split("name=\"fname\" value=\"")[1].split("\">")[0].trim();
			nameValuePairs.add(new BasicNameValuePair("fname", "" + fname));
			Utilities.log("Allmyvideos " + fname);

			String flvHtml = (String) Network.Post("http://allmyvideos.net/" + video_id, nameValuePairs, "", "", true);
			if (flvHtml.contains("Video is processing now") || flvHtml.contains("El video se encuentra en proces")) {
				throw new VideoStillProcessingException();
			}
			// The reply holds a call like jwConfig({...}); the text between "jwConfig(" and the
			// first ");" is treated as JSON, with newlines removed first.
			String json = flvHtml.split("jwConfig\\(")[1].split("\\)\\);")[0].replace("\n", "").trim();
			Utilities.log("Allmyvideos json " + json);
			mAllMyVideosJson = new Gson().fromJson(json, AllMyVideosJson.class);
		} catch (VideoStillProcessingException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mAllMyVideosJson;
	}

	public static String parseUrl(String video_id) {
		try {
			AllMyVideosJson mAllMyVideosJson = getAllMyVideosJson(video_id);
			// Picks the last element of sources, e.g. index 2 when there are three sources.
			String videoUrl = mAllMyVideosJson.playlist.get(0).sources.get(mAllMyVideosJson.playlist.get(0).sources.size() - 1).file;
			return videoUrl + "&direct=false";

		} catch (VideoStillProcessingException e) {
			return "video_converting";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static HashMap<String, String> parseUrlMultiple(String video_id) {
		HashMap<String, String> urls = new HashMap<String, String>();
		try {
			AllMyVideosJson mAllMyVideosJson = getAllMyVideosJson(video_id);
			// Duplicate labels overwrite earlier entries; a processing video falls into the
			// generic catch here and yields an empty map rather than the marker.
			for (AllMyVideosJson.Sources source : mAllMyVideosJson.playlist.get(0).sources) {
				urls.put(source.label, source.file + "&direct=false");
				Utilities.log("Allmyvideos label " + source.label + " file " + source.file);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return urls;

	}
}
