package com.pelviza.xbee.editor.ui.editors.providers;

import com.pelviza.workbench.graphiceditor.ui.GraphicEditorUIImages;
import com.pelviza.xbee.editor.ui.editors.models.PinConfig;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;

/**
 * Draws, centred in the "Locked" column of the pins table, a checked box for a pin that the editor
 * may not move (not dynamic) and an empty one for the others.
 */
public class CenteredImageLabelProvider extends OwnerDrawLabelProvider {

	private Image getImage(Object element) {
		// A dynamic pin may be moved, so it gets the unchecked box.
		return GraphicEditorUIImages.getImage(((PinConfig) element).isDynamic() ? "IMG_OBJECT_CHECKBOX_UNCHECKED" : "IMG_OBJECT_CHECKBOX_CHECKED");
	}

	@Override
	protected void measure(Event event, Object element) {
		Rectangle bounds = getImage(element).getBounds();
		event.setBounds(new Rectangle(event.x, event.y, bounds.width, bounds.height));
	}

	@Override
	protected void paint(Event event, Object element) {
		Image image = getImage(element);
		Rectangle cell = event.getBounds();
		Rectangle bounds = image.getBounds();
		// For a table item, the image is centred on the whole column width. For any other item,
		// the width of the event cell is used.
		int width = event.item instanceof TableItem ? ((TableItem) event.item).getBounds(event.index).width : cell.width;
		// Math.max keeps the image at the left or top edge when the cell is smaller than it. For
		// example, a width of 50 and an image 16 wide give an offset of 17.
		event.gc.drawImage(image, cell.x + Math.max(0, (width - bounds.width) / 2), cell.y + Math.max(0, (cell.height - bounds.height) / 2));
	}
}
