/*
 * Stand-in for the CDT managed build system (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.cdt.managedbuilder.envvar;

/**
 * Gives the build environment variables that the suppliers contribute.
 */
public interface IEnvironmentVariableProvider {
}
