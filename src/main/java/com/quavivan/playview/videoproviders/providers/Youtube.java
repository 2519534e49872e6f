package com.quavivan.playview.videoproviders.providers;

import android.net.Uri;

import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.Utilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Youtube {

	/**
	 * Returns the URL of the first stream entry with itag 17, 18, 22 or 37, rebuilt with its other
	 * parameters. If no entry matches, it returns the decoded map itself, and "" on a parse
	 * failure.
	 */
	public static String parseUrl(String video_id) {
		HashMap<String , String> url_hash = new HashMap<String, String>();
        String resultant="";
        String s = Network.convertStreamToString(Network.Get("http://www.youtube.com/get_video_info?&video_id=" + video_id));
        try {
        String[] tmp2 = s.split("url_encoded_fmt_stream_map=")[1].split("&");
        for(String t:Uri.decode(tmp2[0]).split(",")){
            if(Uri.decode(t).contains("itag=17")||Uri.decode(t).contains("itag=22")||Uri.decode(t).contains("itag=37")||Uri.decode(t).contains("itag=18")){
                for( String key : Uri.decode(t).split("&")){
                    String []  key_to_value=key.split("=");
                    // The value is the rest of the pair after "key=", so an '=' inside a value is
                    // kept.
                    url_hash.put(key_to_value[0], Uri.decode(key.replace(key_to_value[0]+"=", "")));
                }
                resultant=url_hash.get("url")+"&";
                url_hash.remove("fallback_host");
                url_hash.remove("type");
                url_hash.remove("url");
                url_hash.remove("quality");
                Iterator<Map.Entry<String,String>> it = url_hash.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String,String>pairs = it.next();
                    // sig is sent as signature. The other parameters follow HashMap order, which
                    // is not fixed.
                    if(pairs.getKey().equals("sig")){
                        resultant+="signature="+pairs.getValue()+"&";
                    }else{
                       resultant+=pairs.getKey()+"="+pairs.getValue()+"&";
                    }
                    Utilities.log("ParseUrl "+pairs.getKey() + "=" + pairs.getValue());
                    it.remove(); // avoids a ConcurrentModificationException
                }
                break;
            }else{
                resultant = Uri.decode(tmp2[0]);
            }

        }
        }catch (Exception e){
            resultant="";
        }
		return resultant;
	}
}
