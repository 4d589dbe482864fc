package com.pelviza.workbench.ui;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A table layout that installs itself on its table and distributes the
 * table width again among the columns every time the table is resized:
 * weight columns share it by weight and never get narrower than their
 * minimum width.
 */
public class AutoResizeTableLayout extends TableLayout implements ControlListener {

	// Variables.
	private final Table table;
	private final ArrayList<ColumnLayoutData> columns = new ArrayList<ColumnLayoutData>();
	private boolean autoSizing = false;

	/**
	 * Creates the layout and sets it as the layout of the given table.
	 * 
	 * @param table The table whose columns are sized.
	 */
	public AutoResizeTableLayout(Table table) {
		this.table = table;
		// The layout listens to its own table so that it redoes the widths on every resize.
		table.addControlListener(this);
		table.setLayout(this);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.TableLayout#addColumnData(org.eclipse.jface.viewers.ColumnLayoutData)
	 */
	@Override
	public void addColumnData(ColumnLayoutData data) {
		columns.add(data);
		super.addColumnData(data);
	}

	@Override
	public void controlMoved(ControlEvent e) {
	}

	@Override
	public void controlResized(ControlEvent e) {
		// Setting the column widths may resize the table again.
		if (autoSizing)
			return;
		// This flag stops the nested resize events caused by setWidth from sizing the columns
		// again.
		autoSizing = true;
		try {
			autoSizeColumns();
		} finally {
			autoSizing = false;
		}
	}

	/**
	 * Sets the width of every column from its layout data and the current
	 * width of the table.
	 */
	private void autoSizeColumns() {
		int width = table.getClientArea().width;
		// Sizing is skipped while the table has no real width yet, as before its first layout.
		if (width <= 1)
			return;
		TableColumn[] tableColumns = table.getColumns();
		// Only indexes with both layout data and a table column are sized. Non-weight data such as
		// ColumnPixelData is left untouched here.
		int size = Math.min(columns.size(), tableColumns.length);
		int totalWeight = 0;
		for (int i = 0; i < size; i++) {
			if (columns.get(i) instanceof ColumnWeightData)
				totalWeight += ((ColumnWeightData)columns.get(i)).weight;
		}
		for (int i = 0; i < size; i++) {
			if (columns.get(i) instanceof ColumnWeightData) {
				ColumnWeightData weightData = (ColumnWeightData)columns.get(i);
				// Each column gets its share of the client width: weights 1 and 3 at 400 pixels
				// give 100 and 300. Integer division may leave a few pixels unused.
				int weightWidth = totalWeight == 0 ? 0 : weightData.weight * width / totalWeight;
				tableColumns[i].setWidth(Math.max(weightWidth, weightData.minimumWidth));
			}
		}
	}
}
