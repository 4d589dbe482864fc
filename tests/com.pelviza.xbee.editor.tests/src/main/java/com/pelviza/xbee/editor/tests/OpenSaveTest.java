package com.pelviza.xbee.editor.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * D1 and D7: opening config.xml parses it against the catalogue and saves at once, writing
 * config.xml, the header and the main.c legend and snippets.
 */
public class OpenSaveTest {

	private EditorFixture fixture;

	@BeforeEach
	public void setUp() throws Exception {
		fixture = new EditorFixture("open-save");
	}

	@AfterEach
	public void tearDown() throws Exception {
		fixture.dispose();
	}

	@Test
	public void openingWritesTheGeneratedFiles() throws Exception {
		fixture.writeConfig("  <component name=\"led0\">\n    <id>drivers/led:led</id>\n    <settings>\n"
				+ "      <setting name=\"Initial state\"><id>initial_state</id><value>on</value></setting>\n"
				+ "    </settings>\n  </component>\n"
				+ "  <component name=\"ghost0\"><id>drivers/none:none</id><settings/></component>\n");
		fixture.open();
		System.out.println(fixture.dialogs);
		System.out.println(fixture.configText());
		System.out.println(fixture.header());
		System.out.println(fixture.mainC());
		assertFalse(fixture.editor.isDirty());
		String config = fixture.configText();
		assertTrue(config.contains("<deviceType>XBee ZB (S2B)</deviceType>"), config);
		assertTrue(config.contains("<component name=\"led0\">"), config);
		assertFalse(config.contains("ghost0"), config);
		assertTrue(config.contains("<selected_pin>4</selected_pin>"), config);
		String header = fixture.header();
		assertTrue(header.contains("#define LED0_INITIAL_STATE              1"), header);
		assertTrue(header.contains("#define LED0_PIN                        XPIN_4"), header);
		assertTrue(header.contains("#define XPIN_4_USED"), header);
		assertTrue(header.contains("#include <led.h>"), header);
		assertTrue(fixture.mainC().contains(" *   XPIN4 = led0 [GPIO out]"), fixture.mainC());
		assertEquals(1, fixture.editor.getGraphicEditor().getCategories().getSize());
	}
}
