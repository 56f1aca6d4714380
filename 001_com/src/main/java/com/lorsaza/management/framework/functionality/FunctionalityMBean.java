/*
 * Exposes native functions, described in an IDL file, as operations of a dynamic JMX MBean and
 * relays native notifications to JMX listeners. Before registration, preRegister works out the IDL
 * path, parses the file into the shared functions table, and starts the native layer with a
 * listener that feeds two broadcasters. After that, invoke sends any name found in the table to
 * the native layer with root privilege, while invokeWithAuthorization passes on caller-supplied
 * user data instead. The exposureGroup attribute controls which functions appear as operations,
 * and changing it rebuilds the MBeanInfo. Test helpers send fake subscriber pull notifications and
 * time JNI against JMX calls.
 */
package com.lorsaza.management.framework.functionality;

import com.lorsaza.logger.userlog.SEUserLogAppender;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.functionality.idlparser.IDLLexer;
import com.lorsaza.management.framework.functionality.idlparser.IDLParser;
import com.lorsaza.management.framework.functionality.jni.IllegalNativeMethodCallException;
import com.lorsaza.management.framework.functionality.jni.NativeMethodsFactory;
import com.lorsaza.management.framework.functionality.jni.NativeNotificationsListener;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.sun.jdmk.ProxyHandler;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * 
 * This MBean interfaces with the native code, and provides a generic <i>invoke</i>
 * interface to all functionality provided by the native code.
 * 
 */
public class FunctionalityMBean extends ExtendedMBean
{
    /**
     * Multiplier that turns a total in milliseconds into microseconds per call: 50 ms over 1000
     * calls gives 50 * 1000.0 / 1000 = 50.0.
     */
    private static final double MILLI_PER_SEC = 1000.0;
    
    public String toString()
    {
        return super.toString();
    }

    
    /**
     * Static, so every instance of this class and its subclasses writes to the one category named
     * after this class.
     */
    protected static Logger logcat = Logger.getLogger(FunctionalityMBean.class);

	public static final String FUNCTIONALITY_NAME = "Functionality";

	/**
	 * Stays null until preRegister creates it; currentNativeNotificationsSequenceNumber reports -1
	 * while it is null, and stopMBean dereferences it.
	 */
	protected NativeNotificationsListenerImpl nativeNotificationsListener;
	/**
	 * Second relay for native notifications, separate from the MBean's own broadcaster; listeners
	 * join it only through addNotificationListenerThatMayNotBlock.
	 */
	protected NotificationBroadcasterSupport broadcasterThatMayNotBlock = new NotificationBroadcasterSupport();

	/**
	 *  The native functions definitions holder.
	 */
	protected Functions functions;

	/**
	 * The native functions definition IDL filename.
	 */	
	protected static final String IDL_FILENAME = "native.idl";
	/**
	 * Subdirectory placed between the sce.code.root property value and the IDL file name.
	 */
	protected static final String UM_DIR = "um";

	/**
	 * Filled in by preRegister and kept only for logging there.
	 */
	protected String idlPath = null;

	/**
	 *  This attribute is used (when listing the functionality functions as MBean
	 *  operations) to determine which functions to export as operations.
	 *  If:
	 *  <i>function.getExposureGroup()</i> equals <i>attribute</i> { <br>
	 *  the function is publics <br>
	 *  } else <br>
	 *  the function is not made public. <br>
	 *  } 
	 */	
	protected String exposureGroup = "";
	
    /**
     * When true, internalInvoke returns null for every native call without reaching the native
     * layer; it is settable through the disableInvocations attribute.
     */
    protected boolean disableInvocations = false;
    /**
     * Read once, in preRegister, when the native layer is initialised; changing it afterwards has
     * no effect on the running native layer.
     */
    protected boolean runSubscriberManagementNotifThread = true;
    
	/**
	 * User-type and privilege constants handed to the native layer, which may use them to enforce
	 * access; invoke always sends USER_TYPE_REGULAR_USER with PRIVILEGE_LEVEL_ROOT.
	 */
	public static final long USER_TYPE_REGULAR_USER = 1;
	public static final long USER_TYPE_SUPERIOR = 2;
	
	public static final long PRIVILEGE_LEVEL_NONE = 0;
	public static final long PRIVILEGE_LEVEL_VIEW = 5;
	public static final long PRIVILEGE_LEVEL_ADMIN = 10;
	public static final long PRIVILEGE_LEVEL_ROOT = 15;
	
    /**
     * Leaves runSubscriberManagementNotifThread at its default of true, which the log line
     * reports.
     */
    public  FunctionalityMBean()
    {
        logcat.info("Subscriber Management Notification Thread is enabled");
    }
    
    /**
     * @param subNotifEnable "disabled" (case insensitive) turns off the subscriber management notification thread
     */
    public FunctionalityMBean(String subNotifEnable)
    {
        // Only a case-insensitive match of "disabled" (for example "Disabled") turns the thread
        // off; null or any other text keeps it on.
        if (subNotifEnable != null && subNotifEnable.compareToIgnoreCase("disabled") == 0) {
            runSubscriberManagementNotifThread = false;
        }
        logcat.info("Subscriber Management Notification Thread is enabled: " + runSubscriberManagementNotifThread);
    }

    /**
     * Disables the notification listener before the superclass stops, so native notifications are
     * not relayed during shutdown; requires preRegister to have created the listener.
     */
    public void stopMBean()
    {
        nativeNotificationsListener.setDisabled(true);
        super.stopMBean();
    }


	/**
	 * Dispatch order is fixed: the preInvoke hook runs first, then the native function table, then
	 * the built-in timing test, then the superclass, so a native function shadows any superclass
	 * operation with the same name.
	 */
	public Object invoke(String operationName, Object params[],  String signature[])
	throws MBeanException, ReflectionException
	{
        preInvoke(operationName, params, signature);

        logcat.debug("invoke " + operationName +  "()");
        if (functions != null && functions.containsFunction(operationName)) {
        	// Perform the Native action, providing ROOT privilege level
			return internalInvoke(operationName, params, signature, USER_TYPE_REGULAR_USER, 
					AgentDelegate.userName, PRIVILEGE_LEVEL_ROOT);
        }
        else if (operationName.equals("jniPerformanceTest"))
        {
            // The JMX parameter is declared as int, so params[0] arrives boxed as an Integer and
            // is unboxed for performanceTest.
            return performanceTest((Integer)params[0]);
        }
        else
        {
            return super.invoke(operationName, params,  signature);
        }
}
	
	/** Invokes a native function with the calling user attributes, which indicate the 
	 * the permissions settings of the called.
	 * 
	 * The security related attributes can be used by the native code to enforce 
	 * security rules on the function invocation (such as, the user privilege level).
	 * 
	 * @param operationName
	 * @param params
	 * @param signature
	 * @param userType the user's type: should be one of USER_TYPE_REGULAR_USER or USER_TYPE_SUPERIOR
	 * @param user the user name
	 * @param privilegeLevel the user's privilege level: PRIVILEGE_LEVEL_NONE, PRIVILEGE_LEVEL_VIEW, 
	 * 										PRIVILEGE_LEVEL_ADMIN or PRIVILEGE_LEVEL_ROOT
	 * @return
	 * @throws MBeanException
	 * @throws ReflectionException
	 */
	public Object invokeWithAuthorization(String operationName, Object params[],  
			String signature[],long userType,String user,long privilegeLevel)
	throws MBeanException, ReflectionException
	{
        // Unlike invoke, this skips the preInvoke hook and has no fallback to the superclass; a
        // name missing from the table raises an unchecked UnsupportedOperationException rather
        // than an MBeanException.
        logcat.debug("invokeWithAuthorization " + operationName + "() userType:" + userType + ", user: " + user + ", privilegeLevel: " + privilegeLevel);
        if (functions != null && functions.containsFunction(operationName)) {
        	// Perform the Native action with the caller's authorization info
			return internalInvoke(operationName, params, signature, userType, user, privilegeLevel);
        }
		else
		{
			throw new UnsupportedOperationException("invokeWithAuthorization: " + operationName);
		}
	}
	
	/**
	 * Shared by both invoke paths; the result is the Arguments object the functions table returns
	 * from the native call.
	 */
	private Object internalInvoke(String operationName, Object params[],
			String signature[],long userType,String user,long privilegeLevel)
	throws MBeanException, ReflectionException 
	{
        // Returning null here lets callers see a disabled call as an empty result rather than an
        // error.
        if (disableInvocations) return null;

		try
		{
			// Perform the Native action
			Arguments retArgs = functions.invoke(operationName, params, userType,user,privilegeLevel);

			// Done!
			return retArgs;
		}
		catch (IllegalNativeMethodCallException e) {
			// Both native failure types are wrapped in MBeanException with the original as its
			// target, so JMX clients get the checked exception the invoke signature declares.
			MBeanException mbe = new MBeanException(e, e.toString());
			logcat.debug("throwing exception", mbe);
			throw mbe;
		}
		catch (NativeMethodStatusFailException e) {
			MBeanException mbe = new MBeanException(e, e.toString());
			logcat.debug("throwing exception on native function return status", mbe);
			throw mbe;
		}
	}
    /**
     * Get the value of the specified attribute.
     */
	public Object getAttribute(String attributeName)
	    throws AttributeNotFoundException,
	           MBeanException,
	           ReflectionException
	{
       // The preGetAttribute hook runs before any name is matched; names not handled below fall
       // through to the superclass.
       preGetAttribute(attributeName);

        if (attributeName.equals("exposureGroup")) {
			return exposureGroup;
		}
		else if (attributeName.equals("definedNotifications")) {
			// Filters by the current exposureGroup, so the result changes whenever that attribute
			// is set.
			return getDefinedNotifications(exposureGroup);
		}
		else if (attributeName.equals("undefinedNotificationCodes")) {
			// Reads the listener held by the native layer through the factory rather than the
			// nativeNotificationsListener field.
			return ((NativeNotificationsListenerImpl)NativeMethodsFactory.getNativeMethods().getNotifications()).undefinedNotificationCodes;
		}
        else if (attributeName.equals("disableInvocations")) {
            return disableInvocations ? Boolean.TRUE : Boolean.FALSE;
        }
        else if (attributeName.equals("disabledNotificationsList")) {
            return getDisabledNotifications();
        }
        else if (attributeName.equals("notificationsSequenceNumber")) {
            // Returns -1 before preRegister has created the listener.
            return new Integer(currentNativeNotificationsSequenceNumber());
        }
        else if (attributeName.equals("controllers")) {
            return getControllersDescriptions();
        }
        else
	    {
	        return super.getAttribute(attributeName);
	    }
	}

    /**
     * Set the value of the specified attribute.
     */
	public void setAttribute(Attribute attribute)
	    throws AttributeNotFoundException,
			   InvalidAttributeValueException,
		       MBeanException,
		       ReflectionException
	{
       // The preSetAttribute hook runs before any name is matched; values are cast straight to
       // String or Boolean, so a value of another type fails at the cast.
       preSetAttribute(attribute);
        
        String attributeName = attribute.getName();

		if (attributeName.equals("exposureGroup")) {
            exposureGroup = (String)attribute.getValue();
            // Rebuilding is needed because the operation list depends on exposureGroup; without it
            // the MBeanInfo would keep exposing the previous group.
            buildDynamicMBeanInfo();
        }
		else if (attributeName.equals("disableInvocations")) {
    		disableInvocations = ((Boolean) attribute.getValue()).booleanValue();
    	}
        else
        {
            super.setAttribute(attribute);
        }
	}


	/**
	 * Setup runs before the superclass registers the bean; any failure is logged and rethrown,
	 * which aborts registration.
	 */
	public ObjectName preRegister(MBeanServer server,  ObjectName name) throws Exception
	{
		try
		{
	        // Example: a property of "/opt/x/" or "/opt/x" both resolve to "/opt/x/um/native.idl"
	        // on a system whose separator is "/".
	        idlPath = System.getProperty("sce.code.root");

	        if (idlPath == null) {
	        	// Without the property, the IDL file name is appended to the file manager root
	        	// with no separator inserted between them.
	        	idlPath = FileManagerMBean.getRoot() + IDL_FILENAME;
	        }
	        else if (idlPath.endsWith(File.separator)) {
	        	idlPath += UM_DIR + File.separator + IDL_FILENAME;
	        }
	        else {
	        	idlPath += File.separator + UM_DIR + File.separator + IDL_FILENAME;
	        }
	        
	        logcat.info("IDL path is " + idlPath);

			// Must come before the listener is built, because the listener and the native init
			// both take the functions table; a parse failure ends the JVM inside this call.
			readFunctionsIDL(idlPath);
			
			nativeNotificationsListener = 
				new NativeNotificationsListenerImpl(getNotificationBoradcaster(), broadcasterThatMayNotBlock, 
				        functions);
			// The native layer is started only after the listener exists, since the listener is
			// what it reports notifications to.
			initNativeMethods(nativeNotificationsListener, runSubscriberManagementNotifThread);
		}
		catch (Exception e)
		{
			logcat.error("Error while creating native methods interface", e);
			throw e;
		}
		
		return super.preRegister(server, name);
	}
	
	/**
	 * Hands the nativeNotificationsListener field, the thread flag and the functions table to the
	 * native layer's init.
	 */
	protected void initNativeMethods(NativeNotificationsListener notificationsListenerObject, boolean _runSubscriberManagementNotifThread)
	{
		NativeMethodsFactory.getNativeMethods().init(nativeNotificationsListener, _runSubscriberManagementNotifThread, functions);
	}

	public void postRegister(java.lang.Boolean registrationDone)
	{
		// The MBean server is cast to ProxyHandler, so it must implement that interface or
		// registration completes with a ClassCastException.
		SEUserLogAppender.setProxyHandler((ProxyHandler)getMBeanServer());
		super.postRegister(registrationDone);
	}

	public void postDeregister() {
		logcat.debug("Start post deregister");
		
		// Tells the native layer to finish once the bean has been removed from the server.
		NativeMethodsFactory.getNativeMethods().callFinish();
				
		logcat.debug("Finished post deregister");
	}

	/**
	 * Adds a notification listener to the broadcaster relay that may not block 
	 * (use this method to listen to Native generated notifications, so that
	 * other JMX clients (e.g. html views) are not blocked if the listener blocks.
	 * 
	 * @see javax.management.NotificationBroadcasterSupport 
	 */
	public void addNotificationListenerThatMayNotBlock(NotificationListener listener,
										NotificationFilter filter, 
										java.lang.Object handback)
	{
		// Listeners added here receive only what the native listener relays into
		// broadcasterThatMayNotBlock, not the MBean's regular notifications.
		broadcasterThatMayNotBlock.addNotificationListener(listener, filter, handback);
	}

	/**
	 * Removes a notification listener from the broadcaster relay that may not block.
	 * 
	 * @see javax.management.NotificationBroadcasterSupport 
	 */
	public void removeNotificationListenerThatMayNotBlock(NotificationListener listener)
		throws ListenerNotFoundException
	{
		broadcasterThatMayNotBlock.removeNotificationListener(listener);
	}
	
	/**
	 * Exposes the listener's running sequence number, which the notificationsSequenceNumber
	 * attribute reports.
	 */
	public int currentNativeNotificationsSequenceNumber()
	{
		if (nativeNotificationsListener == null) {
			return -1;
		}
		
		return nativeNotificationsListener.sequenceNumber;
	}

    /**
     * Lists every notification in the table, whatever its exposure group, using each entry's
     * toString; with no table loaded it returns an empty array.
     */
    public String[] getAllNotifications()
    {
        Function[] funcs;
        if (functions != null)
        {
            funcs = functions.toNotificationsArray();
        }
        else
        {
            funcs = new Function[0];
        }
        
		String[] strings = new String[funcs.length];

		for (int i = 0; i < funcs.length; i++)
		{
			strings[i] = funcs[i].toString();
		}

		return strings;
    }
	
	/**
	 * Keeps only notifications whose exposure group equals the given group, ignoring case, so
	 * "debug" matches "DEBUG"; a null group on a notification never matches.
	 */
	protected String[] getDefinedNotifications(String group)
	{
		Vector strVector = new Vector();
		Function[] funcs;
		
		if (functions != null)
		{
			funcs = functions.toNotificationsArray();
		}
		else
		{
			funcs = new Function[0];
		}
		
		for (int i = 0; i < funcs.length; i++)
		{
			if (group.equalsIgnoreCase(funcs[i].getExposureGroup())) {
				strVector.add(funcs[i].toString());
			}
		}
		
		String[] strings = new String[strVector.size()];
		
		strVector.copyInto(strings);
		
		return strings;
	}

	/**
	 * Lexes and parses the whole IDL file, takes the parser's function table, and builds its code
	 * lookup; buildCodesHash must run before any code-based lookups.
	 */
	protected void readFunctionsIDL(String filename)
	{
		logcat.debug("Reading functions definition file: " + filename);

		IDLLexer lexer = null;
		
		try
		{
			lexer = new IDLLexer(new FileInputStream(filename));
			
			IDLParser parser = new IDLParser(lexer);

			parser.specification();

			functions = parser.funcs;
			
			functions.buildCodesHash();
		}
		catch (Exception e)
		{
			// A non-null lexer means the file was opened, so the report also gives the line where
			// parsing stopped; either branch ends the whole JVM with status 1.
			if (lexer != null) {
				try {
					logcat.error("error while loading " + filename + " stopped at line " + lexer.getLine(), e);
				} 
				catch (Throwable t) {
					t.printStackTrace();
				}
	        
				System.err.println("error while loading " + filename + " stopped at line " + lexer.getLine());
	        
				System.exit(1);
			}
			else {
				try {
					logcat.error("error while loading " + filename, e);
				} 
				catch (Throwable t) {
				}
	        
				System.err.println("error while loading " + filename);

				System.exit(1);
			}
		}

		logcat.debug("Done reading functions definition file: " + filename);
	}
	
	/**
	 * Builds the full MBeanInfo: a fixed attribute set, one operation per function in the current
	 * exposure group, the fixed helper operations, and a notification descriptor that lists every
	 * notification.
	 */
	protected void buildDynamicMBeanInfo()
	{
		// List all JMX attributes
		mBeanAttributes = new MBeanAttributeInfo[] {

				new MBeanAttributeInfo(
						"definedNotifications",
						"java.lang.String[]",
						"defined notifications list (in current exposure group)",
						true,           // isReadable
						false,          // isWritable
						false),          // isIs
			
				new MBeanAttributeInfo(
						"exposureGroup",
						"java.lang.String", 
						"Determines the functions/notifications group to be exposed in this html page",
						true,           // isReadable
						true,           // isWritable
						false),         // isIs

				new MBeanAttributeInfo(
						"undefinedNotificationCodes",
						"java.lang.String", 
						"list all notification codes that were not listed in the IDL",
						true,           // isReadable
						false,           // isWritable
						false),         // isIs

	            new MBeanAttributeInfo(
	                    "disableInvocations",
	                    "java.lang.Boolean", 
	                    "disable invocation of native code",
	                    true,           // isReadable
	                    true,           // isWritable
	                    false),         // isIs
	                    
    			new MBeanAttributeInfo(
                        "disabledNotificationsList",
                        "java.lang.String[]", 
                        "A list of disabled notifications",
                        true,           // isReadable
                        false,           // isWritable
                        false),         // isIs
                        
                new MBeanAttributeInfo(
                        "notificationsSequenceNumber",
                        "int", 
                        "The current notifications sequence number",
                        true,           // isReadable
                        false,          // isWritable
                        false),         // isIs
            
                new MBeanAttributeInfo(
                        "controllers",
                        "java.lang.String[]",
                        "Current registered controllers",
                        true, //readable
                        false, //writable
                        false) //isIs                                                     
		};
	
		
		// Reset to empty first, so rebuilding after an exposureGroup change replaces the old
		// operations instead of adding to them.
		mBeanOperations = new MBeanOperationInfo[0];
		MBeanParameterInfo[] paramsInfo;
		Function[] funcs;
		
		if (functions != null)
		{
			funcs = functions.toFuncArray();
		}
		else
		{
			funcs = new Function[0];
		}
		
		for (int i = 0; i < funcs.length; i++)
		{
			// With the default exposureGroup of "", only functions whose group is an empty string
			// are exposed.
			if (exposureGroup.equalsIgnoreCase(funcs[i].getExposureGroup())) 
			{
                
				Vector inArgs = new Vector();
				ArgumentDefinition[] args = funcs[i].getArgumentDefinitionArray();
				
				for (int argNum = 0; argNum < args.length; argNum++)
				{
					// Only input arguments become JMX parameters; output-only arguments come back
					// inside the returned Arguments.
					if (args[argNum].isIn())
					{
						String defVal = args[argNum].getDefaultValue();
						// The default value is appended to the description: a description
						// "timeout" with default "5" becomes "timeout, default=5".
						inArgs.addElement(new MBeanParameterInfo(args[argNum].getName(),
								args[argNum].getClassName(),
								args[argNum].getDesc() + 
								(defVal != null? ", default=" + defVal : "")));
					}			
				}
				
				paramsInfo = new MBeanParameterInfo[inArgs.size()];
				inArgs.copyInto(paramsInfo);

				String desc = funcs[i].getName() + ": " + funcs[i].getDesc();
				String securityGroup = funcs[i].getSecurityGroup();
				
				if (securityGroup != null) {
					desc += ", Security Group = " + securityGroup;
				}
				
				// Each exposed function is declared to return Arguments, which matches what
				// internalInvoke returns.
				addMBeanOperationInfos(new MBeanOperationInfo[] { 
						new MBeanOperationInfo(
								funcs[i].getName(),
								desc,
								paramsInfo,
								Arguments.class.getName(),
								MBeanOperationInfo.ACTION)});
			}			
		}

		// Helper operations are listed whatever the exposure group; each one that invoke does not
		// handle must be resolved by the superclass.
		addMBeanOperationInfos(new MBeanOperationInfo[] {
				new MBeanOperationInfo(
						"resetUndefinedNotificationsCodes",
						"",
						null,
						"void",
						MBeanOperationInfo.ACTION),

		new MBeanOperationInfo(
				"getAllNotifications",
				"",
				null,
				"java.lang.String[]",
				MBeanOperationInfo.ACTION),
				
				new MBeanOperationInfo(
				"jniPerformanceTest",
				"jniPerformanceTest(): timing of jni to java and java to jni invocations",
				new MBeanParameterInfo[] {
						new MBeanParameterInfo("numberOfTests",
								"int",
								"number of invocations in each performance test")
				},
				"java.lang.String[]",
				MBeanOperationInfo.ACTION),
				
				new MBeanOperationInfo(
						"addNotificationListenerThatMayNotBlock",
						"Adds a special, internal notification listener that may not block",
						new MBeanParameterInfo[] {
								new MBeanParameterInfo("listener",
										"javax.management.NotificationListener",
										"number of invocations in each performance test"),
								new MBeanParameterInfo("filter",
										"javax.management.NotificationFilter",
										"number of invocations in each performance test"),
								new MBeanParameterInfo("handBack",
										"java.lang.Object",
										"number of invocations in each performance test")
						},
						"void",
						MBeanOperationInfo.ACTION),
			
				new MBeanOperationInfo(
						"removesNotificationListenerThatMayNotBlock",
						"Removed a special, internal notification listener that may block",
						new MBeanParameterInfo[] {
								new MBeanParameterInfo("listener",
										"javax.management.NotificationListener",
										"number of invocations in each performance test")
						},
						"void",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"sendSubscriberPullNotification",
						"for testing",
						new MBeanParameterInfo[] {
								new MBeanParameterInfo("ip",
											"long",
										"the subscriber ip to send notifcation for")
						},
						"void",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"sendIPv6SubscriberPullNotification",
						"for testing",
						new MBeanParameterInfo[] {
								new MBeanParameterInfo("startIp",
											"java.lang.String",
										"the subscriber ipv6 address to send notifcation for"),
								new MBeanParameterInfo("number",
									    "int",
									    "Number of times to send the notification")
						},
						"void",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"sendMultipleIPv6SubscriberPullNotification",
						"for testing",
						new MBeanParameterInfo[] {
								new MBeanParameterInfo("times",
											"int",
										"the number of times to send notifications"),
					
								new MBeanParameterInfo("startIp",
											"long[]",
										"the subscriber ipv6 address to send notifcation for"),
										
									new MBeanParameterInfo("prefix",
											"short",
											"the IPv6 Address prefix [32 -64]/128")
						},
						"void",
						MBeanOperationInfo.ACTION),
						
				new MBeanOperationInfo(
						"sendMultipleSubscriberPullNotification",
						"for testing",
						new MBeanParameterInfo[] {
								new MBeanParameterInfo("times",
											"int",
										"the number of times to send notifications"),
					
									new MBeanParameterInfo("startIp",
									 		 "long",
											"the first subscriber ip to send notifcation for"),
						},
						"void",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"registerSMNotificationsController",
						"Registers a controller in subscriber management notifications thread",
						new MBeanParameterInfo[] {
								new MBeanParameterInfo("controller",
											"com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController",
										"Controller to register"),
								new MBeanParameterInfo("clientID",
										"java.lang.String",
										"Controller's clientID"),
						},
						"boolean",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"deregisterSMNotificationsController",
						"Deregisters a controller in subscriber management notifications thread",
						new MBeanParameterInfo[] {
								new MBeanParameterInfo("controller",
										 "com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController",
										"Controller to de-register")
						},
						"boolean",
						MBeanOperationInfo.ACTION),			
				new MBeanOperationInfo(
						"invokeWithAuthorization",
						"invoke native functionality with non-default authorization info",
						new MBeanParameterInfo[] {
								new MBeanParameterInfo("operationName",
										 "java.lang.String",
										"the native function name"),
		
								new MBeanParameterInfo("params",
										 "java.lang.Object[]",
										"the native function parameters"),
										
								new MBeanParameterInfo("signature",
										 "java.lang.String[]",
										"the native function signature"),

								new MBeanParameterInfo("userType",
										 "long",
										"type: 1 - regular, 2 - superior"),

								new MBeanParameterInfo("user",
										 "java.lang.String",
										"the user that called the function"),

								new MBeanParameterInfo("privilegeLevel",
										 "long",
										"the user's privilege level: 0 - none, 5 - view, 10 - admin, 15 - root")
						},
						"java.lang.Object",
						MBeanOperationInfo.ACTION)
								
		});

        String[] types;
		/** Register Notifications */
        Function[] notifications = null;

        /* get notifications from functions table */
        if (functions != null)
        {
            notifications = functions.toNotificationsArray();
        }
        else
        {
            notifications = new Function[0];
        }
        
        // Notification types use every notification name from the table, not just those in the
        // current exposure group.
        types = new String[notifications.length]; 
        
		for (int i = 0; i < notifications.length; i++) 
		{
            types[i] = notifications[i].getName();
		}

		// A single descriptor covers all native notification types, all delivered as
		// FunctionalityMBeanNotification.
		mBeanNotifications = new MBeanNotificationInfo[] { new MBeanNotificationInfo(types,
                FunctionalityMBeanNotification.class.getName(),
				"Generic Native Code Notification")};

		// Added last, after the notification descriptor, with INFO impact since it only looks up a
		// code.
		addMBeanOperationInfos(new MBeanOperationInfo[] {
				new MBeanOperationInfo(
						"getNativeCode",
						"get native code of functionality function or notification",
						new MBeanParameterInfo[] {
								new MBeanParameterInfo("name",
										"java.lang.String",
										"name of function or notification")
						},
						"int",
						MBeanOperationInfo.INFO)});

		// Finally create the DynamicMBeanInfo object describing this MBean
		mBeanInfo = new MBeanInfo(this.getClass().getName(),
				getMBeanDescription(),
				mBeanAttributes,
				mBeanConstructors,
				mBeanOperations,
				mBeanNotifications);
	}

	/**
	 * Name this MBean reports through getMBeanName, used by the superclass.
	 */
	protected String getMBeanName()
	{
		return FUNCTIONALITY_NAME;
	}

	protected String getMBeanDescription()
	{
		return "Functionality MBean for Java <-> Native code interefaces";
	}

    /**
     * Combines the native layer's own timing string with a Java-side loop of the same length that
     * calls AgentDelegate through the MBean server.
     */
    protected String performanceTest(int numOfInvocations)
    {
        logcat.debug("invoke called: performanceTest(" + numOfInvocations + ')');
        
        String str = NativeMethodsFactory.getNativeMethods().jniPerformanceTest(numOfInvocations);
        
        // execute same number of JDMK invocations (within same jvm) in order to compare speed

        try
        {
            long start = System.currentTimeMillis();
            
            for (int i = 0; i < numOfInvocations; i++)
            {
                getMBeanServer().invoke(MBeanNames.AGENT_DELEGATE,
                        "getMBeanName",
                        (Object[])null, 
                        (String[])null);
            }
            
            long total = System.currentTimeMillis() - start;
            
            // Example: 20 ms for 1000 calls appends an average of 20 * 1000.0 / 1000 = 20.0 micro
            // sec; with 0 calls the double division gives NaN or Infinity rather than an
            // exception.
            str += ", " + total + "ms: Java " + numOfInvocations + " JDMK invocations - " + 
                    "getMBeanName() in AgentDelegate MBean (average: " + (total * MILLI_PER_SEC / numOfInvocations) + 
                    " micro sec)";
        }
        catch (Exception e)
        {
            // A failure in the JMX loop is reported in the returned text instead of being thrown,
            // so the native timing is still returned.
            str += ", could not perform JDMK invocation timing (" + e + ')';
        }
        
        return str;
    }

    /**
     * Sends one fake pull notification for an IPv4 address held as a long.
     */
    public void sendSubscriberPullNotification(long ip)
    {
        NativeMethodsFactory.getNativeMethods().sendFakeSubscriberPullNotification(ip);
    }

    public void sendIPv6SubscriberPullNotification(String ipStr, int times)
    {
        long ipv6[] = {-1,-1};
        // Prefix used when the address string carries none.
        short prefix = 64;

        try  //if it contains / then its with prefix else without prefix
        {
            int pos = ipStr.indexOf('/');  
            // A slash after the first character selects the prefixed form, whose parse returns
            // both 64-bit halves and the prefix in its first row; otherwise only the halves are
            // parsed and the prefix stays 64.
            if(pos > 0)
            {
                long ipv6Array[][] = IPV6Utilities.getIPv6StringAsLong(ipStr);
                ipv6[0]= ipv6Array[0][0];
                ipv6[1]= ipv6Array[0][1];
                prefix = (short) ipv6Array[0][2];
            }
            else
              ipv6 = IPV6Utilities.getIPv6StringNonPrefixAsLong(ipStr);
        } 
        catch (NumberFormatException e)
        {
              // An unparsable address is logged and nothing is sent.
              logcat.info("Invalid value "+ ipStr +" for IPV6 address."); 
              return;
        }
         
        sendMultipleIPv6SubscriberPullNotification(times,ipv6,prefix);
        
    }

    /**
     * Sends consecutive addresses: times 3 from startIp sends startIp, startIp+1 and startIp+2;
     * times 0 or less sends nothing.
     */
    public void sendMultipleSubscriberPullNotification(int times, long startIp)
    {
        // The dotted string is built only for the log line.
        String ipStr = IPUtilities.ipLongToString(startIp);
        logcat.info("SendMultipleSubscriberPullNotification: first ip - " + ipStr + " number - " + times); 
        for (int i = 0; i < times; i++)
        {
            NativeMethodsFactory.getNativeMethods().sendFakeSubscriberPullNotification(startIp + i);
        }
    }

    public void sendMultipleIPv6SubscriberPullNotification(int times, long[] startIp, short prefix)
    {
        logcat.info("SendMultipleIPv6SubscriberPullNotification: first ipv6 - " + IPV6Utilities.getIPv6As128BitsString(startIp) + " number - " + times); 

        for (int i = 0; i < times; i++)
        {
            // Iteration i adds i to both 64-bit halves of the start address, so i = 1 sends {a+1,
            // b+1}.
            long[] ip = {startIp[0]+i, startIp[1]+i};
            NativeMethodsFactory.getNativeMethods().sendFakeIPv6SubscriberPullNotification(ip, prefix);
        }
    }
	/**
	 * Get the native code of a function or notification
	 * @param name The function/notification name
	 * @return the native code that corresponds to the name provided 
	 */
	public int getNativeCode(String name) throws IllegalArgumentException 
	{
		// Functions are checked before notifications, so a name defined as both resolves to the
		// function's code.
		if (functions.containsFunction(name))
		{
			return functions.get(name).getCode();
		}
		else if (functions.containsNotification(name))
		{
			return functions.getNotification(name).getCode();
		}
		else
		{
			throw new IllegalArgumentException("can't find function/notification \"" + name + '"');
		}
	}
	
    /**
     * Asks the native layer for the enabled status of every notification by code and returns the
     * names whose status is false.
     */
    protected String[] getDisabledNotifications()
    {
        Function[] notifications = functions.toNotificationsArray();
        long[] codes = new long[notifications.length];
        for (int i = 0; i < codes.length; i++)
        {
            codes[i] = notifications[i].getCode();        
        }
        
        // The codes array is indexed in the same order as notifications, which is what lets
        // status[i] be matched to notifications[i] below.
        Arguments args = new Arguments(new String[] {"notificationCodes"}, new Object[] {codes});
        
        try
        {
            // Called with root privilege and an empty user name; any failure is logged and yields
            // an empty list rather than an exception.
            args = functions.invoke("JDMK_getNotificationStatus", args, 
					USER_TYPE_REGULAR_USER, 
					"", PRIVILEGE_LEVEL_ROOT);
        }
        catch (Throwable t)
        {
            logcat.error("getDisabledNotifications:: could not get notification status", t);
            return new String[0];
        }
        
        boolean[] status = args.getAsBooleanArray("status");
        
        ArrayList dnlist = new ArrayList();
        for (int i = 0; i < notifications.length; i++)
        {
            if (!status[i])
                dnlist.add(notifications[i].getName());
        }

        return (String[])dnlist.toArray(new String[dnlist.size()]);
    }

	/**
	 * Clears the accumulated undefined-code text on the listener held by the native layer.
	 */
	public void resetUndefinedNotificationsCodes() {
		((NativeNotificationsListenerImpl)NativeMethodsFactory.getNativeMethods().getNotifications()).undefinedNotificationCodes = "";
	}
	
	/**
	 * Delegates to the native layer, which owns the set of registered controllers.
	 */
	public boolean registerSMNotificationsController(SubscriberManagementNotificationsController c, String clientName)	{
		return NativeMethodsFactory.getNativeMethods().registerSMNotificationsController(c,clientName);
	}

	public boolean deregisterSMNotificationsController(SubscriberManagementNotificationsController c) {
		logcat.debug("deregisterSMNotificationsController ");
		return NativeMethodsFactory.getNativeMethods().deregisterSMNotificationsController(c);
	}
	
	/**
	 * Overload that removes a controller by the client name it was registered with.
	 */
	public boolean deregisterSMNotificationsController(String clientName) {
		logcat.debug("deregisterSMNotificationsController ");
		return NativeMethodsFactory.getNativeMethods().deregisterSMNotificationsController(clientName);
	}
	
	/**
	 * The controllers attribute reads its descriptions straight from the native layer on each
	 * call.
	 */
	public String[] getControllersDescriptions() {
		return  NativeMethodsFactory.getNativeMethods().getControllersDescriptions();
	}
}
