package com.lorsaza.management.framework.flowfilter;

import java.io.Serializable;

/**
 * A counter is in the default state whenever it is disabled, whatever its unit and name.
 */
public class Counter implements Serializable {
	private static final long serialVersionUID = 4556567621179385060L;

	// The policy of this action in the flow filter, initialized to the default
	// policy
	protected boolean enabled = false;
	// COUNT_BYTES or COUNT_PACKETS
	protected int unit;
	// A user given name referring to a counter instance in the hardware.
	protected String name;

	public final static int COUNT_BYTES = 0;
	public final static int COUNT_PACKETS = 1;

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean e) {
		this.enabled = e;
	}

	public int getUnit() {
		return unit;
	}

	/**
	 * Unit is stored without checking against COUNT_BYTES or COUNT_PACKETS.
	 */
	public void setUnit(int u) {
		this.unit = u;
	}

	public String getName() {
		return name;
	}

	public void setName(String n) {
		this.name = n;
	}

	public boolean isDefault() {
		return !enabled;
	}

}
