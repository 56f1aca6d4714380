package com.lorsaza.apps.engage.resources;

import java.io.InputStream;

/**
 * The data files of the policy tools, shipped beside this class.
 */
public class Resources {

	/**
	 * Returns null when there is no resource of that name.
	 */
	public static InputStream getResourceAsStream(String name) {
		// Per Class.getResourceAsStream, a name without a leading "/" is looked up in this class's
		// package.
		return Resources.class.getResourceAsStream(name);
	}
}
