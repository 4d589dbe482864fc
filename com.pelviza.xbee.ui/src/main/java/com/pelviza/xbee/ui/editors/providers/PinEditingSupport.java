/*
 * Edits the pin table: column 1 picks a component's pin from a read-only combo and column 2
 * toggles whether the pin is dynamic. The single editor field is shared by getCellEditor, getValue
 * and setValue, so getCellEditor must run first for the same row; getValue and setValue translate
 * between the pin and an index into that editor's current items. A pin change is delegated to
 * XBeeResolutor, which may reassign pins across the project; afterwards the editor is marked dirty
 * on success, tree labels refresh, and the tree selection is restored.
 */
package com.pelviza.xbee.ui.editors.providers;

import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.XBeeGraphicEditor;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.ComponentSetting;
import com.pelviza.xbee.ui.editors.models.XBeePinConfig;
import com.pelviza.xbee.ui.editors.utils.XBeeResolutor;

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
 * EditingSupport provider class for the pins table.
 *
 */
public class PinEditingSupport extends EditingSupport {

	/**
	 * Column index this instance handles: 1 is the pin column and 2 the dynamic column.
	 */
	private int column;
	private ColumnViewer viewer;
	/**
	 * The most recently built cell editor; it is disposed before a new one replaces it.
	 */
	private CellEditor editor;
	/**
	 * Supplies the configuration contents, the dirty flag, tree label refresh and the settings
	 * area used after a change.
	 */
	private XBeeGraphicEditor xbeeEditor;
	
	public PinEditingSupport(ColumnViewer viewer, int column, XBeeGraphicEditor xbeeEditor) {
		super(viewer);
		this.column = column;
		this.viewer = viewer;
		this.xbeeEditor = xbeeEditor;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.EditingSupport#canEdit(java.lang.Object)
	 */
	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.EditingSupport#getCellEditor(java.lang.Object)
	 */
	@Override
	protected CellEditor getCellEditor(Object element) {
		if(element instanceof XBeePinConfig){
			XBeePinConfig pinConfig = (XBeePinConfig)element;
			switch(column){
			case 1: //Pin
				ArrayList<String> possibleValues = new ArrayList<String>();
				HashMap<String, AbstractXBeeComponent> componentsToNotInclude = new HashMap<String, AbstractXBeeComponent>();
				componentsToNotInclude.put(pinConfig.getComponent().getName(), pinConfig.getComponent());
				// The resolver is pointed at this component's configuration before the locked pins
				// are read, so the locked list comes from the right project.
				XBeeResolutor.setConfigurationContents(pinConfig.getComponent().getConfigurationContent());
				ArrayList<String> lockedPins = XBeeResolutor.getProjectLockedPins();
				// Offer only the pins not locked by other components, plus the current one.
				for(String pin : pinConfig.getPins()){
					// For pins "P0", "P1", "P2" with "P1" and "P2" locked and "P2" selected, the
					// offered values are "P0" and "P2".
					if(lockedPins.contains(pin) && !pinConfig.getSelectedPin().equals(pin)) continue;
					possibleValues.add(pin);
				}
				String[] values = new String[possibleValues.size()];
				for(int i = 0; i < possibleValues.size() ; i++){
					values[i] = possibleValues.get(i);
				}
				if(editor != null) editor.dispose();
				editor = new ComboBoxCellEditor(((TableViewer)viewer).getTable(), values, SWT.READ_ONLY);
				// The combo is usable only when the pin is both editable and dynamic; otherwise it
				// is shown but cannot change.
				editor.getControl().setEnabled(pinConfig.isEditable() & pinConfig.isDynamic());
				((CCombo) editor.getControl()).setVisibleItemCount(8);
				((CCombo) editor.getControl()).addSelectionListener(new SelectionAdapter(){
					// Moving focus to the combo's parent right after a pick makes the cell editor
					// lose focus, which ends the edit and applies the chosen index.
					@Override
					public void widgetSelected(SelectionEvent e) {
						((CCombo) editor.getControl()).getParent().forceFocus();
					}
				});
				return editor;
			case 2: //Dynamic
				// Non-editable pins get no checkbox editor, so their dynamic flag cannot be
				// changed here.
				if(pinConfig.isEditable()){
					if(editor != null) editor.dispose();
					editor = new CheckboxCellEditor(((TableViewer)viewer).getTable());
					return editor;
				}else
					return null;
			default:
				break;
			}
		}
		// For other columns or elements the previously built editor, possibly null, is returned
		// unchanged.
		return editor;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.EditingSupport#getValue(java.lang.Object)
	 */
	@Override
	protected Object getValue(Object element) {
		XBeePinConfig pinConfig = (XBeePinConfig)element;
		switch(column){
		case 1: //Pin
			// The items of the combo built for this edit are read, so indexes match the filtered
			// list offered to the user.
			String[] items = ((ComboBoxCellEditor) editor).getItems();
			// With no items the index 0 is returned.
			if(items.length == 0) return 0;
			for(int i = 0 ; i < items.length ; i++){
				// The index is the selected pin's position in the filtered list, for example 1 for
				// "P2" among "P0", "P2".
				if(pinConfig.getSelectedPin().equals(items[i])){
					return i;
				}
			}
			return pinConfig.isDynamic();
		case 2: //Dynamic
			return pinConfig.isDynamic();
		default:
			return null;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.EditingSupport#setValue(java.lang.Object, java.lang.Object)
	 */
	@Override
	protected void setValue(Object element, Object value) {
		// The settings-area selection is read before any change so it can be selected again after
		// the refresh.
		Object selectedObject = xbeeEditor.getMainComposite().getSettingsArea().getData();
		XBeePinConfig pinConfig = (XBeePinConfig) element;
		switch(column){
		case 1: //Pin
			String[] items = ((ComboBoxCellEditor) editor).getItems();
			// The value is the combo index, mapped back through the same items built in
			// getCellEditor.
			String newPin = items[(Integer)value];
			String oldPin = pinConfig.getSelectedPin();
			// Choosing the current pin again leaves everything untouched, including the dirty
			// flag.
			if(oldPin.equals(newPin)) return;
			if(XBeeResolutor.resolvePinModification(pinConfig, newPin, xbeeEditor.getConfigurationContents())){
				xbeeEditor.setDirty(true);
			}else{
				// The message is skipped when the resolution was cancelled; in either failure case
				// the old pin is restored.
				if(!XBeeResolutor.getActionCanceled()){
					MessageDialog.openInformation(XBeeUIPlugin.getStandardDisplay().getActiveShell(), "Pin change Error", "The editor could not find any pin re-assignation alternative in the project to change the pin value. Pin has returned to its previous state.");
				}
				pinConfig.setSelectedPin(oldPin);
			}
			// Labels are refreshed after success and failure alike, since the tree text lists each
			// component's used pins.
			xbeeEditor.refreshTreeLabels();
			break;
		case 2: //Dynamic
			pinConfig.setDynamic((Boolean)value);
			xbeeEditor.setDirty(true);
			break;
		}
		if(selectedObject instanceof ComponentSetting){
			// A selected setting is looked up again by ID on the pin's component, so the selection
			// points at that component's current setting object.
			xbeeEditor.getMainComposite().updateTreeSelection(pinConfig.getComponent().getSettingFromID(((ComponentSetting)selectedObject).getID()));
		}else if(selectedObject instanceof AbstractXBeeComponent){
			xbeeEditor.getMainComposite().updateTreeSelection(pinConfig.getComponent());
		}
	}

}
