package com.pelviza.ide.testrunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The in-IDE test runner (application <code>com.pelviza.ide.testrunner.app</code>). It starts the
 * IDE application, and once the workbench is up (after the early startup) runs every
 * <code>*Test</code> class of every bundle whose symbolic name ends with <code>.tests</code> with the
 * JUnit Platform (Jupiter) in the UI thread. It prints each failure and a closing line
 * <code>N passed, N failed</code>, closes the workbench and ends with 1 on a failure.
 */
public class TestRunnerApplication implements IApplication, ITestHarness {

	/** The application that the runner starts: the IDE. */
	private static final String IDE_APPLICATION = "org.eclipse.ui.ide.workbench";

	/** The workbench's hook for a test harness. */
	private TestableObject testableObject;

	/** Failed tests and containers, -1 until the tests ran. */
	private long failed = -1;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// Without the IDE application in the registry, getExtension gives null and start fails
		// with an exception before anything runs.
		IConfigurationElement application = Platform.getExtensionRegistry()
				.getExtension(Platform.PI_RUNTIME, Platform.PT_APPLICATIONS, IDE_APPLICATION)
				.getConfigurationElements()[0];
		IApplication ide = (IApplication) application.getChildren("run")[0].createExecutableExtension("class");
		testableObject = PlatformUI.getTestableObject();
		// The harness must be set before ide.start. That call only returns when the workbench
		// closes, and the workbench calls runTests on this harness once it is up.
		testableObject.setTestHarness(this);
		ide.start(context);
		// failed stays -1 when runTests never ran, for example when the workbench did not come up.
		// That also ends with 1, so only a run with zero failures exits OK.
		return failed == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	@Override
	public void stop() {
		// the workbench closes when the tests are done
	}

	@Override
	public void runTests() {
		testableObject.testingStarting();
		// runTest runs runAll in the UI thread. testingFinished then lets the workbench close,
		// which makes ide.start return.
		testableObject.runTest(this::runAll);
		testableObject.testingFinished();
	}

	/**
	 * Runs the test classes of the test bundles and prints the failures and the counts.
	 */
	private void runAll() {
		List<DiscoverySelector> selectors = new ArrayList<>();
		long unloaded = 0;
		for (Bundle bundle : FrameworkUtil.getBundle(getClass()).getBundleContext().getBundles()) {
			if (bundle.getSymbolicName() == null || !bundle.getSymbolicName().endsWith(".tests"))
				continue;
			// findEntries gives null, not an empty enumeration, when a bundle has no matching
			// entry; the loop condition covers that.
			Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
			while (entries != null && entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				// The entry path starts with a slash, so "/com/x/FooTest.class" becomes
				// "com.x.FooTest".
				String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
				try {
					// The class is loaded through its own bundle, so its imports resolve as that
					// bundle wires them.
					selectors.add(DiscoverySelectors.selectClass(bundle.loadClass(name)));
				} catch (ClassNotFoundException e) {
					System.out.println("Cannot load " + name + " from " + bundle.getSymbolicName() + ": " + e);
					unloaded++;
				}
			}
		}
		// Auto-registration is off, so only the Jupiter engine added here runs. No engines,
		// listeners or filters found through ServiceLoader take part.
		Launcher launcher = LauncherFactory.create(LauncherConfig.builder()
				.enableTestEngineAutoRegistration(false)
				.enableLauncherSessionListenerAutoRegistration(false)
				.enableLauncherDiscoveryListenerAutoRegistration(false)
				.enableTestExecutionListenerAutoRegistration(false)
				.enablePostDiscoveryFilterAutoRegistration(false)
				.addTestEngines(new JupiterTestEngine())
				.build());
		SummaryGeneratingListener listener = new SummaryGeneratingListener();
		launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(), listener);
		TestExecutionSummary summary = listener.getSummary();
		for (TestExecutionSummary.Failure failure : summary.getFailures()) {
			System.out.println("FAILED " + failure.getTestIdentifier().getUniqueId());
			failure.getException().printStackTrace(System.out);
		}
		// Classes that failed to load count as failures. For example, 2 unloaded classes and 1
		// failed test print "... 3 failed" and the exit code is 1. The total also counts failed
		// containers, not only failed tests.
		failed = unloaded + summary.getTotalFailureCount();
		System.out.println(summary.getTestsSucceededCount() + " passed, " + failed + " failed");
	}
}
