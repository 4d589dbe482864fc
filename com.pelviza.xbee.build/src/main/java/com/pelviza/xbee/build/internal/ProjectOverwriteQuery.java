package com.pelviza.xbee.build.internal;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.IOverwriteQuery;

/**
 * A class that shows a query dialogue in case a project to create already exists.
 * 
 */
public class ProjectOverwriteQuery implements IOverwriteQuery{

	// Variables.
	Shell shell;
	String title;

	/**
	 * Class constructor. Instantiates a new {@code ProjectOverwriteQuery} with 
	 * the given shell and title.
	 * 
	 * @param shell The shell to launch the dialog from.
	 * @param title The title of the dialog.
	 */
	public ProjectOverwriteQuery(Shell shell, String title) {
		this.shell = shell;
		this.title = title;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.IOverwriteQuery#queryOverwrite(java.lang.String)
	 */
	@Override
	public String queryOverwrite(String file) {
		final String[] returnCodes = {"YES", "NO", "ALL", "CANCEL"}; //$NON-NLS-1$
		int returnVal = openDialog(file);
		// The index follows the order of the dialog's buttons. A negative result, such as the
		// dialog being closed, maps to "CANCEL".
		return returnVal < 0 ? "CANCEL" : returnCodes[returnVal]; //$NON-NLS-1$
	}

	/**
	 * Opens the query dialog in the UI thread and returns the option selected by the user.
	 * 
	 * @param file The name of the existing project.
	 * @return the answer by the user.
	 */
	private int openDialog(final String file) {
		// Defaults to index 1 ("NO") in case the dialog never sets a result.
		final int[] result = { 1 };
		// The dialog must run on the UI thread. syncExec blocks the caller until the user answers.
		shell.getDisplay().syncExec(new Runnable() {
			/* (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run() {
				String msg = "Project '" + file  + "' already exists. Do you want to replace it?"; //$NON-NLS-1$ //$NON-NLS-2$
				String[] options = {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
						IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.CANCEL_LABEL};
				MessageDialog dialog = new MessageDialog(
						shell, title, null, msg, MessageDialog.QUESTION, options, 0);
				result[0] = dialog.open();
			}
		});
		return result[0];
	}
}
