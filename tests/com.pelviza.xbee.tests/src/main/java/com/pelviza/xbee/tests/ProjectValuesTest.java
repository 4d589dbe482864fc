/*
 * Checks the values XBeePlugin keeps for each project. A connection list encoded by
 * getConnectionsString, a plain string and a null must read back the same after the project is
 * closed and reopened. A null value and a key never set both read as "". Calls with a null project
 * or a null list must return empty results.
 */
package com.pelviza.xbee.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelviza.xbee.XBeePlugin;

/**
 * The XBee project values: stored per project, read back after the project
 * is closed and opened again, "" instead of null, no project tolerated.
 */
public class ProjectValuesTest {

	private IProject project;

	@BeforeEach
	public void createProject() throws CoreException {
		// IProject.create fails if the project already exists, so deleteProject removes it after
		// each test.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("ProjectValuesTest");
		project.create(null);
		project.open(null);
	}

	@AfterEach
	public void deleteProject() throws CoreException {
		project.delete(true, true, null);
	}

	@Test
	public void valuesSurviveReopening() throws CoreException {
		// The second name holds "&&", so the round trip must keep ampersands intact.
		ArrayList<String> connections = new ArrayList<String>(
				Arrays.asList("P&E Universal/USB MultiLink", "P&&E Open Source BDM"));
		XBeePlugin.setProjectValue(project, "DEVICECONNECTION", XBeePlugin.getConnectionsString(connections));
		XBeePlugin.setProjectValue(project, "APPVERSION", "Sensor 1.2");
		// The null is stored and must read back as "".
		XBeePlugin.setProjectValue(project, "XBEEAPICUSTOM", null);

		// Closing and reopening checks that the values outlast the project being closed.
		project.close(null);
		project.open(null);

		assertEquals(connections, XBeePlugin.getConnectionsArray(XBeePlugin.getProjectValue(project, "DEVICECONNECTION")));
		assertEquals("Sensor 1.2", XBeePlugin.getProjectValue(project, "APPVERSION"));
		assertEquals("", XBeePlugin.getProjectValue(project, "XBEEAPICUSTOM"));
		// DEVICETYPE was never set, so it reads as "".
		assertEquals("", XBeePlugin.getProjectValue(project, "DEVICETYPE"));
	}

	@Test
	public void noProjectAndNoConnections() {
		// With a null project, the set does not throw and the get returns "".
		XBeePlugin.setProjectValue(null, "DEVICETYPE", "XBee ZB (S2B)");
		assertEquals("", XBeePlugin.getProjectValue(null, "DEVICETYPE"));
		assertTrue(XBeePlugin.getConnectionsArray(null).isEmpty());
		assertEquals("", XBeePlugin.getConnectionsString(null));
		// An empty list encodes to a string that decodes back to an empty list.
		assertTrue(XBeePlugin.getConnectionsArray(XBeePlugin.getConnectionsString(new ArrayList<String>())).isEmpty());
	}
}
