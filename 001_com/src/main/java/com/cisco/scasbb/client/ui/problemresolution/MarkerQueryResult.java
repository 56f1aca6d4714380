package com.cisco.scasbb.client.ui.problemresolution;

import java.util.Arrays;

/**
 * The attribute values that a MarkerQuery read from a marker; results with the same values are equal, which is
 * how the registry finds the generator registered for them.
 */
public class MarkerQueryResult {
	private final String[] values;

	public MarkerQueryResult(String[] values) {
		// The array is held as given; changing it afterwards changes the hash, so a result used as
		// a map key would no longer be found.
		this.values = values;
	}

	public String[] getValues() {
		return values;
	}

	public boolean equals(Object o) {
		return o instanceof MarkerQueryResult && Arrays.equals(values, ((MarkerQueryResult) o).values);
	}

	public int hashCode() {
		return Arrays.hashCode(values);
	}
}
