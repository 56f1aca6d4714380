/*
 * Declares agent-level operations: restarting with an exit code, reading agent, platform and host
 * facts, managing named properties, reading clock and system properties, and exporting or loading
 * configuration. Nearly all results come back as plain Object and every method can throw
 * WrapperException.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;

public interface AgentApi 
{
    Object agentRestart( int exitCode ) throws WrapperException;
    Object getAgentType() throws WrapperException;
    Object getPlatformType() throws WrapperException;
    Object getAgentDescription() throws WrapperException; 
    Object getAgentVersion() throws WrapperException; 
    Object getHostName() throws WrapperException;
    Object getHostAddress() throws WrapperException;

    /**
     * The two-argument form gives no persist flag; the three-argument form lets the caller choose
     * persistence.
     */
    Object setProperty( String name , String value ) throws WrapperException;
    Object setProperty( String name , String value , boolean persist ) throws WrapperException;
    Object getProperty( String name ) throws WrapperException;
    /**
     * Overload taking a default value, for callers that want a fallback instead of whatever the
     * one-argument form yields for an unknown name.
     */
    Object getProperty( String name , String defaultValue ) throws WrapperException; 
    /**
     * These three take a name pattern, acting on a set of properties rather than one name.
     */
    Object getPropertyNames( String namePattern ) throws WrapperException;
    Object clearProperties( String namePattern ) throws WrapperException; 
    Object getProperties( String namePattern ) throws WrapperException;

    Object getCalendarInstance() throws WrapperException;
    Object getLocalTimeString() throws WrapperException;
    Object isStarted() throws WrapperException;

    Object getSystemProperty( String name  ) throws WrapperException;
    void removeSystemProperty( String name ) throws WrapperException;
    Object getUserLogName() throws WrapperException;

    Object exportConfiguration( String fileNaem ) throws WrapperException;
    Object loadConfiguration( String fileName , boolean result  ) throws WrapperException;
}
