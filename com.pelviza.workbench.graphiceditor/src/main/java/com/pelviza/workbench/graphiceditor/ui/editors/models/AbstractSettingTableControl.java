package com.pelviza.workbench.graphiceditor.ui.editors.models;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Control that shows the entries of a table setting: identifier and value columns, edited in
 * place. New rows are added by the subclasses.
 */
public abstract class AbstractSettingTableControl extends AbstractSettingListControl {

	public AbstractSettingTableControl(Composite parent, int style, AbstractElementSetting setting, int horizontalSpan) {
		super(parent, style, setting, horizontalSpan);
	}

	@Override
	protected void createTable(Composite parent) {
		elementsTable = createTableViewer(parent, true);
		String[] titles = {"Identifier", "Value"};
		// The loop index is the column number, so "Identifier" is column 0 and "Value" column 1,
		// as createEditingSupport expects; reordering the titles swaps the editors.
		for (int column = 0; column < titles.length; column++) {
			TableViewerColumn viewerColumn = new TableViewerColumn(elementsTable, SWT.LEFT);
			viewerColumn.getColumn().setText(titles[column]);
			viewerColumn.getColumn().setWidth(200);
			viewerColumn.setEditingSupport(createEditingSupport(elementsTable, column));
		}
		elementsTable.setLabelProvider(new SettingListLabelProvider());
		// Each child of the table setting is one row of the table.
		elementsTable.setInput(setting.getChildren());
	}

	@Override
	public String getButtonsElementName() {
		// Only with exactly one template setting do the buttons take its label; with none or
		// several they say "setting".
		if (setting.hasTemplateSettings() && setting.getTemplateSettings().size() == 1)
			return setting.getTemplateSettings().get(0).getLabel();
		return "setting";
	}

	/**
	 * Rows of a table are edited in place; editing one opens it in the elements tree.
	 */
	@Override
	protected void handleEditPressed() {
		if (selectedElement != null)
			changeTreeViewerSelection(selectedElement);
	}

	/**
	 * Creates the editing support of a column of the table.
	 * 
	 * @param viewer The table viewer.
	 * @param column 0 for the identifier, 1 for the value.
	 * @return The editing support.
	 */
	protected abstract EditingSupport createEditingSupport(ColumnViewer viewer, int column);
}
