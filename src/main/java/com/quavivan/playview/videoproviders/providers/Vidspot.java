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

public class Vidspot {

	/**
	 * Posts the free-download form back and parses the jwConfig(...) argument as JSON after
	 * removing newlines. A video still processing is thrown; any other failure returns null.
	 */
	private static AllMyVideosJson getAllMyVideosJson(String video_id) throws VideoStillProcessingException {
		AllMyVideosJson mAllMyVideosJson = null;
		try {

			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			    nameValuePairs.add(new BasicNameValuePair("id", "" + video_id));
			    nameValuePairs.add(new BasicNameValuePair("op", "download1"));
			    nameValuePairs.add(new BasicNameValuePair("method_free", "1"));

			    String flvHtml = (String) Network.Post("http://vidspot.net/" + video_id, nameValuePairs, "", "", true);
			    if (flvHtml.contains("Video is processing now") || flvHtml.contains("El video se encuentra en proces")) {
			        throw new VideoStillProcessingException();
			    }
			    String json =  flvHtml.split("jwConfig\\(")[1].split("\\)\\);")[0].replace("\n", "").trim();

			    Utilities.log("Vidspot json ok");
			    mAllMyVideosJson = new Gson().fromJson(json, AllMyVideosJson.class);
		} catch (VideoStillProcessingException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mAllMyVideosJson;
		
	}
	
	public static String parseUrl(String video_id) {
		String m_service = "";
		try {
			AllMyVideosJson mAllMyVideosJson = getAllMyVideosJson(video_id);
			// Takes the last source of the first playlist entry and appends "&direct=false". A
			// null result or an empty list ends in the catch, and "" is returned.
			m_service = mAllMyVideosJson.playlist.get(0).sources.get(mAllMyVideosJson.playlist.get(0).sources.size()-1).file+"&direct=false";
		} catch (VideoStillProcessingException e) {
			m_service = "video_converting";
		}catch (Exception e) {
			e.printStackTrace();
			m_service = "";
		}

		return m_service;	    
	}	
	
    /**
     * Maps each source label to its file plus "&direct=false". A repeated label keeps the later
     * file, and a failure leaves the map empty or only partly filled.
     */
    public static HashMap<String,String> parseUrlMultiple(String video_id) {
    	HashMap<String,String> m_service=new HashMap<String,String>();
		try {
			AllMyVideosJson mAllMyVideosJson = getAllMyVideosJson(video_id);
			for (AllMyVideosJson.Sources source:mAllMyVideosJson.playlist.get(0).sources) {
				  m_service.put(source.label,source.file+"&direct=false");
				  Utilities.log("Vidspot label "+source.label+" file "+source.file);
			  }
		}catch (Exception e) {
			e.printStackTrace();
		}

		return m_service;	    
	}	

}
