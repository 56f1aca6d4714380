/*
 * Declares calls that read and change an operational state: monitor, makeActive and makeStandby
 * return an int, and fatal reports a fault code.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;

public interface OperationalStateManagementApi {
  
  public int monitor(int operationalState) throws WrapperException;

  public int makeActive() throws WrapperException;

  public int makeStandby() throws WrapperException;

  public int getOperationalState() throws WrapperException;
  
  public String[] getOperationalStateAsStrings(boolean onlyActive) throws WrapperException;
  
  public void fatal(String faultCode) throws WrapperException;
  
  public String getToplogy() throws WrapperException;
}
