package com.lorsaza.management.framework.authorization;

/**
This class defines several constants that are used to relay client information to the server.
It also defines some special prefixes
 */
public interface ClientProperties{
    /**The name of the UM core version property*/
    public static final String PROP_UM_CORE_VERSION = "clientUMCore";
	/**The connection protocol used by client*/
	public static final String PROP_PROTOCOL = "protocol";
	/**The name of the property containing the client's host name*/
	public static final String PROP_CLIENT_HOST = "clientHost";
    /**Whether the client is in SM connection mode, or not*/
    public static final String PROP_SM_CONNECTION = "smConnection";


	/**Prefix of the UM Core version test that must be disabled*/
	public static final String DISABLE_VERSION_TEST_PREFIX = "ignore:";
	
}
