/*
 * Holds one node of a property tree: a name, an Object value, an id, a list of children and a
 * parent Category. States are ordered ints, OK < CHANGED < WARNING < ERROR. setState pushes a
 * higher state up the parent chain but never lowers an ancestor. The checkState overloads compare
 * a value with thresholds or a target and record the result through setState, so ancestors see it.
 */
package com.cisco.scasbb.property_model;

import java.util.ArrayList;
import java.util.List;

/**
 * The model for representing property
 *
 */

public class Property {

	protected String name = "property";

	protected Object value;

	protected String id = name;

	private List<Property> children = new ArrayList<Property>();

	private Category parent = null;

	public static final int OPTION_NONE = 0;
	public static final int OPTION_MAX = 1;
	public static final int OPTION_AGGREGATE = 2;
	public static final int OPTION_AVERAGE = 3;
	public static final int OPTION_DEFAULT = 4;

	public static final int STATE_OK = 0;
	public static final int STATE_CHANGED = 1;
	public static final int STATE_WARNING = 2;
	public static final int STATE_ERROR = 3;

	protected int state = STATE_OK;

	public int getState() {
		return state;
	}

	/**
	 * Recursion climbs while the new state exceeds each parent's, e.g. a child going to ERROR (3)
	 * lifts an OK parent and every lower ancestor to 3.
	 */
	public void setState(int status) {
		this.state = status;
		if (this.parent != null) {
			if(state > parent.getState()){
				this.parent.setState(state);
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String propertyID) {
		this.id = propertyID;
	}

	public Property() {
		this("Property", "", null, null);
	}

	public Property(String propertyName, String val) {
		this(propertyName, val, null, null);
	}

	public Object warningThreshold;
	public Object errorThreshold;
	public static final int OPTION_COLLAPSED_VALUE = 0;
	public static final int OPTION_EXPANDED_VALUE = 1;

	public static final int TYPE_LONG = 0;
	public static final int TYPE_BOOLEAN = 1;
	public static final int TYPE_STRING = 2;

	public int type = TYPE_LONG;

	public Property(String propertyName, String val, Object pWarningThreshold,
			Object pErrorThreshold) {
		this.name = propertyName;
		this.value = val;

		if (parent != null) {
			this.id = parent.getName() + name;
		}
		// The error threshold is cast to the warning threshold's type; if the warning threshold is
		// none of these three types, both stay null.
		if (pWarningThreshold instanceof String) {
			this.warningThreshold = (String) pWarningThreshold;
			this.errorThreshold = (String) pErrorThreshold;
		} else if (pWarningThreshold instanceof Boolean) {
			this.warningThreshold = (Boolean) pWarningThreshold;
			this.errorThreshold = (Boolean) pErrorThreshold;
		} else if (pWarningThreshold instanceof Long) {
			this.warningThreshold = (Long) pWarningThreshold;
			this.errorThreshold = (Long) pErrorThreshold;
		}

	}

	public Category getParent() {
		return parent;
	}

	public void setParent(Category propertyParent) {
		this.parent = propertyParent;
	}

	public String getName() {
		return name;
	}

	public void setName(String propertyName) {
		this.name = propertyName;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object val) {
		this.value = val;
	}

	public int checkState(long val, long pWarningThreshold,
			long pErrorThreshold, boolean checkWarning, boolean checkError) {
		// Resetting to OK lowers only this node, because setState never lowers parents.
		setState(STATE_OK);
		if (checkWarning) {

			if (checkError) {
				// With both checks on, the comparisons are inclusive; with one, strict. For val
				// 80, warning 80 and error 90: both on gives WARNING, warning only gives OK.
				if (val >= pWarningThreshold) {
					setState(STATE_WARNING);
				}
			} else {
				if (val > pWarningThreshold) {
					setState(STATE_WARNING);
				}
			}
		}

		// Error is tested after warning, so ERROR wins when both limits are crossed.
		if (checkError) {

			if (checkWarning) {
				if (val >= pErrorThreshold) {
					setState(STATE_ERROR);
				}
			} else {
				if (val > pErrorThreshold) {
					setState(STATE_ERROR);
				}
			}

		}
		return state;
	}

	public int checkState(String val, String warningValue, String errorValue,
			boolean checkWarning, boolean checkError) {
		setState(STATE_OK);
		if (checkWarning) {
			// val must be non-null, since equals is called on it.
			if (val.equals(warningValue)) {
				setState(STATE_WARNING);
			}
		}
		if (checkError) {
			if (val.equals(errorValue)) {
				setState(STATE_ERROR);
			}
		}
		return state;
	}

	public int checkState(boolean val, boolean compareValue,
			boolean checkWarning, boolean checkError) {
		// On a match with both flags false, the state is left unchanged rather than reset.
		if (val == compareValue) {
			if (checkWarning) {
				setState(STATE_WARNING);
			}
			if (checkError) {
				setState(STATE_ERROR);
			}
		} else {
			setState(STATE_OK);
		}
		return state;
	}

	public int checkState(long val, long compareValue, boolean checkWarning,
			boolean checkError) {

		if (val == compareValue) {
			if (checkWarning) {
				setState(STATE_WARNING);
			}
			if (checkError) {
				setState(STATE_ERROR);
			}
		} else {
			setState(STATE_OK);
		}
		return state;
	}

	/**
	 * Returns the live list, which Category.add and remove change in place.
	 */
	public List<Property> getChildren() {
		return children;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Property: ").append("name=").append(name).append(" value=")
				.append(value);
		return sb.toString();
	}

}
