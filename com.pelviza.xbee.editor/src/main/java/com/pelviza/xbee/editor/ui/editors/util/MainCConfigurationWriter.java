package com.pelviza.xbee.editor.ui.editors.util;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.xbee.XBeeModulesManager;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.editor.ui.editors.models.CodeSnippet;
import com.pelviza.xbee.editor.ui.editors.models.Element;
import com.pelviza.xbee.editor.ui.editors.models.ElementSetting;
import com.pelviza.xbee.editor.ui.editors.models.PinConfig;
import com.pelviza.xbee.models.modules.IXBeeModule;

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

import org.eclipse.core.resources.IProject;

/**
 * This class updates the code snippets, pins legend and
 * headers of the main.c file.
 *
 */
public class MainCConfigurationWriter {

	// Constants.
	public static final String HEAD_START 							= "/***** XBEE APPLICATION PROJECT *****";
	public static final String HEAD_END 							= " ************************************/";
	public static final String PINS_LEGEND							= " ************ PINS LEGEND ***********\r\n * \r\n * The following list displays all the XBee Module pins \r\n * with the project component which is using each one:\r\n * ";

	public static final String MAINC_FILE_NAME 						= "main.c";
	public static final String NEW_MAINC_FILE_NAME					= "main.c_new";
	
	public static final String VOID_MAIN 							= "void main(void)";
	
	public static final String END_LINE 							= "\r\n";
	
	public static final String DESCRIPTION_LINE_IDENTIFIER_1 		= "handler for";
	public static final String DESCRIPTION_LINE_IDENTIFIER_2		= "component */";
	
	/**
	 * Writes the header and legend of the main.c.
	 * 
	 * @param mainCFile - the main.c source file.
	 * @param elements - elements of the project.
	 * @param project - the currently selected project in the workspace explorer.
	 * 
	 * @return <b>true</b> if the header has been written successfully, 
	 * <b>false</b> otherwise.
	 */
	public static boolean writeHeaderLegend(File mainCFile, ArrayList<AbstractElement> elements, IProject project) {

		// Create the output file writer and the input stream.
		RandomAccessFile mainCOut = null;
		RandomAccessFile mainCIn = null;
		File mainCOutputFile = null;
		
		try {
			mainCOutputFile = new File(mainCFile.getParent() + File.separator + NEW_MAINC_FILE_NAME);
			
			// Open the main.c input and output files.
			mainCOut = new RandomAccessFile(mainCOutputFile, "rw");
	        // The output file is opened first and later renamed over main.c; the input is only
	        // read.
	        mainCIn = new RandomAccessFile(mainCFile, "r");
	        
	        // Obtain the XBee header to replace in the file.
			String header = generateHeader(elements, project);
			
			// forceWrite is false so an existing header block is replaced in place; if none is
			// found, the method restarts and writes the header at the top.
			findAndReplaceHead(mainCIn, mainCOut, header, false);
			
			mainCOut.close();
			mainCIn.close();
			
			// Replace main.c with the new file in one step; if that fails, main.c is left as it was.
			Files.move(mainCOutputFile.toPath(), mainCFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			// If it failed, keep main.c and discard the partially written new file.
			if (mainCOutputFile != null && mainCOutputFile.exists()) {
				mainCOutputFile.delete();
			}
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Writes the main.c of the XBee Programmable Project.
	 * 
	 * @param mainCFile - the main.c source file.
	 * @param oldElements - the old elements of the project.
	 * @param newElements - the current elements of the project.
	 * @param project - the currently selected project in the workspace explorer.
	 * 
	 * @return <b>true</b> if the code snippets have been written successfully, 
	 * <b>false</b> otherwise.
	 */
	public static boolean writeCodeSnippets(File mainCFile, ArrayList<AbstractElement> oldElements, 
			ArrayList<AbstractElement> newElements, IProject project) {

		// Create the output file writer and the input stream.
		Writer mainCOut = null;
		RandomAccessFile mainCIn = null;
		File mainCOutputFile = null;
      
		// Flag to indicate whether the void main(void) method is found already.
		boolean voidMainFound = false;
		
		try {
			ArrayList<String> oldCodeSnippets = new ArrayList<String>();
			ArrayList<String> newCodeSnippets = new ArrayList<String>();
			
			// Place the old and new code snippets in separate lists.
			getCodeSnippets(oldElements, oldCodeSnippets);
			getCodeSnippets(newElements, newCodeSnippets);
			
			// Compare the code snippets 
			ArrayList<String> codeSnippetsToAdd = getCodeSnippetsToAdd(oldCodeSnippets, newCodeSnippets);
			ArrayList<String> codeSnippetsToRemove = getCodeSnippetsToRemove(oldCodeSnippets, newCodeSnippets);
			
			mainCOutputFile = new File(mainCFile.getParent() + File.separator + NEW_MAINC_FILE_NAME);
			
			// Remove the obsolete code snippets from main.c.
			for (String codeSnippetToRemove : codeSnippetsToRemove) {
				
				// Split the code snippet in lines.
				String[] codeSnippetLines = codeSnippetToRemove.split("\n");

	            // The writer appends, and it is reopened once per removed snippet; each pass
	            // copies main.c into main.c_new, which then replaces main.c.
	            mainCOut = new OutputStreamWriter(new FileOutputStream(mainCOutputFile, true), "ISO-8859-1");
				mainCIn = new RandomAccessFile(mainCFile, "r");
				
				String inLine = mainCIn.readLine();
				while (inLine != null) {
					
					// Compare the first line of the template code snippet.
					if (inLine.trim().equals(codeSnippetLines[0].trim())) {
						
						// A one-line snippet is its matched line, which is not written.
						if (codeSnippetLines.length == 1) {
							inLine = mainCIn.readLine();
							continue;
						}
						
						// Save the read in line.
						String oldInLine = inLine;
						
						// Get the next line.
						inLine = mainCIn.readLine();
						
						// EOF?
						if (inLine == null)
							break;
						
						// Also the second line?
						if (inLine.trim().equals(codeSnippetLines[1].trim())) {
							
							// Create a list to hold the candidate code snippet.
							String[] candidateCodeSnippet = new String[codeSnippetLines.length];
							// A match needs the first two trimmed lines equal; the rest of the
							// candidate is read only once those agree, so at least two snippet
							// lines are assumed.
							candidateCodeSnippet[0] = oldInLine;
							candidateCodeSnippet[1] = inLine;
							
							// If more than two lines, read the rest of the snippet.
							if (candidateCodeSnippet.length > 2) {
								
								for (int i = 2; i < candidateCodeSnippet.length; i++) {
									
									inLine = mainCIn.readLine();
									
									// EOF?
									if (inLine == null)
										break;
									
									// On EOF the remaining slots stay null, and the comparison
									// below then fails on them.
									candidateCodeSnippet[i] = inLine;
								}
							}
							
							// Check if the candidate code snippet matches.
							boolean matchCandidate = true;
							for (int i = 0; i < candidateCodeSnippet.length; i++) {
								
								// Skip description line, this line is always changing.
								if (candidateCodeSnippet[i] != null && isDescriptionLine(candidateCodeSnippet[i]))
									continue;

								if (candidateCodeSnippet[i] == null || !codeSnippetLines[i].trim().equals(candidateCodeSnippet[i].trim())) {
									matchCandidate = false;
									break;
								}
							}
							
							// If it doesn't match, write it (ignore) if it matches we just don't write it.
							if (!matchCandidate) {
								
								// Copy the lines back unchanged.
								for (String oldLine : candidateCodeSnippet)
									if (oldLine != null)
										mainCOut.write(oldLine + END_LINE);
							}
						}
						else {
							// A first-line match without the second still has to copy both
							// consumed lines, or they would be lost from the output.
							mainCOut.write(oldInLine + END_LINE);
							mainCOut.write(inLine + END_LINE);
						}
						
					} else
						// Write it (ignore if match).
						mainCOut.write(inLine + END_LINE);
					
					// Update the read in line.
					inLine = mainCIn.readLine();
				}
				
				mainCOut.flush();
				mainCOut.close();
				mainCIn.close();
				
				// Replace main.c with the new file in one step.
				Files.move(mainCOutputFile.toPath(), mainCFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			
			// Before writing the code snippets to add, check first if they are not already in main.c.
			for (int i = 0; i < codeSnippetsToAdd.size(); i++) {
			
				String codeSnippet = codeSnippetsToAdd.get(i);

				// Split the code snippet in lines.
				String[] codeSnippetLines = codeSnippet.split("\n");

				mainCIn = new RandomAccessFile(mainCFile, "r");
				
				String inLine = mainCIn.readLine();
				while (inLine != null) {
					
					// Compare the first line of the template code snippet.
					if (inLine.trim().equals(codeSnippetLines[0].trim())) {
						
						// A one-line snippet whose line is found is already there.
						if (codeSnippetLines.length == 1) {
							codeSnippetsToAdd.remove(i);
							i--;
							break;
						}
						
						// Get the next line.
						inLine = mainCIn.readLine();
						
						// EOF?
						if (inLine == null)
							break;
						
						// Also the second line?
						if (inLine.trim().equals(codeSnippetLines[1].trim())) {
							// Removing while iterating by index needs the decrement so the next
							// snippet, now shifted into slot i, is not skipped.
							codeSnippetsToAdd.remove(i);
							i--;
							break;
						}

					}
					
					// Update the read in line.
					inLine = mainCIn.readLine();
				}
				
				mainCIn.close();
			}
			
            // Snippets are inserted in one final pass; those already present in main.c (first two
            // lines found) were dropped above.
            mainCOut = new OutputStreamWriter(new FileOutputStream(mainCOutputFile, true), "ISO-8859-1");
			mainCIn = new RandomAccessFile(mainCFile, "r");
			
			String inLine = mainCIn.readLine();
			while (inLine != null) {
		        
		        // Find the void main(void) method in main.c and write the code snippets before it.
		        if (inLine.contains(VOID_MAIN)){
		        		
		        	// New code please!
		        	for (String codeSnippet : codeSnippetsToAdd)
						mainCOut.write(codeSnippet + END_LINE + END_LINE);
					
					// Snippets go before the "void main(void)" line; if several lines contain it,
					// the snippets are written again before each.
					voidMainFound = true;
		        }
	
				// Every input line is copied back unchanged after any inserted snippets.
				mainCOut.write(inLine + END_LINE);
				
				inLine = mainCIn.readLine();
			}
			
			// If the void main(void) method was not found, write the snippets at the end.
			if (!voidMainFound) {
					
				for (String codeSnippet : codeSnippetsToAdd)
					mainCOut.write(codeSnippet + END_LINE + END_LINE);
			}
			
			mainCOut.flush();
			mainCOut.close();
			mainCIn.close();
			
			// Replace main.c with the new file in one step; if that fails, main.c is left as it was.
			Files.move(mainCOutputFile.toPath(), mainCFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			// If it failed, keep main.c and discard the partially written new file.
			if (mainCOutputFile != null && mainCOutputFile.exists()) {
				mainCOutputFile.delete();
			}
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Generates the header of the XBee Project to be used in the new main.c.
	 * 
	 * @param elements - the elements of the project.
	 * @param project - the currently selected project in the workspace explorer.
	 * 
	 * @return The XBee Project header string from the project.
	 */
	private static String generateHeader(ArrayList<AbstractElement> elements, IProject project) {

		XBeeModulesManager modulesManager = XBeePlugin.getDefault().getXBeeModulesManager();
		
		String header = "";
		
		// With WRITEHEADER not "true", the header is empty and findAndReplaceHead drops any
		// existing header block without writing a new one.
		if (Boolean.parseBoolean(XBeePlugin.getProjectValue(project, "WRITEHEADER"))) {

			// Write the header caption.
			header += HEAD_START + END_LINE;
			
			// Write the module ASCII layout.
			header += modulesManager.getASCIILayout(XBeePlugin.getProjectValue(project, "DEVICETYPE"));
			
			// Write the legend of the header.
			header += PINS_LEGEND + END_LINE;
			
			// Write the pins legend.
			header += getPinsLegend(elements, modulesManager.getModule(XBeePlugin.getProjectValue(project, "DEVICETYPE")));
			
			// Write the end caption of the header.
			header += HEAD_END + END_LINE;
		    
		}
		
		return header;
	}
	
	/**
	 * Returns a string with the legend of the pins used in the project.
	 * 
	 * @param elements - the elements of the project.
	 * @param xbeeModule - the XBee device module used in the project.
	 * 
	 * @return The pins legend string.
	 */
	private static String getPinsLegend(ArrayList<AbstractElement> elements, IXBeeModule xbeeModule) {

		String pinsLegend = "";
		boolean pinFound = false;

		// Pins are numbered from 1, so the bound is count + 1; for a 20-pin module the loop runs i
		// = 1..20.
		int maxPins = xbeeModule.getPinsNumber() + 1;
		for (int i = 1; i < maxPins; i++) {
			
			pinFound = false;
			
			// First, add the pin label.
			pinsLegend += " *   XPIN" + i + " = ";
			
			// Add the special pins.
			if (xbeeModule.getPinsVCC().contains(Integer.valueOf(i)))
				pinsLegend += "VCC" + END_LINE;
			else if (xbeeModule.getPinsGND().contains(Integer.valueOf(i)))
				pinsLegend += "GND" + END_LINE;
			else if (xbeeModule.getPinsVCCRef().contains(Integer.valueOf(i)))
				pinsLegend += "VCC REF" + END_LINE;
			else if (xbeeModule.getPinsNotConnect().contains(Integer.valueOf(i)))
				pinsLegend += "Do not Connect" + END_LINE;

			// This is a project related pin.
			else {
				// Check if we already have a component using this pin.
				for (AbstractElement component : elements) {
					
					// Check all pins of the current component.
					for (PinConfig config : ((Element)component).getPinDistribution()) {
						
						// Selected pins are compared as strings, so "5" matches pin 5 but "05"
						// does not.
						if (config.getSelectedPin().equals(String.valueOf(i))) {
							// Add the element name.
							pinsLegend += component.getName() + " [" + config.getName() + "]" + END_LINE;
							
							pinFound = true;
							// Only the first component using a pin is listed; later ones are
							// ignored.
							break;
						}
					}
					
					if (pinFound )
						break;
				}
				
				// If there is not a component related to this pin, put UNUSED.
				if (!pinFound)
					pinsLegend += "<<UNUSED>>" + END_LINE;
			}
	    }
	    
		// Add a new line to close the legend.
		pinsLegend += " *" + END_LINE;

		return pinsLegend;
	}
	
	/**
	 * Replaces the header of the XBee project.
	 * 
	 * @param in - old main.c file.
	 * @param out - new main.c file.
	 * @param header - the header to replace.
	 * @param forceWrite - whether to write the header at the beginning of the file.
	 * 
	 * @throws IOException - if the header cannot be written.
	 */
	static private void findAndReplaceHead(RandomAccessFile in, RandomAccessFile out, String header, boolean forceWrite) throws IOException {
		// Set when the header is written, either in place or at the top, so the fallback rewrite
		// runs at most once.
		Boolean headerFound = false;
		
		if (forceWrite) {
			out.writeBytes(header);
			headerFound = true;
		}
		
		String line = in.readLine();
		while (line != null) {
	        if (line.equals(HEAD_START) && !forceWrite) {

				long blockStart = in.getFilePointer();
				line = in.readLine();
	            // Everything between HEAD_START and HEAD_END is skipped.
	            while(line != null && !line.equals(HEAD_END))
				{
					line = in.readLine();
	            }
	            	
	            // Got it, write the new head.
	            if (line != null) {
	            	// An empty header removes the old block and writes nothing in its place.
	            	if (!header.equals("")) {
	            		out.writeBytes(header);
	            	}
	            	headerFound = true;
	            } else {
	            	// If HEAD_END never appears, the start line is kept as ordinary content and
	            	// the reading goes on after it.
	            	in.seek(blockStart);
	            	out.writeBytes(HEAD_START + END_LINE);
	            }
	        }
	        else
	            out.writeBytes(line + END_LINE);

	        line = in.readLine();
		}
		
		// Header not found: rewrite the file with the header at the beginning.
		if (!headerFound && !header.equals("")) {
			
			// Both files are rewound so the second pass overwrites the first; output written
			// earlier is longer or equal because the header is prepended.
			in.seek(0);
			out.seek(0);
			
			findAndReplaceHead(in, out, header, true);
		}
	}
	
	/**
	 * Retrieves the list of code snippets from a list of elements.
	 * 
	 * @param elements - the list of elements to get the code
	 * 					  snippets from.
	 * @param codeSnippets - the list where to store the code
	 * 						snippets.
	 * 
	 * @throws IOException if the code template could not be parsed.
	 */
	private static void getCodeSnippets(ArrayList<AbstractElement> elements, ArrayList<String> codeSnippets) throws IOException {
		
		// Check all elements.
		for (AbstractElement element : elements) {
			
			getElementCodeSnippets(element, codeSnippets);
		}
	}
	
	/**
	 * Retrieves the list of code snippets from an element. This
	 * method checks all settings of the element.
	 * 
	 * @param actualElement - the element to get the code snippets
	 * 						 from.
	 * @param codeSnippets - the list where to store the code 
	 * 						snippets.
	 * 
	 * @throws IOException if the code template could not be parsed.
	 */
	private static void getElementCodeSnippets(AbstractElement actualElement, ArrayList<String> codeSnippets) throws IOException {

		// Get the code snippet list from the current element 
		// and process each code template.
		for (CodeSnippet codeSnippet : ((Element)actualElement).getCodeSnippets()) {
			
			codeSnippets.add(codeSnippet.getFinalCode());
		}
		
		// Check the code snippets of the settings.
		if (actualElement.hasSettings()) {
			
			// Check all settings of the element.
			for (AbstractElementSetting setting : actualElement.getSettings()) {

				// Check its own code templates.
				getSettingCodeSnippets(setting, codeSnippets);
			}
		}
	}
	
	/**
	 * Retrieves the list of code snippets from a element
	 * setting. This method checks all settings related to 
	 * the given setting.
	 * 
	 * @param setting - the element setting to get the code snippets
	 * 					from.
	 * @param codeSnippets - the list where to store the code
	 * 						snippets.
	 * 
	 * @throws IOException if the code template could not be parsed.
	 */
	private static void getSettingCodeSnippets(AbstractElementSetting setting, ArrayList<String> codeSnippets) throws IOException {
	
		// Hidden or disabled settings add no snippets, and their children are skipped too.
		if (!setting.isVisible() || !setting.isEnabled())
			return;
		
		for (CodeSnippet codeSnippet : ((ElementSetting)setting).getCodeSnippets()) {
			
			// Check if the code snippet is tied to an specific value.
			if (codeSnippet.getSettingValue() != null && !codeSnippet.getSettingValues().contains(setting.getValue())){
				continue;
			}
			
			codeSnippets.add(codeSnippet.getFinalCode());
		}
		
		// Check if the element setting has children.
		if (setting.hasChildren()) {
			
			// Get the values of the children.
			for (AbstractElementSetting subSetting : setting.getChildren()) {
				
				getSettingCodeSnippets(subSetting, codeSnippets);
			}
		}
	}
	
	/**
	 * Returns the list of code snippets that need to be added to the
	 * main.c.
	 * 
	 * @param oldCodeSnippets - the list of code snippets from the 
	 * 							old elements.
	 * @param newCodeSnippets - the list of code snippets from the
	 * 							current elements.
	 * 
	 * @return The list of code snippets to add to the configuration file.
	 */
	private static ArrayList<String> getCodeSnippetsToAdd(ArrayList<String> oldCodeSnippets, ArrayList<String> newCodeSnippets) {
		
		ArrayList<String> codeSnippetsToAdd = new ArrayList<String>();
		
		for (String newCodeSnippet : newCodeSnippets) {

			// Skip null code snippets.
			if (newCodeSnippet == null)
				continue;
			
			boolean exists = false;

			for (String oldCodeSnippet : oldCodeSnippets) {
				
				// Skip null code snippets.
				if (oldCodeSnippet == null)
					continue;
				
				// First two lines of the code always must match means that
				// we can ignore the rest.
				
				String[] newCodeSnippetLines = newCodeSnippet.split("\n");
				String[] oldCodeSnippetLines = oldCodeSnippet.split("\n");
				
				// Snippets with fewer than two lines never count as matching, so they are always
				// added and always removed.
				if (newCodeSnippetLines.length > 1 && oldCodeSnippetLines.length > 1) {
				
					// Identity is the first two lines only; later lines may differ and still count
					// as the same snippet.
					if (newCodeSnippetLines[0].equals(oldCodeSnippetLines[0]) && 
							newCodeSnippetLines[1].equals(oldCodeSnippetLines[1])) {
						
						exists = true;
						break;
					}
				}
			}
			
			if (!exists) {
				codeSnippetsToAdd.add(newCodeSnippet);
			}
		}
		
		return codeSnippetsToAdd;
	}
	
	/**
	 * Returns the list of code snippets that need to be removed from
	 * the main.c.
	 * 
	 * @param oldCodeSnippets - the list of code snippets from the 
	 * 							old elements.
	 * @param newCodeSnippets - the list of code snippets from the
	 * 							current elements.
	 * 
	 * @return The list of code snippets to remove from the configuration file.
	 */
	private static ArrayList<String> getCodeSnippetsToRemove(ArrayList<String> oldCodeSnippets, ArrayList<String> newCodeSnippets) {
		
		ArrayList<String> codeSnippetsToRemove = new ArrayList<String>();
		
		for (String oldCodeSnippet : oldCodeSnippets) {

			// Skip null code snippets.
			if (oldCodeSnippet == null)
				continue;
			
			boolean exists = false;

			for (String newCodeSnippet : newCodeSnippets) {
				
				// Skip null code snippets.
				if (newCodeSnippet == null)
					continue;
				
				// First two lines of the code always must match.
				
				String[] newCodeSnippetLines = newCodeSnippet.split("\n");
				String[] oldCodeSnippetLines = oldCodeSnippet.split("\n");
				
				if (newCodeSnippetLines.length > 1 && oldCodeSnippetLines.length > 1) {

					// Same two-line identity rule as for adding, applied in the other direction.
					if (newCodeSnippetLines[0].equals(oldCodeSnippetLines[0]) &&
							newCodeSnippetLines[1].equals(oldCodeSnippetLines[1])) {
						
						exists = true;
						break;
					}
				}
			}
			
			if (!exists) {
				codeSnippetsToRemove.add(oldCodeSnippet);
			}
		}
		
		return codeSnippetsToRemove;
	}
	
	/**
	 * Indicates whether the given line is the description line of a code snippet.
	 * 
	 * @param line - the line to determine if is a description line.
	 * 
	 * @return <b>true</b> if the line is a description one, <b>false</b> otherwise.
	 */
	private static boolean isDescriptionLine(String line) {
		
		// Both markers must appear on the line for it to count as a description line.
		if (line.contains(DESCRIPTION_LINE_IDENTIFIER_1) && line.contains(DESCRIPTION_LINE_IDENTIFIER_2))
			return true;
		
		return false;
	}
}
