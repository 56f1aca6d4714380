package com.lorsaza.apps.dsstool.model;

/**
 * A byte array condition: a string with a mask matched at a position
 *
 */
public class ByteArrayCond implements Condition {
	
	private char[] string;
	private char[] mask;
	private int position;
	
	/**
	 * @param string
	 * @param mask
	 * @param position
	 */
	public ByteArrayCond(char[] string, char[] mask, int position) {
		if(position<0){
			throw new IllegalArgumentException("position must be positive integer or zero");
		}
		if(string.length!=mask.length){
			throw new IllegalArgumentException("The mask and the String to match must have equal length");
		}
		// Both arrays are copied, so later changes to the caller's arrays do not reach this
		// condition; the two lengths are fixed from here on.
		this.string = getCopy(string);
		this.mask = getCopy(mask);
		this.position = position;
	}

	private char[] getCopy(char[] c) {
		char[] ret = new char[c.length];
		System.arraycopy(c, 0, ret, 0, c.length);
		return ret;
	}

	/**
	 * @return Returns the mask.
	 */
	public char[] getMask() {
		return mask;
	}
	/**
	 * @return Returns the string.
	 */
	public char[] getString() {
		return string;
	}
	/**
	 * @return Returns the position.
	 */
	public int getPosition() {
		return position;
	}
	/**
	 * @param mask The mask to set.
	 */
	public void setMask(char[] mask) {
		// The setters keep the string and mask the same length: a mask of another length is
		// rejected rather than resized.
		if(this.mask.length!=mask.length){
			throw new IllegalArgumentException("Byte array size cannot be varied!");
		}
		this.mask = getCopy(mask);
	}
	/**
	 * @param position The position to set.
	 */
	public void setPosition(int position) {
		this.position = position;
	}
	/**
	 * @param string The string to set.
	 */
	public void setString(char[] string) {
		if(string.length!=this.string.length){
			throw new IllegalArgumentException("Byte array size cannot be varied!");
		}
		this.string = getCopy(string);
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
	}
}
