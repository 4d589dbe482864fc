package com.pelviza.xbee.ui.editors.providers;

import com.pelviza.xbee.ui.XBeeUIImages;
import com.pelviza.xbee.ui.editors.models.XBeePinConfig;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider of the pins table: column 0 shows the XBee icon, column 1 the name of the
 * component pin and column 2 the XBee pin selected for it. Column 3 (Locked) is drawn by
 * {@link CenteredImageLabelProvider}.
 */
public class PinTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Every row shows the same icon.
		if (columnIndex == 0)
			return XBeeUIImages.getImage("OBJECT_XBEE_ICON");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Rows are assumed to be XBeePinConfig instances.
		XBeePinConfig pinConfig = (XBeePinConfig) element;
		switch (columnIndex) {
		case 1:
			return pinConfig.getName();
		case 2:
			// A pin that the resolver has not assigned yet shows empty.
			return pinConfig.getSelectedPin() == null ? "" : pinConfig.getSelectedPin();
		// Column 0 shows only the icon and column 3 is drawn elsewhere, so neither gets text here.
		default:
			return null;
		}
	}
}
