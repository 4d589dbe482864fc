/*
 * Gives the elements tree its icons and marks invalid nodes. An element's icon is loaded from its
 * icon file, falling back to a stock image when the path is not a file, and is cached by path in
 * the plugin's shared image map. A setting's icon comes from its type. decorateImage re-checks
 * validity on each call and overlays an error marker at the bottom-left of invalid items. Text is
 * left unchanged.
 */
package com.pelviza.workbench.graphiceditor.ui.editors.providers;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.workbench.graphiceditor.ui.GraphicEditorUIImages;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementsTreeContextMenu;
import com.pelviza.workbench.graphiceditor.ui.internal.util.ImageDescriptorRegistry;

import java.io.File;

import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Label provider of the elements tree: icons of the elements (their icon file) and of the
 * settings (by type). As a decorator it marks the elements and settings that are not valid.
 */
public abstract class AbstractElementLabelProvider extends LabelProvider implements ILabelDecorator {

	/**
	 * Created on the first invalid decoration and shared by every instance of the provider.
	 */
	private static ImageDescriptorRegistry registry;

	@Override
	public Image getImage(Object element) {
		if (element instanceof AbstractElement) {
			File imageFile = new File(((AbstractElement) element).getIcon());
			if (!imageFile.isFile())
				return GraphicEditorUIImages.getImage("IMG_OBJECT_DEVICE");
			// Each path gets one Image, so later nodes with the same icon file reuse it instead of
			// creating another.
			if (!GraphicEditorPlugin.elementImages.containsKey(imageFile.toString()))
				GraphicEditorPlugin.elementImages.put(imageFile.toString(), new Image(GraphicEditorPlugin.getStandardDisplay(), imageFile.toString()));
			return GraphicEditorPlugin.elementImages.get(imageFile.toString());
		} else if (element instanceof AbstractElementSetting)
			return AbstractElementsTreeContextMenu.getTypeImage(((AbstractElementSetting) element).getType());
		return null;
	}

	@Override
	public Image decorateImage(Image image, Object element) {
		boolean valid = true;
		if (element instanceof AbstractElement)
			valid = ((AbstractElement) element).validateElement();
		else if (element instanceof AbstractElementSetting)
			valid = ((AbstractElementSetting) element).validateSetting();
		// Objects that are neither elements nor settings keep valid true, and a null image has
		// nothing to overlay, so both return unchanged.
		if (valid || image == null)
			return image;
		if (registry == null)
			registry = new ImageDescriptorRegistry();
		return registry.get(new DecorationOverlayIcon(image,
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_DEC_FIELD_ERROR), IDecoration.BOTTOM_LEFT));
	}

	@Override
	public String decorateText(String text, Object element) {
		// Validity is shown only on the icon.
		return text;
	}
}
