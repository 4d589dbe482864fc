/*
 * Stand-in for the MCU new-project wizard of the host product (not its code): the members that
 * the XBee plug-ins call, written from those calls, doing the work that they imply.
 */
package com.freescale.core.ide.wizard.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * A page of the MCU project wizard. Its control is a {@code ScrolledComposite} that holds an
 * optional {@code FilteredTree} of {@link WizardTreeItem}s (e.g. the devices) and groups of radio
 * buttons or check boxes. The wizard reads the choices at Finish.
 */
public class Page extends WizardPage {

	/**
	 * An item of the tree of a page; the leaves are the choices.
	 */
	public static class WizardTreeItem {

		private final String label;
		private final List<WizardTreeItem> children = new ArrayList<WizardTreeItem>();

		public WizardTreeItem(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		public List<WizardTreeItem> getChildren() {
			return children;
		}

		/**
		 * Returns the child with the given label, added if there is none.
		 */
		public WizardTreeItem getChild(String childLabel) {
			for (WizardTreeItem child : children) {
				if (child.label.equals(childLabel))
					return child;
			}
			WizardTreeItem child = new WizardTreeItem(childLabel);
			children.add(child);
			return child;
		}
	}

	private final WizardTreeItem treeRoot;
	private final String[][] groups;
	private final List<Button> buttons = new ArrayList<Button>();
	private FilteredTree tree;

	/**
	 * Creates a page.
	 * 
	 * @param name The name of the page.
	 * @param title The title of the page.
	 * @param treeRoot The invisible root of the tree, or {@code null} for a page with no tree.
	 * @param groups The groups of buttons: the group label, {@code "radio"} or {@code "check"},
	 *        then the button texts; a text that starts with {@code *} is selected at first.
	 */
	public Page(String name, String title, WizardTreeItem treeRoot, String[]... groups) {
		super(name, title, null);
		this.treeRoot = treeRoot;
		this.groups = groups;
		setPageComplete(treeRoot == null);
	}

	@Override
	public void createControl(Composite parent) {
		ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		Composite content = new Composite(scrolled, SWT.NONE);
		content.setLayout(new GridLayout());
		if (treeRoot != null) {
			tree = new FilteredTree(content, SWT.SINGLE | SWT.BORDER, new PatternFilter(), true, true);
			tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			tree.getViewer().setContentProvider(new ITreeContentProvider() {
				@Override
				public Object[] getElements(Object input) {
					return getChildren(input);
				}

				@Override
				public Object[] getChildren(Object element) {
					return ((WizardTreeItem) element).getChildren().toArray();
				}

				@Override
				public Object getParent(Object element) {
					return null;
				}

				@Override
				public boolean hasChildren(Object element) {
					return !((WizardTreeItem) element).getChildren().isEmpty();
				}
			});
			tree.getViewer().setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					return ((WizardTreeItem) element).getLabel();
				}
			});
			tree.getViewer().setInput(treeRoot);
			tree.getViewer().addSelectionChangedListener(e -> setPageComplete(getSelectedItem() != null));
		}
		for (String[] spec : groups) {
			Group group = new Group(content, SWT.NONE);
			group.setText(spec[0]);
			group.setLayout(new GridLayout());
			group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			for (int i = 2; i < spec.length; i++) {
				Button button = new Button(group, spec[1].equals("radio") ? SWT.RADIO : SWT.CHECK);
				button.setText(spec[i].startsWith("*") ? spec[i].substring(1) : spec[i]);
				button.setSelection(spec[i].startsWith("*"));
				button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> getContainer().updateButtons()));
				buttons.add(button);
			}
		}
		scrolled.setContent(content);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		scrolled.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		setControl(scrolled);
	}

	/**
	 * Returns the selected leaf of the tree, or {@code null}.
	 */
	public WizardTreeItem getSelectedItem() {
		if (tree == null)
			return null;
		Object item = ((IStructuredSelection) tree.getViewer().getSelection()).getFirstElement();
		if (item == null || !((WizardTreeItem) item).getChildren().isEmpty())
			return null;
		return (WizardTreeItem) item;
	}

	/**
	 * Tells whether the button whose text holds the given text is selected.
	 */
	public boolean isSelected(String text) {
		for (Button button : buttons) {
			if (button.getText().contains(text))
				return button.getSelection();
		}
		return false;
	}
}
