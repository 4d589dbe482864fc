package com.pelviza.xbee.build.properties;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.build.ui.wizards.pages.XBeePage;

import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageManager;
import org.eclipse.cdt.ui.wizards.CDTCommonProjectWizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * Property page content embedded in an XBee wizard page. It publishes its values to the custom
 * page manager and reports its validity to the parent page.
 */
public class XBeePageContent extends AbstractXBeePropertyPage {

	private XBeePage xbeePage;
	
	/**
	 * Constructor.
	 * 
	 * @param xbeePage The parent XBee page.
	 */
	public XBeePageContent(XBeePage xbeePage) {
		super();
		this.xbeePage = xbeePage;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Defaults are loaded and published before the controls are built, so the wizard already
		// holds every property even if the user never edits a field.
		noDefaultAndApplyButton();
		initDefaults();
		setPageProperties();
		return super.createContents(parent);
	}
	
	/**
	 * Adds the selected properties into the page properties list.
	 */
	protected void setPageProperties(){
		// All properties go under the same page id as strings. Booleans are stored as "true" or
		// "false", so readers must parse them back.
		MBSCustomPageManager.addPageProperty("com.pelviza.xbee.build.ui.wizards.XBee", "UseXBeeAPIVersion", String.valueOf(getUseXBeeAPIVersion()));
		MBSCustomPageManager.addPageProperty("com.pelviza.xbee.build.ui.wizards.XBee", "XBeeAPIVersion", String.valueOf(getXBeeAPIVersion()));
		MBSCustomPageManager.addPageProperty("com.pelviza.xbee.build.ui.wizards.XBee", "UseXBeeAPICustom", String.valueOf(getUseXBeeAPICustom()));
		MBSCustomPageManager.addPageProperty("com.pelviza.xbee.build.ui.wizards.XBee", "XBeeAPICustom", String.valueOf(getXBeeAPICustom()));
		MBSCustomPageManager.addPageProperty("com.pelviza.xbee.build.ui.wizards.XBee", "DeviceType", getDeviceType());
		MBSCustomPageManager.addPageProperty("com.pelviza.xbee.build.ui.wizards.XBee", "DeviceConnection", XBeePlugin.getConnectionsString(getDeviceConnection()));
		MBSCustomPageManager.addPageProperty("com.pelviza.xbee.build.ui.wizards.XBee", "DeviceMemory", getDeviceMemory());
		MBSCustomPageManager.addPageProperty("com.pelviza.xbee.build.ui.wizards.XBee", "WriteHeader", String.valueOf(getWriteHeader()));
		MBSCustomPageManager.addPageProperty("com.pelviza.xbee.build.ui.wizards.XBee", "AppVersion", getAppVersion());
		// Update the buttons and text on the wizard container only when this
		// portion of the dialog is the one visible at the moment.
		if (getControl() != null && getControl().isVisible()){
			// Get the wizard.
			CDTCommonProjectWizard wizard = (CDTCommonProjectWizard) MBSCustomPageManager.getPageProperty("com.pelviza.xbee.build.ui.wizards.XBee", "Wizard");
			// The wizard is looked up from the page properties and may not have been stored yet,
			// so a null result just skips the refresh.
			if (wizard != null){
				// The message is refreshed before the buttons so that the Finish state matches the
				// current validation.
				wizard.getContainer().updateMessage();
				wizard.getContainer().updateButtons();
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.pelviza.xbee.build.properties.AbstractXBeePropertyPage#initDefaults()
	 */
	@Override
	protected void initDefaults() {
		// Initialize XBee API version property.
		useXBeeAPIVersionVar = Boolean.getBoolean(XBeePlugin.getProjectValue(project, "USEXBEEAPIVERSION"));
		useXBeeAPICustomVar = Boolean.getBoolean(XBeePlugin.getProjectValue(project, "USEXBEEAPICUSTOM"));
		// Depending on the preference page selection, select the automatic or manual XBee API version.
		if (XBeePlugin.getDefault().getXBeeAPIVersionSelection()){
			useXBeeAPIVersionVar = true;
			useXBeeAPICustomVar = false;
		} else {
			useXBeeAPIVersionVar = false;
			useXBeeAPICustomVar = true;
		}
		xbeeAPIVersionVar = XBeePlugin.getProjectValue(project, "XBEEAPIVERSION");
		xbeeAPICustomVar = XBeePlugin.getProjectValue(project, "XBEEAPICUSTOM");
		deviceTypeVar = XBeePlugin.getProjectValue(project, "DEVICETYPE");
		// The stored connection string is split into an array here. performApply joins it back
		// with getConnectionsString, so both conversions must stay symmetric.
		deviceConnectionVar = XBeePlugin.getConnectionsArray(XBeePlugin.getProjectValue(project, "DEVICECONNECTION"));
		deviceMemoryVar = XBeePlugin.getProjectValue(project, "DEVICEMEMORY");
		// parseBoolean gives false for null or for any text other than "true", ignoring case, so a
		// missing value means no header.
		addHeaderVar = Boolean.parseBoolean(XBeePlugin.getProjectValue(project, "WRITEHEADER"));
		appVersionVar = XBeePlugin.getProjectValue(project, "APPVERSION");
		
	}
	
	/* (non-Javadoc)
	 * @see com.pelviza.xbee.build.properties.AbstractXBeePropertyPage#initSavedValues()
	 */
	@Override
	protected void initSavedValues() {
		// Do nothing.
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.PropertyPage#performApply()
	 */
	@Override
	protected void performApply() {
		// Write values to the XBeePlugin and store them in the project sytem.
		XBeePlugin.setProjectValue(project, "USEXBEEAPIVERSION", String.valueOf(getUseXBeeAPIVersion()));
		// The version and custom values are stored as given, even when their use flag is false.
		XBeePlugin.setProjectValue(project, "XBEEAPIVERSION", getXBeeAPIVersion());
		XBeePlugin.setProjectValue(project, "USEXBEEAPICUSTOM", String.valueOf(getUseXBeeAPICustom()));
		XBeePlugin.setProjectValue(project, "XBEEAPICUSTOM", getXBeeAPICustom());
		XBeePlugin.setProjectValue(project, "DEVICETYPE", getDeviceType());
		XBeePlugin.setProjectValue(project, "DEVICECONNECTION", XBeePlugin.getConnectionsString(getDeviceConnection()));
		XBeePlugin.setProjectValue(project, "DEVICEMEMORY", getDeviceMemory());
		XBeePlugin.setProjectValue(project, "WRITEHEADER", String.valueOf(getWriteHeader()));
		XBeePlugin.setProjectValue(project, "APPVERSION", getAppVersion());
	}
	
	/* (non-Javadoc)
	 * @see com.pelviza.xbee.build.properties.AbstractXBeePropertyPage#checkState()
	 */
	@Override
	public boolean checkState(){
		boolean pageState = super.checkState();
		// The result is pushed to the parent wizard page so its Next and Finish buttons follow
		// this content's validation, and the values to the page properties that the operation
		// reads.
		xbeePage.setPageComplete(pageState);
		setPageProperties();
		return pageState;
	}

	/* (non-Javadoc)
	 * @see com.pelviza.xbee.build.properties.AbstractXBeePropertyPage#createAdditionalGroups(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createAdditionalGroups(Composite composite) {
		// There are no additional groups.
	}

	/* (non-Javadoc)
	 * @see com.pelviza.xbee.build.properties.AbstractXBeePropertyPage#createAdditionalHeaderElements(org.eclipse.swt.widgets.Group)
	 */
	@Override
	protected void createAdditionalHeaderElements(Group headerGroup) {
		// Nothing to add.
	}
	
}
