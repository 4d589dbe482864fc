package com.pelviza.support.digivideo.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.support.digivideo.DigiVideoPlugin;
import com.pelviza.support.digivideo.core.VideoCategory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

/**
 * V2: the video preference page, its defaults, and the Videos section following its choices.
 */
class VideoPreferencePageTest {

	private static final String PAGE_ID = "com.pelviza.support.digiVideo.preferences.VideoPreferencePage";

	@Test
	void thePageStoresTheChoicesAndTheSectionFollowsThem() throws Exception {
		IPreferenceStore store = DigiVideoPlugin.getDefault().getPreferenceStore();
		assertTrue(store.getDefaultBoolean("youtubeSelected"));
		assertTrue(store.getDefaultBoolean("digiChannelSelected"));
		assertEquals("", store.getDefaultString("digiChannelcategories"));
		try (VideoSite site = new VideoSite("demo")) {
			VideoSite.openVideos();
			VideoSite.waitForSynchronization();
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), PAGE_ID, new String[] { PAGE_ID }, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			VideoSite.flush();

			Table table = VideoSite.controls(dialog.getShell(), Table.class).get(0);
			List<String> rows = new ArrayList<>();
			for (TableItem item : table.getItems())
				rows.add(item.getText(0) + " | " + item.getText(1) + " | " + item.getChecked());
			assertEquals(List.of("Getting Started | First steps with the modules and the IDE | true",
					"Programmable XBee | Applications that run on the module's own microcontroller | true"), rows);

			TableItem gettingStarted = table.getItem(0);
			gettingStarted.setChecked(false);
			Event check = new Event();
			check.item = gettingStarted;
			check.detail = SWT.CHECK;
			table.notifyListeners(SWT.Selection, check);
			for (Button button : VideoSite.controls(dialog.getShell(), Button.class)) {
				if (button.getText().equals("YouTube")) {
					button.setSelection(false);
					button.notifyListeners(SWT.Selection, new Event());
				}
			}
			for (Button button : VideoSite.controls(dialog.getShell(), Button.class)) {
				if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData()))
					button.notifyListeners(SWT.Selection, new Event());
			}
			VideoSite.flush();

			assertEquals("@@Getting Started@@", store.getString("digiChannelcategories"));
			assertFalse(store.getBoolean("youtubeSelected"));
			assertTrue(store.getBoolean("digiChannelSelected"));
			VideoSite.waitForSynchronization();
			List<String> categories = new ArrayList<>();
			for (VideoCategory category : DigiVideoPlugin.digiVideoList)
				categories.add(category.getId());
			assertEquals(List.of("Programmable XBee"), categories);
			assertEquals(List.of("Digi Channel", "Programmable XBee"), VideoSite.sectionTitles());
		}
	}
}
