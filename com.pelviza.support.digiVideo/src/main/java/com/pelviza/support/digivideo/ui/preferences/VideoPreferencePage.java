/*
 * Builds a preference page where the user picks video sources and the channel categories to
 * exclude, and saves these choices in the plugin preference store. Creating the controls loads the
 * saved values into them. Each time the page is shown, categories are downloaded again as XML from
 * every configured repository for every license key, and the table is rebuilt from them. The
 * excluded categories travel between the table, the categories field and the store as one string
 * of "@@"-wrapped ids, and every load and save goes through that field. Download problems build up
 * in errorMessage, and checkState turns that into the page's error text.
 */
package com.pelviza.support.digivideo.ui.preferences;

import com.pelviza.packagemanager.utils.KeysUtils;
import com.pelviza.support.digibar.utils.NCViewUtils;
import com.pelviza.support.digivideo.DigiVideoPlugin;
import com.pelviza.support.digivideo.DigiVideoUIImages;
import com.pelviza.workbench.ui.AutoResizeTableLayout;
import com.pelviza.workbench.ui.preferences.AbstractWorkbenchProperties;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class VideoPreferencePage extends AbstractWorkbenchProperties
		implements IWorkbenchPreferencePage {

	/**
	 * Id of the page the license-key link opens; createLinkArea shows no link when no node has
	 * this id.
	 */
	private static final String KEYS_PAGE_ID = "updatemanager.preferences.PreferencePage3"; //$NON-NLS-1$

	/**
	 * Parallel lists filled by loadCategories: entry i of each list gives the name and description
	 * of table row i.
	 */
	private ArrayList<String> categoriesList = new ArrayList<String>();
	private ArrayList<String> descriptionList = new ArrayList<String>();

	private Composite categoriesComposite;

	// Check boxes.
	protected boolean youtube;
	protected boolean digiChannel;
	protected String categories;
	protected Button youtubeButton;
	protected Button digiChannelButton;
	private Table table;
	/**
	 * Text gathered while loading categories; null or "" means there is no error to show.
	 */
	private String errorMessage;
	
	private Composite composite;

	/**
	 * Shows errorMessage as the page error when it is non-empty and clears the error otherwise;
	 * the return value is true in either case.
	 */
	public boolean checkState() {
		boolean result;
		result = (errorMessage == null|| errorMessage.equals(""));     //$NON-NLS-1$
		if (!result)
			setErrorMessage(errorMessage); 
		else
			setErrorMessage(null);
		return true;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (!visible)
			return;
		// Downloads categories while a busy cursor shows, then rebuilds the table from the
		// in-memory categories string, so unsaved check changes made earlier survive a return to
		// the page.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {

			@Override
			public void run() {
				// Retrieve the categories list from all repositories and
				// populate
				// internal data.
				retrieveCategories();
				loadPageValues();
			}
		});
		// Relayout is needed because the number of table rows may have changed.
		composite.layout();
		setValid(checkState());
	}

	/**
	 * Reads the store's default values for the three preference keys, as opposed to the saved
	 * values read by initSavedValues.
	 */
	protected void initDefaults() {
		IPreferenceStore store = DigiVideoPlugin.getDefault().getPreferenceStore();

		youtube = store.getDefaultBoolean("youtubeSelected");
		digiChannel = store.getDefaultBoolean("digiChannelSelected");		
		categories = store.getDefaultString("digiChannelcategories");
	}

	protected void initSavedValues() {
		IPreferenceStore store = DigiVideoPlugin.getDefault().getPreferenceStore();

		youtube = store.getBoolean("youtubeSelected");
		digiChannel = store.getBoolean("digiChannelSelected");
		categories = store.getString("digiChannelcategories");
	}

	/**
	 * Wraps loadCategories as a progress task of unknown length; the same false-or-true result
	 * ends the monitor in both branches.
	 */
	private void retrieveCategories() {
		IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Retrieving categories information...",
						IProgressMonitor.UNKNOWN); //$NON-NLS-1$			

				if (!loadCategories()) {
					monitor.done();
					return;
				}
				monitor.done();
			}

		};
		runWithProgress(runnableWithProgress);
	}

	@Override
	protected void performApply() {
		if (table == null)
			return;
		
		// Rebuilt from the checkboxes, so a row that is not shown in the table is no longer
		// excluded after saving.
		categories = "";
		
		TableItem[] elements = table.getItems();
		// Collect the unchecked categories.
		for (int i = 0; i < elements.length; i++) {
			if (!elements[i].getChecked())
				categories += "@@" + elements[i].getText(0) + "@@";
		}
		
		youtube = youtubeButton.getSelection();
		digiChannel = digiChannelButton.getSelection();
		
		//Save values
		IPreferenceStore store = DigiVideoPlugin.getDefault().getPreferenceStore();
		// The keys used here match those that initSavedValues reads back.
		store.setValue("digiChannelcategories", categories);
		
		store.setValue("youtubeSelected", youtube);
		store.setValue("digiChannelSelected", digiChannel);
		
		// Synchronize the notification center.
		NCViewUtils.getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				// Runs on the notification center's display thread, and starts a synchronization
				// only when none is already running.
				if (!NCViewUtils.isNCSynchronizing())
					NCViewUtils.NCSynchronize();
			}
		});
	}

	/**
	 * Needs createContents to have built the table and buttons, and needs categories to be
	 * non-null.
	 */
	protected void loadPageValues() {
		table.removeAll();
		// Add one row per category, checked unless it was excluded.
		for (int i = 0; i < categoriesList.size(); i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, categoriesList.get(i));
			item.setText(1, descriptionList.get(i));
			// A row is checked unless its id appears wrapped in "@@" in categories; with
			// "@@news@@", "news" is unchecked and "sport" stays checked.
			item.setChecked((categories.indexOf("@@" + item.getText(0) + "@@") == -1));
			
		}
		
		youtubeButton.setSelection(youtube);
		digiChannelButton.setSelection(digiChannel);
		// The category table is usable only while the channel source is selected; the button
		// listener keeps this in step afterwards.
		table.setEnabled(digiChannel);
	}

	protected Control createContents(Composite parent) {
		
		// Builds the controls, then fills them from the saved values; the table has no rows yet
		// because categoriesList stays empty until setVisible loads it.
		composite = new Composite(parent, SWT.NONE);        
					    						
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL|GridData.VERTICAL_ALIGN_FILL);
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		composite.setLayoutData(data);
		GridLayout layout = new GridLayout(1,false);
		composite.setLayout(layout);
		
		//Filter Settings
		Group filterSettingsGroup = new Group (composite, SWT.NONE);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL |
				GridData.VERTICAL_ALIGN_FILL);
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 2;
		data.verticalSpan = 1;
		filterSettingsGroup.setLayoutData(data);
		// Two columns: an icon label in the first, with its check button or link in the second.
		filterSettingsGroup.setLayout(new GridLayout(2, false));	
		filterSettingsGroup.setText("Filters");
		
		//Digi channel
		
		Label digiChannelLabel = new Label(filterSettingsGroup, SWT.NONE);
		
		data = new GridData(GridData.BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING); //$NON-NLS-1$
		data.verticalSpan = 1;
		data.horizontalSpan = 1;
		data.grabExcessVerticalSpace = false;
		digiChannelLabel.setLayoutData(data);
		
		digiChannelLabel.setImage(DigiVideoUIImages.getImage("IMG_OBJ_DIGI_CHANNEL"));
		// This button follows its icon label, so the pair fills one grid row.
		digiChannelButton = createCheckButton(filterSettingsGroup, "Digi Channel");
		
		
		//Youtube channel
		Label youtubeLabel = new Label(filterSettingsGroup, SWT.NONE);
		
		data = new GridData(GridData.BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING); //$NON-NLS-1$
		data.verticalSpan = 1;
		data.horizontalSpan = 1;
		data.grabExcessVerticalSpace = false;
		youtubeLabel.setLayoutData(data);
		youtubeLabel.setImage(DigiVideoUIImages.getImage("IMG_OBJ_YOUTUBE"));
		
		//add listeners
		digiChannelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				digiChannel = (digiChannelButton.getSelection());
				// The table field is set later in createContents by createTable, but this listener
				// only runs after that.
				table.setEnabled(digiChannel);
			}
		});
		
		youtubeButton = createCheckButton(filterSettingsGroup, "YouTube");
		
		//add listeners
		youtubeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				youtube = (youtubeButton.getSelection());
			}
		});
		
		//Categories
		
		categoriesComposite = new Composite(filterSettingsGroup, SWT.NONE);        
	    
		// Spans both columns of the filter group so the table sits below the two source rows.
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL|GridData.VERTICAL_ALIGN_FILL);
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 2;
		data.verticalSpan = 1;
		categoriesComposite.setLayoutData(data);		
	    
		categoriesComposite.setLayout(new GridLayout(1,false));

		createLabel(categoriesComposite, "Select your Digi Channel categories");
		// Create the categories table.
		createTable(categoriesComposite);

		//Licenses
		Group licenseSettingsGroup = new Group (composite, SWT.NONE);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL |
				GridData.VERTICAL_ALIGN_BEGINNING);
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 1;
		data.verticalSpan = 1;
		licenseSettingsGroup.setLayoutData(data);
		licenseSettingsGroup.setLayout(new GridLayout(2, false));
		licenseSettingsGroup.setText("License keys");
		
		Label keyLabel = new Label(licenseSettingsGroup, SWT.NONE);
		
		data = new GridData(GridData.BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING); //$NON-NLS-1$
		data.verticalSpan = 1;
		data.horizontalSpan = 1;
		data.grabExcessVerticalSpace = false;
		keyLabel.setLayoutData(data);
		keyLabel.setImage(DigiVideoUIImages.getImage("IMG_LICENSE_KEY"));

		// Create the configuration link.
		createLinkArea(licenseSettingsGroup);
		
		// Load the initial values.
				initSavedValues();
				loadPageValues();
				

				// Relayout the page.
				composite.layout();
				setValid(checkState());

				// Set the help context.
				DigiVideoPlugin.getDefault().getWorkbench().getHelpSystem()
						.setHelp(parent, "com.pelviza.support.digiVideo.videos_preferences"); //$NON-NLS-1$

		return composite;
	}
	
	
	/**
	 * Adds the link only when the target page is registered; the {0} in the message is replaced
	 * with that page's name as a link.
	 */
	private void createLinkArea(Composite parent) {
		IPreferenceNode keysNode = getPreferenceNode(KEYS_PAGE_ID);
		if (keysNode == null)
			return;
		PreferenceLinkArea linkArea = new PreferenceLinkArea(parent, SWT.WRAP,
				KEYS_PAGE_ID,
				"See <a>''{0}''</a> for configuring your License Keys.\nThese keys enable the availability of additional videos.",
				(IWorkbenchPreferenceContainer) getContainer(), null);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		linkArea.getControl().setLayoutData(data);
	}
	
	/**
	 * Gets the preference node with the given identifier.
	 * 
	 * @param nodeId
	 *            Identifier of the node to retrieve.
	 * @return The preference node with the given identifier or {@code null} if
	 *         such node does not exist.
	 */
	private IPreferenceNode getPreferenceNode(String nodeId) {
		// Pre-order traversal covers nested pages as well as top-level ones.
		List<?> nodes = PlatformUI.getWorkbench().getPreferenceManager().getElements(PreferenceManager.PRE_ORDER);
		for (Object element : nodes) {
			IPreferenceNode node = (IPreferenceNode) element;
			if (node.getId().equals(nodeId))
				return node;
		}
		return null;
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(DigiVideoPlugin.getDefault().getPreferenceStore());
	}

	/**
	 * Runs in the progress service's worker thread, so it touches only the lists and errorMessage,
	 * never widgets.
	 */
	private boolean loadCategories() {		
		errorMessage = "";
		categoriesList.clear();
		descriptionList.clear();
		SAXBuilder parser = new SAXBuilder();
		// Do not resolve external entities or DTDs of the downloaded files.
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Without keys or sites it stops at once with a message, which leaves the lists empty.
		String[] keys = KeysUtils.get_file_keys();
		if (keys == null || keys.length == 0) {
			errorMessage = "There are not any configured License Keys. Click the 'Configuration' button and add them to the 'Notification Center > License Keys' page"; //$NON-NLS-N$
			return false;
		}
		final String[] sites = KeysUtils.getHttpSites();
		
		if (sites  == null || sites.length == 0) {
			errorMessage = "There are not any configured Repositories. Click the 'Configuration' button and add them to the 'Notification Center > Repositories' page"; //$NON-NLS-N$
			return false;
		}
		// Fetches one document for each site and key pair; with 2 sites and 3 keys, six URLs are
		// tried.
		for (int i = 0; i < sites.length; i++) {
			for (int j = 0; j < keys.length; j++) {
				// Load categories.
				Document doc;
				try {
					doc = parser.build(sites[i]
							+ KeysUtils.get_file_key(keys[j]).getPath() + DigiVideoPlugin.DIGI_VIDEO_XML);

					Element rootCategories = doc.getRootElement();
					// Insert position for this document: starts at 0 each time, so a later
					// document's new categories go in front of earlier ones, in their own order.
					int levels = 0;

					List<Element> listCategories = rootCategories.getChildren(); // category																						
					for (Element categories : listCategories) {
						if (categories.getName().equals("category")) {
							// A category id already taken from an earlier document is skipped, so
							// the first one seen is kept.
							if (!exitsCategory(categories.getAttributeValue("id"))){
								categoriesList.add(levels, categories.getAttributeValue("id")); //$NON-NLS-1$
								List<Element> listSites = categories.getChildren();
								
								for (Element site : listSites) {
									if (site.getName().equals("description")) {
										// Each description child goes in at the same index as its
										// category id.
										descriptionList.add(levels, site.getValue()); //$NON-NLS-N$
									}
								}

								levels++;
							}
						}
					}
				} catch (JDOMException e) {
					// Parse errors are added and the loop goes on with the next URL.
					errorMessage += ". " + e.getMessage();
				} catch (IOException e) {
					// Of the IO errors, only unreachable-network ones are reported, naming the
					// site.
					if (e.getMessage().contains("Network is unreachable")) {
						errorMessage += " There was an error with this connection: "
								+ sites[i];
						
					}
				}	

			}
		}
		return true;
	}
	
	private void createTable(Composite parent) {
		table = new Table(parent, SWT.MULTI | SWT.BORDER | SWT.CHECK);

		GridData tableData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		tableData.grabExcessHorizontalSpace = true;
		tableData.grabExcessVerticalSpace = true;
		// Gives about ten rows of starting height.
		tableData.heightHint = 10 * table.getItemHeight();
		table.setLayoutData(tableData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText("Name");
		column.setAlignment(SWT.LEFT);

		TableColumn valueColumn = new TableColumn(table, SWT.NONE);
		valueColumn.setText("Description");
		valueColumn.setAlignment(SWT.LEFT);

		AutoResizeTableLayout layout = new AutoResizeTableLayout(table);
		layout.addColumnData(new ColumnWeightData(1, 100, true));
		// Name and description share width 1:3, with at least 100 and 400 pixels.
		layout.addColumnData(new ColumnWeightData(3, 400, true));

		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object w = e.item;
				// Only events on a row count; the string is then rebuilt from all checkboxes so a
				// later setVisible shows the same checks.
				if (!(w instanceof TableItem))
					return;
				
				//Refresh categories string on selection
				categories = "";
				TableItem[] elements = table.getItems();
				for (int i = 0; i < elements.length; i++) {
					if (!elements[i].getChecked())
						categories += "@@" + elements[i].getText(0) + "@@";
				}
				
			}
		});
	}

	/**
	 * Linear search over the ids already loaded.
	 */
	private boolean exitsCategory(String category) {

		for (int i = 0; i < categoriesList.size(); i++) {
			if (categoriesList.get(i).equals(category))
				return true;
		}

		return false;
	}
	
	private void runWithProgress(final IRunnableWithProgress op) {
		// The progress service is started from the display thread; the first argument forks op
		// onto a worker thread and the second makes it not cancelable.
		DigiVideoPlugin.getStandardDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					PlatformUI.getWorkbench().getProgressService()
							.run(true, false, op);
				} catch (InvocationTargetException | InterruptedException e) {

				}
			}
		});
	}
}
