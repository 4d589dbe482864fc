package com.pelviza.xbee;

import com.pelviza.xbee.models.XBee16BitAddress;

/**
 * An entry of a ZigBee route table.
 */
public class Route {

	/**
	 * The status of a route (the status field of a route table entry).
	 */
	public enum RouteStatus {
		/**
		 * These are the codes carried in the status field, and get maps them back.
		 */
		ACTIVE(0),
		DISCOVERY_UNDERWAY(1),
		DISCOVERY_FAILED(2),
		INACTIVE(3),
		VALIDATION_UNDERWAY(4);

		private final int id;

		RouteStatus(int id) {
			this.id = id;
		}

		/**
		 * Returns the status of the given code.
		 * 
		 * @param id The code.
		 * 
		 * @return The status, {@code null} for an unknown code.
		 */
		public static RouteStatus get(int id) {
			// A linear search over the five values. Any other code gives null, and the constructor
			// accepts a null status without checking.
			for (RouteStatus status : values())
				if (status.id == id)
					return status;
			return null;
		}
	}

	/**
	 * All fields are final and set once. The address objects are kept as passed.
	 */
	private final XBee16BitAddress destination;
	private final RouteStatus status;
	private final boolean memoryConstrained;
	private final boolean manyToOne;
	private final boolean routeRecordRequired;
	private final XBee16BitAddress nextHop;

	/**
	 * Class constructor. Instantiates a new {@code Route}.
	 * 
	 * @param destination The 16-bit address of the destination.
	 * @param status The status of the route.
	 * @param memoryConstrained Whether the destination is memory constrained.
	 * @param manyToOne Whether the destination is a many-to-one concentrator.
	 * @param routeRecordRequired Whether a route record is required.
	 * @param nextHop The 16-bit address of the next hop.
	 */
	public Route(XBee16BitAddress destination, RouteStatus status, boolean memoryConstrained, 
			boolean manyToOne, boolean routeRecordRequired, XBee16BitAddress nextHop) {
		this.destination = destination;
		this.status = status;
		this.memoryConstrained = memoryConstrained;
		this.manyToOne = manyToOne;
		this.routeRecordRequired = routeRecordRequired;
		this.nextHop = nextHop;
	}

	public XBee16BitAddress getDestination() {
		return destination;
	}

	public RouteStatus getStatus() {
		return status;
	}

	public boolean isMemoryConstrained() {
		return memoryConstrained;
	}

	public boolean isManyToOne() {
		return manyToOne;
	}

	public boolean isRouteRecordRequired() {
		return routeRecordRequired;
	}

	public XBee16BitAddress getNextHop() {
		return nextHop;
	}
}
