/*
 * Holds one mode value and three notification flags (pull, logout, logout state) in
 * package-visible fields that callers set one at a time or all together with setAll.
 */
package com.lorsaza.management.se.smm;

public class SceConfigurationEntry implements Cloneable
{
  /**
   * Parameter order is onSpawn, onClose, sendStateOnClose, mapped to the pull, logout and
   * logout-state flags; cloneMe passes its fields back in that order.
   */
  public SceConfigurationEntry(short newMode, boolean onSpawn, boolean onClose, boolean sendStateOnClose)
  {
    mode = newMode;
    sendLogoutNotification = onClose;
    sendLogoutStateNotification = sendStateOnClose;
    sendPullNotification = onSpawn;
  }

  protected SceConfigurationEntry cloneMe()
  {
    return new SceConfigurationEntry(mode, sendPullNotification, sendLogoutNotification, sendLogoutStateNotification);
  }

  public void setMode(short newMode)
  {
    mode = newMode;
  }

  public void setPullNotification(boolean isSet)
  {
    sendPullNotification = isSet;
  }

  public void setLogoutNotification(boolean isSet)
  {
    sendLogoutNotification = isSet;
  }

  public void setStateNotification(boolean isSet)
  {
    sendLogoutStateNotification = isSet;
  }

  public void setAll(short mode, boolean pull, boolean logout, boolean state)
  {
    setMode(mode);
    setPullNotification(pull);
    setLogoutNotification(logout);
    setStateNotification(state);
  }

  short mode;
  boolean sendPullNotification;
  boolean sendLogoutNotification;
  boolean sendLogoutStateNotification;
}
