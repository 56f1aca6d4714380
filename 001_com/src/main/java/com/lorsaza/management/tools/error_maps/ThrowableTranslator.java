/*
 * Turns messages and exceptions into text from a ResourceBundle, returning a caller-supplied
 * default whenever the lookup fails. An exception is first reduced to its root through
 * Exceptions.getRoot and then looked up under the key class name, "+", message.
 */
package com.lorsaza.management.tools.error_maps;

import com.lorsaza.management.common.Exceptions;

import java.util.ResourceBundle;

public class ThrowableTranslator {
	
	ResourceBundle resourceBundle;

	// ======================================================================
	// Public Constructors
	// ======================================================================
	
	public ThrowableTranslator(ResourceBundle resourceBundle) 
	{
		this.resourceBundle	= resourceBundle;
	}


	// ======================================================================
	// Public Methods
	// ======================================================================
	
	public static ThrowableTranslator	createTranslator(String bundlePath)
	{
		// getBundle throws MissingResourceException if no bundle exists for the path, so this
		// factory fails rather than returning a translator.
		ResourceBundle	bundle	= ResourceBundle.getBundle(bundlePath);
		return (new ThrowableTranslator(bundle));
	}


	// ======================================================================
	// Public Methods
	// ======================================================================
	
	public String	translateText(String defaultMessage)
	{
		try {
			// The text itself is the lookup key; a missing key makes getString throw, and the
			// catch returns the input unchanged.
			return resourceBundle.getString(defaultMessage);
		} catch (Exception e) {
			return defaultMessage;
		}
	}

	public String	translateException(Throwable t, String defaultMessage)
	{
		// A null throwable skips the lookup and returns the default directly.
		if (t == null) {
			return defaultMessage;
		}
		t	= Exceptions.getRoot(t);
		
		String	key	= createKey(t);
		try {
			return resourceBundle.getString(key);
		} catch (Exception e) {
			return defaultMessage;
		}
	}
	
	public static String	createKey(Throwable t)
	{
		String className	= t.getClass().getName();
		String message		= t.getMessage();
		// For example, an IOException with message "disk full" gives "java.io.IOException+disk
		// full"; a null message gives "java.io.IOException+null".
		return (className + "+" + message);
	}	


	// ======================================================================
	// Test
	// ======================================================================
	
	public static void main(String[] args) throws Exception 
	{
	}
}
