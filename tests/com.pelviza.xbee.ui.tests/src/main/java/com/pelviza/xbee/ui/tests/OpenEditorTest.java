/*
 * Checks how config.xml opens in the XBee editor. The editor is offered for config.xml but is not
 * its default, and the components of the file appear in both the model and the tree. The first
 * display writes xbee_config.h and the main.c legend, leaving the editor clean. The second test
 * opens a configuration made for another module and declines it.
 */
package com.pelviza.xbee.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.xbee.ui.editors.XBeeSmartEditor;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * U1: config.xml opens with the XBee Project Smart Editor (Open With), which loads the components
 * of the file against the catalogue and writes the generated files at once.
 */
public class OpenEditorTest {

	/**
	 * led0 with initial state on and GPIO out on dynamic pin 6. PinsTest derives other pins and
	 * lock states from it by text replacement.
	 */
	static final String LED0 = "  <component name=\"led0\">\n    <id>drivers/led:led</id>\n    <index>0</index>\n"
			+ "    <settings>\n      <setting name=\"Initial state\">\n        <id>initial_state</id>\n        <value>on</value>\n"
			+ "      </setting>\n    </settings>\n    <pin_distribution>\n      <pin_config name=\"GPIO out\">\n"
			+ "        <selected_pin>6</selected_pin>\n        <is_dynamic>true</is_dynamic>\n      </pin_config>\n"
			+ "    </pin_distribution>\n  </component>";

	@Test
	public void opensConfigXmlWithTheXBeeEditor() throws Exception {
		IProject project = XBeeProjects.create("u1", XBeeProjects.S2B, XBeeProjects.config(XBeeProjects.S2B, LED0));
		try {
			IEditorDescriptor[] editors = Ui.call(() -> PlatformUI.getWorkbench().getEditorRegistry().getEditors("config.xml"));
			assertTrue(Arrays.stream(editors).anyMatch(e -> XBeeProjects.EDITOR_ID.equals(e.getId())), "listed in Open With");
			// The registry must not pick the XBee editor by default, so it is reached only through
			// Open With.
			assertNotEquals(XBeeProjects.EDITOR_ID, Ui.call(() -> PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor("config.xml").getId()));

			XBeeSmartEditor editor = XBeeProjects.open(project);
			AbstractXBeeComponent led = Ui.call(() -> editor.getGraphicEditor().getConfigurationContents().getChildren().get("led0"));
			assertEquals("on", led.getSettingFromID("initial_state").getValue());
			assertEquals("6", led.getPinConfigFromID("GPIO out").getSelectedPin());
			assertEquals("LED ... [led0] [XPins: 6]", Ui.call(() -> editor.getGraphicEditor().getMainComposite()
					.getComponentsViewer().getTree().getItem(0).getText()));

			// The first display saves what was loaded: the header and the main.c legend.
			String header = XBeeProjects.read(project, "Project_Headers/xbee_config.h");
			// define pads the name to 40 columns, so "#define LED0_PIN" (16 characters) gets 24
			// spaces before XPIN_6, matching the header exactly.
			assertTrue(header.contains(Ui.define("#define LED0_PIN", "XPIN_6")), header);
			// The initial state "on" appears in the header as 1.
			assertTrue(header.contains(Ui.define("#define LED0_INITIAL_STATE", "1")), header);
			assertTrue(XBeeProjects.read(project, "Sources/main.c").contains(" *   XPIN6 = led0 [GPIO out]"));
			assertFalse(editor.isDirty());
		} finally {
			XBeeProjects.dispose(project);
		}
	}

	@Test
	public void configurationOfAnotherModuleIsOpenedOnlyIfTheUserAgrees() {
		// The file is written for S2C while the project is S2B.
		IProject project = XBeeProjects.create("u1b", XBeeProjects.S2B, XBeeProjects.config(XBeeProjects.S2C, LED0));
		try {
			// Registered before open, whose mismatch question would otherwise block it; answering
			// "No" leaves the model empty.
			Ui.onShell("Configuration missmatch", shell -> Ui.press(shell, "No"));
			XBeeSmartEditor editor = XBeeProjects.open(project);
			assertTrue(Ui.call(() -> editor.getGraphicEditor().getConfigurationContents().getChildren().isEmpty()));
		} finally {
			XBeeProjects.dispose(project);
		}
	}
}
