package com.pelviza.xbee.editor.ui.editors.providers;

import com.pelviza.xbee.editor.ui.XBeeEditorUIImages;
import com.pelviza.xbee.editor.ui.editors.models.CodeSnippet;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider of the events table: the callback icon and the name of each callback. The link
 * column holds a hyperlink control.
 */
public class CallbackTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Column 0 shows only the icon and column 1 only the name. Other columns, such as the link
		// column, get neither.
		if (columnIndex == 0)
			return XBeeEditorUIImages.getImage(XBeeEditorUIImages.IMG_OBJECT_CALLBACK);
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// The cast assumes every element is a CodeSnippet.
		if (columnIndex == 1)
			return ((CodeSnippet) element).getName();
		return null;
	}
}
