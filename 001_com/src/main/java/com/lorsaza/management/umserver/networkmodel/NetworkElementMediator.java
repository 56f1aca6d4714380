package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.common.WrapperException;

/**
 * The NetworkElementMediator is a Java API for an EmsFwNeMbean. It created using the EmsFwNneMbean
 * object name using {@link NetworkModelApi#getNeMediator(javax.management.ObjectName)}, like this: <pre>
 * NetworkModelApi api = NetworkModelApiFactory.getNetworkModelApi(server);
 * NeMediator neplg = (NeMediator)server.invoke( NetworkModelApi.NETWORK_MODEL,
 * NetworkModelApi.getNeMediator,
 * new Object[] { name },
 * new String[] { ObjectName.class.getName() } );</pre>
 * where "name" is an instance of ObjectName.
 * <p/>
 * Another way to construct NetworkElementMediator is using the EmsFwNe object name. For example:<pre>
 * Object obj = server.invoke(NetworkModelApi.NETWORK_MODEL, NetworkModelApi.getNe,
 * new Object[] {name},
 * new String[] { ObjectName.class.getName() } );</pre>
 * where "name" is an instance of ObjectName.
 * casting the invocation result to NetworkElementMediator is ok if the result is not an instance of
 * com.lorsaza.management.common.WrapperException.
 */
public interface NetworkElementMediator extends NetworkObjectMediator {
  /**
   * Gets the apropriate connection state constant for this mediator, according to
   * the response from {@link #checkConnectionState()}.
   *
   * <BR><BR>Before using the mediator for first time, it should be checked for connectivity
   * using {@link #checkConnectionState()}. Until then, if getConnectionState() is called, a
   * ConnectionState#NOT_CONNECTED is given by default. After a successful call to
   * checkConnectionState(), a call to getConnectionState() gives the state of the connection
   * to the element. Note that the information that the mediator gives is available on when
   * {@link #checkConnectionState()} was last called.
   * See additional information at {@link #checkConnectionState()}.
   *
   * @return One of the {@link com.lorsaza.management.api.common.ConnectionState} constants.
   * @see com.lorsaza.management.api.common.ConnectionState
   */
  public int getConnectionState() throws WrapperException;

  /**
   * Gives the exception from the last failed connection attempt, if any.
   */
  public Exception getLastConnectionFailureException() throws WrapperException;

  /**
   * Returns true if the state of the element that is represented by this
   * mediator is within ConnectionState#UP, ConnectionState#ENABLED_NODRAWN,
   * or ConnectionState#IN_MAINTENANCE. What do these states represent? There are two
   * main reason to the existance of two or more states in which an element can be:
   * first is for UI clients perspective, second is for electrical connection perspective.
   * <OL>
   * <LI>UI client perspective: it is beneficial to make the client think the element is connected but at the
   * same time be returning that the element is connected or not within the same call.</LI>
   * <LI>Elec. connecyion perspective: The LOM has to enable certian areas for an electrical
   * connection to flow.</LI>
   * </OL>
   */
  public boolean isConnected() throws WrapperException;


  public String getAppVersion() throws WrapperException;

  /**
   * Returns the element type of the mediated NetworkElement.
   * This is the type of the MBean that represents the element, and not the
   * type of the aspects of the element (ie: the type of the OSS Pump MBean that
   * manages the elemnt for the EMS).
   *
   * @return The type of the mediated MBean network element as can be seen by this mediator.
   */
  public String getType() throws WrapperException;

  /**
   * Compares the given type with this mediator's element type.
   */
  public boolean isType(String typeToCheck) throws WrapperException;

  /**
   * Check if this NE is "equal" to another given one
   * the basic criteria for being equal is having the same name.
   *
   * @param obj The other object to return if the comparison is eqaul.
   * @return true if the objects are equal.
   */
  public boolean equals(Object obj);

  /**
   * Name used for equality between mediators, as described for equals.
   */
  public String getNetworkElementName();

  public String getHost();

  public int getPort();
}
