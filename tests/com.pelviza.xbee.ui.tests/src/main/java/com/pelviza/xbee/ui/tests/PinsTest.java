/*
 * Checks pin editing and pin conflicts. clickPinCell imitates a mouse click on a cell in the first
 * row of the pins table: column 2 opens a combo of pins and column 3 toggles the lock. The
 * conflict tests add a buzzer whose PWM pin 4 is fixed while an LED already holds pin 4. Each
 * answers the resolution dialogs with handlers registered before the add, then checks where the
 * pins end up or which message appears when no move is allowed or possible.
 */
package com.pelviza.xbee.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.xbee.ui.editors.XBeeSmartEditor;
import com.pelviza.xbee.ui.editors.internal.EditComponentsComposite;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.XBeePinConfig;
import com.pelviza.xbee.ui.editors.utils.XBeeResolutor;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

/**
 * U4: the XBee pins of a component are changed and locked in the pins table. U5: pin conflicts are
 * resolved by the resolutor, which moves the pins of other components when the user agrees.
 */
public class PinsTest {

	/**
	 * Builds an LED0 config fragment with another pin and lock state; for example led0("4", true)
	 * gives selected_pin 4 and is_dynamic true. Each pattern includes the following "<", so only
	 * the exact values 6 and true inside those tags are replaced.
	 */
	static String led0(String pin, boolean dynamic) {
		return OpenEditorTest.LED0.replace("<selected_pin>6<", "<selected_pin>" + pin + "<")
				.replace("<is_dynamic>true<", "<is_dynamic>" + dynamic + "<");
	}

	/**
	 * Clicks a cell of the pins table of the selected component, with the events in the order GTK
	 * gives them: the row is selected, the mouse goes down on the cell, then the selection event.
	 */
	static Table clickPinCell(EditComponentsComposite composite, int column) {
		return Ui.call(() -> {
			// The pins table is told apart from other tables by its four columns and the
			// "Component Pin" header of column 1.
			Table table = (Table) Ui.control(composite.base.getBody(),
					c -> c instanceof Table && ((Table) c).getColumnCount() == 4 && "Component Pin".equals(((Table) c).getColumn(1).getText()));
			// Only row 0 is clicked, so the pin under test must sit in the first row.
			Rectangle cell = table.getItem(0).getBounds(column);
			table.setSelection(0);
			Event click = new Event();
			click.button = 1;
			click.count = 1;
			// Aimed at the middle of the cell so that the table's hit test lands in the intended
			// column.
			click.x = cell.x + cell.width / 2;
			click.y = cell.y + cell.height / 2;
			table.notifyListeners(SWT.MouseDown, click);
			// A check box is applied at once, and the pins table is built again.
			if (!table.isDisposed()) {
				Event selection = new Event();
				selection.item = table.getItem(0);
				table.notifyListeners(SWT.Selection, selection);
				table.notifyListeners(SWT.MouseUp, click);
			}
			// This may be a disposed table after a click on column 3; only the table from a column
			// 2 click is used afterwards.
			return table;
		});
	}

	@Test
	public void pinIsChangedAndLockedInThePinsTable() throws Exception {
		IProject project = XBeeProjects.create("u4", XBeeProjects.S2B, XBeeProjects.config(XBeeProjects.S2B, led0("4", true)));
		try {
			XBeeSmartEditor editor = XBeeProjects.open(project);
			EditComponentsComposite composite = EditSettingsTest.select(editor, "led0");
			Table table = clickPinCell(composite, 2);
			Ui.run(() -> {
				// The combo is a child of the table, opened by the click on column 2.
				CCombo combo = (CCombo) Ui.control(table, c -> c instanceof CCombo);
				combo.select(combo.indexOf("6"));
				combo.notifyListeners(SWT.Selection, new Event());
				// Both events are sent so that listeners reacting either to a pick or to a
				// confirmed choice see the change.
				combo.notifyListeners(SWT.DefaultSelection, new Event());
			});
			// The same pin config object is checked again after the lock click, so the test relies
			// on the click changing it in place.
			XBeePinConfig gpio = Ui.call(() -> editor.getGraphicEditor().getConfigurationContents().getChildren().get("led0").getPinConfigFromID("GPIO out"));
			assertEquals("6", gpio.getSelectedPin());
			assertTrue(gpio.isDynamic());

			clickPinCell(composite, 3);
			assertFalse(gpio.isDynamic(), "locked");
			// Saving writes the locked pin to config.xml, which is checked below as text.
			Ui.run(() -> editor.doSave(null));
			String config = XBeeProjects.read(project, "config.xml");
			assertTrue(config.contains("<selected_pin>6</selected_pin>") && config.contains("<is_dynamic>false</is_dynamic>"), config);
		} finally {
			XBeeProjects.dispose(project);
		}
	}

	@Test
	public void conflictIsResolvedByMovingAnotherComponent() {
		IProject project = XBeeProjects.create("u5", XBeeProjects.S2B, XBeeProjects.config(XBeeProjects.S2B, led0("4", true)));
		try {
			XBeeSmartEditor editor = XBeeProjects.open(project);
			Ui.onShell("Component Required", shell -> Ui.press(shell, "OK"));
			// Two one-shot handlers cover the required-component notice and the resolution
			// question, both of which open during the add.
			Ui.onShell(XBeeResolutor.RESOLUTION_TITLE_ADD_COMPONENT, shell -> Ui.press(shell, "Yes"));
			AddComponentTest.add(editor, "Buzzer");
			HashMap<String, AbstractXBeeComponent> components = AddComponentTest.components(editor);
			// The buzzer keeps its fixed pin 4 and the LED moves to the next pin, 5.
			assertEquals("4", components.get("buzzer0").getPinConfigFromID("PWM out").getSelectedPin());
			assertEquals("5", components.get("led0").getPinConfigFromID("GPIO out").getSelectedPin());
		} finally {
			XBeeProjects.dispose(project);
		}
	}

	@Test
	public void conflictIsLeftAsItIsWhenItCannotOrMayNotBeResolved() {
		IProject project = XBeeProjects.create("u5b", XBeeProjects.S2B, XBeeProjects.config(XBeeProjects.S2B, led0("4", true)));
		try {
			XBeeSmartEditor editor = XBeeProjects.open(project);
			// The user declines to move the pins of other components.
			Ui.onShell("Component Required", shell -> Ui.press(shell, "OK"));
			Ui.onShell(XBeeResolutor.RESOLUTION_TITLE_ADD_COMPONENT, shell -> Ui.press(shell, "No"));
			AddComponentTest.add(editor, "Buzzer");
			assertNull(AddComponentTest.components(editor).get("buzzer0"));
			assertEquals("4", AddComponentTest.components(editor).get("led0").getPinConfigFromID("GPIO out").getSelectedPin());

			// A pin locked by another component is never taken.
			Ui.run(() -> AddComponentTest.components(editor).get("led0").getPinConfigFromID("GPIO out").setDynamic(false));
			// A one-element array lets the lambda pass the message out.
			String[] message = new String[1];
			Ui.onShell(XBeeResolutor.RESOLUTION_TITLE_ADD_COMPONENT, shell -> {
				// The first label longer than 20 characters is taken as the message, passing over
				// any shorter labels in the dialog.
				message[0] = ((Label) Ui.control(shell, c -> c instanceof Label && ((Label) c).getText().length() > 20)).getText();
				Ui.press(shell, "OK");
			});
			AddComponentTest.add(editor, "Buzzer");
			assertEquals(XBeeResolutor.RESOLUTION_MSG_ERROR_ADD_COMPONENT, message[0]);
			assertNull(AddComponentTest.components(editor).get("buzzer0"));
		} finally {
			XBeeProjects.dispose(project);
		}
	}

	@Test
	public void unsolvableConflictEndsWithAComponentWithoutPinsPresent() {
		IProject project = XBeeProjects.create("u5c", XBeeProjects.S2B, XBeeProjects.config(XBeeProjects.S2B,
				EditSettingsTest.BLINKER0, SaveTest.led(0, "4"), SaveTest.led(1, "5"), SaveTest.led(2, "6")));
		try {
			// Registered before open: loading blinker0 alongside three LEDs asks which one fills
			// its dependence, and the first row is taken.
			Ui.onShell("Dependence Component for blinker0", shell -> {
				Table table = (Table) Ui.control(shell, c -> c instanceof Table);
				table.setSelection(0);
				table.notifyListeners(SWT.Selection, new Event());
				Ui.press(shell, "OK");
			});
			XBeeSmartEditor editor = XBeeProjects.open(project);
			// The buzzer's fixed pin 4 leaves the three LEDs two pins: no assignment exists.
			String[] message = new String[1];
			Ui.onShell("Component Required", shell -> Ui.press(shell, "OK"));
			Ui.onShell(XBeeResolutor.RESOLUTION_TITLE_ADD_COMPONENT, shell -> Ui.press(shell, "Yes"));
			// After "Yes" the resolutor finds no assignment, and the error opens under its own
			// title.
			Ui.onShell("Component add Error", shell -> {
				message[0] = ((Label) Ui.control(shell, c -> c instanceof Label && ((Label) c).getText().length() > 20)).getText();
				Ui.press(shell, "OK");
			});
			AddComponentTest.add(editor, "Buzzer");
			assertEquals("The editor could not find any pin re-assignation alternative to add the selected component to the project.", message[0]);
			// The failed add leaves no buzzer behind.
			assertNull(AddComponentTest.components(editor).get("buzzer0"));
		} finally {
			XBeeProjects.dispose(project);
		}
	}
}
