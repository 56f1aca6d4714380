package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.IPProtocol;

/**
 * The IPProtocol of the model; its features are kept by the EMF runtime.
 */
public class IPProtocolImpl extends BaseClassificationObjectImpl implements IPProtocol {

	/**
	 * The EClass set here makes the inherited features resolve against IPProtocol.
	 */
	protected IPProtocolImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getIPProtocol());
	}


}
