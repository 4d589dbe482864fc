package com.pelviza.xbee.build.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * Creates XBee projects the way a user does, with the new XBee project wizard.
 */
final class Projects {

	static final String PROJECT_WIZARD = "com.pelviza.xbee.build.wizards.XBeeProject";

	private Projects() {
	}

	/**
	 * Runs the new XBee project wizard: name, then module and memory, then Finish.
	 */
	static IProject create(String name, String module, String memory, boolean enableFloat) throws Exception {
		WizardDialog dialog = Ui.open(Ui.newWizard(PROJECT_WIZARD));
		Ui.type(Ui.after(dialog.getShell(), "Project name:", Text.class), name);
		Ui.next(dialog);
		Ui.select(Ui.after(dialog.getShell(), "Select your XBee Device:", Combo.class), module);
		Ui.select(Ui.after(dialog.getShell(), "Select the memory size of the module:", Combo.class), memory);
		Ui.press(Ui.button(dialog.getShell(), "Enable floating point."), enableFloat);
		Ui.finish(dialog);
		IProject project = Ui.project(name);
		assertTrue(project.exists(), name + " not created");
		return project;
	}
}
