/*
 * Stand-in for the JClass field library's JCStringValidator (not served on Maven Central). The console's panels
 * build it with the ten-argument constructor and use only the set of allowed characters (the seventh argument)
 * and the allowed-null flag (the sixth); the other arguments are kept as given.
 */
package com.klg.jclass.field.validate;

public class JCStringValidator {
	private final String validChars;
	private final String invalidChars;
	private final boolean allowNull;

	public JCStringValidator(Object locale, String mask, int maxLength, String placeHolder, Object matchPicture,
			boolean allowNull, String validChars, String invalidChars, boolean casePolicy, String defaultValue) {
		this.allowNull = allowNull;
		this.validChars = validChars;
		this.invalidChars = invalidChars;
	}

	/** True when every character of the text is allowed (an empty text only when nulls are allowed). */
	public boolean isValid(String text) {
		if (text == null || text.length() == 0)
			return allowNull;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (validChars != null && validChars.length() > 0 && validChars.indexOf(c) < 0)
				return false;
			if (invalidChars != null && invalidChars.indexOf(c) >= 0)
				return false;
		}
		return true;
	}
}
