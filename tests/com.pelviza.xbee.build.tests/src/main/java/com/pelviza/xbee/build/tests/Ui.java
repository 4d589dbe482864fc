package com.pelviza.xbee.build.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;

/**
 * Drives the workbench as a user does: opens the wizards that the plug-ins register, types into
 * their fields, presses their buttons and answers the dialogs they open.
 */
final class Ui {

	private Ui() {
	}

	static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/** Creates a new, import or export wizard from its registry, initialised with a selection. */
	static IWorkbenchWizard wizard(IWizardDescriptor descriptor, Object... selection) throws CoreException {
		// findWizard gives null for an unregistered id. This fails with a clear message instead of
		// a NullPointerException below.
		assertNotNull(descriptor, "wizard not registered");
		IWorkbenchWizard wizard = descriptor.createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(selection));
		return wizard;
	}

	static IWorkbenchWizard newWizard(String id) throws CoreException {
		return wizard(PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id));
	}

	/** Opens a wizard dialog without blocking. */
	static WizardDialog open(IWizard wizard) {
		WizardDialog dialog = new WizardDialog(shell(), wizard);
		// Not blocking, so open returns and the test can drive the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Every control of a type under a composite, in the order of the widget tree. */
	static <T extends Control> List<T> all(Composite root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : root.getChildren()) {
			// isVisible is false under a hidden parent too, so controls of wizard pages not shown
			// are never matched. Composites are still descended.
			if (type.isInstance(child) && child.isVisible())
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(all((Composite) child, type));
		}
		return found;
	}

	private static String text(Control control) {
		String text = control instanceof Button ? ((Button) control).getText()
				: control instanceof Label ? ((Label) control).getText() : null;
		// Other controls give null, which never equals a label.
		return text == null ? null : text.replace("&", "");
	}

	/** The button with the given text (mnemonics ignored). */
	static Button button(Composite root, String label) {
		for (Button button : all(root, Button.class)) {
			// Ampersands are removed on both sides, so "&Next >" matches "Next >".
			if (label.replace("&", "").equals(text(button)))
				return button;
		}
		fail("no button " + label);
		return null;
	}

	/** The control of a type that follows the label or button with the given text. */
	static <T extends Control> T after(Composite root, String label, Class<T> type) {
		for (Control control : all(root, Control.class)) {
			if (!label.replace("&", "").equals(text(control)))
				continue;
			// Only the siblings after the label under the same parent are searched, and the first
			// of the type wins. A matching label with none moves the search on to the next match.
			Control[] siblings = control.getParent().getChildren();
			for (int i = List.of(siblings).indexOf(control) + 1; i < siblings.length; i++) {
				if (type.isInstance(siblings[i]))
					return type.cast(siblings[i]);
			}
		}
		fail("nothing after " + label);
		return null;
	}

	static void type(Text text, String value) {
		// setText sends a Modify event, so the pages validate as if the user typed.
		text.setText(value);
	}

	/** Presses a push button, or ticks a check box or radio button (value true) or clears it. */
	static void press(Button button, boolean value) {
		// Selecting a radio button in code does not clear the others, so the selected sibling is
		// cleared and notified as a click would do.
		if ((button.getStyle() & SWT.RADIO) != 0 && value) {
			for (Control sibling : button.getParent().getChildren()) {
				if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0 && sibling != button
						&& ((Button) sibling).getSelection()) {
					((Button) sibling).setSelection(false);
					sibling.notifyListeners(SWT.Selection, new Event());
				}
			}
		}
		// Push buttons have no selection state; only check boxes and radio buttons get the value.
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
			button.setSelection(value);
		// setSelection sends no event, so Selection is sent by hand.
		button.notifyListeners(SWT.Selection, new Event());
	}

	static void press(Button button) {
		press(button, true);
	}

	static void select(Combo combo, String item) {
		int index = combo.indexOf(item);
		if (index < 0)
			fail(item + " not in " + List.of(combo.getItems()));
		// select sends no event, so Selection is sent by hand.
		combo.select(index);
		combo.notifyListeners(SWT.Selection, new Event());
	}

	static void next(WizardDialog dialog) {
		press(button(dialog.getShell(), IDialogConstants.NEXT_LABEL));
	}

	static void finish(WizardDialog dialog) {
		Button finish = button(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		// Pressing a disabled button would do nothing; this fails with the wizard's title instead.
		if (!finish.isEnabled())
			fail("Finish is disabled: " + dialog.getShell().getText());
		press(finish);
	}

	/**
	 * Answers the next dialog with the given title when it opens: the handler acts on its shell
	 * (e.g. presses a button). Returns a list that holds the dialog's shell text once it was seen.
	 */
	static List<String> whenOpens(String title, Consumer<Shell> handler) {
		List<String> seen = new ArrayList<String>();
		Display display = Display.getCurrent();
		Runnable poll = new Runnable() {
			// 600 tries at 100 ms apart: the poll gives up after about a minute.
			int tries = 600;

			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && title.equals(shell.getText())) {
						// The title is recorded before the handler runs, so the list shows the
						// dialog even if the handler throws.
						seen.add(title);
						handler.accept(shell);
						// Only one dialog is answered; polling stops here.
						return;
					}
				}
				if (--tries > 0)
					display.timerExec(100, this);
			}
		};
		// Timers run only while this display's event loop runs, such as inside a modal dialog or
		// waitUntil. This must be called on the UI thread.
		display.timerExec(100, poll);
		return seen;
	}

	/** Runs the event loop until the condition holds, or fails after the time-out. */
	static void waitUntil(String what, BooleanSupplier condition, int seconds) {
		Display display = Display.getCurrent();
		// 1000L keeps the product a long, so a large time-out cannot overflow int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			if (!display.readAndDispatch()) {
				// The timer wakes sleep within 50 ms, so the condition and time-out are checked
				// even when no events arrive.
				display.timerExec(50, () -> {});
				display.sleep();
			}
		}
	}

	/** Runs the pending events. */
	static void flush() {
		// Returns as soon as the queue is empty; it does not wait for later events.
		while (Display.getCurrent().readAndDispatch()) {
		}
	}

	static String read(IProject project, String path) throws IOException {
		return Files.readString(project.getLocation().append(path).toFile().toPath(), StandardCharsets.UTF_8);
	}

	static IProject project(String name) {
		// A handle, whether or not the project exists.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	static void delete(String... names) throws CoreException {
		for (String name : names) {
			IProject project = project(name);
			if (project.exists())
				project.delete(true, true, null);
		}
		// Refreshes the root so the workspace matches the disk after the deletions.
		ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_ONE, null);
	}
}
