package com.lorsaza.apps.engage.management;

	/**
	 * Makes a new element through its no-argument constructor.
	 */
	public interface TypedElementFactory
	{
		/**
		 * create the most common Contructor without any parameters
		 */
		Object newInstance();
	}
