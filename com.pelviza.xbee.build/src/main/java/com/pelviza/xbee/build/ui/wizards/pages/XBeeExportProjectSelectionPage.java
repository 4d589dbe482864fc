package com.pelviza.xbee.build.ui.wizards.pages;

import com.pelviza.workbench.ui.AutoResizeTableLayout;
import com.pelviza.xbee.build.providers.XBeeProjectListContentProvider;
import com.pelviza.xbee.build.providers.XBeeProjectListLabelProvider;
import com.pelviza.xbee.build.ui.wizards.XBeeProjectExportWizard;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;

public class XBeeExportProjectSelectionPage extends WizardPage {

	private XBeeProjectExportWizard wizard;
	
	TableViewer projectsTable;
	
	public XBeeExportProjectSelectionPage(XBeeProjectExportWizard wizard, String pageName) {
		super(pageName);
		this.wizard = wizard;
		setTitle("XBee project export");
		setDescription("Select the XBee project to export.");
	}

	@Override
	public void createControl(Composite parent) {
		Composite projectsListComposite = new Composite(parent, SWT.SINGLE);
		
		GridLayout layout = new GridLayout(1, false);
		projectsListComposite.setLayout(layout);
		
		// Create the elements.
		Label selectText = new Label(projectsListComposite, SWT.NONE);
		selectText.setText("Select the project to export from the list:");
		
		projectsTable = new TableViewer(projectsListComposite, SWT.SINGLE
				| SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		
		TableColumn iconColumn = new TableColumn(projectsTable.getTable(), SWT.CENTER);
		iconColumn.setWidth(20);
		
		TableViewerColumn nameColumn = new TableViewerColumn(projectsTable, SWT.LEFT);
		nameColumn.getColumn().setWidth(200);
		
		data.minimumHeight = 100;
		projectsTable.getTable().setLayoutData(data);
		projectsTable.getTable().setLinesVisible(false);
		
		// Set the content and label providers.
		projectsTable.setContentProvider(new XBeeProjectListContentProvider());
		projectsTable.setLabelProvider(new XBeeProjectListLabelProvider());
		
		// Add the selection listener to get the selected project.
		projectsTable.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection yields a null project, which clears the wizard's project and
				// makes validatePage mark the page incomplete.
				wizard.setProject((IProject)((StructuredSelection)event.getSelection()).getFirstElement());
				validatePage();
			}
		});
		// Add the double click listener to continue.
		projectsTable.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Get the project.
				IProject project = (IProject)((StructuredSelection)event.getSelection()).getFirstElement();
				// A double click on empty space gives no element, so nothing happens then.
				if (project != null) {
					wizard.setProject(project);
					// Go to next page.
					wizard.getContainer().showPage(wizard.getNextPage(XBeeExportProjectSelectionPage.this));
				}
			}
		});
		
		// Set the input: the XBee projects of the workspace.
		projectsTable.setInput(getProjectsFromWorkspace());
		
		// Resize stuff.
		AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(projectsTable.getTable());
		
		// Weights 5 and 95 share the width between the icon and name columns, with minimum widths
		// of 20 and 200 pixels matching the initial widths.
		tableLayout.addColumnData(new ColumnWeightData(5, 20, true));
		tableLayout.addColumnData(new ColumnWeightData(95, 200, true));
		
		// Save the composite as the page control.
		setControl(projectsListComposite);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Select the previously chosen project.
		if (visible && wizard.getProject() != null) {
			selectProject(wizard.getProject());
		}
	}
	
	private void selectProject(IProject project) {
		// Setting the selection also fires the selection listener; validatePage is called here so
		// the page state is current either way.
		projectsTable.setSelection(new StructuredSelection(project));
		validatePage();
	}
	
	/**
	 * Returns the {@code ArrayList} with all the XBee projects of the workspace.
	 * 
	 * @return The XBee projects in the workspace.
	 */
	private ArrayList<IProject> getProjectsFromWorkspace() {
		ArrayList<IProject> xbeeProjects = new ArrayList<IProject>();
		for (IProject project:ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// A project whose natures can't be read (for example a closed one) makes hasNature
			// throw; it is skipped and the scan continues.
			try {
				// Only those project that are based on XBee or XBee bootloader natures.
				if (project.hasNature("com.pelviza.xbee.build.XBeePrjNature") || project.hasNature("com.pelviza.xbee.build.XBeeBootloaderPrjNature")) {
					xbeeProjects.add(project);						
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return xbeeProjects;
	}
	
	/**
	 * Validates the page.
	 * 
	 * <p>Checks whether or not a XBee project is selected.</p>
	 */
	private void validatePage() {
		// Reads the table's selection, not the wizard's project, so the page is complete only
		// while a row is selected.
		IProject project = (IProject)((StructuredSelection)projectsTable.getSelection()).getFirstElement();
		if (project == null) {
			setErrorMessage("Select a project from the list to continue.");
			setPageComplete(false);
			return;
		}
		setErrorMessage(null);
		setPageComplete(true);
	}

}
