package com.pelviza.xbee.ui.editors.providers;

import com.pelviza.xbee.ui.XBeeUIImages;
import com.pelviza.xbee.ui.editors.models.XBeePinConfig;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;

/**
 * Draws the "Locked" column of the pins table as a check box centred in its cell: checked when
 * the pin is locked (not dynamic), unchecked when the resolver may move it, and checked but
 * disabled when the pin is fixed by the component.
 */
public class CenteredImageLabelProvider extends OwnerDrawLabelProvider {

	/**
	 * Returns the check box image of the given pin configuration.
	 * 
	 * @param element The pin configuration of the row.
	 * @return The image to draw.
	 */
	private Image getImage(Object element) {
		// Rows are assumed to be pin configurations.
		XBeePinConfig pinConfig = (XBeePinConfig) element;
		// Editability is checked first, so a fixed pin shows the disabled box whatever its dynamic
		// flag says.
		if (!pinConfig.isEditable())
			return XBeeUIImages.getImage("IMG_OBJECT_CHECKBOX_CHECKED_DISABLED");
		if (pinConfig.isDynamic())
			return XBeeUIImages.getImage("IMG_OBJECT_CHECKBOX_UNCHECKED");
		return XBeeUIImages.getImage("IMG_OBJECT_CHECKBOX_CHECKED");
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.OwnerDrawLabelProvider#measure(org.eclipse.swt.widgets.Event, java.lang.Object)
	 */
	@Override
	protected void measure(Event event, Object element) {
		// The cell is measured to the image, so the table leaves room for the whole box.
		Rectangle bounds = getImage(element).getBounds();
		event.setBounds(new Rectangle(event.x, event.y, bounds.width, bounds.height));
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.OwnerDrawLabelProvider#paint(org.eclipse.swt.widgets.Event, java.lang.Object)
	 */
	@Override
	protected void paint(Event event, Object element) {
		Image image = getImage(element);
		// Only works in a table: event.item must be a TableItem, and event.index is the column
		// being drawn.
		Rectangle cell = ((TableItem) event.item).getBounds(event.index);
		Rectangle bounds = image.getBounds();
		// Example: a cell 60 wide and an image 16 wide give an x offset of 22. When the cell is
		// smaller than the image, the max keeps the image at the cell's top left.
		event.gc.drawImage(image, cell.x + Math.max(0, (cell.width - bounds.width) / 2),
				cell.y + Math.max(0, (cell.height - bounds.height) / 2));
	}
}
