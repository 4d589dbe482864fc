package com.pelviza.workbench.project.sample.ui.wizard;

import com.pelviza.workbench.project.sample.WorkbenchPrjSamplePlugin;
import com.pelviza.workbench.project.sample.core.IWorkbenchSample;
import com.pelviza.workbench.project.sample.core.SampleProjectManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page that lists the samples of a type found under the folder that
 * {@link #getSamplePath()} gives, in a tree with check boxes, with a filter by
 * platform and the description of the sample under the cursor. The page is complete once a
 * sample is chosen; the subclass creates the projects.
 */
public abstract class SamplesPage extends WizardPage {

	/** The platform value of a sample that runs on every platform. */
	public static final String ALL_PLATFORMS = "All"; //$NON-NLS-1$

	protected ISampleWizard wizard;
	protected List<IWorkbenchSample> selectedSamples = new ArrayList<IWorkbenchSample>();
	protected Combo platforms;
	protected Button filterByPlatform;

	private final String type;
	private CheckboxTreeViewer viewer;
	private Text description;

	/**
	 * Creates the samples page.
	 * 
	 * @param checkTree {@code true}: the samples are chosen with check boxes.
	 * @param wizard The wizard of the page.
	 * @param type The type of the samples to list.
	 */
	public SamplesPage(boolean checkTree, ISampleWizard wizard, String type) {
		super("samplesPage"); //$NON-NLS-1$
		this.wizard = wizard;
		this.type = type;
		// This runs inside the constructor, before the subclass constructor body, so the override
		// can rely only on its argument.
		setImageDescriptor(getDefaultImageDecriptor(type));
		// The page stays incomplete until updateSelectedSamples finds a checked sample.
		setPageComplete(false);
	}

	/**
	 * Returns the folder that holds the samples.
	 */
	protected abstract String getSamplePath();

	/**
	 * Returns the title of the wizard window for a sample type.
	 */
	protected abstract String getWindowTitle(String type);

	/**
	 * Returns the image of the page for a sample type.
	 */
	protected abstract ImageDescriptor getDefaultImageDecriptor(String type);

	/**
	 * Creates the projects of the chosen samples.
	 * 
	 * @return {@code true} if the wizard may close.
	 */
	public abstract boolean createProjects();

	/**
	 * Sets the help context of the page.
	 */
	protected abstract void addHelpContext(Composite container);

	/**
	 * Returns the platforms offered by the platform filter.
	 */
	protected abstract String[] getSupportedPlatforms();

	@Override
	public void createControl(Composite parent) {
		// IWizard has no setWindowTitle, so only a JFace Wizard gets the title of the sample type.
		if (getWizard() instanceof Wizard)
			((Wizard) getWizard()).setWindowTitle(getWindowTitle(type));

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));

		filterByPlatform = new Button(container, SWT.CHECK);
		filterByPlatform.setText("Filter by platform:");
		platforms = new Combo(container, SWT.READ_ONLY);
		platforms.setItems(getSupportedPlatforms());
		platforms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The combo is enabled only while the filter box is checked. The first platform is
		// preselected so that checking the box filters at once.
		platforms.setEnabled(false);
		if (platforms.getItemCount() > 0)
			platforms.select(0);
		filterByPlatform.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			platforms.setEnabled(filterByPlatform.getSelection());
			applyPlatformFilter();
		}));
		platforms.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> applyPlatformFilter()));

		viewer = new CheckboxTreeViewer(container, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		GridData treeData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		treeData.heightHint = 200;
		viewer.getTree().setLayoutData(treeData);
		viewer.setContentProvider(new SamplesContentProvider());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IWorkbenchSample) element).getLabel();
			}
		});
		// The samples are read once, when the page is built; later changes in the folder are not
		// shown.
		viewer.setInput(getSampleProjectManager().getSamples(getSamplePath(), type));
		viewer.addSelectionChangedListener(e -> showDescription((IWorkbenchSample) viewer.getStructuredSelection().getFirstElement()));
		// Every check change rebuilds the chosen list, and that list decides whether the page is
		// complete.
		viewer.addCheckStateListener(e -> updateSelectedSamples());

		Label label = new Label(container, SWT.NONE);
		label.setText("Description:");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		description = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
		GridData descriptionData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		descriptionData.heightHint = 80;
		description.setLayoutData(descriptionData);

		addHelpContext(container);
		setControl(container);
	}

	/**
	 * Shows only the samples that run on the platform chosen in the filter, if the filter is on,
	 * and drops the hidden samples from the chosen ones.
	 */
	public void applyPlatformFilter() {
		// With no platform selected (index -1, as with an empty platform list), the tree stays
		// unfiltered even when the box is checked.
		if (filterByPlatform.getSelection() && platforms.getSelectionIndex() != -1) {
			final String platform = platforms.getText();
			viewer.setFilters(new ViewerFilter() {
				@Override
				public boolean select(Viewer v, Object parentElement, Object element) {
					List<String> compatible = ((IWorkbenchSample) element).getCompatiblePlatforms();
					// A sample listed for "All" passes any platform: for platform X, samples with
					// [All] or [X] pass and a sample with [Y] does not.
					return compatible.contains(ALL_PLATFORMS) || compatible.contains(platform);
				}
			});
		} else {
			viewer.resetFilters();
		}
		// The chosen list is rebuilt after every filter change so that it holds only the samples
		// shown under the new filter.
		updateSelectedSamples();
	}

	private void updateSelectedSamples() {
		selectedSamples = new ArrayList<IWorkbenchSample>();
		// Each filter is applied again here so that only shown samples count. The parent is null
		// because every sample is a root.
		for (Object sample : viewer.getCheckedElements()) {
			boolean shown = true;
			for (ViewerFilter filter : viewer.getFilters())
				shown &= filter.select(viewer, null, sample);
			if (shown)
				selectedSamples.add((IWorkbenchSample) sample);
		}
		setPageComplete(!selectedSamples.isEmpty());
	}

	private void showDescription(IWorkbenchSample sample) {
		// The description markup is shown as plain text: paragraphs as lines, no bold or italics.
		if (sample == null)
			description.setText(""); //$NON-NLS-1$
		else
			description.setText(sample.getDescription().replaceAll("</?[bi]>", "").replaceAll("\\s*</?p>\\s*", "\n").trim()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Returns the type of the samples of the page.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Returns the manager that reads the samples.
	 */
	public SampleProjectManager getSampleProjectManager() {
		return WorkbenchPrjSamplePlugin.getDefault().getSampleProjectManager();
	}

	/**
	 * Returns the chosen samples that the filter shows.
	 */
	public List<IWorkbenchSample> getSelectedSamples() {
		// The list is replaced, not cleared, on every change, so a list taken earlier keeps the
		// older choice.
		return selectedSamples;
	}

	/**
	 * The samples are the roots of the tree; they have no children.
	 */
	private static class SamplesContentProvider extends ArrayContentProvider implements ITreeContentProvider {

		/**
		 * ArrayContentProvider gives the elements of the input as the roots; these overrides keep
		 * the tree one level deep.
		 */
		@Override
		public Object[] getChildren(Object parentElement) {
			return new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return false;
		}
	}
}
