/*
 * UI tests that build an XBee project from a generated config.xml, edit its components in the
 * smart editor, run the workbench save command, and then read back the files written to disk:
 * config.xml, Project_Headers/xbee_config.h and Sources/main.c. Each test creates its own project
 * and disposes of it in finally, so a failed assertion still removes the project.
 */
package com.pelviza.xbee.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.ui.editors.XBeeSmartEditor;
import com.pelviza.xbee.ui.editors.internal.EditComponentsComposite;
import com.pelviza.xbee.ui.editors.models.ComponentSetting;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

/**
 * U7: saving writes config.xml, the configuration header and main.c (pin legend and callbacks).
 */
public class SaveTest {

	/**
	 * The editor is activated first so that the global save command acts on it. Checked exceptions
	 * from executeCommand are rethrown unchecked so that the test still fails on them.
	 */
	static void save(XBeeSmartEditor editor) {
		Ui.run(() -> {
			Ui.page().activate(editor);
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("org.eclipse.ui.file.save", null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Derives another LED's XML by replacing text in OpenEditorTest.LED0; for example, led(1, "5")
	 * sets the name to "led1", the index to 1 and the selected pin to 5. Any pattern that LED0
	 * does not contain is left unchanged.
	 */
	static String led(int index, String pin) {
		return OpenEditorTest.LED0.replace("\"led0\"", "\"led" + index + "\"").replace("<index>0<", "<index>" + index + "<")
				.replace("<selected_pin>6<", "<selected_pin>" + pin + "<");
	}

	@Test
	public void savingWritesTheConfigurationTheHeaderAndMainC() throws Exception {
		IProject project = XBeeProjects.create("u7", XBeeProjects.S2B, XBeeProjects.config(XBeeProjects.S2B, led(0, "6")));
		try {
			XBeeSmartEditor editor = XBeeProjects.open(project);
			// The handler is registered before the button is added, so a dialog titled "Component
			// Required" is answered with OK when it appears.
			Ui.onShell("Component Required", shell -> Ui.press(shell, "OK"));
			AddComponentTest.add(editor, "Push button");
			save(editor);
			String main = XBeeProjects.read(project, "Sources/main.c");
			// The button's callback must be written above main() in main.c.
			assertTrue(main.indexOf("void button0_irq(void)") < main.indexOf("void main(void)"), main);
			String header = XBeeProjects.read(project, "Project_Headers/xbee_config.h");
			assertTrue(header.contains(Ui.define("#define APP_VERSION_STRING", "\"1.0.0\"")), header);
			assertTrue(header.contains("#define CONFIG_XBEE_S2B"), header);
			assertTrue(header.contains(Ui.define("#define button0_DEBOUNCE_MS", "20")), header);
			assertTrue(header.contains(Ui.define("#define button0_PIN", "XPIN_17")), header);
			assertTrue(header.contains("#include <custom.h>\r\n") && header.contains("#include <led.h>\r\n")
					&& header.contains("#include <gpio.h>\r\n"), header);

			// The user removes the button and saves.
			EditComponentsComposite composite = EditSettingsTest.select(editor, "button0");
			Ui.run(() -> Ui.press(composite.base.getBody(), "Remove"));
			// Removing a component marks the editor dirty, and the save below must clear that
			// flag.
			assertTrue(editor.isDirty());
			save(editor);
			assertFalse(editor.isDirty());

			String config = XBeeProjects.read(project, "config.xml");
			assertTrue(config.contains("<component name=\"led0\">") && !config.contains("button0"), config);
			header = XBeeProjects.read(project, "Project_Headers/xbee_config.h");
			assertFalse(header.contains("button0"), header);
			main = XBeeProjects.read(project, "Sources/main.c");
			assertFalse(main.contains("button0_irq"), main);
			// The pin legend still maps pin 6 to led0, and pin 17, which the removed button used,
			// is now listed as unused.
			assertTrue(main.contains(" *   XPIN6 = led0 [GPIO out]\r\n") && main.contains(" *   XPIN17 = <<UNUSED>>\r\n"), main);
		} finally {
			XBeeProjects.dispose(project);
		}
	}

	@Test
	public void componentIndexesAndTheLegendSwitchAreKept() throws Exception {
		// Two LEDs, at index 0 on pin 4 and at index 1 on pin 5, so that removing led0 tests
		// whether led1 gets renumbered.
		IProject project = XBeeProjects.create("u7b", XBeeProjects.S2B,
				XBeeProjects.config(XBeeProjects.S2B, led(0, "4"), led(1, "5")));
		try {
			XBeeSmartEditor editor = XBeeProjects.open(project);
			EditComponentsComposite composite = EditSettingsTest.select(editor, "led0");
			Ui.run(() -> Ui.press(composite.base.getBody(), "Remove"));
			save(editor);
			Ui.run(() -> Ui.page().closeAllEditors(false));

			// Opened again, led1 keeps its index, and so its defines.
			XBeePlugin.setProjectValue(project, "WRITEHEADER", "false");
			// Opening the project again triggers another write. The header must still use LED1_
			// with XPIN_5, which shows that led1 kept index 1 and was not shifted to 0.
			XBeeProjects.open(project);
			String header = XBeeProjects.read(project, "Project_Headers/xbee_config.h");
			assertTrue(header.contains(Ui.define("#define LED1_PIN", "XPIN_5")), header);
			assertFalse(header.contains("LED0_"), header);
			// Without WRITEHEADER the legend block is taken out of main.c.
			String main = XBeeProjects.read(project, "Sources/main.c");
			assertFalse(main.contains("XBEE APPLICATION PROJECT"), main);
			// With the legend removed, main.c must equal the template exactly, with CRLF line
			// endings.
			assertEquals(XBeeProjects.MAIN_C.replace("\n", "\r\n"), main);
		} finally {
			XBeeProjects.dispose(project);
		}
	}

	/**
	 * Reads the children of blinker0's "steps" setting on the UI thread as "label=value" strings,
	 * for example "Step0=250".
	 */
	static List<String> steps(XBeeSmartEditor editor) {
		return Ui.call(() -> AddComponentTest.components(editor).get("blinker0").getSettingFromID("steps").getChildren()
				.stream().map(step -> step.getLabel() + "=" + step.getValue()).collect(Collectors.toList()));
	}

	@Test
	public void listEntriesAreKeptWhenTheFileIsOpenedAgain() throws Exception {
		IProject project = XBeeProjects.create("u7c", XBeeProjects.S2B,
				XBeeProjects.config(XBeeProjects.S2B, OpenEditorTest.LED0, EditSettingsTest.BLINKER0));
		try {
			XBeeSmartEditor editor = XBeeProjects.open(project);
			EditComponentsComposite composite = Ui.call(() -> editor.getGraphicEditor().getMainComposite());
			ComponentSetting steps = Ui.call(() -> AddComponentTest.components(editor).get("blinker0").getSettingFromID("steps"));
			// The steps setting is selected first so that the "Add Step..." button acts on that
			// list.
			Ui.run(() -> composite.getComponentsViewer().setSelection(new StructuredSelection(steps), true));
			for (String value : new String[] { "250", "500" }) {
				// A fresh handler is registered before each press; it types the value into the
				// dialog's text field and confirms with OK.
				Ui.onShell("Add new Step element", shell -> {
					((Text) Ui.control(shell, c -> c instanceof Text)).setText(value);
					Ui.press(shell, "OK");
				});
				Ui.run(() -> Ui.press(composite.base.getBody(), "Add Step..."));
			}
			save(editor);
			String config = XBeeProjects.read(project, "config.xml");
			assertTrue(config.contains("<value>250</value>") && config.contains("<value>500</value>"), config);
			Ui.run(() -> Ui.page().closeAllEditors(false));

			// Opened again, each entry keeps its name and value, and the first save writes them back.
			XBeeSmartEditor reopened = XBeeProjects.open(project);
			assertEquals(List.of("Step0=250", "Step1=500"), steps(reopened));
			// config.xml after reopening must match the saved text exactly, so reopening neither
			// loses nor reorders the entries.
			assertEquals(config, XBeeProjects.read(project, "config.xml"));
		} finally {
			XBeeProjects.dispose(project);
		}
	}

	@Test
	public void userLinesAroundAnUnendedHeaderOrAPartlyMatchingCallbackAreKept() throws Exception {
		IProject project = XBeeProjects.create("u7d", XBeeProjects.S2B, XBeeProjects.config(XBeeProjects.S2B, CallbackTest.BUTTON0));
		try {
			String start = "/***** XBEE APPLICATION PROJECT *****";
			// main.c gets a legend start marker with no end, then a callback signature with no
			// body and a user line, followed by the template.
			XBeeProjects.write(project.getFile("Sources/main.c"), start + "\nvoid button0_irq(void)\nint kept;\n" + XBeeProjects.MAIN_C);
			XBeeSmartEditor editor = XBeeProjects.open(project);
			EditComponentsComposite composite = EditSettingsTest.select(editor, "button0");
			Ui.run(() -> Ui.press(composite.base.getBody(), "Remove"));
			save(editor);
			String main = XBeeProjects.read(project, "Sources/main.c");
			assertTrue(main.startsWith(start + "\r\n") && main.contains(" *   XPIN17 = <<UNUSED>>\r\n"), main);
			// The save must keep these user lines in place after the marker, even though the
			// marker is never closed and the callback line only partly matches.
			assertTrue(main.contains(start + "\r\nvoid button0_irq(void)\r\nint kept;\r\n#include <xbee_config.h>"), main);
		} finally {
			XBeeProjects.dispose(project);
		}
	}
}
