package com.lorsaza.management.umserver.networkmodel;

/**
 * This event is sent to any listener which is registered
 * as a NetworkElementMediatorListener.
 * This information can be one of the following:
 * <UL>
 *  <LI>device state changed</LI>
 *  <LI>device private info changed</LI>
 *  <LI>network element lost connectivity with ems</LI>
 * </UL>
 */
public class NetworkElementMediatorEvent extends NetworkEventObject {
  public static final int TYPE_CONNECTION_STATUS_CHANGED = 0;
  public static final int TYPE_ADDED_TO_NETWORK_MODEL = 1;
  /**
   * This has a value distinct from TYPE_ADDED_TO_NETWORK_MODEL, so listeners can tell additions
   * from removals by type.
   */
  public static final int TYPE_REMOVED_FROM_NETWORK_MODEL = 2;

  NetworkElementMediatorEvent(NetworkElementMediatorImpl source, NetworkModelNotification notification) {
    super(source);

    // Both state and private info changes map to the connection status type; an unmatched
    // notification keeps the type field's default.
    if (NetworkModelNotification.TYPES[NetworkModelNotification.NETWORK_ELEMENT_CONNECTION_STATE_CHANGED].equals(notification.getType()) || // state changed
        NetworkModelNotification.TYPES[NetworkModelNotification.NETWORK_ELEMENT_CONNECTED].equals(notification.getType())) // private info changed
    {
      type = TYPE_CONNECTION_STATUS_CHANGED;
    } else if (NetworkModelNotification.TYPES[NetworkModelNotification.NETWORK_ELEMENT_ADDED].equals(notification.getType())) // created
    {
      type = TYPE_ADDED_TO_NETWORK_MODEL;
    } else if (NetworkModelNotification.TYPES[NetworkModelNotification.NETWORK_ELEMENT_REMOVED].equals(notification.getType())) // deleted
    {
      // Deletion notifications are given the removed type.
      type = TYPE_REMOVED_FROM_NETWORK_MODEL;
    }
  }

  private static final long serialVersionUID = 7672647613810152522L;
}
