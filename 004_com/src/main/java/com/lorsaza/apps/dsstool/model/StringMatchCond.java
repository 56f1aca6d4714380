/*
 * Holds a character pattern and a start position as a non-simple condition whose generic getValue
 * and setValue do nothing, so edits go through the typed accessors. The constructor and setString
 * store a copy, while getString returns the stored array itself.
 */
package com.lorsaza.apps.dsstool.model;

public class StringMatchCond implements Condition {

	private char[] string;

	private int position;

	public StringMatchCond(char[] string, int position) {
		this.string = getCopy( string );
		this.position = position;
	}

	private char[] getCopy(char[] c) {
		char[] copy = new char[c.length];

		System.arraycopy( c, 0, copy, 0, c.length );

		return copy;
	}

	public char[] getString() {
		return string;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setString(char[] string) {
		this.string = getCopy( string );
	}

	public boolean isNullCond() {

		// Only an empty pattern counts as a null condition.
		if (string.length == 0) {
			return true;
		} else {
			return false;
		}
	}


	public Object getValue() {
		return null;
	}

	public boolean isEnumeration() {
		return false;
	}

	public boolean isSimple() {
		return false;
	}

	public void setValue(Object value) {
		return;
	}

}
