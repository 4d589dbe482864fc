package com.pelviza.workbench.project.sample.core;

import java.util.List;

/**
 * A sample project: an example application that a wizard can create as a new project.
 */
public interface IWorkbenchSample {

	/**
	 * Returns the ID of the sample, also the base of the name of the project created from it.
	 * 
	 * @return The ID of the sample.
	 */
	String getID();

	/**
	 * Returns the name of the sample shown to the user.
	 * 
	 * @return The label of the sample.
	 */
	String getLabel();

	/**
	 * Returns the description of the sample; it may hold the tags {@code <p>}, {@code <b>} and
	 * {@code <i>}.
	 * 
	 * @return The description, or an empty string.
	 */
	String getDescription();

	/**
	 * Returns a value of the descriptor of the sample.
	 * 
	 * @param name The name of the value.
	 * 
	 * @return The value, or {@code null} if the descriptor has none.
	 */
	String getAttribute(String name);

	/**
	 * Returns the folder that holds the files of the sample.
	 * 
	 * @return The absolute path of the template folder.
	 */
	String getTemplatePath();

	/**
	 * Returns the platforms the sample runs on; {@code ["All"]} for every platform.
	 * 
	 * @return The compatible platforms.
	 */
	List<String> getCompatiblePlatforms();
}
