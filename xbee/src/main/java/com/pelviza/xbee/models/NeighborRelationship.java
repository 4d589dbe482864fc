package com.pelviza.xbee.models;

/**
 * The relationship of a neighbor with the device that reports it (the 
 * relationship field of a ZigBee neighbor table entry).
 */
public enum NeighborRelationship {

	/**
	 * The ids are the codes of the relationship field.
	 */
	PARENT(0),
	CHILD(1),
	SIBLING(2),
	UNDETERMINED(3),
	PREVIOUS_CHILD(4);

	private final int id;

	NeighborRelationship(int id) {
		this.id = id;
	}

	/**
	 * Returns the relationship of the given code.
	 * 
	 * @param id The code.
	 * 
	 * @return The relationship, {@code null} for an unknown code.
	 */
	public static NeighborRelationship get(int id) {
		// Codes outside 0 to 4 give null, which callers must check.
		for (NeighborRelationship relationship : values())
			if (relationship.id == id)
				return relationship;
		return null;
	}
}
