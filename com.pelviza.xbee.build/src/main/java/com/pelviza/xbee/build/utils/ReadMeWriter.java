/*
 * Builds a plain-text ReadMe.txt in a project's root folder from a workbench sample's label,
 * compatible platforms and description attributes. writeReadMeFile overwrites the file and writes,
 * in fixed order, a boxed header, a platforms title with one bulleted line per platform, and four
 * titled sections (introduction, requirements, setup, run) whose text has simple HTML tags
 * stripped. Every line is indented by MARGIN and ends in CRLF. After the stream is closed, the
 * project is refreshed so the workspace sees the new file.
 */
package com.pelviza.xbee.build.utils;

import com.pelviza.workbench.project.sample.core.IWorkbenchSample;
import com.pelviza.xbee.XBeePlugin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This class provides methods and utilities to 
 * create the example ReadMe file.
 */
public class ReadMeWriter {
	
	/**
	 * Attribute keys read from the sample for the requirements, setup and run sections.
	 */
	public static final String DEMO_REQUIREMENTS = "demo_requirements";
	
	public static final String DEMO_SETUP = "demo_setup";
	
	public static final String DEMO_RUN = "demo_run";
	
	public static final String ENTRY_EXAMPLE = "Example";
	
	public static final String ENTRY_PLATCORMS = "Compatible platforms";
	
	public static final String ENTRY_CURRENT_PLATFORM = "Current platform";

	public static final String ENTRY_REQUIREMENTS = "Requirements";
	
	public static final String ENTRY_INTRODUCTION = "Introduction";
	
	public static final String ENTRY_SETUP = "Example setup";
	
	public static final String ENTRY_RUN = "Running the example";
	
	public static final String CURRENT_SUFFIX = " (current)";
	
	public static final String MARGIN = "  ";
	
	public static final String END_LINE = "\r\n";
	
	/**
	 * Public and mutable; parseText removes each entry as an exact, case-sensitive literal, so a
	 * tag such as "<P>" or "<p class=x>" stays in the text.
	 */
	public static ArrayList<String> DESCRIPTION_TAGS = new ArrayList<String>();
	
	static {
		DESCRIPTION_TAGS.add("<p>");
		DESCRIPTION_TAGS.add("</p>");
		DESCRIPTION_TAGS.add("<b>");
		DESCRIPTION_TAGS.add("</b>");
		DESCRIPTION_TAGS.add("<i>");
		DESCRIPTION_TAGS.add("</i>");
	}

	/**
	 * Writes the example ReadMe.txt file with general information
	 * about the compatible platforms and the example.
	 */
	public static void writeReadMeFile(IWorkbenchSample sample, 
			IProject project) throws IOException, CoreException {

		// Create the example's ReadMe.txt file
		File readMeFile = new File(project.getLocation().toOSString(), "ReadMe.txt");
		if (!readMeFile.exists())
			readMeFile.createNewFile();
		// Passing false truncates the file, so a second run replaces the earlier content instead
		// of appending to it.
		FileWriter readMeFileOut = new FileWriter(readMeFile, false);
		
		// Write file content
		readMeFileOut.write(END_LINE);
		
		writeHeader(sample.getLabel(), readMeFileOut);
		readMeFileOut.write(END_LINE);
		
		writeTitle(ENTRY_PLATCORMS, readMeFileOut);
		writeCompatiblePlatforms(sample, project, readMeFileOut);
		readMeFileOut.write(END_LINE);
		
		writeDescription(sample, readMeFileOut);
		
		// Close the stream
		readMeFileOut.close();
		
		// The file was written through java.io rather than the workspace API, so the project is
		// refreshed to its full depth to make ReadMe.txt visible.
		project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
	}

	/**
	 * Writes the ReadMe file header
	 */
	private static void writeHeader(String name, FileWriter readMeFileOut) throws IOException {
		String separator = MARGIN;
		String title = name;
		
		// Only the ending is tested, but replace changes every occurrence of the word. "Blink"
		// becomes "Blink Example" and "Blink example" becomes "Blink Example".
		if (title.endsWith("example")) {
			title = title.replace("example", ENTRY_EXAMPLE);
		} else if (title.endsWith("EXAMPLE")) {
			title = title.replace("EXAMPLE", ENTRY_EXAMPLE);
		} else if (!title.endsWith("Example"))
			title = title + " " + ENTRY_EXAMPLE;
		
		separator += "o";
		// Two dashes more than the title, covering the spaces inside "| " and " |". For "Blink
		// Example" (13 chars), 15 dashes between the two "o" corners give 17 chars, which is the
		// width of the title line.
		for (int i = 0; i < (title.length() + 2); i++)
			separator += "-";
		separator += "o"; 
		
		readMeFileOut.write(separator + END_LINE);
		readMeFileOut.write(MARGIN + "| " + title + " |" + END_LINE);
		readMeFileOut.write(separator + END_LINE);
	}
	
	/**
	 * Writes the given title in the ReadMe file.
	 */
	private static void writeTitle(String title, FileWriter readMeFileOut) throws IOException {
		readMeFileOut.write(MARGIN);
		readMeFileOut.write(title + END_LINE);
		String separator = MARGIN;
		// The underline has exactly as many dashes as the title has characters.
		for (int i = 0; i < title.length(); i++)
			separator += "-";
		readMeFileOut.write(separator + END_LINE);
	}

	/**
	 * Writes the given entry in the ReadMe file.
	 */
	private static void writeEntry(String entry, FileWriter readMeFileOut) throws IOException {
		readMeFileOut.write(MARGIN + "* " + entry + END_LINE);
	}

	/**
	 * Writes the compatible platforms in the ReadMe file.
	 */
	private static void writeCompatiblePlatforms(IWorkbenchSample sample, 
			IProject project, FileWriter readMeFileOut) throws IOException {
		
		// Each listed platform is compared to this string by exact equality, and a match gets "
		// (current)" appended.
		String currentPlatform = XBeePlugin.getPlatformString(project);
		
		// Only a list that holds the single entry "All" expands to every supported module name
		// from the plugin's modules manager. Any other list, even one containing "All" among other
		// names, is written as given.
		if (sample.getCompatiblePlatforms().size() == 1 && 
				sample.getCompatiblePlatforms().get(0).equals("All")) {
			for (String platform: XBeePlugin.getDefault().getXBeeModulesManager().getSupportedModulesNamesLong()) {
				if (platform.equals(currentPlatform))
					platform += CURRENT_SUFFIX;
				writeEntry(platform, readMeFileOut);
			}
		} else {
			for (String platform : sample.getCompatiblePlatforms()) {
				if (platform.equals(currentPlatform))
					platform += CURRENT_SUFFIX;
				writeEntry(platform, readMeFileOut);
			}
		}
	}

	/**
	 * Writes the requirements and example description in the ReadMe.
	 */
	private static void writeDescription(IWorkbenchSample sample, FileWriter readMeFileOut) throws IOException {
		String demoIntroduction = sample.getDescription();
		String demoRequirements = sample.getAttribute(DEMO_REQUIREMENTS);
		String demoSetup = sample.getAttribute(DEMO_SETUP);
		String demoRun = sample.getAttribute(DEMO_RUN);
		
		// Writes the introduction
		writeTitle(ENTRY_INTRODUCTION, readMeFileOut);
		// A null or empty section still writes its title and a blank line. Trimming happens before
		// the margin is added, so only the first line of multi-line text is indented.
		if (demoIntroduction != null && demoIntroduction.length() > 0) {
			demoIntroduction = parseText(demoIntroduction).trim();
			readMeFileOut.write(MARGIN + demoIntroduction + END_LINE);
		}
		readMeFileOut.write(END_LINE);
		
		// Writes the requirements
		writeTitle(ENTRY_REQUIREMENTS, readMeFileOut);
		if (demoRequirements != null && demoRequirements.length() > 0) {
			demoRequirements = MARGIN + parseText(demoRequirements).trim();
			readMeFileOut.write(demoRequirements + END_LINE);
		}
		readMeFileOut.write(END_LINE);
		
		// Writes the example setup
		writeTitle(ENTRY_SETUP, readMeFileOut);
		if (demoSetup != null && demoSetup.length() > 0) {
			demoSetup = MARGIN + parseText(demoSetup).trim();
			readMeFileOut.write(demoSetup + END_LINE);
		}
		readMeFileOut.write(END_LINE);
		
		// Writes the run
		writeTitle(ENTRY_RUN, readMeFileOut);
		// The run section has no trailing blank line, so the file ends with its text, or with its
		// title when the text is empty.
		if (demoRun != null && demoRun.length() > 0) {
			demoRun = MARGIN + parseText(demoRun).trim();
			readMeFileOut.write(demoRun + END_LINE);
		}
	}
	
	/**
	 * Removes the description tags from the given text and
	 * converts its line breaks to CRLF.
	 */
	private static String parseText(String description) {
		for (String tag: DESCRIPTION_TAGS)
			description = description.replace(tag, "");
		// Tags are removed before line breaks are converted, so "<p>a\nb</p>" becomes "a", CRLF,
		// "b".
		description = description.replace("\n", END_LINE);
		return description;
	}
}
