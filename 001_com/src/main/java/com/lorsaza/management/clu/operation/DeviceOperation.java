package com.lorsaza.management.clu.operation;

import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.api.LoginApi;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.clu.util.InvliadDeviceTypeException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Logger;

/**
 * An <code>Operation</code> operation that can be performed
 * on a device.
 */
public abstract class DeviceOperation extends Operation 
{
	/** undefined device type */
	public static final int DEVICE_TYPE_UNDEF = 0;
	/** SE device type */
	public static final int DEVICE_TYPE_SE = 1000;
	/** SM device type */
	public static final int DEVICE_TYPE_SM = 1001;
	/** DC device type */
	public static final int DEVICE_TYPE_DC = 1002;	
	/** result code for a lost connection to the device */
	public static final int RESULT_DEVICE_DISCONNECT = 3003;
	
	/// logger category
	private static Logger logcat = Logger.getLogger(DeviceOperation.class);
	
	/**
	 * Set by connect and passed to performDeviceOperation; left null if login fails.
	 */
	SessionObject se = null;
	
	private String deviceAddress, password;
	private int deviceType;
	
	
	/**
	 * Create an instance with the provided properties.
	 * @param deviceType device type
	 * @param deviceAddress device address
	 * @param password admin password
	 */
	public DeviceOperation(int deviceType, String deviceAddress, String password)
	{
		this(deviceType,deviceAddress,password,new DeviceExceptionHandler());
	}
	
	/**
	 * Create an instance with the provided properties.
	 * @param deviceType device type
	 * @param deviceAddress device address
	 * @param password admin password
	 * @param exceptionHandler a custom exception handler
	 */
	public DeviceOperation(int deviceType, String deviceAddress, String password, DeviceExceptionHandler exceptionHandler)
	{
		super(exceptionHandler);
		this.deviceAddress = deviceAddress;
		this.password = password;
		this.deviceType = deviceType;
	}		
    
    /** 
     * Performs connect and disconnect and delegates the actual device operation
     * to <code>performDeviceOperation</code>.
     */
    public void run()
    {
        // A failing pre-connect hook aborts before any connection is attempted.
        try
        {
            preConnect();
        }
        catch (Exception e)
        {
            getExceptionHandler().handle(e);
            setResult(RESULT_FAILURE);
            return;
        }
        try
        {
            // A lost connection gets its own result code; any other failure maps to the generic
            // failure code.
            connect();
            performDeviceOperation(se);
        }
        catch (ConnectionDownException cde)
        {
            getExceptionHandler().handle(cde);
            setResult(RESULT_DEVICE_DISCONNECT);
        }
        catch (Exception e)
        {
            getExceptionHandler().handle(e);
            setResult(RESULT_FAILURE);
        }
        finally
        {
            // Runs on success or failure so an open session is always logged out before the post
            // hook.
            disconnect();
        }                
        try
        {
            // Runs even when the device operation failed, and can overwrite a success result with
            // failure.
            postDisconnect();
        }
        catch (Exception e)
        {
            getExceptionHandler().handle(e);
            setResult(RESULT_FAILURE);
        }
    }
    
    /**
    * A hook method to allow
    * subclasses to do work before connecting to the device (i.e. on the client side).
    * @throws Exception
    */
    public void preConnect() throws Exception
    {}
    
    /**
     * A hook method to allow
     * subclasses to do work after disconnecting from the device (i.e. on the client side).
    */
     public void postDisconnect() throws Exception
     {}    
    
    /**
     * Performs a connect and stores the <code>SessionObject</code> in the instance variable
     * <code>se</code>. 
     */
    public void connect() throws WrapperException, InvliadDeviceTypeException
    {
    	// Set before login so the login picks it up.
    	System.setProperty("com.lorsaza.rmi.notifcationPushModeTestTimeout","0");
        
        LoginApi loginApi = LoginApiFactory.createLoginApi();
        
        logcat.debug("connecting to device");
        System.err.print("connecting to device ... ");

        logcat.error("connecting via RMI is not supported !!!!",new Exception());
        
        se = loginApi.login(deviceAddress,"admin",password,getServicByDeviceType());
        
        // Login succeeding is not enough: the agent type must match the requested device type. SE
        // only checks a prefix, SM needs an exact match, DC is not checked.
        String agentType = (String) AgentApiFactory.createAgentApi(se).getAgentType();
        
        // check if the device type we connected to is compatible
        // with the user's request
        
        if (getDeviceType() == DEVICE_TYPE_SE && !agentType.startsWith("SE"))
            throw new InvliadDeviceTypeException(agentType + '!' + '=' + "SE");
        
        if (getDeviceType() == DEVICE_TYPE_SM && !agentType.equals("SM"))
            throw new InvliadDeviceTypeException(agentType + '!' + '=' + "SM");         
        
        System.err.println("done");	
    }
    
    /**
     * Performs a disconnect from the device. This method does not throw any checked
     * exceptions.
     */
    public void disconnect()
    {
        // Logs out only when a session exists and its state is 0.
        if (se != null && se.getState() == 0)
        {
            logcat.debug("disconnecting from device");
            System.err.print("disconnecting from device ... ");
            se.logout();
            System.err.println("done");             
        }
    }    
    
    public abstract void performDeviceOperation(SessionObject se) throws Exception;
    
	/**
	 * Returns the device type.
	 * @return the device type
	 */
	public int getDeviceType()
	{
		return deviceType;
	}
	
	/**
	 * Returns the JMX connector server name that should be used to connect to 
	 * the device.
	 * @return the JMX connector server name
	 */
	private String getServicByDeviceType()
	{
		// Unknown device types fail here, before any login attempt.
		if (getDeviceType() == DeviceOperation.DEVICE_TYPE_SE)
			return "name=RmiConnectorServer:SE";
		else if (getDeviceType() == DeviceOperation.DEVICE_TYPE_SM)
				return "name=RmiConnectorServer:EMS";		
        else if (getDeviceType() == DeviceOperation.DEVICE_TYPE_DC)
            return "name=RmiConnectorServer:DC";
		else
			throw new IllegalArgumentException("device type " + getDeviceType());
	}

	public String getDeviceAddress() 
	{
		return deviceAddress;
	}
}
