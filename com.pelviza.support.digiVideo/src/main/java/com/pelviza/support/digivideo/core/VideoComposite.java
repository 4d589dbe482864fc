/*
 * Adds one VideoComponent per video, from either an array or a list, to the container and then
 * lays it out; a null list only lays out the container.
 */
package com.pelviza.support.digivideo.core;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

public class VideoComposite {
	public VideoComposite(DigiVideoElement[] list, Composite container){
		if(list != null){
			for(DigiVideoElement digivideo: list){
				new VideoComponent(digivideo, container);
			}
		}		
		container.layout();
	}
	
	public VideoComposite(ArrayList<DigiVideoElement> list, Composite container){
		if(list != null){
			for(DigiVideoElement digivideo: list){
				new VideoComponent(digivideo, container);
			}
		}
		container.layout();
	}
}
