/*
 * Provides cell editing for a pin configuration table: column 1 picks a pin from a read-only combo
 * and column 2 toggles the dynamic flag with a checkbox. getCellEditor stores the editor it builds
 * in a field, and getValue and setValue read that combo's items to convert between index and pin
 * name, so they depend on getCellEditor having run for the same edit. setValue hands pin changes
 * to Resolutor, marks the graphic editor dirty on success, and afterwards re-selects in the tree
 * what the settings area showed before the edit.
 */
package com.pelviza.xbee.editor.ui.editors.providers;

import com.pelviza.workbench.graphiceditor.ui.editors.AbstractGraphicEditor;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.xbee.editor.XBeeEditorPlugin;
import com.pelviza.xbee.editor.ui.editors.models.PinConfig;
import com.pelviza.xbee.editor.ui.editors.util.Resolutor;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Implements the editing of Pin configurations
 * 
 *
 */
public class PinEditingSupport extends EditingSupport {

	/**
	 * Fixed at construction; selects which of the switch branches below applies.
	 */
	private int column;
	private ColumnViewer viewer;
	/**
	 * Shared across calls; disposed before each replacement so only the newest editor stays alive.
	 */
	private CellEditor editor;
	/**
	 * Graphic editor that receives dirty flags, label refreshes and selection updates.
	 */
	private AbstractGraphicEditor Editor;
	
	public PinEditingSupport(ColumnViewer viewer, int column, AbstractGraphicEditor Editor) {
		super(viewer);
		this.column = column;
		this.viewer = viewer;
		this.Editor = Editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		if(element instanceof PinConfig) {
			PinConfig pinConfig = (PinConfig)element;
			switch (column) {
			case 1:
				ArrayList<String> possibleValues = new ArrayList<String>();
				HashMap<String, AbstractElement> componentsToNotInclude = new HashMap<String, AbstractElement>();
				componentsToNotInclude.put(pinConfig.getElement().getName(), pinConfig.getElement());
				// Resolutor is set up by a static call, so the categories are set right before the
				// locked-pin query that follows.
				Resolutor.setCategories(pinConfig.getElement().getCategory());
				ArrayList<String> lockedPins = Resolutor.getProjectLockedPins();
				for(String pin: pinConfig.getPins()) {
					// A pin is offered when it is not locked, or when it is this config's current
					// pin, so the current choice stays listable; e.g. pins D0, D1, D2 with D1
					// locked and D0 selected give D0, D2.
					if( !lockedPins.contains(pin) || pinConfig.getSelectedPin().equals(pin)) {
						possibleValues.add(pin);
					}
				}
				String values[] = new String[possibleValues.size()];
				for (int i = 0; i < possibleValues.size(); i++) {
					values[i] = possibleValues.get(i);
				}
				if(editor != null) editor.dispose();
				editor = new ComboBoxCellEditor(((TableViewer) viewer).getTable(), values, SWT.READ_ONLY);

				// The combo is usable only when the config is both editable and dynamic.
				editor.getControl().setEnabled(pinConfig.isEditable() & pinConfig.isDynamic());
				((CCombo) editor.getControl()).setVisibleItemCount(8);
				((CCombo) editor.getControl()).addSelectionListener(new SelectionAdapter() {
						// Moving focus to the table after a pick makes the combo lose focus, which
						// applies the choice at once.
						public void widgetSelected(SelectionEvent e) {
							((CCombo) editor.getControl()).getParent().forceFocus();
						}
				});
				

				break;
			case 2:
				// Non-editable configs return null, so their checkbox cell cannot be edited.
				if(pinConfig.isEditable()) {
					if(editor != null) editor.dispose();
					editor = new CheckboxCellEditor(((TableViewer) viewer).getTable());
				} else
					return null;
				break;
			default:
				break;
			}
		}

		return editor;
	}

	@Override
	protected Object getValue(Object element) {
		PinConfig pinConfig = (PinConfig)element;
		switch (column) {
		case 1:
			// The items of the combo built for this edit are read, so indices match the list
			// setValue will see.
			String[] items = ((ComboBoxCellEditor) editor).getItems();
			// An empty combo reports index 0.
			if (items.length == 0) 
				return 0;
			// Index of the current pin in the combo; e.g. items D0, D2 with D2 selected give 1.
			for (int i = 0; i < items.length; i++) {
				if (pinConfig.getSelectedPin().equals(items[i])) {
					return i;
				}
			}
		case 2:
			return pinConfig.isDynamic();
		default:
			return null;
		}
	}

	@Override
	protected void setValue(Object element, Object value) {
		// Captured before any change so the same tree selection can be restored at the end.
		Object selectedObject = this.Editor.getMainComposite().getSettingsArea().getData();
		PinConfig pinConfig = (PinConfig)element;
		switch (column) {
		case 1:
			String[] items = ((ComboBoxCellEditor) editor).getItems();
			// The value is an index into the items of the combo built for this edit.
			String newPin = items[((Integer) value).intValue()];
			String oldPin = pinConfig.getSelectedPin();
			// Choosing the same pin returns early, skipping the dirty flag, label refresh and
			// selection restore.
			if(oldPin.equals(newPin)) {
				return;
			} else {
				
				// On failure the old pin is put back, and the dialog is shown only when the user
				// did not cancel the resolution.
				if(!Resolutor.resolvePinModification(pinConfig, newPin, this.Editor.getCategories())) {
					if (!Resolutor.getActionCanceled()) {
						MessageDialog.openInformation(XBeeEditorPlugin.getStandardDisplay().getActiveShell(),
								"Pin change Error", "The editor could not find any pin re-assignation alternative "
								+ "in the project to change the pin value. Pin has returned to its previous state.");
					}
					pinConfig.setSelectedPin(oldPin);
				} else {
					this.Editor.setDirty(true);
				}
				// Labels are refreshed in both outcomes, since pins of other elements may have
				// been reassigned.
				this.Editor.refreshTreeLabels();
			}
			break;
		case 2:
			pinConfig.setDynamic((Boolean) value);
			this.Editor.setDirty(true);
			break;
		default:
			break;
		}
		
		// A selected setting is looked up again by ID on the pin's element; a selected element is
		// reselected directly.
		if (selectedObject instanceof AbstractElementSetting) {
			this.Editor.getMainComposite().updateTreeSelection(pinConfig.getElement().getSettingFromID(
					((AbstractElementSetting)selectedObject).getID()));
		} else if (selectedObject instanceof AbstractElement) {
			this.Editor.getMainComposite().updateTreeSelection(pinConfig.getElement());
		}
		
	}

}
