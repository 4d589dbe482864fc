package com.pelviza.xbee.build.nature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Nature of the XBee application projects.
 * 
 */
public class XBeeProjectNature implements IProjectNature {

	/** The ID of the XBee project nature. */
	public static final String NATURE_ID = "com.pelviza.xbee.build.XBeePrjNature"; //$NON-NLS-1$

	/**
	 * The workspace sets this through setProject. It stays null until then.
	 */
	private IProject project;

	/**
	 * Adds the XBee nature to the given project, if it does not have it yet.
	 * 
	 * @param project The project to add the nature to.
	 * @param monitor A progress monitor.
	 * 
	 * @throws CoreException if the project description cannot be changed.
	 */
	public static void addXBeeNature(IProject project, IProgressMonitor monitor) throws CoreException {
		addNature(project, NATURE_ID, monitor);
	}

	/**
	 * Adds a nature to the given project, if it does not have it yet.
	 * 
	 * @param project The project to add the nature to.
	 * @param natureId The ID of the nature.
	 * @param monitor A progress monitor.
	 * 
	 * @throws CoreException if the project description cannot be changed.
	 */
	static void addNature(IProject project, String natureId, IProgressMonitor monitor) throws CoreException {
		// Returns early so the same ID is never listed twice and the description is not rewritten
		// without need.
		if (project.hasNature(natureId))
			return;
		IProjectDescription description = project.getDescription();
		String[] natures = description.getNatureIds();
		// Makes an array one slot longer and puts the new ID last, so existing natures keep their
		// order. For example, ["a", "b"] becomes ["a", "b", natureId].
		String[] newNatures = new String[natures.length + 1];
		System.arraycopy(natures, 0, newNatures, 0, natures.length);
		newNatures[natures.length] = natureId;
		description.setNatureIds(newNatures);
		// Editing the description alone does not change the project. The change takes effect only
		// when the description is written back here.
		project.setDescription(description, monitor);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IProjectNature#configure()
	 */
	@Override
	public void configure() throws CoreException {
		// The nature adds no builder.
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IProjectNature#deconfigure()
	 */
	@Override
	public void deconfigure() throws CoreException {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IProjectNature#getProject()
	 */
	@Override
	public IProject getProject() {
		return project;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IProjectNature#setProject(org.eclipse.core.resources.IProject)
	 */
	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
