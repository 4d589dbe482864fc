package com.pelviza.workbench.graphiceditor.ui.editors.providers;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * Editing support of a column of a table setting: column 0 edits the identifier of the entries,
 * column 1 their value.
 */
public abstract class AbstractSettingEditingSupport extends EditingSupport {

	protected int column;
	protected ColumnViewer viewer;
	protected CellEditor editor;
	protected String[] boolValues = new String[] {"True", "False"};

	public AbstractSettingEditingSupport(ColumnViewer viewer, int column) {
		super(viewer);
		this.viewer = viewer;
		this.column = column;
	}

	@Override
	protected boolean canEdit(Object element) {
		// Every cell of both columns is editable unless a subclass overrides this.
		return true;
	}
}
