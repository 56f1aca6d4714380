/*
 * Describes a substring search as a pattern, a non-negative start offset, two search flags and a
 * searchable range that must be at least the pattern length. The constructor checks both rules
 * before storing a copy of the pattern, and setOffset and setSearchableRange check them again.
 * setString widens the range rather than rejecting a longer pattern. getValue and setValue do
 * nothing, so edits go through the typed accessors.
 */
package com.lorsaza.apps.dsstool.model;

public class SubstringSearchCond implements Condition {

	private char[] string;

	private int offset;

	private boolean isSearchFromHeadOfPacket;

	private boolean isMultiPacketSearch;

	private int searchableRange;


	public SubstringSearchCond(char[] string, int offset, boolean isSearchFromHeadOfPacket, boolean isMultiPacketSearch, int range) {

		if (offset < 0) throw new IllegalArgumentException( "offset must be non-negative integer" ); //$NON-NLS-1$
		// Example: pattern "abcd" (length 4) with range 3 throws, while range 4 or larger is
		// accepted; a null pattern throws NullPointerException here.
		if (range < string.length) {
			throw new IllegalArgumentException("the searchable range must be at the least the length of the string"); //$NON-NLS-1$
		}

		this.string = getCopy( string );
		this.offset = offset;
		this.isSearchFromHeadOfPacket = isSearchFromHeadOfPacket;
		this.isMultiPacketSearch = isMultiPacketSearch;
		this.searchableRange = range;
	}

	private char[] getCopy(char[] c) {
		char[] copy = new char[c.length];

		System.arraycopy( c, 0, copy, 0, c.length );

		return copy;
	}

	public char[] getString() {
		return string;
	}

	public void setString(char[] string) {
		// The copy is stored before the range is adjusted, so the range grows to fit: range 5 with
		// a new 8-character pattern becomes 8, while a shorter pattern leaves the range as it was.
		this.string = getCopy( string );

		if (this.getSearchableRange() < string.length) {
			this.setSearchableRange(string.length);
		}
	}

	public boolean isNullCond() {

		if (string.length == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isSimple() {
		return false;
	}

	@Override
	public boolean isEnumeration() {
		return false;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public void setValue(Object value) {
		return;
	}

	public boolean isMultiPacketSearch() {
		return isMultiPacketSearch;
	}

	public void setMultiPacketSearch(boolean isMultiPacketSearch) {
		this.isMultiPacketSearch = isMultiPacketSearch;
	}

	public boolean isSearchFromHeadOfPacket() {
		return isSearchFromHeadOfPacket;
	}

	public void setSearchFromHeadOfPacket(boolean isSearchFromHeadOfPacket) {
		this.isSearchFromHeadOfPacket = isSearchFromHeadOfPacket;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		if (offset < 0) throw new IllegalArgumentException( "offset must be non-negative integer" ); //$NON-NLS-1$
		this.offset = offset;
	}

	public int getSearchableRange() {
		return this.searchableRange;
	}

	public void setSearchableRange(int searchableRange) {
		// Checked against the current pattern, so lowering the range below its length requires
		// setting a shorter pattern first.
		if (searchableRange < this.getString().length) {
			throw new IllegalArgumentException("the searchable range must be at the least the length of the string"); //$NON-NLS-1$
		}

		this.searchableRange = searchableRange;
	}
}
