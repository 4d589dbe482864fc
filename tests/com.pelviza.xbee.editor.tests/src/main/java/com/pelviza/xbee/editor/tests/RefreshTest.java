/*
 * Both tests run on a fresh "refresh" project from EditorFixture. The first test points the
 * project at a temporary copy of the library and opens the editor. It then writes a new component
 * file into that copy and runs the refresh action taken from the form's toolbar, expecting the new
 * template to appear. The second test sets a library path that does not exist and runs the refresh
 * sources action. It answers the dialog that appears by choosing version 1.0.0, then checks the
 * project properties, folders and path variable that result.
 */
package com.pelviza.xbee.editor.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.editor.XBeeEditorPlugin;
import com.pelviza.xbee.editor.ui.actions.RefreshSourcesAction;

/**
 * D8 and D9: the form's refresh action reads the element catalogue again, and the refresh sources
 * action asks for a library when the project's one is not valid, then links it to the project.
 */
public class RefreshTest {

	private EditorFixture fixture;

	@BeforeEach
	public void setUp() throws Exception {
		fixture = new EditorFixture("refresh");
	}

	@AfterEach
	public void tearDown() throws Exception {
		fixture.dispose();
	}

	/**
	 * Asks the plugin for the project's templates on each call, so the result shows the catalogue
	 * as it is at that moment.
	 */
	private static boolean hasTemplate(EditorFixture fixture, String id) {
		for (AbstractElement element : XBeeEditorPlugin.getPlugin().getElementTemplates(fixture.project))
			if (element.getID().equals(id))
				return true;
		return false;
	}

	@Test
	public void theRefreshActionReadsNewElements() throws Exception {
		// A copy is used because the test writes into the library; useLibraryCopy also switches
		// the project to that custom path.
		Path library = fixture.useLibraryCopy();
		fixture.open();
		// Checked before the file exists, so the later assertion can only pass because of the
		// refresh.
		assertFalse(hasTemplate(fixture, "drivers/relay:relay"));
		Files.write(library.resolve(".utils/xml_components/common/relay.xml"), ("<component label=\"Relay\" visible=\"true\">"
				+ "<id>drivers/relay:relay</id><generic_name>relay</generic_name></component>").getBytes(StandardCharsets.UTF_8));
		// The refresh action is found by its tooltip and a null id; every matching item is run.
		for (IContributionItem item : fixture.form().base.getToolBarManager().getItems())
			if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction().getId() == null
					&& "Refresh Components Data Base".equals(((ActionContributionItem) item).getAction().getToolTipText()))
				((ActionContributionItem) item).getAction().run();
		assertTrue(hasTemplate(fixture, "drivers/relay:relay"));
	}

	@Test
	public void refreshingTheSourcesAsksForAValidLibrary() throws Exception {
		// A custom path that does not exist leaves the project without a valid library.
		XBeePlugin.setProjectValue(fixture.project, "USEXBEEAPIVERSION", "false");
		XBeePlugin.setProjectValue(fixture.project, "XBEEAPICUSTOM", "/no/such/library");
		// An array, so the lambda can hand back the text of the dialog.
		final String[] status = new String[1];
		fixture.answer("Refresh project sources", shell -> {
			status[0] = EditorFixture.texts(shell);
			// Picks 1.0.0 in the first combo of the dialog, then presses OK.
			EditorFixture.select(EditorFixture.findAll(shell, Combo.class).get(0), "1.0.0");
			EditorFixture.press(shell, "OK");
		});
		RefreshSourcesAction action = new RefreshSourcesAction();
		// The action works on the selection it was last given, so the project is passed in before
		// run.
		action.selectionChanged(null, new StructuredSelection(fixture.project));
		action.run(null);
		// The registered handler runs while events are pumped here.
		fixture.runEvents(200);
		assertTrue(status[0].contains("Selected XBee Firmware Library version is not valid."), status[0]);
		assertEquals("true", XBeePlugin.getProjectValue(fixture.project, "USEXBEEAPIVERSION"));
		assertEquals("1.0.0", XBeePlugin.getProjectValue(fixture.project, "XBEEAPIVERSION"));
		// After OK, src must be a linked folder, headers a real directory, and XBEEPATH the
		// installed library directory.
		assertTrue(fixture.project.getFolder("src").isLinked());
		assertTrue(fixture.project.getFolder("headers").getLocation().toFile().isDirectory());
		assertEquals(new File(XBeePlugin.getDefault().getXBeeAPIDir()).toURI(),
				fixture.project.getPathVariableManager().getURIValue("XBEEPATH"));
	}
}
