package com.quavivan.playview.videoproviders.providers;

import com.google.gson.Gson;
import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.videoproviders.json.VkJson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class Vk {

	/**
	 * Builds host + "u" + uid + "/videos/" + vtag from the page's "var vars =" JSON. Returns "" on
	 * any failure.
	 */
	public static String getPath(String m_url){
		String path = "";

		try {
			String htmlVkont = Network.convertStreamToString(Network.Get(m_url));

		    String[] tmp2 = htmlVkont.split("var vars =")[1].split("var fixed_player_size");
		    Gson gSon = new Gson();
		    VkJson json = gSon.fromJson(tmp2[0].trim(), VkJson.class);
		    
		    path = json.host+"u"+json.uid+"/videos/"+json.vtag;		

		} catch (Exception e) {
		}
		
		return path;
		
	}
	
	/**
	 * Unlike getPath, this method does not catch download or parsing errors, so they reach the
	 * caller.
	 */
	public static String parseUrl(String m_url){
		String final_url = "";

		String htmlVkont = Network.convertStreamToString(Network.Get(m_url));

	    String[] tmp2 = htmlVkont.split("var vars =")[1].split("var fixed_player_size");
	    Gson gSon = new Gson();
	    VkJson json = gSon.fromJson(tmp2[0].trim(), VkJson.class);
	    
	    String url720 = json.url720;
	    String url480 = json.url480;
	    String url360 = json.url360;
	    String url240 = json.url240;
	    
	    Utilities.log("VKont url720 "+url720);
	    Utilities.log("VKont url480 "+url480);
	    Utilities.log("VKont url360 "+url360);
	    Utilities.log("VKont url240 "+url240);
	    
	    // Qualities are checked from lowest to highest, so the smallest stream that passes
	    // checkUrl wins. The result is "" if none passes.
	    if(Network.checkUrl(url240)){
	        final_url = url240;
	    	Utilities.log("ValidUrl url240");
	    }else if (Network.checkUrl(url360)){
	    	Utilities.log("ValidUrl url360");
	    	final_url = url360;
	    }else if (Network.checkUrl(url480)){
	    	Utilities.log("ValidUrl url480");
	    	final_url = url480;
	    }else if (Network.checkUrl(url720)){
	    	Utilities.log("ValidUrl 720");
	    	final_url = url720;
	    }
		return final_url;

	}
	
	public static HashMap<String,String> parseUrlMultiple(String m_url){
		HashMap<String,String> finalUrls=new HashMap<String, String>();
		
		String htmlVkont = Network.convertStreamToString(Network.Get(m_url));

	    String[] tmp2 = htmlVkont.split("var vars =")[1].split("var fixed_player_size");
	    Gson gSon = new Gson();
	    VkJson json = gSon.fromJson(tmp2[0].trim(), VkJson.class);
	    
	    String url720 = json.url720;
	    String url480 = json.url480;
	    String url360 = json.url360;
	    String url240 = json.url240;
	    
	    // All four qualities are checked, and only the ones that pass are kept, under the keys
	    // "720p" to "240p". An empty map means none passed.
	    if(Network.checkUrl(url720)){
		    finalUrls.put("720p", url720);
	    	Utilities.log("ValidUrl 720");
	    }	    
	    if (Network.checkUrl(url480)){
	    	Utilities.log("ValidUrl url480");
	    	finalUrls.put("480p", url480);
	    }	    
	    if (Network.checkUrl(url360)){
	    	Utilities.log("ValidUrl url360");
	    	finalUrls.put("360p", url360);
	    }	    
	    if (Network.checkUrl(url240)){
	    	Utilities.log("ValidUrl url240");
	    	finalUrls.put("240p", url240);
	    }
	    
		
		return finalUrls;

	}	
	
	public static boolean exists(String URLName){
	    try {
	      // setFollowRedirects is static and turns redirects off for every HttpURLConnection in
	      // the process. A 3xx answer here therefore counts as missing.
	      HttpURLConnection.setFollowRedirects(false);
	      HttpURLConnection con =
	         (HttpURLConnection) new URL(URLName).openConnection();
	      con.setRequestMethod("HEAD");
	      return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
	    }
	    catch (Exception e) {
	       return false;
	    }
	}

}
