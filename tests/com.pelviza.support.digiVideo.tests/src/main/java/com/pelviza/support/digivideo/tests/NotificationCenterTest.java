package com.pelviza.support.digivideo.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.support.digibar.utils.NCViewUtils;

import org.eclipse.swt.custom.CTabItem;
import org.junit.jupiter.api.Test;

/**
 * N1: the Notification Center view shows its sections and synchronizes them.
 */
class NotificationCenterTest {

	@Test
	void openingASectionShowsTheViewWhichSynchronizesItsSections() throws Exception {
		try (VideoSite site = new VideoSite()) {
			// The view is closed first so that openVideos has to open it, as the test's name
			// requires.
			VideoSite.closeView();
			assertNotNull(VideoSite.openVideos());
			VideoSite.waitForSynchronization();
			CTabItem tab = VideoSite.videosTab();
			assertEquals("Videos", tab.getText());
			assertSame(tab, tab.getParent().getSelection());
			// the first synchronization found every video new, and the section shows them
			assertTrue(NCViewUtils.getSections().get(0).somethingNew);
			assertNotNull(VideoSite.titleLink("Getting started with XBee"));
			assertNotNull(VideoSite.titleLink("Low power modes"));
		}
	}
}
