package com.lanravo.vlink;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * VLinkApi through an API dispatcher to the VLM MBean.
 */
public class VLinkApiImpl extends BaseApi implements VLinkApi
{
	private static final ObjectName VLINK_MNGR;

	/**
	 * The name is built once. A malformed name fails class initialization, so no instance ever
	 * runs with a bad name.
	 */
	static
	{
		try
		{
			VLINK_MNGR = new ObjectName(MBeanNames.VLINK_MNGR_NAME);
		}
		catch (MalformedObjectNameException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public VLinkApiImpl(Api dispatcher)
	{
		super(dispatcher);
	}

	public int[] getVlinkIDs(String[] vlinkNames) throws Exception
	{
		// The signature strings must match the VLM operation's parameter types, or the invocation
		// cannot resolve the operation.
		return (int[]) invoke(VLINK_MNGR, "getVlinkIDs", new Object[] { vlinkNames },
				new String[] { STRING_ARRAY_CLASS_NAME });
	}

	public String getChannelName(int channelIndex, short direction, String giaddr) throws Exception
	{
		// The direction travels as a boxed Short, declared as a primitive short.
		return (String) invoke(VLINK_MNGR, "getChannelName",
				new Object[] { Integer.valueOf(channelIndex), Short.valueOf(direction), giaddr },
				new String[] { INT_NAME, SHORT_NAME, STRING_CLASS_NAME });
	}
}
