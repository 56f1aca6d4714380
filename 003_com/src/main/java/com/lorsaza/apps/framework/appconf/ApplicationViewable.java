package com.lorsaza.apps.framework.appconf;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** This class represents viewable items that GEM can read
 */
public abstract class ApplicationViewable extends ApplicationVariable 
{
	/** 
	 * Constructs Application Viewable
	 * @param root root application configuration
	 * @param viewable the DOMNode that holds the viewable info.
	 */
	public ApplicationViewable(ApplicationGroupConfiguration root, Node viewable)
	{
		super(root, viewable);
	}

	
	/** A static constructor for returning a subclass of ApplicationViewable based
	 * on the basic type in the XML Dom tree
	 * @param root root application configuration
	 * @param viewable the DOM node that holds viewable info
	 * @return the matching viewable
	 */
	public static ApplicationViewable createApplicationViewable(ApplicationGroupConfiguration root, Node viewable)
	{
		String typeName = null;
		Element tmp = null;

		tmp = (Element)((Element)viewable).getElementsByTagName("basic_type").item(0);
		// Unlike tuneables, the type kind is not checked; a node with no basic_type throws
		// NullPointerException here.
		typeName = tmp.getAttribute("name");

		if (typeName.equals("string"))
			return new StringViewable(root, viewable);
		if (typeName.equals("boolean"))
			return new BooleanViewable(root, viewable);

		// Any basic type name other than "string" or "boolean" falls through to an integer
		// viewable.
		return new IntegerViewable(root, viewable);
	}

	/**
	 * compares two objects for equality
	 *
	 * @param obj the object to be compared to <code>this<code>
	 *
	 * @return true if equal, otherwise false
	 */
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof ApplicationViewable))
		{
			return false;
		}

		if(!super.equals(obj)) return false;

		return true;
	}	
}
