/*
 * Stand-in for the Remote System Explorer core (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.rse.core.model;

/**
 * The registry of the remote systems (hosts) known to the IDE.
 */
public interface ISystemRegistry {

	IHost[] getHosts();

	/**
	 * Adds a host, or returns the host of that name if there is one.
	 */
	IHost createHost(String hostName);

	void deleteHost(IHost host);
}
