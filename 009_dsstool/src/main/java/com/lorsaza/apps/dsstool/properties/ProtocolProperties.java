/*
 * Exposes a Protocol model object to the property sheet as five properties: name, description and
 * id as text, plus the buddy protocol and protocol families chosen through selection dialogs. The
 * descriptors are built once in a static initializer. Their choice lists come from the default
 * ServiceConfig, which is imported on first use and kept in static fields shared by every
 * instance. Reads return strings or model values, with null turned into an empty string. Writes
 * convert editor results, such as selected protocol or family objects, into the names the Protocol
 * stores.
 */
package com.lorsaza.apps.dsstool.properties;

import com.cisco.scabb.servconf.mgmt.ServiceConfig;
import com.cisco.scabb.servconf.mgmt.ServiceConfigApi;
import com.lorsaza.apps.dsstool.model.Id;
import com.lorsaza.apps.dsstool.model.Name;
import com.lorsaza.apps.dsstool.model.Protocol;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.policy.ProtocolFamiliesManager;
import com.lorsaza.apps.engage.policy.ProtocolFamily;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ProtocolProperties implements IPropertySource {

	private static List scabbProtocols;
	private static ServiceConfig servConf;
	private static List scabbProtocolFamilies;
	private static SelectionDialogPropertyDescriptor familiesDescriptor;
	/**
	 * This array is declared above the static block, so it is already assigned when the block
	 * calls getScabbProtocolFamilies; if it were placed after the block it would still be null
	 * there.
	 */
	private static String[] EXCLUDE_PROTOCOL_FAMILIES = {"Packet Stream Pattern Based Protocols", "Bundled"};
	
	protected final Protocol protocol;

	protected static final String PROPERTY_NAME = "name";
	protected static final String PROPERTY_BUDDY = "buddy";
	protected static final String PROPERTY_ID = "id";
	protected static final String PROPERTY_FAMILIES = "families";
	protected static final String PROPERTY_DESCRIPTION = "description";

	private static final PropertyDescriptor[] PROPERTY_DESCRIPTORS;

	static {
		final SortablePropertyDescriptorFactory factory = SortablePropertyDescriptorFactory.newFactory();
		SelectionDialogPropertyDescriptor buddyDescriptor = new SelectionDialogPropertyDescriptor(PROPERTY_BUDDY, "Buddy Protocol");
		// Loading the choices here triggers the default config import during class initialization.
		// A failure there is rethrown as a RuntimeException, which Java reports as an
		// ExceptionInInitializerError.
		buddyDescriptor.setSelectionChoices(getScabbProtocols());
		buddyDescriptor.setEditable(true);
		familiesDescriptor = new SelectionDialogPropertyDescriptor(PROPERTY_FAMILIES, "Protocol Families");
		familiesDescriptor.setSelectionChoices(getScabbProtocolFamilies());
		familiesDescriptor.setMultipleSelectionAllowed(true);
		familiesDescriptor.setEditable(true);

		PROPERTY_DESCRIPTORS = new PropertyDescriptor[] {
			factory.createName(PROPERTY_NAME, "Protocol Name", "a"),
			factory.createText(PROPERTY_DESCRIPTION, "Protocol Description", "b"),
			factory.createPosInteger(PROPERTY_ID, "Protocol Id", "c"),
			factory.adapt(buddyDescriptor, "d"),	// Buddy Protocol
			factory.adapt(familiesDescriptor,"f")	// Protocol Families
		};

		// protocol group
		PROPERTY_DESCRIPTORS[0].setCategory("Basic");		// protocol name
		// Categories are set by array position, so reordering the array above also requires
		// updating these indices.
		PROPERTY_DESCRIPTORS[1].setCategory("Basic");		// protocol description
		PROPERTY_DESCRIPTORS[2].setCategory("Basic");		// protocol id
		PROPERTY_DESCRIPTORS[3].setCategory("Protocol Category");	// buddy protocol
		PROPERTY_DESCRIPTORS[4].setCategory("Protocol Category");	// families
	}

	public ProtocolProperties(Protocol protocol) {
		this.protocol = protocol;
	}

	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return PROPERTY_DESCRIPTORS;
	}

	public Object getPropertyValue(Object name) {
		Object val = null;
		if (name.equals(PROPERTY_NAME)) {
			val = protocol.getName().toString();
		} else if (name.equals(PROPERTY_DESCRIPTION)) {
			val = protocol.getDescription();
		} else if (name.equals(PROPERTY_ID)) {
			val = protocol.getId().toString();
		} else if (name.equals(PROPERTY_BUDDY)) {
			val = protocol.getBuddy();
		} else if (name.equals(PROPERTY_FAMILIES)) {
			val = protocol.getProtocolFamilies();
		}
		// Null model values come back as an empty string; for example, a protocol without a buddy
		// shows an empty cell.
		return val != null ? val : "";
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object name, Object value) {
		if (name.equals(PROPERTY_NAME)) {
			protocol.setName(new Name((String) value));
		} else if (name.equals(PROPERTY_DESCRIPTION)) {
			protocol.setDescription((String) value);
		} else if (name.equals(PROPERTY_ID)) {
			protocol.setId(new Id(Integer.parseInt((String) value)));
		} else if (name.equals(PROPERTY_BUDDY)) {
			// A null buddy leaves the current buddy untouched. A backend classification Protocol
			// picked in the dialog is reduced to its name before it is stored.
			if (value != null) {
				if (value instanceof com.cisco.scasbb.backend.classification.Protocol) {
					value = ((com.cisco.scasbb.backend.classification.Protocol) value).getName();
				}
				protocol.setBuddy((String) value);
			}
		} else if (name.equals(PROPERTY_FAMILIES)) {
			if (value instanceof ProtocolFamily) {
				value = ((ProtocolFamily) value).getName();
			} else if (value instanceof Object[]) {
				value = toCommaSeparatedString((Object[]) value, familiesDescriptor.getLabelProvider());
			}
			protocol.setProtocolFamilies((String) value);
		}
	}

	private Object toCommaSeparatedString(Object[] objects, ILabelProvider labelProvider) {
		// Null or empty input gives an empty string. The first label is appended before the loop,
		// so commas fall only between entries.
		if(objects == null || objects.length == 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		
		sb.append(labelProvider.getText(objects[0]));
		for (int i = 1; i < objects.length; i++) {
			sb.append(",");
			sb.append(labelProvider.getText(objects[i]));
		}
		return sb.toString();
	}

	public Protocol getProtcol() {
		return protocol;
	}
	
	protected static List getScabbProtocols() {
		// The list is cached in a static field, so it is fetched from the config only once per
		// class load.
		if(scabbProtocols != null) {
			return scabbProtocols;
		}
		ServiceConfig config;
		try {
			config = getDefaultServConf();
		} catch (ImportExportException e) {
			throw new RuntimeException(e);
		}
		return scabbProtocols = config.getProtocolList().getProtocols();
	}
	
	protected static List getScabbProtocolFamilies() {
		if(scabbProtocolFamilies != null) {
			return scabbProtocolFamilies;
		}

		// remove protocol families which are not applicable
		
		ServiceConfig config;
		try {
			config = getDefaultServConf();
		} catch (ImportExportException e) {
			throw new RuntimeException(e);
		}

		ProtocolFamiliesManager protocolFamiliesManager = config.getProtocolFamiliesManager();
		scabbProtocolFamilies = new ArrayList();
		// Families whose names match an entry in EXCLUDE_PROTOCOL_FAMILIES are skipped; the rest
		// are kept in the config's order.
		Set excludeFamiliesSet = new HashSet(Arrays.asList((Object[])EXCLUDE_PROTOCOL_FAMILIES));
		List families = protocolFamiliesManager.getProtocolFamilies().asList();
		for (Iterator iter = families.iterator(); iter.hasNext(); ) {
			ProtocolFamily f = (ProtocolFamily) iter.next();
			if(excludeFamiliesSet.contains(f.getName())) {
				continue ;
			}
			scabbProtocolFamilies.add(f);
		}
		return scabbProtocolFamilies;
	}
	
	private static ServiceConfig getDefaultServConf() throws ImportExportException {
		// Both choice lists share this single imported config, so the import runs again only if an
		// earlier call failed.
		if(servConf != null) {
			return servConf;
		}
		return servConf = ServiceConfigApi.importDefaultServConf();
	}
	
}
