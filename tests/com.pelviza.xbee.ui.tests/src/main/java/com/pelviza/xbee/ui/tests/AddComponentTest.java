/*
 * Drives the Add dialog of the XBee editor and checks what the configuration holds afterwards. add
 * registers a one-shot answer for the dialog before pressing "Add ..." on the form body, because
 * the dialog's own event loop keeps the press from returning until the dialog closes. Any other
 * dialog the add raises is answered by a handler that the test registers before it calls add.
 * components reads the editor's component map on the UI thread, keyed by instance name such as
 * led0.
 */
package com.pelviza.xbee.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.xbee.ui.editors.XBeeSmartEditor;
import com.pelviza.xbee.ui.editors.internal.EditComponentsComposite;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;

import java.util.HashMap;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * U2: a component is added with the Add dialog, and the components it depends on come with it.
 * U10: when several components can fill a dependence, the user chooses one.
 */
public class AddComponentTest {

	/** Adds the component with the given catalogue label through the "Add ..." button. */
	static void add(XBeeSmartEditor editor, String label) {
		// Registered first, so the poller finds the dialog while its modal loop runs inside the
		// press below. Only top-level catalogue items are compared, after trimming, and "Add" is
		// still pressed when no label matches.
		Ui.onShell(EditComponentsComposite.ADD_COMPONENT_TITLE, shell -> {
			Tree tree = (Tree) Ui.control(shell, c -> c instanceof Tree);
			for (TreeItem item : tree.getItems()) {
				if (item.getText().trim().equals(label)) {
					tree.setSelection(item);
					Event event = new Event();
					// The event carries the item the way a real tree click would, since
					// setSelection by itself fires no listeners.
					event.item = item;
					tree.notifyListeners(SWT.Selection, event);
				}
			}
			Ui.press(shell, "Add");
		});
		Ui.run(() -> Ui.press(editor.getGraphicEditor().getMainComposite().base.getBody(), "Add ..."));
	}

	static HashMap<String, AbstractXBeeComponent> components(XBeeSmartEditor editor) {
		// Read on the UI thread, because the model belongs to the editor's widgets.
		return Ui.call(() -> editor.getGraphicEditor().getConfigurationContents().getChildren());
	}

	@Test
	public void addsAComponentWithTheComponentItNeeds() {
		// Each test builds its own S2B project and disposes it in finally, so a failed assertion
		// leaves no project behind for the next test.
		IProject project = XBeeProjects.create("u2", XBeeProjects.S2B, XBeeProjects.config(XBeeProjects.S2B));
		try {
			XBeeSmartEditor editor = XBeeProjects.open(project);
			// Answered before the add that raises it; without a handler the modal dialog would
			// stay open and the add would not return.
			Ui.onShell("Component Required", shell -> Ui.press(shell, "OK"));
			add(editor, "LED blinker");

			HashMap<String, AbstractXBeeComponent> components = components(editor);
			// The message lists the keys when the count is wrong.
			assertEquals(2, components.size(), components.keySet().toString());
			assertNotNull(components.get("led0"), "the LED the blinker needs is added first");
			assertEquals("4", components.get("led0").getPinConfigFromID("GPIO out").getSelectedPin());
			assertEquals("led0", components.get("blinker0").getSettingFromID("led").getValue());
			// The needed LED takes the next position, and the blinker the one after it.
			assertEquals(0, components.get("led0").getPosition());
			assertEquals(1, components.get("blinker0").getPosition());
			assertTrue(editor.isDirty());
			// The tree shows both, the one chosen selected.
			Tree tree = Ui.call(() -> editor.getGraphicEditor().getMainComposite().getComponentsViewer().getTree());
			// Compared as a set, so the order of the two tree rows is not checked.
			assertEquals(Set.of("LED ... [led0] [XPins: 4]", "LED blinker ... [blinker0]"),
					Ui.call(() -> Set.of(tree.getItem(0).getText(), tree.getItem(1).getText())));
			assertEquals("blinker0", Ui.call(() -> editor.getGraphicEditor().getMainComposite().name.getText()));
		} finally {
			XBeeProjects.dispose(project);
		}
	}

	@Test
	public void userChoosesWhichComponentFillsADependence() {
		IProject project = XBeeProjects.create("u10", XBeeProjects.S2B, XBeeProjects.config(XBeeProjects.S2B));
		try {
			XBeeSmartEditor editor = XBeeProjects.open(project);
			add(editor, "LED");
			add(editor, "LED");
			// A one-element array lets the dialog handler, a lambda, hand the row count back to
			// the test.
			int[] offered = new int[1];
			// Registered before the blinker is added. With led0 and led1 present, the table should
			// offer both, and led1 is picked rather than the first row.
			Ui.onShell("Dependence Component for blinker0", shell -> {
				Table table = (Table) Ui.control(shell, c -> c instanceof Table);
				offered[0] = table.getItemCount();
				for (int i = 0; i < table.getItemCount(); i++) {
					if (table.getItem(i).getText().equals("LED [led1]")) {
						table.setSelection(i);
						table.notifyListeners(SWT.Selection, new Event());
					}
				}
				Ui.press(shell, "OK");
			});
			add(editor, "LED blinker");

			assertEquals(2, offered[0]);
			assertEquals("led1", components(editor).get("blinker0").getSettingFromID("led").getValue());
		} finally {
			XBeeProjects.dispose(project);
		}
	}
}
