package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.auth.AuthenticationFailedException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

public interface LoginApi
{

    /**
     * Default RPC port.
     */
    public static final int DEFAULT_RPC_PORT = 14374;

    /**
     * Used instead of DEFAULT_RPC_PORT when loginRpc is called with useCm set.
     */
    public static final int DEFAULT_CM_RPC_PORT = 14375;

    /**
     * Default timeout value used for the RPC calls.
     */
    public static final long DEFAULT_RPC_TIMEOUT = (60 * 10 * 1000l); //10 minutes

    /**
     * Default RMI port.
     */
    public final static int DEFAULT_PORT = 1099;

    /**
     * Secondary RMI port.
     */
    public final static int SECONDARY_PORT = 2099;

    /**
     * Object-name keys that pick the RMI connector for the SE, DC or EMS service.
     */
    public static final String SE_SERVICE_NAME = "name=RmiConnectorServer:SE";

    public static final String DC_SERVICE_NAME = "name=RmiConnectorServer:DC";

    public static final String EMS_SERVICE_NAME = "name=RmiConnectorServer:EMS";


    /**
     * The parameter name is misspelled but this has no effect on callers, since Java binds
     * arguments by position.
     */
    public SessionObject login(String host, String userName, String passowrd)
			throws WrapperException;


    public SessionObject login(String host, String userName, String password, int port)
			throws WrapperException;

    public SessionObject login(String host, String userName, String password, String oldPassword)
			throws WrapperException;

    public SessionObject login(String host, String userName, String password, int port, String oldPassword)
			throws WrapperException;


	public String getExceptionTranslation(Throwable t);

	/**
     * Logs into the specified RPC server.
     */
    public SessionObject loginRpc(String host, String userName) throws Exception;


    /**
     * Logs into the specified RPC server.
     */
    public SessionObject loginRpc(String host, String userName, int port) throws Exception;


    /**
     * Logs into the specified RPC server.
     */
    public RpcSessionObjectImpl loginRpc(String host, String userName, boolean useCm) throws Exception;


    /**
     * Logs into the specified RPC server.
     */
    public RpcSessionObjectImpl loginRpc(String host, String userName, int port, boolean useCm) throws Exception;


    /**
     * Logs into the specified RPC server, providing a password and
     * old password.
     */
    public RpcSessionObjectImpl loginRpc(String host, String username, int port, boolean useCm, String password, String oldPassword) throws AuthenticationFailedException, Exception;

    /**
     * Logs into the specified RPC server, providing a password and
     * old password.
     */
    public SessionObject loginRpc(String host, String userName, String password, String oldPassword) throws AuthenticationFailedException, Exception;

    /**
     * The timeout is in the same units as DEFAULT_RPC_TIMEOUT, milliseconds.
     */
    public SessionObject loginRpc(String host, String userName, String password, String oldPassword, long timeout) throws AuthenticationFailedException, Exception;

    public SessionObject loginRpc(String host, String userName, int port, String password, String oldPassword, long timeout) throws AuthenticationFailedException, Exception;

    public SessionObject loginRpc(String host, String userName, int port, String password, String oldPassword) throws AuthenticationFailedException, Exception;
}
