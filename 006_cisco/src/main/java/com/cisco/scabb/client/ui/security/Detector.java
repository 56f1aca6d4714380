package com.cisco.scabb.client.ui.security;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * An anomaly detector: the traffic it applies to (IP ranges, TCP and UDP ports, each used when its flag
 * is set) and its {@link DetectorItem}s, one per attack it handles.
 */
public interface Detector extends EObject {

	String getName();

	void setName(String value);

	boolean isUseIpList();

	void setUseIpList(boolean value);

	/**
	 * TCP and UDP ports have separate flags and lists, so one can be in use without the other.
	 */
	boolean isUseTcpPorts();

	void setUseTcpPorts(boolean value);

	boolean isUseUdpPorts();

	void setUseUdpPorts(boolean value);

	/** The {@link com.lorsaza.apps.framework.commons.IPRange}s. */
	EList getIpList();

	/** The {@link com.lorsaza.apps.framework.commons.PortRange}s of TCP. */
	EList getTcpPorts();

	/** The {@link com.lorsaza.apps.framework.commons.PortRange}s of UDP. */
	EList getUdpPorts();

	/** The {@link DetectorItem}s. */
	EList getDetectorItems();
}
