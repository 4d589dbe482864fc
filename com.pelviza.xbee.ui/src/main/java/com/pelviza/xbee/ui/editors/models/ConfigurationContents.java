package com.pelviza.xbee.ui.editors.models;

import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.XBeeGraphicEditor;
import com.pelviza.xbee.ui.editors.dialogs.SelectDependenceDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * This class will keep a list of {@code AbstractXBeeComponent} objects.
 * <p>This data structure is used to describe the hierarchy of configurations
 * in the editor.</p>
 */
public class ConfigurationContents {

	// Constants.
	public static final String DEPENDENCE_TITLE = "Dependence Component for ";
	public static final String DEPENDENCE_MESSAGE_PART_1 = "Component ";
	public static final String DEPENDENCE_MESSAGE_PART_2 = " requires a ";
	public static final String DEPENDENCE_MESSAGE_PART_3 =" component to set some of its settings. Please, select from the list below the ";
	public static final String DEPENDENCE_MESSAGE_PART_4 = " component you want to use to fill the required settings:";

	// Variables.
	private HashMap<String, AbstractXBeeComponent> children;
	private XBeeGraphicEditor editor;

	/**
	 * Class constructor. Instantiates an {@code ConfigurationContents} 
	 * object with the given parameters.
	 * 
	 * @param editor {@code XBeeGraphicEditor} associated to this project.
	 * @param children {@code HashMap<String , AbstractXBeeComponent>} containing the children configurations 
	 * for this project. This parameter can be {@code null} if no children are set yet. 
	 */
	public ConfigurationContents(XBeeGraphicEditor editor, HashMap<String , AbstractXBeeComponent> children){
		this.editor = editor;
		this.children = children;
	}
	
	/**
	 * Sets the {@code ConfigurationContents} assigned to this object.
	 * 
	 * @param children {@code HashMap<String , AbstractXBeeComponent>} containing the children configurations 
	 * for this project. This parameter can be {@code null} if no children are set yet. 
	 */
	public void setChildren(HashMap<String , AbstractXBeeComponent> children){
		this.children = children;
	}

	/**
	 * Adds the provided {@code AbstractXBeeComponent} to the children vector.
	 * <p>Creates the vector if it was null.</p>
	 * <p>A child with the same name is replaced.</p>
	 * 
	 * @param child {@code AbstractXBeeComponent} to be added to the children vector.
	 */
	public void addChild(Object child){
		// The cast throws ClassCastException for anything that is not an AbstractXBeeComponent,
		// before the map is touched.
		AbstractXBeeComponent component = (AbstractXBeeComponent) child;

		// Create the children vector if it is not.
		if(children == null)
			children = new HashMap<String , AbstractXBeeComponent>(); 

		// Add the component.
		component.setConfigurationContent(this);
		// Children are keyed by name, so a component with a name already present replaces the old
		// entry. The component is linked back to this object before it is stored.
		if(!children.containsKey(component.getName()))
			children.put(component.getName(), component);
		else{
			children.remove(component.getName());
			children.put(component.getName(), component);
		}
	}

	/**
	 * Retrieves the {@code HashMap<String , AbstractXBeeComponent>} assigned to this object.
	 * <p>{@code HashMap<String , AbstractXBeeComponent>} is set as children.</p>
	 * 
	 * @return {@code HashMap<String , AbstractXBeeComponent>} containing the children configurations. 
	 */
	public HashMap<String , AbstractXBeeComponent> getChildren(){
		// Lazily creates the map so callers always get a non-null map. The map itself is returned,
		// so changes made by callers change this object's children.
		if(children == null)
			children = new HashMap<String , AbstractXBeeComponent>(); 

		return children;
	}

	/**
	 * Retrieves a child object with the given name.
	 * 
	 * @param name {@code String} containing the name of the child object to be retrieved.
	 * 
	 * @return {@code Object} containing the child with the given name, {@code null} otherwise. 
	 */
	public Object getChild(String name){
		if(children != null && children.containsKey(name))
			return children.get(name);
		else
			return null;
	}

	/**
	 * Removes from the children vector the {@code AbstractXBeeComponent} 
	 * object with the given name.
	 * 
	 * @param name {@code String} containing the name of the object to 
	 * be removed.
	 */
	public void removeChild(String name){
		if(children != null && children.containsKey(name))
			children.remove(name);
	}

	/**
	 * Removes all the elements stored in the children vector.
	 */
	public void clearChildren(){
		if(children != null)
			children.clear();
	}
	
	/**
	 * Returns the {@code XBeeGraphicEditor} associated to this {@code ConfigurationContents}.
	 * 
	 * @return {@code XBeeGraphicEditor} associated to this {@code ConfigurationContents}.
	 */
	public XBeeGraphicEditor getEditor(){
		return editor;
	}

	/**
	 * Returns the number of elements stored.
	 * 
	 * @return Integer indicating the number of elements stored.
	 */
	public int getSize(){
		if(children != null)
			return children.size();
		else
			return 0;
	}
	
	/**
	 * Moves the selected element up to the position just before it.
	 * 
	 * @param component {@code AbstractXBeeComponent} to move up.
	 * 
	 * @see AbstractXBeeComponent#getPosition()
	 */
	public void moveElementUp(AbstractXBeeComponent component){
		// Positions are stored on the components, not given by the map order. Moving up swaps this
		// position with the component at position - 1. Nothing happens at position 0 or when no
		// component holds position - 1.
		int position = component.getPosition();
		if(position > 0){
			// Assumes children is not null; an unset map throws NullPointerException here.
			Set<String> keys = children.keySet();
			Iterator<String> it = keys.iterator();
			while(it.hasNext()){
				AbstractXBeeComponent myComponent = children.get(it.next());
				if(myComponent.getPosition() == position - 1){
					myComponent.setPosition(position);
					component.setPosition(position - 1);
					// Removing and re-putting under the same key leaves the map contents
					// unchanged; the swap itself is done by the two setPosition calls.
					children.remove(component.getName());
					children.put(component.getName(), component);
					break;
				}
			}
		}
	}
	
	/**
	 * Moves the selected element down to the position just after it.
	 * 
	 * @param component {@code AbstractXBeeComponent} to move down.
	 * 
	 * @see AbstractXBeeComponent#getPosition()
	 */
	public void moveElementDown(AbstractXBeeComponent component){
		int position = component.getPosition();
		// The upper bound is size - 1, so this relies on positions being 0..size-1.
		// organizePositions restores that range.
		if(position < getSize() - 1){
			Set<String> keys = children.keySet();
			Iterator<String> it = keys.iterator();
			while(it.hasNext()){
				AbstractXBeeComponent myComponent = children.get(it.next());
				if(myComponent.getPosition() == position + 1){
					myComponent.setPosition(position);
					component.setPosition(position + 1);
					children.remove(component.getName());
					children.put(component.getName(), component);
					break;
				}
			}
		}
	}
	
	/**
	 * Verifies that there is at least one element with the given driver.
	 * 
	 * @param id {@code String} containing the ID of the driver class to search.
	 * 
	 * @return {@code true} if an element containing the provided driver is found. 
	 */
	public boolean checkDriverExists(String id){
		// Compares IDs without regard to case, unlike findPossibleElements, which uses an exact
		// match. A null id or a null children map throws NullPointerException.
		Set<String> keys = children.keySet();
		Iterator<String> it = keys.iterator();
		while(it.hasNext()){
			AbstractXBeeComponent element = children.get(it.next());
			if(element.getID().toLowerCase().equals(id.toLowerCase())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Finds all the elements with the given driver.
	 * 
	 * @param driver {@code String} containing the ID of the driver class to search.
	 * 
	 * @return {@code ArrayList<AbstractXBeeComponent>} containing all the possible 
	 * elements with the provided driver.
	 */
	public ArrayList<AbstractXBeeComponent> findPossibleElements(String driver){
		ArrayList<AbstractXBeeComponent> possibleElements = 
				new ArrayList<AbstractXBeeComponent>();
		
		Set<String> keys = children.keySet();
		Iterator<String> it = keys.iterator();
		while(it.hasNext()){
			AbstractXBeeComponent device = children.get(it.next());
			// The match is case-sensitive. An element counts only if its ID equals the driver
			// string exactly.
			if(device.getID().equals(driver)){
				possibleElements.add(device);
			}
		}
		return possibleElements;
	}
	
	/**
	 * Assigns a dependence to an {@code AbstractXBeeComponent} element. 
	 * The parameter {@code Dependence} contains the driver of the element 
	 * that we need to find.
	 * 
	 * If more than one element with the same driver has been found, 
	 * this method opens a {@code SelectDependenceDialog} to allow the 
	 * user to select which element to use.
	 * 
	 * @return {@code true} if the dependence has been associated
	 * correctly.
	 * 
	 * @see AbstractXBeeComponent
	 * @see Dependence
	 * @see SelectDependenceDialog
	 */
	public boolean associateDependence(Dependence dependence){
		ArrayList<AbstractXBeeComponent> possibleElements = 
				findPossibleElements(dependence.getDependenceElementID());
		
		// With no candidate, the dependence stays unassociated and false is returned. With exactly
		// one candidate, it is taken without asking the user.
		if(possibleElements.size() == 0){
			return false;
		}
		else if(possibleElements.size() == 1){
			dependence.setAssociatedElement(possibleElements.get(0));
		}
		else{
			// The dialog is shown only for two or more candidates. All candidates share one
			// driver, so the label of the first one names the required type.
			SelectDependenceDialog dialog = new SelectDependenceDialog(
					new Shell(), 
					possibleElements, 
					DEPENDENCE_TITLE + dependence.getOwnerElement().getName(),
					DEPENDENCE_MESSAGE_PART_1 + dependence.getOwnerElement().getName() +
						DEPENDENCE_MESSAGE_PART_2 + possibleElements.get(0).getLabel() + 
						DEPENDENCE_MESSAGE_PART_3 + possibleElements.get(0).getLabel() +
						DEPENDENCE_MESSAGE_PART_4);

			// Open dialog.
			if(dialog.open() != Dialog.OK)
				return false;
			
			// Dependence associated correctly.
			AbstractXBeeComponent selectedElement = dialog.getSelectedElement();
			dependence.setAssociatedElement(selectedElement);
		}
		
		return true;
	}
	
	/**
	 * Finds the first elements' free name and returns it as a String.
	 * 
	 * @param element {@link AbstractXBeeComponent} to find a free name for.
	 * 
	 * @return A String containing the element first free name available.
	 */
	public String getFirstElementFreeName(AbstractXBeeComponent element){
		// name always starts empty, so the default name of the component registered for this
		// driver is always used.
		String name = "", driver = element.getID();

		// Check name.
		if(name.length() == 0)
			name = XBeeUIPlugin.getComponentFromDriver(driver, editor.getProject()).getDefaultName();
		
		// Create the element name.
		for(int i = 0; i < 999; i++)
			if(children == null || !children.containsKey(name + i))
				return (name + i);

		// Returned only when all 999 suffixed names are taken.
		return "unknown";
	}
	
	/**
	 * Returns the last element position of the children vector.
	 * 
	 * @return Integer containing the last element position.
	 * 
	 * @see AbstractXBeeComponent#getPosition()
	 */
	public int getLastElementPosition(){
		// The next free position equals the child count, which holds only while positions run
		// 0..size-1.
		return getSize();
	}
	
	/**
	 * Reorganize all the elements positions.
	 */
	public void organizePositions(){
		// Renumbers positions to 0..n-1 while keeping their relative order. For example, positions
		// {2, 5, 9} become {0, 1, 2}. This closes gaps left by removals.
		HashMap<String, AbstractXBeeComponent> elements = getChildren();
		AbstractXBeeComponent temp;
		ArrayList<Integer> positions = new ArrayList<Integer>();
		if (elements != null){
			Set<String> keys = elements.keySet();
			Iterator<String> it = keys.iterator();
			while(it.hasNext()){
				positions.add(elements.get(it.next()).getPosition());
			}
			Collections.sort(positions);
			// Each pass renames only the first component still holding positions.get(i). A
			// component already renumbered to i cannot match a later, larger old value, except
			// when an old value equals a new index already handed out. Duplicate positions
			// collapse onto the first match.
			for(int i = 0; i < positions.size(); i++){
				keys = elements.keySet();
				it = keys.iterator();
				while(it.hasNext()){
					temp = elements.get(it.next());
					if(temp.getPosition() == positions.get(i)){
						temp.setPosition(i);
						break;
					}
				}
			}
		}
	}
}
