/*
 * Tests the plugin's YouTube video list against a local site. Each test opens a VideoSite, which
 * serves files from a temporary folder and sends HTTP through it as a proxy. The test then calls
 * ResfreshYoutubeVideoList and checks two things: the static youtubeVideoList, and the seen-state
 * file read back through VideoSite.seen. Closing the site through try-with-resources clears the
 * proxy properties and preferences it set, even when an assertion fails.
 */
package com.pelviza.support.digivideo.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.support.digivideo.DigiVideoPlugin;
import com.pelviza.support.digivideo.core.DigiVideoElement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the Videos section rests on: parsing the YouTube feed and the list of seen videos.
 */
class VideoRulesTest {

	/**
	 * Every test starts with the Notification Center view closed, whatever the previous test left
	 * open.
	 */
	@BeforeEach
	void closeView() {
		// the view shows the thumbnails that a refresh disposes
		VideoSite.closeView();
	}

	@Test
	void theFeedKeepsTenEntriesWithTheirIdFirstSmallThumbnailAndFirstContent() throws Exception {
		try (VideoSite site = new VideoSite()) {
			StringBuilder feed = new StringBuilder("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\""
					+ " xmlns:yt=\"http://gdata.youtube.com/schemas/2007\">");
			// Eleven entries are written so that the list can be seen to stop at ten. Each entry
			// has a 360-high thumbnail before two 90-high ones, and two media:content elements.
			// The expected 120-pixel width and the expected URL therefore show which element was
			// taken.
			for (int i = 1; i <= 11; i++) {
				feed.append("<entry><id>http://gdata.youtube.com/feeds/api/videos/v" + i + "</id><title>Video " + i
						+ "</title><content>About " + i + "</content><media:group>"
						+ "<media:thumbnail url=\"http://i.ytimg.com/thumbs/missing.png\" height=\"360\"/>"
						+ "<media:thumbnail url=\"http://i.ytimg.com/thumbs/yt.png\" height=\"90\"/>"
						+ "<media:thumbnail url=\"http://i.ytimg.com/thumbs/missing.png\" height=\"90\"/>"
						+ "<media:content url=\"http://www.youtube.com/v/v" + i + "\"/><media:content url=\"http://www.youtube.com/other\"/>"
						+ "<yt:duration seconds=\"15" + i + "\"/></media:group><yt:statistics viewCount=\"" + (100 + i) + "\"/></entry>");
			}
			// The feed is written to the channel's uploads path, so it replaces the sample feed
			// for this test.
			site.write("feeds/api/users/examplechannel/uploads", feed.append("</feed>").toString());
			assertTrue(DigiVideoPlugin.ResfreshYoutubeVideoList());
			DigiVideoElement[] videos = DigiVideoPlugin.youtubeVideoList;
			// Eleven entries go in and ten come out, the last being v10, so the eleventh is
			// dropped.
			assertEquals(10, videos.length);
			assertEquals("v1", videos[0].getID());
			assertEquals("Video 1", videos[0].getTitle());
			assertEquals("http://www.youtube.com/v/v1", videos[0].getURL());
			// The duration attribute is "15" plus the index: "151" for the first entry, read as
			// the number 151. Views stay text: 100 + 1 gives "101".
			assertEquals(151, videos[0].getDuration());
			assertEquals("101", videos[0].getViews());
			assertEquals(120, videos[0].getImage().getBounds().width);
			assertEquals(DigiVideoPlugin.YOUTUBE_VIDEO, videos[0].getType());
			assertEquals("v10", videos[9].getID());
		}
	}

	@Test
	void theSeenListRegistersNewVideosAndKeepsTheSeenOnes() throws Exception {
		// No feed is written here, so the sample site's feed is used, whose first video has the id
		// yt01.
		try (VideoSite site = new VideoSite()) {
			assertTrue(DigiVideoPlugin.ResfreshYoutubeVideoList());
			// A refresh stores each listed id in the seen file as "false" until that video is
			// marked.
			assertEquals("false", VideoSite.seen().get("yt01"));
			DigiVideoElement first = DigiVideoPlugin.youtubeVideoList[0];
			assertTrue(first.isNewVideo());
			DigiVideoPlugin.markAsSeen(first);
			assertEquals("true", VideoSite.seen().get("yt01"));

			// The second refresh reads the stored states back: the marked first video is no longer
			// new, while the second still is.
			assertTrue(DigiVideoPlugin.ResfreshYoutubeVideoList());
			assertFalse(DigiVideoPlugin.youtubeVideoList[0].isNewVideo());
			assertTrue(DigiVideoPlugin.youtubeVideoList[1].isNewVideo());
			// an id met for the first time is stored unseen but not reported new
			assertFalse(DigiVideoPlugin.isNewVideo("unknown"));
			assertEquals("false", VideoSite.seen().get("unknown"));
		}
	}
}
