package com.pelviza.xbee.build.internal;

import com.pelviza.xbee.build.XBeeBuildPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.IPropertySet;
import org.eclipse.rse.core.model.ISystemRegistry;

/**
 * This class is responsible for configuring the 
 * Remote Systems for a given XBee project.
 * 
 */
public class RSConfiguration {
	
	// Constants.
	private static final String RS_REFERENCED_FILE = "ReferencedRSESystems.xml";
	private static final String RS_REFERENCED_FILE_NEW = "ReferencedRSESystems.xml_new";
	private final static String RS_NAME_PATTERN = "<property key=\"host.name\" value=\"(.*)\"/>";
	private final static String RS_HOST_NAME_LINE = "<property key=\"host.name\" value=\"%%NAME%%\"/>";
	private static final String PEMICRO_PROPERTY_SET = "com.pemicro.mcu.debug.connections.pne.hcs08";
	private static final String PEMICRO_PRESERVE1_ACTIVE = "com.pemicro.mcu.debug.connections.pne.hcs08.PEDEBUG_PRESERVE1_ACTIVE";
	private static final String PEMICRO_PRESERVE1_START = "com.pemicro.mcu.debug.connections.pne.hcs08.PEDEBUG_PRESERVE1_START";
	private static final String PEMICRO_PRESERVE1_END = "com.pemicro.mcu.debug.connections.pne.hcs08.PEDEBUG_PRESERVE1_END";
	private static final String PEMICRO_PRESERVE2_ACTIVE = "com.pemicro.mcu.debug.connections.pne.hcs08.PEDEBUG_PRESERVE2_ACTIVE";
	private static final String PEMICRO_PRESERVE2_START = "com.pemicro.mcu.debug.connections.pne.hcs08.PEDEBUG_PRESERVE2_START";
	private static final String PEMICRO_PRESERVE2_END = "com.pemicro.mcu.debug.connections.pne.hcs08.PEDEBUG_PRESERVE2_END";
	private static final String PEMICRO_CUSTOM_TRIM = "com.pemicro.mcu.debug.connections.pne.hcs08.PEDEBUG_CUSTOM_TRIM";
	private static final String PEMICRO_TRIM_FREQUENCY = "com.pemicro.mcu.debug.connections.pne.hcs08.PEDEBUG_NGS_TRIM_OVERRIDE_REFERENCE_FREQUENCY";
	private static final String TAG_PROPERTY = "%%PROPERTY%%";
	private static final String TAG_VALUE = "%%VALUE%%";
	private static final String TAG_NAME = "%%NAME%%";
	private static final String PROPERTY_PEMICRO = "<property key=\"propertySet.[com.pemicro.mcu.debug.connections.pne.hcs08]."
			+ TAG_PROPERTY + "\" value=\"" + TAG_VALUE + "\"/>";
	private static final String VALUE_ACTIVE = "1";
	private static final String VALUE_32_VEEPROM_START = "0";
	private static final String VALUE_32_VEEPROM_END = "1023";
	private static final String VALUE_32_BOOTLOADER_START = "29184";
	private static final String VALUE_32_BOOTLOADER_END = "32767";
	private static final String VALUE_128_BOOTLOADER_START = "53120";
	private static final String VALUE_128_BOOTLOADER_END = "57215";
	private static final String VALUE_CUSTOM_TRIM = "1";
	private static final String VALUE_TRIM_FREQUENCY = "3125000";
	public static final String LAUNCH_PRESERVE_ZONE_1 = PEMICRO_PRESERVE1_ACTIVE;
	public static final String LAUNCH_PRESERVE_ZONE_1_START = PEMICRO_PRESERVE1_START;
	public static final String LAUNCH_PRESERVE_ZONE_1_END = PEMICRO_PRESERVE1_END;
	public static final String LAUNCH_PRESERVE_ZONE_2 = PEMICRO_PRESERVE2_ACTIVE;
	public static final String LAUNCH_PRESERVE_ZONE_2_START = PEMICRO_PRESERVE2_START;
	public static final String LAUNCH_PRESERVE_ZONE_2_END = PEMICRO_PRESERVE2_END;
	public static final String LAUNCH_CUSTOM_TRIM = PEMICRO_CUSTOM_TRIM;
	public static final String LAUNCH_TRIM_FREQUENCY = PEMICRO_TRIM_FREQUENCY;
	private static final String END_LINE = "\r\n";
	private static final String ATTRIBUTE_PROJECT = "org.eclipse.cdt.launch.PROJECT_ATTR";
	private static final boolean VERBOSE = true;
	
	/**
	 * This method obtains the remote systems information of the given project and
	 * modifies or adds only what is necessary. This is done without erasing previous custom info.
	 * 
	 * @param project The project to configure the Remote Systems.
	 * @param projectType The type of the project.
	 * @param memory The memory used by the project (32KB or 128KB).
	 */
	public static void configureRS(final IProject project, final String projectType, final String memory) {
		// The work runs on a separate thread and returns at once. The referenced file and the host
		// may not exist yet when this is called, so it polls: up to 10 tries, 500 ms apart, about
		// 5 s in all. A null name or a missing registry ends the loop early, with nothing written.
		Thread t1 = new Thread() {
			@Override
			public void run() {
				boolean rsConfigured = false;
				int maxAttempts = 10;
				int sleepTime = 500;

				while (rsConfigured == false && maxAttempts > 0) {

					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {}

					// Get the Remote Systems referenced file.
					IFile rsFile = project.getFile(RS_REFERENCED_FILE);

					// Check it exists.
					if (rsFile.exists() == true) {

						// Get the Remote System name inside the file.
						String rsProjectName = getRSName(rsFile);
						if (rsProjectName == null)
							break;

						// Get the Remote System Registry.
						ISystemRegistry sysReg = RSECorePlugin.getDefault().getSystemRegistry();
						if (sysReg == null)
							break;
						
						for (IHost host : sysReg.getHosts()) {
							if (host.getName().equals(rsProjectName)) {
								for (IPropertySet propertySet : host.getPropertySets()) {
									if (propertySet.getName().equals(PEMICRO_PROPERTY_SET)) {
										
										// Configure memory preservation zones.
										if (projectType.equals("com.pelviza.xbee.project.xbee")) {
											if (memory.equals("32KB")) {
												propertySet.addProperty(PEMICRO_PRESERVE1_ACTIVE, VALUE_ACTIVE);
												propertySet.addProperty(PEMICRO_PRESERVE1_START, VALUE_32_VEEPROM_START);
												propertySet.addProperty(PEMICRO_PRESERVE1_END, VALUE_32_VEEPROM_END);
												propertySet.addProperty(PEMICRO_PRESERVE2_ACTIVE, VALUE_ACTIVE);
												propertySet.addProperty(PEMICRO_PRESERVE2_START, VALUE_32_BOOTLOADER_START);
												propertySet.addProperty(PEMICRO_PRESERVE2_END, VALUE_32_BOOTLOADER_END);
											} else {
												propertySet.addProperty(PEMICRO_PRESERVE1_ACTIVE, VALUE_ACTIVE);
												propertySet.addProperty(PEMICRO_PRESERVE1_START, VALUE_128_BOOTLOADER_START);
												propertySet.addProperty(PEMICRO_PRESERVE1_END, VALUE_128_BOOTLOADER_END);
											}
										} else {
											if (memory.equals("32KB")) {
												propertySet.addProperty(PEMICRO_PRESERVE1_ACTIVE, VALUE_ACTIVE);
												propertySet.addProperty(PEMICRO_PRESERVE1_START, VALUE_32_VEEPROM_START);
												propertySet.addProperty(PEMICRO_PRESERVE1_END, VALUE_32_VEEPROM_END);
											}
										}
										
										// Configure custom trim frequency.
										propertySet.addProperty(PEMICRO_CUSTOM_TRIM, VALUE_CUSTOM_TRIM);
										propertySet.addProperty(PEMICRO_TRIM_FREQUENCY, VALUE_TRIM_FREQUENCY);
									}
								}
							}
						}
						
						// The file is rewritten after the in-memory property sets are updated. It
						// runs once the file exists, even if no host or property set matched, so
						// the file still gets the properties.
						configureRSFileSettings(rsFile, rsProjectName, projectType, memory);
						// Set only on the iteration where the file existed, so a missing file uses
						// up one attempt and the loop waits again.
						rsConfigured = true;
					}
					maxAttempts--;
				}
			}
		};
		t1.start();
	}
	
	/**
	 * Retrieves the name that is associated to the given Remote Systems file.
	 * 
	 * @param rseFile The Remote System file to get the information from.
	 * 
	 * @return The name associated to the given Remote Systems file or {@code null} if there is none.
	 */
	private static String getRSName(IFile rseFile) {
		// Returns null both when no line matches and when the file cannot be read, so callers
		// cannot tell the two apart.
		String rsProjectName = null;
		
		// Open the Remote System file with a buffer.
		File readFile = new File(rseFile.getLocation().toOSString());
		BufferedReader reader = null;
		try {
			String line;
			reader = new BufferedReader(new FileReader(readFile));
			while ((line = reader.readLine()) != null) {
				// Check if this is the line we are searching for.
				Pattern p = Pattern.compile(RS_NAME_PATTERN);
				Matcher m = p.matcher(line);
				if (m.matches()) {
					// Only the first matching line is used. Any further host names in the file are
					// ignored here, unlike getRSNames.
					rsProjectName = m.group(1);
					break;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			rsProjectName = null;
		} catch (IOException e) {
			e.printStackTrace();
			rsProjectName = null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {}
			}
		}
		
		// Return the name.
		return rsProjectName;
	}
	
	/**
	 * Retrieves the names that are associated to the given Remote Systems file.
	 * 
	 * @param rsFile The Remote Systems file to get the information from.
	 * 
	 * @return The names associated to the given Remote Systems file or {@code null} if the file could not be read.
	 */
	private static ArrayList<String> getRSNames(IFile rsFile) {
		// An empty list means the file was read but no host name line was found. Null means the
		// read failed.
		ArrayList<String> rsProjectNames = new ArrayList<String>();
		
		// Open the Remote System file with a buffer.
		File readFile = new File(rsFile.getLocation().toOSString());
		BufferedReader reader = null;
		try {
			String line;
			reader = new BufferedReader(new FileReader(readFile));
			while ((line = reader.readLine()) != null) {
				// Check if this is the line we are searching for.
				Pattern p = Pattern.compile(RS_NAME_PATTERN);
				Matcher m = p.matcher(line);
				if (m.matches()) {
					rsProjectNames.add(m.group(1));
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			rsProjectNames = null;
		} catch (IOException e) {
			e.printStackTrace();
			rsProjectNames = null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {}
			}
		}
		
		// Return the names.
		return rsProjectNames;
	}
	
	/**
	 * Configures the Remote Systems file settings adding or modifying
	 * the required options depending on the given parameters.
	 * 
	 * @param rsFile The Remote Systems file to use.
	 * @param rsName The name of the Remote Systems project.
	 * @param projectType The type of the project.
	 * @param memory The memory used by the project (32KB or 128KB).
	 */
	private static void configureRSFileSettings(IFile rsFile, String rsName, String projectType, String memory) {
		File rsFileOrg = new File(rsFile.getLocation().toOSString());
		File rsFileFinal = new File(rsFile.getParent().getLocation().toOSString()
				+ File.separator + RS_REFERENCED_FILE_NEW);
		RandomAccessFile rsOut = null;
		RandomAccessFile rsIn = null;
		boolean nameFound = false;
		// The host name line is rebuilt from the same template the name was read with, so a name
		// read by getRSName matches here. This holds unless the name holds characters the regex
		// would accept but the file spells differently.
		String hostNameLine = RS_HOST_NAME_LINE.replace(TAG_NAME,	rsName);
		try {
			// The output is opened with "rw", which does not truncate. A longer leftover "_new"
			// file from an earlier run would keep its trailing bytes after the new content.
			rsOut = new RandomAccessFile(rsFileFinal, "rw"); //$NON-NLS-1$
			rsIn = new RandomAccessFile(rsFileOrg, "r"); //$NON-NLS-1$
			String line = null;
			// RandomAccessFile.readLine reads bytes as Latin-1 characters and writeBytes writes
			// only the low byte of each char. Single-byte text passes through unchanged, but
			// multi-byte characters do not survive as the same text.
			for (line = rsIn.readLine(); line != null;
					line = rsIn.readLine()) {
				// Only the first line that exactly equals the expected host name line gets the
				// extra properties; later identical lines are copied unchanged, so the block is
				// inserted at most once. The match is exact, so a line with different indentation
				// or spacing is never treated as the host line.
				if (line.equals(hostNameLine) && nameFound == false) {
					nameFound = true;
					// Write the host name to the new Remote Systems file.
					rsOut.writeBytes(line + END_LINE);
					// Add preserve memory zones.
					if (projectType.equals("com.pelviza.xbee.project.xbee")) {
						if (memory.equals("32KB")) {
							rsOut.writeBytes(PROPERTY_PEMICRO.replace(TAG_PROPERTY, PEMICRO_PRESERVE1_ACTIVE).replace(TAG_VALUE, VALUE_ACTIVE) + END_LINE);
							rsOut.writeBytes(PROPERTY_PEMICRO.replace(TAG_PROPERTY, PEMICRO_PRESERVE1_START).replace(TAG_VALUE, VALUE_32_VEEPROM_START) + END_LINE);
							rsOut.writeBytes(PROPERTY_PEMICRO.replace(TAG_PROPERTY, PEMICRO_PRESERVE1_END).replace(TAG_VALUE, VALUE_32_VEEPROM_END) + END_LINE);
							rsOut.writeBytes(PROPERTY_PEMICRO.replace(TAG_PROPERTY, PEMICRO_PRESERVE2_ACTIVE).replace(TAG_VALUE, VALUE_ACTIVE) + END_LINE);
							rsOut.writeBytes(PROPERTY_PEMICRO.replace(TAG_PROPERTY, PEMICRO_PRESERVE2_START).replace(TAG_VALUE, VALUE_32_BOOTLOADER_START) + END_LINE);
							rsOut.writeBytes(PROPERTY_PEMICRO.replace(TAG_PROPERTY, PEMICRO_PRESERVE2_END).replace(TAG_VALUE, VALUE_32_BOOTLOADER_END) + END_LINE);
						} else {
							rsOut.writeBytes(PROPERTY_PEMICRO.replace(TAG_PROPERTY, PEMICRO_PRESERVE1_ACTIVE).replace(TAG_VALUE, VALUE_ACTIVE) + END_LINE);
							rsOut.writeBytes(PROPERTY_PEMICRO.replace(TAG_PROPERTY, PEMICRO_PRESERVE1_START).replace(TAG_VALUE, VALUE_128_BOOTLOADER_START) + END_LINE);
							rsOut.writeBytes(PROPERTY_PEMICRO.replace(TAG_PROPERTY, PEMICRO_PRESERVE1_END).replace(TAG_VALUE, VALUE_128_BOOTLOADER_END) + END_LINE);
						}
					} else {
						if (memory.equals("32KB")) {
							rsOut.writeBytes(PROPERTY_PEMICRO.replace(TAG_PROPERTY, PEMICRO_PRESERVE1_ACTIVE).replace(TAG_VALUE, VALUE_ACTIVE) + END_LINE);
							rsOut.writeBytes(PROPERTY_PEMICRO.replace(TAG_PROPERTY, PEMICRO_PRESERVE1_START).replace(TAG_VALUE, VALUE_32_VEEPROM_START) + END_LINE);
							rsOut.writeBytes(PROPERTY_PEMICRO.replace(TAG_PROPERTY, PEMICRO_PRESERVE1_END).replace(TAG_VALUE, VALUE_32_VEEPROM_END) + END_LINE);
						}
					}
					// Add custom trim frequency.
					rsOut.writeBytes(PROPERTY_PEMICRO.replace(TAG_PROPERTY, PEMICRO_CUSTOM_TRIM).replace(TAG_VALUE, VALUE_CUSTOM_TRIM) + END_LINE);
					rsOut.writeBytes(PROPERTY_PEMICRO.replace(TAG_PROPERTY, PEMICRO_TRIM_FREQUENCY).replace(TAG_VALUE, VALUE_TRIM_FREQUENCY) + END_LINE);
				} else {
					// Write the current line to the new Remote Systems file.
					rsOut.writeBytes(line + END_LINE);
				}
			}
			// Both files must be closed before the delete and rename below, or the swap may act on
			// open handles. These closes run only on the success path.
			rsOut.close();
			rsIn.close();
			
			// Change the original file with the new one.
			rsFileOrg.delete();
			// The original is deleted before the rename because the new file is moved onto the
			// original's path. Neither result is checked, so if the rename fails the content stays
			// only in the "_new" file.
			rsFileFinal.renameTo(rsFileOrg);
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Copies the same preservation zones and trim settings into the first launch configuration of
	 * the plugin's launch type whose project attribute ends with this project's name. The suffix
	 * test also accepts a project whose name merely ends with this one, for example "MyApp" for
	 * "App". Nothing happens if no configuration matches.
	 */
	public static void configureDebugOptions(IProject project, String projectType, String memory) {
		ILaunchConfigurationWorkingCopy launchConfig = null;
		ILaunchConfigurationType configType = XBeeBuildPlugin.getFSLaunchConfigType();
		if (VERBOSE)
			System.out.println("Configuring launch debug settings for " + project.getName() + ":");
		try {
			ILaunchConfiguration[] launchs = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(configType);
			for (int i=0; i < launchs.length; i++) {
				ILaunchConfiguration launch = launchs[i];
				String launchedProject = launch.getAttribute(ATTRIBUTE_PROJECT,"");
				// The empty-string default from getAttribute stands for a configuration with no
				// project set; such configurations are skipped.
				if (!launchedProject.equals("") && launchedProject.endsWith(project.getName())) {
					launchConfig = launch.getWorkingCopy();
					break;
				}
			}
			if (launchConfig == null)
				return;
			
			// Configure memory preservation zones.
			if (projectType.equals("com.pelviza.xbee.project.xbee")) {
				if (memory.equals("32KB")) {
					launchConfig.setAttribute(PEMICRO_PRESERVE1_ACTIVE, VALUE_ACTIVE);
					launchConfig.setAttribute(PEMICRO_PRESERVE1_START, VALUE_32_VEEPROM_START);
					launchConfig.setAttribute(PEMICRO_PRESERVE1_END, VALUE_32_VEEPROM_END);
					launchConfig.setAttribute(PEMICRO_PRESERVE2_ACTIVE, VALUE_ACTIVE);
					launchConfig.setAttribute(PEMICRO_PRESERVE2_START, VALUE_32_BOOTLOADER_START);
					launchConfig.setAttribute(PEMICRO_PRESERVE2_END, VALUE_32_BOOTLOADER_END);
				} else {
					launchConfig.setAttribute(PEMICRO_PRESERVE1_ACTIVE, VALUE_ACTIVE);
					launchConfig.setAttribute(PEMICRO_PRESERVE1_START, VALUE_128_BOOTLOADER_START);
					launchConfig.setAttribute(PEMICRO_PRESERVE1_END, VALUE_128_BOOTLOADER_END);
				}
			} else {
				if (memory.equals("32KB")) {
					launchConfig.setAttribute(PEMICRO_PRESERVE1_ACTIVE, VALUE_ACTIVE);
					launchConfig.setAttribute(PEMICRO_PRESERVE1_START, VALUE_32_VEEPROM_START);
					launchConfig.setAttribute(PEMICRO_PRESERVE1_END, VALUE_32_VEEPROM_END);
				}
			}

			// Configure custom trim frequency.
			launchConfig.setAttribute(PEMICRO_CUSTOM_TRIM, VALUE_CUSTOM_TRIM);
			launchConfig.setAttribute(PEMICRO_TRIM_FREQUENCY, VALUE_TRIM_FREQUENCY);
			
			// The attributes only live on the working copy until this save.
			launchConfig.doSave();
			if (VERBOSE)
				System.out.println("      Configured launch debug settings successfully");
		} catch (CoreException e) {
			XBeeBuildPlugin.logError(e.getMessage(), e);
			if (VERBOSE)
				System.out.println("      Failed to configure launch debug settings, launch configuration not found");
		}
	}
	
	/*
	 * Removes from the Remote Systems registry every host named in the
	 * project's Remote Systems referenced file.
	 */
	public static void removeRemoteSystems(IProject project) {
		boolean rsRemoved = false;
		int maxAttempts = 20;
		int sleepTime = 500;

		// This polls on the calling thread, blocking for up to 20 tries × 500 ms, about 10 s,
		// while the referenced file is absent.
		while (rsRemoved == false && maxAttempts > 0) {

			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {}

			// Get the Remote System referenced file.
			IFile rsFile = project.getFile(RS_REFERENCED_FILE);

			// Check it exists.
			if (rsFile.exists() == true) {

				// Get the Remote System names inside the file.
				ArrayList<String> rsProjectNames = getRSNames(rsFile);
				if (rsProjectNames == null)
					break;

				// Get the Remote System Registry.
				ISystemRegistry sysReg = RSECorePlugin.getDefault().getSystemRegistry();
				if (sysReg == null)
					break;

				for (IHost host : sysReg.getHosts()) {
					// Every host whose name equals any listed name is deleted, so duplicate
					// entries in the file do no harm.
					for (String rsName : rsProjectNames){
						if (host.getName().equals(rsName)) {
							sysReg.deleteHost(host);
						}
					}
				}
				System.out.println("*** RS removed successfully ***");
				// Set as soon as the file has been read, even if no host matched.
				rsRemoved = true;
			}
			maxAttempts--;
		}
	}
	
}
