package com.pelviza.xbee.ui.editors.utils;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.CodeSnippet;
import com.pelviza.xbee.ui.editors.models.ComponentSetting;
import com.pelviza.xbee.ui.editors.models.XBeePinConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IProject;

/**
 * Rewrites a project's main.c in place by streaming it into a sibling "main.c_new" file, then
 * deleting the original and renaming the new file over it.
 */
public class MainCConfigurationWriter {
	
	// Identifiers.
	public static final String HEAD_START = "/***** XBEE APPLICATION PROJECT *****";
	public static final String HEAD_END = " ************************************/";
	public static final String HEADER_TEXT = 
			" * \r\n" +
			" * Auto-generated header with information about the \r\n" +
			" * relation between the XBee module pins and the \r\n" +
			" * project components.\r\n * ";
	public static final String XBEE_LAYOUT = " ************ XBEE LAYOUT ***********\r\n * ";
	public static final String XBEE_S2B_LAYOUT = 	
			" * This layout represents the XBee S2B module selected \r\n" +
			" * for the project with its pin distribution:\r\n" +		
			" *               _________________\r\n" +
			" *              /     ________    \\ \r\n" +
			" *             /     |   __   |    \\ \r\n" +
			" *            /      | //  \\\\ |     \\ \r\n" +
			" *   XPIN1  -|       | \\\\__// |      |- XPIN20\r\n" +
			" *   XPIN2  -|       |________|      |- XPIN19\r\n" +
			" *   XPIN3  -|                       |- XPIN18\r\n" +
			" *   XPIN4  -| ===================== |- XPIN17\r\n" +
			" *   XPIN5  -| #   # ####  #### #### |- XPIN16\r\n" +
			" *   XPIN6  -|  # #  #   # #    #    |- XPIN15\r\n" +
			" *   XPIN7  -|   #   ####  ###  ###  |- XPIN14\r\n" +
			" *   XPIN8  -|  # #  #   # #    #    |- XPIN13\r\n" +
			" *   XPIN9  -| #   # ####  #### #### |- XPIN12\r\n" +
			" *   XPIN10 -| ===================== |- XPIN11\r\n" +
			" *           |_______________________|\r\n * ";
	public static final String PINS_LEGEND = 
			" ************ PINS LEGEND ***********\r\n" +
			" * \r\n" +
			" * The following list displays all the XBee Module pins \r\n" +
			" * with the project component which is using each one:\r\n * ";
	public static final String XBEE_S2C_LAYOUT = 
			" * This layout represents the XBee S2C module selected \r\n" +
			" * for the project with its pin distribution:\r\n" +		
			" *            ________________________\r\n" + 
			" *           |                        |- XPIN37\r\n" +
			" *           |                ____    |- XPIN36\r\n" +
			" *           |              //    \\\\  |- XPIN35\r\n" +
			" *   XPIN1  -|             ||      || |- XPIN34\r\n" +
			" *   XPIN2  -|              \\\\____//  |- XPIN33\r\n" +
			" *   XPIN3  -|                        |- XPIN32\r\n" +
			" *   XPIN4  -| =====================  |- XPIN31\r\n" +
			" *   XPIN5  -| #   # ####  #### ####  |- XPIN30\r\n" +
			" *   XPIN6  -|  # #  #   # #    #     |- XPIN29\r\n" +
			" *   XPIN7  -|   #   ####  ###  ###   |- XPIN28\r\n" +
			" *   XPIN8  -|  # #  #   # #    #     |- XPIN27\r\n" +
			" *   XPIN9  -| #   # ####  #### ####  |- XPIN26\r\n" +
			" *   XPIN10 -| =====================  |- XPIN25\r\n" +
			" *   XPIN11 -|                        |- XPIN24\r\n" +
			" *   XPIN12 -|                        |- XPIN23\r\n" +
			" *   XPIN13 -|                        |- XPIN22\r\n" +
			" *           |________________________|\r\n" +
			" *             |  |  |  |  |  |  |  |\r\n" +
			" *             |  |  |  |  |  |  |  XPIN21\r\n" +
			" *             |  |  |  |  |  |  XPIN20\r\n" +
			" *             |  |  |  |  |  XPIN19\r\n" +
			" *             |  |  |  |  XPIN18\r\n" +
			" *             |  |  |  XPIN17\r\n" +
			" *             |  |  XPIN16\r\n" +
			" *             |  XPIN15\r\n" +
			" *             XPIN14\r\n * ";
	
	public static final String MAINC_FILE_NAME = "main.c";
	public static final String NEW_MAINC_FILE_NAME = MAINC_FILE_NAME + "_new";
	public static final String VOID_MAIN = "void main(void)";
	public static final String END_LINE = "\r\n";
	public static final String DESCRIPTION_LINE_IDENTIFIER_1 = "handler for";
	public static final String DESCRIPTION_LINE_IDENTIFIER_2 = "component */";
	
	/**
	 * Writes the header containing the microchip devices (S2B or S2C) pins legend inside the <b>main.c</b> file.
	 * 
	 * @param mainCFile The main.c file to configure.
	 * @param components The HashMap of the added components.
	 * @param project The XBee project being configured.
	 * @return {@code false} if the <b>main.c</b> could not be configured, {@code true} otherwise.
	 */
	public static boolean writeHeaderLegend(File mainCFile, HashMap<String, AbstractXBeeComponent> components, IProject project) {
		RandomAccessFile mainCOut = null;
		RandomAccessFile mainCIn = null;
		File mainCOutputFile = null;
		try {
			// The temporary file sits in the same directory as main.c, so the final rename stays
			// within one directory.
			mainCOutputFile = new File(mainCFile.getParent() + File.separator + NEW_MAINC_FILE_NAME);
			mainCOut = new RandomAccessFile(mainCOutputFile, "rw");
			mainCIn = new RandomAccessFile(mainCFile, "r");
			String header = generateHeader(components, project);
			// The last argument is false so an existing header block is looked for and replaced
			// before the header is forced at the top.
			findAndReplaceHead(mainCIn, mainCOut, header, false);
			mainCOut.close();
			mainCIn.close();
			// Both files must be closed before main.c is replaced, since open handles can block it
			// on some platforms. The replace is one step; if it fails, main.c is left as it was.
			Files.move(mainCOutputFile.toPath(), mainCFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (FileNotFoundException e){
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			// main.c is kept and the partially written temporary file is discarded.
			if (mainCOutputFile != null && mainCOutputFile.exists()) {
				mainCOutputFile.delete();
			}
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the code snippets of the given components inside the <b>main.c</b> file.
	 * 
	 * @param mainCFile The main.c file to configure.
	 * @param oldComponents The HashMap of the old components being looked into for code snippets to eliminate.
	 * @param newComponents The HashMap of the current components being looked into for new/added code snippets.
	 * @param project The XBee project being configured.
	 * @return {@code false} if the <b>main.c</b> could not be configured, {@code true} otherwise.
	 */
	public static boolean writeCodeSnippets(File mainCFile, 
			HashMap<String, AbstractXBeeComponent> oldComponents,
			HashMap<String, AbstractXBeeComponent> newComponents,
			IProject project) {
		Writer mainCOut = null;
		RandomAccessFile mainCIn = null;
		File mainCOutputFile = null;
		boolean voidMainFound = false;
		try {
			// Get old and new code snippets.
			ArrayList<String> oldCodeSnippets = new ArrayList<String>();
			ArrayList<String> newCodeSnippets = new ArrayList<String>();
			
			// Each snippet is compared by its first two lines, so these lists act as keys for the
			// add and remove diffs below.
			getCodeSnippets(oldComponents, oldCodeSnippets);
			getCodeSnippets(newComponents, newCodeSnippets);
			
			ArrayList<String> codeSnippetsToAdd = getCodeSnippetsToAdd(oldCodeSnippets, newCodeSnippets);
			ArrayList<String> codeSnippetsToRemove = getCodeSnippetsToRemove(oldCodeSnippets, newCodeSnippets);
			
			// Every pass appends to this same path, and each pass renames it over main.c, so the
			// next pass starts with no temporary file.
			mainCOutputFile = new File(mainCFile.getParent() + File.separator + NEW_MAINC_FILE_NAME);
			// Read main.c and find and remove old snippets
			for (String code : codeSnippetsToRemove) {
				// Snippets are split on "\n" only, so any trailing "\r" is dropped by the trim()
				// calls when lines are compared.
				String[] codeLines = code.split("\n");
				mainCOut = new OutputStreamWriter(new FileOutputStream(mainCOutputFile, true), "ISO-8859-1");
				mainCIn = new RandomAccessFile(mainCFile, "r");
				String line = mainCIn.readLine();
				String oldLine;
				while (line != null) {
					// Matching needs the first two snippet lines on consecutive file lines; a
					// snippet with one line is its matched line, which is not written.
					if (line.trim().equals(codeLines[0].trim()) && codeLines.length == 1) {
						line = mainCIn.readLine();
					} else if (line.trim().equals(codeLines[0].trim())) {
						oldLine = line;
						line = mainCIn.readLine();
						if (line == null) 
							break;
						if (line.trim().equals(codeLines[1].trim())) {
							// Found the beginning of the code snippet
							String[] backupLines = new String[codeLines.length];
							backupLines[0] = oldLine;
							backupLines[1] = line;
							// If the file ends early, the remaining backupLines slots stay null.
							for (int i=2; i<backupLines.length; i++) {
								line = mainCIn.readLine();
								if (line == null) 
									break;
								backupLines[i] = line;
							}
							// Verify if the next lines correspond to the REMOVED code 
							// snippet structure
							boolean codeSnippetMatches=true;
							for (int j=0;j<backupLines.length;j++) {
								if (backupLines[j] == null || (!isDescriptionLine(backupLines[j]) && !codeLines[j].trim().equals(backupLines[j].trim()))) {
									codeSnippetMatches = false;
									break;
								}
							}
							// On a full match nothing is written, which removes the snippet lines
							// from the file.
							if (!codeSnippetMatches) {
								// We have backed up all the lines checked as the beginning
								// of the code snippet without copies, so we write them 
								// all to the output file.
								for (String backupLine : backupLines){
									if (backupLine != null)
										mainCOut.write(backupLine + END_LINE);
								}
							}
							// This also skips the line right after the snippet, normally the blank
							// line left by the "code + END_LINE + END_LINE" insertion.
							line = mainCIn.readLine();
						} else {
							// We backed up 2 lines, but the code still did not match
							mainCOut.write(oldLine + END_LINE);
							mainCOut.write(line + END_LINE);
							line = mainCIn.readLine();
						}
					} else {
						// Get new line and continue until file ends
						mainCOut.write(line + END_LINE);
						line = mainCIn.readLine();
					}
				}
				// Save all changes to main.c
				mainCOut.flush();
				mainCOut.close();
				mainCIn.close();
				Files.move(mainCOutputFile.toPath(), mainCFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			
			// Go through the codeSnippetsToAdd list. See whether each code
			// snippet already exists in the main.c. If it does, remove it
			// from the list.	
			for (int i=0; i<codeSnippetsToAdd.size(); i++) {
				String[] codeLines = codeSnippetsToAdd.get(i).split("\n");
				mainCIn = new RandomAccessFile(mainCFile, "r");
				String line = mainCIn.readLine();
				while (line != null) {
					if (line.trim().equals(codeLines[0].trim())) {
						// A one-line snippet whose line is found is already there.
						if (codeLines.length == 1) {
							codeSnippetsToAdd.remove(i);
							i--;
							break;
						}
						line = mainCIn.readLine();
						if (line == null) 
							break;
						if (line.trim().equals(codeLines[1].trim())) {
							// Matching was found. Remove snippet from the list.
							codeSnippetsToAdd.remove(i);
							i--;
							break;
						}
					}
					// Get new line and continue until file ends
					line = mainCIn.readLine();
				}
				mainCIn.close();
			}
			
			// Add new snippets to main.c at the beginning of void main
			mainCOut = new OutputStreamWriter(new FileOutputStream(mainCOutputFile, true), "ISO-8859-1");
			mainCIn = new RandomAccessFile(mainCFile, "r");
			String line = mainCIn.readLine();
			
			while (line!=null) {
				// Snippets go just before the first line containing "void main(void)", and every
				// later match would insert them again.
				if (line.contains(VOID_MAIN)) {
					for (String code : codeSnippetsToAdd) {
						mainCOut.write(code + END_LINE + END_LINE);
					}
					voidMainFound = true;
				}
				mainCOut.write(line + END_LINE);
				line = mainCIn.readLine();
			}
			
			// If void main was not found, paste code snippets at the end
			if (!voidMainFound) {
				for (String code : codeSnippetsToAdd) {
					mainCOut.write(code + END_LINE + END_LINE);
				}
			}
			
			// Save all changes to main.c
			mainCOut.flush();
			mainCOut.close();
			mainCIn.close();
			Files.move(mainCOutputFile.toPath(), mainCFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			
			
		} catch (FileNotFoundException e){
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			// main.c is kept and the partially written temporary file is discarded.
			if (mainCOutputFile != null && mainCOutputFile.exists()) {
				mainCOutputFile.delete();
			}
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Generates the header with the microchip device used and its pins legend.
	 * 
	 * @param components The HashMap of the loaded components.
	 * @param project The XBee project being configured.
	 * @return The generated header.
	 */
	private static String generateHeader(HashMap<String, AbstractXBeeComponent> components, IProject project) {
		String header = "";
		// Any device type other than "XBee ZB (S2B)" gets the S2C layout and pin count.
		String xbeeType = XBeePlugin.getProjectValue(project, "DEVICETYPE");
		// When WRITEHEADER is not "true" the header is empty, and findAndReplaceHead then strips
		// any existing header without writing a new one.
		if (Boolean.parseBoolean(XBeePlugin.getProjectValue(project, "WRITEHEADER"))) {
			header += HEAD_START + END_LINE;
			header += HEADER_TEXT + END_LINE;
			header += XBEE_LAYOUT + END_LINE;
			if (xbeeType.equals("XBee ZB (S2B)")) {
				header += XBEE_S2B_LAYOUT + END_LINE;
			} else {
				header += XBEE_S2C_LAYOUT + END_LINE;
			}
			header += PINS_LEGEND + END_LINE;
			header += getPinsLegend(components, xbeeType);
			header += HEAD_END + END_LINE;
		}
		return header;
	}
	
	/**
	 * Writes the pins legend for the current loaded components.
	 * 
	 * @param components The HashMap of the loaded components.
	 * @param xbeeType The XBee type displayed.
	 * @return The pins legend of XBee module for the current displayed components.
	 */
	private static String getPinsLegend (HashMap<String, AbstractXBeeComponent> components, String xbeeType) {
		String pinsLegend = "";
		boolean pinFound = false;
		int maxPins=1;
		
		// Set the different number of pins determined by the XBee type.
		if (xbeeType.equals("XBee ZB (S2B)")) {
			// The upper bound is exclusive, so S2B lists pins 1-20 and S2C lists pins 1-37,
			// matching the layout drawings.
			maxPins = 21;
		} else {
			maxPins = 38;
		}
			
		// Iterate through all the module pins.
		for (int i=1;i<maxPins;i++) {
			pinFound=false;
			pinsLegend+=" *   XPIN"+i+" = ";
			if (i==1) {
				pinsLegend+="VCC\r\n";
			} else if ((i==10 && xbeeType.equals("XBee ZB (S2B)"))
						|| (i==2 && xbeeType.equals("XBee ZB (S2C)"))) {
				pinsLegend+="GND\r\n";
			} else {
				// Iterate through all active components.
				for (AbstractXBeeComponent component : components.values()) {
					// Check all pins of the component
					for (XBeePinConfig pinConfig : component.getPinDistribution()) {
						// A selected pin is stored as the pin number text, so it is compared
						// against String.valueOf(i).
						if (pinConfig.getSelectedPin().equals(String.valueOf(i))) {
							pinsLegend += component.getName() + " [" + pinConfig.getName() + "]" + "\r\n";
							pinFound=true;
							break;
						}
					}
					if (pinFound) break;
				}
				if (!pinFound) pinsLegend += "<<UNUSED>>" + END_LINE;
			}
		}
		pinsLegend +=" *\r\n";
		
		return pinsLegend;
	}
	
	/**
	 * Finds the header and replaces it with the new one. If there is no previously existing header
	 * it is inserted at the beginning of the file.
	 * 
	 * @param in The source file.
	 * @param out The resulting file.
	 * @param header The header string to write inside <b>out</b> file.
	 * @param forceWrite Indicates whether the header should be forcibly written in the result file or not.
	 * @throws IOException
	 */
	private static void findAndReplaceHead (RandomAccessFile in, RandomAccessFile out, String header, boolean forceWrite) throws IOException {
		String line;
		Boolean headerFound = false;
		if (forceWrite) {
			out.writeBytes(header);
			headerFound=true;
		}
		while ((line = in.readLine()) != null) {
			// The match is exact, so a header line carrying extra whitespace is treated as
			// ordinary content.
			if (line.equals(HEAD_START) && !forceWrite) {
				long blockStart = in.getFilePointer();
				line = in.readLine();
				while (line != null && !line.equals(HEAD_END)) {
					line = in.readLine();
				}
				if (line != null) {
					if (!header.equals("")) out.writeBytes(header);
					headerFound=true;
				} else {
					// If no HEAD_END follows, the start line is kept as ordinary content, the
					// reading goes on after it, and a header not found elsewhere is forced below.
					in.seek(blockStart);
					out.writeBytes(HEAD_START + END_LINE);
				}
			} else {
				out.writeBytes(line + END_LINE);
			}
		}
		if (!headerFound && !header.equals("")) {
			// In case that there was no previous header, the out file is restarted
			// and the flag forceWrite is changed to true in order to force the
			// header at the beginning of the out file.
			in.seek(0);
			out.seek(0);
			findAndReplaceHead(in, out, header, true);
		}
	}
	
	/**
	 * Retrieves all the code snippets present in the current components and saves them into the given
	 * {@code ArrayList}.
	 * 
	 * @param components The HashMap of all the AbstractXBeeComponents in the editor.
	 * @param codeSnippets The ArrayList of (String) code snippets.
	 * @throws IOException
	 */
	private static void getCodeSnippets( HashMap<String, AbstractXBeeComponent> components,
										ArrayList<String> codeSnippets) throws IOException {
		// Get all component code snippets
		for (AbstractXBeeComponent component : components.values()) {
			getComponentCodeSnippets(component, codeSnippets);
		}
	}
	
	/**
	 * Retrieves all the code snippets of the given component placing them in the 
	 * {@code ArrayList codeSnippets}.
	 * 
	 * @param component The component whose code snippets are being looked into.
	 * @param codeSnippets The ArrayList where all the code snippets are being placed. 
	 * @throws IOException
	 */
	private static void getComponentCodeSnippets(AbstractXBeeComponent component, ArrayList<String> codeSnippets) throws IOException {
		// Check for main code snippets
		for (CodeSnippet codeSnippet : component.getCodeSnippets()) {
			codeSnippets.add(codeSnippet.getFinalCode());
		}
		// Check for component settings code snippets
		if (component.hasSettings()) {
			for (ComponentSetting setting : component.getSettings()) {
				getSettingCodeSnippets(setting, codeSnippets);
			}
		}
	}
	
	/**
	 * Retrieves all the code snippets of the given component setting placing them in the 
	 * {@code ArrayList codeSnippets}.
	 * 
	 * @param setting The setting whose code snippets are being looked into.
	 * @param codeSnippets The ArrayList where all the code snippets are being placed.
	 * @throws IOException
	 */
	private static void getSettingCodeSnippets(ComponentSetting setting, ArrayList<String> codeSnippets) throws IOException {
		if (setting.isVisible() && setting.isEnabled()) {
			// Write code snippets of the setting which correspond to the chosen value.
			for (CodeSnippet codeSnippet : setting.getCodeSnippets()) {
				// A snippet with no setting value applies to every value of the setting, while the
				// others apply only when the current value is in their list.
				if (codeSnippet.getSettingValue() == null 
						|| codeSnippet.getSettingValues().contains(setting.getValue())) {
					codeSnippets.add(codeSnippet.getFinalCode());
				}
			}
			// If the setting has children, write their code snippets too.
			if (setting.hasChildren()) {
				for (ComponentSetting subSetting : setting.getChildren()) {
					getSettingCodeSnippets(subSetting, codeSnippets);
				}
			}
		}
	}
	
	/**
	 * Returns a list with the code snippets that must be added to the <b>main.c</b> file.
	 * 
	 * @param oldCodeSnippets The old code snippets.
	 * @param newCodeSnippets The new current code snippets.
	 * @return The code snippets that must be added to the <b>main.c</b> file.
	 */
	private static ArrayList<String> getCodeSnippetsToAdd(ArrayList<String> oldCodeSnippets, ArrayList<String> newCodeSnippets) {
		ArrayList<String> codeSnippetsToAdd = new ArrayList<String>();
		for (String newCode : newCodeSnippets) {
			boolean codeExists = false;
			for (String oldCode : oldCodeSnippets) {
				String[] newLines = newCode.split("\n");
				String[] oldLines = oldCode.split("\n");
				if (newLines.length > 1 && oldLines.length > 1) {
					if (newLines[0].equals(oldLines[0]) && newLines[1].equals(oldLines[1])){
						codeExists = true;
						break;
					}
				}
			}
			if (!codeExists) {
				codeSnippetsToAdd.add(newCode);
			}
		}
		return codeSnippetsToAdd;
	}
	
	/**
	 * Returns a list with the code snippets that must be removed from the <b>main.c</b> file.
	 * 
	 * @param oldCodeSnippets The old code snippets.
	 * @param newCodeSnippets The new current code snippets.
	 * @return The code snippets that must be removed from the <b>main.c</b> file.
	 */
	private static ArrayList<String> getCodeSnippetsToRemove(ArrayList<String> oldCodeSnippets, ArrayList<String> newCodeSnippets) {
		ArrayList<String> codeSnippetsToRemove = new ArrayList<String>();
		for (String oldCode : oldCodeSnippets) {
			boolean codeExists = false;
			for (String newCode : newCodeSnippets) {
				String[] newLines = newCode.split("\n");
				String[] oldLines = oldCode.split("\n");
				if (newLines.length > 1 && oldLines.length > 1) {
					if (newLines[0].equals(oldLines[0]) && newLines[1].equals(oldLines[1])){
						codeExists = true;
						break;
					}
				}
			}
			if (!codeExists) {
				codeSnippetsToRemove.add(oldCode);
			}
		}
		return codeSnippetsToRemove;
	}
	
	/**
	 * Checks if the given line contains the first part of the code snippet description.
	 * 
	 * @param line The line to check.
	 * @return {@code true} if the given line is the first part of the code snippet description,
	 * 		   {@code false} otherwise.
	 */
	private static boolean isDescriptionLine(String line) {
		if (line.contains(DESCRIPTION_LINE_IDENTIFIER_1) 
				&& line.contains(DESCRIPTION_LINE_IDENTIFIER_2)) {
			return true;
		}
		return false;
		
	}
	
}
