package com.cisco.scasbb.property_model;

import java.util.ArrayList;
import java.util.List;

public class Category extends Property {

	/**
	 * Recomputes the worst state over the subtree: resets this node to OK, then raises it to the
	 * highest direct child state before each child recurses. A leaf keeps its state unchanged; the
	 * return value is the node's state afterwards.
	 */
	public static int updateState(Property property) {

		if (property.getChildren().size() == 0) {
			return property.getState();
		}
		property.setState(Property.STATE_OK);

		int size = 0;

		// Iterates over an array copy, so the children list can change during recursion without a
		// ConcurrentModificationException.
		for (Object obj : property.getChildren().toArray()) {
			Property prop = (Property) obj;
			List<Property> list = prop.getChildren();
			size = list.size();

			// Because setState pushes larger states up to the parent, raising this node here also
			// raises its ancestors.
			if (prop.getState() > property.getState()) {
				property.setState(prop.getState());
			}
			if (size > 0) {
				updateState(prop);
			}
		}
		return property.getState();
	}

	/**
	 * Returns every descendant in depth-first order without the node itself, except that a node
	 * with no children returns a list holding only itself.
	 */
	public static ArrayList<Property> getAllChildren(Property property) {

		ArrayList<Property> allProperties = new ArrayList<Property>();

		if (property.getChildren().size() == 0) {
			allProperties.add(property);
			return allProperties;
		}

		int size = 0;

		for (Object obj : property.getChildren().toArray()) {
			Property prop = (Property) obj;
			allProperties.add(prop);
			size = prop.getChildren().size();
			if (size > 0) {
				allProperties.addAll(getAllChildren(prop));
			}
		}
		return allProperties;
	}

	private boolean isRoot = false;

	private int valueType = OPTION_DEFAULT;

	/**
	 * Flattened list of descendants kept up to date by add and remove, including the grandparent's
	 * list one level up.
	 */
	ArrayList<Property> allChildren = new ArrayList<Property>();

	/**
	 * Instantiates a category.
	 * 
	 * @param name
	 *            the name which have to be shown in category tree
	 * @param value
	 *            the value of the category
	 */

	public Category(String name, String value) {
		this(name, value, OPTION_DEFAULT);
	}

	/**
	 * Instantiates a category.
	 * 
	 * @param name
	 *            the name which have to be shown in category tree
	 * @param value
	 *            the value of the property
	 * @param valType
	 *            the option to make updates to category
	 */
	public Category(String name, Object value, int valType) {
		// The value must be a String or null, otherwise this cast throws ClassCastException.
		super(name, (String) value);
		this.valueType = valType;
	}

	/**
	 * adds a property to this category.
	 * 
	 * @param property
	 */
	public void add(Property property) {
		getChildren().add(property);
		allChildren.add(property);
		if (property instanceof Category) {
			Category category = (Category) property;
			// Copies the added category's descendants at the moment it is added; children it gets
			// later only reach this list through the one-level parent update.
			allChildren.addAll(category.allChildren);
		}
		property.setParent(this);
		if (getParent() != null) {
			getParent().allChildren.add(property);
		}

		// An ERROR state is never lowered here; otherwise the category takes the newest child's
		// state unless that state equals OPTION_NONE, which has the same value, 0, as STATE_OK.
		if (state != Property.STATE_ERROR) {
			if (property.getState() != OPTION_NONE) {
				state = property.getState();
			}
		}
	}

	/**
	 * removes a property from this category.
	 * 
	 * @param property
	 */
	public void remove(Property property) {
		getChildren().remove(property);

		allChildren.remove(property);
		if (property instanceof Category) {
			Category category = (Category) property;
			allChildren.removeAll(category.allChildren);
		}
		property.setParent(null);
		if (getParent() != null) {
			getParent().allChildren.remove(property);
		}
		// Resets to OPTION_NONE, which is 0 and so the same as STATE_OK, then takes the last
		// non-zero child state seen before an ERROR, stopping at the first ERROR.
		state = Property.OPTION_NONE;
		int size = getChildren().size();
		for (int i = 0; i < size; i++) {
			if (state != Property.STATE_ERROR) {
				if (getChildren().get(i).getState() != OPTION_NONE) {
					state = getChildren().get(i).getState();
				}
			}

		}
	}

	public boolean isRoot() {
		return isRoot;
	}

	public void setRoot(boolean root) {
		this.isRoot = root;
	}

	/**
	 * set category value
	 * 
	 * @param option
	 *            the user selected option
	 * @param value
	 *            the value given by option
	 */
	public void setValue(int option, Object value) {
		switch (option) {
		case OPTION_NONE:
			this.value = "";
			break;
		case OPTION_MAX:
			this.value = getMax();
			break;
		case OPTION_AGGREGATE:
			this.value = getAggregate();
			break;
		case OPTION_AVERAGE:
			this.value = getAverage();
			break;
		default:

		}
	}

	/**
	 * Every child value must be a numeric String; an empty or null value throws. Negative values
	 * are ignored because the maximum starts at 0, so children with values -5 and -2 give "0".
	 */
	public String getMax() {

		long max = 0;
		long val;
		for (Property property : getChildren()) {

			val = Long.parseLong((String) property.getValue());
			if (val > max) {
				max = val;
			}
		}

		return String.valueOf(max);
	}

	/**
	 * Blank child values are skipped, but a null value throws NullPointerException. For values
	 * "3", "", "7" the result is "10".
	 */
	public String getAggregate() {
		long total = 0l;
		long val;
		String value = "";

		for (Property property : getChildren()) {

			value = (String) property.getValue();

			if (value.trim().length() == 0) {
				continue;
			}

			val = Long.parseLong(value);
			total = total + val;
		}

		return String.valueOf(total);
	}

	public String getAverage() {

		long total = Long.parseLong(getAggregate());

		// Integer division over all children, blank ones included: values "3", "", "7" give 10 / 3
		// = "3". With no children this throws ArithmeticException.
		return String.valueOf(total / getChildren().size());
	}

	/**
	 * set category value, either directly or computed by the category's
	 * value type
	 * 
	 * @param value
	 *            the value to set
	 */
	@Override
	public void setValue(Object value) {

		// With any value type other than OPTION_DEFAULT, the argument is ignored and the value is
		// recomputed from the children.
		if (valueType == OPTION_DEFAULT) {
			this.value = value;
		} else {
			setValue(valueType, value);
		}
	}

	public Property findChild(String idOrName, boolean isID, boolean traverseAll) {

		int size = 0;

		// Matches on a node's id or name, using equals. The first match in depth-first order is
		// returned, or null if nothing matches.
		ArrayList<Property> getAllChildren = getAllChildren(this);

		if (traverseAll) {
			// This second call rebuilds the same list just to read its size.
			size = getAllChildren(this).size();
			for (int i = 0; i < size; i++) {
				Property property = getAllChildren.get(i);
				if (isID) {
					if (property.getId().equals(idOrName)) {
						return property;
					}
				} else {
					if (property.getName().equals(idOrName)) {
						return property;
					}
				}
			}

		} else {

			size = getChildren().size();
			for (int i = 0; i < size; i++) {
				Property property = getChildren().get(i);
				if (isID) {
					if (property.getId().equals(idOrName)) {
						return property;
					}
				} else {
					if (property.getName().equals(idOrName)) {
						return property;
					}
				}
			}
		}
		return null;

	}

	/**
	 * string representation of category
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Category: ").append("name=").append(name).append(" value=")
				.append(value);
		return sb.toString();
	}
}
