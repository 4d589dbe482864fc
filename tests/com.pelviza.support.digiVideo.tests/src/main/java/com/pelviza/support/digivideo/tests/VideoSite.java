package com.pelviza.support.digivideo.tests;

import com.pelviza.packagemanager.utils.KeysUtils;
import com.pelviza.stubs.videoserver.VideoServer;
import com.pelviza.support.digibar.utils.NCViewUtils;
import com.pelviza.support.digibar.utils.NCViewUtils.SectionEntry;
import com.pelviza.support.digibar.views.NotificationCenterView;
import com.pelviza.support.digivideo.DigiVideoPlugin;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A run of the video server stand-in on a copy of its sample site, set up as the user would: the
 * repository site stored in the package manager's preferences (no licence key), the YouTube feed
 * reached through the JVM's HTTP proxy setting, and an external web browser that records the URLs
 * it is asked to open.
 */
class VideoSite implements AutoCloseable {

	/**
	 * The error that the Digi Channel stops with while no licence key is stored.
	 */
	static final String NO_KEYS = "There are not any configured License Keys. Click the 'Configuration' button and add them to the 'Notification Center > License Keys' page";

	final Path folder;
	final VideoServer server;
	private final Path opened;
	private boolean stopped = false;

	/**
	 * Copies the bundle's sample site into a new temporary folder, then starts the server on it
	 * and points the preferences and the JVM proxy at it.
	 */
	VideoSite() throws IOException {
		folder = Files.createTempDirectory("videosite");
		Enumeration<URL> entries = Platform.getBundle("com.pelviza.stubs.videoserver").findEntries("site", "*", true);
		while (entries.hasMoreElements()) {
			URL entry = entries.nextElement();
			// findEntries also lists folders, whose paths end in "/"; only files are copied.
			if (entry.getPath().endsWith("/"))
				continue;
			try (InputStream in = entry.openStream()) {
				// The "/site/" prefix is cut off, so "/site/feeds/a" is written to "feeds/a" in
				// the folder.
				write(entry.getPath().substring("/site/".length()), in.readAllBytes());
			}
		}
		// Port 0 lets the server take any free port; getPort gives the one in use.
		server = new VideoServer(folder.toFile(), 0);
		// With the JVM HTTP proxy set, plain HTTP requests to any host, including the YouTube feed
		// URLs, reach this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		InstanceScope.INSTANCE.getNode(KeysUtils.PLUGIN_ID).put(KeysUtils.SITES, site());
		resetVideoPreferences();
		// Without a seen list every video starts unseen, which the tests' "false" and isNewVideo
		// checks rely on.
		Files.deleteIfExists(seenList().toPath());
		opened = folder.resolve("opened.txt");
		Path browser = folder.resolve("browser.sh");
		// The script appends its first argument as one line to opened.txt, so one opened URL is
		// one line; it needs /bin/sh.
		Files.writeString(browser, "#!/bin/sh\necho \"$1\" >> '" + opened + "'\n");
		browser.toFile().setExecutable(true);
		// current="0" selects the first and only browser in the list, the recorder.
		InstanceScope.INSTANCE.getNode("org.eclipse.ui.browser").put("browsers",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><web-browsers current=\"0\"><external name=\"recorder\" location=\""
						+ browser + "\" parameters=\"%URL%\"/></web-browsers>");
	}

	String site() {
		return "http://127.0.0.1:" + server.getPort() + "/";
	}

	void write(String path, byte[] content) throws IOException {
		// Parent folders are created first; an existing file is overwritten.
		Files.createDirectories(folder.resolve(path).getParent());
		Files.write(folder.resolve(path), content);
	}

	void write(String path, String content) throws IOException {
		write(path, content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Waits until the browser was asked to open count URLs and gives them.
	 */
	List<String> openedUrls(int count) throws Exception {
		// Polls up to 100 times every 100 ms; on timeout it returns what was logged, possibly
		// fewer than count or nothing.
		for (int i = 0; i < 100; i++) {
			if (Files.exists(opened) && Files.readAllLines(opened).size() >= count)
				break;
			Thread.sleep(100);
		}
		return Files.exists(opened) ? Files.readAllLines(opened) : new ArrayList<>();
	}

	void stopServer() {
		// The flag lets close run after stopServer without stopping the server twice.
		if (!stopped)
			server.stop();
		stopped = true;
	}

	@Override
	public void close() {
		stopServer();
		// Clearing the proxy keeps later HTTP requests in the same JVM away from the stopped
		// server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		InstanceScope.INSTANCE.getNode(KeysUtils.PLUGIN_ID).remove(KeysUtils.SITES);
		InstanceScope.INSTANCE.getNode("org.eclipse.ui.browser").remove("browsers");
		resetVideoPreferences();
	}

	/**
	 * These are the three keys the video preference page stores; resetting them keeps the tests
	 * independent of their order.
	 */
	static void resetVideoPreferences() {
		IPreferenceStore store = DigiVideoPlugin.getDefault().getPreferenceStore();
		store.setToDefault("youtubeSelected");
		store.setToDefault("digiChannelSelected");
		store.setToDefault("digiChannelcategories");
	}

	/**
	 * The file where the seen state of every video is stored.
	 */
	static File seenList() {
		return new File(DigiVideoPlugin.VARIABLES_PATH, "videoList.bin");
	}

	static Properties seen() throws IOException {
		Properties properties = new Properties();
		// Throws FileNotFoundException when the list was never written; entries map a video id to
		// "true" or "false".
		try (FileReader reader = new FileReader(seenList())) {
			properties.load(reader);
		}
		return properties;
	}

	/**
	 * Runs the UI events until the Notification Center has synchronized and shown the result.
	 */
	static void waitForSynchronization() throws InterruptedException {
		Display display = Display.getCurrent();
		// Gives up after 30 seconds and goes on, so the assertions report what is shown.
		long end = System.currentTimeMillis() + 30000;
		// Waits while a synchronization is flagged or any job of the NCViewUtils family is still
		// queued or running.
		while ((NCViewUtils.isNCSynchronizing() || Job.getJobManager().find(NCViewUtils.class).length > 0)
				&& System.currentTimeMillis() < end) {
			// Sleeps only when no event was pending, so queued UI work keeps being dispatched.
			if (!display.readAndDispatch())
				Thread.sleep(20);
		}
		// Runs the UI events that the last job queued.
		flush();
	}

	static void flush() {
		// This must run on the UI thread: elsewhere getCurrent returns null and the loop throws
		// NullPointerException.
		Display display = Display.getCurrent();
		while (display.readAndDispatch()) {
		}
	}

	/**
	 * Opens the Videos section as the section's own action does and waits for the view.
	 */
	static NotificationCenterView openVideos() {
		NCViewUtils.openSection("com.pelviza.support.digiVideo");
		flush();
		return NotificationCenterView.getInstance();
	}

	static void closeView() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.findView(NotificationCenterView.ID);
		if (view != null)
			page.hideView(view);
		flush();
	}

	/**
	 * Gets the tab of the Videos section in the Notification Center view.
	 */
	static CTabItem videosTab() {
		for (CTabFolder folder : controls(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), CTabFolder.class)) {
			for (CTabItem item : folder.getItems()) {
				// The tab is recognized by the id of the SectionEntry stored as its data.
				if (item.getData() instanceof SectionEntry && ((SectionEntry) item.getData()).id.equals("com.pelviza.support.digiVideo"))
					return item;
			}
		}
		// Returns null when the view or the section is not open, and videosContent then throws
		// NullPointerException.
		return null;
	}

	/**
	 * Gets the content that the Videos section filled.
	 */
	static Composite videosContent() {
		// The tab's control is a ScrolledComposite whose content is the composite that the section
		// fills.
		return (Composite) ((ScrolledComposite) videosTab().getControl()).getContent();
	}

	/**
	 * Gets the title link of a video card.
	 */
	static Link titleLink(String title) {
		for (Link link : controls(videosContent(), Link.class)) {
			// The Link text includes its <a> tags, so the title must match exactly.
			if (link.getText().equals("<a>" + title + "</a>"))
				return link;
		}
		return null;
	}

	/**
	 * Gets the texts of the labels of a video card.
	 */
	static List<String> cardLabels(String title) {
		List<String> texts = new ArrayList<>();
		// The card is the link's grandparent, and its labels come back in widget tree order.
		for (Label label : controls(titleLink(title).getParent().getParent(), Label.class))
			texts.add(label.getText());
		return texts;
	}

	/**
	 * Gets the titles of the sections (forms) that the Videos section shows.
	 */
	static List<String> sectionTitles() {
		List<String> titles = new ArrayList<>();
		for (Section section : controls(videosContent(), Section.class))
			titles.add(section.getText());
		return titles;
	}

	/**
	 * Gets every control of the given type under a composite.
	 */
	static <T extends Control> List<T> controls(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		// The search is depth first: a match comes before its own descendants, and matching
		// composites are searched too.
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(controls((Composite) child, type));
		}
		return found;
	}
}
