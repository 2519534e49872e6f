/*
 * Checks per-host behaviour of VideoProvider beyond the per-platform URLs: the quality sets each
 * host offers, the converting answer for a video still processing, the plain-http download URL and
 * the empty answer for an unknown platform. Links come from VideoProviderUrlTest.link, and the
 * server is started before each test.
 */
package com.quavivan.playview.videoproviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import stubs.server.StubServer;

import static com.quavivan.playview.videoproviders.VideoProviderUrlTest.ID;
import static com.quavivan.playview.videoproviders.VideoProviderUrlTest.link;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VideoProviderTest {

	@Before
	public void startServer() {
		StubServer.start();
	}

	@Test
	public void multipleQualityUrlsAreTheOnesTheHostOffers() {
		// Only the key sets are compared, and each host offers a different set.
		assertEquals(new HashSet<>(Arrays.asList("360p", "480p", "720p")),
				VideoProvider.getMultipleQualityUrls(link("vk", "http://vk.com/video_ext.php?oid=-1234&id=5678&hash=9abc")).keySet());
		assertEquals(new HashSet<>(Arrays.asList("360p", "720p")), VideoProvider.getMultipleQualityUrls(link("vds", ID)).keySet());
		assertEquals(new HashSet<>(Arrays.asList("360p", "480p")), VideoProvider.getMultipleQualityUrls(link("amv", ID)).keySet());
		assertEquals(new HashSet<>(Arrays.asList("240p", "720p")), VideoProvider.getMultipleQualityUrls(link("strch", ID)).keySet());
	}

	@Test
	public void aVideoStillProcessingGivesConverting() {
		// The id inprocess001 makes each of these ten platforms answer CONVERTING_VIDEO; the
		// platform name is the failure message.
		for (String platform : new String[] {"nv", "amv", "vds", "strto", "vdmg", "up2s", "pow", "gamovideo", "vlock", "idowatch"}) {
			assertEquals(platform, VideoProvider.CONVERTING_VIDEO, VideoProvider.getMovieUrl(link(platform, "inprocess001")));
		}
	}

	@Test
	public void gamoVideoDownloadsOverHttp() {
		// getMovieUrl for this platform gives an rtmp URL, while the download URL is plain http on
		// the media host.
		assertEquals("http://media.example/streams/gamovideo.com/" + ID + "/v.mp4", VideoProvider.getDownloadUrl(link("gamovideo", ID)));
	}

	@Test
	public void anUnknownPlatformGivesNothing() {
		// A platform code with no provider gives an empty string rather than null.
		assertEquals("", VideoProvider.getMovieUrl(link("xyz", ID)));
	}
}
