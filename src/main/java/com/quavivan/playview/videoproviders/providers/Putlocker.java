/*
 * Resolves a putlocker.com id in three requests: take the hash from the free-user form, post it
 * with the confirm button text, then follow the get_file.php link in the reply. The media:content
 * URL is read from the feed that link returns, with &amp; decoded to &; any failure leaves the
 * result "".
 */
package com.quavivan.playview.videoproviders.providers;

import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Putlocker {

	public static String parseUrl(String video_id) {
		String data = "";
		try {
			String html = Network.convertStreamToString(Network.Get("http://www.putlocker.com/file/" + video_id));

			// Takes the text after `<form method="post">` up to `" name="hash">` and strips the
			// hidden input prefix, leaving only the value.
			String hash = html.split("<form method=\"post\">")[1].split("\" name=\"hash\">")[0].replace("<input type=\"hidden\" value=\"", "").trim();
			Utilities.log("PutLocker hash " + hash);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("hash", hash + ""));
			nameValuePairs.add(new BasicNameValuePair("confirm", "Continue as Free User"));

			html = (String) Network.Post("http://www.putlocker.com/file/" + video_id, nameValuePairs, "", "", true);

			// split takes a regex, so in "get_file.php?" the dot matches any character and the "?"
			// makes the last p optional; it still matches "get_file.php", and the rest, starting
			// with "?", runs up to "',".
			String tmp4[] = html.split("get_file.php?")[1].split("',");
			String url = "http://www.putlocker.com/get_file.php" + tmp4[0].replace("\',", "").trim();

			Utilities.log("PutLocker get_file " + url);

			String flv = Network.convertStreamToString(Network.Get(url));

			data = flv.split("<media:content url=\"")[1].split("\" type=\"")[0].trim().replace("&amp;", "&");
			Utilities.log("PutLocker FinalUrl " + data);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
