/*
 * Checked exception raised when a flow filter value is out of range or cannot be parsed, such as
 * ruc data outside 0..255 or a bad IP byte.
 */
package com.lorsaza.management.framework.flowfilter;

import java.io.Serializable;

/**
 * Exception indicating that flow filter parameter value is illegal.
 */
public class FlowFilterParameterFormatException extends Exception
                                                 implements Serializable
{

	private static final long serialVersionUID = 7038306313146804415L;

	public FlowFilterParameterFormatException() {}

    public FlowFilterParameterFormatException(String mes) 
    {
        super(mes);
    }
}
