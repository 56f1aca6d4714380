package com.lorsaza.management.framework.upgrade;

/**
 * Represents constants used in install mechanism MBeans
 *
 */
public interface InstallConstants {

    /**
     * Represents constants describing a SUCCEESFUL/FAILED result
     * use to simplyfy transfer of MBean result to the client.
     * Represents the constant property associated with the 
     * activation results - a SUCCESS status ("true" / "false" String)
     */
    public static final String RESULT_SUCCESS = "success";
    
    /**
     * Represents a constant property associated with the activation result - indicating a message related to the SUCCESS status.
     * - client only allowed to recieve String values only
     */   
    public static final String RESULT_MESSAGE = "message";
    

    /**
     * Constant returned by the extract result message.
     * The constant reperesents the infrastructure version ot 
     * which the package should be activated
     */
    public static final String INFRA_VERSION = "infrastructureVersion";
    

    /**
     * Constant used in dispatch service to return result of operation invokation
     * The real result value is enclosed under this key  
     */
    public static final String RESULT_INVOKE = "invokeResult";
    
    /**
     * The maximum value of the progress stages of the polling.
     */
    public static final String POLL_MAX = "maxIndex";
    
    /**
     * The current progress stage of the polling, when the result was recieved.
     */
    public static final String POLL_STAGE = "currentStage";
    
    

    /**
     * Represents the date of an operation. THe operation varies frm each method
     */   
    public static final String DATE = "date";
  
    
    /**
     * Represents constants defining module extracted keys.
     * Since the modules are extraccted in a map with both modules and device properties extracted, we need a prefix that would define
     * the modules
     */
    public static final String MODULE_NAME_PREFIX = "module_";
    
    
};
