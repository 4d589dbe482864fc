package com.pelviza.support.digivideo.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.support.digivideo.DigiVideoPlugin;
import com.pelviza.support.digivideo.core.DigiVideoElement;
import com.pelviza.support.digivideo.core.VideoCategory;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the Videos section rests on: parsing the YouTube feed and the Digi Channel lists, and
 * the list of seen videos.
 */
class VideoRulesTest {

	@BeforeEach
	void closeView() {
		// the view shows the thumbnails that a refresh disposes
		VideoSite.closeView();
	}

	@Test
	void theFeedKeepsTenEntriesWithTheirIdFirstSmallThumbnailAndFirstContent() throws Exception {
		try (VideoSite site = new VideoSite("demo")) {
			StringBuilder feed = new StringBuilder("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\""
					+ " xmlns:yt=\"http://gdata.youtube.com/schemas/2007\">");
			for (int i = 1; i <= 11; i++) {
				feed.append("<entry><id>http://gdata.youtube.com/feeds/api/videos/v" + i + "</id><title>Video " + i
						+ "</title><content>About " + i + "</content><media:group>"
						+ "<media:thumbnail url=\"http://i.ytimg.com/thumbs/missing.png\" height=\"360\"/>"
						+ "<media:thumbnail url=\"http://i.ytimg.com/thumbs/yt.png\" height=\"90\"/>"
						+ "<media:thumbnail url=\"http://i.ytimg.com/thumbs/missing.png\" height=\"90\"/>"
						+ "<media:content url=\"http://www.youtube.com/v/v" + i + "\"/><media:content url=\"http://www.youtube.com/other\"/>"
						+ "<yt:duration seconds=\"15" + i + "\"/></media:group><yt:statistics viewCount=\"" + (100 + i) + "\"/></entry>");
			}
			site.write("feeds/api/users/examplechannel/uploads", feed.append("</feed>").toString());
			assertTrue(DigiVideoPlugin.ResfreshYoutubeVideoList());
			DigiVideoElement[] videos = DigiVideoPlugin.youtubeVideoList;
			assertEquals(10, videos.length);
			assertEquals("v1", videos[0].getID());
			assertEquals("Video 1", videos[0].getTitle());
			assertEquals("http://www.youtube.com/v/v1", videos[0].getURL());
			assertEquals(151, videos[0].getDuration());
			assertEquals("101", videos[0].getViews());
			assertEquals(120, videos[0].getImage().getBounds().width);
			assertEquals(DigiVideoPlugin.YOUTUBE_VIDEO, videos[0].getType());
			assertEquals("v10", videos[9].getID());
		}
	}

	@Test
	void theListsMergeCategoriesSkipExcludedOnesAndKeepTenVideosEach() throws Exception {
		try (VideoSite site = new VideoSite("demo;more")) {
			DigiVideoPlugin.getDefault().getPreferenceStore().setValue("digiChannelcategories", "@@Hidden@@");
			StringBuilder list = new StringBuilder("<root><category id=\"Programmable XBee\"><description>Same</description>"
					+ "<video id=\"dc03\"><title>Again</title></video><video id=\"dc06\"><title>New one</title></video></category>"
					+ "<category id=\"Advanced\"><description>Many</description>");
			for (int i = 1; i <= 11; i++)
				list.append("<video id=\"a" + i + "\"><title>Advanced " + i + "</title><duration>6" + i + "</duration></video>");
			list.append("</category><category id=\"Hidden\"><description>Excluded</description><video id=\"h1\"/></category></root>");
			site.write("more/Digi_video_list.xml", list.toString());
			assertTrue(DigiVideoPlugin.ResfreshDigiVideoList());
			Map<String, Set<String>> categories = new TreeMap<>();
			for (VideoCategory category : DigiVideoPlugin.digiVideoList) {
				Set<String> ids = new TreeSet<>();
				for (DigiVideoElement video : category.getItems()) {
					ids.add(video.getID());
					assertEquals(site.site(), video.getServer());
				}
				assertEquals(ids.size(), category.getSize());
				categories.put(category.getId(), ids);
			}
			assertEquals(Set.of("Getting Started", "Programmable XBee", "Advanced"), categories.keySet());
			assertEquals(Set.of("dc03", "dc04", "dc05", "dc06"), categories.get("Programmable XBee"));
			assertEquals(10, categories.get("Advanced").size());
		}
	}

	@Test
	void theSeenListRegistersNewVideosAndKeepsTheSeenOnes() throws Exception {
		try (VideoSite site = new VideoSite("demo")) {
			assertTrue(DigiVideoPlugin.ResfreshDigiVideoList());
			assertEquals("false", VideoSite.seen().get("dc01"));
			DigiVideoElement installVideo = video("dc01");
			assertTrue(installVideo.isNewVideo());
			DigiVideoPlugin.markAsSeen(installVideo);
			assertEquals("true", VideoSite.seen().get("dc01"));

			assertTrue(DigiVideoPlugin.ResfreshDigiVideoList());
			assertFalse(video("dc01").isNewVideo());
			assertTrue(video("dc02").isNewVideo());
			// an id met for the first time is stored unseen but not reported new
			assertFalse(DigiVideoPlugin.isNewVideo("unknown"));
			assertEquals("false", VideoSite.seen().get("unknown"));
		}
	}

	private static DigiVideoElement video(String id) {
		for (VideoCategory category : DigiVideoPlugin.digiVideoList) {
			for (DigiVideoElement video : category.getItems()) {
				if (video.getID().equals(id))
					return video;
			}
		}
		return null;
	}
}
