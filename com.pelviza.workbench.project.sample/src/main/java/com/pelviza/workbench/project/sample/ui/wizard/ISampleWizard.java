package com.pelviza.workbench.project.sample.ui.wizard;

import com.pelviza.workbench.project.sample.core.IWorkbenchSample;

import java.util.List;

/**
 * A wizard that creates projects from samples, with a {@link SamplesPage} and a
 * {@link ReviewPage}.
 */
public interface ISampleWizard {

	/**
	 * Returns the type of the samples of the wizard.
	 * 
	 * @return The sample type ID.
	 */
	String getType();

	/**
	 * Returns the samples chosen in the samples page.
	 * 
	 * @return The chosen samples.
	 */
	List<IWorkbenchSample> getSelectedSamples();
}
