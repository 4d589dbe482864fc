/*
 * Downloads an XML video feed over HTTP and rebuilds the inherited digiVideos list from its
 * "entry" elements. refreshVideosList opens videosFeed, passes the stream to parseVideos and
 * closes it. Any connection or close failure puts the exception message in errorMessage and
 * returns false. parseVideos disposes the old videos' images, clears the list, and fills one
 * DigiVideoElement per entry from its id, title, content, statistics and media group children. It
 * stops once videosNumber videos have been added.
 */
package com.pelviza.support.digivideo;

import com.pelviza.support.digivideo.core.DigiVideoElement;
import com.pelviza.support.digivideo.utils.AbstractVideosHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The youtubeVideosHandler is in charge of refresh and parse the Youtube
 * videos.
 */
public class YoutubeVideosHandler extends AbstractVideosHandler {

	private static final String GROUP = "group"; //$NON-NLS-1$
	private static final String SECONDS = "seconds"; //$NON-NLS-1$
	private static final String ENTRY = "entry"; //$NON-NLS-1$
	private static final String CONTENT = "content"; //$NON-NLS-1$
	private static final String STATISTICS = "statistics"; //$NON-NLS-1$
	private static final String VIEW_COUNT = "viewCount"; //$NON-NLS-1$
	private static final String HEIGHT = "height"; //$NON-NLS-1$

	/**
	 * Creates a youtube videos handler.
	 * 
	 * @param urdlFeed
	 *            the youtube video feed.
	 */
	public YoutubeVideosHandler(String urdlFeed) {
		super(urdlFeed);
	}

	@Override
	public boolean refreshVideosList(final int videosNumber) {
		resetErrorMessage();
		final InputStream HTTPanswer;
		try {
			final URL url = new URL(videosFeed);
			final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// This is a read timeout of 10 * 1000 = 10,000 ms; no connect timeout is set.
			connection.setReadTimeout(10 * 1000);
			connection.setRequestMethod("GET"); //$NON-NLS-1$
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty(
					"Content-Type", "text/xml"); //$NON-NLS-1$ //$NON-NLS-2$
			// HttpURLConnection throws IOException here for HTTP error responses, which the catch
			// below turns into a false result.
			HTTPanswer = connection.getInputStream();
		} catch (final MalformedURLException e1) {
			errorMessage = e1.getMessage(); 
			return false;
		} catch (final IOException e) {
			errorMessage = e.getMessage();
			return false;
		}
		if (HTTPanswer != null) {
			// The boolean returned by parseVideos is not used, so a parse error shows up only in
			// errorMessage while this method goes on to close the stream and return true.
			parseVideos(HTTPanswer, videosNumber);
		}
		try {
			HTTPanswer.close();
		} catch (final IOException e) {
			errorMessage = e.getMessage();
			return false;
		}
		return true;
	}

	@Override
	protected boolean parseVideos(final InputStream results,
			final int videosNumber) {
		final SAXBuilder parser = new SAXBuilder();
		// The feed is remote; do not resolve external entities or DTDs
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		Document doc;
		Element root;
		try {
			doc = parser.build(results);
			root = doc.getRootElement();
		} catch (final JDOMException e1) {
			errorMessage = e1.getMessage();
			return false;
		} catch (final IOException e1) {
			errorMessage = e1.getMessage();
			return false;
		}
		// This takes every child of the root, whatever its name, and the loop below skips anything
		// that is not "entry".
		final List videoEntries = root.getChildren();
		// The SWT images of the previous list are disposed before clear(), because once the list
		// is cleared the references to them are gone.
		for (final DigiVideoElement video : digiVideos) {
			video.getImage().dispose();
		}
		digiVideos.clear();
		for (final Object entryO : videoEntries) {
			if (!((Element) entryO).getName().equals(ENTRY)) {
				continue;
			}
			final DigiVideoElement newVideo = new DigiVideoElement();
			final List videoSettings = ((Element) entryO).getChildren();
			for (final Object videoSettingO : videoSettings) {
				if (((Element) videoSettingO).getName().equals("id")) { //$NON-NLS-1$
					// The ID is the text after the last "/", so "a/b/XYZ" gives "XYZ". A value
					// with no slash gives lastIndexOf -1, and -1 + 1 = 0 keeps the whole string.
					newVideo.setID(((Element) videoSettingO).getValue()
							.substring(
									((Element) videoSettingO).getValue()
											.lastIndexOf("/") + 1)); //$NON-NLS-1$
				} else if (((Element) videoSettingO).getName().equals("title")) { //$NON-NLS-1$
					newVideo.setTitle(((Element) videoSettingO).getValue());
				} else if (((Element) videoSettingO).getName().equals(CONTENT)) {
					newVideo.setDescription(((Element) videoSettingO).getValue());
				} else if (((Element) videoSettingO).getName().equals(
						STATISTICS)) {
					// The view count is kept as the raw attribute string, and JDOM gives null when
					// the attribute is absent.
					newVideo.setViews(((Element) videoSettingO)
							.getAttributeValue(VIEW_COUNT));
				} else if (((Element) videoSettingO).getName().equals(GROUP)) {
					final List videoMedia = ((Element) videoSettingO)
							.getChildren();
					for (final Object videoMediaO : videoMedia) {
						if (((Element) videoMediaO).getName().equals("duration")) { //$NON-NLS-1$
							newVideo.setDuration(((Element) videoMediaO)
									.getAttributeValue(SECONDS));
						} else if (((Element) videoMediaO).getName().equals(
								"thumbnail")) { //$NON-NLS-1$
							// Only the first thumbnail whose height is "90" is taken. A thumbnail
							// without a height attribute is skipped.
							if (!newVideo.hasThumb()
									&& "90".equals(((Element) videoMediaO) //$NON-NLS-1$
											.getAttributeValue(HEIGHT))) {
								newVideo.setImageURL(((Element) videoMediaO)
										.getAttributeValue("url")); //$NON-NLS-1$
								newVideo.setImage(((Element) videoMediaO)
										.getAttributeValue("url")); //$NON-NLS-1$
							}
						} else if (((Element) videoMediaO).getName().equals(
								CONTENT)) {
							// A content URL is taken only while getURL() is still empty, so the
							// first non-empty media content URL wins.
							if (newVideo.getURL().equals("")) { //$NON-NLS-1$
								newVideo.setURL(((Element) videoMediaO)
										.getAttributeValue("url")); //$NON-NLS-1$
							}
						}
					}
				}
			}
			newVideo.setType(0);
			digiVideos.add(newVideo);
			DigiVideoPlugin.setVariable(newVideo.getID(),false,false);
			// The loop stops once the list reaches videosNumber; with 5 and a feed of 8 entries, 5
			// videos are kept. With 0 or less the size is already 1 after the first add and never
			// matches, so every entry is taken.
			if (digiVideos.size() == videosNumber) {
				break;
			}
		}
		return true;
	}

	@Override
	protected boolean parseVideos(final HashMap<String, String> pathMap,
			final int len) {
		// This overload does no parsing and always returns false.
		return false;
	}

}
