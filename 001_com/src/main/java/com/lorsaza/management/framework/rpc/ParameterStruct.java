/*
 * Pairs one argument value with its type signature. Values are compared through
 * ArrayUtilities.compare and signatures with equals, while hashCode uses only the signature, so
 * equal instances hash alike and a null signature hashes to 0.
 */
package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.ArrayUtilities;

final class ParameterStruct
{
	Object value;
	String signature;

	ParameterStruct(Object value, String signature)
	{
		this.value = value;
		this.signature = signature;
	}

	public boolean equals(Object obj)
	{
		if(obj instanceof ParameterStruct)
		{
			ParameterStruct other = (ParameterStruct)obj;
			return ArrayUtilities.compare(other.value,this.value) && this.signature.equals(other.signature);
		}
		return false;
	}

	public int hashCode()
	{
		return signature == null ? 0 : signature.hashCode();
	}

	public String toString()
	{
		return "value=" + value + ", signature=" + signature;
	}
}
