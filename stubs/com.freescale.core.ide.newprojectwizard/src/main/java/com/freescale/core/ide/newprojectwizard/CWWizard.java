/*
 * Stand-in for the MCU new-project wizard of the host product (not its code): the members that
 * the XBee plug-ins call, written from those calls, doing the work that they imply.
 */
package com.freescale.core.ide.newprojectwizard;

import com.freescale.core.ide.wizard.ui.Page;
import com.freescale.core.ide.wizard.ui.Page.WizardTreeItem;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.BuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * The MCU project wizard. With the wizard info {@link #MCU_WIZARD_ID} it has the pages name,
 * devices, connections and C options; Finish creates the project of the chosen HCS08 device:
 * <ul>
 * <li>the folders {@code Sources}, {@code Project_Headers}, {@code Lib}, {@code Project_Settings}
 * and the build folder named after the device, with a starting {@code main.c};</li>
 * <li>the managed build info with one configuration named after the device (compiler, linker and
 * burner tools with their options, following the memory model and float choices);</li>
 * <li>one launch configuration per chosen connection, in {@code Project_Settings/Debugger};</li>
 * <li>for a new system, one remote system per connection and {@code ReferencedRSESystems.xml}.</li>
 * </ul>
 */
public class CWWizard extends Wizard implements INewWizard, IExecutableExtension {

	public static final String MCU_WIZARD_ID = "com.freescale.mcu.projectwizard.wizard1";
	public static final String PAGE_DEVICES = "mcu.projectwizard.page.devices";
	public static final String PAGE_CONNECTIONS = "mcu.projectwizard.page.connections.s08";
	public static final String PAGE_C_OPTIONS = "mcu.projectwizard.page.HC.c_cppOptions";
	public static final String LAUNCH_TYPE = "com.freescale.cdt.launch.cw.download";
	public static final String RS_REFERENCED_FILE = "ReferencedRSESystems.xml";
	public static final String PEMICRO_PROPERTY_SET = "com.pemicro.mcu.debug.connections.pne.hcs08";
	public static final String USBDM_PROPERTY_SET = "usbdm.connections.hcs08";

	/** Connections: button text, suffix of the launch and system names, property set. */
	private static final String[][] CONNECTIONS = {
			{ "USB MultiLink", "PnE U-MultiLink", PEMICRO_PROPERTY_SET },
			{ "Open Source BDM", "OSBDM", PEMICRO_PROPERTY_SET },
			{ "USBDM", "USBDM", USBDM_PROPERTY_SET } };

	protected ProjectNamePage namePage = new ProjectNamePage();

	private String wizardId;

	public CWWizard() {
		setWindowTitle("New MCU Project");
		setNeedsProgressMonitor(true);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		if (wizardId == null)
			wizardId = config.getAttribute("id");
	}

	/**
	 * Chooses the wizard, and so its pages; called before the pages are added.
	 */
	public void setWizardInfo(String id) {
		wizardId = id;
	}

	@Override
	public void addPages() {
		addPage(namePage);
		if (!MCU_WIZARD_ID.equals(wizardId))
			return;
		addPage(new Page(PAGE_DEVICES, "Devices", readDevices(),
				new String[] { "Project type", "radio", "*Application" }));
		addPage(new Page(PAGE_CONNECTIONS, "Connections", null,
				new String[] { "Remote system", "radio", "*New System" },
				new String[] { "Connections", "check", "*P&&E USB MultiLink Universal", "P&&E Open Source BDM", "USBDM" }));
		addPage(new Page(PAGE_C_OPTIONS, "C/C++ Options", null,
				new String[] { "Memory model", "radio", "*Small", "Banked" },
				new String[] { "Floating point format", "radio", "*None", "Float is IEEE32, double is IEEE32" }));
	}

	/**
	 * Returns the project that Finish creates, named by the name page.
	 */
	public IProject getProjectHandle() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(namePage.getProjectName());
	}

	@Override
	public boolean performFinish() {
		final Page devices = (Page) getPage(PAGE_DEVICES);
		final IProject project = getProjectHandle();
		if (devices == null || devices.getSelectedItem() == null || project.exists())
			return false;
		try {
			ResourcesPlugin.getWorkspace().run(monitor -> createProject(project, devices.getSelectedItem().getLabel()), null);
			return true;
		} catch (CoreException e) {
			Platform.getLog(CWWizard.class).log(new Status(IStatus.ERROR, "com.freescale.core.ide.newprojectwizard",
					"Could not create the project " + project.getName(), e));
			return false;
		}
	}

	private void createProject(IProject project, String device) throws CoreException {
		Page connections = (Page) getPage(PAGE_CONNECTIONS);
		Page options = (Page) getPage(PAGE_C_OPTIONS);
		String name = project.getName();
		project.create(null);
		project.open(null);
		for (String folder : new String[] { "Sources", "Project_Headers", "Lib", "Project_Settings",
				"Project_Settings/Debugger", "Project_Settings/Linker_Files", device })
			project.getFolder(folder).create(true, true, null);
		writeFile(project, "Sources/main.c", "#include \"derivative.h\"\r\n\r\nvoid main(void) {\r\n\tfor (;;) {\r\n\t}\r\n}\r\n");
		writeFile(project, "Project_Headers/derivative.h", "#include <" + device.toLowerCase() + ".h>\r\n");
		writeFile(project, "Lib/" + device.toLowerCase() + ".c", "/* Peripheral registers of the " + device + " */\r\n");

		// The build configuration, named after the device.
		String parentId = "hcs08.config.application";
		int n = ManagedBuildManager.getRandomNumber();
		BuildInfo info = ManagedBuildManager.createBuildInfo(project);
		Configuration configuration = info.createConfiguration(parentId + "." + n, device, parentId,
				"${workspace_loc:/" + name + "}/" + device);
		Tool compiler = configuration.addTool("hcs08.toolchain.compiler.base." + n);
		boolean noFloat = options == null || options.isSelected("None");
		compiler.addOption("hc08.toolchain.compiler.base.preprocessor.defines." + n,
				new ArrayList<String>(noFloat ? Arrays.asList("__NO_FLOAT__") : Arrays.asList()));
		compiler.addOption("hsc08.toolchain.compiler.base.input.i." + n, new ArrayList<String>(Arrays.asList(
				"\"${ProjDirPath}/Project_Headers\"", "\"${ProjDirPath}/Sources\"")));
		compiler.addOption("hc08.toolchain.compiler.base.general.otherflags." + n, "");
		compiler.addOption("hc08.toolchain.compiler.base.codegen.memorymodel." + n,
				options != null && options.isSelected("Banked") ? "banked" : "small");
		configuration.addTool("hc08.toolchain.linker.base." + n).addOption("hc08.toolchain.linker.base.general.paramFile." + n,
				"\"${ProjDirPath}/Project_Settings/Linker_Files/Project.prm\"");
		configuration.addTool("hc08.toolchain.burner.base." + n).addOption("hc08.toolchain.burner.base.input.CmdFile." + n,
				"\"${ProjDirPath}/Project_Settings/Linker_Files/burner.bbl\"");
		info.setDefaultConfiguration(configuration);
		ManagedBuildManager.saveBuildInfo(project, true);

		// A launch configuration, and for a new system a remote system, per chosen connection.
		StringBuilder references = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<references>\r\n");
		ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(LAUNCH_TYPE);
		IFolder debugger = project.getFolder("Project_Settings/Debugger");
		for (String[] connection : CONNECTIONS) {
			if (connections == null || !connections.isSelected(connection[0]))
				continue;
			String system = name + "_" + device + "_" + connection[1];
			ILaunchConfigurationWorkingCopy launch = type.newInstance(debugger, system);
			launch.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", name);
			launch.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", device + "/" + name + ".abs");
			launch.setAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", configuration.getId());
			launch.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", true);
			launch.doSave();
			if (connections.isSelected("New System")) {
				IHost host = RSECorePlugin.getDefault().getSystemRegistry().createHost(system);
				host.createPropertySet(connection[2]);
				references.append("<host>\r\n<property key=\"host.name\" value=\"" + system + "\"/>\r\n</host>\r\n");
			}
		}
		writeFile(project, RS_REFERENCED_FILE, references.append("</references>\r\n").toString());
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
	}

	private static void writeFile(IProject project, String path, String text) throws CoreException {
		project.getFile(path).create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
	}

	/**
	 * Reads the device tree from {@code devices.txt} of this bundle: one device a line, as a path
	 * of family names separated by {@code /}; lines that start with {@code #} are comments.
	 */
	private static WizardTreeItem readDevices() {
		WizardTreeItem root = new WizardTreeItem("");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				CWWizard.class.getResourceAsStream("/devices.txt"), StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.startsWith("#"))
					continue;
				WizardTreeItem item = root;
				for (String label : line.trim().split("/")) {
					if (!label.isEmpty())
						item = item.getChild(label);
				}
			}
		} catch (IOException e) {
			Platform.getLog(CWWizard.class).log(new Status(IStatus.ERROR, "com.freescale.core.ide.newprojectwizard", e.getMessage(), e));
		}
		return root;
	}
}
