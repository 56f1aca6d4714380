/*
 * Holds a name, type code and dimension lengths for one tuneable item, and formats it as text that
 * reports either scalar or its dimension count.
 */
package com.lorsaza.management.se.seutilities;

class TuneableDataStruct
{
	String name;
	int type;
	long[] dimensionLengths;
	
	long totalNumberOfElements;

	/**
	 * Only the first length is checked, so {0, 5} counts as scalar while {5, 0} does not.
	 */
	boolean isScalar()
	{
		return (
			(this.dimensionLengths == null) 
			|| (this.dimensionLengths.length==0)
			|| (this.dimensionLengths[0]==0)
			);
	}
	
	public String toString()
	{
		if (this.isScalar())
		{
			return this.name+":type="+this.type+", scalar, totalNumOfElements="+this.totalNumberOfElements;
		}
		else
		{
			return this.name+":type="+this.type+", dims="+this.dimensionLengths.length+", totalNumOfElements="+this.totalNumberOfElements;			
		}
	}
}
