package com.pelviza.workbench.project.sample.core;

import com.pelviza.workbench.project.sample.WorkbenchPrjSamplePlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the sample projects of a folder and knows the sample types.
 * 
 * <p>Every folder under the samples folder (at any depth) that holds a file
 * {@value #DESCRIPTOR} is a sample. The descriptor is a properties file (UTF-8) with the keys
 * {@code id} (default: the folder name), {@code label} (default: the id), {@code type} (the
 * sample type; a sample without one is listed for every type), {@code description},
 * {@code platforms} (comma-separated, default {@code All}) and {@code template} (the folder of
 * the sample files, relative to the sample folder; default the sample folder). Every key is also
 * an attribute of the sample.</p>
 * 
 * <p>The sample types are contributed through the extension point
 * {@code com.pelviza.workbench.project.sample.sampleTypes}.</p>
 */
public class SampleProjectManager {

	/** The name of the descriptor file of a sample. */
	public static final String DESCRIPTOR = "sample.properties"; //$NON-NLS-1$

	/** The extension point of the sample types. */
	public static final String TYPES_EXTENSION_POINT = WorkbenchPrjSamplePlugin.PLUGIN_ID + ".sampleTypes"; //$NON-NLS-1$

	/**
	 * Returns the name of a sample type.
	 * 
	 * @param type The ID of the type.
	 * 
	 * @return The name of the type, or {@code null} if no plug-in contributes it.
	 */
	public String getTypeName(String type) {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(TYPES_EXTENSION_POINT)) {
			// Each contributed type needs an id attribute, or this throws a NullPointerException.
			// The first matching contribution wins.
			if (element.getAttribute("id").equals(type)) //$NON-NLS-1$
				return element.getAttribute("name"); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Returns the samples of the given type found under a folder, sorted by label.
	 * 
	 * @param folder The samples folder.
	 * @param type The sample type.
	 * 
	 * @return The samples; empty if the folder does not exist.
	 */
	public List<IWorkbenchSample> getSamples(String folder, String type) {
		List<IWorkbenchSample> samples = new ArrayList<IWorkbenchSample>();
		findSamples(new File(folder), type, samples);
		// Labels are compared without case. The sort is stable, so equal labels keep the order
		// they were found in: depth first, by file name.
		samples.sort(Comparator.comparing(IWorkbenchSample::getLabel, String.CASE_INSENSITIVE_ORDER));
		return samples;
	}

	private void findSamples(File folder, String type, List<IWorkbenchSample> samples) {
		File[] files = folder.listFiles();
		// listFiles returns null for a missing folder, a plain file or an I/O error, and such a
		// folder yields nothing.
		if (files == null)
			return;
		File descriptor = new File(folder, DESCRIPTOR);
		// A sample folder is still searched below, so samples can nest inside samples.
		if (descriptor.isFile()) {
			Properties values = new Properties();
			try (Reader in = new InputStreamReader(Files.newInputStream(descriptor.toPath()), StandardCharsets.UTF_8)) {
				values.load(in);
			} catch (IOException e) {
				WorkbenchPrjSamplePlugin.logError("Could not read the sample " + descriptor, e); //$NON-NLS-1$
				// An unreadable descriptor skips this folder and all its subfolders, not just this
				// sample.
				return;
			}
			String sampleType = values.getProperty("type"); //$NON-NLS-1$
			// The type is compared exactly, case included. A descriptor without a type matches
			// every type.
			if (sampleType == null || sampleType.equals(type))
				samples.add(new WorkbenchSample(folder, values));
		}
		// Sorting makes the search order the same on every run, whatever order the file system
		// lists them in.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory())
				findSamples(file, type, samples);
		}
	}

	/**
	 * A sample read from its descriptor.
	 */
	private static class WorkbenchSample implements IWorkbenchSample {

		private final File folder;
		private final Properties values;

		WorkbenchSample(File folder, Properties values) {
			this.folder = folder;
			this.values = values;
		}

		@Override
		public String getID() {
			// The properties are read on each call, so the defaults follow the folder name, and
			// the id follows in turn.
			return values.getProperty("id", folder.getName()); //$NON-NLS-1$
		}

		@Override
		public String getLabel() {
			return values.getProperty("label", getID()); //$NON-NLS-1$
		}

		@Override
		public String getDescription() {
			return values.getProperty("description", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public String getAttribute(String name) {
			return values.getProperty(name);
		}

		@Override
		public String getTemplatePath() {
			// An empty or missing template gives the sample folder itself. Relative paths such as
			// "../x" resolve against the sample folder.
			return new File(folder, values.getProperty("template", "")).getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public List<String> getCompatiblePlatforms() {
			List<String> platforms = new ArrayList<String>();
			// Entries are trimmed and empty ones dropped: "a, ,b" gives ["a", "b"]. An empty
			// platforms value gives an empty list, not "All".
			for (String platform : values.getProperty("platforms", "All").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (!platform.trim().isEmpty())
					platforms.add(platform.trim());
			}
			return platforms;
		}
	}
}
