/*
 * Edits table element settings: column 0 edits the label and column 1 the value. The label type or
 * the setting type decides the editor: type 5 gets a combo of the setting's possible values, type
 * 1 a True/False combo, and other types get no cell editor. getValue turns the stored string into
 * a combo index and setValue turns the chosen index back into a string, so both must use the same
 * value lists in the same order. After every change the row is updated and the
 * AbstractSettingListControl stored as the table's data is refreshed.
 */
package com.pelviza.xbee.ui.editors.providers;

import com.pelviza.xbee.ui.editors.models.AbstractSettingListControl;
import com.pelviza.xbee.ui.editors.models.ComponentSetting;
import com.pelviza.xbee.ui.editors.models.TableElementSetting;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;

/**
 * EditingSupport provider class for the table element settings table.
 *
 */
public class SettingEditingSupport extends EditingSupport {

	/**
	 * Column handled by this instance: 0 for the label, 1 for the value.
	 */
	private int column;
	private ColumnViewer viewer;
	/**
	 * Reassigned on each getCellEditor call for columns 0 and 1; null leaves the cell without an
	 * editor.
	 */
	private CellEditor editor;
	/**
	 * Index 0 stands for true and index 1 for false, matching the indexes getValue returns for
	 * boolean settings.
	 */
	private String[] boolValues = new String[]{"True","False"};
	
	public SettingEditingSupport(ColumnViewer viewer, int column) {
		super(viewer);
		this.column = column;
		this.viewer = viewer;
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
		if(element instanceof ComponentSetting){
			// Elements are treated as TableElementSetting, since the label type and label values
			// are read from it.
			TableElementSetting setting = (TableElementSetting)element;
			switch(column){
			case 0: //Label
					switch(setting.getLabelType()){
					case 5: //Combo
						// The possible values are copied into an array in list order, so combo
						// indexes match the list positions used by getValue and setValue.
						String[] possibleValues = new String[setting.getLabelPossibleValues().size()];
						String[] values = setting.getLabelPossibleValues().toArray(possibleValues);
						editor = new ComboBoxCellEditor(((TableViewer)viewer).getTable(), values);
						break;
					case 1: //Boolean
						editor = new ComboBoxCellEditor(((TableViewer)viewer).getTable(), boolValues);
						break;
					default:
						editor = null;
						break;
					}
				break;
			case 1: //Value
				switch(setting.getType()){
				case 5: //Combo
						String[] possibleValues = new String[setting.getPossibleValues().size()];
						String[] values = setting.getPossibleValues().toArray(possibleValues);
						editor = new ComboBoxCellEditor(((TableViewer)viewer).getTable(), values);
						break;
					case 1: //Boolean
						editor = new ComboBoxCellEditor(((TableViewer)viewer).getTable(), boolValues);
						break;
					default:
						editor = null;
						break;
					}
				break;
			default:
				break;
			}
		}
		return editor;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.EditingSupport#getValue(java.lang.Object)
	 */
	@Override
	protected Object getValue(Object element) {
		TableElementSetting setting = (TableElementSetting)element;
		switch(column){
		case 0: //Label
			switch(setting.getLabelType()){
			case 5: //Combo
				String[] possibleValues = new String[setting.getLabelPossibleValues().size()];
				String[] values = setting.getLabelPossibleValues().toArray(possibleValues);
				for(int i = 0 ; i < values.length ; i++){
					// Matching ignores case; a label not found among the values selects index 0,
					// the first entry.
					if(setting.getLabel().equalsIgnoreCase(values[i])){
						return i;
					}
				}
				return 0;
			case 1: //Boolean
				// "true", "yes" and "on" in any case map to index 0; any other text maps to 1, so
				// saving writes back "True" or "False", for example "ON" becomes "True".
				if (setting.getLabel().equalsIgnoreCase("true") || setting.getLabel().equalsIgnoreCase("yes") || setting.getLabel().equalsIgnoreCase("on"))
					return 0;
				return 1;
			default:
				return setting.getLabel().toString();
			}
		case 1: //Value
			switch(setting.getType()){
			case 5: //Combo
				String[] possibleValues = new String[setting.getPossibleValues().size()];
				String[] values = setting.getPossibleValues().toArray(possibleValues);
				for(int i = 0 ; i < values.length ; i++){
					// Same lookup as for the label, against the value's own possible values.
					if(setting.getValue().equalsIgnoreCase(values[i])){
						return i;
					}
				}
				return 0;
			case 1: //Boolean
				if (setting.getValue().equalsIgnoreCase("true") || setting.getValue().equalsIgnoreCase("yes") || setting.getValue().equalsIgnoreCase("on"))
					return 0;
				return 1;
			default:
				return setting.getValue().toString();
			}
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
		TableElementSetting setting = (TableElementSetting)element;
		switch(column){
		case 0: //Label
			switch(setting.getLabelType()){
			case 5: //Combo
				String[] possibleValues = new String[setting.getLabelPossibleValues().size()];
				String[] values = setting.getLabelPossibleValues().toArray(possibleValues);
				// A negative index, as the combo cell editor reports when its text matches no
				// item, leaves the label unchanged.
				if ((Integer)value >= 0)
					setting.setLabel(values[((Integer)value)]);
				break;
			case 1: //Boolean
				if ((Integer)value >= 0)
					setting.setLabel(boolValues[(Integer)value]);
				break;
			default:
				// Any other label type stores the value's string form.
				setting.setLabel(String.valueOf(value));
				break;
			}
			break;
		case 1: //Value
			switch(setting.getType()){
			case 5: //Combo
				String[] possibleValues = new String[setting.getPossibleValues().size()];
				String[] values = setting.getPossibleValues().toArray(possibleValues);
				if ((Integer)value >= 0)
					setting.setValue(values[((Integer)value)]);
				break;
			case 1: //Boolean
				if ((Integer)value >= 0)
					setting.setValue(boolValues[(Integer)value]);
				break;
			default:
				setting.setValue(String.valueOf(value));
				break;
			}
			break;
		default:
			break;
		}
		// Refreshes the edited row, then asks the owning list control to refresh; the table's data
		// must hold an AbstractSettingListControl.
		viewer.update(element, null); 
		((AbstractSettingListControl) ((Table)viewer.getControl()).getData()).refreshControl();
	}

}
