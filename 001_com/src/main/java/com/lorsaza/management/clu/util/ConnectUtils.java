package com.lorsaza.management.clu.util;

import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.api.LoginApi;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.auth.SmUserValidator;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Common connection utils for CLU plugins.
 */
public class ConnectUtils {


    /**
     * logger for this class
     */
    private static Logger logcat = Logger.getLogger(ConnectUtils.class);

    /**
     * RPC user name.
    */
    public static final String CLU_NAME = "clu";

    /**
     * RPC users file name.
    */
    public static final String USERS_FILE_NAME = "prpc.usr";

    /**
     * Connects the CLU to the management agent using RPC without credentials.
     *
     * @param argAddress the IP to connect to
     * @param argPort the port to connect over
     * @param argVerbose TRUE means talk a lot...
     * @return the session object
     * @throws WrapperException in any case of failure
     */
    public static SessionObject connectRPC(String argAddress, int argPort, 
					   boolean argVerbose) 
	throws WrapperException, InvliadDeviceTypeException {


	SessionObject so = null;

	try {
 
	    if(argVerbose) System.err.print("connecting to device ... ");

            // Connects without credentials, using a timeout argument of 900000 ms (15 minutes).
            so = new RpcSessionObjectImpl("CLU", argAddress, argPort, 900000L , false, true);

	    if(argVerbose) System.err.println("done");

	} catch (Exception e) {
	    logcat.error("failed to connect using RPC",e);
	    if(argVerbose) System.err.println("failed");
	    throw new WrapperException(e);
	} // catch

	return so;

    } // connectRPC


    /**
     * Connects the CLU to the management agent using RPC, logging in
     * with the CLU user from the RPC users file.
     *
     * @param argAddress the IP to connect to
     * @param argPort the port to connect over
     * @param argVerbose TRUE means talk a lot...
     * @return the session object
     * @throws WrapperException in any case of failure
     */
    public static SessionObject connectRPCSecure(String argAddress, int argPort, 
						 boolean argVerbose) 
	throws WrapperException, InvliadDeviceTypeException {
	
	SessionObject so = null;
	
	try {
	    
	    if(argVerbose) System.err .print("connecting to device ... ");

	    // If the property is unset, rootPath is null and the path starts with the literal "null",
	    // so the validator finds no password and the connection fails below.
	    final String rootPath = System.getProperty("com.lorsaza.filemanager.defaultPath");
	    final String usersFilePath = rootPath + File.separator + USERS_FILE_NAME;
	    CluUserValidator validator = new CluUserValidator(usersFilePath);
	    // The validator can never be null here; an unreadable users file throws from its
	    // constructor, and the password check rejects a missing one.
	    if (validator == null || validator.getPassword(CLU_NAME) == null) {
		logcat.error("failed to connect using RPC - failed to load user info from the file");
		if (argVerbose) {
		    System.err.println("failed");
		}
		// This exception is caught by the handler below and wrapped a second time.
		throw new WrapperException(new Exception("failed to connect using RPC - failed to load user info from the file"));
	    }

	    String rpcPassword = validator.getPassword(CLU_NAME);

            // The secure session uses a shorter timeout argument of 600000 ms (10 minutes) than
            // connectRPC.
            so = new RpcSessionObjectImpl("CLU", argAddress, 
					  argPort, 600000L , false, true,
		CLU_NAME, rpcPassword, 15L);

	    if(argVerbose) System.err.println("done");

	} catch (Exception e) {
	    logcat.error("failed to connect using RPC",e);
	    if(argVerbose) System.err.println("failed");
	    throw new WrapperException(e);
	} // catch
	
	return so;
	
    } // connectRPCSecure
    /**
     * Connects the CLU to the management agent. 
     *
     * @param argAddress the IP to connect to
     * @param argPassword the password for login
     * @param argPort the port to connect to 
     * @param argServiceType the service type
     * @param argDeviceType the device type (1000 for SE, 1001 for SM)
     * @param argVerbose TRUE means talk a lot...
     * @return the session to the device
     * @throws WrapperException in any case of failure
     * @throws InvliadDeviceTypeException wrong device type
     */
    public static SessionObject connectRMI(String argAddress, 
	String argPassword, int argPort, 
	String argServiceType, int argDeviceType, 
	boolean argVerbose) throws WrapperException, InvliadDeviceTypeException {
	
	// Logged with a fresh exception so the log shows the caller's stack trace, but the login still
	// goes ahead.
	logcat.error("connecting via RMI is not supported !!!!",new Exception());
	LoginApi loginApi = LoginApiFactory.createLoginApi();
	

	logcat.debug("connecting to device");
	if(argVerbose) System.err .print("connecting to device ... ");
	SessionObject session = loginApi.login(argAddress, "admin", argPassword, argPort, argServiceType);
	
	String agentType = (String) AgentApiFactory.createAgentApi (session).getAgentType();
	// For 1000 any agent type starting with "SE" is accepted, while 1001 needs exactly "SM"; other
	// device type values skip the check.
	if(argDeviceType == 1000 && !agentType.startsWith("SE")) {
	    throw new InvliadDeviceTypeException(agentType + "!=" + "SE");
	}
	if(argDeviceType == 1001 && !agentType.equals("SM")) {
	    throw new InvliadDeviceTypeException(agentType + "!=" + "SM");
	}

	if(argVerbose) System.err.println("done");
	
	return session;
	
    } // connect
    
    
    /**
     * Closes the session with the device
     * @param argSession the session with the device (could be null)
     * @param argVerbose TRUE means talk a lot 
     */
    public static void disconnect(SessionObject argSession, boolean argVerbose) {
	
	if(argSession == null) return;
	
	// only disconnect if session is connected (state 0)...
	if(argSession.getState() == 0) {
	    logcat.debug("disconnecting from device");
	    if(argVerbose) System.err.print("disconnecting from device ... ");
	    argSession.logout();
	    if(argVerbose) System.err.println("done");

            try {
                // Short pause after logout; an interrupt during it is ignored.
                Thread.sleep (50);
            } catch(Exception e) { /* SWALLOW */}
	}
	
    } // disconnect

    /**
     * Reads the stored password of the CLU user from the users file loaded by the base validator.
     */
    static class CluUserValidator extends SmUserValidator {
	public CluUserValidator(String filePath) {
	    super(filePath);
	}
	
	public String getPassword(String username) {
	    // Always looks up CLU_NAME, whatever username is passed in.
	    return usersFile.encFile.getStringParam(CLU_NAME, "password", null);
	}
    }

} // class ConnectUtils
