/*
 * Finds the XBee project type among the CDT build definitions in the extension registry and
 * creates the environment supplier it names. Then checks that the supplier returns null both for
 * the whole variable list and for XBEEPATH.
 */
package com.pelviza.xbee.build.tests;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.cdt.managedbuilder.envvar.IProjectEnvironmentVariableSupplier;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

/**
 * B9: the environment supplier of the XBee project type adds no variables.
 */
public class EnvironmentSupplierTest {

	@Test
	void suppliesNoVariables() throws Exception {
		IConfigurationElement projectType = null;
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.cdt.managedbuilder.core.buildDefinitions")) {
			// The loop goes on past a match, so the last matching element is kept; with no match
			// the test stops with an exception on the next call.
			if ("com.pelviza.xbee.build.projects.XBeeProject".equals(element.getAttribute("id")))
				projectType = element;
		}
		IProjectEnvironmentVariableSupplier supplier = (IProjectEnvironmentVariableSupplier) projectType
				.createExecutableExtension("projectEnvironmentSupplier");
		assertNull(supplier.getVariables(null, null));
		assertNull(supplier.getVariable("XBEEPATH", null, null));
	}
}
