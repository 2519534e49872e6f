/*
 * Asks playreplay.net for a video's links by posting the JSON request
 * [["file/flv_link2",{"uid":id}]] as form field "r" and parsing the reply with Gson. Returns the
 * first link of the first data item; nothing here catches exceptions, so a parse failure or an
 * empty list reaches the caller.
 */
package com.quavivan.playview.videoproviders.providers;

import com.google.gson.Gson;
import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.videoproviders.json.PlayReplayJson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PlayReplay {

	public static String parseUrl(String video_id) {

		String r = "[[\"file/flv_link2\",{\"uid\":\"" + video_id + "\"}]]";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("r", r));

		String flvHtml = (String) Network.Post("http://playreplay.net/data", nameValuePairs, "", "", true);

		PlayReplayJson mPlayReplayJson = new Gson().fromJson(flvHtml, PlayReplayJson.class);
		Utilities.log("PlayReplay " + mPlayReplayJson.data.get(0).links.get(0));
		return mPlayReplayJson.data.get(0).links.get(0);
	}
}
