/*
 * Checks adding elements in the editor through the Add dialog, the tree's pop-up menu and the
 * fixture's add. It covers the required-driver prompt, the refusal of a second unique element and
 * of elements past a limit, and the name rules of the properties section. Each test opens a fresh
 * EditorFixture on "add-element" and disposes it afterwards. Each expected dialog is armed with
 * fixture.answer before the action that opens it, and the messages are read back from
 * fixture.dialogs.
 */
package com.pelviza.xbee.editor.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * D2: adding elements through the Add dialog and the context menu of the tree, with the drivers
 * they require, the unique and limit rules, and the name rules of the properties section (D3).
 */
public class AddElementTest {

	private EditorFixture fixture;

	@BeforeEach
	public void setUp() throws Exception {
		fixture = new EditorFixture("add-element");
		fixture.open();
	}

	@AfterEach
	public void tearDown() throws Exception {
		fixture.dispose();
	}

	@Test
	public void addingFromTheDialogAndTheMenuBringsTheRequiredDriver() throws Exception {
		// A one-element array lets the dialog handler hand its result back out of the lambda.
		final String[] offered = new String[1];
		// The handler lists every offered entry, comma-joined and trimmed. It selects "Key",
		// sending Selection with the item set as a click would, and presses Add.
		fixture.answer("Add New Element", shell -> {
			Tree tree = EditorFixture.findAll(shell, Tree.class).get(0);
			String items = "";
			for (TreeItem item : tree.getItems()) {
				items += item.getText().trim() + ",";
				if (item.getText().trim().equals("Key")) {
					tree.setSelection(item);
					Event event = new Event();
					event.item = item;
					tree.notifyListeners(SWT.Selection, event);
				}
			}
			offered[0] = items;
			EditorFixture.press(shell, "Add");
		});
		// Adding Key raises a prompt naming its required driver. Answering OK must bring in gpio0
		// beside button0.
		fixture.answer("Component Required", "OK");
		fixture.click(fixture.form().base, "Add ...");
		assertFalse(offered[0].contains("GPIO driver"), offered[0]);
		assertTrue(offered[0].contains("Sensors"), offered[0]);
		assertNotNull(fixture.element("button0"));
		assertNotNull(fixture.element("gpio0"));
		// The second recorded dialog must name the GPIO driver it required.
		assertTrue(fixture.dialogs.get(1).contains("requires the following component to work: GPIO driver"), fixture.dialogs.toString());
		assertTrue(fixture.editor.isDirty());

		fixture.select(fixture.element("button0"));
		Menu menu = fixture.form().getElementsViewer().getTree().getMenu();
		// The Show event has the menu fill its items before item() searches them.
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem led = item(item(menu, "Add new").getMenu(), "Status LED");
		// The answer is armed before the Selection event, which opens the LED information dialog.
		fixture.answer("Status LED Information", "OK");
		led.notifyListeners(SWT.Selection, new Event());
		fixture.runEvents(100);
		assertNotNull(fixture.element("led0"));
		// The new LED must take position 2, after the two elements already present.
		assertEquals(2, fixture.element("led0").getPosition());
	}

	/**
	 * Matches the exact item text, mnemonics included, and returns null when nothing matches.
	 */
	private static MenuItem item(Menu menu, String text) {
		for (MenuItem item : menu.getItems())
			if (item.getText().equals(text))
				return item;
		return null;
	}

	@Test
	public void uniqueAndLimitedElementsAreRefused() throws Exception {
		fixture.answer("Component Required", "OK");
		// The first beeper is accepted once its required-component prompt is answered. A second
		// one is refused with the Unique component dialog, and add returns false.
		assertTrue(fixture.add("drivers/beeper:beeper"));
		fixture.answer("Unique component", "OK");
		assertFalse(fixture.add("drivers/beeper:beeper"));
		// Three status LEDs are accepted. The fourth is refused with the Limit reached dialog.
		for (int i = 0; i < 3; i++) {
			fixture.answer("Status LED Information", "OK");
			fixture.add("drivers/status_led:status_led");
		}
		fixture.answer("Limit reached", "OK");
		assertFalse(fixture.add("drivers/status_led:status_led"));
		assertTrue(fixture.dialogs.get(fixture.dialogs.size() - 1).contains("You have reached the limit of 'Status LED' components."), fixture.dialogs.toString());
		// A count of 5 matches the beeper, its required component and three LEDs. The refused adds
		// contribute nothing.
		assertEquals(5, fixture.editor.getGraphicEditor().getCategories().getSize());
	}

	@Test
	public void aNameIsKeptUniqueAndWithoutBlanks() throws Exception {
		fixture.answer("Status LED Information", "OK");
		fixture.add("drivers/status_led:status_led");
		fixture.answer("Status LED Information", "OK");
		fixture.add("drivers/status_led:status_led");
		// There are two LEDs, led0 and led1. Renaming led0 to led1 collides, so the name reverts
		// to led0 with a message.
		fixture.select(fixture.element("led0"));
		Text name = EditorFixture.findAll(fixture.form().base, Text.class).get(0);
		type(name, "led1");
		assertEquals("Could not set name to \"led1\" because it is a duplicated one. Name automatically changed to \"led0\".", fixture.message());
		assertEquals("led0", name.getText());
		// A blank in a name becomes an underscore, and the element is then found under the new
		// name.
		type(name, "status led");
		assertEquals("status_led", name.getText());
		assertEquals("status_led", fixture.element("status_led").getName());
	}

	/**
	 * A KeyDown event is sent before setText. The fixture then runs events so that the name rules
	 * act before the text is checked.
	 */
	private void type(Text text, String value) {
		text.notifyListeners(SWT.KeyDown, new Event());
		text.setText(value);
		fixture.runEvents(1500);
	}
}
