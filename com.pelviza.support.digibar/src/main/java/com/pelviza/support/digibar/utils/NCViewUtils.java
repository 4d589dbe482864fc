package com.pelviza.support.digibar.utils;

import com.pelviza.support.digibar.views.NotificationCenterView;

import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Drives the Notification Center: its sections, the view that shows them and their
 * synchronization.
 */
public class NCViewUtils {

	public static final String PLUGIN_ID = "com.pelviza.support.digibar"; //$NON-NLS-1$
	public static final String SECTIONS_EXTENSION_POINT = PLUGIN_ID + ".sections"; //$NON-NLS-1$

	/**
	 * A section contributed to the Notification Center.
	 */
	public static class SectionEntry {
		public final String id;
		public final String name;
		public final ImageDescriptor icon;
		public final ImageDescriptor newIcon;
		public final IdigiBar section;
		/** TRUE if the last synchronization found something new */
		public boolean somethingNew;

		/**
		 * If createExecutableExtension cannot create the class, it throws CoreException;
		 * getSections then leaves the section out.
		 */
		SectionEntry(IConfigurationElement element) throws CoreException {
			id = element.getAttribute("id"); //$NON-NLS-1$
			name = element.getAttribute("name"); //$NON-NLS-1$
			icon = image(element, "icon"); //$NON-NLS-1$
			newIcon = image(element, "newIcon"); //$NON-NLS-1$
			section = (IdigiBar) element.createExecutableExtension("class"); //$NON-NLS-1$
		}

		/**
		 * The icon path resolves inside the contributing plug-in, not this one. It is null when
		 * the attribute is absent.
		 */
		private static ImageDescriptor image(IConfigurationElement element, String attribute) {
			String path = element.getAttribute(attribute);
			return path == null ? null : AbstractUIPlugin.imageDescriptorFromPlugin(element.getContributor().getName(), path);
		}
	}

	private static ArrayList<SectionEntry> sections;
	/**
	 * Volatile because the job thread writes it while the UI thread reads it.
	 */
	private static volatile boolean synchronizing = false;

	/**
	 * Gets the sections contributed to the Notification Center, created on the first call.
	 */
	public static synchronized ArrayList<SectionEntry> getSections() {
		// Built once, so sections contributed later are not picked up. Synchronized so the job and
		// the UI thread cannot build the list twice.
		if (sections == null) {
			sections = new ArrayList<SectionEntry>();
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(SECTIONS_EXTENSION_POINT)) {
				try {
					sections.add(new SectionEntry(element));
				} catch (CoreException e) {
					// A section that fails is logged and left out; the others still appear.
					log("Cannot create the Notification Center section " + element.getAttribute("id"), e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return sections;
	}

	/**
	 * Gets the Display of the workbench.
	 */
	public static Display getStandardDisplay() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	/**
	 * Opens the Notification Center view and shows the given section.
	 * 
	 * @param sectionId the section id
	 */
	public static void openSection(final String sectionId) {
		// syncExec runs this on the UI thread, and the caller waits until the view is shown.
		getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// With no active window, for example while another application has focus, the
				// first workbench window is used.
				if (window == null)
					window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
				IWorkbenchPage page = window.getActivePage();
				try {
					((NotificationCenterView) page.showView(NotificationCenterView.ID)).showSection(sectionId);
				} catch (PartInitException e) {
					log("Cannot open the Notification Center", e); //$NON-NLS-1$
				}
			}
		});
	}

	/**
	 * Creates a label that shows an error in a section's two-column composite.
	 */
	public static Label createErrorLabel(Composite parent, String message) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(message == null ? "" : message); //$NON-NLS-1$
		label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
		label.setBackground(parent.getBackground());
		// Spans both columns of the section's two-column grid and fills its width, so long
		// messages wrap.
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		return label;
	}

	/**
	 * Lays out the sections of the Notification Center view again, after their size changed.
	 */
	public static void refreshScroll() {
		NotificationCenterView view = NotificationCenterView.getInstance();
		if (view != null)
			view.refreshScroll();
	}

	/**
	 * Fills the sections of the Notification Center view again, from their current data.
	 */
	public static void refreshNotificationCenterView() {
		// asyncExec makes this callable from any thread, including the job. It does nothing while
		// the view is closed.
		getStandardDisplay().asyncExec(new Runnable() {
			public void run() {
				NotificationCenterView view = NotificationCenterView.getInstance();
				if (view != null)
					view.refresh();
			}
		});
	}

	/**
	 * Tells whether the Notification Center is synchronizing its sections.
	 */
	public static boolean isNCSynchronizing() {
		return synchronizing;
	}

	/**
	 * Synchronizes every section in the background, then refreshes the view. A section that has
	 * something new is told so through executeNew.
	 */
	public static void NCSynchronize() {
		// Set before scheduling, so the Synchronize action and createPartControl do not start a
		// second run meanwhile.
		synchronizing = true;
		// Redraws the sections while the flag is set, so they can show that synchronizing is under
		// way.
		refreshNotificationCenterView();
		Job job = new Job("Synchronizing the Notification Center") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// checkSomethingNew runs in the job thread, one section after another.
					for (SectionEntry entry : getSections())
						entry.somethingNew = entry.section.checkSomethingNew();
				} finally {
					// In a finally block, so a section that throws still lets synchronizing start
					// again later.
					synchronizing = false;
				}
				refreshNotificationCenterView();
				// Queued after the refresh above, and asyncExec runs in order, so executeNew comes
				// after the view shows the new state.
				getStandardDisplay().asyncExec(new Runnable() {
					public void run() {
						for (SectionEntry entry : getSections()) {
							if (entry.somethingNew)
								entry.section.executeNew();
						}
					}
				});
				return Status.OK_STATUS;
			}

			// The class is the job family, so Job.getJobManager() can find, join or cancel these
			// jobs.
			public boolean belongsTo(Object family) {
				return family == NCViewUtils.class;
			}
		};
		job.schedule();
	}

	/**
	 * Opens a URL in a web browser.
	 * 
	 * @param url the URL to open
	 * @param internal FALSE for the external browser, the only one the sections ask for
	 */
	public static void openBrowser(String url, boolean internal) {
		try {
			// A malformed URL or a browser failure is logged, not thrown.
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
		} catch (Exception e) {
			log("Cannot open " + url, e); //$NON-NLS-1$
		}
	}

	private static void log(String message, Throwable e) {
		// Logged under this plug-in's id.
		Platform.getLog(NCViewUtils.class).log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}
}
