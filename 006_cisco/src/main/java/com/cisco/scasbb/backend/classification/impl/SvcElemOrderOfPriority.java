package com.cisco.scasbb.backend.classification.impl;

/**
 * The order in which the classification weighs the zone, the flavor and the protocol of a
 * service element when several elements match one flow: an element that names the first part
 * wins over one that does not, then the second part decides, then the third. The advanced option
 * GT_CLS_CLASSIFICATION_PRIORITIES_ORDER holds one of the descriptions; its stored value is the
 * position in this declaration order.
 */
public enum SvcElemOrderOfPriority {

	/**
	 * Do not reorder or insert constants. The stored option value is the position, so moving a
	 * constant changes the meaning of saved values.
	 */
	ZONE_FLAVOR_PROTOCOL("Zone-Flavor-Protocol"),
	ZONE_PROTOCOL_FLAVOR("Zone-Protocol-Flavor"),
	FLAVOR_ZONE_PROTOCOL("Flavor-Zone-Protocol"),
	FLAVOR_PROTOCOL_ZONE("Flavor-Protocol-Zone"),
	PROTOCOL_ZONE_FLAVOR("Protocol-Zone-Flavor"),
	PROTOCOL_FLAVOR_ZONE("Protocol-Flavor-Zone");

	private final String desc;

	private SvcElemOrderOfPriority(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * @return the order with the given description, or null if there is none
	 */
	public static SvcElemOrderOfPriority findByDesc(String desc) {
		// The match is exact and case-sensitive. A null desc yields null, because equals(null) is
		// false.
		for (SvcElemOrderOfPriority order : values()) {
			if (order.desc.equals(desc)) {
				return order;
			}
		}
		return null;
	}
}
