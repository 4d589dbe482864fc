/*
 * Checks that a button's interrupt callback is found in Sources/main.c and opened there. The first
 * test adds a push button, accepts saving when the callback is not found, and activates "Go to
 * code..." with the Enter key. It then expects a saved editor, the signature line followed by "{"
 * in main.c, and main.c active with its selection starting on that line. The second test writes
 * main.c by hand and calls XBeeUIPlugin.getCallbackLine directly.
 */
package com.pelviza.xbee.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.XBeeSmartEditor;
import com.pelviza.xbee.ui.editors.internal.EditComponentsComposite;
import com.pelviza.xbee.ui.editors.models.CodeSnippet;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

/**
 * U6: "Go to code..." of an event opens main.c at the code of the callback.
 */
public class CallbackTest {

	/**
	 * Config fragment for button0 with the interrupt on and dynamic pin 17, put into config.xml by
	 * the second test.
	 */
	static final String BUTTON0 = "  <component name=\"button0\">\n    <id>drivers/button:button</id>\n    <index>0</index>\n"
			+ "    <settings>\n      <setting name=\"Interrupt\">\n        <id>interrupt</id>\n        <value>True</value>\n"
			+ "      </setting>\n    </settings>\n    <pin_distribution>\n      <pin_config name=\"GPIO in\">\n"
			+ "        <selected_pin>17</selected_pin>\n        <is_dynamic>true</is_dynamic>\n      </pin_config>\n"
			+ "    </pin_distribution>\n  </component>";

	@Test
	public void goToCodeOpensMainCAtTheCallback() throws Exception {
		IProject project = XBeeProjects.create("u6", XBeeProjects.S2B, XBeeProjects.config(XBeeProjects.S2B));
		try {
			XBeeSmartEditor editor = XBeeProjects.open(project);
			Ui.onShell("Component Required", shell -> Ui.press(shell, "OK"));
			AddComponentTest.add(editor, "Push button");
			EditComponentsComposite composite = editor.getGraphicEditor().getMainComposite();
			// The callback is written to main.c when the project is saved: the editor offers it.
			Ui.onShell("Could not find the callback", shell -> Ui.press(shell, "Yes"));
			Ui.run(() -> {
				Hyperlink link = (Hyperlink) Ui.control(composite.base.getBody(),
						c -> c instanceof Hyperlink && "Go to code...".equals(((Hyperlink) c).getText()));
				Event enter = new Event();
				enter.character = '\r';
				// The link is activated by a carriage-return key press rather than by a mouse
				// click.
				link.notifyListeners(SWT.KeyDown, enter);
			});
			assertFalse(editor.isDirty(), "saved");
			// Split on LF or CRLF with limit -1, so trailing empty lines stay and the indexes
			// match the editor's zero-based lines.
			List<String> lines = Arrays.asList(XBeeProjects.read(project, "Sources/main.c").split("\r?\n", -1));
			int line = lines.indexOf("void button0_irq(void)");
			// line > 0 also rules out -1, which indexOf returns when the signature is absent.
			assertTrue(line > 0 && lines.get(line + 1).equals("{"), lines.toString());

			IEditorPart active = Ui.call(() -> Ui.page().getActiveEditor());
			assertEquals(project.getFile("Sources/main.c"), ((IFileEditorInput) active.getEditorInput()).getFile());
			ITextSelection selection = Ui.call(() -> (ITextSelection) ((ITextEditor) active).getSelectionProvider().getSelection());
			// Both numbers are zero-based, so the selection must start on the signature line
			// itself.
			assertEquals(line, selection.getStartLine());
		} finally {
			XBeeProjects.dispose(project);
		}
	}

	@Test
	public void callbackLineIsTheFirstOfTwoMatchingLines() throws Exception {
		IProject project = XBeeProjects.create("u6b", XBeeProjects.S2B, XBeeProjects.config(XBeeProjects.S2B, BUTTON0));
		try {
			XBeeSmartEditor editor = XBeeProjects.open(project);
			CodeSnippet callback = Ui.call(() -> editor.getGraphicEditor().getConfigurationContents().getChildren().get("button0").getCallbacks().get(0));
			// The first line of the callback also stands alone before it.
			XBeeProjects.write(project.getFile("Sources/main.c"), "void button0_irq(void)\nint unrelated;\n"
					+ "void button0_irq(void)\nvoid button0_irq(void)\n{\n}\n");
			assertEquals(3, XBeeUIPlugin.getCallbackLine(project, callback));
			XBeeProjects.write(project.getFile("Sources/main.c"), XBeeProjects.MAIN_C);
			// The stock main.c holds no button0 callback, so -1 stands for not found.
			assertEquals(-1, XBeeUIPlugin.getCallbackLine(project, callback));
		} finally {
			XBeeProjects.dispose(project);
		}
	}
}
