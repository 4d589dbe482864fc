/*
 * Draws an editor page showing an XBee module's pinout: the module picture in the centre, with one
 * text label per pin in columns beside it, coloured and wired to a context menu according to the
 * pins the configuration assigns. The constructor reads device type, memory and connections from
 * the project and builds one of two grids. For "XBee ZB (S2B)" it builds three columns (left pins,
 * SVG image, right pins); for any other type it builds a second row of three more, giving six
 * composites. Pin text comes from scanning every component's pin distribution in the shared
 * ConfigurationContents. On each resize, label fonts, gap heights and the image size are
 * recomputed from the scrolled parent's height, and fonts are replaced and later disposed once no
 * label uses them. refresh() rebuilds only the label columns after the configuration changes.
 */
package com.pelviza.xbee.ui.editors.internal;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.XBeeLayoutEditor;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.ConfigurationContents;
import com.pelviza.xbee.ui.editors.models.LayoutElementsContextMenu;
import com.pelviza.xbee.ui.editors.models.XBeePinConfig;

import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.batik.swing.JSVGCanvas;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class LayoutModuleComposite extends Composite {

	/**
	 * Font applied to every pin label; resizeLabels replaces it with a new instance at each call,
	 * and the previous one is moved to retiredFonts.
	 */
	private Font labelFont;
	/**
	 * Device type read from the project; it chooses between the three-column and six-column grids
	 * and the label counts used in resizeLabels.
	 */
	private String module;
	
	/**
	 * Both cursors are created once on the plugin's display when the class loads and are shared by
	 * all instances through tracklistener.
	 */
	private static final Cursor handCursor = new Cursor(XBeeUIPlugin.getStandardDisplay(), SWT.CURSOR_HAND);
	private static final Cursor arrowCursor = new Cursor(XBeeUIPlugin.getStandardDisplay(), SWT.CURSOR_ARROW);
	
	/**
	 * Scrolled container whose height drives every resize computation and whose minimum width is
	 * set from the label widths.
	 */
	ScrolledComposite parentComposite;
	/**
	 * Source of the pin assignments; when null, createLabels adds no labels and both repaint
	 * methods return at once.
	 */
	ConfigurationContents configurationContents;
	private XBeeLayoutEditor xbeeLayout;
	private LayoutElementsContextMenu menu;
	
	/**
	 * Memory and connections are used only to build the tooltip on the module image.
	 */
	private String memory = "";
	private ArrayList<String> connections = new ArrayList<String>();
	/**
	 * Fonts replaced by resizeLabels that may still be set on labels in other columns; each is
	 * disposed only once isFontInUse reports no label holding it.
	 */
	private ArrayList<Font> retiredFonts = new ArrayList<Font>();
	
	/**
	 * The order matters: the font and the context menu must exist before createLayoutS2B or
	 * createLayoutS2C run, because createLabels sets labelFont on labels and attaches
	 * menu.getMenu() to them.
	 */
	public LayoutModuleComposite(ScrolledComposite parent, ConfigurationContents configurationContents, IProject project, XBeeLayoutEditor xbeeLayout){
		super(parent, SWT.NONE);
		
		this.parentComposite = parent;
		this.xbeeLayout = xbeeLayout;
		this.configurationContents = configurationContents;
		
		// Each of these three calls passes a project key to XBeePlugin; module must be non-null
		// because equals is called on it below.
		module = XBeePlugin.getProjectValue(project, "DEVICETYPE");
		memory = XBeePlugin.getProjectValue(project, "DEVICEMEMORY");
		connections = XBeePlugin.getConnectionsArray(XBeePlugin.getProjectValue(project, "DEVICECONNECTION"));
		
		// Initial 8 pt bold font, used until the first resize scales it to the available height.
		labelFont = new Font(getDisplay(), "Arial", 8, SWT.BOLD);
		
		menu = new LayoutElementsContextMenu(this);
		
		// Only the exact S2B string selects the three-column layout; every other value, including
		// an unknown one, gets the S2C layout.
		if (module.equals("XBee ZB (S2B)")){
			createLayoutS2B();
		}
		else{
			createLayoutS2C();
		}
		
		// The scrolled parent is painted white to match the white column composites.
		Color white = parentComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		parentComposite.setBackground(white);
		
		parentComposite.layout();
		
		// Resizes recompute the scrolled parent's minimum width from the current label widths and
		// then rescale labels and image to the new height.
		this.addControlListener(new ControlListener() {
			
			@Override
			public void controlResized(ControlEvent e) {
				
				int size = 0;
				// The scrolled parent's first child is expected to hold the column composites;
				// with two or fewer children the columns are not all built yet, so the handler
				// stops before indexing them.
				Composite compSep = (Composite)parentComposite.getChildren()[0]; 
				if(compSep.getChildren().length<=2) return;
				
				Composite comp = (Composite)compSep.getChildren()[0]; 
				// The widest labels of the left and right columns are measured, plus the image
				// column's width; getLongestLabelLenght returns 0 when the height is 0 or less.
				size += getLongestLabelLenght(comp, compSep.getSize().y-1);
				
				comp = (Composite)compSep.getChildren()[2]; 
				size += getLongestLabelLenght(comp, compSep.getSize().y-1);
				
				comp = (Composite)compSep.getChildren()[1]; 
				size += comp.getSize().x;
				
				// Adds 2.2% of the parent's width as slack: left 200 + right 180 + image 400 = 780
				// px, and with a 1000 px wide parent the minimum width becomes 780 + 22 = 802.
				parentComposite.setMinWidth((int)(size + parentComposite.getSize().x*.022));
				
				// A module string that is neither S2B nor S2C passes this check and the next one,
				// so no rescaling happens for it.
				if(module.equals("XBee ZB (S2B)")) repaintAfterResizeS2B(parentComposite.getSize().y);
				else if(module.equals("XBee ZB (S2C)")) {
					//Imaginem no está creada aún
					if(compSep.getChildren().length <= 5) return;
					// Reached only once all six S2C composites exist, because the method indexes
					// children 0 to 5.
					repaintAfterResizeS2C(parentComposite.getSize().y);
				}
			}
			
			@Override
			public void controlMoved(ControlEvent e) {
				
			}
		});
	}
	
	public String getModule() {
		return module;
	}
	
	/**
	 * Scales the S2B image column to 80% of the given height and the label columns to the image's
	 * current height; size is the scrolled parent's height, and 0 or a null configuration returns
	 * without change.
	 */
	public void repaintAfterResizeS2B(int size){
		
		if (configurationContents == null)
			return;
		
		if (size == 0)
			return;
		
		// Children follow the creation order in createLayoutS2B: left labels, embedded image,
		// right labels.
		Composite compLeft = (Composite)getChildren()[0];
		Composite compMid = (Composite)getChildren()[1];
		Composite compRight = (Composite)getChildren()[2];
		
		GridData gdMid = (GridData)compMid.getLayoutData();
		// Height 80% of size minus one, width 72% of that: size 601 gives heightHint 480,
		// widthHint 345 and a 60 px top indent on all three columns.
		gdMid.heightHint = (int)((size-1)*.80);
		gdMid.widthHint = (int)(gdMid.heightHint *.72);
		
		gdMid.verticalIndent = (int)(size*.1);
		compMid.setLayoutData(gdMid);
		
		GridData gdLeft = (GridData)compLeft.getLayoutData();
		gdLeft.verticalIndent = (int)(size*.1);
		compLeft.setLayoutData(gdLeft);
		
		GridData gdRight = (GridData)compRight.getLayoutData();
		gdRight.verticalIndent = (int)(size*.1);
		compRight.setLayoutData(gdRight);
		
		// Both label columns are hidden while fonts and hints change and shown again before the
		// final layout.
		compLeft.setVisible(false);
		compRight.setVisible(false);
		
		// Spacer and font sizes use the image column's current height, which comes from the last
		// layout pass because layout() runs only at the end; a 480 px high image gives a 72 px
		// spacer and a factor of 264.
		resizeLabels(compRight, (int)Math.ceil(compMid.getSize().y*.15), (float)(compMid.getSize().y*0.55));
		resizeLabels(compLeft, (int)Math.ceil(compMid.getSize().y*.15), (float)(compMid.getSize().y*0.55));
		resizeLabels(compRight, (int)Math.ceil(compMid.getSize().y*.15), (float)(compMid.getSize().y*0.55));
		
		// The columns are shown again, then laid out, and the scrolled parent is laid out as well
		// so it sees the new minimum sizes.
		compLeft.setVisible(true);
		compRight.setVisible(true);
		
		layout();
		parentComposite.layout();
	}
	
	/**
	 * Splits 80% of the given height between the image row and the bottom pin row and rescales the
	 * four label columns; a null configuration or zero height returns without change.
	 */
	public void repaintAfterResizeS2C(int size){
		
		int sizeNew = (int)(size*.8);
		
		if (configurationContents == null)
			return;
		
		if (size == 0)
			return;
		
		// Children follow the creation order in createLayoutS2C: top row left, image, right, then
		// bottom row left, drawn lines, right.
		Composite compLeftTop = (Composite)getChildren()[0]; 
		Composite compMidTop = (Composite)getChildren()[1]; 
		Composite compRightTop = (Composite)getChildren()[2]; 
		
		Composite compLeftBot = (Composite)getChildren()[3]; 
		Composite compMidBot = (Composite)getChildren()[4]; 
		Composite compRightBot = (Composite)getChildren()[5]; 

		// The bottom height is built from whole 20-px steps, four per step: size 600 gives sizeNew
		// 480, (288/20)*4 = 56 plus (192/20)*4 = 36, so sizeBot is 92 and sizeTop is 388.
		int sizeBot = (int)(sizeNew*.60) / 20;
		sizeBot *= 4;
		sizeBot += ((int)(sizeNew*.40)/20)*4;
		int sizeTop= sizeNew - sizeBot;
		
		// The image gets sizeTop in height and 65% of it in width (388 gives 252), plus a 10% top
		// indent.
		GridData gdMidTop = (GridData)compMidTop.getLayoutData();
		gdMidTop.heightHint = sizeTop;
		gdMidTop.verticalIndent = (int)(size*.1);
		gdMidTop.widthHint = (int)(sizeTop*.65);
		compMidTop.setLayoutData(gdMidTop);
		
		// The bottom middle column uses the same width as the image so the grid columns stay
		// aligned between rows.
		GridData gdMidBot = (GridData)compMidBot.getLayoutData();
		gdMidBot.heightHint = sizeBot;
		gdMidBot.widthHint = (int)(sizeTop*.65);
		compMidBot.setLayoutData(gdMidBot);
		
		compLeftTop.setVisible(false);
		compRightTop.setVisible(false);
		compLeftBot.setVisible(false);
		compRightBot.setVisible(false);
		
		// The top-left spacer is 30% of sizeNew and the top-right spacer 15%; the bottom columns
		// get a 0 spacer so their first pin starts at the top of the row. All four columns share a
		// factor of 86% of sizeNew, 412.8 for size 600.
		resizeLabels(compLeftTop, (int)(sizeNew*.30), (float)(sizeNew*0.86));
		resizeLabels(compRightTop, (int)(sizeNew*.15), (float)(sizeNew*0.86));
		resizeLabels(compLeftBot, 0, (float)(sizeNew*0.86));
		resizeLabels(compRightBot, 0, (float)(sizeNew*0.86));
		
		compLeftTop.setVisible(true);
		compRightTop.setVisible(true);
		compLeftBot.setVisible(true);
		compRightBot.setVisible(true);
		
		// Same ordering as the S2B case: this grid first, then the scrolled parent.
		layout();
		parentComposite.layout();

	}
	
	/**
	 * FontData heights are in points, so pixels are scaled by 72 over the vertical DPI: 12 px at
	 * 96 DPI is 9 pt.
	 */
	private float convertPixeltoPoint(float size){
		float points = (float)(size* 72.0 / getDisplay().getDPI().y);
		return points;
	}

	/**
	 * Rescales one label column: the first child, an empty spacer label, gets height span; 70% of
	 * factor goes to pin-label text and 30% to the empty gap labels between them.
	 */
	public void resizeLabels(Composite comp, int span, float factor){
		
		int sizeFirst = span;
		
		// Clears any span or indent left on the column itself and on its spacer so only the hint
		// decides their height.
		GridData gd1 = (GridData)comp.getLayoutData();
		gd1.verticalSpan = 0;
		gd1.verticalIndent = 0;
		comp.setLayoutData(gd1);
		
		Label lb;
		lb = (Label) ((comp).getChildren()[0]);
		GridData gd = (GridData)lb.getLayoutData();
		gd.heightHint = sizeFirst;
		gd.verticalIndent = 0;
		gd.verticalSpan = 0;
		lb.setLayoutData(gd);
		
		float sizeHollow;
		float sizeText;
		int nHollowLb;
		int nTextLb;
		
		// S2B columns hold 10 pin labels and 9 gaps. Factor 264 gives 18.48 px of text per label
		// and 8.8 px per gap, cut to 8 by the int cast. Any other module divides by 20 for both:
		// factor 412.8 gives 14.448 px text and 6.19 px gaps.
		if(module.equals("XBee ZB (S2B)")){
			nTextLb = 10;
			nHollowLb = 9;
			sizeText = (float)(factor *.70 / nTextLb);
			sizeHollow = (float)(factor*.30 / nHollowLb);
		}
		else{
			nTextLb = 20;
			nHollowLb = 20;
			sizeText = (float)(factor *.7 / nTextLb);
			sizeHollow = (float)(factor*.30 / nHollowLb);
		}
		
		//FontData only understand points
		FontData [] fdLb = labelFont.getFontData();
		// At 96 DPI, 18.48 px becomes about 13.9 pt; the same point value is set on every FontData
		// entry.
		float sizeTextPt = convertPixeltoPoint(sizeText);
		for (FontData fd:fdLb){
			fd.height = sizeTextPt;
		}
		
		// The current font may still be set on labels in other columns, so it is set aside instead
		// of being disposed here.
		retiredFonts.add(labelFont);
		labelFont = new Font(comp.getDisplay(), fdLb);
		
		// Only labels with text get the new font, and only empty labels other than the spacer get
		// the gap height.
		GridData gdLabels = new GridData();
		for(Control con:comp.getChildren()){
			
			lb = (Label)con;
			
			//TextLabel
			if(!lb.getText().equals("")){
				
				// Text that would be 5 pt or smaller is hidden; the S2C bottom paint listener uses
				// the same 5 pt limit to skip its lines.
				if(sizeTextPt <= 5)
					lb.setVisible(false);
				else
					lb.setVisible(true);
				
				lb.setFont(labelFont);
 				gdLabels = (GridData)lb.getLayoutData();
 				gdLabels.verticalIndent = 0;
				gdLabels.verticalSpan = 0;
				gdLabels.grabExcessVerticalSpace = true;
				gdLabels.minimumHeight = 0;
				lb.setLayoutData(gdLabels);
			}
			//Hollow
			else if(!lb.equals((comp).getChildren()[0])){
				
				// Gap labels keep minimumHeight 0 so the grid can shrink them to the computed
				// height.
				gdLabels = (GridData)lb.getLayoutData();
				gdLabels.heightHint = (int)sizeHollow;
				gdLabels.verticalIndent = 0;
				gdLabels.verticalSpan = 0;
				gdLabels.grabExcessVerticalSpace = true;
				gdLabels.minimumHeight = 0;
				
				lb.setLayoutData(gdLabels);
				
			}
		}
		
		// Walks backwards so remove(i) does not shift entries still to be visited; a font is
		// disposed only when no label in any column of this composite still has it.
		for (int i = retiredFonts.size() - 1; i >= 0; i--) {
			Font old = retiredFonts.get(i);
			if (!isFontInUse(old)) {
				old.dispose();
				retiredFonts.remove(i);
			}
		}
		
		// The column and then this grid are laid out so the new hints take effect.
		comp.layout();
		comp.getParent().layout();
	}
	
	/**
	 * Checks only labels that sit directly in this composite's column composites; the image frame
	 * and the drawn-line column hold no labels.
	 */
	private boolean isFontInUse(Font font) {
		for (Control child : getChildren()) {
			if (child instanceof Composite) {
				for (Control con : ((Composite)child).getChildren()) {
					if (con instanceof Label && font.equals(con.getFont()))
						return true;
				}
			}
		}
		return false;
	}
	
	public void setConfigurationContents(ConfigurationContents configurationContents){
		this.configurationContents = configurationContents;
	}
	
	@Override
	public boolean setFocus() {
		return super.setFocus();
	}
	
	public void refresh()
	{
		// Rebuilds the label columns from the current configuration; the image and drawn-line
		// composites are left as they are.
		if (getChildren().length == 0) return;
		
		// Three children mean the S2B grid and six the S2C grid; any other non-zero count keeps
		// the S2B default.
		Boolean moduleS2B = true;
		
		if(getChildren().length == 3)
			moduleS2B = true;
		else if(getChildren().length == 6)
			moduleS2B = false;
		
		for(int i = 0; i<getChildren().length; i++){
			
			// Skips every middle column: the index visits 0, 2, 3 and 5, so composites 1 and 4 are
			// never cleared.
			if(i%3 == 1) i++;
			Composite compIn = (Composite)getChildren()[i];
			
			for (Control ctrl:compIn.getChildren())
			{
				// The context menu that every interactive label shares is detached before each
				// label is disposed, and new labels attach it again in createLabels.
				ctrl.setMenu(null);
				ctrl.dispose();
			}
			
			
			// Each column index maps to the createLabels call used when it was first built, so pin
			// numbering matches the original layout.
			if(moduleS2B){
				switch(i){
				
				case 0:
					createLabels(compIn, true);
					break;
					
				case 2:
					createLabels(compIn, false);
					break;
				}
			}
			else{
				switch(i){
				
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
				}
			}
			
			// The new labels use the current labelFont and the default 27 px gaps until the next
			// resizeLabels call.
			compIn.layout();
		}
		
		layout();
		// update() processes pending paints right away so the rebuilt labels appear before control
		// returns.
		getShell().getDisplay().update();
	}
	
	public boolean validatePage() {
		return true;
	}
	
	/**
	 * Creates the layout with XBee S2B module details.
	 */
	private void createLayoutS2B(){
		
		
		// The grid has three columns and no margins or spacing, so the image sits between two
		// label columns with nothing in between.
		Color white = getDisplay().getSystemColor(SWT.COLOR_WHITE);
		setBackground(white);
		
		//GridLayout
		GridLayout gSeparator = new GridLayout(3, false);
		gSeparator.marginHeight = 0;
		gSeparator.horizontalSpacing = 0;
		gSeparator.marginBottom = 0;
		gSeparator.marginLeft = 0;
		gSeparator.marginRight = 0;
		gSeparator.marginTop = 0;
		gSeparator.marginWidth = 0;
		gSeparator.verticalSpacing = 0;
		setLayout(gSeparator);

		//GridData
		GridData gdtSep = new GridData(GridData.FILL_BOTH);
		gdtSep.horizontalIndent = 0;
		gdtSep.horizontalSpan = 0;
		gdtSep.minimumHeight = 0;
		gdtSep.minimumWidth = 0;
		gdtSep.verticalIndent = 0;
		gdtSep.verticalSpan = 0;
		setLayoutData(gdtSep);

        //LeftLabels
        Composite leftComposite = new Composite(this, SWT.NONE);
		// The left column has a 5 px right margin and is right-aligned in the space it grabs, so
		// its labels end next to the image.
		GridLayout glLeft = new GridLayout(1, false);
		glLeft.horizontalSpacing = 0;
		glLeft.verticalSpacing = 0;
		glLeft.marginWidth = 0;
		glLeft.marginHeight = 0;
		glLeft.marginLeft = 0;
		glLeft.marginRight = 5;
		glLeft.marginBottom = 0;
		glLeft.marginTop = 0;
		leftComposite.setBackground(white);
		GridData gdtLeft = new GridData();
		gdtLeft.horizontalAlignment = SWT.RIGHT;
		gdtLeft.grabExcessHorizontalSpace = true;
		gdtLeft.horizontalIndent =0;
		gdtLeft.horizontalSpan = 0;
		gdtLeft.minimumHeight = 0;
		gdtLeft.minimumWidth = 0;
		gdtLeft.verticalIndent = 0;
		gdtLeft.verticalSpan = 0;
		leftComposite.setLayoutData(gdtLeft);
		leftComposite.setLayout(glLeft);	
		
		// Left pins are numbered 1 to 10 from top to bottom.
		createLabels(leftComposite, true);

		//Middle
		Composite midComposite = new Composite(this,SWT.EMBEDDED);
		// SWT.EMBEDDED lets SWT_AWT host an AWT frame inside this composite, which the Batik
		// canvas needs.
		midComposite.setLayout(new GridLayout(1, false));
		// The 500 by 650 hints are initial sizes; repaintAfterResizeS2B replaces them at the first
		// resize.
		GridData gMid = new GridData(500, 650);
		midComposite.setLayoutData(gMid);
		
		final JSVGCanvas svgCanvas = new JSVGCanvas();
		String imagePath = null;
		try {
			// If the image path cannot be resolved, imagePath stays null and new File(null) throws
			// a NullPointerException.
			imagePath = XBeePlugin.getAbsolutePath("com.pelviza.xbee.ui","icons/full/images/xbeepros2b.svg");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		File fi = new File(imagePath);		
	    try {
			svgCanvas.setURI(fi.toURL().toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	    // The canvas is added to an AWT frame that SWT_AWT creates inside the embedded composite.
	    Frame frame = SWT_AWT.new_Frame(midComposite);
	    frame.add(svgCanvas);
	    
	    // Swing renders tooltip text that starts with html as HTML, so br gives one line per item.
	    String moduleTooltip = "<html>Device: " + module + "<br>";
	    moduleTooltip += "Memory: " + memory + "<br>";
	    // Connections are listed only when there are two or more; with zero or one, the tooltip
	    // shows just device and memory.
	    if(connections.size()>1){
	    	moduleTooltip += "Connections: " + connections.get(0);
	    	for(int i=1; i<connections.size(); i++){
	    		moduleTooltip += "<br>" + connections.get(i);
	    	}
	    }
	    
	    moduleTooltip += "</html>";
	    svgCanvas.setToolTipText(moduleTooltip);
	    
	    // AWT calls these methods on its own event thread, so each reaction is passed to the SWT
	    // display with syncExec.
	    svgCanvas.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(java.awt.event.MouseEvent arg0) {
			}
			
			@Override
			public void mousePressed(java.awt.event.MouseEvent arg0) {
			}
			
			@Override
			public void mouseExited(final java.awt.event.MouseEvent e) {
				// The cursor is set on the AWT frame that holds the canvas, not on an SWT control.
				XBeeUIPlugin.getStandardDisplay().syncExec(new Runnable() {
					
					@Override
					public void run() {
						JSVGCanvas canvas = (JSVGCanvas)e.getSource();
						Frame frame = (Frame)canvas.getParent();
						frame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
					}
				});
			}
			
			@Override
			public void mouseEntered(final java.awt.event.MouseEvent e) {
				XBeeUIPlugin.getStandardDisplay().syncExec(new Runnable() {
					
					@Override
					public void run() {
						JSVGCanvas canvas = (JSVGCanvas)e.getSource();
						Frame frame = (Frame)canvas.getParent();
						frame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
					}
				});
			}
			
			@Override
			public void mouseClicked(final java.awt.event.MouseEvent e) {
				// BUTTON3 is the right button; the SWT context menu opens at the click's screen
				// coordinates.
				if(e.getButton() == java.awt.event.MouseEvent.BUTTON3){
					XBeeUIPlugin.getStandardDisplay().syncExec(new Runnable() {
						
						@Override
						public void run() {
							
							menu.getMenu().setLocation(e.getXOnScreen(), e.getYOnScreen());
							// A null label means the menu is opened from the module image and not
							// from a pin label.
							menu.setLabel(null);
							menu.getMenu().setVisible(true);
							
						}
					});
				}
			}
		});
	
		//Right Labels
		Composite rightComposite = new Composite(this, SWT.NONE);
		// Mirror of the left column: 5 px left margin and left alignment so the labels start next
		// to the image.
		GridLayout glRight = new GridLayout(1, false);
		glRight.horizontalSpacing = 0;
		glRight.marginHeight = 0;
		glRight.verticalSpacing = 0;
		glRight.marginWidth = 0;
		glRight.marginHeight = 0;
		glRight.marginLeft = 5;
		glRight.marginRight = 0;
		glRight.marginBottom = 0;
		glRight.marginTop = 0;
		rightComposite.setBackground(white);
		rightComposite.setLayout(glRight);
		GridData gdtRight = new GridData();
		gdtRight.horizontalAlignment = SWT.BEGINNING;
		gdtRight.grabExcessHorizontalSpace = true;
		gdtRight.horizontalIndent = 0;
		gdtRight.horizontalSpan = 0;
		gdtRight.minimumHeight = 0;
		gdtRight.minimumWidth = 0;
		gdtRight.verticalIndent = 0;
		gdtRight.verticalSpan = 0;
		rightComposite.setLayoutData(gdtRight);	
		
		// Right pins are numbered 20 down to 11 from top to bottom.
		createLabels(rightComposite, false);

		layout();
	}
	
	/**
	 * Creates the layout with XBee S2C module details.
	 */
	private void createLayoutS2C(){
		
		
		// The top row repeats the S2B structure; a second row adds two short label columns and a
		// middle column with connector lines drawn by a paint listener.
		Color white = getDisplay().getSystemColor(SWT.COLOR_WHITE);
		setBackground(white);
		
		//GridLayout
		GridLayout gSeparator = new GridLayout(3, false);
		gSeparator.marginHeight = 0;
		gSeparator.horizontalSpacing = 0;
		gSeparator.marginBottom = 0;
		gSeparator.marginLeft = 0;
		gSeparator.marginRight = 0;
		gSeparator.marginTop = 0;
		gSeparator.marginWidth = 0;
		gSeparator.verticalSpacing = 0;
		setLayout(gSeparator);
		//GridData
		GridData gdtSep = new GridData(GridData.FILL_BOTH);
		gdtSep.horizontalIndent = 0;
		gdtSep.horizontalSpan = 0;
		gdtSep.minimumHeight = 0;
		gdtSep.minimumWidth = 0;
		gdtSep.verticalIndent = 0;
		gdtSep.verticalSpan = 0;
		setLayoutData(gdtSep);
		
		//LeftLabels
        Composite leftTopComposite = new Composite(this, SWT.NONE);
		// The top-left column is top-aligned so its pins line up from the top of the image row.
		GridLayout glLeftTop = new GridLayout(1, false);
		glLeftTop.horizontalSpacing = 0;
		glLeftTop.verticalSpacing = 0;
		glLeftTop.marginWidth = 0;
		glLeftTop.marginHeight = 0;
		glLeftTop.marginLeft = 0;
		glLeftTop.marginRight = 5;
		glLeftTop.marginBottom = 0;
		glLeftTop.marginTop = 0;
		leftTopComposite.setBackground(white);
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
		
		// Top-left pins are numbered 1 to 13.
		createLabels(leftTopComposite, true, true);
		
		//Middle
		Composite midTopComposite = new Composite(this,SWT.EMBEDDED);
		midTopComposite.setLayout(new GridLayout(1, false));
		// The image is bottom-aligned in its cell so it rests against the bottom row below it.
		GridData gMid = new GridData(500, 650);
		gMid.verticalAlignment = SWT.END;
		gMid.grabExcessVerticalSpace = false;
		midTopComposite.setLayoutData(gMid);

		final JSVGCanvas svgCanvas = new JSVGCanvas();
		String imagePath = null;
		try {
			imagePath = XBeePlugin.getAbsolutePath("com.pelviza.xbee.ui","icons/full/images/xbeepros2c.svg");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		File fi = new File(imagePath);		
	    try {
			svgCanvas.setURI(fi.toURL().toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	    // From here to the right column the image setup matches createLayoutS2B, except for the
	    // SVG file.
	    Frame frame = SWT_AWT.new_Frame(midTopComposite);
	    frame.add(svgCanvas);
	    
	    String moduleTooltip = "<html>Device: " + module + "<br>";
	    moduleTooltip += "Memory: " + memory + "<br>";
	    if(connections.size()>1){
	    	moduleTooltip += "Connections: " + connections.get(0);
	    	for(int i=1; i<connections.size(); i++){
	    		moduleTooltip += "<br>" + connections.get(i);
	    	}
	    }
	    
	    moduleTooltip += "</html>";
	    svgCanvas.setToolTipText(moduleTooltip);
	    
	    svgCanvas.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(java.awt.event.MouseEvent arg0) {
			}
			
			@Override
			public void mousePressed(java.awt.event.MouseEvent arg0) {
			}
			
			@Override
			public void mouseExited(final java.awt.event.MouseEvent e) {
				XBeeUIPlugin.getStandardDisplay().syncExec(new Runnable() {
					
					@Override
					public void run() {
						JSVGCanvas canvas = (JSVGCanvas)e.getSource();
						Frame frame = (Frame)canvas.getParent();
						frame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
					}
				});
			}
			
			@Override
			public void mouseEntered(final java.awt.event.MouseEvent e) {
				XBeeUIPlugin.getStandardDisplay().syncExec(new Runnable() {
					
					@Override
					public void run() {
						JSVGCanvas canvas = (JSVGCanvas)e.getSource();
						Frame frame = (Frame)canvas.getParent();
						frame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
					}
				});
			}
			
			@Override
			public void mouseClicked(final java.awt.event.MouseEvent e) {
				if(e.getButton() == java.awt.event.MouseEvent.BUTTON3){
					XBeeUIPlugin.getStandardDisplay().syncExec(new Runnable() {
						
						@Override
						public void run() {
							
							menu.getMenu().setLocation(e.getXOnScreen(), e.getYOnScreen());
							menu.setLabel(null);
							menu.getMenu().setVisible(true);
							
						}
					});
				}
			}
		});
	
		//Right Labels
		Composite rightTopComposite = new Composite(this, SWT.NONE);
		GridLayout glRightTop = new GridLayout(1, false);
		glRightTop.horizontalSpacing = 0;
		glRightTop.marginHeight = 0;
		glRightTop.verticalSpacing = 0;
		glRightTop.marginWidth = 0;
		glRightTop.marginRight = 0;
		glRightTop.marginBottom = 0;
		glRightTop.marginTop = 0;
		glRightTop.marginLeft = 5;
		rightTopComposite.setBackground(white);
		rightTopComposite.setLayout(glRightTop);
		GridData gdtRightTop = new GridData();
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
		
		// Top-right pins are numbered 37 down to 22.
		createLabels(rightTopComposite, false, true);
		
		//Left Widget (Hollow)
		Composite leftBotComposite = new Composite(this, SWT.NONE);
		leftBotComposite.setBackground(white);
		// The bottom-left column holds pins 14 to 17, aligned with the lines drawn in the middle
		// column.
		GridLayout glLeftBot = new GridLayout(1, false);
		glLeftBot.horizontalSpacing = 0;
		glLeftBot.verticalSpacing = 0;
		glLeftBot.marginWidth = 0;
		glLeftBot.marginHeight = 0;
		glLeftBot.marginLeft = 0;
		glLeftBot.marginRight = 5;
		glLeftBot.marginBottom = 0;
		glLeftBot.marginTop = 0;
		glLeftBot.marginHeight = 0;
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
		
		// The bottom-left column is listed here in the same order refresh uses, at child index 3.
		createLabels(leftBotComposite, true, false);
		
		//MiddleBot Widget (Hollow)
		Composite midBotComposite = new Composite(this, SWT.NONE);
		midBotComposite.setBackground(white);
		// The middle bottom column holds no labels, only the drawn lines.
		GridLayout glMidBot = new GridLayout(1, false);
		glMidBot.verticalSpacing = 0;
		glMidBot.marginTop = 0;
		glMidBot.marginBottom = 0;
		glMidBot.marginHeight = 0;
		midBotComposite.setLayout(glMidBot);

		// Initial 77 by 100 hints; repaintAfterResizeS2C replaces them from the second resize
		// onward.
		GridData gMidBot = new GridData(77, 100);
		gMidBot.verticalIndent = 0;
		gMidBot.verticalSpan = 0;
		gMidBot.verticalAlignment = SWT.TOP;
		midBotComposite.setLayoutData(gMidBot);
		
		// Draws eight L-shaped connector lines from the top of this column out to the side columns
		// at the height of each bottom pin label.
		midBotComposite.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				Composite compMidBot = (Composite)e.widget;
				// Heights come from this grid's child 0, the top-left column: child 1 there is its
				// first pin label and child 2 its first gap label.
				Composite compLeftBot = (Composite)compMidBot.getParent().getChildren()[0];
				int sizeLb = compLeftBot.getChildren()[1].getSize().y;
				int sizeGap = compLeftBot.getChildren()[2].getSize().y;
				
				Label lb = (Label)compLeftBot.getChildren()[1];
				Font font = lb.getFont();
				FontData [] fd = font.getFontData();
				// The font size in points decides whether the lines are drawn, matching the 5 pt
				// limit at which resizeLabels hides text.
				float sizeLbPt = fd[0].getHeight();
				
				// A new GC is created on each paint, and both branches dispose it.
				GC gc = new GC(compMidBot, SWT.NONE);
				
				if (sizeLbPt > 5){
					// Halving the label height gives its middle. The k-th line ends at
					// sizeLb*(2k+1) + sizeGap*k, which is the middle of the k-th label when labels
					// and gaps alternate from y 0. A 20 px label and a 6 px gap give ends at 10,
					// 36, 62 and 88.
					sizeLb /= 2;
					//First
					gc.drawLine((int)(compMidBot.getSize().x/5.5), 0, (int)(compMidBot.getSize().x/5.5), sizeLb); //Initial
					// Each horizontal part runs from the vertical line to x 0, the left edge,
					// toward the bottom-left labels.
					gc.drawLine((int)(compMidBot.getSize().x/5.5), sizeLb, 0, sizeLb); //Initial
					//Second
					gc.drawLine((int)(compMidBot.getSize().x/3.6), 0, (int)(compMidBot.getSize().x/3.6), sizeLb*3+sizeGap); //Initial
					gc.drawLine((int)(compMidBot.getSize().x/3.6), sizeLb*3+sizeGap, 0, sizeLb*3+sizeGap); //Initial
					//Third
					gc.drawLine((int)(compMidBot.getSize().x/2.7), 0, (int)(compMidBot.getSize().x/2.7), sizeLb*5+sizeGap*2); //Initial
					gc.drawLine((int)(compMidBot.getSize().x/2.7), sizeLb*5+sizeGap*2, 0, sizeLb*5+sizeGap*2); //Initial
					//Fourth
					gc.drawLine((int)(compMidBot.getSize().x/2.2), 0, (int)(compMidBot.getSize().x/2.2), sizeLb*7+sizeGap*3); //Initial
					gc.drawLine((int)(compMidBot.getSize().x/2.2), sizeLb*7+sizeGap*3, 0, sizeLb*7+sizeGap*3); //Initial
					
					//First
					gc.drawLine((int)(compMidBot.getSize().x*.84), 0, (int)(compMidBot.getSize().x*.84), sizeLb); //Initial
					// The right set mirrors the left one, with vertical lines placed at fixed
					// fractions of the width and horizontal parts running to the right edge.
					gc.drawLine((int)(compMidBot.getSize().x*.84), sizeLb, compMidBot.getSize().x, sizeLb); //Initial
					//Second
					gc.drawLine((int)(compMidBot.getSize().x*.74), 0, (int)(compMidBot.getSize().x*.74), sizeLb*3+sizeGap); //Initial
					gc.drawLine((int)(compMidBot.getSize().x*.74), sizeLb*3+sizeGap, compMidBot.getSize().x, sizeLb*3+sizeGap); //Initial 
					//Third
					gc.drawLine((int)(compMidBot.getSize().x*.65), 0, (int)(compMidBot.getSize().x*.65), sizeLb*5+sizeGap*2); //Initial
					gc.drawLine((int)(compMidBot.getSize().x*.65), sizeLb*5+sizeGap*2, compMidBot.getSize().x, sizeLb*5+sizeGap*2); //Initial
					//Fourth
					gc.drawLine((int)(compMidBot.getSize().x*.55), 0, (int)(compMidBot.getSize().x*.55), sizeLb*7+sizeGap*3); //Initial
					gc.drawLine((int)(compMidBot.getSize().x*.55), sizeLb*7+sizeGap*3, compMidBot.getSize().x, sizeLb*7+sizeGap*3); //Initial
					// The GC is disposed right after drawing.
					gc.dispose();
				}
				else
					gc.dispose();
					
			}
		});

		
		//Bot Right Widget (Hollow)
		Composite rightBotComposite = new Composite(this, SWT.NONE);
		rightBotComposite.setBackground(white);
		GridLayout glRightBot = new GridLayout(1, false);
		glRightBot.horizontalSpacing = 0;
		glRightBot.verticalSpacing = 0;
		glRightBot.marginWidth = 0;
		glRightBot.marginRight = 0;
		glRightBot.marginBottom = 0;
		glRightBot.marginTop = 0;
		glRightBot.marginHeight = 0;
		glRightBot.marginLeft = 5;
		GridData gdtRightBot = new GridData();
		gdtRightBot.horizontalAlignment = SWT.BEGINNING;
		gdtRightBot.verticalAlignment = SWT.TOP;
		gdtRightBot.grabExcessHorizontalSpace = true;
		gdtRightBot.horizontalIndent = 0;
		gdtRightBot.horizontalSpan = 0;
		gdtRightBot.minimumHeight = 0;
		gdtRightBot.minimumWidth = 0;
		gdtRightBot.verticalIndent = 0;
		gdtRightBot.verticalSpan = 0;
		rightBotComposite.setLayout(glRightBot);
		rightBotComposite.setLayoutData(gdtRightBot);
		
		createLabels(rightBotComposite, false, false);
		
		layout();
	}
	
	/**
	 * Shared by every interactive label: the static hand cursor is shown while the pointer is over
	 * the label and the arrow cursor when it leaves.
	 */
	MouseTrackListener tracklistener = new MouseTrackListener() {
		
		@Override
		public void mouseHover(final MouseEvent e) {
		}
		
		@Override
		public void mouseExit(final MouseEvent e) {
			// This changes the cursor of the label that raised the event.
			((Control)e.widget).setCursor(arrowCursor);
		}
		
		@Override
		public void mouseEnter(final MouseEvent e) {
			((Control)e.widget).setCursor(handCursor);
			
		}
	};
	
	/**
	 * Shared by every interactive label: it places the menu at the pointer and records which label
	 * it was opened on.
	 */
	MenuDetectListener menuListener = new MenuDetectListener() {
		
		@Override
		public void menuDetected(MenuDetectEvent e) {
			if(e.getSource() instanceof Label){
				// The position comes from AWT MouseInfo in screen coordinates, the same space that
				// SWT Menu.setLocation uses.
				menu.getMenu().setLocation(MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
			}
			menu.setLabel((Label)e.getSource());
		}
	};
	
	/**
	 * Creates the labels with the components associated to each pin
	 * and the components menu for those labels.
	 * @param comp - the composite of the labels
	 * @param left - if is the left composite
	 */
	private void createLabels(Composite comp, boolean left){
		
		// With no configuration the column stays empty; later code that indexes label children
		// depends on the early returns in the repaint methods for this case.
		if (configurationContents == null)
			return;
		
		// The first child is a 130 px spacer label; resizeLabels later treats child 0 as this
		// spacer.
		GridData gData = new GridData();
		gData.heightHint = 130;
		Label lb = new Label(comp, SWT.NONE);
		lb.setLayoutData(gData);
		
		// Every gap label shares this one GridData, so changing its hint changes all of them until
		// resizeLabels assigns per-label values.
		gData = new GridData();
		Color white = getDisplay().getSystemColor(SWT.COLOR_WHITE);
		gData.heightHint = 27;
		gData.verticalIndent = 0;
		gData.verticalSpan = 0;
		
		// Odd i gives pin labels and even i gives gaps: 10 pins and 9 gaps, the counts
		// resizeLabels uses for S2B.
		for(int i=1; i<=19; i++){
			lb = new Label(comp, SWT.BEGINNING);
			lb.setBackground(white);
			
			//It's a label corresponding to the pin
			if( i%2 == 1){
			
				// Only pin labels get labelFont; gap labels keep the default font and have no
				// text.
				lb.setFont(labelFont);
				
				//Left composite
				if(left){
					
					GridData gLeft = new GridData();
					gLeft.horizontalAlignment = SWT.END;
					gLeft.verticalIndent = 0;
					gLeft.verticalSpan = 0;
					
					// Left pin number is i/2 + 1: i = 1 gives pin 1 and i = 19 gives pin 10.
					Integer number = i/2 + 1;
					
					String nameComponent = getPinName(number.toString());
					String nameSetting = getSettingName(number.toString());
					
					// An empty name means no component uses the pin; getEditable is called only
					// inside this branch because it needs a component name.
					if (!nameComponent.equals("")){
						
						// Blue marks a pin whose assignment isDynamic reports as true, and dark
						// magenta one where it reports false.
						if(getEditable(number.toString()))
							lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
						else
							lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA));
						
						// Left labels read as setting, component, then the pin number, so the
						// number sits next to the image.
						lb.setText(new StringBuilder(nameSetting).append(" ").append(nameComponent).append(" - ").append(number).toString());
						lb.setToolTipText(getTooltip(number.toString()));
						lb.addMouseTrackListener(tracklistener);
						lb.addMenuDetectListener(menuListener);
						lb.setMenu(menu.getMenu());
						// The pin's XBeePinConfig is attached as data for the context menu to
						// read; only assigned pins carry it.
						lb.setData(getPinConfig(number.toString()));
						
					}else{
						// Unassigned pins 1 and 10 are fixed supply pins shown in red, with no
						// menu; every other free pin gets the menu and is shown in dark green.
						switch(number)
						{
							case 1:
								lb.setText("VCC - 1");
								lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
								break;						
							case 10:
								lb.setText("GND - 10");
								lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
								break;
							default:
								lb.setText(new StringBuilder("XPIN_").append(number.toString()).append(" - ").append( number.toString()).toString());
								lb.addMouseTrackListener(tracklistener);
								lb.addMenuDetectListener(menuListener);
								lb.setMenu(menu.getMenu());
								lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
								//Pin free
						}
					}
					
					lb.setLayoutData(gLeft);
					
				}
				//Right composite
				else{
					
					// Right pin number is 20 - i/2: i = 1 gives pin 20 and i = 19 gives pin 11.
					Integer number = 19 - i/2 + 1;
					String nameComponent = getPinName(number.toString());
					String nameSetting = getSettingName(number.toString());
					
					if (!nameComponent.equals("")){
						// Right labels put the number first so it sits next to the image, followed
						// by component and setting.
						lb.setText(number + " - "+ nameComponent + " " + nameSetting);
						lb.setToolTipText(getTooltip(number.toString()));
						lb.addMouseTrackListener(tracklistener);
						lb.addMenuDetectListener(menuListener);
						if(getEditable(number.toString()))
							lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
						else
							lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA));
						lb.setMenu(menu.getMenu());
						lb.setData(getPinConfig(number.toString()));
					}
					else{
						// Unassigned pin 14 is a fixed reference pin with no menu; other free pins
						// get the menu.
						if(number == 14){
							lb.setText("14 - VCC Reference");
							lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
						}
						else{
							lb.setText(new StringBuilder(number.toString()).append(" - XPIN_").append(number.toString()).toString());
							lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
							lb.addMouseTrackListener(tracklistener);
							lb.addMenuDetectListener(menuListener);
							lb.setMenu(menu.getMenu());
						}
					}
				}
			}
			//It's a dummy label
			else {
					
				// An empty text is what resizeLabels and getLongestLabelLenght use to tell gap
				// labels from pin labels.
				lb.setText("");
				lb.setLayoutData(gData);
			}
		}
	}
	
	/**
	 * Builds one S2C label column; left and top choose which side and row it belongs to and so the
	 * pin range it shows.
	 */
	private void createLabels(Composite comp, boolean left, boolean top)
	{
		if (configurationContents == null)
			return;
		GridData gData = new GridData();
		// A 30 px spacer comes first; resizeLabels later sets it to 30% or 15% of the height for
		// the top row and to 0 for the bottom row.
		gData.heightHint = 30;
		Label lb = new Label(comp, SWT.NONE);
		lb.setLayoutData(gData);
		
		Color white = getDisplay().getSystemColor(SWT.COLOR_WHITE);
		gData = new GridData();
		gData.heightHint = 27;
		gData.verticalIndent = 0;
		gData.verticalSpan = 0;
		gData.minimumHeight = 0;
		
		// Limit 25 gives 13 pins, 31 gives 16 and 7 gives 4, one pin for each odd i; the four
		// columns cover pins 1 to 37 once each.
		int limit = 0;
		
		if(left && top) {
			limit = 25;
		}
		else if (!left && top) {
			limit = 31;
		}
		else if (!top)
		{
			limit = 7;
		}
		
		for(int i=1; i<=limit; i++){
			lb = new Label(comp, SWT.NONE);
			lb.setBackground(white);
			
			//Label with text
			if( i%2 == 1){
			
				lb.setFont(labelFont);
				
				//Left side
				if(left){
					
					GridData gLeft = new GridData();
					gLeft.horizontalAlignment = SWT.END;
					gLeft.verticalIndent = 0;
					gLeft.verticalSpan = 0;
					
					Integer number;
					
					// Top-left pins are i/2 + 1, which is 1 to 13; bottom-left pins are i/2 + 14,
					// which is 14 to 17.
					if (top)
						number = i/2 + 1;
					else 
						number = i/2 + 14;
					
					String nameComponent = getPinName(number.toString());
					String nameSetting = getSettingName(number.toString());
					
					if (!nameComponent.equals("")){
						
						if(getEditable(number.toString()))
							lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
						else
							lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA));

						// Same text format and colours as the left S2B column.
						lb.setText(new StringBuilder(nameSetting).append(" ").append(nameComponent).append(" - ").append(number).toString());
						lb.setToolTipText(getTooltip(number.toString()));
						lb.addMouseTrackListener(tracklistener);
						lb.addMenuDetectListener(menuListener);
						lb.setMenu(menu.getMenu());
						lb.setData(getPinConfig(number.toString()));
					}
					else{
						// Pins 1, 11 and 13 are shown as ground and pin 2 as supply, all in red
						// and without a menu, when no component uses them.
						switch(number)
						{
							case 1:
								lb.setText(new StringBuilder("GND - ").append(number).toString());
								lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
								break;
								
							case 2:	
								lb.setText(new StringBuilder("VCC - ").append(number).toString());
								lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
								break;
								
							case 11:
								lb.setText(new StringBuilder("GND - ").append(number).toString());
								lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
								break;
								
							case 13:
								lb.setText(new StringBuilder("GND - ").append(number).toString());
								lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
								break;
											
							default:
								lb.setText(new StringBuilder("XPIN_").append(number).append(" - ").append(number).toString());
								lb.addMouseTrackListener(tracklistener);
								lb.addMenuDetectListener(menuListener);
								lb.setMenu(menu.getMenu());
								lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
								//Pin free
						}
					}
					
					lb.setLayoutData(gLeft);
					
				}
				//Right side
				else{
					
					Integer number;
					// Bottom-right pins are 21 - i/2, which runs 21 down to 18; top-right pins are
					// 37 - i/2, which runs 37 down to 22.
					if (!top)
						number = 37 - (16 + i/2);
					else
						number = 37 - i/2;
					
					String nameComponent = getPinName(number.toString());
					String nameSetting = getSettingName(number.toString());
					
					if (!nameComponent.equals("")){
						
						if(getEditable(number.toString()))
							lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
						else
							lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA));
						
						// Same text order, colours and data as the right S2B column.
						lb.setText(number + " - "+ nameComponent + " " + nameSetting);
						lb.setToolTipText(getTooltip(number.toString()));
						lb.addMouseTrackListener(tracklistener);
						lb.addMenuDetectListener(menuListener);
						lb.setMenu(menu.getMenu());
						lb.setData(getPinConfig(number.toString()));
					}
					else{
						// Unassigned pins listed here show a fixed text in red with no menu; every
						// other free pin gets the default dark green XPIN text and the menu.
						switch(number)
						{
							case 18:
							case 19:
							case 20:
							case 21:
								lb.setText(number + " - " + "Do not Connect");
								lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
								break;
								
							case 22:	
								lb.setText(number + " - " + "GND");
								lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
								break;
	
							case 23:
								lb.setText(number + " - " + "No Connection");
								lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
								break;
								
							case 27:
								lb.setText(number + " - " + "VCC Reference");
								lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
								break;
								
							case 34:
								lb.setText(number + " - " + "No Connection");
								lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
								break;
								
							case 35:
								lb.setText(number + " - " + "GND");
								lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
								break;
								
							case 37:
								lb.setText(number + " - " + "No Connection");
								lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
								break;
							default:
								lb.setText(number + " - " + "XPIN_" + number);
								lb.addMouseTrackListener(tracklistener);
								lb.addMenuDetectListener(menuListener);
								lb.setMenu(menu.getMenu());
								lb.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
						}
					}
					
				}
			}
			//Label with no text
			else {
				
					// Gap labels share gData, so each one starts at 27 px until resizeLabels
					// resizes it.
					lb.setText("");
					lb.setLayoutData(gData);
			}
		}
	}
	
	/**
	 * Returns the name of the component owning the first pin configuration whose selected pin
	 * equals number, searching components in the map's key order; returns an empty string when
	 * none matches.
	 */
	private String getPinName(String number){
		ArrayList<XBeePinConfig> pinConfigs = new ArrayList<XBeePinConfig>();
		for (String key : configurationContents.getChildren().keySet())
		{
			AbstractXBeeComponent component = (AbstractXBeeComponent)configurationContents.getChild(key);
			pinConfigs = component.getPinDistribution();
			for (XBeePinConfig pinConfig:pinConfigs)
			{
				if (pinConfig.getSelectedPin().equals(number))
				{
					String pin = pinConfig.getComponent().getName();
					return pin;
				}
			}
		}
		return "";
	}
	
	/**
	 * Same search as getPinName, returning the matching configuration itself, or null when no
	 * component uses the pin.
	 */
	private XBeePinConfig getPinConfig(String number){
		ArrayList<XBeePinConfig> pinConfigs = new ArrayList<XBeePinConfig>();
		for (String key : configurationContents.getChildren().keySet())
		{
			AbstractXBeeComponent component = (AbstractXBeeComponent)configurationContents.getChild(key);
			pinConfigs = component.getPinDistribution();
			for (XBeePinConfig pinConfig:pinConfigs)
			{
				if (pinConfig.getSelectedPin().equals(number))
				{
					return pinConfig;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the part of the matching configuration's name before its first space, or an empty
	 * string when no component uses the pin. The name must contain a space; otherwise substring(0,
	 * -1) throws StringIndexOutOfBoundsException.
	 */
	private String getSettingName(String number){
		ArrayList<XBeePinConfig> pinConfigs = new ArrayList<XBeePinConfig>();
		for (String key : configurationContents.getChildren().keySet())
		{
			AbstractXBeeComponent component = (AbstractXBeeComponent)configurationContents.getChild(key);
			pinConfigs = component.getPinDistribution();
			for (XBeePinConfig pinConfig:pinConfigs)
			{
				if (pinConfig.getSelectedPin().equals(number))
				{
					// The setting text is everything before the first space of the configuration's
					// name.
					String text =pinConfig.getName().substring(0, pinConfig.getName().indexOf(" "));
					return text;
				}
			}
		}
		return "";
	}
	
	/**
	 * Builds a three-line tooltip with pin, component and functionality, where functionality is
	 * cut at the first space as in getSettingName; an unused pin gets only the XPin line.
	 */
	private String getTooltip(String number){
		ArrayList<XBeePinConfig> pinConfigs = new ArrayList<XBeePinConfig>();
		for (String key : configurationContents.getChildren().keySet())
		{
			AbstractXBeeComponent component = (AbstractXBeeComponent)configurationContents.getChild(key);
			pinConfigs = component.getPinDistribution();
			for (XBeePinConfig pinConfig:pinConfigs)
			{
				if (pinConfig.getSelectedPin().equals(number))
				{
					String text = "XPin_" + number;
					text += "\nComponent: " + pinConfig.getComponent().getName() + " ";
					text += "\nFunctionality: " + pinConfig.getName().substring(0, pinConfig.getName().indexOf(" "));
					return text;
				}
			}
		}
		return "XPin_" + number;
	}
	
	/**
	 * Looks up the component by the name getPinName returns, so a child of the configuration must
	 * be stored under its component's name; the pin must be assigned, or the lookup key is empty.
	 */
	private boolean getEditable(String number){
		// Returns isDynamic of the component's configuration for this pin, and true when none of
		// its configurations selects it.
		AbstractXBeeComponent component = (AbstractXBeeComponent)configurationContents.getChild(getPinName(number));
		ArrayList<XBeePinConfig> pinConfigs = component.getPinDistribution();
		for (XBeePinConfig pinConfig:pinConfigs)
		{
			if (pinConfig.getSelectedPin().equals(number))
			{
				return pinConfig.isDynamic();
			}
		}
		return true;
	}
	
	/**
	 * Returns the size of the longest label in the given composite.
	 * @param comp - the composite in which to find the label
	 * @param size - the available height; 0 or less returns 0
	 * @return the longest label lenght
	 */
	private int getLongestLabelLenght(Composite comp, int size)
	{
		// A height of 0 or less is treated as a column not laid out yet, so its label widths are
		// not used.
		if(size <=0) return 0;
		int width = 0;
		Label lb;
		for (Control con : comp.getChildren()){
			// Every child is cast to Label, so the composite passed in must hold only labels;
			// empty gap and spacer labels are skipped.
			lb = (Label)con;
			if(!(lb.getText().equals(""))){
				if (lb.getSize().x > width){
					width = lb.getSize().x;
				}
			}
		}
		return width;
	}
	
	/**
	 * Returns corresponding xbeelayout
	 * @return xbeelayout
	 */
	public XBeeLayoutEditor getXBeeLayout(){
		return xbeeLayout;
	}

}
