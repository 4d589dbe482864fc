/*
 * Each test gets a fresh project named "open-save" from EditorFixture in setUp. It prepares
 * config.xml or main.c on disk, opens the file in the smart editor, and reads the files back from
 * disk to check what opening or saving wrote. Dialogs a step will raise are registered with answer
 * before that step; the fixture's timer answers them while runEvents pumps the display. tearDown
 * closes all editors without saving, cancels that timer and deletes the project.
 */
package com.pelviza.xbee.editor.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.editor.ui.editors.SmartEditor;

/**
 * D1 and D7: opening config.xml parses it against the catalogue and saves at once, writing
 * config.xml, the header and the main.c legend; saving writes and removes the code snippets; list
 * and table entries come back when the file is opened again; a project without a library is
 * refused.
 */
public class OpenSaveTest {

	/**
	 * Made anew before every test; it holds the project, the open editor and the record of
	 * dialogs.
	 */
	private EditorFixture fixture;

	@BeforeEach
	public void setUp() throws Exception {
		// The constructor deletes any project left under this name, copies the library's project
		// template into a new one and sets its device and library properties.
		fixture = new EditorFixture("open-save");
	}

	@AfterEach
	public void tearDown() throws Exception {
		// Runs after a failed test as well, so the watcher timer never outlives its test.
		fixture.dispose();
	}

	@Test
	public void openingWritesTheGeneratedFiles() throws Exception {
		// The second component names an id that this test expects opening to drop. The first
		// component gives the LED an explicit initial state of on.
		fixture.writeConfig("  <component name=\"led0\">\n    <id>drivers/status_led:status_led</id>\n    <settings>\n"
				+ "      <setting name=\"Initial state\"><id>initial_state</id><value>on</value></setting>\n"
				+ "    </settings>\n  </component>\n"
				+ "  <component name=\"ghost0\"><id>drivers/none:none</id><settings/></component>\n");
		// No save is called: the checks below rely on open pumping events for 200 ms, which gives
		// opening time to write the files itself.
		fixture.open();
		assertFalse(fixture.editor.isDirty());
		String config = fixture.configText();
		assertTrue(config.contains("<deviceType>XBee ZB (S2B)</deviceType>"), config);
		assertTrue(config.contains("<component name=\"led0\">"), config);
		assertFalse(config.contains("ghost0"), config);
		// The config gives led0 no pin, so the pin written back here must also appear in the
		// header define and in the main.c legend below.
		assertTrue(config.contains("<selected_pin>4</selected_pin>"), config);
		String header = fixture.header();
		// The value on becomes 1 in the header; define pads the name to 32 characters, so this
		// check also fixes the header's column layout.
		assertTrue(header.contains(EditorFixture.define("LED0_INITIAL_STATE", "1")), header);
		assertTrue(header.contains(EditorFixture.define("LED0_PIN", "XPIN_4")), header);
		assertTrue(header.contains("#define XPIN_4_USED"), header);
		assertTrue(header.contains("#include <led.h>"), header);
		assertTrue(fixture.mainC().contains(" *   XPIN4 = led0 [GPIO out]"), fixture.mainC());
		// A size of 1 checks that the dropped ghost0 left nothing in the categories.
		assertEquals(1, fixture.editor.getGraphicEditor().getCategories().getSize());
	}

	@Test
	public void aResourceKeepsOnlyTheComponentsThatAreLoaded() throws Exception {
		// The resource lists uart0 and two components that are never declared, so only uart0 is
		// loaded.
		fixture.writeConfig("  <component name=\"uart0\"><id>drivers/serial:serial</id><settings/></component>\n"
				+ "  <resource id=\"uart0\"><components><component>uart0</component><component>ghost0</component>"
				+ "<component>ghost1</component></components></resource>\n");
		fixture.open();
		String config = fixture.configText();
		assertTrue(config.contains("<component>uart0</component>"), config);
		// One check for ghost covers both ghost0 and ghost1.
		assertFalse(config.contains("ghost"), config);
	}

	@Test
	public void accentedTextInMainCSurvivesSaving() throws Exception {
		fixture.writeConfig("  <component name=\"led0\"><id>drivers/status_led:status_led</id><settings/></component>\n");
		// main.c is edited straight on disk through java.nio, not through the workspace API.
		java.nio.file.Path main = fixture.project.getLocation().append("Sources/main.c").toFile().toPath();
		// A line with an accented character and a CRLF ending goes in front, written as UTF-8. If
		// main.c were read or written in another charset, that character would not survive the
		// save that opening performs.
		java.nio.file.Files.write(main, ("/* D\u00eda */\r\n" + fixture.mainC()).getBytes(java.nio.charset.StandardCharsets.UTF_8));
		fixture.open();
		assertTrue(fixture.mainC().contains("/* D\u00eda */"), fixture.mainC());
	}

	@Test
	public void linesAfterAHeaderStartWithoutEndSurviveSaving() throws Exception {
		java.nio.file.Path main = fixture.project.getLocation().append("Sources/main.c").toFile().toPath();
		// Appends the start of a header block with no end after it, followed by a line of user
		// code.
		java.nio.file.Files.write(main, (fixture.mainC() + "/***** XBEE APPLICATION PROJECT *****\r\nint kept;\r\n")
				.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		fixture.open();
		// Two saves in a row: the second must keep what the first kept after the unmatched start.
		// endsWith also checks that nothing was added after it.
		fixture.save();
		fixture.save();
		assertTrue(fixture.mainC().endsWith("/***** XBEE APPLICATION PROJECT *****\r\nint kept;\r\n"), fixture.mainC());
	}

	@Test
	public void savingAddsAndRemovesTheCodeSnippets() throws Exception {
		fixture.open();
		// Registered before the add because adding a key raises this dialog. After OK, the config
		// check below expects the gpio driver to be present.
		fixture.answer("Component Required", "OK");
		// add returns what addNewElement reports, so false would mean the form refused the
		// template.
		assertTrue(fixture.add("drivers/key:key"));
		assertTrue(fixture.editor.isDirty());
		fixture.save();
		assertFalse(fixture.editor.isDirty());
		String mainC = fixture.mainC();
		// The handler snippet for the new key must sit above main in main.c.
		assertTrue(mainC.indexOf("void button0_irq(void)") < mainC.indexOf("void main(void)"), mainC);
		assertTrue(fixture.header().contains(EditorFixture.define("button0_DEBOUNCE_MS", "20")), fixture.header());
		assertTrue(fixture.configText().contains("<id>drivers/gpio:gpio_driver</id>"), fixture.configText());

		fixture.select(fixture.element("button0"));
		// Pressing False disables Debounce, and the next save must then remove both the handler
		// and its debounce define.
		fixture.click(fixture.form().getSettingsArea(), "False");
		assertFalse(fixture.setting("button0", "Debounce").isEnabled());
		fixture.save();
		assertFalse(fixture.mainC().contains("button0_irq"), fixture.mainC());
		assertFalse(fixture.header().contains("DEBOUNCE"), fixture.header());
	}

	/**
	 * Joins each child as label=value followed by a space, so two entries give "a=1 b=2 " with a
	 * trailing space, as the assertions expect.
	 */
	private static String entries(AbstractElementSetting setting) {
		StringBuilder text = new StringBuilder();
		for (AbstractElementSetting entry : setting.getChildren())
			text.append(entry.getLabel()).append('=').append(entry.getValue()).append(' ');
		return text.toString();
	}

	@Test
	public void listAndTableEntriesSurviveReopening() throws Exception {
		// A list of two terminators and a table of two commands. The Java text \\n is the two
		// characters backslash and n in the XML.
		fixture.writeConfig("  <component name=\"uart0\">\n    <id>drivers/serial:serial</id>\n    <settings>\n"
				+ "      <setting name=\"Terminators\"><id>terminators</id><settings>\n"
				+ "        <setting name=\"terminator0\"><id>terminator</id><value>;</value></setting>\n"
				+ "        <setting name=\"terminator1\"><id>terminator</id><value>\\n</value></setting>\n"
				+ "      </settings></setting>\n"
				+ "      <setting name=\"Commands\"><id>commands</id><settings>\n"
				+ "        <setting name=\"reset\"><id>command</id><value>7</value></setting>\n"
				+ "        <setting name=\"cmd\"><id>command</id><value>0</value></setting>\n"
				+ "      </settings></setting>\n"
				+ "    </settings>\n  </component>\n");
		fixture.open();
		// Closed without saving and opened again, so the entries are read back from the file that
		// the first opening wrote.
		fixture.close();
		fixture.open();
		assertEquals("terminator0=; terminator1=\\n ", entries(fixture.setting("uart0", "Terminators")));
		AbstractElementSetting commands = fixture.setting("uart0", "Commands");
		assertEquals("reset=7 cmd=0 ", entries(commands));
		// The second command must come back as a table row, not as a plain list entry.
		assertTrue(commands.getChildren().get(1).isTableElement());
		String config = fixture.configText();
		// (?s) lets .* cross line breaks. The pattern requires reset before cmd, each with its id
		// and then its value.
		assertTrue(config.matches("(?s).*\"reset\">\\s*<id>command</id>\\s*<value>7</value>.*\"cmd\">\\s*<id>command</id>\\s*<value>0</value>.*"), config);
	}

	@Test
	public void aMissingLibraryIsRefused() throws Exception {
		// A library version this test expects to be absent from the installation.
		XBeePlugin.setProjectValue(fixture.project, "XBEEAPIVERSION", "9.9.9");
		// Opened directly instead of through fixture.open, which would fail here because it casts
		// the result to SmartEditor.
		IEditorPart part = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				fixture.config(), SmartEditor.EDITOR_ID);
		assertFalse(part instanceof SmartEditor);
		fixture.runEvents(200);
		// The error text is searched for among the labels and texts of the workbench window
		// itself, not of a dialog.
		String shown = EditorFixture.texts(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		assertTrue(shown.contains("XBee Firmware Library load error"), shown);
	}
}
