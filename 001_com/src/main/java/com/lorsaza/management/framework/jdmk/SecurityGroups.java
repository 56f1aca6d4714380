/*
 * Package-visible names of three security groups; SUPERUSER_GROUP holds only the SuperUser name.
 */
package com.lorsaza.management.framework.jdmk;

public class SecurityGroups
{
	static final String		USER			= "User";
	static final String		ADMINISTRATOR	= "Administrator";
	static final String		SUPERUSER		= "SuperUser";

	static final String[]	SUPERUSER_GROUP	= { "SuperUser" };
}
