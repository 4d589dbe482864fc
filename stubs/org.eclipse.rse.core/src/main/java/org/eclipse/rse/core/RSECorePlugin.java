/*
 * Stand-in for the Remote System Explorer core (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.rse.core;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.rse.core.model.ISystemRegistry;
import org.eclipse.rse.internal.core.SystemRegistry;
import org.osgi.framework.BundleContext;

/**
 * The activator of the remote systems core. It holds the system registry.
 */
public class RSECorePlugin extends Plugin {

	private static RSECorePlugin plugin;
	private final SystemRegistry registry = new SystemRegistry();

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static RSECorePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the registry of the remote systems.
	 */
	public ISystemRegistry getSystemRegistry() {
		return registry;
	}
}
