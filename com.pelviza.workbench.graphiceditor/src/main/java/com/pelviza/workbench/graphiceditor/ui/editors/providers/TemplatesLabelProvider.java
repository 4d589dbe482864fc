/*
 * Gives each template its icon and text. The icon is loaded from the file path the element names
 * and kept in the plug-in's shared image map, with a stock device image as fallback. The text is
 * the label with two leading spaces.
 */
package com.pelviza.workbench.graphiceditor.ui.editors.providers;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.workbench.graphiceditor.ui.GraphicEditorUIImages;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;

import java.io.File;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider of the element templates tree: the icon and label of each template.
 */
public class TemplatesLabelProvider extends LabelProvider {

	@Override
	public Image getImage(Object element) {
		if (element instanceof AbstractElement) {
			File iconFile = new File(((AbstractElement) element).getIcon());
			if (iconFile.isFile()) {
				// The image is created only the first time a path string is seen and then reused,
				// so each icon file is loaded once.
				if (!GraphicEditorPlugin.elementImages.containsKey(iconFile.toString()))
					GraphicEditorPlugin.elementImages.put(iconFile.toString(), new Image(GraphicEditorPlugin.getStandardDisplay(), iconFile.toString()));
				return GraphicEditorPlugin.elementImages.get(iconFile.toString());
			}
		}
		// Reached for objects that are not elements, and for elements whose icon path does not
		// name an existing file.
		return GraphicEditorUIImages.getImage("IMG_OBJECT_DEVICE");
	}

	@Override
	public String getText(Object element) {
		if (element instanceof AbstractElement)
			return "  " + ((AbstractElement) element).getLabel();
		return "  Unknown element";
	}
}
