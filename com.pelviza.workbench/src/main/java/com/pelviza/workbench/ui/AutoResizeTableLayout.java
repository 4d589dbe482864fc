package com.pelviza.workbench.ui;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A table layout that installs itself on its table and distributes the
 * table width again among the columns every time the table is resized:
 * pixel columns keep their width, weight columns share the rest by weight
 * and never get narrower than their minimum width.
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
		if (width <= 1)
			return;
		TableColumn[] tableColumns = table.getColumns();
		int size = Math.min(columns.size(), tableColumns.length);
		int[] widths = new int[size];
		int fixedWidth = 0;
		int totalWeight = 0;
		for (int i = 0; i < size; i++) {
			ColumnLayoutData data = columns.get(i);
			if (data instanceof ColumnPixelData) {
				widths[i] = ((ColumnPixelData)data).width;
				fixedWidth += widths[i];
			} else if (data instanceof ColumnWeightData)
				totalWeight += ((ColumnWeightData)data).weight;
		}
		int freeWidth = Math.max(0, width - fixedWidth);
		for (int i = 0; i < size; i++) {
			ColumnLayoutData data = columns.get(i);
			if (data instanceof ColumnWeightData) {
				ColumnWeightData weightData = (ColumnWeightData)data;
				int weightWidth = totalWeight == 0 ? 0 : weightData.weight * freeWidth / totalWeight;
				widths[i] = Math.max(weightWidth, weightData.minimumWidth);
			}
			tableColumns[i].setWidth(widths[i]);
		}
	}
}
