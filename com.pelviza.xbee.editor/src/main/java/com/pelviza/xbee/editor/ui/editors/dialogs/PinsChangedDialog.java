/*
 * Shows a modal Yes/No summary of the pin reassignments that a computed solution would make to
 * project components. Each component is matched by name to a Solution. Components whose selected
 * pins differ from the solution's pin list are rendered as FormText markup: the component icon,
 * label and name, then one list item per changed pin, with the old pin in red and the new one in
 * green. The shell has a fixed size and is centered on the primary monitor. The returned button id
 * tells the caller whether the user accepted.
 */
package com.pelviza.xbee.editor.ui.editors.dialogs;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.xbee.editor.ui.XBeeEditorUIImages;
import com.pelviza.xbee.editor.ui.editors.models.Element;
import com.pelviza.xbee.editor.ui.editors.models.PinConfig;
import com.pelviza.xbee.editor.ui.editors.util.Solution;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

public class PinsChangedDialog extends Dialog {

	private static final String TITLE_DIALOG = "Pins Change Summary";
	
	private static final String DESCRIPTION_MESSAGE = 
			"The editor has found a solution for the requested action, however it needs to make some pin re-assignations in the following components:\r\n ";
	private static final String QUESTION_MESSAGE = "Once accepted, the changes cannot be undone. Do you want to continue?";
	
	/**
	 * Components to check. Each one must be an Element, because the diff methods cast to that type
	 * and would throw ClassCastException otherwise.
	 */
	ArrayList<Element> projectComponents;
	/**
	 * Candidate pin assignments, matched to components by equal names; only the first matching
	 * solution for a component is used.
	 */
	Solution[] componentSolutions;
	
	private Label descriptionTextLabel;
	private Label questionTextLabel;
	
	protected ScrolledFormText pinsText;
	
	/**
	 * Constructor.
	 * 
	 * @param parentShell the dialog parent shell.
	 */
	public PinsChangedDialog(Shell parentShell, ArrayList<Element> projectComponents, Solution[] componentSolutions) {
		super(parentShell);
		
		this.projectComponents = projectComponents;
		this.componentSolutions = componentSolutions;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(TITLE_DIALOG);
		// The size is set before the bounds are read, so the centering below uses the 360x420
		// size.
		shell.setSize(360, 420);
		
		Display display = GraphicEditorPlugin.getStandardDisplay();
		Monitor primary = display.getPrimaryMonitor ();
		Rectangle bounds = primary.getBounds ();
		Rectangle rect = shell.getBounds ();

		// Centers the shell on the primary monitor. Example: with bounds x=0, width=1920,
		// height=1080, this gives x=(1920-360)/2=780 and y=(1080-420)/2=330.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		shell.setLocation (x, y);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Ids 0 and 1 are JFace's OK_ID and CANCEL_ID, so the default button handling treats Yes
		// as OK and No as cancel. Yes is the default button.
		createButton(parent, 0, IDialogConstants.YES_LABEL, true);
		createButton(parent, 1, IDialogConstants.NO_LABEL, false);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		
		// Derives a bold variant of the parent's first font, to be registered under the key "bold"
		// used in the markup.
		FontData fontData = parent.getFont().getFontData()[0];
        fontData.setStyle(SWT.BOLD);
        final Font boldFont = new Font(GraphicEditorPlugin.getStandardDisplay(), fontData);
		
		Composite mainComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		mainComposite.setLayout(layout);
		mainComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		Label imageLabel = new Label(mainComposite, SWT.NONE);
		GridData data = new GridData(SWT.LEFT, GridData.FILL, false, false, 1, 1);
		data.verticalAlignment = SWT.TOP;
		imageLabel.setLayoutData(data);
		imageLabel.setImage(XBeeEditorUIImages.getImage("IMG_RESOLUTOR_WIZARD"));
		
		descriptionTextLabel = new Label(mainComposite, SWT.WRAP);
		data = new GridData(SWT.LEFT, GridData.FILL, true, false, 1, 1);
		descriptionTextLabel.setLayoutData(data);
		descriptionTextLabel.setText(DESCRIPTION_MESSAGE);
		
		Composite textComposite = new Composite(mainComposite, SWT.BORDER);
		layout = new GridLayout(1, false);
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginLeft = 8;
		textComposite.setLayout(layout);
		textComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
		textComposite.setBackground(GraphicEditorPlugin.getColor(0));
		
		pinsText = new ScrolledFormText(textComposite, SWT.V_SCROLL, true);
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		HyperlinkSettings settings = new HyperlinkSettings(parent.getDisplay());
		pinsText.getFormText().setHyperlinkSettings(settings);
		pinsText.setBackground(GraphicEditorPlugin.getColor(0));
		
		pinsText.setLayoutData(data);
		
		// The font and color keys must be registered before setText, because the markup from
		// getComponentDiffText refers to "bold", "white", "red" and "green" by name.
		pinsText.getFormText().setFont("bold", boldFont);
		pinsText.getFormText().setColor("white", GraphicEditorPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));
		pinsText.getFormText().setColor("red", GraphicEditorPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_DARK_RED));
		pinsText.getFormText().setColor("green", GraphicEditorPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
		
		// generateDiffText also registers the component images on the form text before the markup
		// that references them is set.
		pinsText.setText(generateDiffText(pinsText));
		
		pinsText.setAlwaysShowScrollBars(true);
		pinsText.setExpandVertical(true);
		
		questionTextLabel = new Label(mainComposite, SWT.WRAP);
		questionTextLabel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
		questionTextLabel.setText(QUESTION_MESSAGE);
		
		mainComposite.layout();
		
		return mainComposite;
	}
	
	/**
	 * Wraps every changed component's block in a single form element. Components without a
	 * matching solution, or whose pins are unchanged, add nothing, so with no changes the result
	 * is just an empty form.
	 */
	private String generateDiffText(ScrolledFormText formText) {
		
		StringBuffer buf = new StringBuffer();
		
		buf.append("<form>");
		
		for(AbstractElement component : projectComponents)
			for(Solution solution : componentSolutions)
				if(solution.getName().equals(component.getName())) {
					if(componentPinsChanged(component, solution)) {
						File imageFile = new File(component.getIcon());
						// Icon images are cached in the shared elementImages map, keyed by file
						// path, so each file is loaded at most once. A path that is not an
						// existing regular file is not loaded.
						if(imageFile.exists() && imageFile.isFile() && !GraphicEditorPlugin.elementImages.containsKey(imageFile.toString()))
			        		GraphicEditorPlugin.elementImages.put(imageFile.toString(), new Image(GraphicEditorPlugin.getStandardDisplay(), imageFile.toString()));
						// The image is registered under the component name, which is the key the
						// img href in the header markup points to.
						formText.getFormText().setImage(component.getName(), (Image) GraphicEditorPlugin.elementImages.get(imageFile.toString()));
						
						buf.append(getComponentDiffText(component, solution));
					}
					// Stops at the first solution with the same name, whether or not it changed
					// any pins.
					break;
				}
		
		buf.append("</form>");
		
		return buf.toString();
	}
	
	private String getComponentDiffText(AbstractElement component, Solution solution) {
		
		// Header paragraph: the icon, the label in bold, then the name in brackets. The dots are
		// printed in the color registered as white.
		String diffText = new StringBuilder("<p><img href=\"").append(component.getName()).append("\"/>")
				.append("<span color=\"white\">...</span>").append("<b>").append(component.getLabel()).append("</b>")
				.append(" [").append(component.getName()).append("]:</p>").toString();
		
		for(PinConfig pinConfig : ((Element)component).getPinDistribution())
			for(String pin : solution.getPinList().keySet())
				if(pinConfig.getName().equals(pin) && !pinConfig.getSelectedPin().equals(solution.getPinList().get(pin))) {
					// One item per pin whose selected value differs from the solution's. Example:
					// a config named P1 with selected pin 3, and a solution mapping P1 to 5, gives
					// "P1 will change from pin 3 to pin 5".
					diffText += "<li style=\"text\">";
					diffText += " - <b>" + pin + "</b> will change from pin <span color=\"red\" font=\"bold\">" + pinConfig.getSelectedPin() +
							"</span> to pin <span color=\"green\" font=\"bold\">" + solution.getPinList().get(pin) + "</span>.";
					diffText += "</li>";
				}
		
		return diffText;
	}
	
	public static boolean componentPinsChanged(AbstractElement component, Solution solution) {
		
		// A component with no pin distribution can never differ, so it is reported unchanged
		// without scanning the solution.
		if(((Element)component).getPinDistribution().size() == 0)
			return false;
		
		// Uses the same name match and value comparison as getComponentDiffText, so a header is
		// only built for components that get at least one list item. Returns at the first
		// difference found.
		for(PinConfig pinConfig : ((Element)component).getPinDistribution())
			for(String pin : solution.getPinList().keySet())
				if(pinConfig.getName().equals(pin) && !pinConfig.getSelectedPin().equals(solution.getPinList().get(pin)))
					return true;
		
		return false;
	}
}
