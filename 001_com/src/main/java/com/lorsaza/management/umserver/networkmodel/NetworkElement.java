package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.WrapperException;

/**
 * This is an interface which the EMS provides for the purpose of
 * doing NetworkElement like operations. This interface can be seen
 * as a LOM extension to the core EMS system.
 * <p/>
 * <p/>
 * <b>IMPORTANT NOTE</b>
 * Every class implementing this interface
 * <b>MUST</b> have a default constuctor that takes no parameters.
 * For example:
 * <p/>
 * public class Element implements NetworkElement {
 * <p/>
 * public Element(); // Must be implemented !!!
 * // Body
 * }
 */
public interface NetworkElement {
  /**
   * Quarantine states returned by getQuarantineState.
   */
  int NOT_IN_QUARANTINE = 0;
  int IN_QUARANTINE = 1;
  int POST_QUARANTINE = 2;

  final static String NE_TYPE_ANY_SE = "SE";
  final static String NE_TYPE_SE2000 = "SE2000";
  final static String NE_TYPE_SE1000 = "SE1000";
  final static String NE_TYPE_SE100 = "SE100";
  final static String NE_TYPE_SE200 = "SE200";
  final static String NE_TYPE_ANY_SOL = "SOL";
  final static String NE_TYPE_SOL10000 = "SOL10000";
  final static String NE_TYPE_SOL8000 = "SOL8000";
  final static String NE_TYPE_SOL2000 = "SOL2000";
  final static String NE_TYPE_SOL100 = "SOL100";
  final static String NE_TYPE_SOL10 = "SOL10";
  final static String NE_TYPE_SOL_NME_APA = "SOLNME_APA";
  /**
   * The type strings are matched as exact values; changing one breaks stored or compared types.
   */
  final static String NE_TYPE_PUMP = "Data collector";
  final static String NE_TYPE_UMSERVER = "SM";
  final static String NE_TYPE_NA = "Unknown";
  final static String NE_TYPE_ALL = "all";
  /**
   * Not every declared type constant is in this array, for example the SOL8000, SOL10000 and
   * SOLNME_APA constants are absent, so code iterating NE_TYPES will not see them.
   */
  final static String NE_TYPES[] = {NE_TYPE_SE100, NE_TYPE_SE1000, NE_TYPE_SE200, NE_TYPE_SE2000, NE_TYPE_ANY_SE, NE_TYPE_PUMP, NE_TYPE_ALL, NE_TYPE_UMSERVER, NE_TYPE_NA, NE_TYPE_ANY_SOL, NE_TYPE_SOL100, NE_TYPE_SOL10, NE_TYPE_SOL2000};

  /**
   * @return The type of the element
   */
  public String getType();

  /**
   * Returns the user name that was used by the mediator to the last
   * successful connection.
   *
   * @return The user name that was used by the mediator to the last
   *         successful connection.
   */
  public String getUsername();

  /**
   * Returns the password that was used by the mediator to the last
   * successful connection.
   *
   * @return The password that was used by the mediator to the last
   *         successful connection.
   */
  public String getPassword();

  public String getHost();

  public String getIp();

  public int getPort();

  /**
   * @return The logical name of the NetworkElement used by Wrapper.
   */
  public String getLogicalName();

  /**
   * Gets the apropriate connection state constant for this mediator, according to
   * the value cached by the mediator.
   * To be sure that the cached value is up to date use the function {@link
   * #checkConnectionState()}
   *
   * @return One of the {@link com.lorsaza.management.api.common.ConnectionState} constants.
   * @see com.lorsaza.management.api.common.ConnectionState
   */
  public int getConnectionState();

  /**
   * Checks the connection state of the element and returns the appropriate
   * connection state for this mediator.
   *
   * @return One of the {@link com.lorsaza.management.api.common.ConnectionState} constants.
   * @see com.lorsaza.management.api.common.ConnectionState
   */
  public int checkConnectionState();

  /**
   * Returns the description of the MBean that is represented by the BaseMBean mediator connected to this element.
   */
  public String getDescription();

  public Object setProperty(String inputName, String value);

  public Object getProperty(String inputName);

  public Object getProperty(String inputName, String server);

  public String[] getPropertyNames(String nullStr);

  public void clearProperties(String nullStr);

  public NameValuePair[] getProperties(String nullStr);

  public void flushToDefaultsRestart() throws WrapperException;

  public String getServiceName();

  public String getConnectionInfo();

  public int getQuarantineState();

  public long getQuarantineEndTime();

  public long getPostQuarantineEndTime();
}
