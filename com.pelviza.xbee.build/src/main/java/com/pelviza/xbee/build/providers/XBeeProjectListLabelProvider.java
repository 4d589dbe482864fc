/*
 * Labels a two-column table of workspace projects: column 0 shows an icon picked from the
 * project's nature, and column 1 shows its name, but only for projects with the XBee or bootloader
 * nature. Any other element, column or nature yields null, and nature lookups that throw are
 * printed and also yield null.
 */
package com.pelviza.xbee.build.providers;

import com.pelviza.xbee.build.XBeeBuildUIImages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * XBee project list label provider.
 *
 */
public class XBeeProjectListLabelProvider implements ITableLabelProvider {

	@Override
	public void addListener(ILabelProviderListener listener) {
		// Listeners are not tracked
	}

	@Override
	public void dispose() {
		// Nothing to do
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// No property affects the label
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		// Listeners are not tracked
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (element == null)
			return null;

		if (element instanceof IProject) {
			switch (columnIndex) {
			case 0:
				try {
					// The XBee nature is checked first, so a project with both natures gets the
					// XBee icon.
					if (((IProject)element).hasNature("com.pelviza.xbee.build.XBeePrjNature"))
						return XBeeBuildUIImages.getImage("IMG_OBJECT_PRJ_XBEE");
					else if (((IProject)element).hasNature("com.pelviza.xbee.build.XBeeBootloaderPrjNature"))
						return XBeeBuildUIImages.getImage("IMG_OBJECT_PRJ_BOOTLOADER");
				} catch (CoreException e) {
					// After printing, control reaches the break and the method returns null.
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}
		}

		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element == null)
			return null;

		if (element instanceof IProject) {
			switch (columnIndex) {
			case 1:
				try {
					// A project with neither nature gets null text, just as column 0 gives it no
					// icon.
					if (((IProject)element).hasNature("com.pelviza.xbee.build.XBeePrjNature") ||
							((IProject)element).hasNature("com.pelviza.xbee.build.XBeeBootloaderPrjNature"))
						return ((IProject)element).getName();
				} catch (CoreException e) {
					e.printStackTrace();
				}
			default:
				break;
			}
		}

		return null;
	}
}
