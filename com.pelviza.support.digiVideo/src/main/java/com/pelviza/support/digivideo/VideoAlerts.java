package com.pelviza.support.digivideo;

import com.pelviza.support.digibar.utils.IdigiBar;
import com.pelviza.support.digibar.utils.NCViewUtils;
import com.pelviza.support.digibar.utils.NewsItem;
import com.pelviza.support.digivideo.core.DigiVideoElement;
import com.pelviza.support.digivideo.core.VideoComposite;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * On this class we create the layout of the Videos tab on wich are displayed the videos images, titles, etc.
 * 
 * Implements the IdigiBar
 */


public class VideoAlerts implements IdigiBar {

	// General colors
	
	private static final Color COLOR_WHITE=DigiVideoPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE);

	private Section digiChannelSection;
	private Section categorySection;
	private Section youtubeSection;

	/**
	 * Opens the videos section
	 */
	public void executeNew() {
		NCViewUtils.openSection("com.pelviza.support.digiVideo"); //$NON-NLS-1$
	}

	/**
	 * Refreshes the YouTube and Digi video lists and tells whether either has something new
	 */
	public boolean checkSomethingNew() {
		// Both refreshes run every time; they are evaluated before the test so that the Digi list
		// is refreshed even when YouTube reports something new.
		final boolean youtube = DigiVideoPlugin.ResfreshYoutubeVideoList(); // check YouTube
		final boolean digi = DigiVideoPlugin.ResfreshDigiVideoList(); //Check digi Videos
		
		if(youtube||digi){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Not implemented, always returns null
	 */
	public ArrayList<NewsItem> getNewElements() {
		// Callers must handle null rather than an empty list.
		return null;
	}

	/**
	 * When click over the videos tab that not displays the notification but the videos center
	 */
	public void run(IAction action) {
		NCViewUtils.openSection("com.pelviza.support.digiVideo"); //$NON-NLS-1$
	}

	
	/**
	 * Creates the layout of the Videos tab on wich are displayed the videos images, titles, etc. 
	 */
	public Composite fillcomposite(Composite main) {
		// The toolkit is created on each call and is never disposed here.
		final Display display = NCViewUtils.getStandardDisplay();
		final FormToolkit toolKit = new FormToolkit(display);
		
		//Shows an label when there was an error creating the Digi Videos connection
		if (DigiVideoPlugin.errorDigiConnection) {
        	// Error labels go in before the title composite, so they appear above the video
        	// sections in main's layout.
        	NCViewUtils.createErrorLabel(main, DigiVideoPlugin.getDigiErrorMessage());
		}
		
		//Shows an label when there was an error creating the Youtube connection
		if(DigiVideoPlugin.errorYoutubeConnection){
			NCViewUtils.createErrorLabel(main, DigiVideoPlugin.getYoutubeErrorMessage());
		}
		
		//Create the composite that has the title images of Digi Channel and Youtube 
		final Composite titleComposite = new Composite(main, SWT.NONE);
		titleComposite.setBackground(COLOR_WHITE);
		// Spans two columns, which assumes main uses a two-column grid.
		titleComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,true, 2, 1));
		// Two columns: each source contributes an icon label followed by its section, so Digi and
		// YouTube rows line up.
		titleComposite.setLayout(new GridLayout(2, false));
		
		//Only if the Digi Channel is available
		if(DigiVideoPlugin.getDigiChannelVariable()){
			
			//Create the image of the Digi Channel
			final Label youtubeLabel = new Label(titleComposite, SWT.NONE);
			youtubeLabel.setLayoutData(new GridData(SWT.TOP,SWT.TOP, false, false, 1, 1));
			youtubeLabel.setBackground(COLOR_WHITE);
			youtubeLabel.setImage(DigiVideoUIImages.getImage(DigiVideoUIImages.IMG_OBJ_DIGI_CHANNEL));
			
			//Create the Digi Channel title section
			digiChannelSection=toolKit.createSection(titleComposite, Section.TWISTIE|Section.TREE_NODE|Section.CLIENT_INDENT|Section.EXPANDED);
			digiChannelSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			digiChannelSection.setText("Digi Channel");
			
			//if the user expand or collapse de Section paint again the scroller
			digiChannelSection.addExpansionListener(new ExpansionAdapter() {
				public void expansionStateChanged(ExpansionEvent e) {
					// Only expanding triggers a scroll refresh; collapsing leaves the scroller as
					// it was.
					if(e.getState()){
						NCViewUtils.refreshScroll();
					}
				}
			});
			//Create the Digi Channel section Composite
			final Composite digiChannelComposite=toolKit.createComposite(digiChannelSection, SWT.NONE);
			digiChannelComposite.setLayout(new GridLayout(1, true));
			digiChannelComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
			digiChannelComposite.setBackground(COLOR_WHITE);
			
			//Sets the layout of the Digi Channel Composite
			digiChannelComposite.setLayout(new GridLayout(2, false));
			
			//Put the Digi Channel composite in the layout
			digiChannelSection.setClient(digiChannelComposite);
			
			//For each of the digi Video list create the title section and the video list
			for(int i=0;i<DigiVideoPlugin.digiVideoList.size();i++){
				//Create an image of the new videos label (Digi Channel category)
				final Label newCategoryLabel = new Label(digiChannelComposite, SWT.NONE);
				// The label is always created, even without an image, to keep the marker column in
				// the two-column grid aligned.
				newCategoryLabel.setLayoutData(new GridData(SWT.TOP, SWT.TOP, false, false, 1, 1));
				newCategoryLabel.setBackground(COLOR_WHITE);
				
				//if the category has new videos add the new image 
				if(DigiVideoPlugin.getDefault().checkNewCategory(DigiVideoPlugin.digiVideoList.get(i).getItems())){
					newCategoryLabel.setImage(DigiVideoUIImages.getImage(DigiVideoUIImages.IMG_OBJ_NEW_ITEM));
				}
				//Create the section of the category (Digi Channel category)
				categorySection=toolKit.createSection(digiChannelComposite, Section.TWISTIE|Section.TREE_NODE|Section.CLIENT_INDENT|Section.EXPANDED);
				categorySection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				// The category id is used as the section title.
				categorySection.setText(DigiVideoPlugin.digiVideoList.get(i).getId());
				
				//if the user expand or collapse de Section paint again the scroller
				categorySection.addExpansionListener(new ExpansionAdapter() {
					public void expansionStateChanged(ExpansionEvent e) {
						if(e.getState()){
							NCViewUtils.refreshScroll();
						}
					}
				});
				
				//Create the composite of the category (Digi Channel category)
				final Composite categoryComposite=toolKit.createComposite(categorySection, SWT.NONE);
				categoryComposite.setLayout(new GridLayout(1, true));
				categoryComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
				categoryComposite.setBackground(COLOR_WHITE);
				categorySection.setClient(categoryComposite);
				
				//create the Videos composite of the category (Digi Channel category)
				new VideoComposite(DigiVideoPlugin.digiVideoList.get(i).getItems(), categoryComposite);
			}
		}
		
		//If the YouTube videos option is on:
		if(DigiVideoPlugin.getYoutubeVariable()){
			
			//Create the Youtube image
			final Label digiLabel = new Label(titleComposite, SWT.NONE);
			digiLabel.setLayoutData(new GridData(SWT.TOP, SWT.TOP, false, false, 1, 1));
			digiLabel.setBackground(COLOR_WHITE);
			digiLabel.setImage(DigiVideoUIImages.getImage(DigiVideoUIImages.IMG_OBJ_YOUTUBE));
			
			//Create the section of the image
			youtubeSection=toolKit.createSection(titleComposite, Section.TWISTIE|Section.TREE_NODE|Section.CLIENT_INDENT|Section.EXPANDED);
			youtubeSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			youtubeSection.setText("YouTube");
			
			//if the user expand or collapse de Section paint again the scroller
			youtubeSection.addExpansionListener(new ExpansionAdapter() {
				public void expansionStateChanged(ExpansionEvent e) {
					if(e.getState()){
						NCViewUtils.refreshScroll();
					}
				}
			});
			
			//Create the Youtube section composite
			final Composite youtubeComposite=toolKit.createComposite(youtubeSection, SWT.NONE);
			youtubeComposite.setLayout(new GridLayout(1, true));
			youtubeComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
			youtubeComposite.setBackground(COLOR_WHITE);
			youtubeSection.setClient(youtubeComposite);
			
			//Add the video list composite
			new VideoComposite(DigiVideoPlugin.youtubeVideoList, youtubeComposite);
		}
		// Returns the same composite it was given, now filled.
		return main;
	}
	
	/**
	 * Creates the tool bar Actions
	 */
	public ArrayList<Action> getActionsToolBar() {
		final ArrayList<Action> Actions = new ArrayList<Action>();
		
		final Action markAllAsRead=new Action(){
			public void run()
			{
				// Digi items come back as a generic list and are cast to DigiVideoElement; an item
				// of another type throws ClassCastException.
				for(int i=0;i<DigiVideoPlugin.digiVideoList.size();i++){
					for(int u=0;u<DigiVideoPlugin.digiVideoList.get(i).getItems().size();u++){
						DigiVideoPlugin.markAsSeen((DigiVideoElement) DigiVideoPlugin.digiVideoList.get(i).getItems().get(u));
					}
				}
				for(DigiVideoElement digiVideo:DigiVideoPlugin.youtubeVideoList){
					// YouTube videos are marked by id against the YouTube list, unlike the element
					// overload used for Digi items.
					DigiVideoPlugin.markAsSeen(digiVideo.getID(), DigiVideoPlugin.youtubeVideoList);
				}
				//Resfresh the NC view
				NCViewUtils.refreshNotificationCenterView();
			}
		};
		markAllAsRead.setText("Mark all as seen");
		markAllAsRead.setToolTipText("Mark all as seen");
		markAllAsRead.setImageDescriptor(DigiVideoUIImages.getImageDescriptor(DigiVideoUIImages.IMG_ETOOL_MARK_AS_READ));
		Actions.add(markAllAsRead);
		
		return Actions;
	}

	/**
	 * Not implemented, always returns null
	 */
	public String getDate() {
		// Callers must handle a null date.
		return null;
	}
}
