package com.lorsaza.management.common;

import java.io.Serializable;

/**
 * One changed element of a SparseArrayEntry: its flat index and its new value.
 */
class ChangedListEntry implements SparseArrayEntry.ChangedIndex, Serializable
{
	private static final long serialVersionUID = 2259208462373418934L;

	int flatIndex;

	Object value;

	ChangedListEntry(int flatIndex, Object value)
	{
		this.flatIndex = flatIndex;
		this.value = value;
	}

	public int getIndex()
	{
		return flatIndex;
	}

	public Object getValue()
	{
		return value;
	}
}
