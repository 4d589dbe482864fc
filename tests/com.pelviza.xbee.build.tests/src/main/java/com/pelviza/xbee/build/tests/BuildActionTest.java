/*
 * Checks that the build action covers every project in a mixed selection, where one project is
 * selected through a file inside it and the other directly. A pre-build listener collects the
 * projects that resource change events come from. The listener is removed in a finally block, so a
 * failing menu run leaves no listener on the workspace.
 */
package com.pelviza.xbee.build.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * B6: the build action of the Project Explorer builds the projects of the selected resources.
 */
public class BuildActionTest {

	@AfterEach
	void cleanUp() throws Exception {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		Ui.delete("b6one", "b6two");
	}

	@Test
	void buildsTheSelectedProjects() throws Exception {
		IProject one = Projects.create("b6one", "XBee ZB (S2B)", "32KB", false);
		IProject two = Projects.create("b6two", "XBee ZB (S2C)", "32KB", false);
		// A set, so a project reported twice still counts once and only which projects were built
		// is compared.
		Set<Object> built = new HashSet<Object>();
		IResourceChangeListener listener = event -> {
			if (event.getSource() instanceof IProject)
				built.add(event.getSource());
		};
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.PRE_BUILD);
		try {
			Projects.runFromMenu("Build XBee Project", one.getFile("Sources/main.c"), two);
		} finally {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
		}
		assertEquals(Set.of(one, two), built);
	}
}
