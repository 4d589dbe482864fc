/*
 * Stand-in for the Remote System Explorer core (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.rse.internal.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.IPropertySet;
import org.eclipse.rse.core.model.ISystemRegistry;

/**
 * The system registry: the hosts of this session, with their property sets.
 */
public class SystemRegistry implements ISystemRegistry {

	private final ArrayList<Host> hosts = new ArrayList<Host>();

	@Override
	public synchronized IHost[] getHosts() {
		return hosts.toArray(new IHost[hosts.size()]);
	}

	@Override
	public synchronized IHost createHost(String hostName) {
		for (Host host : hosts) {
			if (host.name.equals(hostName))
				return host;
		}
		Host host = new Host(hostName);
		hosts.add(host);
		return host;
	}

	@Override
	public synchronized void deleteHost(IHost host) {
		hosts.remove(host);
	}

	private class Host implements IHost {

		private final String name;
		private final ArrayList<PropertySet> sets = new ArrayList<PropertySet>();

		Host(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public IPropertySet[] getPropertySets() {
			synchronized (SystemRegistry.this) {
				return sets.toArray(new IPropertySet[sets.size()]);
			}
		}

		@Override
		public IPropertySet createPropertySet(String setName) {
			synchronized (SystemRegistry.this) {
				for (PropertySet set : sets) {
					if (set.name.equals(setName))
						return set;
				}
				PropertySet set = new PropertySet(setName);
				sets.add(set);
				return set;
			}
		}
	}

	private class PropertySet implements IPropertySet {

		private final String name;
		private final Map<String, String> properties = new LinkedHashMap<String, String>();

		PropertySet(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void addProperty(String key, String value) {
			synchronized (SystemRegistry.this) {
				properties.put(key, value);
			}
		}

		@Override
		public String getPropertyValue(String key) {
			synchronized (SystemRegistry.this) {
				return properties.get(key);
			}
		}
	}
}
