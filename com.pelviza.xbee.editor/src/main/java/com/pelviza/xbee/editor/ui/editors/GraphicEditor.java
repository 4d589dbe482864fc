/*
 * First page of SmartEditor: builds a category tree from the project's configuration XML and shows
 * it in an EditElementsComposite. loadContent parses the file only while the root category is
 * empty. It then points each element at the root, resolves element dependencies and initializes
 * values. When it has just parsed the file, it saves through the parent editor, whose doSave
 * regenerates the configuration, header and main files.
 */
package com.pelviza.xbee.editor.ui.editors;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.workbench.graphiceditor.ui.editors.AbstractGraphicEditor;
import com.pelviza.workbench.graphiceditor.ui.editors.AbstractSmartEditor;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.xbee.editor.XBeeEditorPlugin;
import com.pelviza.xbee.editor.ui.editors.internal.EditElementsComposite;
import com.pelviza.xbee.editor.ui.editors.models.Category;
import com.pelviza.xbee.editor.ui.editors.util.XMLConfigurationParser;

import java.io.File;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Graphic page of the smart editor.
 *
 */
public class GraphicEditor extends AbstractGraphicEditor {

	/**
	 * Starts with an empty root Category, so the first loadContent call reads the configuration
	 * file.
	 */
	public GraphicEditor(AbstractSmartEditor smartEditor) {
		super(smartEditor);
		categories = new Category(this, null);
	}

	protected void addHelpContext(Composite parent) {
	}

	@Override
	public void loadContent(){
		boolean saveContents = false;
		// Later calls, such as the one SmartEditor.pageChange makes for page 0, reuse the loaded
		// model instead of rereading the file.
		if (!categories.hasCategories() && !categories.hasElements()) {
			// Parse the XML configuration file of the editor.
			xmlConfigFile = null;
			xmlConfigFile =  new File(((IFileEditorInput)getEditorInput()).getFile().getLocation().toString());
			// Directory part of the config path, found with the last File.separator; for example
			// "w/p/config.xml" gives "w/p".
			projectPath = xmlConfigFile.toString().substring(0,xmlConfigFile.toString().lastIndexOf(File.separator));
			XMLConfigurationParser configurationParser = new XMLConfigurationParser(xmlConfigFile, getProject());
			// If parsing fails, the root stays empty and the block below is skipped.
			if (configurationParser.parseConfigurationFile()) {
				categories.setChildren(configurationParser.getClonedConfigurationElements());
				((Category)categories).configureResources(configurationParser.getClonedConfigurationResources());
				saveContents = true;
			}
		}

		if (categories.hasCategories() || categories.hasElements()) {
			// Runs before the dependency loop, so each element already has its category.
			assignElements();
			for (AbstractElement component : categories.getElements()) {
				// Dependencies are associated before they are applied, one element at a time.
				component.associateElementDependencies(true);
				component.applyElementDependences();
			}
			initValues();
			// Saves only after a fresh parse, so switching back to this page does not rewrite the
			// files.
			if (saveContents)
				getParentEditor().doSave(new NullProgressMonitor());
		}
	}

	public void refreshTemplateDatabase(){
		XBeeEditorPlugin.getDefault().refreshXMLElements(getProject(), true);
	}

	/**
	 * Creates the UI main composite.
	 */
	@Override
	public void createPartControl(Composite parent) {

		toolkit = new FormToolkit(parent.getDisplay());

		parent.setLayout(new GridLayout(1, false));
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		parent.setBackground(GraphicEditorPlugin.getColor(0));

		// The composite shares the same root category, so edits made in it change this model
		// directly.
		mainComp = new EditElementsComposite(toolkit, parent, this, categories);
		addHelpContext(parent);
	}

	/**
	 * Sets the root as the category of each element returned by getElements.
	 */
	private void assignElements() {
		if ( categories.hasElements()) {
			for (AbstractElement ele : categories.getElements()) {
				ele.setCategory(categories);
			}
		}
	}
}
