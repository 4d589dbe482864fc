/*
 * setUp writes a config with a serial component uart0 and a key button0, then opens it. Each test
 * therefore starts with the editor showing both components. A settings control is found by walking
 * the settings area and matching each control's data to the setting model object. The control is
 * then driven as a user would drive it, with any dialog answered by a handler registered first.
 * The tests check the setting models, the form message and, after a save, the header and
 * config.xml.
 */
package com.pelviza.xbee.editor.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;

/**
 * D3: the settings of each kind are edited in the settings area (combo, number, boolean, text,
 * list and table), and the settings that depend on them follow.
 */
public class SettingsTest {

	private EditorFixture fixture;

	@BeforeEach
	public void setUp() throws Exception {
		fixture = new EditorFixture("settings");
		fixture.writeConfig("  <component name=\"uart0\"><id>drivers/serial:serial</id><settings/></component>\n"
				+ "  <component name=\"button0\"><id>drivers/key:key</id><settings/></component>\n");
		fixture.open();
	}

	@AfterEach
	public void tearDown() throws Exception {
		fixture.dispose();
	}

	private Composite area() {
		return (Composite) fixture.form().getSettingsArea();
	}

	/**
	 * Matches by identity against the setting object, not by equals. Returns the first control of
	 * the type, or null when the area shows none; the raw Class lets findAll accept any type.
	 */
	private <T> T control(Class<T> type, AbstractElementSetting setting) {
		for (Object control : EditorFixture.findAll(area(), (Class) type))
			if (((org.eclipse.swt.widgets.Control) control).getData() == setting)
				return type.cast(control);
		return null;
	}

	@Test
	public void settingsOfEachKindAreEdited() throws Exception {
		fixture.select(fixture.element("uart0"));
		// Choosing 19200 must also change the dependent Bit time setting to 52.
		EditorFixture.select(control(Combo.class, fixture.setting("uart0", "Baud rate")), "19200");
		assertEquals("19200", fixture.setting("uart0", "Baud rate").getValue());
		assertEquals("52", fixture.setting("uart0", "Bit time").getValue());

		// runEvents gives the form time to post its message: 20 is above the Timeout range of 0 to
		// 10.
		control(Text.class, fixture.setting("uart0", "Timeout")).setText("20");
		fixture.runEvents(50);
		assertEquals("'Timeout' setting value is out of range, please change it. The value must be between 0 and 10 (included).",
				fixture.message());
		// 2.5 lies inside the range, so the Timeout message must go, which shows a fractional
		// value is accepted.
		control(Text.class, fixture.setting("uart0", "Timeout")).setText("2.5");
		fixture.runEvents(50);
		assertFalse(fixture.message().contains("Timeout"), fixture.message());

		fixture.select(fixture.setting("uart0", "Terminators"));
		// Registered before the click that opens the dialog. It types ; into the dialog's first
		// text field and presses OK.
		fixture.answer("Add new terminator element", shell -> {
			EditorFixture.findAll(shell, Text.class).get(0).setText(";");
			EditorFixture.press(shell, "OK");
		});
		fixture.click(area(), "Add terminator...");
		assertEquals(";", fixture.setting("uart0", "Terminators").getChildren().get(0).getValue());

		fixture.select(fixture.setting("uart0", "Commands"));
		// No answer is registered here: the new command row is expected to get the label cmd by
		// itself.
		fixture.click(area(), "Add command...");
		AbstractElementSetting row = fixture.setting("uart0", "Commands").getChildren().get(0);
		assertEquals("cmd", row.getLabel());
		assertTrue(row.isTableElement());

		fixture.select(fixture.element("button0"));
		// Turning Interrupt to False disables Debounce, which depends on it.
		fixture.click(area(), "False");
		assertEquals("False", fixture.setting("button0", "Interrupt").getValue());
		assertFalse(fixture.setting("button0", "Debounce").isEnabled());

		// The save must write the chosen baud rate into the header and the new entries into
		// config.xml.
		fixture.save();
		String header = fixture.header();
		assertTrue(header.contains(EditorFixture.define("UART0_BAUDRATE", "19200")), header);
		String config = fixture.configText();
		assertTrue(config.contains("<setting name=\"cmd\">"), config);
		assertTrue(config.contains("<value>;</value>"), config);
	}

	@Test
	public void aListOrTableWithoutTemplateTakesTheValueEntered() throws Exception {
		// Closed first, so that open below opens a new editor on the changed library and config.
		fixture.close();
		// Adds a component to the library copy with one list setting and one table setting,
		// neither of which gives an entry template.
		Files.write(fixture.useLibraryCopy().resolve(".utils/xml_components/common/notes.xml"), ("<component label=\"Notes\" visible=\"true\">"
				+ "<id>drivers/notes:notes</id><generic_name>notes</generic_name><settings>"
				+ "<setting label=\"Lines\"><id>lines</id><type>list</type></setting>"
				+ "<setting label=\"Marks\"><id>marks</id><type>table</type></setting></settings></component>").getBytes(StandardCharsets.UTF_8));
		fixture.writeConfig("  <component name=\"notes0\"><id>drivers/notes:notes</id><settings/></component>\n");
		fixture.open();
		// Each pair holds a setting label and the text of the button that adds an entry to that
		// setting.
		for (String[] control : new String[][] { { "Lines", "Add element..." }, { "Marks", "Add setting..." } }) {
			fixture.select(fixture.setting("notes0", control[0]));
			// Registered inside the loop because the fixture removes each answer once it has been
			// used.
			fixture.answer("Add new element", shell -> {
				EditorFixture.findAll(shell, Text.class).get(0).setText("hello");
				EditorFixture.press(shell, "OK");
			});
			fixture.click(area(), control[1]);
			assertEquals("hello", fixture.setting("notes0", control[0]).getChildren().get(0).getValue());
		}
		// The entry added to the table setting must be marked as a table element.
		assertTrue(fixture.setting("notes0", "Marks").getChildren().get(0).isTableElement());
	}
}
