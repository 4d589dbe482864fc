package com.pelviza.xbee.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.stubs.xbeemodule.ModuleStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * MainApp's job, run as its own program against the module stand-in linked at MainApp's port: 
 * it switches the DIO1 line of the remote node with the given 16-bit address on and off.
 */
class MainAppTest {

	/**
	 * Relative path, so it resolves against the working directory of the test run.
	 */
	private static final Path NETWORK = Paths.get("../stubs/xbee-module/networks/two-nodes.properties");
	private static final String PORT = "/dev/ttyUSB0";

	/** Exit code and output of a MainApp run. */
	private static class Run {
		int exitCode;
		String output;
	}

	private static Run runMainApp(String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		// Reuses the running JVM's java binary and class path, so the child finds MainApp and the
		// same libraries.
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(MainApp.class.getName());
		for (String arg : args)
			command.add(arg);
		// Standard error is merged into the output, so the assertion messages show both streams.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		Run run = new Run();
		// After 90 seconds the child is killed and the test fails rather than hanging.
		if (!process.waitFor(90, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError("MainApp did not end.");
		}
		run.exitCode = process.exitValue();
		run.output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return run;
	}

	@Test
	void switchesDio1OfTheRemoteNodeOnThenOff() throws Exception {
		try (ModuleStandIn standIn = ModuleStandIn.onPort(NETWORK, PORT)) {
			Run run = runMainApp("1A2B");

			assertEquals(0, run.exitCode, run.output);
			List<String> log = standIn.getLog();
			assertTrue(log.contains("ROUTER1 D1=5"), log.toString());
			// The first D1=5 must come before the last D1=4, i.e. on, then off: a log of "ROUTER1
			// D1=5" at index 0 and "ROUTER1 D1=4" at index 1 passes.
			assertTrue(log.indexOf("ROUTER1 D1=5") < log.lastIndexOf("ROUTER1 D1=4"), log.toString());
			assertEquals("4", standIn.getParameter("ROUTER1", "D1"));
		}
	}

	@Test
	void reportsAnAddressThatIsNotInTheNetwork() throws Exception {
		try (ModuleStandIn standIn = ModuleStandIn.onPort(NETWORK, PORT)) {
			Run run = runMainApp("7777");

			assertEquals(0, run.exitCode, run.output);
			// An unknown address still ends with exit code 0; only the message and the untouched
			// D1 of "0" show it.
			assertTrue(run.output.contains("Could not find the module 7777 in the network."), run.output);
			assertEquals("0", standIn.getParameter("ROUTER1", "D1"));
		}
	}

	@Test
	void withoutAnAddressFailsBeforeOpeningTheDevice() throws Exception {
		try (ModuleStandIn standIn = ModuleStandIn.onPort(NETWORK, PORT)) {
			Run run = runMainApp();

			assertNotEquals(0, run.exitCode, run.output);
			// No received frames shows the run stopped before talking to the module.
			assertTrue(standIn.getReceivedFrames().isEmpty());
		}
	}
}
