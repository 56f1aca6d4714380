package com.cisco.scasbb.backend.classification;

import com.lorsaza.apps.framework.commons.PortRange;
import org.eclipse.emf.ecore.EObject;

/**
 * One signature, IP protocol and port range belonging to a protocol.
 */
public interface ProtocolElement extends EObject {

	Signature getSignature();

	void setSignature(Signature value);

	IPProtocol getIpProtocol();

	void setIpProtocol(IPProtocol value);

	PortRange getPortRange();

	void setPortRange(PortRange value);
}
