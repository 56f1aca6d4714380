/*
 * Looks up a configuration file's directory and name through CONF_getConfFileFullNameAndDir and
 * joins them into one path ending in .txt.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

/*
 *	Execute SE configuration-file functions
 */
class SeConfApi
{
	public SeConfApi() 
	{
	}
	/*
	 * Wrapped function: CONF_getConfFileFullNameAndDir( confFileType )
	 */
	public String getConfFileFullNameAndDir(int confFileType, Api api) throws WrapperException
	{
		//	prepare/execute arguments
		Arguments param = new Arguments(); 
		// confFileType goes out as its decimal string, not as an Integer.
		param.putArgument("confFileType", "" + confFileType);
		Arguments outcome = SeInvoker.wrappedFuncInvoke( api, "CONF_getConfFileFullNameAndDir", param);
		
		//	convert to string
		String result = outcome.getAsString("confFileDir") + "/" + outcome.getAsString("fileName") + ".txt";
		// For confFileDir conf and fileName rules, the result is conf/rules.txt.
		return result;
	}
}
