package com.pelviza.xbee.ui.editors.providers;

import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Decorating label provider for tables: the columns come from the provider given, which must
 * also be an {@link ITableLabelProvider}, and the decorator is applied to the image and text of
 * every column.
 */
public class TableDecoratingLabelProvider extends DecoratingLabelProvider implements ITableLabelProvider {

	/**
	 * Creates the label provider.
	 * 
	 * @param provider Provider of the column images and texts.
	 * @param decorator Decorator applied to them.
	 */
	public TableDecoratingLabelProvider(ILabelProvider provider, ILabelDecorator decorator) {
		// The provider must also implement ITableLabelProvider, or the casts in the column methods
		// fail with a ClassCastException.
		super(provider, decorator);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		Image image = ((ITableLabelProvider) getLabelProvider()).getColumnImage(element, columnIndex);
		// Only a column that has an image is decorated. If the decorator returns null, the
		// undecorated image is used.
		if (image != null && getLabelDecorator() != null) {
			Image decorated = getLabelDecorator().decorateImage(image, element);
			if (decorated != null)
				return decorated;
		}
		return image;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		String text = ((ITableLabelProvider) getLabelProvider()).getColumnText(element, columnIndex);
		// Same rule as for images. A column with no text stays null, and a null from the decorator
		// keeps the plain text.
		if (text != null && getLabelDecorator() != null) {
			String decorated = getLabelDecorator().decorateText(text, element);
			if (decorated != null)
				return decorated;
		}
		return text;
	}
}
