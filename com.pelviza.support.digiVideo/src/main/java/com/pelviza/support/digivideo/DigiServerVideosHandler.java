/*
 * Reads Digi channel video lists from XML documents at several server paths and merges them into
 * the inherited category list. parseVideos(HashMap,int) first builds every reachable document,
 * appending any failure text to errorMessage. It then clears the old categories and walks the
 * category, video and setting elements. Along the way it skips categories excluded in preferences
 * and videos already present. Each new video is tagged with the server of its source document and
 * recorded as unseen through DigiVideoPlugin. The stream-based parse and refresh overrides just
 * return false.
 */
package com.pelviza.support.digivideo;

import com.pelviza.support.digivideo.core.DigiVideoElement;
import com.pelviza.support.digivideo.core.VideoCategory;
import com.pelviza.support.digivideo.utils.AbstractVideosHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class DigiServerVideosHandler extends AbstractVideosHandler{
	
	//Different elements names found in the xml file
	private static final String CATEGORY = "category";
	private static final String VIDEO = "video";
	private static final String DESCRIPTION="description";
	private static final String DATE="date";

	
	@Override
	protected boolean parseVideos(InputStream results, int videosNumber) {
		return false;
	}
	
	@Override
	public boolean refreshVideosList(int videosNumber) {
		return false;
	}

	@Override
	protected boolean parseVideos(HashMap<String,String> pathMap, int videosNumber) {	
		SAXBuilder parser = new SAXBuilder();
		String path = "";
		// Maps each built document to its pathMap value, the server, so that videos parsed from it
		// can later be tagged with that server.
		HashMap <Document,String> documents = new HashMap<Document,String>();
		 Set<String> pathSet= pathMap.keySet();
		 Iterator <String>  it = pathSet.iterator();
		 // errorMessage is reset on each call. Parse errors append ". " plus the message, while IO
		 // errors are only recorded when the message mentions an unreachable network; other IO
		 // failures are skipped silently.
		 errorMessage="";
		 while (it.hasNext()){
				try {
					path =  it.next();
					Document doc = parser.build(path);
					documents.put(doc, pathMap.get(path));
				} catch (JDOMException e) {
					errorMessage=errorMessage+". "+e.getMessage();
				} catch (IOException e) {
					if (e.getMessage().contains("Network is unreachable"))
						errorMessage=errorMessage+" There was an error with this connection: "+pathMap.get(path);
				}
		 }	

		// Returns before clearList when no document could be built, so the previous category list
		// stays in place.
		if (documents.isEmpty())
			return false;

		// Disposes every stored video image before the categories are dropped.
		clearList();
		Set<Document> docSet = documents.keySet();
		Iterator <Document>  docIterator = docSet.iterator();
		
		while (docIterator.hasNext()) {
			Document doc = docIterator.next();
			Element root = doc.getRootElement();
			List <?> categoryEntries = root.getChildren();
			Iterator <?> iterator= categoryEntries.iterator();
			while (iterator.hasNext()) {
				Element categoryEntry = (Element) iterator.next();
				// selectedCategory is true when the id is absent from the "@@id@@" preference
				// string. For example, with the preference "@@news@@", category "news" is skipped
				// and "tips" is kept.
				if (categoryEntry.getName().equals(CATEGORY) && selectedCategory(categoryEntry.getAttributeValue("id"))==true) {
					// A category id seen in several documents is created only once, and later
					// documents add their videos to it.
					if (!exitsCategory(categoryEntry.getAttributeValue("id"))){
					VideoCategory newCategory = new VideoCategory(categoryEntry.getAttributeValue("id"));
					digiCategoryVideos.add(newCategory);
					}
					List <?> videoEntries = categoryEntry.getChildren();
					Iterator <?> videoIterator= videoEntries.iterator();	
					while (videoIterator.hasNext()) {
						Element videoEntry = (Element) videoIterator.next();
						if (videoEntry.getName().equals(VIDEO)){
							DigiVideoElement newVideo = new DigiVideoElement();
							// The category looked up here was added above, so it is not null. A
							// video id already in the category is skipped, so the document
							// iterated first wins.
							if (exitsVideo(videoEntry.getAttributeValue("id"), getCategory(digiCategoryVideos,categoryEntry.getAttributeValue("id")))==false){
							newVideo.setID(videoEntry.getAttributeValue("id"));
							List <?> videoSettings = videoEntry.getChildren();
							Iterator <?> videoSettingsIterator= videoSettings.iterator();
							while(videoSettingsIterator.hasNext()){
								Element setting = (Element) videoSettingsIterator.next();							
								if (setting.getName().equals("title"))
									newVideo.setTitle(setting.getValue());
								else if (setting.getName().equals(DESCRIPTION))
									newVideo.setDescription(setting.getValue());
								else if (setting.getName().equals("duration"))
									newVideo.setDuration(setting.getValue());
								else if (setting.getName().equals("thumbnail"))
									newVideo.setImage(setting.getValue());
								else if (setting.getName().equals("url"))
									newVideo.setURL(setting.getValue());
								else if (setting.getName().equals(DATE))
									newVideo.setDate(setting.getValue());
							}
							newVideo.setType(DigiVideoPlugin.DIGI_CHANNEL_VIDEO);
							newVideo.setServer(documents.get(doc));
							getCategory(digiCategoryVideos,(categoryEntry.getAttributeValue("id"))).addItem(newVideo);
							// overWrite is false, so a video already marked as seen keeps that
							// state.
							DigiVideoPlugin.setVariable(newVideo.getID(),false,false);

							if (digiVideos.size()==videosNumber)
								break;
						}
					}
				}
			}

		}
		}	
		return true;
	}
	
	private void clearList(){
		for (int i=0;i<digiCategoryVideos.size();i++){
			for (int j=0;j<digiCategoryVideos.get(i).getSize();j++){
				((DigiVideoElement)digiCategoryVideos.get(i).getItems().get(j)).getImage().dispose();
			}
		}
		digiCategoryVideos.clear();
	}
	
	private boolean exitsCategory(String categoryId){
		for (int i=0;i<digiCategoryVideos.size();i++){
			if (digiCategoryVideos.get(i).getId().equals(categoryId))
				return true;
		}
		return false;
	}		
	
	/**
	 * Linear search by id that returns null when no category matches.
	 */
	private static VideoCategory getCategory(ArrayList<VideoCategory> items,String id){
		for (int i = 0;i<items.size();i++){
			if (items.get(i).getId().equals(id))
				return items.get(i);
		}		
		return null;
	}
	
	private static boolean selectedCategory(String categoryId){
		if(DigiVideoPlugin.getCategoriesVariable().indexOf("@@"+categoryId+"@@")==-1){
			return true;
		}
		return false;
	}	
	
	private boolean exitsVideo(String videoId,VideoCategory category){
		for (int i=0;i<category.getItems().size();i++){
			if (((DigiVideoElement)category.getItems().get(i)).getID().equals(videoId))
				return true;
		}
		return false;
	}
}
