package com.cisco.scasbb.backend.classification;

import com.lorsaza.apps.framework.commons.IPRange;
import org.eclipse.emf.ecore.EObject;

/**
 * One entry of a zone, holding an IP range, an ASNO and an IPv6 address.
 */
public interface ZoneItem extends EObject {

	IPRange getIpRange();

	void setIpRange(IPRange value);

	String getASNO();

	void setASNO(String value);

	String getIpv6Address();

	void setIpv6Address(String value);
}
