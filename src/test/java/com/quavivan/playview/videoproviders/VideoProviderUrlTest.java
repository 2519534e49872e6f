/*
 * Runs getMovieUrl once for each platform row in links and matches the result against a regular
 * expression, with the server started before each run. Each row gives a platform code, the url
 * field as the API sends it and the expected pattern. The constructor turns the first two into a
 * MovieLink through Gson. The link helper and the shared ID are also used by VideoProviderTest.
 */
package com.quavivan.playview.videoproviders;

import com.google.gson.Gson;
import com.quavivan.playview.model.MovieLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

import stubs.server.StubServer;

import static java.util.regex.Pattern.quote;
import static org.junit.Assert.assertTrue;

/**
 * Each platform's link, as the API sends it, resolves through its host's stand-in to the stream
 * on media.example.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class VideoProviderUrlTest {

	/**
	 * Sample video id, shared with VideoProviderTest.
	 */
	static final String ID = "k3x9m2p7q4za";
	static final String STREAMS = "http://media.example/streams/";

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> links() {
		// Patterns are literal through Pattern.quote except where the answer varies. The strch row
		// allows any digits for t, and the gamovideo row allows any text after h= up to a trailing
		// live=1.
		return Arrays.asList(new Object[][] {
				{"vk", "http://vk.com/video_ext.php?oid=-1234&id=5678&hash=9abc", quote(STREAMS + "vk.com/-1234_5678-360p.mp4")},
				{"yt", ID, quote(STREAMS + "www.youtube.com/" + ID + ".mp4?start=0&itag=18&")},
				{"nv", ID, quote(STREAMS + "www.nowvideo.sx/" + ID + ".flv")},
				{"mv", ID, quote(STREAMS + "playreplay.net/" + ID + ".mp4")},
				{"amv", ID, quote(STREAMS + "allmyvideos.net/" + ID + "-480p.mp4?start=0&direct=false")},
				{"strch", ID, quote("http://video.streamable.ch/s?v=" + ID + "&t=") + "\\d+&u=&r=1"},
				{"strto", ID, quote("http://media.example:8777/streams/streamin.to/" + ID + "/v.mp4")},
				{"vds", ID, quote(STREAMS + "vidspot.net/" + ID + "-720p.mp4?start=0&direct=false")},
				{"vdmg", ID, quote(STREAMS + "videomega.tv/" + ID + ".mp4")},
				{"up2s", ID, quote(STREAMS + "up2stream.com/" + ID + ".mp4")},
				{"tvs", ID, quote(STREAMS + "turbovideos.net/" + ID + "/v.mp4")},
				{"pow", ID, quote("http://powvideo.net/streams/powvideo.net/" + ID + ".m3u8")},
				{"gamovideo", ID, quote("rtmp://media.example:1935/vod?h=streams/gamovideo.com/" + ID + "/mp4:v/" + ID + ".mp4?h=") + ".* live=1"},
				{"vlock", ID, quote(STREAMS + "vodlocker.com/" + ID + ".mp4")},
				{"idowatch", ID, quote(STREAMS + "idowatch.net/" + ID + ".mp4")},
				{"sprut", "http://spruto.tv/iframe_embed.php?video_id=77001", quote(STREAMS + "spruto.tv/77001.mp4")},
				{"mzon", ID, quote(STREAMS + "www.amazon.com/" + ID + ".mp4?download=true")},
		});
	}

	private final MovieLink link;
	private final String expected;

	public VideoProviderUrlTest(String platform, String url, String expected) {
		this.link = link(platform, url);
		this.expected = expected;
	}

	/**
	 * Builds the link from JSON, so it has only id 1, movie_id 10, platform and url; the url goes
	 * into the JSON text as it is.
	 */
	static MovieLink link(String platform, String url) {
		return new Gson().fromJson("{\"id\":1,\"movie_id\":\"10\",\"platform\":\"" + platform + "\",\"url\":\"" + url + "\"}", MovieLink.class);
	}

	@Before
	public void startServer() {
		StubServer.start();
	}

	@Test
	public void getMovieUrlGivesTheStream() {
		String url = VideoProvider.getMovieUrl(link);
		// The URL is the failure message, so a mismatch shows what came back.
		assertTrue(url, url.matches(expected));
	}
}
