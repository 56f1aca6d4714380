/*
 * Sends notifications through two wrapped functions, an SNMP trap and a user log message. Each is
 * built from paired name and value arrays and passed to SeInvoker.wrappedFuncInvoke. The class
 * holds only severity constants and has a private constructor, so it cannot be instantiated.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

public class SeNotifApi
{
	/**
	 * Severity codes for addUserMsgToLog, running from FATAL at 0 to INFO at 3.
	 */
	public static final int MSG_SEVERITY_FATAL = 0;
	public static final int MSG_SEVERITY_ERROR = 1;
	public static final int MSG_SEVERITY_WARN = 2;
	public static final int MSG_SEVERITY_INFO = 3;

	/*--------------------------------------------------------------------------------------------
		Wrapped function: JDMK_sendSnmpTrap( argTrapType, argDescription )
		Throws:
			WrapperException
	-------------------------------------------------------------------------------------------------*/
	public static void sendSnmpTrap(Api api, String trapType, String description) throws WrapperException
	{
		// trapType and description go out as given strings under argTrapType and argDescription.
		String[] names = new String[] {"argTrapType", "argDescription"};
		Object[] values = new Object[] {trapType, description};
		Arguments param = new Arguments(names, values);
		SeInvoker.wrappedFuncInvoke( api, "JDMK_sendSnmpTrap", param);
	}
	/*--------------------------------------------------------------------------------------------
	Wrapped function: LGR_addUserMsgToLog( msg, severity )
		Severity is one of the MSG_SEVERITY_* constants
	-----------------------------------------------------------------------------------------------------*/
	public static void addUserMsgToLog(Api api, String msg, int severity) throws WrapperException
	{
		String[] names = new String[] {"msg", "severity"}; 
		// severity is boxed as Integer and passed without a range check, so values outside the
		// MSG_SEVERITY_* codes pass through.
		Object[] values = new Object[] {msg, new Integer(severity)};
		Arguments param = new Arguments(names, values);
		SeInvoker.wrappedFuncInvoke( api, "LGR_addUserMsgToLog", param);
	}
	/******************************************************************************
	*	Privates
	******************************************************************************/
	private SeNotifApi() {}
}
