/*
 * Holds an argument array together with its parallel signature array. equals compares both arrays
 * through ArrayUtilities.compare, and hashCode covers only the signature array, so instances that
 * differ only in args share a hash.
 */
package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.ArrayUtilities;

import java.util.Arrays;

final class ParametersStruct
{
	Object[] args;
	String[] signature;

	ParametersStruct(Object[] args, String[] signature)
	{
		this.args = args;
		this.signature = signature;
	}

	public boolean equals(Object obj)
	{
		if(obj instanceof ParametersStruct)
		{
			ParametersStruct other = (ParametersStruct)obj;
			return ArrayUtilities.compare(other.args,this.args) && ArrayUtilities.compare(other.signature,this.signature);
		}
		return false;
	}

	public int hashCode()
	{
		return Arrays.hashCode(signature);
	}

	public String toString()
	{
		// Each argument is turned into its string form first, so that both arrays can be joined
		// with the same comma separator.
		String[] tmp = new String[args.length];
		for(int i=0;i<tmp.length;i++)
		{
			tmp[i] = args[i].toString();
		}
		String value = ArrayUtilities.stringArrayToString(tmp, ",");
		return "args=[" + value + "], signature=[" + ArrayUtilities.stringArrayToString(signature, ",") + "]";
	}
}
