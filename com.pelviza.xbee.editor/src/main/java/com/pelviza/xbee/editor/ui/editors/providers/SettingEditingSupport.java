/*
 * Edits table-style element settings in two columns: column 0 changes a setting's label and column
 * 1 its value, each guided by its own type code (label type and value type). Boolean and constant
 * types get combo editors whose indices map into boolValues or into the setting's possible values;
 * getValue converts the stored text to an index and setValue converts the chosen index back to
 * text. Other types get no editor here, and getValue and setValue pass plain strings for them.
 * After each change the row is repainted and the list control that owns the table is refreshed.
 */
package com.pelviza.xbee.editor.ui.editors.providers;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractSettingListControl;
import com.pelviza.workbench.graphiceditor.ui.editors.providers.AbstractSettingEditingSupport;
import com.pelviza.xbee.editor.ui.editors.models.TableElementSetting;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;

/**
 * Implements the editing of Element settings. Extends from
 * AbstractSettingEditingSupport.
 * 
 * 
 */
public class SettingEditingSupport extends AbstractSettingEditingSupport {

	public SettingEditingSupport(ColumnViewer viewer, int column) {
		super(viewer, column);
	}

	// Setting types: 1 = boolean, 5 = constant (list of possible values)
	@Override
	protected CellEditor getCellEditor(Object element) {
		if (element instanceof AbstractElementSetting) {
			TableElementSetting setting = (TableElementSetting) element;
			switch (column) {
			case 0:
				switch (setting.getLabelType()) {
				case 1:
					// setValue maps the chosen index back through the same boolValues array.
					editor = new ComboBoxCellEditor(((TableViewer) viewer).getTable(), boolValues);
					break;
				case 5:
					String[] possibleValues = new String[setting
							.getLabelPossibleValues().size()];
					String[] values = setting.getLabelPossibleValues()
							.toArray(possibleValues);
					editor = new ComboBoxCellEditor(((TableViewer) viewer).getTable(), values);
					break;
				default:
					// With a null editor this label cell cannot be edited.
					editor = null;
					break;
				}
				break;
			case 1:
				switch (setting.getType()) {
				case 1:
					editor = new ComboBoxCellEditor(((TableViewer) viewer).getTable(), boolValues);
					break;
				case 5:
					String[] possibleValues = new String[setting
							.getPossibleValues().size()];
					String[] values = (String[]) setting.getPossibleValues()
							.toArray(possibleValues);
					editor = new ComboBoxCellEditor(((TableViewer) viewer).getTable(), values);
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
		// For columns other than 0 and 1, whatever editor was stored earlier is returned.
		return editor;
	}

	@Override
	protected Object getValue(Object element) {
		TableElementSetting setting = (TableElementSetting) element;
		switch (column) {
		case 0:
			switch (setting.getLabelType()) {
			case 1:
				// "true", "yes" or "on" in any case give index 0, any other text gives 1.
				if (setting.getLabel().equalsIgnoreCase("true")
						|| setting.getLabel().equalsIgnoreCase("yes")
						|| setting.getLabel().equalsIgnoreCase("on")) {
					return 0;
				} else {
					return 1;
				}
			case 5:
				String[] possibleValues = new String[setting
						.getLabelPossibleValues().size()];
				String[] values = setting.getLabelPossibleValues()
						.toArray(possibleValues);
				// Case-insensitive lookup; e.g. label "fast" with values Slow, Fast gives 1, and
				// no match falls back to 0.
				for (int i = 0; i < values.length; i++) {
					if (setting.getLabel().equalsIgnoreCase(values[i])) {
						return i;
					}
				}
				return 0;
			default:
				// Other label types hand over the raw label text.
				return setting.getLabel().toString();
			}
		case 1:
			switch (setting.getType()) {
			case 1:
				if (setting.getValue().equalsIgnoreCase("true")
						|| setting.getValue().equalsIgnoreCase("yes")
						|| setting.getValue().equalsIgnoreCase("on")) {
					return 0;
				} else {
					return 1;
				}
			case 5:
				String[] possibleValues = new String[setting
						.getPossibleValues().size()];
				String[] values = (String[]) setting.getPossibleValues()
						.toArray(possibleValues);
				for (int i = 0; i < values.length; i++) {
					if (setting.getValue().equalsIgnoreCase(values[i])) {
						return i;
					}
				}
				return 0;
			default:
				return setting.getValue().toString();
			}
		default:
			return null;
		}
	}

	@Override
	protected void setValue(Object element, Object value) {
		TableElementSetting setting = (TableElementSetting) element;
		switch (column) {
		case 0:
			switch (setting.getLabelType()) {
			case 1:
				// A negative index, as the combo reports when no item is selected, leaves the
				// label unchanged.
				if ((Integer) value >= 0) {
					setting.setLabel(boolValues[(Integer) value]);
				}
				break;
			case 5:
				String[] possibleValues = new String[setting
						.getLabelPossibleValues().size()];
				String[] values = setting.getLabelPossibleValues()
						.toArray(possibleValues);
				if ((Integer) value >= 0) {
					setting.setLabel(values[(Integer) value]);
				}
				break;
			default:
				// Other label types store the edited value as text.
				setting.setLabel(String.valueOf(value));
				break;
			}
			break;
		case 1:
			switch (setting.getType()) {
			case 1:
				if ((Integer) value >= 0) {
					setting.setValue(boolValues[(Integer) value]);
				}
				break;
			case 5:
				String[] possibleValues = new String[setting
						.getPossibleValues().size()];
				String[] values = (String[]) setting.getPossibleValues()
						.toArray(possibleValues);
				if ((Integer) value >= 0) {
					// The index refers to the same possible-values order that getValue searched.
					setting.setValue(values[(Integer) value]);
				}
				break;
			default:
				setting.setValue(String.valueOf(value));
				break;
			}
			break;
		default:
			break;
		}
		// The table's data must be the AbstractSettingListControl that owns it, or this cast
		// fails.
		getViewer().update(element, null);
		((AbstractSettingListControl) ((Table) viewer.getControl()).getData())
				.refreshControl();
	}
}
