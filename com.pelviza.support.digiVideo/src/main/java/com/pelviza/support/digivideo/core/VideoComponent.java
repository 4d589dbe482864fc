/*
 * Builds one video's card inside a parent grid: a heading row with a new-item marker and the title
 * as a link, a thumbnail button, and labels for the description, the duration and either the view
 * count or the creation date. Clicks on the title link and on the thumbnail both go to
 * openBrowser, which reads the video back from the link's data. openBrowser opens the video
 * through NCViewUtils according to its type, marks it seen through DigiVideoPlugin, and refreshes
 * the notification center view if the video was new. The cursors and fonts are static, so every
 * instance shares them.
 */
package com.pelviza.support.digivideo.core;

import com.pelviza.support.digibar.utils.NCViewUtils;
import com.pelviza.support.digivideo.DigiVideoPlugin;
import com.pelviza.support.digivideo.DigiVideoUIImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

public class VideoComponent {
	/**
	 * These are created once, when the class loads, from the workbench display, so the plugin and
	 * its workbench must already be running when this class is first used.
	 */
	private static Cursor HAND_CURSOR = new Cursor(DigiVideoPlugin.getDefault().getWorkbench().getDisplay(), SWT.CURSOR_HAND);
	private static Cursor ARROW_CURSOR = new Cursor(DigiVideoPlugin.getDefault().getWorkbench().getDisplay(), SWT.CURSOR_ARROW);
	
	private static final Color COLOR_WHITE = DigiVideoPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE);;
	/**
	 * Both fonts take the system font's toString() as the face name, at 11 and 9 points bold;
	 * HEAD_FONT styles the title link and BOLD_FONT the field captions.
	 */
	private static final Font HEAD_FONT = new Font(DigiVideoPlugin.getStandardDisplay(), new FontData(
			DigiVideoPlugin.getStandardDisplay().getSystemFont().toString(), 11, SWT.BOLD));;
	private static final Font BOLD_FONT = new Font(DigiVideoPlugin.getStandardDisplay(), new FontData(
			DigiVideoPlugin.getStandardDisplay().getSystemFont().toString(), 9, SWT.BOLD));;
	
	/**
	 * This is a field because both click handlers read the video back from its data.
	 */
	private Link titleLink; 
	private Button imageButton;
	
	public VideoComponent(DigiVideoElement video, Composite composite){
		
		Composite composeVideo = new Composite(composite, SWT.NONE);
		composeVideo.setBackground(COLOR_WHITE);
		composeVideo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// There are two columns: the heading spans both, and below it the thumbnail container sits
		// to the left of the text details.
		composeVideo.setLayout(new GridLayout(2, false));
		
		Composite heading = new Composite(composeVideo, SWT.NONE);
		heading.setBackground(COLOR_WHITE);
		heading.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		heading.setLayout(new GridLayout(2, false));
		
		Label video_image = new Label(heading, SWT.NONE);
		// The label is created even when there is no image, so it always fills the first heading
		// column and the title stays in the second.
		if(video.isNewVideo()){
			video_image.setImage(DigiVideoUIImages.getImage("IMG_OBJ_NEW_ITEM"));
		}
		video_image.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		video_image.setBackground(COLOR_WHITE);			
		
		titleLink = new Link(heading, SWT.NONE);
		titleLink.setText("<a>" + video.getTitle() + "</a>");
		titleLink.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		titleLink.setFont(HEAD_FONT);
		// The listeners below fetch the video from here rather than from the constructor argument.
		titleLink.setData(video);
		titleLink.setBackground(COLOR_WHITE);

		titleLink.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				openBrowser((DigiVideoElement) titleLink.getData());
			}
		});

		Composite container = new Composite(composeVideo, SWT.NONE);
		container.setBackground(COLOR_WHITE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		container.setLayout(new GridLayout(1, false));

		Composite other = new Composite(composeVideo, SWT.NONE);
		other.setBackground(COLOR_WHITE);
		other.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		other.setLayout(new GridLayout(2, false));

		GridData dataButton = new GridData(16384, 128, false, false, 1, 2);
		dataButton.widthHint = 130;
		dataButton.heightHint = 100;
		imageButton = new Button(container, SWT.PUSH | SWT.BORDER);
		// While the notification center is synchronizing, the button shows a refresh image instead
		// of the video's own thumbnail.
		if(NCViewUtils.isNCSynchronizing()){
			imageButton.setImage(DigiVideoUIImages.getImage("IMG_REFRESH_VIDEO"));
		} else {
			imageButton.setImage(video.getImage());
		}
		imageButton.setLayoutData(dataButton);
		
		imageButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {			
				openBrowser((DigiVideoElement) titleLink.getData());
			}
		});
		
		// Only enter and exit do anything: entering shows the hand cursor to signal that the
		// thumbnail is clickable, and exiting restores the arrow.
		imageButton.addMouseTrackListener(new MouseTrackListener() {
			
			@Override
			public void mouseHover(MouseEvent e) {
			}
			
			@Override
			public void mouseExit(MouseEvent e) {				
				imageButton.setCursor(ARROW_CURSOR);
			}
			
			@Override
			public void mouseEnter(MouseEvent e) {				
				imageButton.setCursor(HAND_CURSOR);
			}
		});

		Label descriptionBold = new Label(other, SWT.NONE);
		descriptionBold.setText("Description:");
		descriptionBold.setLayoutData(new GridData(16384, 128, false, false, 2, 1));
		descriptionBold.setFont(BOLD_FONT);
		descriptionBold.setBackground(COLOR_WHITE);
		
		GridData dataDescription = new GridData(16384, 128, false, false, 2, 1);
		dataDescription.widthHint = 350;
		Label description = new Label(other, SWT.WRAP);
		description.setText(video.getDescription());
		description.setLayoutData(dataDescription);
		description.setBackground(COLOR_WHITE);

		Label durationBold = new Label(other, SWT.NONE);
		durationBold.setText("Duration: ");
		durationBold.setLayoutData(new GridData(16384, 128, false, false, 1, 1));
		durationBold.setFont(BOLD_FONT);
		durationBold.setBackground(COLOR_WHITE);

		Label duration = new Label(other, SWT.NONE);
		duration.setText(durationConvert(video.getDuration()));
		duration.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		duration.setBackground(COLOR_WHITE);

		// The caption and value are left empty here and are filled in below according to the video
		// type.
		Label optional_label = new Label(other, SWT.NONE);
		optional_label.setLayoutData(new GridData(16384, 128, false, false, 1, 1));
		optional_label.setFont(BOLD_FONT);
		optional_label.setBackground(COLOR_WHITE);

		Label optional = new Label(other, SWT.NONE);
		optional.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		optional.setBackground(COLOR_WHITE);

		// type 0: YouTube video, otherwise a channel video
		if(video.getType() == 0){
			optional_label.setText("Views: ");
			optional.setText(String.valueOf(video.getViews()));			
		} else {
			optional_label.setText("Creation Date: ");
			optional.setText(String.valueOf(video.getDate()));
		}
		
	}
	
	private void openBrowser(DigiVideoElement video){		
		// The new flag is read before the video is opened and marked, so the refresh decision
		// reflects the state at the time of the click.
		boolean mark_as_seen = false;
		
		if(video.isNewVideo()){
			mark_as_seen = true;
		}
		
		// Type 0 opens a generated YouTube page and marks the video seen by ID in the YouTube
		// list. Type 1 opens the channel web page and marks the element itself. Any other type
		// opens and marks nothing, but a new video still triggers the refresh.
		switch (video.getType()) {
		case 0:
			NCViewUtils.openBrowser(DigiVideoPlugin.createYoutubeHtml(video.getID(), video.getURL(), video.getTitle()), false);
			
			DigiVideoPlugin.markAsSeen(video.getID(), DigiVideoPlugin.youtubeVideoList);
			break;

		case 1:
			NCViewUtils.openBrowser(DigiVideoPlugin.getDigiVideoWeb(video), false);
			
			DigiVideoPlugin.markAsSeen(video);
			break;
		}
		
		if(mark_as_seen){
			NCViewUtils.refreshNotificationCenterView();
		}
	}
	
	/**
	 * Formats the duration as zero-padded HH:MM:SS. For example, 3725 seconds gives hours 1,
	 * minutes 62 % 60 = 2 and seconds 5, so "01:02:05"; hours of 100 or more print with all their
	 * digits.
	 */
	private String durationConvert(long seconds){
		String h = "";
		String m = "";
		String s = "";

		long hours = seconds/3600;
		long min = (seconds/60)%60;
		long secs = seconds % 60;

		if(hours < 10){
			h = "0" + hours + ":";			
		} else  {
			h = String.valueOf(hours) + ":";
		}			

		if(min < 10){
			m = "0" + min + ":";			
		} else {
			m = String.valueOf(min) + ":";			
		}

		if(secs < 10) {
			s = "0" + secs;
		}else {
			s = String.valueOf(secs); 
		}

		return h+m+s;
	}
	
}
