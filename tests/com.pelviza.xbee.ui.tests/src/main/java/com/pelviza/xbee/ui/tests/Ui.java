package com.pelviza.xbee.ui.tests;

import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the workbench from a test as a user would: runs code on the UI thread, waits while the UI
 * works, and answers the dialogs that the code under test opens.
 */
final class Ui {

	private Ui() {
	}

	static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	static IWorkbenchPage page() {
		return call(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
	}

	/** Runs the code on the UI thread and returns its result. */
	static <T> T call(Callable<T> code) {
		// The result and the failure are held in arrays, because the lambda can only capture
		// effectively final locals.
		Object[] result = new Object[1];
		Throwable[] failure = new Throwable[1];
		Runnable runnable = () -> {
			try {
				result[0] = code.call();
			} catch (Throwable t) {
				failure[0] = t;
			}
		};
		// On the UI thread the code runs directly. On any other thread it waits for the UI thread
		// to run it.
		if (Display.getCurrent() != null)
			runnable.run();
		else
			display().syncExec(runnable);
		// Runtime exceptions and errors such as AssertionError are rethrown unchanged. Only
		// checked exceptions are wrapped.
		if (failure[0] instanceof RuntimeException)
			throw (RuntimeException) failure[0];
		if (failure[0] instanceof Error)
			throw (Error) failure[0];
		if (failure[0] != null)
			throw new RuntimeException(failure[0]);
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	static void run(Runnable code) {
		call(() -> {
			code.run();
			return null;
		});
	}

	/** Lets the UI work until the condition holds; fails after 20 seconds. */
	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		// The condition is evaluated on the UI thread, and it is rechecked every 50 ms.
		while (!call(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting for " + what);
			spin(50);
		}
	}

	/** Lets the UI work for the given time. */
	static void spin(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Events are dispatched only on the UI thread. On any other thread this call just
			// sleeps.
			if (Display.getCurrent() != null) {
				while (display().readAndDispatch())
					;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		// Events that arrive while time runs out are still dispatched before returning.
		if (Display.getCurrent() != null)
			while (display().readAndDispatch())
				;
	}

	/**
	 * Acts on the next shell with the given title, once it shows (while the dialog runs its own
	 * event loop). Gives up after 20 seconds.
	 */
	static void onShell(String title, Consumer<Shell> action) {
		long end = System.currentTimeMillis() + 20000;
		Display display = display();
		Runnable[] poll = new Runnable[1];
		// The poll reschedules itself through the array, since a lambda cannot refer to itself. It
		// stops at the first match.
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				Shell found = find(shell, title);
				if (found != null) {
					action.accept(found);
					return;
				}
			}
			// After 20 seconds the polling stops silently. The action never runs, and no failure
			// is raised here.
			if (System.currentTimeMillis() < end)
				display.timerExec(50, poll[0]);
		};
		// timerExec must be called on the UI thread, so the first poll is queued with asyncExec.
		// Call onShell before the call that opens the dialog.
		display.asyncExec(() -> display.timerExec(50, poll[0]));
	}

	private static Shell find(Shell shell, String title) {
		if (shell.isDisposed())
			return null;
		// Invisible shells are skipped, but their child shells are still searched.
		if (shell.isVisible() && title.equals(shell.getText()))
			return shell;
		for (Shell child : shell.getShells()) {
			Shell found = find(child, title);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Presses the push button with the given text (mnemonics aside) of the shell. */
	static void press(Composite parent, String text) {
		// The "&" is removed so that a mnemonic label such as "&OK" matches "OK".
		Button button = (Button) control(parent, c -> c instanceof Button && text.equals(((Button) c).getText().replace("&", "")));
		if (button == null)
			throw new AssertionError("No button " + text + " in " + parent);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** A define line as the header writer pads it: the argument starts at column 40. */
	static String define(String definition, String argument) {
		// For example, define("#define LED0_PIN", "XPIN_6") gives the 16-character name, then 24
		// spaces, then XPIN_6. A name of 40 or more characters gets no padding.
		return String.format("%-40s%s", definition, argument);
	}

	/** Returns the first control under the parent that the test accepts, or null. */
	static Control control(Composite parent, Predicate<Control> test) {
		// The search is depth-first: each child is tested before its own descendants.
		for (Control child : parent.getChildren()) {
			if (test.test(child))
				return child;
			if (child instanceof Composite) {
				Control found = control((Composite) child, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
