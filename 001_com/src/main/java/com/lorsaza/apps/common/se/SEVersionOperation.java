package com.lorsaza.apps.common.se;

import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.util.List;

/**
 * Reads and prints the SCE firmware version; progress text goes to stderr.
 */
public class SEVersionOperation extends DeviceOperation {

  /**
   * Describe device address, APIs invocation login and performed operation.
   * @param seAddress all SCE IP addresses.
   * @param username RMI username
   * @param password RMI password
   * @param port port
   */
  public SEVersionOperation(
    List   seAddress,
    String username,
    String password,
    int port) {
    super(SE_GENERIC_TYPE, seAddress, username, password, port);
  }

  @Override
  public void performDeviceOperation(SessionObject se) throws WrapperException {
    System.err.print("getting version ... ");
    Arguments args = (Arguments) SEApiFactory.createSEApi(se).getFirmwareVersion();
    printDone();
    // The version string is stored under the "rucVer" key of the result.
    String ver = args.getAsString("rucVer");
    System.err.println("SCE Firmware Version: " + ver);
  }

  private static final int SE_GENERIC_TYPE = 1000;

}
