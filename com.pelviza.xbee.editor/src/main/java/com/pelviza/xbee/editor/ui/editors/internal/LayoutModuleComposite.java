package com.pelviza.xbee.editor.ui.editors.internal;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.workbench.graphiceditor.ui.editors.AbstractGraphicEditor;
import com.pelviza.workbench.graphiceditor.ui.editors.AbstractSmartEditor;
import com.pelviza.workbench.graphiceditor.ui.editors.internal.AbstractEditElementsComposite;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.xbee.XBeeModulesManager;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.editor.XBeeEditorPlugin;
import com.pelviza.xbee.editor.ui.editors.LayoutEditor;
import com.pelviza.xbee.editor.ui.editors.SmartEditor;
import com.pelviza.xbee.editor.ui.editors.models.Category;
import com.pelviza.xbee.editor.ui.editors.models.Element;
import com.pelviza.xbee.editor.ui.editors.models.LayoutElementsContextMenu;
import com.pelviza.xbee.editor.ui.editors.models.PinConfig;

import java.awt.MouseInfo;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.svg.SVGDocumentLoaderAdapter;
import org.apache.batik.swing.svg.SVGDocumentLoaderEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.osgi.framework.Bundle;

@SuppressWarnings("restriction")
public class LayoutModuleComposite extends Composite {

	private final static Cursor CURSOR_HAND = new Cursor(XBeeEditorPlugin.getStandardDisplay(), SWT.CURSOR_HAND);
	private final static Cursor CURSRSOR_ARROW = new Cursor(XBeeEditorPlugin.getStandardDisplay(), SWT.CURSOR_ARROW);

	public static final String LABEL_VCC = "VCC";
	public static final String LABEL_VCC_REFERENCE = "VCC Reference";
	public static final String LABEL_GND = "GND";
	public static final String LABEL_NO_CONNECTION = "No Connection";
	public static final String LABEL_DO_NOT_CONNECT = "Do not Connect";
	public static final String LABEL_XPIN = "XPIN_";

	private static final String SET_IMAGE_THREAD_NAME = "Set image Thread";

	// Variables.
	// References to the elements of the UI.
	ScrolledComposite parentComposite;
	Category categories;
	private Font labelFont;
	private String moduleType;
	private String memorySize;
	private LayoutEditor xbeeLayout;
	private LayoutElementsContextMenu menu;

	private ArrayList<String> connections = new ArrayList<String>();

	private java.awt.Frame frame;
	private JSVGCanvas svgCanvas;
	private boolean imageSet = false;
	private Thread setImageThread;
	private File imageFile;

	// Resizing variables.
	private int oldSize = 0;
	private int refreshDelay = 300;
	Timer refreshTimer = null;
	TimerTask timerTask;

	/**
	 * Module Composite class constructor.
	 * 
	 * @param parent Scrolled composite that contains the layout.
	 * @param category Category with the elements of the device.
	 * @param project Project of the module.
	 * @param layout Layout editor that owns this composite.
	 */
	public LayoutModuleComposite(ScrolledComposite parent, Category category, IProject project, LayoutEditor layout) {
		super(parent, SWT.NONE);
		parentComposite = parent;
		xbeeLayout = layout;
		categories = category;
		moduleType = XBeePlugin.getProjectValue(project, "DEVICETYPE");
		memorySize = XBeePlugin.getProjectValue(project, "DEVICEMEMORY");
		connections = XBeePlugin.getConnectionsArray(XBeePlugin.getProjectValue(project, "DEVICECONNECTION"));
		labelFont = new Font(this.getDisplay(), "Arial", 8, SWT.BOLD);
		menu = new LayoutElementsContextMenu(this);

		// Create layout based on the THT/SMT technology of the module.
		if (getXBeeModulesManager().getModuleLayoutTechnology(moduleType).equals("THT"))
			createLayoutS2B();
		else
			createLayoutS2C();

		parentComposite.setBackground(GraphicEditorPlugin.getColor(0));
		parentComposite.layout();
		addControlListener(new ControlListener() {

			@Override
			public void controlMoved(ControlEvent arg0) {
			}

			@Override
			public void controlResized(ControlEvent arg0) {

				// Resize events are debounced: each new event cancels the pending task and
				// schedules another one. resize therefore runs only once the size has been stable
				// for refreshDelay milliseconds (300).
				if (refreshTimer == null) {
					refreshTimer = new Timer();
				} else {
					timerTask.cancel();
					// purge removes the cancelled task from the timer queue so repeated resizes do
					// not pile up cancelled entries.
					refreshTimer.purge();
				}
				timerTask = declareTimerTask();
				refreshTimer.schedule(timerTask, refreshDelay);
			}
		});
	}

	/**
	 * Returns the XBee Modules manager of the XBee plugin.
	 * 
	 * @return The XBee Modules manager.
	 */
	private XBeeModulesManager getXBeeModulesManager() {
		return XBeePlugin.getDefault().getXBeeModulesManager();
	}

	/**
	 * Repaints all the components depending on the size of the Module Canvas.
	 * 
	 * @param size Size of the parent.
	 */
	public void repaintAfterResizeS2B(int size) {
		repaintAfterResizeS2B(size, false);
	}

	/**
	 * Repaints all the components depending on the size of the Module Canvas.
	 * 
	 * @param size Size of the parent.
	 * @param update Flag to update the resizing process.
	 */
	public void repaintAfterResizeS2B(int size, boolean update) {
		// Calculate the height hint from the parent size.
		int sizeNew = (int) (size * 0.78);

		if (oldSize == sizeNew && !update)
			return;
		else
			oldSize = sizeNew;

		if (categories == null)
			return;

		if (size == 0)
			return;

		// Get the three composites that build the layout.
		Composite compLeft = (Composite) getChildren()[0];
		Composite compMid = (Composite) getChildren()[1];
		Composite compRight = (Composite) getChildren()[2];

		// Set the correct height for the canvas composite.
		GridData gdMid = (GridData) compMid.getLayoutData();
		// For size = 1000 the canvas gets height 799, width 575 (72% of the height, the module's
		// aspect ratio) and a top indent of 100.
		gdMid.heightHint = (int) (((size - 1) * 0.8));
		gdMid.widthHint = (int) (gdMid.heightHint * 0.72);
		gdMid.verticalIndent = (int) (size * 0.1);
		compMid.setLayoutData(gdMid);

		// Set the correct vertical indent for the side composites.
		GridData gdLeft = (GridData) compLeft.getLayoutData();
		gdLeft.verticalIndent = (int) (size * 0.1);
		compLeft.setLayoutData(gdLeft);
		GridData gdRight = (GridData) compRight.getLayoutData();
		gdRight.verticalIndent = (int) (size * 0.1);
		compRight.setLayoutData(gdRight);
		// The side composites are hidden while their labels' fonts and layout data are replaced,
		// then shown again once the new sizes are in place.
		compLeft.setVisible(false);
		compRight.setVisible(false);
		// Repaint the labels.
		// First argument is the composite where the labels are located.
		// Second argument is the height of the first (spacer) label.
		// Third argument is the space distributed among the labels.
		resizeLabels(compRight, (int) (Math.ceil((sizeNew * 0.35))), (float) (sizeNew * 0.55));
		resizeLabels(compLeft, (int) Math.ceil(sizeNew * 0.15), (float) (sizeNew * 0.55));
		resizeLabels(compRight, (int) Math.ceil(sizeNew * 0.35), (float) (sizeNew * 0.55));
		compLeft.setVisible(true);
		compRight.setVisible(true);

		// Ask to the SVGCanvas to repaint its content.
		svgCanvas.setVisible(false);
		svgCanvas.repaint();
		svgCanvas.setVisible(true);

		layout();
	}

	/**
	 * Repaints all the components depending on the size of the Module Canvas.
	 * 
	 * @param size Size of the parent.
	 */
	public void repaintAfterResizeS2C(int size) {
		repaintAfterResizeS2C(size, false);
	}

	/**
	 * Repaints all the components depending on the size of the Module Canvas.
	 * 
	 * @param size Size of the parent.
	 * @param update Flag to update the resizing process.
	 */
	public void repaintAfterResizeS2C(int size, boolean update) {
		// Calculate the height hint from the parent size.
		int sizeNew = (int) (size * .77);

		if (oldSize == sizeNew && !update)
			return;
		else
			oldSize = sizeNew;

		if (categories == null)
			return;

		if (size == 0)
			return;

		// Get the six composites that build the layout.
		Composite compLeftTop = (Composite) getChildren()[0];
		Composite compMidTop = (Composite) getChildren()[1];
		Composite compRightTop = (Composite) getChildren()[2];
		Composite compLeftBot = (Composite) getChildren()[3];
		Composite compMidBot = (Composite) getChildren()[4];
		Composite compRightBot = (Composite) getChildren()[5];

		// Both terms are rounded down to multiples of 4 in steps of 20 pixels. For sizeNew = 500
		// this is 15*4 + 10*4 = 100 for the bottom part, leaving sizeTop = 400.
		int sizeBot = ((int) (((sizeNew * 0.6)) / 20) * 4) + ((int) (((sizeNew * 0.4)) / 20) * 4);
		// The top canvas gets the rest of the scaled height, and its width is 65% of that height
		// (400 gives 260). The bottom composite uses the same width so both stay aligned.
		int sizeTop = sizeNew - sizeBot;
		GridData gdMidTop = (GridData) compMidTop.getLayoutData();
		gdMidTop.heightHint = sizeTop;
		gdMidTop.verticalIndent = (int) (size * 0.1);
		gdMidTop.widthHint = (int) (sizeTop * 0.65);
		compMidTop.setLayoutData(gdMidTop);

		GridData gdMidBot = (GridData) compMidBot.getLayoutData();
		gdMidBot.heightHint = sizeBot;
		gdMidBot.widthHint = (int) (sizeTop * 0.65);
		compMidBot.setLayoutData(gdMidBot);

		compLeftTop.setVisible(false);
		compRightTop.setVisible(false);
		compLeftBot.setVisible(false);
		compRightBot.setVisible(false);

		resizeLabels(compLeftTop, (int) (sizeNew * 0.3), (float) (sizeNew * 0.86));
		resizeLabels(compRightTop, (int) (sizeNew * 0.15), (float) (sizeNew * 0.86));
		resizeLabels(compLeftBot, 0, (float) (sizeNew * 0.86));
		resizeLabels(compRightBot, 0, (float) (sizeNew * 0.86));

		compLeftTop.setVisible(true);
		compRightTop.setVisible(true);
		compLeftBot.setVisible(true);
		compRightBot.setVisible(true);

		svgCanvas.setVisible(false);
		svgCanvas.repaint();
		svgCanvas.setVisible(true);

		layout();
	}

	/**
	 * Converts a size in pixels to points.
	 * 
	 * @param size Size in pixels.
	 * @return Size in points.
	 */
	private float convertPixeltoPoint(float size) {
		float points;
		// Points are pixels * 72 / vertical DPI, so 16 pixels at 96 DPI give 12 points.
		points = (float) (((size) * 72.0) / this.getDisplay().getDPI().y);
		return points;
	}

	/**
	 * Resize the labels depending on the size of the composite.
	 * 
	 * @param comp
	 * @param span
	 * @param factor Distribution factor of the space of the labels.
	 */
	public void resizeLabels(Composite comp, int span, float factor) {
		int sizeFirst = span;
		GridData gd1 = (GridData) comp.getLayoutData();
		gd1.verticalSpan = 0;
		gd1.verticalIndent = 0;
		comp.setLayoutData(gd1);
		// Retrieve the first label from the composite
		Label lb = (Label) comp.getChildren()[0];
		GridData gd = (GridData) lb.getLayoutData();

		gd.heightHint = sizeFirst;
		gd.verticalIndent = 0;
		gd.verticalSpan = 0;
		lb.setLayoutData(gd);

		float sizeText;
		float sizeHollow;

		// The distribution of the size between labels and hollows depends on
		// the technology of the module (THT or SMT).
		if (getXBeeModulesManager().getModuleLayoutTechnology(moduleType).equals("THT")) {
			int nTextLb = 10;
			int nHollowLb = 9;

			// 70% of the space goes to the text labels, 30% to the hollows.
			sizeText = (float) ((factor * 0.7) / nTextLb);
			sizeHollow = (float) ((factor * 0.3) / nHollowLb);
		} else {
			int nTextLb = 20;
			int nHollowLb = 20;

			// 70% of the space goes to the text labels, 30% to the hollows.
			sizeText = (float) ((factor * 0.7) / nTextLb);
			sizeHollow = (float) ((factor * 0.3) / nHollowLb);
		}

		FontData[] fdLb = labelFont.getFontData();
		float sizeTextPt = convertPixeltoPoint(sizeText);
		for (FontData fd : fdLb) {
			fd.height = sizeTextPt;
		}
		// A new font is built on every resize and stored in labelFont, so labels created later by
		// refresh use the latest size.
		labelFont = new Font(comp.getDisplay(), fdLb);

		GridData gdLabels = new GridData();
		for (Control con : comp.getChildren()) {
			lb = (Label) con;
			// Non-empty labels are text labels. They are hidden when the computed font would be 5
			// points or smaller, which would be unreadable.
			if (!lb.getText().equals("")) {
				if (sizeTextPt <= 5)
					lb.setVisible(false);
				else
					lb.setVisible(true);
				gdLabels = (GridData) lb.getLayoutData();
				gdLabels.verticalSpan = 0;
				gdLabels.grabExcessVerticalSpace = true;
				gdLabels.minimumHeight = 0;
				lb.setFont(labelFont);
				lb.setLayoutData(gdLabels);
			} else {
				// The first child is the top spacer whose height was set from span above, so it
				// keeps that height and is not resized as a spacer.
				if (!lb.equals(comp.getChildren()[0])) {
					gdLabels = (GridData) lb.getLayoutData();
					gdLabels.heightHint = (int) sizeHollow;
					gdLabels.verticalIndent = 0;
					gdLabels.verticalSpan = 0;
					gdLabels.grabExcessVerticalSpace = true;
					gdLabels.minimumHeight = 0;
					lb.setLayoutData(gdLabels);
				}
			}
		}
	}

	/**
	 * Sets the categories of the device that belongs to this layout.
	 * 
	 * @param categories
	 */
	public void setCategory(Category categories) {
		this.categories = categories;
	}

	@Override
	public boolean setFocus() {

		return super.setFocus();
	}

	/**
	 * Refreshes the content of the module canvas when new markers are placed.
	 */
	public void refresh() {
		if (getChildren().length == 0)
			return;

		// The layout kind is taken from the child count: 3 composites for the THT layout and 6 for
		// the SMT layout. Any other count keeps the THT numbering.
		Boolean moduleS2B = true;
		// Select the configuration depending on the number of children in the
		// canvas composite.
		if (getChildren().length == 3)
			moduleS2B = true;
		else if (getChildren().length == 6)
			moduleS2B = false;

		// Dispose the main children of the layout composite.
		for (int i = 0; i < getChildren().length; i++) {
			if (i % 3 == 1)
				i++;

			Composite compIn = (Composite) getChildren()[i];
			for (Control ctrl : compIn.getChildren()){
				ctrl.setMenu(null);
				ctrl.dispose();				
			}

			// Recreate the layout.
			if (moduleS2B) {
				switch (i) {
				case 0:
					createLabels(compIn, true);
					break;
				case 2:
					createLabels(compIn, false);
					break;
				default:
					break;
				}
			} else {
				switch (i) {
				case 0:
					createLabels(compIn, true, true);
					break;
				case 2:
					createLabels(compIn, false, true);
					break;
				case 3:
					createLabels(compIn, true, false);
					break;
				case 5:
					createLabels(compIn, false, false);
					break;
				default:
					break;
				}
			}
			compIn.layout();
		}

		layout();
		getShell().getDisplay().update();
		// If the background thread from drawModuleCanvas has not finished loading the image, it is
		// interrupted and the URI is set again on a fresh thread.
		if (!imageSet) {
			setImageThread.interrupt();
			setImageThread = new Thread(SET_IMAGE_THREAD_NAME) {
				@Override
				public void run() {
					svgCanvas.setURI(imageFile.toURI().toASCIIString());
					imageSet = true;
				}
			};
			setImageThread.start();
		}
	}

	/**
	 * Creates the layout of the module system composite.
	 * </p>The layout will paint standart THT pieces (S2B);
	 */
	private void createLayoutS2B() {
		this.setBackground(GraphicEditorPlugin.getColor(0));

		// Create the main separator for the three elements of the layout.
		final GridLayout gSeparator = new GridLayout(3, false);
		gSeparator.marginHeight = 0;
		gSeparator.marginWidth = 0;
		gSeparator.horizontalSpacing = 0;
		gSeparator.verticalSpacing = 0;
		this.setLayout(gSeparator);

		GridData gdtSep = new GridData(GridData.FILL_BOTH);
		gdtSep.horizontalIndent = 0;
		gdtSep.horizontalSpan = 0;
		gdtSep.minimumHeight = 0;
		gdtSep.minimumWidth = 0;
		gdtSep.verticalIndent = 0;
		gdtSep.verticalSpan = 0;
		this.setLayoutData(gdtSep);

		// Create the two sides with the labels.
		final Composite leftComposite = new Composite(this, SWT.NONE);
		final GridLayout glLeft = new GridLayout(1, false);
		glLeft.marginHeight = 0;
		glLeft.marginWidth = 0;
		glLeft.horizontalSpacing = 0;
		glLeft.verticalSpacing = 0;
		glLeft.marginRight = 5;
		leftComposite.setBackground(GraphicEditorPlugin.getColor(0));

		final GridData gdtLeft = new GridData();
		gdtLeft.horizontalAlignment = SWT.RIGHT;
		gdtLeft.grabExcessHorizontalSpace = true;
		gdtLeft.horizontalIndent = 0;
		gdtLeft.horizontalSpan = 0;
		gdtLeft.minimumHeight = 0;
		gdtLeft.minimumWidth = 0;
		gdtLeft.verticalIndent = 0;
		gdtLeft.verticalSpan = 0;
		leftComposite.setLayoutData(gdtLeft);

		leftComposite.setLayout(glLeft);

		createLabels(leftComposite, true);

		// Create the middle composite to show the module.
		Composite midComposite = new Composite(this, SWT.EMBEDDED);

		midComposite.setLayout(new GridLayout(1, false));

		final GridData gMid = new GridData(500, 650);
		midComposite.setLayoutData(gMid);

		drawModuleCanvas(midComposite);

		// Create on the right side the remaining labels.
		Composite rightComposite = new Composite(this, SWT.NONE);

		final GridLayout glRight = new GridLayout(1, false);
		glRight.marginHeight = 0;
		glRight.marginWidth = 0;
		glRight.horizontalSpacing = 0;
		glRight.verticalSpacing = 0;
		glRight.marginLeft = 5;

		rightComposite.setBackground(GraphicEditorPlugin.getColor(0));
		rightComposite.setLayout(glRight);

		final GridData gdtRight = new GridData();
		gdtRight.horizontalAlignment = SWT.BEGINNING;
		gdtRight.grabExcessHorizontalSpace = true;
		gdtRight.horizontalIndent = 0;
		gdtRight.horizontalSpan = 0;
		gdtRight.minimumHeight = 0;
		gdtRight.minimumWidth = 0;
		gdtRight.verticalIndent = 0;
		gdtRight.verticalSpan = 0;
		rightComposite.setLayoutData(gdtRight);

		createLabels(rightComposite, false);

		layout();
	}

	/**
	 * Creates the layout of the module system composite.
	 * </p>The layout will paint standart SMT pieces (S2C);
	 */
	private void createLayoutS2C() {
		this.setBackground(GraphicEditorPlugin.getColor(0));

		// Create the main separator for the three elements of the layout.
		final GridLayout gSeparator = new GridLayout(3, false);
		gSeparator.marginHeight = 0;
		gSeparator.marginWidth = 0;
		gSeparator.horizontalSpacing = 0;
		gSeparator.verticalSpacing = 0;
		this.setLayout(gSeparator);

		GridData gdtSep = new GridData(GridData.FILL_BOTH);
		gdtSep.horizontalIndent = 0;
		gdtSep.horizontalSpan = 0;
		gdtSep.minimumHeight = 0;
		gdtSep.minimumWidth = 0;
		gdtSep.verticalIndent = 0;
		gdtSep.verticalSpan = 0;
		this.setLayoutData(gdtSep);

		// Create the two sides with the labels (TOP).
		Composite leftTopComposite = new Composite(this, SWT.NONE);
		final GridLayout glLeftTop = new GridLayout(1, false);
		glLeftTop.marginHeight = 0;
		glLeftTop.marginWidth = 0;
		glLeftTop.horizontalSpacing = 0;
		glLeftTop.verticalSpacing = 0;
		glLeftTop.marginRight = 5;
		leftTopComposite.setBackground(GraphicEditorPlugin.getColor(0));

		GridData gdtLeftTop = new GridData();
		gdtLeftTop.horizontalAlignment = SWT.END;
		gdtLeftTop.verticalAlignment = SWT.BEGINNING;
		gdtLeftTop.grabExcessHorizontalSpace = true;
		gdtLeftTop.horizontalIndent = 0;
		gdtLeftTop.horizontalSpan = 0;
		gdtLeftTop.minimumHeight = 0;
		gdtLeftTop.minimumWidth = 0;
		gdtLeftTop.verticalIndent = 0;
		gdtLeftTop.verticalSpan = 0;
		leftTopComposite.setLayoutData(gdtLeftTop);

		leftTopComposite.setLayout(glLeftTop);

		createLabels(leftTopComposite, true, true);

		// Create the middle composite to show the module (TOP).
		Composite midTopComposite = new Composite(this, SWT.EMBEDDED);

		midTopComposite.setLayout(new GridLayout(1, false));

		final GridData gMid = new GridData(500, 650);
		gMid.verticalAlignment = SWT.END;
		gMid.grabExcessVerticalSpace = false;
		midTopComposite.setLayoutData(gMid);

		drawModuleCanvas(midTopComposite);

		// Create on the right side the remaining labels (TOP).
		Composite rightTopComposite = new Composite(this, SWT.NONE);

		final GridLayout glRightTop = new GridLayout(1, false);
		glRightTop.marginHeight = 0;
		glRightTop.marginWidth = 0;
		glRightTop.horizontalSpacing = 0;
		glRightTop.verticalSpacing = 0;
		glRightTop.marginLeft = 5;

		rightTopComposite.setBackground(GraphicEditorPlugin.getColor(0));
		rightTopComposite.setLayout(glRightTop);

		final GridData gdtRightTop = new GridData();
		gdtRightTop.horizontalAlignment = SWT.BEGINNING;
		gdtRightTop.grabExcessHorizontalSpace = true;
		gdtRightTop.verticalAlignment = SWT.BEGINNING;
		gdtRightTop.horizontalIndent = 0;
		gdtRightTop.horizontalSpan = 0;
		gdtRightTop.minimumHeight = 0;
		gdtRightTop.minimumWidth = 0;
		gdtRightTop.verticalIndent = 0;
		gdtRightTop.verticalSpan = 0;
		rightTopComposite.setLayoutData(gdtRightTop);

		createLabels(rightTopComposite, false, true);

		// Create the two sides with the labels (BOTTOM).
		Composite leftBotComposite = new Composite(this, SWT.NONE);
		leftBotComposite.setBackground(GraphicEditorPlugin.getColor(0));

		final GridLayout glLeftBot = new GridLayout(1, false);
		glLeftBot.marginHeight = 0;
		glLeftBot.marginWidth = 0;
		glLeftBot.horizontalSpacing = 0;
		glLeftBot.verticalSpacing = 0;
		glLeftBot.marginRight = 5;

		GridData gdtLeftBot = new GridData();
		gdtLeftBot.horizontalAlignment = SWT.RIGHT;
		gdtLeftBot.verticalAlignment = SWT.TOP;
		gdtLeftBot.grabExcessHorizontalSpace = true;
		gdtLeftBot.horizontalIndent = 0;
		gdtLeftBot.horizontalSpan = 0;
		gdtLeftBot.minimumHeight = 0;
		gdtLeftBot.minimumWidth = 0;
		gdtLeftBot.verticalIndent = 0;
		gdtLeftBot.verticalSpan = 0;

		leftBotComposite.setLayout(glLeftBot);

		leftBotComposite.setLayoutData(gdtLeftBot);

		createLabels(leftBotComposite, true, false);

		// Create the middle composite (BOTTOM).
		final Composite midBotComposite = new Composite(this, SWT.NONE);
		midBotComposite.setBackground(GraphicEditorPlugin.getColor(0));
		GridLayout glMidBot = new GridLayout(1, false);
		glMidBot.verticalSpacing = 0;
		glMidBot.marginHeight = 0;
		midBotComposite.setLayout(glMidBot);
		GridData gMidBot = new GridData(77, 100);
		gMidBot.verticalIndent = 0;
		gMidBot.verticalSpan = 0;
		gMidBot.verticalAlignment = SWT.TOP;
		midBotComposite.setLayoutData(gMidBot);

		// Add paint listener to the bottom middle composite to draw the lines
		// from the module to the labels.
		midBotComposite.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				Composite compMidBot = (Composite) e.widget;

				Composite compLeftBot = (Composite) compMidBot.getParent().getChildren()[0];
				// Compute the parameters for the lines to the labels.
				// Size of a label as the second child of the left bottom
				// composite.
				int sizeLb = compLeftBot.getChildren()[1].getSize().y;
				// Size of a gap between labels.
				int sizeGap = compLeftBot.getChildren()[2].getSize().y;

				Label lb = (Label) compLeftBot.getChildren()[1];
				Font font = lb.getFont();
				FontData[] fd = font.getFontData();
				float sizeLbPt = fd[0].getHeight();

				// Draw the lines in the composite.
				GC gc = new GC(compMidBot, SWT.NULL);
				// Lines are drawn only while the bottom labels are visible, using the same 5-point
				// limit that resizeLabels uses to hide them.
				if (sizeLbPt > 5) {
					// With h as half a label height, the four lines end at h, 3h+gap, 5h+2gap and
					// 7h+3gap, the vertical centres of the four bottom pin labels on each side.
					sizeLb = sizeLb / 2;

					// The left lines turn toward x = 0 and the right lines toward the full width,
					// joining the module outline to the labels on either side.
					gc.drawLine((int) (compMidBot.getSize().x / 5.5), 0, (int) (compMidBot.getSize().x / 5.5), sizeLb);
					gc.drawLine((int) (compMidBot.getSize().x / 5.5), sizeLb, 0, sizeLb);
					gc.drawLine((int) (compMidBot.getSize().x / 3.6), 0, (int) (compMidBot.getSize().x / 3.6), sizeLb * 3 + sizeGap);
					gc.drawLine((int) (compMidBot.getSize().x / 3.6), sizeLb * 3 + sizeGap, 0, sizeLb * 3 + sizeGap);
					gc.drawLine((int) (compMidBot.getSize().x / 2.7), 0, (int) (compMidBot.getSize().x / 2.7), sizeLb * 5 + sizeGap * 2);
					gc.drawLine((int) (compMidBot.getSize().x / 2.7), sizeLb * 5 + sizeGap * 2, 0, sizeLb * 5 + sizeGap * 2);
					gc.drawLine((int) (compMidBot.getSize().x / 2.2), 0, (int) (compMidBot.getSize().x / 2.2), sizeLb * 7 + sizeGap * 3);
					gc.drawLine((int) (compMidBot.getSize().x / 2.2), sizeLb * 7 + sizeGap * 3, 0, sizeLb * 7 + sizeGap * 3);

					gc.drawLine((int) (compMidBot.getSize().x * 0.84), 0, (int) (compMidBot.getSize().x * 0.84), sizeLb);
					gc.drawLine((int) (compMidBot.getSize().x * 0.84), sizeLb, compMidBot.getSize().x, sizeLb);
					gc.drawLine((int) (compMidBot.getSize().x * 0.74), 0, (int) (compMidBot.getSize().x * 0.74), sizeLb * 3 + sizeGap);
					gc.drawLine((int) (compMidBot.getSize().x * 0.74), sizeLb * 3 + sizeGap, compMidBot.getSize().x,
							sizeLb * 3 + sizeGap);
					gc.drawLine((int) (compMidBot.getSize().x * 0.65), 0, (int) (compMidBot.getSize().x * 0.65), sizeLb * 5 + sizeGap * 2);
					gc.drawLine((int) (compMidBot.getSize().x * 0.65), sizeLb * 5 + sizeGap * 2, compMidBot.getSize().x,
							sizeLb * 5 + sizeGap * 2);
					gc.drawLine((int) (compMidBot.getSize().x * 0.55), 0, (int) (compMidBot.getSize().x * 0.55), sizeLb * 7 + sizeGap * 3);
					gc.drawLine((int) (compMidBot.getSize().x * 0.55), sizeLb * 7 + sizeGap * 3, compMidBot.getSize().x,
							sizeLb * 7 + sizeGap * 3);
				}
				gc.dispose();
			}
		});

		// Create on the right side the remaining labels (BOTTOM).
		Composite rightBotComposite = new Composite(this, SWT.NONE);
		rightBotComposite.setBackground(GraphicEditorPlugin.getColor(0));

		final GridLayout glRightBot = new GridLayout(1, false);
		glRightBot.marginHeight = 0;
		glRightBot.marginWidth = 0;
		glRightBot.horizontalSpacing = 0;
		glRightBot.verticalSpacing = 0;
		glRightBot.marginLeft = 5;

		GridData gdtRightBot = new GridData();
		gdtRightBot.verticalAlignment = SWT.TOP;
		gdtRightBot.grabExcessHorizontalSpace = true;
		gdtRightBot.horizontalIndent = 0;
		gdtRightBot.horizontalSpan = 0;
		gdtRightBot.minimumHeight = 0;
		gdtRightBot.minimumWidth = 0;
		gdtRightBot.verticalIndent = 0;
		gdtRightBot.verticalSpan = 0;
		gdtRightBot.horizontalAlignment = SWT.FILL;
		rightBotComposite.setLayout(glRightBot);
		rightBotComposite.setLayoutData(gdtRightBot);

		createLabels(rightBotComposite, false, false);
		layout();
	}

	/**
	 * Finds and paints the SVG picture in the middle composite.
	 * 
	 * @param parentComposite
	 */
	private void drawModuleCanvas(Composite parentComposite) {
		String imageLocation = null;
		String imagePath = null;

		Bundle bundle = Platform.getBundle("com.pelviza.xbee.editor");

		if (getXBeeModulesManager().getModuleLayoutTechnology(moduleType).equals("THT"))
			imageLocation = "icons/full/images/xbeepros2b.svg";
		else
			imageLocation = "icons/full/images/xbeepros2c.svg";

		if (bundle != null) {
			try {
				imagePath = WorkbenchPlugin.getFileDirPath(bundle, imageLocation);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// imagePath stays null when the bundle is missing or the path lookup throws.
		imageFile = new File(imagePath);

		setImageThread = new Thread(SET_IMAGE_THREAD_NAME) {
			@Override
			public void run() {
				// SWT_AWT.new_Frame must run on the SWT display thread, so the frame is created
				// with syncExec. The Batik canvas is then built and loaded on this background
				// thread.
				XBeeEditorPlugin.getStandardDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						frame = SWT_AWT.new_Frame(parentComposite);
					}
				});
				svgCanvas = new JSVGCanvas();
				svgCanvas.setToolTipText(generateModuleTooltip());
				svgCanvas.addMouseListener(moduleMouseListener);
				svgCanvas.addSVGDocumentLoaderListener(new SVGDocumentLoaderAdapter() {
					@Override
					public void documentLoadingStarted(SVGDocumentLoaderEvent e) {
						System.out.println("Document Loading...");
					}

					@Override
					public void documentLoadingCompleted(SVGDocumentLoaderEvent e) {
						System.out.println("Document Loaded.");
					}
				});
				frame.add(svgCanvas);
				svgCanvas.setURI(imageFile.toURI().toASCIIString());
				svgCanvas.updateUI();
				imageSet = true;
			}
		};
		setImageThread.start();
	}

	/**
	 * Returns the generated tool tip for the module displayed in the image.
	 * 
	 * @return The module tool tip.
	 */
	private String generateModuleTooltip() {
		String moduleTooltip = "<html>Device: " + moduleType + "<br>";
		moduleTooltip = moduleTooltip + "Memory: " + memorySize + "<br>";
		// Connections are listed only when there are at least two; a single entry is left out of
		// the tooltip.
		if (connections.size() > 1){
			moduleTooltip = moduleTooltip + "Connections: " + connections.get(0);
			for (int i = 1; i < connections.size(); i++)
				moduleTooltip = moduleTooltip + "<br>" + connections.get(i);
		}
		moduleTooltip = moduleTooltip + "</html>";
		return moduleTooltip;
	}

	/**
	 * Module canvas mouse listener.
	 */
	MouseListener moduleMouseListener = new MouseListener() {
		@Override
		public void mouseReleased(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

		// These AWT events arrive on the AWT event thread and are handed to the SWT display thread
		// with syncExec.
		@Override
		public void mouseExited(MouseEvent e) {
			XBeeEditorPlugin.getStandardDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					JSVGCanvas canvas = ((JSVGCanvas)e.getSource());
					java.awt.Frame frame = (java.awt.Frame)canvas.getParent();
					frame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
				}
			});
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			XBeeEditorPlugin.getStandardDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					JSVGCanvas canvas = ((JSVGCanvas)e.getSource());
					java.awt.Frame frame = (java.awt.Frame)canvas.getParent();
					frame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
				}
			});
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// Check if right button of the mouse was pressed.
			if (e.getButton() == MouseEvent.BUTTON3)
				XBeeEditorPlugin.getStandardDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						menu.getMenu().setLocation(e.getXOnScreen(), e.getYOnScreen());
						menu.setLabel(null);
						menu.getMenu().setVisible(true);
					}
				});
		}
	};

	/**
	 * Listener used for connection selection and jump to component of the elements table.
	 */
	org.eclipse.swt.events.MouseListener labelDoubleClickListener = new org.eclipse.swt.events.MouseListener() {

		@Override
		public void mouseUp(org.eclipse.swt.events.MouseEvent e) {
		}

		@Override
		public void mouseDown(org.eclipse.swt.events.MouseEvent e) {
		}

		@Override
		public void mouseDoubleClick(org.eclipse.swt.events.MouseEvent e) {
			// Only labels of assigned pins get this listener, so the text always has the component
			// form that getElementFromLabel expects.
			AbstractElement comp = getElementFromLabel(((Label) e.widget).getText());

			SmartEditor edito = xbeeLayout.getParentEditor();
			AbstractGraphicEditor graphic = edito.getGraphicEditor();
			AbstractEditElementsComposite composite = graphic.getMainComposite();
			composite.updateTreeSelection(comp);
			AbstractSmartEditor smart = graphic.getParentEditor();
			// Switching to page 0 shows the elements view, where the tree selection was just set
			// to the component.
			smart.changePage(0);
		}
	};

	/**
	 * Listener used for making the text a hyperlink.
	 */
	MouseTrackListener trackListener = new MouseTrackListener() {

		@Override
		public void mouseHover(org.eclipse.swt.events.MouseEvent e) {
		}

		@Override
		public void mouseExit(org.eclipse.swt.events.MouseEvent e) {
			XBeeEditorPlugin.getStandardDisplay().getCursorControl().setCursor(CURSRSOR_ARROW);
		}

		@Override
		public void mouseEnter(org.eclipse.swt.events.MouseEvent e) {
			XBeeEditorPlugin.getStandardDisplay().getCursorControl().setCursor(CURSOR_HAND);
		}
	};

	/**
	 * Listener used for showing the context menu.
	 */
	MenuDetectListener menuListener = new MenuDetectListener() {

		@Override
		public void menuDetected(MenuDetectEvent e) {
			// Only label sources get a position from the current pointer. The menu label is then
			// set to the source so menu actions know which pin was chosen.
			if (e.getSource() instanceof Label)
				menu.getMenu().setLocation(MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);

			menu.setLabel((Label) e.getSource());
		}
	};

	/**
	 * Creates the labels from the Composite parameter. The labels can be set up
	 * to the left or to the right.
	 * 
	 * @param comp
	 *            Composite object to add the labels.
	 * @param left
	 *            True/False whether the label shall go on the left or false.
	 *            Left will be composed from 1->N from up to down. Right will be
	 *            composed from N->1 from down to up.
	 */
	private void createLabels(Composite comp, boolean left) {
		if (categories == null)
			return;

		Label lb;
		GridData gData = new GridData();
		// The first label is a spacer that sets where the pins start. resizeLabels later replaces
		// its height.
		gData.heightHint = 130;
		lb = new Label(comp, SWT.NONE);
		lb.setLayoutData(gData);

		gData = new GridData();
		gData.heightHint = 27;
		gData.verticalIndent = 0;
		gData.verticalSpan = 0;

		// Pin number of the label and the names of its connection.
		Integer number;
		String nameComponent;
		String nameSetting;

		for (int i = 1; i <= 19; i++) {

			// Draw a label every two so that there are no line on two adjacent
			// labels.
			lb = new Label(comp, 1);
			lb.setBackground(GraphicEditorPlugin.getColor(0));

			if (i % 2 == 1) {
				lb.setFont(labelFont);
				if (left) {
					GridData gLeft2 = new GridData();
					gLeft2.horizontalAlignment = SWT.END;
					gLeft2.verticalIndent = 0;
					gLeft2.verticalSpan = 0;
					// Only odd i produce text labels, so i = 1, 3, ..., 19 map to pins 1 to 10
					// from top to bottom. Even i produce the empty spacer labels in between.
					number = (i / 2) + 1;
					nameComponent = getElementName(number.toString());
					nameSetting = getPinConfigName(number.toString());
					if (!nameComponent.equals("")) {
						if (getEditable(number.toString()))
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLUE));
						else
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA));

						lb.setText(nameSetting + " " + nameComponent + " - " + number);

						// Create the tool tip of the label.
						lb.setToolTipText(getTooltip(number.toString()));
						lb.addMouseTrackListener(trackListener);
						lb.addMouseListener(labelDoubleClickListener);
						lb.addMenuDetectListener(menuListener);
						lb.setMenu(menu.getMenu());
						lb.setData(getPinConfig(number.toString()));
					} else {
						// Unassigned pins 1 and 10 are fixed supply pins shown in red. Every other
						// unassigned pin is an available XPIN with a context menu but no
						// double-click jump.
						switch (number) {
						case 1:
							lb.setText(LABEL_VCC + " - " + number);
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_RED));
							break;
						case 10:
							lb.setText(LABEL_GND + " - " + number);
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_RED));
							break;
						default:
							lb.setText(LABEL_XPIN + number.toString() + " - " + number.toString());
							lb.addMouseTrackListener(trackListener);
							lb.addMenuDetectListener(menuListener);
							lb.setMenu(menu.getMenu());

							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
							break;
						}
					}
					lb.setLayoutData(gLeft2);
				} else {

					// The labels go from N to 1 (departing from the last one as
					// 20) which is in the last position.
					number = 19 - (i / 2) + 1;

					nameComponent = getElementName(number.toString());
					nameSetting = getPinConfigName(number.toString());
					if (!nameComponent.equals("")) {
						lb.setText(number + " - " + nameComponent + " " + nameSetting);

						// Create the tool tip of the label.
						lb.setToolTipText(getTooltip(number.toString()));
						lb.addMouseTrackListener(trackListener);
						lb.addMouseListener(labelDoubleClickListener);
						lb.addMenuDetectListener(menuListener);
						if (getEditable(number.toString()))
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLUE));
						else
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA));

						lb.setMenu(menu.getMenu());
						lb.setData(getPinConfig(number.toString()));
					}

					else if (number.intValue() == 14) {
						lb.setText(number.toString() + " - " + LABEL_VCC_REFERENCE);
						lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_RED));
					} else {
						lb.setText(number.toString() + " - " + LABEL_XPIN + number);

						lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
						lb.addMouseTrackListener(trackListener);
						lb.addMenuDetectListener(menuListener);
						lb.setMenu(menu.getMenu());
					}
					lb.setLayoutData(new GridData());
				}

			} else {
				lb.setText("");
				lb.setLayoutData(gData);
			}
		}

		// The legend goes under the right column only, after its pins, so it ends up at the bottom
		// right.
		if (!left) {

			Label available = new Label(comp, SWT.NONE);
			available.setAlignment(SWT.RIGHT);
			available.setText("Available pin");
			available.setBackground(GraphicEditorPlugin.getColor(0));
			available.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));

			Label used = new Label(comp, SWT.NONE);
			used.setText("Used but not locked pin");
			used.setAlignment(SWT.RIGHT);
			used.setBackground(GraphicEditorPlugin.getColor(0));
			used.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLUE));

			Label locked = new Label(comp, SWT.NONE);
			locked.setText("Used and locked pin");
			locked.setAlignment(SWT.RIGHT);
			locked.setBackground(GraphicEditorPlugin.getColor(0));
			locked.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA));

			Label unusable = new Label(comp, SWT.NONE);
			unusable.setText("Not usable pin");
			unusable.setAlignment(SWT.RIGHT);
			unusable.setBackground(GraphicEditorPlugin.getColor(0));
			unusable.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_RED));

			GridData gdtLegend = new GridData();
			gdtLegend.grabExcessHorizontalSpace = true;
			gdtLegend.horizontalAlignment = SWT.FILL;
			gdtLegend.verticalAlignment = SWT.BOTTOM;
			used.setLayoutData(gdtLegend);
			available.setLayoutData(gdtLegend);
			locked.setLayoutData(gdtLegend);
			unusable.setLayoutData(gdtLegend);
		}
	}

	/**
	 * Creates the labels from the Composite parameter. The labels can be set up
	 * to the left or to the right.
	 * 
	 * @param comp
	 *            Composite object to add the labels.
	 * @param left
	 *            True/False whether the label shall go on the left or false.
	 *            Left will be composed from 1->N from up to down. Right will be
	 *            composed from N->1 from down to up.
	 * @param top
	 *            Whether the labels belong to the top or the bottom part.
	 */
	private void createLabels(Composite comp, boolean left, boolean top) {
		if (categories == null)
			return;

		Label lb;
		GridData gData = new GridData();
		gData.heightHint = 30;
		lb = new Label(comp, SWT.NONE);
		lb.setLayoutData(gData);

		gData = new GridData();
		gData.heightHint = 27;
		gData.verticalIndent = 0;
		gData.verticalSpan = 0;
		gData.minimumHeight = 0;

		// Used number variable to match the label number with the pin.
		Integer number;
		String nameComponent;
		String nameSetting;

		// The limits give one text label per odd i. Left top: 25 gives 13 pins (1 to 13). Right
		// top: 31 gives 16 pins. Bottom: 7 gives 4 pins on each side.
		int limit = 0;
		if (left && top)
			limit = 25;
		else if (!left && top)
			limit = 31;
		else if (!top)
			limit = 7;

		for (int i = 1; i <= limit; i++) {

			// Draw a label every two so that there are no line on two adjacent
			// labels.
			lb = new Label(comp, SWT.NONE);
			lb.setBackground(GraphicEditorPlugin.getColor(0));

			if (i % 2 == 1) {
				lb.setFont(labelFont);
				GridData gLeft2;

				if (left) {
					gLeft2 = new GridData();
					gLeft2.horizontalAlignment = SWT.END;
					gLeft2.verticalIndent = 0;
					gLeft2.verticalSpan = 0;
					// In the bottom-left composite i = 1..7 maps to pins 14 to 17, continuing
					// after the 13 pins of the top-left column.
					if (top)
						number = (i / 2) + 1;	
					else
						number = (i / 2) + 14;

					nameComponent = getElementName(number.toString());
					nameSetting = getPinConfigName(number.toString());
					if (!nameComponent.equals("")) {

						if (getEditable(number.toString()))
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLUE));
						else
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA));

						lb.setText(nameSetting + " " + nameComponent + " - " + number);

						// Create the tool tip of the label.
						lb.setToolTipText(getTooltip(number.toString()));
						lb.addMouseTrackListener(trackListener);
						lb.addMouseListener(labelDoubleClickListener);
						lb.addMenuDetectListener(menuListener);
						lb.setMenu(menu.getMenu());
						lb.setData(getPinConfig(number.toString()));
					} else {
						// In the SMT layout unassigned pins 1, 11 and 13 are ground and pin 2 is
						// supply. They get no listeners, so no menu opens for them.
						switch (number) {
						case 1:
							lb.setText(LABEL_GND + " - " + number);
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_RED));
							break;
						case 2:
							lb.setText(LABEL_VCC + " - " + number);
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_RED));
							break;
						case 11:
							lb.setText(LABEL_GND + " - " + number);
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_RED));
							break;
						case 13:
							lb.setText(LABEL_GND + " - " + number);
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_RED));
							break;
						default:
							lb.setText(LABEL_XPIN + number + " - " + number);

							lb.addMouseTrackListener(trackListener);
							lb.addMenuDetectListener(menuListener);
							lb.setMenu(menu.getMenu());

							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
							break;
						}
					}
					lb.setLayoutData(gLeft2);
				} else {

					// The labels go from N to 1 (departing from the last one as
					// 20) which is in the last position.
					if (!top)
						number = 37-(16 + (i / 2));
					else
						number = 37 - (i / 2);

					nameComponent = getElementName(number.toString());
					nameSetting = getPinConfigName(number.toString());
					if (!nameComponent.equals("")) {

						if (getEditable(number.toString()))
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLUE));
						else
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA));

						lb.setText(number + " - " + nameComponent + " " + nameSetting);

						// Create the tool tip of the label.
						lb.setToolTipText(getTooltip(number.toString()));
						lb.addMouseTrackListener(trackListener);
						lb.addMouseListener(labelDoubleClickListener);
						lb.addMenuDetectListener(menuListener);
						lb.setMenu(menu.getMenu());
						lb.setData(getPinConfig(number.toString()));
					} else {
						// These fixed right-side SMT pins are shown red and get no listeners.
						switch (number) {
						case 21:
							lb.setText(number + " - " + LABEL_DO_NOT_CONNECT);
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_RED));
							break;
						case 22:
							lb.setText(number + " - " + LABEL_GND);
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_RED));
							break;
						case 23:
							lb.setText(number + " - " + LABEL_NO_CONNECTION);
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_RED));
							break;
						case 27:
							lb.setText(number + " - " + LABEL_VCC_REFERENCE);
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_RED));
							break;
						case 34:
							lb.setText(number + " - " + LABEL_NO_CONNECTION);
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_RED));
							break;
						case 35:
							lb.setText(number + " - " + LABEL_GND);
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_RED));
							break;
						case 37:
							lb.setText(number + " - " + LABEL_NO_CONNECTION);
							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_RED));
							break;
						default:
							lb.setText(number + " - " + LABEL_XPIN + number);
							lb.addMouseTrackListener(trackListener);
							lb.addMenuDetectListener(menuListener);
							lb.setMenu(menu.getMenu());

							lb.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
							break;
						}
					}
					lb.setLayoutData(new GridData());
				}
			} else {
				lb.setText("");
				lb.setLayoutData(gData);
			}
		}

		// Create the legend objects of four texts.
		if (!left && !top) {

			Label available = new Label(comp, SWT.NONE);
			available.setAlignment(SWT.RIGHT);
			available.setText("Available pin");
			available.setBackground(GraphicEditorPlugin.getColor(0));
			available.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));

			Label used = new Label(comp, SWT.NONE);
			used.setText("Used but not locked pin");
			used.setAlignment(SWT.RIGHT);
			used.setBackground(GraphicEditorPlugin.getColor(0));
			used.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLUE));

			Label locked = new Label(comp, SWT.NONE);
			locked.setText("Used and locked pin");
			locked.setAlignment(SWT.RIGHT);
			locked.setBackground(GraphicEditorPlugin.getColor(0));
			locked.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA));

			Label unusable = new Label(comp, SWT.NONE);
			unusable.setText("Not usable pin");
			unusable.setAlignment(SWT.RIGHT);
			unusable.setBackground(GraphicEditorPlugin.getColor(0));
			unusable.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_RED));

			GridData gdtLegend = new GridData();
			gdtLegend.grabExcessHorizontalSpace = true;
			gdtLegend.horizontalAlignment = SWT.FILL;
			GridLayout glLegend = new GridLayout();
			glLegend.marginRight = 20;

			used.setLayoutData(gdtLegend);
			available.setLayoutData(gdtLegend);
			locked.setLayoutData(gdtLegend);
			unusable.setLayoutData(gdtLegend);
		}
	}

	/**
	 * Searches for a pin configuration of a number, if there is none found
	 * returns null.
	 * 
	 * @param number
	 *            The String of the number that is searched among the
	 *            configurations.
	 * @return The PinConfiguration object with that number as pin or null
	 *         otherwise.
	 */
	private PinConfig getPinConfig(String number) {
		ArrayList<PinConfig> pinConfigs = new ArrayList<PinConfig>();

		for (AbstractElement ele : categories.getElements()) {
			pinConfigs = ((Element) ele).getPinDistribution();
			for (PinConfig pinConfig : pinConfigs) {
				// Pins are matched by their string number. The first configuration found across
				// all elements wins, and null means the pin is unassigned.
				if (pinConfig.getSelectedPin().equals(number)) {
					return pinConfig;
				}
			}
		}
		return null;
	}

	/**
	 * Get the name of the element connected to the canvas number.
	 * 
	 * @param number
	 *            String representing the name of the component. If there are
	 *            none with the name requested then "" is returned.
	 * @return Name of the component connected to that number.
	 */
	private String getElementName(String number) {
		PinConfig pinConfig = getPinConfig(number);
		if (pinConfig != null)
			return pinConfig.getElement().getName();
		else
			return "";
	}

	/**
	 * Get the name of the pin configuration of the specific number.
	 * 
	 * @param number
	 *            String representing the name of the component. If there are
	 *            none with the name requested then "" is returned.
	 * @return Name of the component connected to that number.
	 */
	private String getPinConfigName(String number) {
		PinConfig pinConfig = getPinConfig(number);
		if (pinConfig != null)
			return pinConfig.getName().substring(0, pinConfig.getName().indexOf(" "));
		else
			return "";
	}

	/**
	 * Returns a string with the composition of the tool tip depending on the
	 * connected component and the setting of the pin.
	 * 
	 * @param number
	 *            Number of the pin which tool tip is desired.
	 * @return String with the actual tool tip for that pin.
	 */
	private String getTooltip(String number) {
		String text;
		ArrayList<PinConfig> pinConfigs = new ArrayList<PinConfig>();

		for (AbstractElement ele : categories.getElements()) {
			pinConfigs = ((Element) ele).getPinDistribution();
			for (PinConfig pinConfig : pinConfigs) {
				if (pinConfig.getSelectedPin().equals(number)) {
					text = "XPin_" + number;
					text = text + "\nComponent: " + pinConfig.getElement().getName() + " ";

					// Extract just the functionality of the pin configuration
					// (word separated from rest by space).
					text = text + "\nFunctionality: " + pinConfig.getName().substring(0, pinConfig.getName().indexOf(" "));
					return text;
				}
			}
		}
		text = "XPin_" + number;

		return text;
	}

	/**
	 * Get whether the selection in the layout is editable or not, if it is not
	 * selected returns true.
	 * 
	 * @param number
	 *            Number of pin which corresponding setting is to analyze.
	 * @return True, if the pin has a dynamic setting or it is not selected.
	 *         False otherwise (locked).
	 */
	private boolean getEditable(String number) {

		// Called only for pins with a non-empty element name, so an element exists for the lookup.
		Element component = (Element) categories.getElement(getElementName(number));

		ArrayList<PinConfig> pinConfigs = component.getPinDistribution();
		for (PinConfig pinConfig : pinConfigs) {
			if (pinConfig.getSelectedPin().equals(number)) {
				// A dynamic configuration is shown as used but not locked (blue); otherwise it is
				// locked (magenta).
				return pinConfig.isDynamic();
			}
		}

		return true;
	}

	/**
	 * Get the size of the widest label inside the composite.
	 * 
	 * @param component
	 *            Composite to search for.
	 * @param size
	 *            Size of the rest of the components.
	 * @return The max label size.
	 */
	private int getLongestLabelLenght(Composite component, int size) {
		int width = 0;
		// A size of zero or less means the layout has no height yet, so width 0 is returned
		// without measuring.
		if (size <= 0)
			return 0;

		for (Control control : component.getChildren()) {
			Label label = (Label) control;
			// Empty labels are spacers and are not counted toward the width.
			if (!label.getText().equals(""))
				if (label.getSize().x > width)
					width = label.getSize().x;
		}

		return width;
	}

	public LayoutEditor getEditorLayout() {
		return xbeeLayout;
	}

	/**
	 * Returns the module type of the layout.
	 * 
	 * @return The module type.
	 */
	public String getModuleType() {
		return moduleType;
	}

	/**
	 * Private method to obtain the element from the table of the two labels on
	 * the sides of the image.
	 * 
	 * @param labelText
	 *            The name of the pin to be search.
	 * @return The element that is connected to that pin number.
	 */
	private AbstractElement getElementFromLabel(String labelText) {
		// Label text comes in two forms: left labels read "setting name - N" and right labels read
		// "NN - name setting". Right-side pins are numbered 11 to 37, so their text always starts
		// with two digits. Left text starts with the setting name, so parsing its first two
		// characters throws and leftSide stays true.
		boolean leftSide = true;
		String nameComponent = labelText;

		int startIndex = 0;
		int endIndex = 0;

		try {
			Integer.parseInt(nameComponent.substring(0, 2));
			leftSide = false;
		} catch (NumberFormatException x) {
		}

		// For left text "ADC Sensor - 4" this cuts from after the first space up to two characters
		// before the last space, which drops " -" and leaves "Sensor". The name must not itself
		// contain a space for this to hold.
		if (leftSide) {
			startIndex = nameComponent.indexOf(" ") + 1;
			endIndex = nameComponent.lastIndexOf(" ") - 2;
		} else {
			// Right text "25 - Sensor ADC" skips the fixed five characters "25 - " and ends at the
			// last space, leaving "Sensor".
			startIndex = 5;
			endIndex = nameComponent.lastIndexOf(" ");
		}
		nameComponent = nameComponent.substring(startIndex, endIndex);
		AbstractElement comp = xbeeLayout.getCategory().getElement(nameComponent);
		return comp;
	}

	/**
	 * Creates a timer task to handle the resize once the timer finishes.
	 * 
	 * @return THe timer task done with the declared necessities to make the
	 *         resizing repaints properly.
	 */
	private TimerTask declareTimerTask() {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// Aways refer to UI stuff on the Display thread.
				XBeeEditorPlugin.getStandardDisplay().asyncExec(new Runnable() {
					public void run() {
						resize();
					}
				});
			}

		};
		return task;
	}

	/**
	 * </p>Resize method to dinamically adapt the size of the canvas and the parent to all the components of the
	 * interface.
	 * </p>This method will be excuted when the resizing has been stopped for the refresh delay, preventing the
	 * bigs loads of data heaping up a process on the way.
	 */
	private void resize(){
		System.out.println("RESIZED");
		int size = 0;
		
		// Get the number that has to be added to the scrolled composite to have a decent aspect ratio
		// of the module layout.
		Composite compSep = (Composite) parentComposite.getChildren()[0];
		
		// If a resize action has been triggered but the interface has not been set to any layout.
		// Return and wait for the composite to get its proper configuration.
		if (compSep.getChildren().length <= 2)
			return;
		
		Composite comp = (Composite) compSep.getChildren()[0];
		// The minimum width is the widest left label, plus the widest right label, plus the canvas
		// width.
		size += getLongestLabelLenght(comp, compSep.getSize().y - 1);
		
		comp = (Composite) compSep.getChildren()[2];
		size += getLongestLabelLenght(comp, compSep.getSize().y - 1);

		comp = (Composite) compSep.getChildren()[1];
		size += comp.getSize().x;
		
		// Set the minimum size of the parent composite taking into account the canvas
		// and the labels.
		parentComposite.setMinWidth((int) (size + (parentComposite.getSize().x*0.022)));

		// Repaint depending on the module layout type.
		if (getXBeeModulesManager().getModuleLayoutTechnology(moduleType).equals("THT")){
			repaintAfterResizeS2B(parentComposite.getSize().y);
		}else if (getXBeeModulesManager().getModuleLayoutTechnology(moduleType).equals("SMT")){
			// SMT needs all six composites before repaintAfterResizeS2C can index them.
			if (compSep.getChildren().length <= 5)
				return;

			repaintAfterResizeS2C(parentComposite.getSize().y);
		}
	}
}
