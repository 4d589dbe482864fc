package com.pelviza.ide.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * E0: the IDE starts with every bundle, the project's among them, resolved (ACTIVE, STARTING or
 * RESOLVED, none left with an unresolved requirement) and the workbench window open.
 */
class IdeStartTest {

	@Test
	void everyBundleResolvesAndTheWorkbenchWindowIsOpen() {
		BundleContext context = FrameworkUtil.getBundle(IdeStartTest.class).getBundleContext();
		// All unresolved bundles get one resolve attempt first. A bundle still INSTALLED
		// afterwards has an unresolved requirement, and start reports it in the exception's
		// message.
		context.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(null);
		List<String> unresolved = new ArrayList<>();
		for (Bundle bundle : context.getBundles()) {
			if (bundle.getState() != Bundle.INSTALLED)
				continue;
			try {
				// START_TRANSIENT starts the bundle without changing its persistent autostart
				// setting.
				bundle.start(Bundle.START_TRANSIENT);
			} catch (BundleException e) {
				unresolved.add(e.getMessage());
			}
		}
		// Comparing with an empty list makes a failure print every message at once.
		assertEquals(List.of(), unresolved);
		assertNotNull(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}
}
