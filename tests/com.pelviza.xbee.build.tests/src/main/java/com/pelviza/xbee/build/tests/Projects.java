package com.pelviza.xbee.build.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.pelviza.xbee.XBeePlugin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * Creates XBee projects the way a user does, with the new XBee project wizard.
 */
final class Projects {

	/**
	 * The id of the wizard in the new-wizard registry.
	 */
	static final String PROJECT_WIZARD = "com.pelviza.xbee.build.wizards.XBeeProject";

	private Projects() {
	}

	/**
	 * Runs the new XBee project wizard: name, then module and memory, then Finish.
	 */
	static IProject create(String name, String module, String memory, boolean enableFloat) throws Exception {
		// A null library keeps the default installed library.
		return create(name, module, memory, enableFloat, null);
	}

	/**
	 * Runs the new XBee project wizard with the library at a custom path.
	 */
	static IProject create(String name, String module, String memory, boolean enableFloat, File library) throws Exception {
		WizardDialog dialog = Ui.open(Ui.newWizard(PROJECT_WIZARD));
		Ui.type(Ui.after(dialog.getShell(), "Project name:", Text.class), name);
		if (library != null) {
			Ui.press(Ui.button(dialog.getShell(), "Specify an XBee Firmware Library path:"));
			Ui.type(Ui.after(dialog.getShell(), "Specify an XBee Firmware Library path:", Text.class), library.getPath());
		}
		// The module and memory fields are on the second page, so Next comes first.
		Ui.next(dialog);
		Ui.select(Ui.after(dialog.getShell(), "Select your XBee Device:", Combo.class), module);
		Ui.select(Ui.after(dialog.getShell(), "Select the memory size of the module:", Combo.class), memory);
		// With a value, press also clears the check box, so enableFloat false unticks it.
		Ui.press(Ui.button(dialog.getShell(), "Enable floating point."), enableFloat);
		Ui.finish(dialog);
		// The workspace returns a handle for any name, so the project's existence is asserted.
		IProject project = Ui.project(name);
		assertTrue(project.exists(), name + " not created");
		return project;
	}

	/**
	 * Copies the installed library into a new folder outside the XBee folder: a library at a
	 * custom path.
	 */
	static File copyLibrary(String name) throws IOException {
		// This always copies the installed 1.0.0 library. The name only names the target folder,
		// so "2.0.0" does not pick another version.
		Path source = new File(XBeePlugin.getXBeeAPIDirectory(XBeePlugin.getDefault().getXBeeDirPreference(), "1.0.0")).toPath();
		// A fresh temporary folder for each call, so two copies never collide.
		Path target = Files.createTempDirectory("xbee").resolve(name);
		// Files.walk gives the source folder and each directory before their contents. Copying a
		// directory creates it empty, so the target folders exist before their files are copied
		// in.
		try (Stream<Path> files = Files.walk(source)) {
			files.forEach(file -> {
				try {
					Files.copy(file, target.resolve(source.relativize(file).toString()));
				} catch (IOException e) {
					// forEach cannot throw a checked exception, so the IOException is wrapped.
					throw new UncheckedIOException(e);
				}
			});
		}
		return target.toFile();
	}

	/**
	 * Runs the XBee project export wizard on a project, with a description, into a new ZIP file.
	 */
	static File export(IProject project, String description) throws Exception {
		// The project is passed as the selection, which makes it the project to export.
		WizardDialog dialog = Ui.open(Ui.wizard(PlatformUI.getWorkbench().getExportWizardRegistry()
				.findWizard("com.pelviza.xbee.build.wizards.XBeeProjectExport"), project));
		Ui.next(dialog);
		Ui.type(Ui.after(dialog.getShell(), "Project desription:", Text.class), description);
		// The ZIP goes into a new folder, so it cannot exist beforehand, and isFile proves the
		// export wrote it.
		File zip = new File(Files.createTempDirectory("export").toFile(), project.getName() + ".zip");
		Ui.type(Ui.after(dialog.getShell(), "Destination: ", Text.class), zip.getPath());
		Ui.finish(dialog);
		assertTrue(zip.isFile(), "no " + zip);
		return zip;
	}

	/**
	 * Opens the XBee project import wizard on a ZIP file.
	 */
	static WizardDialog openImport(File zip) throws Exception {
		WizardDialog dialog = Ui.open(Ui.wizard(PlatformUI.getWorkbench().getImportWizardRegistry()
				.findWizard("com.pelviza.xbee.build.wizards.XBeeProjectImport")));
		Ui.type(Ui.after(dialog.getShell(), "Location: ", Text.class), zip.getPath());
		return dialog;
	}

	/**
	 * Selects resources in the Project Explorer and runs an item of its pop-up menu. The editors
	 * are closed first, so that the explorer does not select the file of the active editor.
	 */
	static void runFromMenu(String item, Object... resources) throws Exception {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		CommonNavigator explorer = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.ui.navigator.ProjectExplorer");
		explorer.getCommonViewer().refresh();
		// The wizards select their new file in the explorer a moment after they close.
		long end = System.currentTimeMillis() + 1000;
		Ui.waitUntil("the explorer to settle", () -> System.currentTimeMillis() > end, 5);
		explorer.selectReveal(new StructuredSelection(resources));
		Ui.flush();
		Menu menu = explorer.getCommonViewer().getTree().getMenu();
		// The Show event lets the menu fill its items before they are read. Hide is sent in
		// finally, on return and on failure alike.
		menu.notifyListeners(SWT.Show, new Event());
		try {
			for (MenuItem menuItem : menu.getItems()) {
				// Mnemonic ampersands are removed before comparing with the plain item text.
				if (menuItem.getText().replace("&", "").equals(item)) {
					menuItem.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			fail("no menu item " + item);
		} finally {
			menu.notifyListeners(SWT.Hide, new Event());
		}
	}

	/**
	 * Runs the samples wizard: module and memory, then the samples with the given labels, checked
	 * in the tree that the wizard filtered by the module; returns the labels the tree showed.
	 */
	static List<String> createSamples(String module, String memory, String... labels) throws Exception {
		WizardDialog dialog = Ui.open(Ui.newWizard("com.pelviza.xbee.build.wizards.XBeeSampleProject"));
		Ui.select(Ui.after(dialog.getShell(), "Select your XBee Device:", Combo.class), module);
		Ui.select(Ui.after(dialog.getShell(), "Select the memory size of the module:", Combo.class), memory);
		Ui.next(dialog);
		// The sample page opens with the filter on and set to the module and memory chosen before.
		assertTrue(Ui.button(dialog.getShell(), "Filter by platform:").getSelection());
		assertEquals(module + " " + memory, Ui.after(dialog.getShell(), "Filter by platform:", Combo.class).getText());
		Tree tree = Ui.all(dialog.getShell(), Tree.class).get(0);
		List<String> shown = new ArrayList<String>();
		for (TreeItem item : tree.getItems()) {
			shown.add(item.getText());
			// Unlisted samples are recorded in the result but left unchecked.
			if (!List.of(labels).contains(item.getText()))
				continue;
			// setChecked sends no event; the Selection event with detail CHECK is what the
			// wizard's tree listener receives.
			item.setChecked(true);
			Event check = new Event();
			check.item = item;
			check.detail = SWT.CHECK;
			tree.notifyListeners(SWT.Selection, check);
		}
		Ui.next(dialog);
		Ui.finish(dialog);
		return shown;
	}
}
