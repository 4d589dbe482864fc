package com.pelviza.xbee.build.ui.wizards.pages;

import com.pelviza.xbee.build.properties.XBeePageContent;

import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage;
import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * CDT managed-build custom page that hosts XBeePageContent. Its title, description, message and
 * name are fixed, and the matching setters ignore what they are given.
 */
public class XBeePage extends MBSCustomPage {
	
	/**
	 * Page ID, also used as the key for properties stored in MBSCustomPageManager.
	 */
	public static final String XBEE_DEVICE_PAGE = "com.pelviza.xbee.build.ui.wizards.XBee"; //$NON-NLS-1$
	
	/** Wizard. */
	public static final String WIZARD_OBJECT = "Wizard"; //$NON-NLS-1$

	/** Device type. */
	public static final String DEVICE_TYPE = "DeviceType"; //$NON-NLS-1$
	
	/** Device connection type. */
	public static final String DEVICE_CONNECTION = "DeviceConnection"; //$NON-NLS-1$
	
	/** User XBee API path. */
	public static final String USE_XBEE_API_VERSION = "UseXBeeAPIVersion"; //$NON-NLS-1$
	/**
	 * These keys pair with the getters on XBeeNameLocationPage.
	 */
	public static final String XBEE_API_VERSION = "XBeeAPIVersion"; //$NON-NLS-1$
	public static final String USE_XBEE_API_CUSTOM = "UseXBeeAPICustom"; //$NON-NLS-1$
	public static final String XBEE_API_CUSTOM = "XBeeAPICustom"; //$NON-NLS-1$
	
	/** Device memory. */
	public static final String DEVICE_MEMORY = "DeviceMemory"; //$NON-NLS-1$
	
	/** Write XBee content header. */
	public static final String WRITE_HEADER = "WriteHeader"; //$NON-NLS-1$
	
	/** Application version string. */
	public static final String APP_VERSION = "AppVersion"; //$NON-NLS-1$
	
	public static final String PAGE_TITLE = "XBee application project";
	public static final String PAGE_DESCRIPTION = "Configure the XBee Device settings.";
	
	/** XBee Content Page. */
	private XBeePageContent xbeePageContent;
	
	/** Composite that holds the rest of the controls. */
	private Composite composite;
	
	/** Completion state variable. */
	protected boolean customPageComplete = false;
	
	/**
	 * Constructor that associates this page with the specified page ID
	 */
	public XBeePage() {
		super();
		pageID = XBEE_DEVICE_PAGE;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage
	 * #createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		parent.setLayoutData(gridData);

		composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);
		// The content fills the whole page area, and the parent is stretched horizontally first.
		GridData compGridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(compGridData);

		// Create the content
		xbeePageContent = new XBeePageContent(this);
		xbeePageContent.createControl(composite);
	}

	/**
	 * Does nothing; no help context is registered for this page.
	 * 
	 * @param parent the parent control
	 */
	protected void addHelpContext(Composite parent) {
	}

	/**
	 * Sets the completion state of the page; XBeePageContent reports its validity here.
	 * 
	 * @param complete {@code true} if the page is complete.
	 */
	public void setPageComplete(boolean complete) {
		customPageComplete = complete;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage#isCustomPageComplete()
	 */
	@Override
	protected boolean isCustomPageComplete() {
		return customPageComplete;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage#setWizard(org.eclipse.jface.wizard.IWizard)
	 */
	@Override
	public void setWizard(IWizard newWizard) {
		super.setWizard(newWizard);
		// Save the wizard instance
		if (null != newWizard) {
			// Registers the wizard so other pages can reach it under WIZARD_OBJECT. A null wizard
			// is not stored.
			MBSCustomPageManager.addPageProperty(XBEE_DEVICE_PAGE, WIZARD_OBJECT, newWizard);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage#getName()
	 */
	@Override
	public String getName() {
		return "XBee application project options";
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage#dispose()
	 */
	@Override
	public void dispose() {
		// Relies on createControl having run; before that, composite is null.
		getControl().dispose();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage#getControl()
	 */
	@Override
	public Control getControl() {
		return composite;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Configure the XBee Device settings.";
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage#getErrorMessage()
	 */
	@Override
	public String getErrorMessage() {
		// The error comes from the content object, so this fails if called before createControl.
		return xbeePageContent.getErrorMessage();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage#getImage()
	 */
	@Override
	public Image getImage() {
		// The image always comes from the wizard, which is why setImageDescriptor is ignored.
		return getWizard().getDefaultPageImage();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage#getMessage()
	 */
	@Override
	public String getMessage() {
		return "Select XBee application project options";
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage#getTitle()
	 */
	@Override
	public String getTitle() {
		return "XBee application project options";
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage#performHelp()
	 */
	@Override
	public void performHelp() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage#setDescription(java.lang.String)
	 */
	@Override
	public void setDescription(String description) {
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage#setImageDescriptor(org.eclipse.jface.resource.ImageDescriptor)
	 */
	@Override
	public void setImageDescriptor(ImageDescriptor image) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage#setTitle(java.lang.String)
	 */
	@Override
	public void setTitle(String title) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		// Visibility is applied directly to the composite.
		getControl().setVisible(visible);
	}
}
