/*
 * Checks the component catalogue built for a project's module. It covers which ids the catalogue
 * holds for S2B and for S2C, values read from the XML such as limits and fixed pins, and how a
 * library with extra XML files is read. refreshXMLComponents(project, true) rebuilds the catalogue
 * after the device type or the library files change, and getComponentTemplates returns it keyed by
 * component id.
 */
package com.pelviza.xbee.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

/**
 * The component catalogue as XMLComponentsParser reads it: the common folder and the folder of
 * the project's module, the first definition of an id winning, files that are not components or
 * not correct left out.
 */
public class ComponentsParserTest {

	@Test
	public void catalogueHoldsTheCommonAndTheModuleComponents() throws Exception {
		IProject project = XBeeProjects.create("parser", XBeeProjects.S2B, XBeeProjects.config(XBeeProjects.S2B));
		try {
			HashMap<String, AbstractXBeeComponent> s2b = Ui.call(() -> XBeeUIPlugin.getComponentTemplates(project));
			// The message lists the ids that were found when one is missing.
			assertTrue(s2b.keySet().containsAll(Set.of("drivers/led:led", "drivers/button:button", "drivers/blinker:blinker",
					"drivers/uart:uart", "drivers/rssi:rssi")), s2b.keySet().toString());
			assertFalse(s2b.containsKey("drivers/commissioning:commissioning"));
			// The LED's instance limit, as read from its XML, is 3.
			assertEquals(3, s2b.get("drivers/led:led").getComponentsLimit());
			assertEquals("4", s2b.get("drivers/buzzer:buzzer").getPinConfigFromID("PWM out").getSelectedPin(), "a fixed pin is selected");

			// Changing the device type alone does not change the catalogue; the refresh below
			// reloads it for S2C.
			XBeePlugin.setProjectValue(project, "DEVICETYPE", XBeeProjects.S2C);
			Ui.run(() -> XBeeUIPlugin.refreshXMLComponents(project, true));
			HashMap<String, AbstractXBeeComponent> s2c = XBeeUIPlugin.getComponentTemplates(project);
			assertTrue(s2c.containsKey("drivers/commissioning:commissioning") && !s2c.containsKey("drivers/rssi:rssi"), s2c.keySet().toString());

			// The XML files below are written into the library returned here and are read by the
			// refresh that follows.
			File library = XBeeProjects.useLibraryCopy(project);
			// Uses the same id as the common LED but sits under the S2C folder with another label,
			// so the common label "LED" must be kept.
			write(library, "s2c/led.xml", "<component label=\"Other LED\" visible=\"true\"><id>drivers/led:led</id></component>");
			write(library, "common/hidden.xml", "<component label=\"Hidden\" visible=\"false\"><id>drivers/hidden:hidden</id></component>");
			// A limit that is not a number causes the whole file to be left out.
			write(library, "common/bad.xml", "<component label=\"Bad\"><id>drivers/bad:bad</id><limit>many</limit></component>");
			// The root element is not component, so the file is skipped even though it carries an
			// id.
			write(library, "common/notes.xml", "<notes><id>drivers/notes:notes</id></notes>");
			Ui.run(() -> XBeeUIPlugin.refreshXMLComponents(project, true));
			HashMap<String, AbstractXBeeComponent> copy = XBeeUIPlugin.getComponentTemplates(project);
			assertEquals("LED", copy.get("drivers/led:led").getLabel(), "common wins over the module folder");
			// An invisible component stays in the catalogue and is only marked as hidden.
			assertFalse(copy.get("drivers/hidden:hidden").isVisible());
			assertFalse(copy.containsKey("drivers/bad:bad"));
			assertFalse(copy.containsKey("drivers/notes:notes"));
			// Bad files do not stop the other components from loading.
			assertTrue(copy.containsKey("drivers/blinker:blinker"));
		} finally {
			XBeeProjects.dispose(project);
		}
	}

	/**
	 * Writes the file under the library's .utils/xml_components folder as UTF-8, creating it or
	 * overwriting an existing one.
	 */
	static void write(File library, String file, String xml) throws Exception {
		Files.write(new File(library, ".utils/xml_components/" + file).toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}
}
