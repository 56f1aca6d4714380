package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.IPProtocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.lorsaza.apps.framework.commons.PortRange;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * The ProtocolElement of the model; its features are kept by the EMF runtime.
 */
public class ProtocolElementImpl extends DynamicEObjectImpl implements ProtocolElement {

	protected ProtocolElementImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getProtocolElement());
	}

	/**
	 * A protocol element pairs a signature, an IP protocol and a port range. Each getter resolves
	 * a proxy before returning it.
	 */
	public Signature getSignature() {
		return (Signature) eGet(ClassificationPackage.eINSTANCE.getProtocolElement_Signature(), true);
	}

	public void setSignature(Signature value) {
		eSet(ClassificationPackage.eINSTANCE.getProtocolElement_Signature(), value);
	}

	public IPProtocol getIpProtocol() {
		return (IPProtocol) eGet(ClassificationPackage.eINSTANCE.getProtocolElement_IpProtocol(), true);
	}

	public void setIpProtocol(IPProtocol value) {
		eSet(ClassificationPackage.eINSTANCE.getProtocolElement_IpProtocol(), value);
	}

	/**
	 * PortRange is a framework type, not a model class, and is stored as the whole value of this
	 * feature.
	 */
	public PortRange getPortRange() {
		return (PortRange) eGet(ClassificationPackage.eINSTANCE.getProtocolElement_PortRange(), true);
	}

	public void setPortRange(PortRange value) {
		eSet(ClassificationPackage.eINSTANCE.getProtocolElement_PortRange(), value);
	}
}
