/*
 * Wraps another MBeanServer and passes invoke, getAttribute, getAttributes, setAttribute and
 * setAttributes through to it via the forwarder superclass, adding two optional kinds of tracing
 * around each call. With debug mode on, a text naming the operation and the target ObjectName is
 * pushed on ThreadsInfoHash before the call and popped afterwards. With the exceptions logger on,
 * each declared checked exception or RuntimeException is logged through logError and then rethrown
 * unchanged, so callers see the same outcome as without this wrapper. A static thread set shared
 * by all instances keeps a thread from logging again while it is already logging.
 */
package com.lorsaza.management.framework.agent.info;

import com.lorsaza.management.common.threads.ThreadsInfoHash;
import com.sun.jdmk.MBeanServerForwarder;
import com.sun.jdmk.ProxyHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class MBeanServerTraceInfo extends MBeanServerForwarder
                                  implements ProxyHandler {
                                  
  /**
   * Both flags start false, so a fresh instance only forwards calls; they are read on every
   * forwarded call, so a change takes effect on the next operation.
   */
  private boolean debugMode = false;
  private boolean logExceptions = false;
  /**
   * Threads currently inside logError's call to the logger. It is static, so every instance shares
   * it, and synchronized because many threads can forward calls at once. If anything run by the
   * logger leads the same thread back into logError, the nested error is skipped rather than
   * logged recursively.
   */
  private static Set threadsReportingErrors = Collections.synchronizedSet(new HashSet());
    
  public MBeanServerTraceInfo(MBeanServer mbs) {
    super(mbs);
  }
  
  /**
   * When set to <code>true</code>, logs all operations
   * with {@link com.lorsaza.management.common.threads.ThreadsInfoHash}.
   * Default is <code>false</code>.
   */
  public void setDebugMode(boolean val) {
    this.debugMode = val;
  }
  
  public boolean getDebugMode() {
    return this.debugMode;
  }

  /**
   * When set to <code>true</code>, logs operation exceptions
   * to the configured Log4J {@link org.apache.log4j.Logger}.
   * Default is <code>false</code>.
   */
  public void setExceptionsLogger(boolean enable) {
    this.logExceptions = enable;
  }
  
  public boolean getExceptionsLogger() {
    return this.logExceptions;
  }
  
  public Object invoke(ObjectName name,
                       String operationName,
                       Object params[],
                       String signature[])
   throws InstanceNotFoundException,
          MBeanException,
          ReflectionException {
    // The push sits before the try and the pop in the finally, so a call that pushed pops once
    // whether the forwarded call returns or throws. Errors are not caught and so are never logged,
    // but the finally still pops for them.
    if(debugMode) ThreadsInfoHash.push("invoke "+operationName+" on "+name);
    try {
      return(super.invoke(name,operationName,params,signature));
    } catch(InstanceNotFoundException e) {
      logError("invoke "+operationName+" on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } catch(MBeanException e) {
      logError("invoke "+operationName+" on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } catch(ReflectionException e) {
      logError("invoke "+operationName+" on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } catch(RuntimeException e) {
      logError("invoke "+operationName+" on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } finally {
      if(debugMode) ThreadsInfoHash.pop(false);
    }
  }

  /**
   * Logs only when the exceptions logger is on and the current thread is not already logging;
   * otherwise the message is dropped. Callers rethrow the exception in every case, so a skipped
   * log never hides the failure from the client.
   */
  private void logError(String msg, Throwable t) {
    if(logExceptions && !(threadsReportingErrors.contains(Thread.currentThread()))) {
      try {
        // The thread is marked before logging and unmarked in finally, so a failure inside the
        // logger cannot leave it marked and silence its later errors.
        threadsReportingErrors.add(Thread.currentThread());
        logcat.error(msg,t);
      } finally {
        threadsReportingErrors.remove(Thread.currentThread());
      }
    }
  }

  public Object getAttribute(ObjectName name, String attribute)
    throws MBeanException,
           AttributeNotFoundException,
           InstanceNotFoundException,
           ReflectionException {
    if(debugMode) ThreadsInfoHash.push("getAttribute "+attribute+" from "+name);
    try {
      return(super.getAttribute(name,attribute));
    } catch(AttributeNotFoundException e) {
      logError("getAttribute "+attribute+" on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } catch(InstanceNotFoundException e) {
      logError("getAttribute "+attribute+" on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } catch(MBeanException e) {
      logError("getAttribute "+attribute+" on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } catch(ReflectionException e) {
      logError("getAttribute "+attribute+" on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } catch(RuntimeException e) {
      logError("getAttribute "+attribute+" on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } finally {
      if(debugMode) ThreadsInfoHash.pop(false);
    }
  }
  
  /**
   * Under the JMX contract, attributes that cannot be read are left out of the returned list
   * rather than thrown, so only whole-call failures such as an unknown MBean reach the catch
   * blocks below.
   */
  public AttributeList getAttributes(ObjectName name, String[] attributes)
    throws InstanceNotFoundException,
           ReflectionException{
    if(debugMode) ThreadsInfoHash.push("getAttributes from "+name);
    try {
      return(super.getAttributes(name,attributes));
    } catch(InstanceNotFoundException e) {
      logError("getAttributes on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } catch(ReflectionException e) {
      logError("getAttributes on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } catch(RuntimeException e) {
      logError("getAttributes on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } finally {
      if(debugMode) ThreadsInfoHash.pop(false);
    }
  }
  
  public void setAttribute(ObjectName name, Attribute attribute)
    throws InstanceNotFoundException,
           AttributeNotFoundException,
           InvalidAttributeValueException,
           MBeanException,
           ReflectionException{
    // The pushed text uses the Attribute's own toString, while the error messages below use only
    // its name and print null when no Attribute was given.
    if(debugMode) ThreadsInfoHash.push("setAttribute "+attribute+" in "+name);
    try {
      super.setAttribute(name,attribute);
    } catch(InvalidAttributeValueException e) {
      logError("setAttribute "+(attribute==null? "null" : attribute.getName())+
               " on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } catch(AttributeNotFoundException e) {
      logError("setAttribute "+(attribute==null? "null" : attribute.getName())+
               " on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } catch(InstanceNotFoundException e) {
      logError("setAttribute "+(attribute==null? "null" : attribute.getName())+
               " on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } catch(MBeanException e) {
      logError("setAttribute "+(attribute==null? "null" : attribute.getName())+
               " on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } catch(ReflectionException e) {
      logError("setAttribute "+(attribute==null? "null" : attribute.getName())+
               " on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } catch(RuntimeException e) {
      logError("setAttribute "+(attribute==null? "null" : attribute.getName())+
               " on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } finally {
      if(debugMode) ThreadsInfoHash.pop(false);
    }
  }
  
  /**
   * As with getAttributes, attributes that cannot be set are just missing from the returned list,
   * so they produce no log entry here.
   */
  public AttributeList setAttributes(ObjectName name,
                                            AttributeList attributes)
    throws InstanceNotFoundException,
           ReflectionException{
    if(debugMode) ThreadsInfoHash.push("setAttributes in "+name);
    try {
      return (super.setAttributes(name,attributes));
    } catch(InstanceNotFoundException e) {
      logError("setAttributes on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } catch(ReflectionException e) {
      logError("setAttributes on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } catch(RuntimeException e) {
      logError("setAttributes on "+name+" produced exception: "+e.getMessage(),e);
      throw e;
    } finally {
      if(debugMode) ThreadsInfoHash.pop(false);
    }
  }
  
  /**
   * Per-instance log4j logger named after this class; only logError writes to it.
   */
  private Logger logcat  = Logger.getLogger(MBeanServerTraceInfo.class);
}
