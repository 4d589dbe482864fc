package com.pelviza.xbee.editor.ui.editors.providers;

import com.pelviza.xbee.editor.ui.editors.models.PinConfig;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider of the pins table: the name of each pin of the element and the module pin it
 * uses. The "Locked" column is drawn by {@link CenteredImageLabelProvider}.
 */
public class PinTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// The cast assumes every element is a PinConfig.
		PinConfig pinConfig = (PinConfig) element;
		// Column 0 and any column after 2 get no text.
		if (columnIndex == 1)
			return pinConfig.getName();
		if (columnIndex == 2)
			return pinConfig.getSelectedPin();
		return null;
	}
}
