/*
 * Checks the video preference page. The store's defaults are read before any VideoSite is created.
 * The page is opened without blocking, so the test can drive its widgets and then press OK. The
 * test expects the keys error and no categories, and checks that Restore Defaults resets a changed
 * checkbox. After OK, the store must hold the new choice, and the next synchronization must show
 * only the Digi Channel section.
 */
package com.pelviza.support.digivideo.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.support.digivideo.DigiVideoPlugin;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

/**
 * V2: the video preference page, its defaults (also on Restore Defaults), and the Videos section
 * following its choices; with no licence key stored the page shows the keys error.
 */
class VideoPreferencePageTest {

	/**
	 * The same id selects the page and is the only page the dialog lists.
	 */
	private static final String PAGE_ID = "com.pelviza.support.digiVideo.preferences.VideoPreferencePage";

	@Test
	void thePageShowsTheKeysErrorStoresTheChoicesAndTheSectionFollowsThem() throws Exception {
		IPreferenceStore store = DigiVideoPlugin.getDefault().getPreferenceStore();
		assertTrue(store.getDefaultBoolean("youtubeSelected"));
		assertTrue(store.getDefaultBoolean("digiChannelSelected"));
		assertEquals("", store.getDefaultString("digiChannelcategories"));
		try (VideoSite site = new VideoSite()) {
			VideoSite.openVideos();
			VideoSite.waitForSynchronization();
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), PAGE_ID, new String[] { PAGE_ID }, null);
			// Without this, open() would block until the dialog closed, and the steps below could
			// not run.
			dialog.setBlockOnOpen(false);
			dialog.open();
			VideoSite.flush();

			// with no licence key the page shows the keys error and no category
			assertEquals(VideoSite.NO_KEYS, ((IDialogPage) dialog.getSelectedPage()).getErrorMessage());
			// The first Table of the shell holds the categories. Zero items means none were
			// offered.
			assertEquals(0, VideoSite.controls(dialog.getShell(), Table.class).get(0).getItemCount());
			Button youtube = button(dialog, "YouTube");
			// setSelection sends no Selection event, so only the widget changes. Restore Defaults
			// must then set it back to true.
			youtube.setSelection(false);
			// Restore Defaults shows the defaults again
			button(dialog, JFaceResources.getString("defaults")).notifyListeners(SWT.Selection, new Event());
			assertTrue(youtube.getSelection());
			youtube.setSelection(false);
			// The event is sent here so the page takes the unchecked state as a user change.
			youtube.notifyListeners(SWT.Selection, new Event());
			for (Button button : VideoSite.controls(dialog.getShell(), Button.class)) {
				// Dialog buttons carry their id as data. Comparing through Integer.valueOf also
				// tolerates buttons with null data.
				if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData()))
					button.notifyListeners(SWT.Selection, new Event());
			}
			VideoSite.flush();

			assertFalse(store.getBoolean("youtubeSelected"));
			assertTrue(store.getBoolean("digiChannelSelected"));
			VideoSite.waitForSynchronization();
			assertEquals(List.of("Digi Channel"), VideoSite.sectionTitles());
		}
	}

	private static Button button(PreferenceDialog dialog, String text) {
		// Matches the exact button text. If no button matches, get() throws
		// NoSuchElementException.
		return VideoSite.controls(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}
}
