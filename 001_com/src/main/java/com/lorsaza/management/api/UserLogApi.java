package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.agent.UserLogException;

/**
 * Access to the agent's user log. extract and clear return nothing, so their failures surface only
 * as exceptions, either WrapperException or UserLogException.
 */
public interface UserLogApi {
    /**
     * Name: get userlog name
     * Task: returns names list of user log files available key value
     */
    public Object getUserLogName() throws WrapperException;

    /**
     * Name: get userlog sizes
     * Task: returns list of user log file sizes available key value
     */
    public Object getUserLogFileSizes() throws WrapperException;

    /**
     * Name: extract Userlog
     * Task: Method extracts the UserLog into the directory specified.
     * @param location - complete path where the log is to be stored.
     */
    public void extractUserLog(String location) throws WrapperException,UserLogException;
    
    /** 
     * Name: Clear User Log
     * Task : This method clears all log contents.
     * It does not have any parameters and does'nt return any value.
    */
    public void clearUserLog() throws WrapperException,UserLogException;
   
   /*
    * Variant of extractUserLog that saves the log under the Agent root.
    * @param directoryName, name of the directory to store the logs.
    */
    public void extractUserLogUnderAgentRoot(String directoryName) throws WrapperException,UserLogException;
}
