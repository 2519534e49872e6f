package com.quavivan.playview.videoproviders.providers;

import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VodLocker {
    private static final String TAG = "VodLocker ";

    /**
     * Returns the file URL, "video_converting" while the host is encoding, or "" when a field or
     * marker is missing or a request fails.
     */
    public static String parseUrl(String video_id) {
        String m_vodlocker = "";
        try {
            // Getting necessary information
            String html = Network.convertStreamToString(Network.Get("http://vodlocker.com/" + video_id));
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("op", "download1"));
            nameValuePairs.add(new BasicNameValuePair("usr_login", ""));
            nameValuePairs.add(new BasicNameValuePair("id", video_id));
            // fname and hash are read from the hidden inputs of the first page and sent back with
            // the form.
            nameValuePairs.add(new BasicNameValuePair("fname", html.split("<input type=\"hidden\" name=\"fname\" value=\"")[1].split("\">")[0].trim()));
            nameValuePairs.add(new BasicNameValuePair("referer", "http://vodlocker.com/" + video_id));
            nameValuePairs.add(new BasicNameValuePair("hash", html.split("<input type=\"hidden\" name=\"hash\" value=\"")[1].split("\">")[0].trim()));
            nameValuePairs.add(new BasicNameValuePair("imhuman", "Proceed to video"));

            // Wait before submitting the form
            Thread.sleep(5000);

            String flvHtml = (String) Network.Post("http://vodlocker.com/" + video_id, nameValuePairs, "", "", true);

            // Checking if video is being encoded or not
            if (flvHtml.contains("Video is processing now") || flvHtml.contains("El video se encuentra en proces")) {
                m_vodlocker = "video_converting";
            } else {
                m_vodlocker = flvHtml.split("file: \"")[1].split("\",")[0].trim();
                Utilities.log("VodLocker final url "+m_vodlocker);
            }
        } catch (Exception e) {
            e.printStackTrace();
            m_vodlocker = "";
        }
        return m_vodlocker;


    }

}
