/*
 * Checks the layout page, which changePage(1) selects. Pin labels show the element using the pin,
 * such as "TX uart0 - 2", with the function in the tooltip. The context menu of a free pin adds a
 * Status LED fixed on that pin. Each test starts from a config.xml holding only led0, written
 * before the editor opens. Labels are matched by exact text on the page's main composite, after
 * events have been pumped so the page can build them.
 */
package com.pelviza.xbee.editor.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelviza.xbee.editor.ui.editors.LayoutEditor;
import com.pelviza.xbee.editor.ui.editors.models.Element;
import com.pelviza.xbee.editor.ui.editors.models.PinConfig;

/**
 * D10: the layout page shows the pins of the module with the elements that use them, and its
 * context menu adds an element on a free pin.
 */
public class LayoutTest {

	private EditorFixture fixture;

	@BeforeEach
	public void setUp() throws Exception {
		fixture = new EditorFixture("layout");
		// writeConfig replaces config.xml before open(), so the editor loads led0 from it.
		fixture.writeConfig("  <component name=\"led0\"><id>drivers/status_led:status_led</id><settings/></component>\n");
		fixture.open();
	}

	@AfterEach
	public void tearDown() throws Exception {
		fixture.dispose();
	}

	private Label label(String text) {
		// The cast only holds once the layout page is selected, so label() is called after
		// changePage(1).
		LayoutEditor layout = (LayoutEditor) fixture.editor.getSelectedPage();
		// Returns the first label with exactly this text, or null when none matches.
		for (Label label : EditorFixture.findAll(layout.getMainComposite(), Label.class))
			if (label.getText().equals(text))
				return label;
		return null;
	}

	private static MenuItem item(Menu menu, String text) {
		// Only the menu's direct items are searched; a submenu is reached by calling item() on the
		// menu of a found item.
		for (MenuItem item : menu.getItems())
			if (item.getText().equals(text))
				return item;
		return null;
	}

	@Test
	public void pinsShowTheKindOfTheirFunction() throws Exception {
		// One answer is queued for a "Component Required" dialog and is used by whichever add
		// opens it.
		fixture.answer("Component Required", "OK");
		assertTrue(fixture.add("drivers/serial:serial"));
		assertTrue(fixture.add("drivers/key:key"));
		fixture.editor.changePage(1);
		// 500 ms of event pumping lets the page build its pin labels before they are searched.
		fixture.runEvents(500);
		Label tx = label("TX uart0 - 2");
		assertTrue(tx.getToolTipText().endsWith("Functionality: TX"), tx.getToolTipText());
		assertNotNull(label("RX uart0 - 3"));
		assertNotNull(label("17 - button0 GPIO"));
	}

	@Test
	public void theContextMenuAddsAnElementOnAFreePin() throws Exception {
		fixture.editor.changePage(1);
		fixture.runEvents(500);
		assertNotNull(label("GPIO led0 - 4"));
		Label free = label("XPIN_5 - 5");
		// MenuDetect and then Show are sent as on a right click, so the context menu exists and
		// its items are filled before they are searched.
		free.notifyListeners(SWT.MenuDetect, new Event());
		Menu menu = free.getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		fixture.answer("Status LED Information", "OK");
		// "Status LED" is in the "Add new" submenu, and its information dialog is answered by the
		// answer queued just above.
		item(item(menu, "Add new").getMenu(), "Status LED").notifyListeners(SWT.Selection, new Event());
		fixture.runEvents(300);
		// The new LED must be led1, on the clicked pin 5 and not dynamic, so it is held on that
		// pin.
		PinConfig pin = ((Element) fixture.element("led1")).getPinDistribution().get(0);
		assertEquals("5", pin.getSelectedPin());
		assertFalse(pin.isDynamic());
		// The label's parent must be visible, not just present.
		assertTrue(label("GPIO led1 - 5").getParent().isVisible());
	}
}
