/*
 * Checks that the "Go to code..." link of the button0 element either opens main.c at the
 * callback's signature or, once the callback is renamed on disk, shows a report dialog. setUp adds
 * a key element, answers its "Component Required" dialog and saves, so main.c holds the callback
 * both tests look for. followLink selects button0, finds the link in the form and fires Enter on
 * it. The editor and its selection are then read from the workbench, and dialog text from the
 * fixture's record.
 */
package com.pelviza.xbee.editor.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * D6: the link of a callback in the events section opens main.c at the code of the callback, or
 * says that the callback is not in the file.
 */
public class CallbackTest {

	private EditorFixture fixture;

	@BeforeEach
	public void setUp() throws Exception {
		// No C editor in this IDE: main.c opens in the text editor.
		InstanceScope.INSTANCE.getNode("org.eclipse.ui.ide").put(IDE.UNASSOCIATED_EDITOR_STRATEGY_PREFERENCE_KEY, "org.eclipse.ui.ide.textEditor");
		// The fixture deletes any earlier "callback" project, rebuilds it from the library's
		// project template and starts its dialog watcher, so answers queued later reach dialogs
		// opened afterwards.
		fixture = new EditorFixture("callback");
		fixture.open();
		// Each queued answer is used once, and it must be queued before add(), which pumps events
		// while the dialog is open.
		fixture.answer("Component Required", "OK");
		fixture.add("drivers/key:key");
		fixture.save();
	}

	@AfterEach
	public void tearDown() throws Exception {
		fixture.dispose();
	}

	private void followLink() {
		fixture.select(fixture.element("button0"));
		Hyperlink link = null;
		// Every hyperlink under the form is scanned, and the last one with this text is kept.
		for (Hyperlink candidate : EditorFixture.findAll(fixture.form().base, Hyperlink.class))
			if (candidate.getText().equals("Go to code..."))
				link = candidate;
		// A key-down Enter sent straight to the link's listeners activates it without real
		// keyboard input.
		Event enter = new Event();
		enter.character = SWT.CR;
		link.notifyListeners(SWT.KeyDown, enter);
		fixture.runEvents(200);
	}

	@Test
	public void theLinkOpensMainAtTheCallback() throws Exception {
		followLink();
		// The cast holds only because setUp made the plain text editor open files with no
		// associated editor.
		TextEditor text = (TextEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		assertEquals("main.c", text.getEditorInput().getName());
		IDocument document = text.getDocumentProvider().getDocument(text.getEditorInput());
		// The text from the caret offset must start with the signature; the whole rest of the text
		// is the failure message.
		int offset = ((ITextSelection) text.getSelectionProvider().getSelection()).getOffset();
		assertTrue(document.get().substring(offset).startsWith("void button0_irq(void)"), document.get().substring(offset));
	}

	@Test
	public void aCallbackRemovedFromMainIsReported() throws Exception {
		java.io.File main = fixture.project.getLocation().append("Sources/main.c").toFile();
		// main.c is rewritten directly on disk with the callback renamed, so the link can no
		// longer find it.
		Files.write(main.toPath(), fixture.mainC().replace("void button0_irq(void)", "void renamed(void)").getBytes(StandardCharsets.UTF_8));
		fixture.answer("Could not find the callback", "OK");
		followLink();
		// The watcher records each handled dialog as "title: message", so the last entry is the
		// report.
		assertTrue(fixture.dialogs.get(fixture.dialogs.size() - 1).contains("Could not find the callback in the main.c file."), fixture.dialogs.toString());
	}
}
