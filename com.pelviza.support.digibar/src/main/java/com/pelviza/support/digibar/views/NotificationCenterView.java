/*
 * Shows each section contributed to the Notification Center as a tab holding a scrolled composite.
 * createPartControl builds the tabs and the tool bar and menu actions, registers the view as the
 * static instance that NCViewUtils reaches, then fills the tabs and starts a synchronization
 * unless one is already running. refresh rebuilds every tab's content from its section, and
 * refreshScroll then recomputes the scrolled sizes.
 */
package com.pelviza.support.digibar.views;

import com.pelviza.support.digibar.utils.NCViewUtils;
import com.pelviza.support.digibar.utils.NCViewUtils.SectionEntry;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;

/**
 * The Notification Center view: one tab per contributed section, each filled by its section.
 */
public class NotificationCenterView extends ViewPart {

	public static final String ID = "com.pelviza.support.digibar.views.NotificationCenterView"; //$NON-NLS-1$

	/**
	 * Set at the end of createPartControl and cleared in dispose; NCViewUtils skips its refreshes
	 * while it is null.
	 */
	private static NotificationCenterView instance;

	private CTabFolder folder;
	/**
	 * Owned by the parent composite, so the tab icons created through it are freed when the parent
	 * is disposed.
	 */
	private LocalResourceManager resources;

	/**
	 * Gets the open Notification Center view, or null if it is not open.
	 */
	public static NotificationCenterView getInstance() {
		return instance;
	}

	public void createPartControl(Composite parent) {
		resources = new LocalResourceManager(JFaceResources.getResources(), parent);
		folder = new CTabFolder(parent, SWT.TOP | SWT.BORDER);
		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		for (final SectionEntry entry : NCViewUtils.getSections()) {
			CTabItem item = new CTabItem(folder, SWT.NONE);
			item.setText(entry.name);
			// The entry is kept on the tab so refresh and showSection can reach its section.
			item.setData(entry);
			ScrolledComposite scroll = new ScrolledComposite(folder, SWT.V_SCROLL | SWT.H_SCROLL);
			scroll.setExpandHorizontal(true);
			scroll.setExpandVertical(true);
			item.setControl(scroll);
			for (Action action : entry.section.getActionsToolBar())
				toolBar.add(action);
			// Each section also gets a view menu entry that calls its run with that entry's
			// action.
			getViewSite().getActionBars().getMenuManager().add(new Action(entry.name) {
				public void run() {
					entry.section.run(this);
				}
			});
		}
		Action synchronize = new Action("Synchronize") { //$NON-NLS-1$
			public void run() {
				// Keeps repeated clicks from scheduling a second job while one is still running.
				if (!NCViewUtils.isNCSynchronizing())
					NCViewUtils.NCSynchronize();
			}
		};
		synchronize.setToolTipText("Synchronize the Notification Center"); //$NON-NLS-1$
		toolBar.add(synchronize);
		if (folder.getItemCount() > 0)
			folder.setSelection(0);
		// Set before the synchronization starts, so the refreshes that job posts reach this view.
		instance = this;
		refresh();
		if (!NCViewUtils.isNCSynchronizing())
			NCViewUtils.NCSynchronize();
	}

	/**
	 * Fills every section again from its current data.
	 */
	public void refresh() {
		if (folder == null || folder.isDisposed())
			return;
		for (CTabItem item : folder.getItems()) {
			SectionEntry entry = (SectionEntry) item.getData();
			ScrolledComposite scroll = (ScrolledComposite) item.getControl();
			// The previous content is disposed first, or every refresh would add another composite
			// to the scroll.
			if (scroll.getContent() != null)
				scroll.getContent().dispose();
			Composite main = new Composite(scroll, SWT.NONE);
			main.setBackground(main.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			main.setLayout(new GridLayout(2, false));
			entry.section.fillcomposite(main);
			scroll.setContent(main);
			// The new icon is used only when the last synchronization found something and the
			// section has one; with no icon at all the tab image is left as it was.
			if (entry.somethingNew && entry.newIcon != null)
				item.setImage(resources.createImage(entry.newIcon));
			else if (entry.icon != null)
				item.setImage(resources.createImage(entry.icon));
		}
		refreshScroll();
	}

	/**
	 * Lays out every section again and updates its scrolled size.
	 */
	public void refreshScroll() {
		if (folder == null || folder.isDisposed())
			return;
		for (CTabItem item : folder.getItems()) {
			ScrolledComposite scroll = (ScrolledComposite) item.getControl();
			Control content = scroll.getContent();
			if (content != null) {
				((Composite) content).layout(true, true);
				// The preferred size becomes the minimum, so scrollbars appear once the viewport
				// is smaller than the content.
				scroll.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
		}
	}

	/**
	 * Selects the tab of the given section.
	 */
	public void showSection(String sectionId) {
		for (CTabItem item : folder.getItems()) {
			// An id that matches no tab leaves the selection unchanged.
			if (((SectionEntry) item.getData()).id.equals(sectionId))
				folder.setSelection(item);
		}
	}

	public void setFocus() {
		folder.setFocus();
	}

	public void dispose() {
		// Cleared only if it still points here, so a newer view's registration is kept.
		if (instance == this)
			instance = null;
		super.dispose();
	}
}
