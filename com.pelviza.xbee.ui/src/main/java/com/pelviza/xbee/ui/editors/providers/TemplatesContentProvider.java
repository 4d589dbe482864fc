package com.pelviza.xbee.ui.editors.providers;

import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.ComplexXBeeComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content provider for the XBee component templates.
 */

public class TemplatesContentProvider implements ITreeContentProvider {
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object data) 
	{
		// Any input other than a HashMap yields null rather than an empty array.
		if(data == null || !(data instanceof HashMap<?,?>))
			return null;
		// The values are taken to be components; this unchecked cast does not check each entry.
		HashMap<String, ?> components = (HashMap<String, AbstractXBeeComponent>)data;
		Object [] retObjects = new Object[components.size()];
		Set<String> ids = components.keySet();
		Iterator<String> it = ids.iterator();
		int i = 0;
		// The array is sized to the map and filled once per key. Top-level order follows HashMap
		// iteration, so it is not sorted and may differ between maps.
		while(it.hasNext()){
			String id = it.next();
			retObjects[i++] = components.get(id);
		}
		return retObjects;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldData, Object newData) 
	{
		// Do nothing here as the caller will assign a proper data to the viewer;
	}

	/* (non-Javadoc)
	 * Dispose does not need to be implemented in our implementation as the 
	 * enclosing objects handle proper disposition of objects.
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose() {
		//TODO: Dispose anything if required
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	@Override
	public Object[] getChildren(Object parentElement) 
	{
		// Only complex components have children; every other element gets null.
		if(parentElement instanceof ComplexXBeeComponent) {
			ArrayList<AbstractXBeeComponent> retObjects = ((ComplexXBeeComponent)parentElement).getComponents();
			Object [] retArrayObjects = new Object[retObjects.size()];
			int i = 0;
			for(AbstractXBeeComponent ret : retObjects){
				retArrayObjects[i++] = ret;
			}
			return retArrayObjects;
		}
		else
			return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	@Override
	public Object getParent(Object atomicElement) 
	{
		// if the element is an abstract XBee component, return it's parent.
		if(atomicElement instanceof AbstractXBeeComponent)
			return ((AbstractXBeeComponent)atomicElement).getParent(); 
		else // otherwise return null
			return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(Object atomicElement) 
	{
		// This uses hasComponents, which must agree with getChildren returning a non-empty list,
		// or the tree shows expand arrows that open onto nothing.
		if(atomicElement instanceof ComplexXBeeComponent)
			return ((ComplexXBeeComponent)atomicElement).hasComponents();
		else
			return false;
	}

}
