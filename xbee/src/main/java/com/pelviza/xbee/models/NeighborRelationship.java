package com.pelviza.xbee.models;

/**
 * The relationship of a neighbor with the device that reports it (the 
 * relationship field of a ZigBee neighbor table entry).
 */
public enum NeighborRelationship {

	PARENT(0, "Parent"),
	CHILD(1, "Child"),
	SIBLING(2, "Sibling"),
	UNDETERMINED(3, "None of the above"),
	PREVIOUS_CHILD(4, "Previous child");

	private final int id;
	private final String description;

	NeighborRelationship(int id, String description) {
		this.id = id;
		this.description = description;
	}

	/**
	 * Returns the relationship code.
	 * 
	 * @return The code.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Returns the description of the relationship.
	 * 
	 * @return The description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the relationship of the given code.
	 * 
	 * @param id The code.
	 * 
	 * @return The relationship, {@code null} for an unknown code.
	 */
	public static NeighborRelationship get(int id) {
		for (NeighborRelationship relationship : values())
			if (relationship.id == id)
				return relationship;
		return null;
	}
}
