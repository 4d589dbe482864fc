/*
 * Finds each XBee tool bar button by its tooltip, asks the matching drop-down action for its menu,
 * records the menu's entries and fires a selection on the wanted wizard's entry. The choose
 * callback marks the wizard as opened and presses Cancel. The test then checks that no drop-down
 * lists the test wizards of the other two kinds.
 */
package com.pelviza.xbee.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.xbee.ui.internal.AbstractWizardDropDownAction;
import com.pelviza.xbee.ui.internal.NewFileDropDownAction;
import com.pelviza.xbee.ui.internal.NewFolderDropDownAction;
import com.pelviza.xbee.ui.internal.NewProjectDropDownAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * U12: the New File, New Folder and New Project drop-downs of the tool bar list the XBee wizards
 * (this bundle registers one of each kind) and open the one chosen.
 */
public class WizardDropDownTest {

	static ToolItem toolItem(String tooltip) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// A one-element array lets the lambda store the match, since a captured local must be
		// effectively final.
		ToolItem[] found = new ToolItem[1];
		Ui.control(shell, c -> {
			if (c instanceof ToolBar)
				for (ToolItem item : ((ToolBar) c).getItems())
					if (tooltip.equals(item.getToolTipText()))
						found[0] = item;
			// The callback reports whether a match is known yet; if several items share the
			// tooltip, the last one in a tool bar wins.
			return found[0] != null;
		});
		// Null when no tool bar item carries the tooltip, which choose turns into a failed
		// assertion.
		return found[0];
	}

	/**
	 * Shows the drop-down of the action under its tool bar button, chooses the given wizard and
	 * returns the entries of the drop-down; the wizard must open (it is cancelled).
	 */
	static List<String> choose(AbstractWizardDropDownAction action, String tooltip, String wizard) {
		List<String> entries = new ArrayList<String>();
		boolean[] opened = new boolean[1];
		// The callback sets the flag and cancels the wizard, so no wizard stays open for the next
		// choose call.
		Ui.onShell(wizard, shell -> {
			opened[0] = true;
			Ui.press(shell, "Cancel");
		});
		Ui.run(() -> {
			ToolItem item = toolItem(tooltip);
			assertNotNull(item, tooltip + " on the tool bar");
			// Masking keeps only the DROP_DOWN bit, so any other style bits of the item do not
			// matter.
			assertEquals(SWT.DROP_DOWN, item.getStyle() & SWT.DROP_DOWN);
			Menu menu = action.getMenu((Control) item.getParent());
			// Entries are gathered in a first pass so the list is complete before any wizard is
			// selected.
			for (MenuItem menuItem : menu.getItems())
				entries.add(menuItem.getText());
			for (MenuItem menuItem : menu.getItems())
				if (menuItem.getText().equals(wizard))
					menuItem.notifyListeners(SWT.Selection, new Event());
			// Each call builds a new action, so disposing it here releases the menu it made.
			action.dispose();
		});
		// Checked after the block has run, once the entry has been selected.
		assertTrue(opened[0], wizard + " opened");
		return entries;
	}

	@Test
	public void dropDownsListAndOpenTheXBeeWizards() {
		List<String> projects = choose(new NewProjectDropDownAction(), "New XBee Project", "Test XBee Project");
		List<String> files = choose(new NewFileDropDownAction(), "New XBee File", "Test XBee File");
		List<String> folders = choose(new NewFolderDropDownAction(), "New XBee Folder", "Test XBee Folder");
		// Each list must leave out the other two kinds' test wizards; the list is the failure
		// message.
		assertFalse(projects.contains("Test XBee File") || projects.contains("Test XBee Folder"), projects.toString());
		assertFalse(files.contains("Test XBee Project") || files.contains("Test XBee Folder"), files.toString());
		assertFalse(folders.contains("Test XBee Project") || folders.contains("Test XBee File"), folders.toString());
	}
}
