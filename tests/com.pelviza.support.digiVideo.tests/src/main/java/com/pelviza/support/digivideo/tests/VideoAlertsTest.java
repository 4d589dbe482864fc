/*
 * Two tests drive the Videos section of the Notification Center through VideoSite, each inside a
 * try-with-resources block. Each opens the Videos section and waits for its synchronization before
 * checking. The first test checks the section titles, the keys error and a video card. It then
 * follows a YouTube link and runs the toolbar's "Mark all as seen" action, reading the seen flags
 * after each step. The second test stops the server first and expects both connection error flags
 * and red error labels.
 */
package com.pelviza.support.digivideo.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.support.digibar.utils.NCViewUtils;
import com.pelviza.support.digibar.views.NotificationCenterView;
import com.pelviza.support.digivideo.DigiVideoPlugin;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;

/**
 * V1: the Videos section of the Notification Center against the video server stand-in.
 */
class VideoAlertsTest {

	@Test
	void showsTheYouTubeCardsAndTheKeysErrorOpensVideosAndMarksAllSeen() throws Exception {
		try (VideoSite site = new VideoSite()) {
			VideoSite.closeView();
			NotificationCenterView view = VideoSite.openVideos();
			VideoSite.waitForSynchronization();
			// the Digi Channel stops at the licence gate: no key is stored
			assertEquals(List.of("Digi Channel", "YouTube"), VideoSite.sectionTitles());
			// The keys error shows as a Label whose text equals NO_KEYS.
			assertTrue(VideoSite.controls(VideoSite.videosContent(), Label.class).stream().anyMatch(l -> l.getText().equals(VideoSite.NO_KEYS)));
			// Duration, the "Views: " caption and the count are separate labels of the card.
			assertTrue(VideoSite.cardLabels("Getting started with XBee").containsAll(List.of("00:02:05", "Views: ", "1520")));

			// a YouTube video opens its generated page
			VideoSite.titleLink("Getting started with XBee").notifyListeners(SWT.Selection, new Event());
			VideoSite.flush();
			// The click is expected to write the page as yt01.html under VARIABLES_PATH and to
			// open it by its file URL.
			File page = new File(DigiVideoPlugin.VARIABLES_PATH, "yt01.html");
			assertEquals(List.of(new URL("file://" + page.getAbsolutePath()).toString()), site.openedUrls(1));
			assertTrue(Files.readString(page.toPath()).contains("src=\"http://www.youtube.com/v/yt01\""));
			// Only the clicked video becomes "true". yt02, from the same synchronization, stays
			// "false".
			Properties seen = VideoSite.seen();
			assertEquals("true", seen.get("yt01"));
			assertEquals("false", seen.get("yt02"));

			for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
				// The action is found by its label text, and every matching item is run.
				if (item instanceof ActionContributionItem && "Mark all as seen".equals(((ActionContributionItem) item).getAction().getText()))
					((ActionContributionItem) item).getAction().run();
			}
			VideoSite.flush();
			seen = VideoSite.seen();
			// Four entries with no "false" value means each known video was marked.
			assertEquals(4, seen.size());
			assertFalse(seen.containsValue("false"));
		}
	}

	@Test
	void aStoppedServerEndsInTheErrorLabels() throws Exception {
		try (VideoSite site = new VideoSite()) {
			// The server is stopped before the section opens, so its synchronization cannot reach
			// it.
			site.stopServer();
			VideoSite.openVideos();
			NCViewUtils.NCSynchronize();
			VideoSite.waitForSynchronization();
			assertTrue(DigiVideoPlugin.errorYoutubeConnection);
			assertTrue(DigiVideoPlugin.errorDigiConnection);
			// Red labels are counted by comparing each label's foreground with the system red. Two
			// are expected, as many as the error flags checked above.
			int red = 0;
			for (Label label : VideoSite.controls(VideoSite.videosContent(), Label.class)) {
				if (label.getForeground().equals(label.getDisplay().getSystemColor(SWT.COLOR_RED)))
					red++;
			}
			assertEquals(2, red);
			assertTrue(VideoSite.controls(VideoSite.videosContent(), Label.class).stream().anyMatch(l -> l.getText().equals("Connection refused")));
		}
	}
}
