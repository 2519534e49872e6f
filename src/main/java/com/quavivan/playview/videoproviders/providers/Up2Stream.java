package com.quavivan.playview.videoproviders.providers;

import android.text.TextUtils;

import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.RandomUserAgent;
import com.quavivan.playview.util.Utilities;

import java.util.HashMap;

public class Up2Stream {

	/**
	 * Returns the decoded stream URL, "video_converting" while the host is still converting, or ""
	 * on any failure, including a missing marker or a position past the end of the word list.
	 */
	public static String parseUrl(String video_id) {
		String m_url="";
		
		try {
		    String referer = "http://up2stream.com/?ref=" + video_id;
		    HashMap<String, String> map = new HashMap<String, String>();
		    map.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		    map.put("Accept-Encoding", "gzip, deflate, sdch");   
		    map.put("Accept-Language", "es-ES,es;q=0.8,en-US;q=0.5,en;q=0.3");
		    map.put("Cache-Control", "no-cache");
		    map.put("Connection", "keep-alive");
		    map.put("DNT", "1");
		    map.put("Host", "up2stream.com");
		    map.put("Pragma", "no-cache");
		    map.put("Upgrade-Insecure-Requests", "1");
		    map.put("User-Agent", RandomUserAgent.getRandomUserAgent());
		    map.put("Referer", referer);
		    String auxiliar = "http://up2stream.com/view.php?ref="+video_id+"&width=100&height=400";
		    String html = Network.convertStreamToString(Network.Get(auxiliar, map));
		    
		    if (html.contains("Video is being converted")){
		    	m_url="video_converting";
		    }else{
			    String[] tmp = html.split("RegExp")[1].split("split\\(")[0].split("'");
			    String positions = html.split("RegExp")[1].split("\"")[5];
			    Utilities.log("Up2Stream pos "+positions);
			    String testUrl="";
			    String[] urlTmp=tmp[tmp.length-2].split("\\|");
			    Utilities.log("Up2Stream parts "+tmp[tmp.length-2]);
			    Utilities.log("Up2Stream Size "+positions.split("/").length);
			    
				for (char s : positions.toCharArray()) {
					if (VideoMega.getRealInteger(String.valueOf(s))!=-1){
						String mChar=urlTmp[VideoMega.getRealInteger(String.valueOf(s))];
						if (!TextUtils.isEmpty(mChar.trim())){
							testUrl+=mChar;
						}else{
							testUrl+=String.valueOf(s);
						}
					}else{
						testUrl+=s;
					}
				}
			    
			    
				Utilities.log("Up2Stream testUrl "+testUrl);
			    m_url=testUrl;
		    }
		} catch (Exception e) {
			e.printStackTrace();
			m_url="";
		}
		
		return m_url;
		
	}

}
