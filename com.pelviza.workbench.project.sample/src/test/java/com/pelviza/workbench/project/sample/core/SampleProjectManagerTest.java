package com.pelviza.workbench.project.sample.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The samples of a folder, as the sample wizards list them.
 */
public class SampleProjectManagerTest {

	@TempDir
	Path dir;

	private void descriptor(String folder, String text) throws IOException {
		Path file = dir.resolve(folder).resolve(SampleProjectManager.DESCRIPTOR);
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void readsTheSamplesOfTheTypeAtAnyDepth() throws IOException {
		descriptor("blink", "id=xbee_blink\nlabel=Blink LED\ntype=t1\nplatforms=XBee A, XBee B\n"
				+ "template=files\nbootloader=false\ndescription=<p>Blinks a <b>LED</b>.</p>\n");
		descriptor("more/echoes", "label=Échos\n");
		descriptor("other", "type=t2\n");

		List<IWorkbenchSample> samples = new SampleProjectManager().getSamples(dir.toString(), "t1");

		assertEquals(2, samples.size());
		IWorkbenchSample blink = samples.get(0);
		assertEquals("xbee_blink", blink.getID());
		assertEquals(Arrays.asList("XBee A", "XBee B"), blink.getCompatiblePlatforms());
		assertEquals(new File(dir.toFile(), "blink/files").getAbsolutePath(), blink.getTemplatePath());
		assertEquals("false", blink.getAttribute("bootloader"));
		assertNull(blink.getAttribute("app_string"));
		IWorkbenchSample echoes = samples.get(1);
		assertEquals("echoes", echoes.getID());
		assertEquals("Échos", echoes.getLabel());
		assertEquals(Arrays.asList("All"), echoes.getCompatiblePlatforms());
		assertEquals(new File(dir.toFile(), "more/echoes").getAbsolutePath(), echoes.getTemplatePath());
		assertEquals(0, new SampleProjectManager().getSamples(dir.resolve("none").toString(), "t1").size());
	}
}
