package com.pelviza.xbee.build.ui.wizards.pages;

import com.pelviza.workbench.project.sample.WorkbenchPrjSamplePlugin;
import com.pelviza.workbench.project.sample.ui.wizard.ReviewPage;
import com.pelviza.xbee.build.XBeeBuildPlugin;
import com.pelviza.xbee.build.ui.wizards.XBeeSamplesWizard;

import java.util.ArrayList;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows information on the decisions taken in previous pages 
 * of the wizard.
 * 
 */
@SuppressWarnings("restriction")
public class XBeeSamplesReviewPage extends ReviewPage {
	
	/**
	 * Default constructor.
	 * 
	 * @param wizard The XBee Samples wizard associated.
	 * @param type Type of project to create.
	 */
	public XBeeSamplesReviewPage(XBeeSamplesWizard wizard, String type) {
		super(wizard, type);
		this.setDescription("Review the selected samples. Press Finish to create the " + WorkbenchPrjSamplePlugin.getDefault().getSampleProjectManager().getTypeName(type) + " Sample projects. " + "Press Back to make changes.");
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Focus is moved to the summary text each time the page is shown or hidden.
		formText.setFocus();
	}

	/**
	 * Returns the extra text info related to the wizard required to create
	 * the projects correctly.
	 * 
	 * @return The extra text info related to the wizard required to create
	 * the projects correctly.
	 */
	@Override
	protected String getExtraInfo() {
		StringBuffer buf = new StringBuffer();
		
		String desc = "";
		
		// Values are inserted into the form text markup as they are. Only connection names have
		// '&' escaped; the module type and memory are not escaped.
		desc += "<li style=\"text\"><b>XBee Module</b>: "+ ((XBeeSamplesWizard)wizard).getDeviceType() + "</li>";
		desc += "<li style=\"text\"><b>Module memory</b>: "+ ((XBeeSamplesWizard)wizard).getDeviceMemory() + "</li>";	
		desc += "<li style=\"text\"><b>Connection methods</b>:</li>";			
		ArrayList<String> connection = ((XBeeSamplesWizard)wizard).getDeviceConnection();
		for (String conn: connection)
			desc += "<li style=\"text\">* " + conn.replace("&", "&amp;")  + "</li>";
		
		// {0} is replaced by the list items built above, inside a heading paragraph and an empty
		// trailing paragraph.
		buf.append(NLS.bind("<p>XBee module settings:</p>{0}<p></p>", new String[] { desc }));
		
		return buf.toString();
	}

	
	@Override
	protected void addHelpContext(Composite container) {
		XBeeBuildPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(
				container, "com.pelviza.xbee.build.xbee_sample_review");
	}
}
