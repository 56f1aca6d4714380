/*
 * Holds a user's name, password and root path, plus the ExtendedMBean user context. Equality and
 * hash use the name alone.
 */
package com.lorsaza.management.framework.agent;

import com.lorsaza.management.framework.jdmk.ExtendedMBean;

class UserEntry
{
	UserEntry(String userName)
	{
		this.userName=userName;
	}

	UserEntry(String userName, String userPassword, String rootPath)
	{
		this.userName=userName;
		this.userPassword=userPassword;
		this.userRootPath=rootPath;
		// Only the three-argument constructor captures the context; the name-only constructor
		// leaves it null.
		mbeanUserContext = ExtendedMBean.getCurrentUserContext();
	}

	public boolean equals(Object obj)
	{
		if (obj==null)
			return false;

		if (((UserEntry)obj).userName.equals(userName))
			return true;
		else
			return false;
	}

	public int hashCode()
	{
		return String.valueOf(userName).hashCode();
	}

	String userName=null;
	String userPassword=null;
	String userRootPath=null;
	Object mbeanUserContext=null;
}
