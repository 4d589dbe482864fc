/*
 * Checks two refresh actions. The first test adds a relay XML file to the project's library and
 * runs the form toolbar action matched by its tooltip, after which the catalogue holds the relay
 * id. The second turns off the project's use of an API version and answers the version dialog with
 * the installed library's version. It then runs the Project Explorer toolbar action found by its
 * id and checks the project values and linked folders the action leaves.
 */
package com.pelviza.xbee.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.XBeeSmartEditor;
import com.pelviza.xbee.ui.editors.internal.EditComponentsComposite;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.Test;

/**
 * U8: the form's "Refresh Components Data Base" reads the component catalogue again. U9: the
 * "Refresh XBee Sources" action of the Project Explorer links the library into a project, asking
 * for one when the configured library is not valid.
 */
public class RefreshTest {

	@Test
	public void refreshReadsTheCatalogueAgain() throws Exception {
		IProject project = XBeeProjects.create("u8", XBeeProjects.S2B, XBeeProjects.config(XBeeProjects.S2B));
		try {
			// Set before the editor opens; the catalogue read at that point lacks the relay, as
			// the next assertion checks.
			File library = XBeeProjects.useLibraryCopy(project);
			XBeeSmartEditor editor = XBeeProjects.open(project);
			assertFalse(Ui.call(() -> XBeeUIPlugin.getComponentTemplates(project).containsKey("drivers/relay:relay")));

			// Written after the editor has loaded the catalogue, so only a refresh can bring the
			// relay in.
			Files.write(new File(library, ".utils/xml_components/common/relay.xml").toPath(),
					("<component label=\"Relay\" visible=\"true\"><id>drivers/relay:relay</id><generic_name>relay</generic_name>"
							+ "<description>Relay</description></component>").getBytes(StandardCharsets.UTF_8));
			EditComponentsComposite composite = editor.getGraphicEditor().getMainComposite();
			Ui.run(() -> {
				// The action is found by its tooltip among the form toolbar items and run
				// directly, without a button press.
				for (IContributionItem item : composite.base.getToolBarManager().getItems())
					if (item instanceof ActionContributionItem && EditComponentsComposite.REFRESH_TEMPLATES_ACTION_TOOLTIP
							.equals(((ActionContributionItem) item).getAction().getToolTipText()))
						((ActionContributionItem) item).getAction().run();
			});
			assertTrue(Ui.call(() -> XBeeUIPlugin.getComponentTemplates(project).containsKey("drivers/relay:relay")));
		} finally {
			XBeeProjects.dispose(project);
		}
	}

	@Test
	public void refreshSourcesAsksForALibraryAndLinksIt() {
		IProject project = XBeeProjects.create("u9", XBeeProjects.S2B, XBeeProjects.config(XBeeProjects.S2B));
		try {
			// Turned off here and expected to be true after the action, which sets it again
			// together with the chosen version.
			XBeePlugin.setProjectValue(project, "USEXBEEAPIVERSION", "false");
			assertTrue(XBeeUIPlugin.getDefault() != null, "the bundle of the action is active");
			// The dialog's combo must list this version for the selection below to pick it.
			String version = XBeePlugin.getXBeeAPIVersion(XBeeProjects.installedLibrary());
			// Registered before the action runs, since the dialog opens inside run().
			Ui.onShell("Refresh project sources", shell -> {
				Combo versions = (Combo) Ui.control(shell, c -> c instanceof Combo);
				versions.select(versions.indexOf(version));
				versions.notifyListeners(SWT.Selection, new Event());
				Ui.press(shell, "OK");
			});
			Ui.run(() -> {
				try {
					IViewPart view = Ui.page().showView("org.eclipse.ui.navigator.ProjectExplorer");
					((CommonNavigator) view).selectReveal(new StructuredSelection(project));
					ActionContributionItem refresh = (ActionContributionItem) view.getViewSite().getActionBars()
							.getToolBarManager().find("com.pelviza.xbee.ui.actions.RefreshSourcesAction");
					refresh.getAction().run();
				} catch (Exception e) {
					// showView throws a checked exception that a Runnable cannot declare; Ui.call
					// rethrows this wrapper as it is.
					throw new RuntimeException(e);
				}
			});
			assertEquals("true", XBeePlugin.getProjectValue(project, "USEXBEEAPIVERSION"));
			assertEquals(version, XBeePlugin.getProjectValue(project, "XBEEAPIVERSION"));
			// The project's src folder must resolve to the installed library's own src folder.
			assertEquals(new File(XBeeProjects.installedLibrary(), "src").getAbsolutePath(),
					project.getFolder("src").getLocation().toFile().getAbsolutePath());
			assertTrue(project.getFolder("headers").getFile("xbee_lib.h").exists());
		} finally {
			XBeeProjects.dispose(project);
		}
	}
}
