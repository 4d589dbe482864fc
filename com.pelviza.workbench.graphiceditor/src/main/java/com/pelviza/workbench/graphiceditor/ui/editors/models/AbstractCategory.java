package com.pelviza.workbench.graphiceditor.ui.editors.models;

import com.pelviza.workbench.graphiceditor.ui.editors.AbstractGraphicEditor;

import java.util.ArrayList;

/**
 * A category of the elements tree: the list of elements it holds, in position order, and the
 * categories below it.
 */
public abstract class AbstractCategory {

	protected AbstractGraphicEditor editor;
	/**
	 * List order is insertion order. The order by position lives in each element's position field;
	 * organizePositions and the move methods change only those fields, never this list.
	 */
	protected ArrayList<AbstractElement> elements = new ArrayList<AbstractElement>();
	protected ArrayList<AbstractCategory> categories = new ArrayList<AbstractCategory>();
	private String name = "";
	private boolean enabled = true;

	public AbstractCategory() {
	}

	public AbstractCategory(AbstractGraphicEditor editor) {
		this.editor = editor;
	}

	public AbstractCategory(AbstractGraphicEditor editor, String name, boolean enabled) {
		this(editor);
		this.name = name;
		this.enabled = enabled;
	}

	public AbstractCategory(AbstractGraphicEditor editor, String name, boolean enabled,
			ArrayList<AbstractCategory> childCategories, ArrayList<AbstractElement> elementsList) {
		this(editor, name, enabled);
		// The given lists are kept, not copied, so later changes made by the caller show up in the
		// category.
		if (childCategories != null)
			categories = childCategories;
		if (elementsList != null)
			setChildren(elementsList);
	}

	public AbstractGraphicEditor getEditor() {
		return editor;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public ArrayList<AbstractCategory> getCategories() {
		return categories;
	}

	public boolean hasCategories() {
		return categories.size() > 0;
	}

	/**
	 * Returns the elements of the category (never {@code null}).
	 * 
	 * @return The list of elements.
	 */
	public ArrayList<AbstractElement> getElements() {
		// This is the live list. Adding through it skips the name check and the category link that
		// addElement provides.
		return elements;
	}

	public boolean hasElements() {
		return elements.size() > 0;
	}

	public int getSize() {
		return elements.size();
	}

	/**
	 * Replaces the elements of the category.
	 * 
	 * @param children The new elements; {@code null} empties the category.
	 */
	public void setChildren(ArrayList<AbstractElement> children) {
		// Every adopted element is pointed at this category. A null argument leaves an empty list,
		// never null.
		elements = children != null ? children : new ArrayList<AbstractElement>();
		for (AbstractElement element : elements)
			element.setCategory(this);
	}

	/**
	 * Returns the element with the given name.
	 * 
	 * @param name The name of the element.
	 * @return The element, {@code null} if the category has none with that name.
	 */
	public AbstractElement getElement(String name) {
		for (AbstractElement element : elements) {
			if (element.getName().equals(name))
				return element;
		}
		return null;
	}

	public boolean hasElement(String name) {
		return getElement(name) != null;
	}

	/**
	 * Adds an element to the category; an element with the same name is replaced.
	 * 
	 * @param element The element to add.
	 */
	public void addElement(AbstractElement element) {
		// Removing by name first keeps names unique within the category. The position of the
		// element is not touched here.
		removeElement(element.getName());
		element.setCategory(this);
		elements.add(element);
	}

	/**
	 * Removes the element with the given name.
	 * 
	 * @param name The name of the element.
	 */
	public void removeElement(String name) {
		AbstractElement element = getElement(name);
		if (element != null)
			elements.remove(element);
	}

	/**
	 * Either removal leaves the element's category reference as it was.
	 */
	public void removeElement(AbstractElement element) {
		elements.remove(element);
	}

	/**
	 * Returns the first name, made of the default name of the element and a number, that no
	 * element of the category has.
	 * 
	 * @param element The element to name.
	 * @return The free name, for example {@code led2}.
	 */
	public String getFirstElementFreeName(AbstractElement element) {
		// Example: base led with elements led0 and led1 gives led2. Without a default name the
		// label is the base. When led0 to led998 are all taken, the fixed name unknown is
		// returned.
		String name = element.getDefaultName() != null ? element.getDefaultName() : element.getLabel();
		for (int i = 0; i < 999; i++) {
			if (!hasElement(name + i))
				return name + i;
		}
		return "unknown";
	}

	/**
	 * Returns the position a new element takes: after the last one.
	 * 
	 * @return The position.
	 */
	public int getLastElementPosition() {
		// This equals the size, so with positions 0 to n-1 the new element comes right after the
		// last one: three elements at 0, 1, 2 give 3.
		return getSize();
	}

	/**
	 * Numbers the positions of the elements from 0, keeping their order.
	 */
	public void organizePositions() {
		ArrayList<AbstractElement> sorted = new ArrayList<AbstractElement>(elements);
		// The copy is sorted so the list itself keeps its order. The sort is stable, so elements
		// with equal positions keep their list order. Example: list positions 4, 0, 7 become 1, 0,
		// 2.
		sorted.sort((first, second) -> Integer.compare(first.getPosition(), second.getPosition()));
		for (int i = 0; i < sorted.size(); i++)
			sorted.get(i).setPosition(i);
	}

	/**
	 * Moves the element one position up, swapping it with the element before it.
	 * 
	 * @param element The element to move.
	 */
	public void moveElementUp(AbstractElement element) {
		// At position 0 no element holds -1, so nothing moves.
		swapPositions(element, element.getPosition() - 1);
	}

	/**
	 * Moves the element one position down, swapping it with the element after it.
	 * 
	 * @param element The element to move.
	 */
	public void moveElementDown(AbstractElement element) {
		// At the last position no element holds the next one, so nothing moves.
		swapPositions(element, element.getPosition() + 1);
	}

	private void swapPositions(AbstractElement element, int newPosition) {
		for (AbstractElement other : elements) {
			// This relies on each position being held by one element, as organizePositions leaves
			// them. The first other element found at the target position takes the moved element's
			// old position.
			if (other != element && other.getPosition() == newPosition) {
				other.setPosition(element.getPosition());
				element.setPosition(newPosition);
				return;
			}
		}
	}

	/**
	 * Checks whether the category holds an element with the given ID.
	 * 
	 * @param id The element ID.
	 * @return {@code true} if there is one.
	 */
	public abstract boolean checkIdExists(String id);

	/**
	 * Associates the dependence with the element of the category it depends on.
	 * 
	 * @param dependence The dependence to associate.
	 * @return {@code true} if the dependence has been associated.
	 */
	public abstract boolean associateDependence(Dependence dependence);
}
