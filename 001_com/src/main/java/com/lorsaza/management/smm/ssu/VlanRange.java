package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.Vlan;

/**
 * used to represent a range of vlans (from vlan t1 to vlan t2 inclusive).
 * 
 */
public class VlanRange {

	/** initializes a new vlan range.
	@param rangeStart start of vlan range
	@param rangeEnd end of vlan range
	*/
	VlanRange(int rangeStart, int rangeEnd) {

		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
	}

	/** first vlan of range
	*/
	public int getRangeStart() {
		return rangeStart;
	}

	/** last vlan of range
	*/
	public int getRangeEnd() {
		return rangeEnd;
	}

	/** number of vlan in the range
	*/
	public int getRangeSize() {
		// Inclusive size; the range 12-432 holds 421 vlans.
		return rangeEnd - rangeStart + 1;
	}

	/** convert this range to an array of vlan objects
	@return array of vlan objects representing the vlans inside this range
	*/
	public Vlan[] toArray() {

		// The array is built once and cached; callers share it, so changes to its elements
		// persist.
		if (arr == null) {

			// An end below the start gives a negative length and a NegativeArraySizeException.
			arr = new Vlan[rangeEnd - rangeStart + 1];

			for (int j = 0; j < arr.length; j++)
			{

				arr[j] = new Vlan(rangeStart + j);
			}
		}

		return arr;
	}

	/** convert this range to a string representation
	@return hyphen-delimited representation of vlan range. for example, '12-432' represents the range of vlans between 12 and 432 (inclusive)
	*/
	public String toString() {

		return rangeStart + "-" + rangeEnd;
	}

	private int rangeStart;
	private int rangeEnd;
	private Vlan[] arr;
}
