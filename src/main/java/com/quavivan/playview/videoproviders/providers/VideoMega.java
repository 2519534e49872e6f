package com.quavivan.playview.videoproviders.providers;

import android.text.TextUtils;

import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.RandomUserAgent;
import com.quavivan.playview.util.Utilities;

import java.util.HashMap;

public class VideoMega {

	/**
	 * Reads one character as a digit: "0" to "9" give 0 to 9, "a" to "x" give 10 to 33, and
	 * anything else gives -1. Longer strings that parseInt accepts, such as "12", return their
	 * full value.
	 */
	public static int getRealInteger(String string){
		int i = -1;
		try {
			i=Integer.parseInt(string);
		} catch (Exception e) {
			if (string.equals("a")){
				i=10;
			}else if (string.equals("b")){
				i=11;
			}else if (string.equals("c")){
				i=12;
			}else if (string.equals("d")){
				i=13;
			}else if (string.equals("e")){	
				i=14;
			}else if (string.equals("f")){
				i=15;
			}else if (string.equals("g")){
				i=16;
			}else if (string.equals("h")){
				i=17;
			}else if (string.equals("i")){
				i=18;
			}else if (string.equals("j")){
				i=19;
			}else if (string.equals("k")){
				i=20;
			}else if (string.equals("l")){
				i=21;
			}else if (string.equals("m")){
				i=22;
			}else if (string.equals("n")){
				i=23;
			}else if (string.equals("o")){
				i=24;
			}else if (string.equals("p")){
				i=25;
			}else if (string.equals("q")){
				i=26;
			}else if (string.equals("r")){
				i=27;
			}else if (string.equals("s")){	
				i=28;
			}else if (string.equals("t")){
				i=29;
			}else if (string.equals("u")){
				i=30;
			}else if (string.equals("v")){
				i=31;
			}else if (string.equals("w")){
				i=32;
			}else if (string.equals("x")){
				i=33;
			}
			
		}
		return i;
	}
	
	public static String parseUrl(String video_id) {
		String m_url="";
		
		try {
		    String referer = "http://videomega.tv/?ref="+video_id+"&width=870&height=430";
		    HashMap<String, String> map = new HashMap<String, String>();

		    map.put("Host", "videomega.tv");
		    map.put("User-Agent", RandomUserAgent.getRandomUserAgent());
		    map.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		    map.put("Accept-Language", "es");
		    map.put("Accept-Encoding", "gzip, deflate");
		    map.put("Connection", "keep-alive");
		    map.put("Referer", referer);
		    
		    String auxiliar = "http://videomega.tv/view.php?ref="+video_id+"&width=800&height=400";
		    String html = Network.convertStreamToString(Network.Get(auxiliar, map));
		    if (html.contains("Video is being converted")){
		    	m_url="video_converting";
		    }else{
			    // After "RegExp", the word list is the second-to-last single-quoted piece before
			    // "split(", and the sixth double-quoted piece is the template of positions.
			    String[] tmp = html.split("RegExp")[1].split("split\\(")[0].split("'");
			    String positions = html.split("RegExp")[1].split("\"")[5];
			    Utilities.log("videomega pos "+positions);
			    String testUrl="";
			    String[] urlTmp=tmp[tmp.length-2].split("\\|");
			    Utilities.log("videomega parts "+tmp[tmp.length-2]);
			    Utilities.log("videomega Size "+positions.split("/").length);
			    
				for (char s : positions.toCharArray()) {
					if (getRealInteger(String.valueOf(s))!=-1){
						String mChar=urlTmp[getRealInteger(String.valueOf(s))];
						// A blank word keeps the position character itself, so "3" with an empty
						// fourth word stays "3".
						if (!TextUtils.isEmpty(mChar.trim())){
							testUrl+=mChar;
						}else{
							testUrl+=String.valueOf(s);
						}
					}else{
						testUrl+=s;
					}
				}
			    
			    
				// The result is "" on any failure, including an index past the end of urlTmp,
				// because the catch below clears it.
				Utilities.log("videomega testUrl "+testUrl);
			    m_url=testUrl;
		    }
		} catch (Exception e) {
			e.printStackTrace();
			m_url="";
		}
		
		return m_url;
		
	}

}
