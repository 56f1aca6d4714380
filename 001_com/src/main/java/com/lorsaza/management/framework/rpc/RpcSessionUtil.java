/*
 * Static helpers that forward secure login and queue-utilization queries to a given session
 * object, and that turn auth levels into names.
 */
package com.lorsaza.management.framework.rpc;

public class RpcSessionUtil
{
    public static Object secureUsernamePasswordOperation(String username, String password, long authlevel, String module, String cmdId, RpcSessionObjectImpl rso)
        throws Exception
    {
        return rso.secureUsernamePasswordOperation(username, password, authlevel, module, cmdId);
    }

    public static double getStreamOutputQueueUtilization(RpcSessionObjectImpl rso)
    {
        return rso.getStreamOutputQueueUtilization();
    }

    public static String authLevelToString(int authLevel)
    {
        // Only 10, 5, 15 and -1 have names, for example 10 gives "Admin", and any other value,
        // such as 0, gives "Invalid-Auth-Level".
        switch(authLevel)
        {
            case 10:
                return "Admin";
            case 5:
                return "User";
            case 15:
                return "Root";
            case -1:
                return "Not-Authenticated";
            default:
                return "Invalid-Auth-Level";
        }
    }
}
