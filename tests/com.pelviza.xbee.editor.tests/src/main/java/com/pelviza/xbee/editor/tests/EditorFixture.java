package com.pelviza.xbee.editor.tests;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;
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
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.pelviza.workbench.graphiceditor.ui.editors.internal.AbstractEditElementsComposite;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.editor.XBeeEditorPlugin;
import com.pelviza.xbee.editor.ui.editors.SmartEditor;

/**
 * An XBee project made from the project template of the installed library, its config.xml open
 * in the smart editor, and the dialogs the editor opens: each one is recorded, and answered with
 * the button given for its title.
 */
public class EditorFixture {

	public static final String MODULE = "XBee ZB (S2B)";

	public final IProject project;
	public SmartEditor editor;

	/** "title: message" of every dialog seen, in order. */
	public final List<String> dialogs = new ArrayList<>();

	private final List<Object[]> answers = new ArrayList<>();
	private final Set<Shell> seen = new HashSet<>();
	private final java.util.Map<Shell, Long> waiting = new java.util.HashMap<>();
	private final Display display = Display.getCurrent();
	private final Runnable watcher = this::watchDialogs;

	public EditorFixture(String name) throws CoreException, IOException {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists())
			project.delete(true, true, null);
		project.create(null);
		project.open(null);
		File template = new File(XBeePlugin.getDefault().getXBeeAPIDir(), "project_template");
		copy(template, project.getLocation().toFile());
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		XBeePlugin.setProjectValue(project, "DEVICETYPE", MODULE);
		XBeePlugin.setProjectValue(project, "DEVICEMEMORY", "32KB");
		XBeePlugin.setProjectValue(project, "USEXBEEAPIVERSION", "true");
		XBeePlugin.setProjectValue(project, "XBEEAPIVERSION", XBeePlugin.getXBeeAPIVersion(XBeePlugin.getDefault().getXBeeAPIDir()));
		XBeePlugin.setProjectValue(project, "APPVERSION", "1.2");
		XBeePlugin.setProjectValue(project, "WRITEHEADER", "true");
		display.timerExec(50, watcher);
	}

	private static void copy(File from, File to) throws IOException {
		for (File file : from.listFiles()) {
			File target = new File(to, file.getName());
			if (file.isDirectory()) {
				target.mkdirs();
				copy(file, target);
			} else
				Files.copy(file.toPath(), target.toPath());
		}
	}

	/**
	 * Points the project at a copy of the installed library, which a test may change.
	 */
	public Path useLibraryCopy() throws IOException {
		Path library = Files.createTempDirectory("xbee-library");
		Path installed = new File(XBeePlugin.getDefault().getXBeeAPIDir()).toPath();
		try (Stream<Path> files = Files.walk(installed)) {
			for (Path file : (Iterable<Path>) files::iterator)
				if (!file.equals(installed))
					Files.copy(file, library.resolve(installed.relativize(file).toString()));
		}
		XBeePlugin.setProjectValue(project, "USEXBEEAPIVERSION", "false");
		XBeePlugin.setProjectValue(project, "XBEEAPICUSTOM", library.toString());
		return library;
	}

	public IFile config() {
		return project.getFile("config.xml");
	}

	/**
	 * Writes config.xml with the given components and resources.
	 */
	public void writeConfig(String body) throws CoreException {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<configuration>\n" + body + "</configuration>\n";
		config().setContents(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), true, false, null);
	}

	/**
	 * Opens config.xml in the smart editor and shows its graphic page.
	 */
	public SmartEditor open() throws CoreException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		editor = (SmartEditor) IDE.openEditor(page, config(), SmartEditor.EDITOR_ID);
		runEvents(200);
		return editor;
	}

	/**
	 * Answers the next dialog whose title holds the given text with the given button.
	 */
	public void answer(String title, String button) {
		answer(title, shell -> press(shell, button));
	}

	/**
	 * Handles the next dialog whose title holds the given text with the given action.
	 */
	public void answer(String title, Consumer<Shell> action) {
		answers.add(new Object[] {title, action});
	}

	/**
	 * Presses the button of the given text in a dialog.
	 */
	public static void press(Shell shell, String button) {
		Button found = find(shell, button);
		if (found != null)
			found.notifyListeners(SWT.Selection, new Event());
		else
			shell.close();
	}

	public void runEvents(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			while (display.readAndDispatch())
				;
		} while (System.currentTimeMillis() < end);
	}

	private void watchDialogs() {
		for (Shell shell : display.getShells()) {
			if (!shell.isVisible() || seen.contains(shell) || shell == PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
					|| shell.getText().startsWith("Progress"))
				continue;
			for (Object[] answer : answers) {
				if (shell.getText().contains((String) answer[0])) {
					seen.add(shell);
					answers.remove(answer);
					dialogs.add(shell.getText() + ": " + texts(shell));
					@SuppressWarnings("unchecked")
					Consumer<Shell> action = (Consumer<Shell>) answer[1];
					action.accept(shell);
					break;
				}
			}
		}
		// A dialog that no answer expects is closed after a while, so a test cannot hang on it.
		for (Shell shell : display.getShells()) {
			if (!shell.isVisible() || seen.contains(shell) || shell == PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
					|| shell.getText().startsWith("Progress"))
				continue;
			waiting.putIfAbsent(shell, System.currentTimeMillis());
			if (System.currentTimeMillis() - waiting.get(shell) > 10000) {
				seen.add(shell);
				dialogs.add("UNANSWERED " + shell.getText() + ": " + texts(shell));
				System.out.println(dialogs.get(dialogs.size() - 1));
				shell.close();
			}
		}
		if (!display.isDisposed())
			display.timerExec(50, watcher);
	}

	/**
	 * Returns the texts of the labels and read-only texts of a dialog.
	 */
	public static String texts(Control control) {
		String text = "";
		if (control instanceof Label)
			text = ((Label) control).getText() + " ";
		else if (control instanceof Text)
			text = ((Text) control).getText() + " ";
		else if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				text += texts(child);
		return text;
	}

	/**
	 * Returns the controls of the given type in a composite, depth first.
	 */
	public static <T extends Control> List<T> findAll(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(findAll(child, type));
		return found;
	}

	/**
	 * Selects an item of a combo as the user does.
	 */
	public static void select(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Returns the button of the given text in a composite.
	 */
	public static Button find(Control control, String text) {
		if (control instanceof Button && ((Button) control).getText().replace("&", "").trim().equals(text))
			return (Button) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Button button = find(child, text);
				if (button != null)
					return button;
			}
		return null;
	}

	public AbstractEditElementsComposite form() {
		return editor.getGraphicEditor().getMainComposite();
	}

	public AbstractElement element(String name) {
		return editor.getGraphicEditor().getCategories().getElement(name);
	}

	/**
	 * Selects an element or setting in the elements tree.
	 */
	public void select(Object item) {
		form().getElementsViewer().setSelection(new StructuredSelection(item), true);
		runEvents(50);
	}

	/**
	 * Adds the element template with the given ID through the form, as the Add dialog does.
	 */
	public boolean add(String id) {
		boolean added = form().addNewElement(XBeeEditorPlugin.getPlugin().getElementFromID(id, project), null);
		runEvents(100);
		return added;
	}

	/**
	 * Presses the button of the given text in a control as the user does.
	 */
	public void click(Control root, String text) {
		Button button = find(root, text);
		if ((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0)
			button.setSelection(true);
		button.notifyListeners(SWT.Selection, new Event());
		runEvents(100);
	}

	/**
	 * Returns the setting of the given label of an element.
	 */
	public AbstractElementSetting setting(String element, String label) {
		return element(element).getSettingFromLabel(label);
	}

	/**
	 * Returns a define line of the header: the name padded to column 40, then the value.
	 */
	public static String define(String name, String value) {
		return String.format("#define %-32s%s", name, value);
	}

	/**
	 * Returns the message shown in the header of the form.
	 */
	public String message() {
		return form().base.getForm().getMessage();
	}

	public void save() {
		editor.doSave(null);
		runEvents(100);
	}

	public String read(String path) throws IOException {
		return new String(Files.readAllBytes(project.getLocation().append(path).toFile().toPath()), StandardCharsets.UTF_8);
	}

	public String header() throws IOException {
		return read("Project_Headers/xbee_config.h");
	}

	public String mainC() throws IOException {
		return read("Sources/main.c");
	}

	public String configText() throws IOException {
		return read("config.xml");
	}

	/**
	 * Closes the editors without saving.
	 */
	public void close() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		runEvents(100);
	}

	/**
	 * Closes the editors without saving and deletes the project.
	 */
	public void dispose() throws CoreException {
		close();
		display.timerExec(-1, watcher);
		project.delete(true, true, null);
	}
}
