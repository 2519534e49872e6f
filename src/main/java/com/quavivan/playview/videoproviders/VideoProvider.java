/*
 * Turns a MovieLink's platform code into playback metadata and a resolved stream address. Each
 * lookup is an if-else chain over the codes below, so the first matching branch wins. An unmatched
 * code falls through to a default: "" for strings, null for the quality map and false for the
 * flag. getMovieUrl hands link.url to a per-platform parser, getDownloadUrl reuses it for every
 * code but gamovideo, and getReferal builds on getPlatformName. The methods here store nothing
 * between calls, so they can be called in any order.
 */
package com.quavivan.playview.videoproviders;

import com.quavivan.playview.model.MovieLink;
import com.quavivan.playview.videoproviders.providers.AllMyVideos;
import com.quavivan.playview.videoproviders.providers.AmazonCloudDrive;
import com.quavivan.playview.videoproviders.providers.GamoVideo;
import com.quavivan.playview.videoproviders.providers.IDoWatch;
import com.quavivan.playview.videoproviders.providers.Nowvideo;
import com.quavivan.playview.videoproviders.providers.PlayReplay;
import com.quavivan.playview.videoproviders.providers.PowVideo;
import com.quavivan.playview.videoproviders.providers.Spruto;
import com.quavivan.playview.videoproviders.providers.StreamableCh;
import com.quavivan.playview.videoproviders.providers.Streaminto;
import com.quavivan.playview.videoproviders.providers.TurboVideos;
import com.quavivan.playview.videoproviders.providers.Up2Stream;
import com.quavivan.playview.videoproviders.providers.VideoMega;
import com.quavivan.playview.videoproviders.providers.Vidspot;
import com.quavivan.playview.videoproviders.providers.Vk;
import com.quavivan.playview.videoproviders.providers.VodLocker;
import com.quavivan.playview.videoproviders.providers.Youtube;

import java.util.HashMap;

/**
 * Maps a link's platform code to its file extension, MIME type, referer, host name and resolved
 * stream URL. Every method calls equals or contains on link.platform, so a null platform throws,
 * except in getMovieUrl and getDownloadUrl, whose try blocks catch it.
 */
public class VideoProvider {

	/**
	 * Platform codes compared against link.platform; every lookup needs an exact match, except
	 * getMovieUrl's substring test for "mzon".
	 */
	public static final String UP2STREAM = "up2s";
	public static final String VIDSPOT = "vds";
	public static final String TUMI = "tumi";
	public static final String SOCKSHARE = "sockshare";
	public static final String VIDEOMEGA = "vdmg";
	public static final String AMAZON_CLOUD_DRIVE = "mzon";
	public static final String TURBOVIDEOS = "tvs";
	public static final String POWVIDEO = "pow";
	public static final String GAMO = "gamovideo";
	public static final String VODLOCLER = "vlock";
	public static final String IDOWATCH = "idowatch";
	public static final String CONVERTING_VIDEO = "video_converting";

	/**
	 * These codes are not final, so reassigning one at runtime changes what every method below
	 * matches.
	 */
	public static String VK = "vk";
	public static String YOUTUBE = "yt";
	public static String NOWVIDEO = "nv";
	public static String PUTLOCKER = "pl";
	public static String PLAYREPLAY = "mv";
	public static String ALLMYVIDEOS = "amv";
	public static String SPRUTO = "sprut";
	public static String STREAMCLOUD = "sc";
	public static String STREAMABLE = "strch";
	public static String STREAMINTO = "strto";
	
	/**
	 * Sets both an extension and a MIME type for the code, then returns one of them by the mime
	 * flag. Only "nv" maps to FLV, every other listed code maps to MP4, and an unlisted code gives
	 * "" either way. Example: platform "nv" with mime true returns "video/x-flv", and with mime
	 * false returns ".flv".
	 */
	public static String getPlatformVideoData(MovieLink link, boolean mime) {
		String returnData = "";
		String returnDataMime = "";
		
		if ( link.platform.equals(VK)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
			
		} else if ( link.platform.equals(YOUTUBE)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
			
		} else if ( link.platform.equals(IDOWATCH)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
			
		} else if ( link.platform.equals(GAMO)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
			
		} else if ( link.platform.equals(SPRUTO)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
			
		} else if ( link.platform.equals(VODLOCLER)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
			
		} else if ( link.platform.equals(TURBOVIDEOS)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
			
		} else if ( link.platform.equals(NOWVIDEO)) {
			returnData 		= ".flv";
			returnDataMime 	= "video/x-flv";
		} else if ( link.platform.equals(PUTLOCKER)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
		} else if ( link.platform.equals(STREAMINTO)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
		} else if ( link.platform.equals(PLAYREPLAY)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
		} else if ( link.platform.equals(ALLMYVIDEOS)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
		} else if ( link.platform.equals(STREAMABLE)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
		} else if ( link.platform.equals(STREAMCLOUD)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
			
		} else if ( link.platform.equals(VIDSPOT)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
			
		} else if ( link.platform.equals(TUMI)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
			
		} else if ( link.platform.equals(VIDEOMEGA)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
			
		} else if ( link.platform.equals(UP2STREAM)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
			
		} else if ( link.platform.equals(SOCKSHARE)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
			
		} else if ( link.platform.equals(POWVIDEO)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
			
		} else if ( link.platform.equals(AMAZON_CLOUD_DRIVE)) {
			returnData 		= ".mp4";
			returnDataMime 	= "video/mp4";
		}
		
		
		if ( mime ) {
			return returnDataMime;
		} else {
			return returnData;
		}
	}
	
	public static String getReferal(MovieLink link) {
		if ( link.platform.equals(UP2STREAM)) {
			return "http://up2stream.com/view.php?ref=" + link.url + "&width=100%&height=400";
			
		} else if ( link.platform.equals(AMAZON_CLOUD_DRIVE)) {
			// Returned before the fallback, so the "PlayView Server" label that getPlatformName
			// gives this code never ends up in a referer.
			return "https://www.amazon.com/clouddrive/share/" + link.url + "?ref_=cd_ph_share_link_copy";
			
		} else {
			return "http://" + VideoProvider.getPlatformName(link);
		}
	}
	
	/**
	 * Returns a host name for each listed code, which getReferal uses for its fallback referer.
	 * The Amazon code gets a display label instead, and an unlisted code gets "".
	 */
	public static String getPlatformName(MovieLink link) {
		String returnData = "";

		if ( link.platform.equals(AMAZON_CLOUD_DRIVE)) {
			returnData 		= "PlayView Server";
			
		} else if ( link.platform.equals(VK)) {
			returnData 		= "vk.com";
			
		} else if ( link.platform.equals(GAMO)) {
			returnData 		= "gamovideo.com";
			
		} else if ( link.platform.equals(VODLOCLER)) {
			returnData 		= "vodlocker.com";
			
		} else if ( link.platform.equals(IDOWATCH)) {
			returnData 		= "idowatch.net";
			
		} else if ( link.platform.equals(SPRUTO)) {
			returnData 		= "spruto.tv";
			
		} else if ( link.platform.equals(TURBOVIDEOS)) {
			returnData 		= "turbovideos.net";
			
		} else if ( link.platform.equals(STREAMINTO)) {
			returnData 		= "streamin.to";
			
		} else if ( link.platform.equals(POWVIDEO)) {
			returnData 		= "powvideo.net";
			
		} else if ( link.platform.equals(YOUTUBE)) {
			returnData 		= "youtube.com";
			
		} else if ( link.platform.equals(NOWVIDEO)) {
			returnData 		= "nowvideo.eu";
			
		} else if ( link.platform.equals(PUTLOCKER)) {
			returnData 		= "putlocker.com";
			
		} else if ( link.platform.equals(STREAMABLE)) {
			returnData 		= "streamable.ch";
			
		} else if ( link.platform.equals(PLAYREPLAY)) {
			returnData 		= "playreplay.net";
			
		} else if ( link.platform.equals(ALLMYVIDEOS)) {
			returnData 		= "allmyvideos.net";
			
		} else if ( link.platform.equals(STREAMCLOUD)) {
			returnData 		= "streamcloud.eu";
			
		} else if ( link.platform.equals(VIDSPOT)) {
			returnData 		= "vidspot.net";
			
		} else if ( link.platform.equals(TUMI)) {
			returnData 		= "tumi.tv";
			
		} else if ( link.platform.equals(VIDEOMEGA)) {
			returnData 		= "videomega.tv";
			
		} else if ( link.platform.equals(UP2STREAM)) {
			returnData 		= "up2stream.com";
			
		} else if ( link.platform.equals(SOCKSHARE)) {
			returnData 		= "sockshare.com";
		}
		
		return returnData;
	}
			
	/**
	 * Passes link.url to the parser class that matches the code. Codes with no branch here ("pl",
	 * "sc", "tumi", "sockshare", "video_converting") return "". So does any call whose parser
	 * throws, because returnData is assigned only after a parser returns.
	 */
	public static String getMovieUrl(MovieLink link) {
		String returnData = "";
		
		try {
			// Uses contains rather than equals, so any code that merely includes "mzon" takes this
			// branch. It is tested first, ahead of all the exact matches.
			if ( link.platform.contains(AMAZON_CLOUD_DRIVE) ) {
				returnData = AmazonCloudDrive.parseUrl(link.url);
			
			} else if ( link.platform.equals(VK) ) {
				returnData = Vk.parseUrl(link.url);
				
			} else if ( link.platform.equals(POWVIDEO)) {
				returnData = PowVideo.parseUrl(link.url, 8000);
				
			} else if ( link.platform.equals(TURBOVIDEOS)) {
				returnData = TurboVideos.parseUrl(link.url);
				
			} else if ( link.platform.equals(GAMO)) {
				returnData = GamoVideo.parseUrl(link.url);
				
			} else if ( link.platform.equals(IDOWATCH)) {
				returnData = IDoWatch.parseUrl(link.url);
				
			} else if ( link.platform.equals(SPRUTO)) {
				returnData = Spruto.parseUrl(link.url);
				
			} else if ( link.platform.equals(VIDSPOT) ) {
				returnData = Vidspot.parseUrl(link.url);
				
			} else if ( link.platform.equals(VIDEOMEGA) ) {
				returnData = VideoMega.parseUrl(link.url);
				
			} else if ( link.platform.equals(UP2STREAM) ) {
				returnData = Up2Stream.parseUrl(link.url);
				
			} else if ( link.platform.equals(STREAMINTO) ) {
				returnData = Streaminto.parseUrl(link.url);
				
			} else if ( link.platform.equals(YOUTUBE) ) {
				returnData = Youtube.parseUrl(link.url);
				
			} else if ( link.platform.equals(NOWVIDEO) ) {
				returnData = Nowvideo.parseUrl(link.url);
				
			} else if ( link.platform.equals(PLAYREPLAY) ) {
				returnData = PlayReplay.parseUrl(link.url);
				
			} else if ( link.platform.equals(ALLMYVIDEOS) ) {
				returnData = AllMyVideos.parseUrl(link.url);
				
			} else if ( link.platform.equals(STREAMABLE) ) {
				returnData = StreamableCh.parseUrl(link.url);
				
			} else if ( link.platform.equals(VODLOCLER) ) {
				returnData = VodLocker.parseUrl(link.url);
			}
			
		} catch (Exception e) {
			// The exception is only printed, so the caller gets "" and cannot tell a failed parse
			// from an unsupported platform.
			e.printStackTrace();
		}
		
		return returnData;
	}
	
	/**
	 * GAMO has its own download parser; every other platform reuses the streaming URL. Any failure
	 * yields "".
	 */
	public static String getDownloadUrl(MovieLink link) {
		String returnData = "";
		
		try {
			if ( link.platform.equals(GAMO) ) {
				returnData = GamoVideo.parseUrlDownload(link.url);
			} else {
				// getMovieUrl catches its own exceptions, so the catch below only sees failures
				// from the gamovideo parser or from the platform check.
				returnData = getMovieUrl(link);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnData;
	}
	
	
	/**
	 * Returns the parser's map for "vk", "vds", "amv" and "strch", and null for every other code.
	 * Nothing is caught here, so an unchecked exception from a parser reaches the caller.
	 */
	public static HashMap<String, String> getMultipleQualityUrls(MovieLink link) {
		HashMap<String, String> map = null;

		if ( link.platform.equals(VK) ) {
			map = Vk.parseUrlMultiple(link.url);
			
		} else if ( link.platform.equals(VIDSPOT) ) {
			map = Vidspot.parseUrlMultiple(link.url);
			
		} else if ( link.platform.equals(ALLMYVIDEOS) ) {
			map = AllMyVideos.parseUrlMultiple(link.url);
			
		} else if ( link.platform.equals(STREAMABLE) ) {
			map = StreamableCh.parseUrlMultiple(link.url);
		}
		
		return map;
	}
	
	/**
	 * Only "vk", "vds" and "amv" give true. Every other code, listed or not, keeps the initial
	 * false, so the result is never null despite the boxed type.
	 */
	public static Boolean canHaveMultipleSizesOfVideo(MovieLink link) {
		Boolean bool = false;
		
		if ( link.platform.equals(AMAZON_CLOUD_DRIVE) ) {
			bool = false;
		} else if ( link.platform.equals(VK) ) {
			bool = true;
		} else if ( link.platform.equals(VIDSPOT) ) {
			bool = true;
		} else if ( link.platform.equals(VIDEOMEGA) ) {
			bool = false;
		} else if ( link.platform.equals(UP2STREAM) ) {
			bool = false;
		} else if ( link.platform.equals(SPRUTO) ) {
			bool = false;
		} else if ( link.platform.equals(TUMI) ) {
			bool = false;
		} else if ( link.platform.equals(GAMO) ) {
			bool = false;
		} else if ( link.platform.equals(YOUTUBE) ) {
			bool = false;
		} else if ( link.platform.equals(STREAMINTO) ) {
			bool = false;
		} else if ( link.platform.equals(NOWVIDEO) ) {
			bool = false;
		} else if ( link.platform.equals(PUTLOCKER) ) {
			bool = false;
		} else if ( link.platform.equals(PLAYREPLAY) ) {
			bool = false;
		} else if ( link.platform.equals(STREAMABLE) ) {
			bool = false;
		} else if ( link.platform.equals(TURBOVIDEOS) ) {
			bool = false;
		} else if ( link.platform.equals(VODLOCLER) ) {
			bool = false;
		} else if ( link.platform.equals(IDOWATCH) ) {
			bool = false;
		} else if ( link.platform.equals(ALLMYVIDEOS) ) {
			bool = true;
		} else if ( link.platform.equals(STREAMCLOUD) ) {
			bool = false;
		} else if ( link.platform.equals(SOCKSHARE) ) {
			bool = false;
		} else if ( link.platform.equals(POWVIDEO) ) {
			bool = false;
		}
		
		return bool;
	}
}
