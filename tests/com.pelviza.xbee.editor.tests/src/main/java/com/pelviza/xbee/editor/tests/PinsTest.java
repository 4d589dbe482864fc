/*
 * Checks editing in the pins section and how pin conflicts are resolved. Each test writes a
 * config.xml with led0 on pin 4, marked dynamic or not by the openWithLed flag, and then opens the
 * editor. Cells of the pins table are edited by synthetic mouse clicks and combo events, and the
 * template is chosen from its combo. The conflict tests add a beeper: with a dynamic LED,
 * confirming the dialogs moves led0 to pin 5 and gives pin 4 to buzzer0; with a locked pin the add
 * is refused and led0 stays put.
 */
package com.pelviza.xbee.editor.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelviza.xbee.editor.ui.editors.models.Element;
import com.pelviza.xbee.editor.ui.editors.models.PinConfig;

/**
 * D4 and D5: pins and templates are edited in the pins section, and the Resolutor moves the pins
 * of other elements to make room, or refuses and leaves the project as it was.
 */
public class PinsTest {

	private EditorFixture fixture;

	@BeforeEach
	public void setUp() throws Exception {
		// setUp only creates the project, because each test writes its own config.xml before
		// opening the editor.
		fixture = new EditorFixture("pins");
	}

	@AfterEach
	public void tearDown() throws Exception {
		fixture.dispose();
	}

	private void openWithLed(boolean dynamic) throws Exception {
		// is_dynamic true lets the pin be moved to resolve a conflict; false holds it on pin 4.
		fixture.writeConfig("  <component name=\"led0\"><id>drivers/status_led:status_led</id><settings/><pin_distribution>"
				+ "<pin_config name=\"GPIO out\"><selected_pin>4</selected_pin><is_dynamic>" + dynamic + "</is_dynamic></pin_config>"
				+ "</pin_distribution></component>\n");
		fixture.open();
	}

	private PinConfig ledPin() {
		// led0 has a single pin config, so entry 0 is its pin.
		return ((Element) fixture.element("led0")).getPinDistribution().get(0);
	}

	/**
	 * Starts editing a column of the pins table (2: pin number, 3: locked) on the pin of the LED,
	 * as a click on the cell.
	 */
	private Table edit(int column) {
		Table table = null;
		// The pins table is taken to be the one with four columns whose second header is
		// "Component Pin"; the last match wins.
		for (Table candidate : EditorFixture.findAll(fixture.form().base, Table.class))
			if (candidate.getColumnCount() == 4 && candidate.getColumn(1).getText().equals("Component Pin"))
				table = candidate;
		// The TableViewer is read from the data JFace stores on the column under this key.
		TableViewer pins = (TableViewer) ((ViewerColumn) table.getColumn(1).getData("org.eclipse.jface.columnViewer")).getViewer();
		pins.setSelection(new StructuredSelection(ledPin()));
		// Row 0 is led0's only pin, with led0 selected in the tree by the caller.
		Rectangle cell = table.getItem(0).getBounds(column);
		Event click = new Event();
		click.button = 1;
		// The click lands in the middle of the cell; for example, a cell at x 100 and width 60 is
		// hit at x 130.
		click.x = cell.x + cell.width / 2;
		click.y = cell.y + cell.height / 2;
		// A MouseDown with button 1 starts the cell editor, as a real click on the cell would.
		table.notifyListeners(SWT.MouseDown, click);
		return table;
	}

	@Test
	public void pinsAndTemplatesAreEdited() throws Exception {
		openWithLed(true);
		fixture.select(fixture.element("led0"));
		// Each click on the locked column toggles the flag: true becomes false, and a second click
		// restores it.
		edit(3);
		fixture.runEvents(50);
		assertFalse(ledPin().isDynamic());
		edit(3);
		fixture.runEvents(50);
		assertTrue(ledPin().isDynamic());

		// Clicking the pin column opens a CCombo editor inside the table, and DefaultSelection
		// commits the chosen pin as Enter would.
		Table table = edit(2);
		CCombo combo = EditorFixture.findAll(table, CCombo.class).get(0);
		combo.select(combo.indexOf("6"));
		combo.notifyListeners(SWT.DefaultSelection, new Event());
		fixture.runEvents(100);
		assertEquals("6", ledPin().getSelectedPin());

		Combo templates = null;
		// The template combo is found as the one offering "Board LED"; choosing that template
		// moves the pin to 11.
		for (Combo candidate : EditorFixture.findAll(fixture.form().base, Combo.class))
			if (candidate.indexOf("Board LED") != -1)
				templates = candidate;
		EditorFixture.select(templates, "Board LED");
		fixture.runEvents(100);
		assertEquals("Board LED", ((Element) fixture.element("led0")).getActiveTemplate().getName());
		assertEquals("11", ledPin().getSelectedPin());
		fixture.save();
		assertTrue(fixture.header().contains(EditorFixture.define("BOARD_LED_USED", "1")), fixture.header());
		assertTrue(fixture.configText().contains("<template name=\"Board LED\" locked=\"false\">"), fixture.configText());
	}

	@Test
	public void aConflictMovesTheOtherElementOnceConfirmed() throws Exception {
		openWithLed(true);
		fixture.answer("Component Required", "OK");
		// Answers are queued in the order the dialogs are expected: Yes to the conflict prompt,
		// then Yes to the summary of pin moves.
		fixture.answer("Component add problem", "Yes");
		fixture.answer("Pins Change Summary", "Yes");
		assertTrue(fixture.add("drivers/beeper:beeper"));
		assertEquals("5", ledPin().getSelectedPin());
		assertEquals("4", ((Element) fixture.element("buzzer0")).getPinDistribution().get(0).getSelectedPin());
		// Entry 2 is the summary, after the "Component Required" dialog and the conflict prompt.
		assertTrue(fixture.dialogs.get(2).startsWith("Pins Change Summary"), fixture.dialogs.toString());
	}

	@Test
	public void aConflictWithALockedPinLeavesTheProjectAsItWas() throws Exception {
		openWithLed(false);
		fixture.answer("Component Required", "OK");
		// With led0's pin locked, the conflict dialog only offers OK, and the add fails.
		fixture.answer("Component add problem", "OK");
		assertFalse(fixture.add("drivers/beeper:beeper"));
		assertNull(fixture.element("buzzer0"));
		assertEquals("4", ledPin().getSelectedPin());
		// Entry 1 is the conflict dialog, which here reports the refusal.
		assertTrue(fixture.dialogs.get(1).contains("The component couldn't be added"), fixture.dialogs.toString());
	}
}
