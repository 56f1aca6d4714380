package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.lorsaza.apps.framework.commons.IPRange;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * The ZoneItem of the model; its features are kept by the EMF runtime.
 */
public class ZoneItemImpl extends DynamicEObjectImpl implements ZoneItem {

	protected ZoneItemImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getZoneItem());
	}

	/**
	 * The IPv4 range, the ASNO and the IPv6 address are separate features. The latter two are kept
	 * as strings and are not parsed here.
	 */
	public IPRange getIpRange() {
		return (IPRange) eGet(ClassificationPackage.eINSTANCE.getZoneItem_IpRange(), true);
	}

	public void setIpRange(IPRange value) {
		eSet(ClassificationPackage.eINSTANCE.getZoneItem_IpRange(), value);
	}

	public String getASNO() {
		return (String) eGet(ClassificationPackage.eINSTANCE.getZoneItem_ASNO(), true);
	}

	public void setASNO(String value) {
		eSet(ClassificationPackage.eINSTANCE.getZoneItem_ASNO(), value);
	}

	public String getIpv6Address() {
		return (String) eGet(ClassificationPackage.eINSTANCE.getZoneItem_Ipv6Address(), true);
	}

	public void setIpv6Address(String value) {
		eSet(ClassificationPackage.eINSTANCE.getZoneItem_Ipv6Address(), value);
	}
}
