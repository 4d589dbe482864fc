/*
 * Checks two editor rules on a project that starts with two temperature elements. When a logger is
 * added, a dialog asks which temperature element it depends on, and the choice lands in the
 * logger's Sensor setting and in the saved header. Serial elements are each bound to their own
 * uart resource until a third is refused, while both temperature elements share the adc resource
 * in the saved config.xml.
 */
package com.pelviza.xbee.editor.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelviza.xbee.editor.ui.editors.models.Element;

/**
 * D11 and D12: an element that depends on a kind of element asks which one when there are
 * several, and the elements are bound to the resources they use, shared or not.
 */
public class DependenceResourceTest {

	private EditorFixture fixture;

	@BeforeEach
	public void setUp() throws Exception {
		fixture = new EditorFixture("dependence");
		fixture.open();
		// Two temperature elements give the logger's dependence more than one candidate, so the
		// choice dialog opens.
		fixture.add("drivers/sensors:temperature");
		fixture.add("drivers/sensors:temperature");
	}

	@AfterEach
	public void tearDown() throws Exception {
		fixture.dispose();
	}

	@Test
	public void theUserChoosesTheElementDependedOn() throws Exception {
		// The handler selects row 1 of the dialog's first table and fires Selection with that
		// item, as a click would, then presses OK. Row 1 must be temp1.
		fixture.answer("Dependence Component for logger0", shell -> {
			Table table = EditorFixture.findAll(shell, Table.class).get(0);
			table.setSelection(1);
			Event event = new Event();
			event.item = table.getItem(1);
			table.notifyListeners(SWT.Selection, event);
			EditorFixture.press(shell, "OK");
		});
		fixture.add("drivers/logger:logger");
		assertEquals("temp1", fixture.setting("logger0", "Sensor").getValue());
		fixture.save();
		// define pads the name to 32 characters, so "logger0_SOURCE" (14 characters) is followed
		// by 18 spaces and then temp1, which also checks the header's layout.
		assertTrue(fixture.header().contains(EditorFixture.define("logger0_SOURCE", "temp1")), fixture.header());
	}

	@Test
	public void elementsAreBoundToTheirResources() throws Exception {
		fixture.add("drivers/serial:serial");
		fixture.add("drivers/serial:serial");
		assertEquals("uart0", ((Element) fixture.element("uart0")).getAssociatedResourceName());
		assertEquals("uart1", ((Element) fixture.element("uart1")).getAssociatedResourceName());
		// uart1's first pin config must sit on pin 13.
		assertEquals("13", ((Element) fixture.element("uart1")).getPinDistribution().get(0).getSelectedPin());
		// The answer is queued first, because add() pumps events while the "Limit reached" dialog
		// is open and then returns false.
		fixture.answer("Limit reached", "OK");
		assertFalse(fixture.add("drivers/serial:serial"));
		fixture.save();
		String config = fixture.configText();
		// The match needs CRLF line ends and four-space indentation exactly as saved, with temp0
		// and temp1 under the one adc resource.
		assertTrue(config.contains("<resource id=\"adc\">\r\n    <components>\r\n      <component>temp0</component>\r\n      <component>temp1</component>"), config);
		assertTrue(config.contains("<resource id=\"uart1\">\r\n    <components>\r\n      <component>uart1</component>"), config);
		assertTrue(fixture.header().contains(EditorFixture.define("ENABLE_UART1", "1")), fixture.header());
		assertTrue(fixture.header().contains(EditorFixture.define("UART1_BAUDRATE", "9600")), fixture.header());
		assertTrue(fixture.mainC().contains("/* UART1 receive handler for uart1 */"), fixture.mainC());
	}
}
