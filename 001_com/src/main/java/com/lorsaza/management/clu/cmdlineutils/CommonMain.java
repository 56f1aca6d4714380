package com.lorsaza.management.clu.cmdlineutils;

import com.lorsaza.management.UMVersion;
import com.lorsaza.management.clu.args.BasicArgParser;
import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.InvalidOptionException;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.util.ConnectUtils;
import com.lorsaza.management.clu.util.InvliadDeviceTypeException;
import com.lorsaza.management.clu.util.RegistrationFileUtils;
import com.lorsaza.management.clu.util.TextUtils;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.ConnectionEstablishmentFailedException;

import jargs.gnu.CmdLineParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 This class implements the main flow of the command line application.
 All application classes that implement a main method should extend this class.
 Note: extending classes should provide the appropriate config files
 and help files in the user.dir directory or in their resources.
*/
public class CommonMain 
{
    public String toString()
    {
        return super.toString();
    }

    /**
     Log for this class
    */
    public static Logger logcat = Logger.getLogger(CommonMain.class);
    
    /**
     Default resource name of common configuration file
    */
    protected static final String COMMON_MAIN_RESOURCE_CONF_FILE = "/com/lorsaza/management/clu/cmdlineutils/clucommon.properties";
    
    /**
     Default file name of external common configuration file
    */
    protected static final String COMMON_MAIN_EXTERNAL_CONF_FILE = "clucommon.properties";

    public static final String SUPER_USER_DEFAULT_PASSWORD = "lorsaza";
    
    /**
     return code when ending without an error.
     @see #run
    */
    public static final int EXIT_OK = 0;
    /**
     return code when ending with an error.
     @see #run
    */
    public static final int EXIT_ERR = 1;
    
    protected ConnectionArgParser myParser;
    protected SessionObject session;
    
    //===========================================
    // mainline flow
    //===========================================
    
    
    /**
     Creates a new ConnectionArgParser to be used throughout the program,
     as well as several properties that will be loaded by the loadProperties() method.
     @see #loadProperties
     @see ConnectionArgParser
    */
    public CommonMain()
    {
        this(new ConnectionArgParser());
    }
    
    /**
     Receives an ArgParser and extends it. The ArgParser
     is used throughout the program.
     The preffered way to initiate a CommonMain object.
     @see BasicArgParser
    */
    public CommonMain(ConnectionArgParser argParser)
    {
        super();
        // Properties must be loaded before the help and version messages are read, because both
        // lookups go through System properties that the configuration files can set.
        loadProperties();
        myParser = argParser;
        // Usage and version text are fixed at construction, so properties set later do not change
        // them.
        myParser.setUsgMsg(getHelpMessage());
        myParser.setVerMsg(getVersionMessage());
    }
    
    /** 
     run this program        
    */
    public static void main(String args[])
    {  
        // The no-argument run path exits the JVM itself, so main never needs the return value.
        CommonMain commonMain = new CommonMain();
        commonMain.run(args);
    } 
    
    /**
     run this program
     @return EXIT_OK or EXIT_ERR
     @see com.lorsaza.management.clu.util.RegistrationFileUtils
    */
    public int run(String args[])
    {
        return run(args, null);
    }
   
    // returns 0 when no connection option was given
    private int getDeviceType() 
    {
        if (myParser.getOptionValue(myParser.OPTION_SE) != null) 
        {
            return 1000;
        }
        else
        {
            Boolean sm;
            sm = (Boolean)myParser.getOptionValue(myParser.OPTION_SM);
            if (sm != null)
            {
                if (sm.booleanValue() == true)
                    return 1001;
            }
            Boolean dc;
            dc = (Boolean)myParser.getOptionValue(myParser.OPTION_DC);
            if (dc != null)
            {
                if (dc.booleanValue() == true)
                    return 1002;
            }
        }
        
        if (myParser.getOptionValue(myParser.OPTION_HOST) != null) 
        {
            return 1003;
        }
        
        if (myParser.getOptionValue(myParser.OPTION_AGENT) != null) 
        {
            return 1004;
        }
        
        return 0;
    }
    
    /**
     run this program
     @return EXIT_OK or EXIT_ERR
     @see com.lorsaza.management.clu.util.RegistrationFileUtils
    */
    public int run(String args[], SessionObject so)
    {
        // Arguments are logged before parsing, so even a parse failure leaves the raw command line
        // in the log.
        logStarted(args); // save the arguments in the log
        int exitCode = EXIT_OK;
        boolean failedConnect = false;
        Operation oper = null;

        // A non-null session means the caller owns the connection (batch mode). In that case this
        // method returns instead of closing stdout, disconnecting or exiting the JVM.
        boolean isSlave = (so!=null); // determine this based on the incoming session object.

        try
        {
            myParser.parseArgs(args);
            
            // placing the operation into a local variable for usage in finally statement
            logcat.debug("myParser.getOperation()");
            oper = myParser.getOperation();
            logcat.debug("oper="+oper);
            if (oper == null)
                throw new InvalidOptionException("operation is missing");
            
            // run the operation
            if(oper.needsSessionToAgent())
            {
                if(isSlave)
                {
                    // connection already setup
                    session = so;
                    failedConnect = false;
                    // In batch mode any connection option on the line is rejected, because the
                    // session is already fixed by the caller.
                    if(getDeviceType() != 0)
                        throw new InvalidOptionException("connection info exist when running in batch mode");
                }
                else
                {
                    try
                    {
                        logcat.debug("going to connect");
                        session = connect();
                        if(session == null)
                        {
                            failedConnect = true;
                            logcat.debug("failed to connect");
                        }
                        else
                        {
                            logcat.debug("connected :"+session.getHost());
                            failedConnect = false;
                        }
                    }
                    catch (WrapperException we) //only connect exceptions
                    {
                        // Only the root cause decides the message. A
                        // ConnectionEstablishmentFailedException also shows its own text to the
                        // user.
                        Throwable t =  Exceptions.getRoot(we);
                        logcat.warn(t, t);
                        
                        // Log this info in the file too
                        logcat.info("================ (connect error) ================");

                        if (t instanceof ConnectionEstablishmentFailedException) 
                        {
                            logcat.info("clu failed: connect failed");
                            System.out.println("Could not connect to " + myParser.getDeviceTypeName() + " - " + t.getMessage());
                        }
                        else
                        {
                            logcat.info("clu failed: connect error");
                            System.out.println("Could not connect to " + myParser.getDeviceTypeName());
                        }
                        // A failed connect does not stop the flow. The operation still reaches
                        // safeRun with a null session, and its result is forced to 3001 here if
                        // still unset.
                        handleAbnormalOperationResult(oper);
                        failedConnect = true;
                    }
                    catch (InvliadDeviceTypeException ie) 
                    {
                        logcat.warn(ie, ie);
                        
                        // Log this info in the file too
                        logcat.info("================ (invalid device error) ================");
                        logcat.info("clu failed: invalid device error");
                        System.out.println(Exceptions.getRoot(ie).getMessage());
                        handleAbnormalOperationResult(oper);
                        failedConnect = true;
                    }
                    catch (Exception ge)
                    {
                        logcat.warn(ge, ge);
                        
                        // Log this info in the file too
                        logcat.info("clu failed: other error");
                        System.out.println("Could not connect to " + myParser.getDeviceTypeName());
                        handleAbnormalOperationResult(oper);
                        failedConnect = true;
                    }
                    catch (Throwable t)
                    {
                        logcat.warn(t, t);
                    }
                }
                
                if (failedConnect)
                {
                    // Log this info in the file too
                    logcat.info("================ failed to connect ================");
                    logcat.info("clu failed: failed to connect");
                }
            }
            
            // The user value is in minutes and is converted to milliseconds, e.g. 2 becomes
            // 2*60*1000 = 120000. -1 is kept unchanged and means no user timeout.
            long operationTimeout = -1;
            if (myParser.getUserOperationTimeout() != -1)
                operationTimeout = myParser.getUserOperationTimeout()*60*1000;
            
            // set the timeout according to the option (defaukt:-1)
            oper.setCmdlOperationTimeout(operationTimeout, myParser.getVerbose(), session);
            oper.safeRun(session);
        }
        catch (CmdLineParser.OptionException oe)
        {
            logcat.debug(oe, oe);
            BasicArgParser.printArgsError(oe.getMessage());
            
            // Log this info in the file too
            logcat.info("================ stopped (arg parser error) ================");
            logcat.info("clu failed: parse error="+oe.getMessage());
            handleAbnormalOperationResult(oper);
            exitCode = EXIT_ERR;
        }
        
        catch (Exception e)
        {
            // Log this info in the file too
            logcat.info("================ stopped (general error) ================");
            logcat.info("clu failed: general error="+e.getMessage(),e);
            if (oper != null && oper.getExceptionHandler() != null) {
                oper.getExceptionHandler().handle(e);
            } else {
                System.out.println("Error - exception occured while processing the command:\n" + e.getMessage());
            }

            handleAbnormalOperationResult(oper);
            exitCode = EXIT_ERR;
        }
        catch (Throwable e)
        {
            logcat.error("clu failed: error="+e.getMessage(), e);
            handleAbnormalOperationResult(oper);
            exitCode = EXIT_ERR;
        }
        finally 
        {
            if (oper != null)
            {
                // 3001 marks a failed operation. Only this branch and the catch blocks set
                // EXIT_ERR.
                if (oper.getResult() == 3001)
                {
                    // Log this info in the file too
                    logcat.info("================ stopped (operation error) ================" +isSlave);
                    if (oper.wasResultStringSet()) 
                    {
                        System.out.println("Error - " + oper.getResultString());
                        logcat.info("clu failed: general error="+oper.getResultString());
                    }
                    else if (failedConnect)
                    {
                        System.out.println("Error - failed to connect to the agent cannot perform the operations");
                    }
                    
                    exitCode = EXIT_ERR;
                }
                else if (oper.getResult() == 0)
                {
                    logcat.info("clu fail: internal error: undefined result");
                    System.out.println("Error - internal error: undefined result");
                }
                else if (!isSlave) 
                { // not batch mode
                    logSuccess(); // Log this info in the file too
                    System.out.println("Command terminated successfully");
                }
            }
            
            if (isSlave) 
            {
                return exitCode;
            }
            
            // stdout is closed before disconnecting and exiting, so nothing may print to
            // System.out after this point, including inside disconnect.
            System.out.flush();
            System.out.close();
            
            ConnectUtils.disconnect(session, myParser.getVerbose());
            System.exit(exitCode);
        }
        
        return exitCode;
    }
    
    /**
     * Sets failure only when no result has been recorded yet, so a result the operation already
     * set is never overwritten. A null oper is ignored.
     */
    private void handleAbnormalOperationResult(Operation oper)
    {
        if (oper != null)
        {
            if (oper.getResult() == 0)
            {
                oper.setResult(3001);
            }
        }
    }
    
    /**
     get the help message
     @return a help message as appears in the file. This may
     include JAVA formating and macros.
    */
    public String getHelpMessage()
    {
        String resourceName = System.getProperty("lorsaza.cmdlineutils.helpfile");
        return getHelpMessage(resourceName);
    }
    
    /**
     * The name is tried first as a file path, then as a classpath resource. A null name, a missing
     * source or a read error all give "no help available".
     */
    public String getHelpMessage(String resourceName)
    {
        if (resourceName == null)
            return "no help available";
        
        InputStream in = null;
        try
        {
            in = new FileInputStream(resourceName);
        }
        catch (FileNotFoundException fnf)
        { }
        
        if (in == null)
        {
            in = getClass().getResourceAsStream(resourceName);
        }
        
        if (in != null)
        {   
            try 
            {
                return TextUtils.contentOf(in);
            }
            catch (IOException ioe)
            {
                logcat.error(ioe.getMessage(),ioe);
                return "no help available";
            }
        }
        return "no help available";
    }
    
    
    /**
     get the version message
     @return version message to display
    */
    public String getVersionMessage()
    {
        return getVersionMessage("lorsaza.cmdlineutils.version");
    }
    
    /**
     get the version message
     @param property name of the system property
     @return version message to display
    */
    public String getVersionMessage(String property)
    {
        return System.getProperty(property, UMVersion.getVersion());
    }

    
    //===========================================
    // properties
    //===========================================
    
    /**
     Loads the properties that are help location
     and other settings for programs to use
    */
    protected void loadProperties() 
    {
        // The common file is loaded first and the program-specific one second, so later keys
        // override earlier ones in System properties. The external name can be replaced by the
        // lorsaza.cmdlineutils.conffile property.
        loadProperties(COMMON_MAIN_RESOURCE_CONF_FILE, System.getProperty("lorsaza.cmdlineutils.conffile", COMMON_MAIN_EXTERNAL_CONF_FILE));
        loadProperties(getDefaultConfFileResourceName(), getDefaultConfFileName());
    }
    
    /**
     Loads the properties into System.getProperties from
     the received resource or the received file.
     @param resourceConfFileName conf file location as a resource
     @param externalConfFileName conf file as a file in the file system
    */
    protected void loadProperties(String resourceConfFileName, String externalConfFileName) 
    {
        // An external file takes precedence. The resource is read only when the file cannot be
        // opened, never both. Loaded keys go straight into the JVM-wide System properties.
        InputStream in = null;
        try
        {
            in = new FileInputStream(externalConfFileName);
        }
        catch (Exception e)
        {
            in = null;
        }
        
        if (in == null)
        {
            in = getClass().getResourceAsStream(resourceConfFileName);
        }        
        
        if (in != null)
        {   
            try
            {
                System.getProperties().load(in);
            }
            catch (IOException ioe)
            {
                logcat.error(ioe.getMessage(),ioe);
            }
            finally
            {
                try
                {
                    in.close();
                }
                catch (IOException ioe)
                {
                    logcat.error(ioe.getMessage(),ioe);
                }
            }
        }
        else
        {
            logcat.warn("property files "+externalConfFileName+'\\'+resourceConfFileName+" were not loaded");
        }

    }
    
    /**
     Returns the default conf file name the properties should be
     loaded after the general ones from. 
     This method should be overridden by subclasses.
     @return default conf file name
    */
    public String getDefaultConfFileResourceName()
    {
        return COMMON_MAIN_RESOURCE_CONF_FILE;
    }
    
    /**
     Returns the default conf file name the properties should be
     loaded after the general ones from.
     This method should be overridden by subclasses. 
     @return default conf file name
    */
    public String getDefaultConfFileName()
    {
        return COMMON_MAIN_EXTERNAL_CONF_FILE;
    }
    
    //=========================================================
    // connection
    //=========================================================
    
    /**
     Connect to an agent to do some operation on it.
     It is possible that the connection is to the SE device
     through the RPC protocol or it can be to some DC/SM
     agent with any protocol.
     @throws WrapperException if an error occurs during connection
     @throws InvliadDeviceTypeException - the device is unknown id the parser
     and no registration file is provided
     @see com.lorsaza.management.clu.util.RegistrationFileUtils
    */
    protected SessionObject connect () throws WrapperException, InvliadDeviceTypeException
    {       
        
        // Lets connect and in case of succes perform the operation.
        int deviceType = myParser.getDeviceType();
        String deviceName = myParser.getDeviceTypeName();
        // Type 1003 connects directly over RPC with the parser's address and port, skipping the
        // registration file.
        if (deviceType == 1003) 
        {
            // SE
            return ConnectUtils.connectRPC(myParser.getDeviceAddress(), myParser.getDevicePort(),myParser.getVerbose());
        }
        // load the registration file
        RegistrationFileUtils regFile = new RegistrationFileUtils();
        // Tries loading the registration file up to 2 times, sleeping 1 s after each failed
        // attempt (about 2 s at most). It stops early once a load succeeds and the first agent
        // name is non-null.
        int limit = 2;
        boolean scs = false;
        while (limit > 0)
        {
            scs = regFile.loadFile();
            if (scs)
            {
                Enumeration agentNames = regFile.getAgentNames();
                if (agentNames.nextElement() != null)
                    break;
            }
            limit--;
            try{Thread.sleep(1000);}catch(Exception e){}
        }
        // scs holds only the result of the last load attempt.
        if (scs == true) // we have support for agent names
        {
            // With no device given, a single registered agent is used as-is. With several agents,
            // SM is chosen if present, compared case-insensitively; otherwise the connection is
            // refused.
            if (deviceName.equals("unknown"))
            {
                Enumeration agentNames = regFile.getAgentNames();
                deviceName = (String)agentNames.nextElement();
                if (deviceName == null)
                {
                    logcat.warn("device is unknow and no device in the registration file");
                    if (myParser.getVerbose())
                        System.out.println("device is unknown and no device in the registration file");
                    
                    return null;
                }
                
                boolean foundSM = false;
                if (agentNames.hasMoreElements())
                {
                    while (true)
                    {
                        if (deviceName.equalsIgnoreCase("SM"))
                        {
                            foundSM = true;
                            break;
                        }
                        else if (agentNames.hasMoreElements())
                        {
                            deviceName = (String)agentNames.nextElement();
                        }
                        else
                            break;
                    }
                    if (!foundSM)
                    {
                        logcat.warn("device is unknown and there is more than one device in the system");
                        System.out.println("device is unknown and there is more than one device in the system");
                        return null;
                    }
                }
            }
            if (regFile.agentExists(deviceName) == true)
            {
                String protocol = regFile.getAgentConnectionProtocol(deviceName);
                HashMap info = regFile.getAgentConnectionInfo(deviceName);
                if (protocol.toLowerCase().equals("rpc"))
                {
                    int port = 0;
                    try
                    {
                        // The port must be present and numeric. A missing key or a non-number
                        // returns null instead of throwing.
                        port = Integer.parseInt(info.get("port").toString());
                    }
                    catch (Exception e)
                    {
                        logcat.error("device "+deviceName+": problem in port decoding",e);
                        System.out.println("device '"+deviceName+"': encountered a problem in port decoding \n"+e.getMessage());
                        return null;
                    }
                    
                    return ConnectUtils.connectRPC(myParser.getDeviceAddress(), port,myParser.getVerbose());
                }
                else if (protocol.toLowerCase().equals("rmi"))
                {
                    int port = 0;
                    try
                    {
                        port = Integer.parseInt(info.get("port").toString());
                    }
                    catch (Exception e)
                    {
                        logcat.error("device "+deviceName+": problem in port decoding",e);
                        System.out.println("device '"+deviceName+"': encountered a problem in port decoding \n"+e.getMessage());
                        return null;
                    }
                    
                    String password = myParser.getPassword();
                    // When no password is given, the built-in default password is used.
                    if (password == null)
                        password = SUPER_USER_DEFAULT_PASSWORD;

                    return ConnectUtils.connectRMI(myParser.getDeviceAddress(), password, port, convertDeviceTypeToRmi(myParser.getDeviceType(),deviceName), myParser.getDeviceType(),myParser.getVerbose());
                }
                else
                {
                    logcat.error("device "+deviceName+": unsupported protocol type "+protocol);
                    System.out.println("device '"+deviceName+"' uses unsupported protocol type "+protocol);
                    return null;
                }
            }
            else
            {
                logcat.error("device "+deviceName+" does not exist in the registration file");
                System.out.println("device '"+deviceName+"' is unknown");
            }
        }
        else // no registration file: use the configuration properties
        {
            // Without a registration file, the device and its protocol come from the
            // lorsaza.cmdlineutils.* System properties. A missing port falls back to -1.
            if (deviceName.equals("unknown"))
            {
                deviceName = System.getProperty("lorsaza.cmdlineutils.defaultagent");
                if (deviceName == null)
                {
                    logcat.warn("device is unknown - cannot connect");
                    System.out.println("device is unknown - cannot connect");
                    return null;
                }
            }
            String protocol = System.getProperty("lorsaza.cmdlineutils."+deviceName+".defaultprotocol");
            if (protocol != null && protocol.length() != 0)
            {
                if (protocol.toLowerCase().equals("rpc"))
                {
                    return ConnectUtils.connectRPC(myParser.getDeviceAddress(), SystemProperties.get("lorsaza.cmdlineutils."+deviceName+'.'+protocol+".port", -1), myParser.getVerbose());
                }
                else if (protocol.toLowerCase().equals("rmi"))
                {
                    return ConnectUtils.connectRMI(myParser.getDeviceAddress(), SystemProperties.get("lorsaza.cmdlineutils."+deviceName+'.'+protocol+".password", SUPER_USER_DEFAULT_PASSWORD), SystemProperties.get("lorsaza.cmdlineutils."+deviceName+'.'+protocol+".port", -1), convertDeviceTypeToRmi(myParser.getDeviceType(),deviceName), myParser.getDeviceType(),myParser.getVerbose());
                }
                else
                {
                    logcat.error("unsupported protocol type "+protocol);
                    System.out.println("unsupported protocol type "+protocol);
                }
            }
            else
            {
                logcat.error("device "+deviceName+" connection information does not exist in the configuration file");
                System.out.println("device '"+deviceName+"'  connection information  does not exist in the configuration file");
            }
        }
        // Reached when the device or protocol is unknown. The caller treats null as a failed
        // connect.
        return null;
    }
    
    /**
     Maps the parser device type to the RMI connector server name.
     @param parserDeviceType device type as returned by the parser
     @param deviceNameHint device name used when the type is an agent
     @return the RMI connector server name
    */
    protected String convertDeviceTypeToRmi(int parserDeviceType, String deviceNameHint)
    {
        // Agent type 1004 is resolved by the device name hint, "dc" or "sm" compared
        // case-insensitively. Every other unmatched value maps to the EMS connector.
        switch (parserDeviceType)
        {
            case 1000:
                return "name=RmiConnectorServer:SE";
            case 1001:
                return "name=RmiConnectorServer:EMS";
            case 1002:
                return "name=RmiConnectorServer:DC";
            case 1003:
                return "name=RmiConnectorServer:EMS";
            case 1004:
                if (deviceNameHint != null)
                {
                    if (deviceNameHint.toLowerCase().equals("sm"))
                        return "name=RmiConnectorServer:EMS";
                    if (deviceNameHint.toLowerCase().equals("dc"))
                        return "name=RmiConnectorServer:DC";
                }
                return "name=RmiConnectorServer:EMS";
            default:
                return "name=RmiConnectorServer:EMS";
        }
    }
    
    public void logStarted(String args[])
    {
        logcat.info("clu start: args="+Arrays.asList(args));
    }
    
    public void logSuccess()
    {
        logcat.info("clu success: Command terminated successfully");
    }
    
}
