/*
 * Stand-in for the Remote System Explorer core (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.rse.internal.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.IPropertySet;
import org.eclipse.rse.core.model.ISystemRegistry;

/**
 * The system registry. Every change is written at once to a properties file with the keys
 * {@code host}, {@code host/set} and {@code host/set/property}.
 */
public class SystemRegistry implements ISystemRegistry {

	private final File file;
	private final ArrayList<Host> hosts = new ArrayList<Host>();

	public SystemRegistry(File file) {
		this.file = file;
		Properties props = new Properties();
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				log(e);
			}
		}
		// Sorted, so a host comes before its sets and a set before its properties.
		for (String key : new TreeSet<String>(props.stringPropertyNames())) {
			String[] parts = key.split("/", 3);
			Host host = (Host) createHost(parts[0], false);
			if (parts.length > 1) {
				PropertySet set = (PropertySet) host.createPropertySet(parts[1], false);
				if (parts.length > 2)
					set.properties.put(parts[2], props.getProperty(key));
			}
		}
	}

	@Override
	public synchronized IHost[] getHosts() {
		return hosts.toArray(new IHost[hosts.size()]);
	}

	@Override
	public IHost createHost(String hostName) {
		return createHost(hostName, true);
	}

	private synchronized IHost createHost(String hostName, boolean save) {
		for (Host host : hosts) {
			if (host.name.equals(hostName))
				return host;
		}
		Host host = new Host(hostName);
		hosts.add(host);
		if (save)
			save();
		return host;
	}

	@Override
	public synchronized void deleteHost(IHost host) {
		if (hosts.remove(host))
			save();
	}

	private synchronized void save() {
		Properties props = new Properties();
		for (Host host : hosts) {
			props.setProperty(host.name, "");
			for (PropertySet set : host.sets) {
				props.setProperty(host.name + "/" + set.name, "");
				for (Map.Entry<String, String> e : set.properties.entrySet())
					props.setProperty(host.name + "/" + set.name + "/" + e.getKey(), e.getValue());
			}
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, "Remote systems");
		} catch (IOException e) {
			log(e);
		}
	}

	private static void log(Throwable t) {
		Platform.getLog(SystemRegistry.class).log(new Status(IStatus.ERROR, "org.eclipse.rse.core", t.getMessage(), t));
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
			return createPropertySet(setName, true);
		}

		IPropertySet createPropertySet(String setName, boolean save) {
			synchronized (SystemRegistry.this) {
				for (PropertySet set : sets) {
					if (set.name.equals(setName))
						return set;
				}
				PropertySet set = new PropertySet(setName);
				sets.add(set);
				if (save)
					save();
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
				save();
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
