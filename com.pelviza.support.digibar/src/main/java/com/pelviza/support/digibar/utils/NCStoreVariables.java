package com.pelviza.support.digibar.utils;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Locations where the Notification Center and its sections store their variables.
 */
public class NCStoreVariables {

	/**
	 * Finds the installation folder of the IDE.
	 * 
	 * @return the folder path ending with a separator, or null if the IDE has no installation
	 *         location
	 */
	public static String findESPPath() {
		Location location = Platform.getInstallLocation();
		if (location == null || location.getURL() == null)
			return null;
		// A relative location resolves against the working directory. The trailing separator lets
		// callers append a file name directly.
		return new File(location.getURL().getFile()).getAbsolutePath() + File.separator;
	}
}
