/*
 * Each test builds its own project from a config string, opens it in the XBee smart editor and
 * disposes of it in a finally block, so a failed assertion still deletes the project. Two helpers
 * do the shared work: one selects a component in the tree, the other finds the settings-area
 * control whose data is a given setting model. The tests drive those controls, answering any
 * dialog with a handler registered before the step that opens it. They check renaming to a
 * duplicate name, dependent settings, hover help, range messages and list or table entries.
 */
package com.pelviza.xbee.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.xbee.ui.XBeeUIImages;
import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.XBeeSmartEditor;
import com.pelviza.xbee.ui.editors.internal.EditComponentsComposite;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.ComponentSetting;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.jupiter.api.Test;

/**
 * U3: the properties (name) and settings of a component are edited in the editor. U11: the
 * setting labels show hover help, and invalid values are decorated.
 */
public class EditSettingsTest {

	/**
	 * A uart component at 9600 baud with TX and RX on pins 2 and 3; the bit_time it loads with
	 * follows from this baud rate.
	 */
	static final String UART0 = "  <component name=\"uart0\">\n    <id>drivers/uart:uart</id>\n    <index>0</index>\n"
			+ "    <settings>\n      <setting name=\"Baud rate\">\n        <id>baud_rate</id>\n        <value>9600</value>\n"
			+ "      </setting>\n    </settings>\n    <pin_distribution>\n"
			+ "      <pin_config name=\"TX out\">\n        <selected_pin>2</selected_pin>\n        <is_dynamic>true</is_dynamic>\n      </pin_config>\n"
			+ "      <pin_config name=\"RX in\">\n        <selected_pin>3</selected_pin>\n        <is_dynamic>true</is_dynamic>\n      </pin_config>\n"
			+ "    </pin_distribution>\n  </component>";

	/**
	 * A blinker whose LED setting names led0, so tests load it together with the LED0 config.
	 */
	static final String BLINKER0 = "  <component name=\"blinker0\">\n    <id>drivers/blinker:blinker</id>\n    <index>0</index>\n"
			+ "    <settings>\n      <setting name=\"LED\">\n        <id>led</id>\n        <value>led0</value>\n      </setting>\n"
			+ "      <setting name=\"Period (ms)\">\n        <id>period</id>\n        <value>500</value>\n"
			+ "      </setting>\n    </settings>\n    <pin_distribution>\n    </pin_distribution>\n  </component>";

	/** Selects the component in the tree of the editor, which shows its properties and settings. */
	static EditComponentsComposite select(XBeeSmartEditor editor, String name) {
		// Looks the component up by name in the configuration contents and selects it with reveal
		// on. It returns the composite so that callers can reach the settings area, which now
		// shows that component.
		return Ui.call(() -> {
			EditComponentsComposite composite = editor.getGraphicEditor().getMainComposite();
			Object component = editor.getGraphicEditor().getConfigurationContents().getChild(name);
			composite.getComponentsViewer().setSelection(new StructuredSelection(component), true);
			return composite;
		});
	}

	/** The control of the settings area that edits the given setting. */
	static Control editorOf(EditComponentsComposite composite, ComponentSetting setting) {
		// Labels are excluded, so only the editing control of the setting matches.
		return Ui.control((Composite) composite.getSettingsArea(), c -> c.getData() == setting && !(c instanceof Label));
	}

	@Test
	public void duplicateNameIsChangedWithAWarning() {
		// led0 is loaded together with the blinker, so the name led0 is already taken when the
		// blinker is renamed to it.
		IProject project = XBeeProjects.create("u3", XBeeProjects.S2B,
				XBeeProjects.config(XBeeProjects.S2B, OpenEditorTest.LED0, BLINKER0));
		try {
			XBeeSmartEditor editor = XBeeProjects.open(project);
			EditComponentsComposite composite = select(editor, "blinker0");
			String[] description = new String[1];
			// Registered before the key event that opens the description. It keeps the text of the
			// dialog's first Text control and presses OK.
			Ui.onShell("LED blinker", shell -> {
				description[0] = ((Text) Ui.control(shell, c -> c instanceof Text)).getText();
				Ui.press(shell, "OK");
			});
			Ui.run(() -> {
				Hyperlink link = (Hyperlink) Ui.control(composite.base.getBody(),
						c -> c instanceof Hyperlink && "Show component description".equals(((Hyperlink) c).getText()));
				// The link is activated with a Return key event instead of a mouse click.
				Event enter = new Event();
				enter.character = '\r';
				link.notifyListeners(SWT.KeyDown, enter);
			});
			assertEquals("Blinks an LED of the project with a period and a list of step times.", description[0]);

			// The user types the name of the LED into the name field of the blinker.
			Ui.run(() -> {
				// A key event comes before setText, as it would for a user typing into the field.
				Event key = new Event();
				key.character = 'l';
				composite.name.notifyListeners(SWT.KeyDown, key);
				composite.name.setText("led0");
			});
			// The duplicate led0 gets a 0 appended, which gives led00.
			String expected = "Could not set name to \"led0\" because it is a duplicated one. Name automatically changed to \"led00\".";
			Ui.waitUntil("the name check", () -> expected.equals(composite.base.getForm().getMessage()));
			// The new name must appear both as a key of the configuration contents and in the name
			// field, and the rename must make the editor dirty.
			assertTrue(Ui.call(() -> editor.getGraphicEditor().getConfigurationContents().getChildren().containsKey("led00")));
			assertEquals("led00", Ui.call(() -> composite.name.getText()));
			assertTrue(editor.isDirty());
		} finally {
			XBeeProjects.dispose(project);
		}
	}

	@Test
	public void changingTheBaudRateComputesTheBitTime() {
		IProject project = XBeeProjects.create("u3b", XBeeProjects.S2B, XBeeProjects.config(XBeeProjects.S2B, UART0));
		try {
			XBeeSmartEditor editor = XBeeProjects.open(project);
			AbstractXBeeComponent uart = Ui.call(() -> editor.getGraphicEditor().getConfigurationContents().getChildren().get("uart0"));
			// Loading applies the dependence: 1000000 / 9600, rounded, by the JavaScript engine.
			assertEquals("104", uart.getSettingFromID("bit_time").getValue());

			EditComponentsComposite composite = select(editor, "uart0");
			Ui.run(() -> {
				// Combo.select sends no Selection event in SWT, so the event is sent by hand for
				// the editor to react as it would to the user.
				Combo baud = (Combo) editorOf(composite, uart.getSettingFromID("baud_rate"));
				baud.select(baud.indexOf("115200"));
				baud.notifyListeners(SWT.Selection, new Event());
			});
			assertEquals("115200", uart.getSettingFromID("baud_rate").getValue());
			// 1000000 / 115200 is about 8.68, which rounds to 9. Both the model and the Text
			// control must show this value.
			assertEquals("9", uart.getSettingFromID("bit_time").getValue());
			assertEquals("9", Ui.call(() -> ((Text) editorOf(composite, uart.getSettingFromID("bit_time"))).getText()));
			assertTrue(editor.isDirty());
		} finally {
			XBeeProjects.dispose(project);
		}
	}

	/** A visible pop-up that shows the given text, if any. */
	static boolean popupShows(String text) {
		// Searches the child shells of every top-level shell for a visible one whose StyledText
		// holds the text.
		for (Shell shell : Ui.display().getShells())
			for (Shell child : shell.getShells())
				if (child.isVisible() && Ui.control(child, c -> c instanceof StyledText && ((StyledText) c).getText().contains(text)) != null)
					return true;
		return false;
	}

	@Test
	public void settingLabelsShowHelpAndInvalidValuesAreDecorated() {
		IProject project = XBeeProjects.create("u11", XBeeProjects.S2B,
				XBeeProjects.config(XBeeProjects.S2B, OpenEditorTest.LED0, BLINKER0));
		try {
			XBeeSmartEditor editor = XBeeProjects.open(project);
			EditComponentsComposite composite = select(editor, "blinker0");
			// Matched by prefix, since the label text may hold more than the setting name.
			Label label = (Label) Ui.call(() -> Ui.control((Composite) composite.getSettingsArea(),
					c -> c instanceof Label && ((Label) c).getText().startsWith("Period (ms)")));
			Ui.run(() -> {
				// A hover event at a point inside the label shows the help; the exit event below
				// must hide it again.
				Event hover = new Event();
				hover.x = 2;
				hover.y = 2;
				label.notifyListeners(SWT.MouseHover, hover);
			});
			assertTrue(Ui.call(() -> popupShows("Blink period, from 10 to 10000 ms.")), "hover help shown");
			Ui.run(() -> label.notifyListeners(SWT.MouseExit, new Event()));
			assertTrue(!Ui.call(() -> popupShows("Blink period")), "hover help hidden");

			AbstractXBeeComponent blinker = Ui.call(() -> editor.getGraphicEditor().getConfigurationContents().getChildren().get("blinker0"));
			// 5 is below the 10 to 10000 range of the period. It must set the form message and
			// change the image of the selected tree item.
			Ui.run(() -> ((Text) editorOf(composite, blinker.getSettingFromID("period"))).setText("5"));
			assertEquals("'Period (ms)' setting value is out of range, please change it. The value must be between 10 (included) and 10000 (included).",
					Ui.call(() -> composite.base.getForm().getMessage()));
			// Only checks that the item no longer shows the plain device image, not which image
			// replaced it.
			assertNotSame(Ui.call(() -> XBeeUIImages.getImage("IMG_OBJECT_DEVICE")),
					Ui.call(() -> composite.getComponentsViewer().getTree().getSelection()[0].getImage()), "error overlay on the component");
		} finally {
			XBeeProjects.dispose(project);
		}
	}

	@Test
	public void aListOrTableWithoutTemplateTakesTheValueEntered() throws Exception {
		// memo0 starts with no settings. The memo component it names is written into the library
		// copy below.
		IProject project = XBeeProjects.create("u3c", XBeeProjects.S2B, XBeeProjects.config(XBeeProjects.S2B,
				"  <component name=\"memo0\">\n    <id>drivers/memo:memo</id>\n    <index>0</index>\n    <settings>\n    </settings>\n"
				+ "    <pin_distribution>\n    </pin_distribution>\n  </component>"));
		try {
			// The copy lets the test add memo.xml while the installed library stays unchanged.
			// refreshXMLComponents reloads the catalogue before the editor opens.
			Files.write(XBeeProjects.useLibraryCopy(project).toPath().resolve(".utils/xml_components/common/memo.xml"),
					("<component label=\"Memo\" visible=\"true\"><id>drivers/memo:memo</id><generic_name>memo</generic_name><settings>"
					+ "<setting label=\"Lines\"><id>lines</id><type>list</type></setting>"
					+ "<setting label=\"Marks\"><id>marks</id><type>table</type></setting></settings></component>").getBytes(StandardCharsets.UTF_8));
			Ui.run(() -> XBeeUIPlugin.refreshXMLComponents(project, true));
			XBeeSmartEditor editor = XBeeProjects.open(project);
			EditComponentsComposite composite = Ui.call(() -> editor.getGraphicEditor().getMainComposite());
			// Pairs of a setting id and the text of the button that adds an entry; the same dialog
			// title is answered for both.
			for (String[] control : new String[][] { { "lines", "Add element..." }, { "marks", "Add setting..." } }) {
				ComponentSetting setting = Ui.call(() -> AddComponentTest.components(editor).get("memo0").getSettingFromID(control[0]));
				// The setting itself is selected, not the component, so that the area shows the
				// list or table with its add button.
				Ui.run(() -> composite.getComponentsViewer().setSelection(new StructuredSelection(setting), true));
				// A new handler each round, registered before the press that opens the dialog.
				Ui.onShell("Add new element", shell -> {
					((Text) Ui.control(shell, c -> c instanceof Text)).setText("hello");
					Ui.press(shell, "OK");
				});
				Ui.run(() -> Ui.press(composite.base.getBody(), control[1]));
				assertEquals("hello", Ui.call(() -> setting.getChildren().get(0).getValue()));
			}
			// Only the entry added to marks, the table setting, must be a table element.
			assertTrue(Ui.call(() -> AddComponentTest.components(editor).get("memo0").getSettingFromID("marks").getChildren().get(0).isTableElement()));
		} finally {
			XBeeProjects.dispose(project);
		}
	}
}
