package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.invocationstreaming.InvocationStream;
import com.lorsaza.management.umserver.networkmodel.NetworkElementMediator;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * <p>
 * Network model API - supports manipulation of the NetworkModel
 * </p>
 * <p>
 * It allows manipulation of network elements, their
 * properties and creating invocation streams
 * </p>
 */
public interface NetworkModelApi {

  /**
   * Suffix for cascade stream names; the FIRST and SECOND forms add "1" and "2", giving
   * "_cascade1" and "_cascade2".
   */
  public static final String SCE_CASCADE_SUFFIX = "_cascade";
 
  public static final String SCE_CASCADE_SUFFIX_FIRST = SCE_CASCADE_SUFFIX+"1";
  
  public static final String SCE_CASCADE_SUFFIX_SECOND = SCE_CASCADE_SUFFIX+"2";

  public NetworkModelProxy getNetworkModelProxy() throws WrapperException;

  public Object removeAllElements() throws WrapperException;

  public NetworkElementMediator getNetworkElementMediator(String elementName) throws WrapperException;

  public Object getNetworkElementMediators() throws WrapperException;

  public InvocationStream createStreamToNetworkElement(String neHostName) throws WrapperException;

  /**
   * The suffix is passed through with the listener, filter and names, so streams with different
   * suffixes can be told apart.
   */
  public InvocationStream createStreamToNetworkElement(String neHostName, NotificationListener listener, NotificationFilter filter,
      ObjectName[] names, String suffix) throws WrapperException;

  public Object setNetworkElementProperty(String targetHost, String propertyKey, String propertyValue) throws WrapperException;

  public Object getNetworkElementProperty(String targetHost, String propertyKey) throws WrapperException;

  /**
   * The defaultValue form gives the caller a fallback value to supply alongside the property key.
   */
  public Object getNetworkElementProperty(String targetHost, String propertyKey, String defaultValue) throws WrapperException;

  /**
   * These methods take a technology so that property names, properties or clearing apply to that
   * one technology.
   */
  public Object getNetworkElementPropertyNames(String targetHost, String forTechnology) throws WrapperException;

  public Object clearNetworkElementProperties(String targetHost, String forTechnology) throws WrapperException;

  public Object getNetworkElementProperties(String targetHost, String forTechnology) throws WrapperException;

  public boolean isOfType(String targetHost, String technology) throws WrapperException;

  public String[] getNetworkElementsNames(String technology) throws WrapperException;

  public String[] getConnectedNetworkElementsNames(String technology) throws WrapperException;
  
  /**
   * Returns the application versions of the specified NEs in the order in
   * which they were specified as arguments.
   * @param neSelectors The set of NEs for which version is requested.
   * @return The application versions for each specified NE. The version at 
   * position <code>i</code> corresponds to the NE at position <code>i</code> in 
   * the argument <code>neSelectors</code>
   * @throws WrapperException If an exception occurs.
   */
  public String[] getNetworkElementsApplicationVersion(String[] neSelectors) throws WrapperException;

}
