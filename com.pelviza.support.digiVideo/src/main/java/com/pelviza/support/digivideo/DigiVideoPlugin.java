package com.pelviza.support.digivideo;

import com.pelviza.packagemanager.utils.KeysUtils;
import com.pelviza.support.digibar.utils.NCStoreVariables;
import com.pelviza.support.digivideo.core.DigiVideoElement;
import com.pelviza.support.digivideo.core.VideoCategory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class DigiVideoPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.pelviza.support.digiVideo";
	public static final String DIGIVIDEO_PLUGIN_FOLDER = "com.pelviza.support.digiVideo.store";
	//The installation path of ESP
	public static final String ESP_PATH = NCStoreVariables.findESPPath();
	//YouTube videos type
	public static final int YOUTUBE_VIDEO=0;
	//Digi Channel videos type
	public static final int DIGI_CHANNEL_VIDEO=1;
	public static final String YOUTUBE="YouTube";
	public static final String DIGI_CHANNEL="Digi Channel";
	//Digi videos file name
	public static String DIGI_VIDEO_XML = "Digi_video_list.xml";
	//Digi videos html page name
	private static final String DIGI_VIDEO_PHP_PAGE = "videos/DigiVideoChannel.php";
	//YouTube feed url
	private static final String feedUrl = "http://gdata.youtube.com/feeds/api/users/examplechannel/uploads";
	//Folder which stores all the variables associated to YouTube and Digi channel videos
	public static File VARIABLES_PATH = new File(ESP_PATH+"plugins" + File.separator+DIGIVIDEO_PLUGIN_FOLDER);
	static {
		// Runs at class load, so the folder exists before the properties file and the HTML pages
		// are written there. ESP_PATH must end with a separator, as none is added before
		// "plugins".
		if (!VARIABLES_PATH.exists()){
			VARIABLES_PATH.mkdirs();
		}
	}
	/**
	 * Despite the .bin name, this file holds java.util.Properties text.
	 */
	private static final String FILE_LOCATION= VARIABLES_PATH.getAbsolutePath()+File.separator+"videoList.bin";

	
	// The shared instance
	private static DigiVideoPlugin plugin;
	//The single instance of the list of video categories
	public static ArrayList<VideoCategory> digiVideoList = new ArrayList<VideoCategory>();
	//The single instance of the array of youtube videos
	public static DigiVideoElement [] youtubeVideoList = new DigiVideoElement[0];

	private static String[] keys;
	/**
	 * Set by the matching refresh on failure and reset at the start of each refresh.
	 */
	public static Boolean errorYoutubeConnection=false;
	public static Boolean errorDigiConnection=false;
	private static String errorYoutubeMessage="";
	private static String errorDigiMessage="";
	//The single instance of the Youtube video handler
	private static YoutubeVideosHandler videosHandler;
	//The single instance of the Digi video handler
	private static DigiServerVideosHandler digiVideosHandler;


	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Creates an IRunnableWithProgress to refresh the videos list
	 * 
	 * @return The created  IRunnableWithProgress
	 */
	public static IRunnableWithProgress RefreshRunnable(){
		// Refreshes only the YouTube list.
		final IRunnableWithProgress op= new IRunnableWithProgress() {        
			public void run( final IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException{
				monitor.beginTask("Searching videos...", IProgressMonitor.UNKNOWN);        	
				ResfreshYoutubeVideoList();
			}
		};
		return op;
	}
	
	/**
	 * Executes an IRunnableWithProgress
	 * @param op the IRunnableWithProgress to be executed
	 */
	public static void runWithProgress(final IRunnableWithProgress op)  {
		// syncExec blocks the caller until the progress dialog returns. The operation is forked
		// and cannot be cancelled.
		getStandardDisplay().syncExec(new Runnable(){
			public void run(){
				try {
					PlatformUI.getWorkbench().getProgressService().run(true, false, op);
				} catch (InvocationTargetException | InterruptedException e) {}
			}
		});
	}
	
	
	/**
	 * Checks if exists new youtube videos and stores them in a list
	 * 
	 * @return boolean TRUE if new videos exists, FALSE if not new videos exits
	 */
	public static boolean ResfreshYoutubeVideoList(){		
		// Errors are cleared first so a message from an earlier run does not outlive a successful
		// one.
		resetYoutubeErrorMessage();	
		boolean showAlert=false;
		// Created once and reused across refreshes.
		if (videosHandler==null)
			videosHandler = new YoutubeVideosHandler(feedUrl);    	

		// On failure youtubeVideoList keeps the previous videos.
		boolean success = videosHandler.refreshVideosList(10);
		if (success==false){
			DigiVideoPlugin.errorYoutubeConnection=true;
			DigiVideoPlugin.errorYoutubeMessage= videosHandler.getErrorMessage();
			return false;
		}
		youtubeVideoList = videosHandler.getVideosList(10);	
		showAlert=existNew(youtubeVideoList);
		return showAlert;
	}	

	/**
	 * Checks if exists new Digi channel videos and stores them in a list. First it obtains the all
	 * the known keys and repositories and stores them in a HashMap (path,value) and then calls the 
	 * parsing method pass this HashMap and the number of videos and generates a list o categories 
	 * and videos.
	 * 
	 * For each category present in the list checks if there exists new videos
	 * 
	 * @return boolean TRUE if new videos exists, FALSE if not new videos exits	
	 */
	public static boolean ResfreshDigiVideoList(){		
		// Errors are cleared first so a message from an earlier run does not outlive a successful
		// one. Sites are checked before license keys.
		resetDigiErrorMessage();
		boolean showAlert=false;
		HashMap<String,String> serverMap = new HashMap<String,String>();
		String[] sites =KeysUtils.getHttpSites();
		if (sites==null||sites.length==0)
		{
			DigiVideoPlugin.errorDigiConnection=true;
			DigiVideoPlugin.errorDigiMessage="There are not any configured Repositories. Click the 'Configuration' button and add them to the 'Notification Center > Repositories' page";
			return false;
		}
		keys =KeysUtils.get_file_keys();
		if (keys==null||keys.length==0)
		{
			DigiVideoPlugin.errorDigiConnection=true;
			DigiVideoPlugin.errorDigiMessage="There are not any configured License Keys. Click the 'Configuration' button and add them to the 'Notification Center > License Keys' page";
			return false;
		}			
		else{	
			for (int i=0;i<sites.length;i++){
				for (int j=0;j<keys.length;j++){
					String path=sites[i]+KeysUtils.get_file_key(keys[j]).getPath()+DIGI_VIDEO_XML;
					if (!serverMap.containsKey(path)){								
						serverMap.put(path, sites[i]);
					}
				}				
			}
		}

		if (digiVideosHandler==null)
			digiVideosHandler= new DigiServerVideosHandler();	
		// False only when no file was parsed. digiVideoList then keeps its previous contents.
		boolean success = digiVideosHandler.parseVideos(serverMap, 10);
		if (success==false){
			DigiVideoPlugin.errorDigiConnection=true;
			DigiVideoPlugin.errorDigiMessage=digiVideosHandler.getErrorMessage();
			return false;
		}

		// Some files failed but others were parsed, so the error is flagged and the list is still
		// updated.
		if (digiVideosHandler.getErrorMessage().equals("")==false){
			DigiVideoPlugin.errorDigiConnection=true;
			DigiVideoPlugin.errorDigiMessage=digiVideosHandler.getErrorMessage();
		}


		digiVideoList = digiVideosHandler.getCategoryList();	
		for (int i = 0;i<digiVideoList.size();i++){
			// No early exit. existNew must run for every category so that each new video gets its
			// flag.
			boolean aux=existNew(digiVideosHandler.getVideosList(digiVideoList.get(i).getItems(), 10));
			if (aux==true)
				showAlert=true;
		}

		return showAlert;
	}

	
	/**
	 * Resets the error message from Digi video connection
	 */
	private static void resetDigiErrorMessage(){
		errorDigiMessage="";
		errorDigiConnection=false;
	}

	/**
	 * Gets the error message from the Digi video connection
	 * @return String with the error message
	 */
	public static String getDigiErrorMessage(){
		return errorDigiMessage;
	}
	
	/**
	 * Resets the error message from YouTube connection
	 */
	private static void resetYoutubeErrorMessage(){
		errorYoutubeMessage="";
		errorYoutubeConnection=false;
	}

	/**
	 * Gets the error message from the YouTube connection
	 * @return String the error message
	 */
	public static String getYoutubeErrorMessage(){
		return errorYoutubeMessage;
	}
	
	/**
	 * Stores the seen state of a video, keyed by its ID. The variables are stored in a Properties file.
	 * 
	 * 
	 * @param id
	 * 				video ID	
	 * @param seen
	 * 				TRUE if the video was watched, FALSE if not
	 * @param overWrite
	 * 				TRUE to replace an already stored value
	 */
	public static void setVariable(String id, boolean seen,boolean overWrite){
		// Each call reads and rewrites the whole properties file. If loading fails, the properties
		// stay empty and the store below leaves only this one entry in the file.
		File f = new File(FILE_LOCATION);
		if (!f.exists()){
			createFile();
		}


		FileReader fr=null;
		Properties videoProperties=new Properties();
		try {
			fr = new FileReader(f);
			videoProperties.load(fr);
			fr.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		// With overWrite false an existing value is kept. The parser relies on this to register
		// ids without resetting their seen state.
		if (videoProperties.containsKey(id))
		{
			if (overWrite==true)
				videoProperties.setProperty(id, String.valueOf(seen));			
		}
		else
			videoProperties.setProperty(id, String.valueOf(seen));

		FileWriter fw=null;
		try {
			fw = new FileWriter(f);
			videoProperties.store(fw,"");
			fw.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
	
	/**
	 * Checks if exits a variable. If it is found, TRUE is returned if its value is "false"
	 * and FALSE if is "true". If the variable was not found, a new variable is created and returns FALSE.
	 * 
	 * @param id
	 * 				video ID	
	 * 
	 * @return boolean TRUE if the video was not watched, FALSE if the video was watched 
	 */
	public static boolean isNewVideo(String id){
		// An id seen for the first time is stored as unseen but reported as not new. A video
		// therefore counts as new only from a later refresh on, while still unwatched. Any stored
		// value other than "true" counts as new.
		File f = new File(FILE_LOCATION);
		if (!f.exists()){
			createFile();
		}

		FileReader fr = null;
		Properties videoProperties=new Properties();
		try {
			fr = new FileReader(f);
			videoProperties.load(fr);
			fr.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		if (videoProperties.containsKey(id))
		{
			if (videoProperties.getProperty(id).equals(String.valueOf(true)) )
				return false;
			else
				return true;
		}
		else
			setVariable(id,false,false);
		return false;
	}

	/**
	 * Creates a new file where video properties are going to be stored
	 */
	public static void createFile(){
		// A creation failure is ignored. The next read then finds no file and works on empty
		// properties.
		File f = new File(FILE_LOCATION);
		if (!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static DigiVideoPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Gets the Display of the workbench
	 * 
	 * @return Display The workbench Display
	 */
	public static Display getStandardDisplay(){
		// Valid only between start and stop. Otherwise getDefault returns null.
		return getDefault().getWorkbench().getDisplay();
	}

	/**
	 * Creates an HTML page associated to the passed id of the video with title and video
	 * specified by the attributes of the method.
	 * 
	 * @param id
	 * 				video ID	
	 * @param videoPath
	 * 				the path of the video
	 * @param title
	 * 				video tittle
	 * @return String with a File path ("file://....") indicating the path of the HTML created
	 */	
	public static String createYoutubeHtml(String id,String videoPath,String title){  
		FileWriter file=null;

		PrintWriter pw =null;
		try
		{
			// The file name is the video id. A YouTube page and a Digi page with the same id share
			// one file, and each call overwrites it. The URL below is returned even when writing
			// failed.
			file = new FileWriter(VARIABLES_PATH.getAbsolutePath()+File.separator+id+".html");
			pw = new PrintWriter(file);


			pw.println("<head><title>"+escapeHtml(title)+"</title></head>");
			pw.println("<body bgcolor=\"#000000\">");
			pw.println("<div ALIGN=CENTER><object\"" +
			">" +
			"</param>" +
			"<param name=\"allowFullScreen\" value=\"true\"></param>" +
			"<param name=\"autoStart\" value=\"true\"></param>" +
			"<param name=\"allowscriptaccess\" value=\"always\"></param>" +

			"<embed src=\""+escapeHtml(videoPath)+"\"" +
			" type=\"application/x-shockwave-flash\" allowscriptaccess=\"always\" allowfullscreen=\"true\" width=\"900\" height=\"450\"></embed></object></div>" 
			);
			pw.println("<body>");
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				if (null != file)
					file.close();
			}
			catch (Exception e2)
			{
			}
		}
		return "file://"+VARIABLES_PATH.getAbsolutePath()+File.separator+id+".html";
	}
	
	/**
	 * Creates an HTML page associated to the passed id of the video with title and video
	 * specified by the attributes of the method.
	 * 
	 * @param id
	 * 				video ID	
	 * @param videoPath
	 * 				the path of the video
	 * @param title
	 * 				video tittle
	 * @return String with a File path ("file://....") indicating the path of the HTML created
	 */
	public static String createDigiHtml(String id,String videoPath,String title){ 
		FileWriter file=null;

		PrintWriter pw=null;

		try{
			file = new FileWriter(VARIABLES_PATH.getAbsolutePath()+File.separator+id+".html");
			pw= new PrintWriter(file);

			pw.println("<head><title>"+escapeHtml(title) +"</title><script type=\"text/javascript\" src=\"http://www.vendor.example/includes2/swfobject.js\">"+"</script></head>");
			pw.println("<body bgcolor=\"#000000\">");
			pw.println("<div ALIGN=CENTER id=\"player\"></div>");
			pw.println("<script type=\"text/javascript\">");
			pw.println("var so = new SWFObject('http://www.vendor.example/assets/podcast/videoplayer.swf','mpl','900','450','9.0.124.0');");
			pw.println("so.addParam('allowscriptaccess','always');");
			pw.println("so.addParam('allowfullscreen','true');");
			pw.println("so.addParam('wmode','transparent');");
			// The path sits inside a single-quoted JavaScript string, hence escapeJavaScript
			// rather than escapeHtml.
			pw.println(" so.addVariable('file','"+escapeJavaScript(videoPath)+"');");
			pw.println("so.addVariable('skin','http://www.vendor.example/assets/podcast/snel.zip');");
			pw.println(" so.write('player');");
			pw.println("</script>");
			pw.println("<body>");
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				if (null != file)
					file.close();
			}
			catch (Exception e2)
			{
			}
		}
		return "file://"+VARIABLES_PATH.getAbsolutePath()+File.separator+id+".html";
	}

	/**
	 * Escapes the HTML special characters of a text to be written inside a page
	 */
	private static String escapeHtml(String text){
		if (text==null)
			return null;
		// & is replaced first so the entities added by the later replacements are not escaped
		// again. Single quotes are left as they are; values go only into element text or
		// double-quoted attributes.
		return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
	}

	/**
	 * Escapes a text to be written inside a JavaScript string literal of a page
	 */
	private static String escapeJavaScript(String text){
		if (text==null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()){
			if (c=='\\' || c=='\'' || c=='"' || c=='<' || c=='>' || c=='&' || c<0x20 || (int)c==0x2028 || (int)c==0x2029)
				sb.append(String.format("\\u%04x",(int)c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Creates the correspondent URL for a video of the Digi Channel from any of our servers
	 * 
	 * @param video
	 * 				video of the Digi Channel	
	 * @return The URL of the page showing the video
	 */
	public static String getDigiVideoWeb(DigiVideoElement video){
		return video.getServer()+DIGI_VIDEO_PHP_PAGE+"?video="+video.getURL()+"&title="+video.getTitle();

	}

	/**
	 * Returns a video included in a given list based on its ID
	 * 
	 * @param id
	 * 				video ID	
	 * @param list
	 * 			  list to check the video
	 * 
	 * @return DigiVideoElement with the video searched. NULL if the video was not found
	 */
	private static DigiVideoElement getVideo(String id, DigiVideoElement [] list)
	{
		// Linear scan that returns the first element with that id.
		for (DigiVideoElement digiVideo :list) {
			if (digiVideo.getID().equals(id))
				return digiVideo;

		}
		return null;
	}	
	
	/**
	 * Gets the state of the YouTube videos checkbox from the Eclipse preferences
	 * 
	 * @return boolean TRUE if check box is checked, FALSE if check box is NOT checked
	 */	
	public static boolean getYoutubeVariable(){
		// Needs the plugin to be started, since getDefault is null otherwise.
		IPreferenceStore store = DigiVideoPlugin.getDefault().getPreferenceStore();
		return store.getBoolean("youtubeSelected");
	}

	
	/**
	 * Gets the state of the Digi channel videos checkbox from the Eclipse preferences
	 * 
	 * @return boolean TRUE if check box is checked, FALSE if check box is NOT checked
	 */
	public static boolean getDigiChannelVariable(){
		IPreferenceStore store = DigiVideoPlugin.getDefault().getPreferenceStore();
		return store.getBoolean("digiChannelSelected");
	}
	
	/**
	 * Gets the String containing all the selected categories from the Eclipse preferences
	 * 
	 * @return String with all the categories
	 */
	public static String getCategoriesVariable(){
		IPreferenceStore store = DigiVideoPlugin.getDefault().getPreferenceStore();
		return store.getString("digiChannelcategories");
	}

	
	/**
	 * Marks the video as seen if it was watched
	 * 
	 * @param id
	 * 				video ID	
	 * @param list
	 * 			  Video array to find the video
	 * 
	 */
	public static void markAsSeen(String id,DigiVideoElement[] list){
		// Writes only when the video is found and still flagged new, so repeated calls do not
		// rewrite the file.
		if (getVideo(id,list)!=null&&getVideo(id,list).isNewVideo()){
			setVariable(id,true,true);
			getVideo(id,list).setNewVideo(false);
		}
	}
	
	/**
	 * Marks the video as seen if it was watched
	 * 
	 * @param video
	 * 			video to mark as seen
	 */
	public static void markAsSeen(DigiVideoElement video){
		// Unlike the array version, this always writes.
		setVariable(video.getID(),true,true);
		video.setNewVideo(false);
	}

	/**
	 * Flags as new every video of the list that was not watched yet
	 */
	private static boolean existNew(DigiVideoElement[] list){
		// Only sets flags and never clears them. Returns true if at least one video is new.
		boolean aux=false;
		for (DigiVideoElement digiVideo :list) {
			if (isNewVideo(digiVideo.getID())){
				digiVideo.setNewVideo(true);
				aux=true;
			}		
		}
		
		return aux;
	}
	
	/**
	 * True as soon as one child is flagged new. An empty list gives false.
	 */
	public boolean checkNewCategory(ArrayList<DigiVideoElement> childrens){
		for (int i = 0; i<childrens.size();i++){
			if (childrens.get(i).isNewVideo())
				return true;
		}
		return false;
	}

}
