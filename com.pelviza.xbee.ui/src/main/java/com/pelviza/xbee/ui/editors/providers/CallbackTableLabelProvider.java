package com.pelviza.xbee.ui.editors.providers;

import com.pelviza.xbee.ui.XBeeUIImages;
import com.pelviza.xbee.ui.editors.models.CodeSnippet;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider of the events table: column 0 shows the callback icon and column 1 the name of
 * the callback. Column 2 holds the "Go to code..." link, placed over the cell by the widgets
 * manager.
 */
public class CallbackTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Every row shows the same icon.
		if (columnIndex == 0)
			return XBeeUIImages.getImage("IMG_OBJECT_CALLBACK");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Rows are assumed to be CodeSnippet instances. Columns 0 and 2 get no text: column 0
		// shows only the icon, and the link covers column 2.
		if (columnIndex == 1)
			return ((CodeSnippet) element).getName();
		return null;
	}
}
