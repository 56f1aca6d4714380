package com.cisco.scasbb.client.ui.problemresolution;

import java.util.Arrays;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

/**
 * Asks a marker for the values of some attributes: a marker of the query's type (any type when it is null)
 * that has all of them yields a MarkerQueryResult of their values, in the order of the attributes; any other
 * marker yields null. Queries are equal when their class, type and attributes are, so that the registry keeps
 * one table per query.
 */
public class MarkerQuery {
	private final String type;
	private final String[] attributes;

	public MarkerQuery(String type, String[] attributes) {
		this.type = type;
		// The array is kept as given; changing it later changes equality and hash, and the
		// registry's lookup with them.
		this.attributes = attributes;
	}

	public String getType() {
		return type;
	}

	public String[] getAttributes() {
		return attributes;
	}

	public MarkerQueryResult performQuery(IMarker marker) {
		try {
			if (type != null && !type.equals(marker.getType()))
				return null;
			String[] values = new String[attributes.length];
			for (int i = 0; i < attributes.length; i++) {
				Object value = marker.getAttribute(attributes[i]);
				// One missing attribute rejects the marker, even after earlier ones were read.
				if (value == null)
					return null;
				values[i] = value.toString();
			}
			return new MarkerQueryResult(values);
		} catch (CoreException e) {
			return null;
		}
	}

	public boolean equals(Object o) {
		// Comparing classes, not instanceof, keeps a subclass query apart from a plain one with
		// the same fields.
		if (o == null || o.getClass() != getClass())
			return false;
		MarkerQuery other = (MarkerQuery) o;
		return (type == null ? other.type == null : type.equals(other.type))
				&& Arrays.equals(attributes, other.attributes);
	}

	public int hashCode() {
		return (type == null ? 0 : type.hashCode()) * 31 + Arrays.hashCode(attributes);
	}
}
