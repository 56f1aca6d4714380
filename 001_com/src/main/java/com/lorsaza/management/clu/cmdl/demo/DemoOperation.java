/*
 * Runs one of two demo actions, chosen by an integer type fixed at construction, against a single
 * IP address from the parser's address option. run reads the verbose flag and the address from the
 * DemoParser, then dispatches to echo, which prints the numeric address, or to check, which prints
 * the address and its host name. Each path sets 3000 through setResult on success, or 3001 with a
 * message when an exception is caught.
 */
package com.lorsaza.management.clu.cmdl.demo;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.framework.client.SessionObject;

import java.net.InetAddress;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * A demo operation.
 *
 */
public class DemoOperation extends Operation {
  private static Logger logcat = Logger.getLogger(DemoOperation.class);

  // possible demo operations
  public static final int OPERATION_ECHO = 0;
  public static final int OPERATION_CHECK = 1;

  /**
   * This starts at -1, which no constant uses, and run's switch does nothing for any type it does
   * not list.
   */
  private int myOperationType = -1;
  private DemoParser myParser = null;

  public DemoOperation(int argOperationType, DemoParser argParser) {
    this(argOperationType, argParser, new OperationExceptionHandler());
  }

  public DemoOperation(int argOperationType, DemoParser argParser,
      OperationExceptionHandler argExceptionHandler) {
    super(argExceptionHandler);
    myOperationType = argOperationType;
    myParser = argParser;
  }

  public void run(SessionObject argSession) {
    boolean verbose = myParser.getVerbose();
    ArrayList addressOption = ((ArrayList)myParser.getOptionValue(DemoParser.OPTION_ADDRESS));
    // Each list entry is an Object array whose element 0 is the InetAddress. DemoParser.parseArgs
    // rejects a list that does not hold exactly one entry, so get(0) is the only address. The
    // option must be present, because a null list throws here.
    InetAddress address = (InetAddress)((Object[])addressOption.get(0))[0];

    logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);

    switch (myOperationType) {
      case OPERATION_ECHO:
        echo(argSession, address, verbose);
        break;
      case OPERATION_CHECK:
        check(argSession, address, verbose);
        break;
      default:
        break;
    }
  }

  /**
   * This returns false for both types, and neither echo nor check uses the session it receives.
   */
  public boolean needsSessionToAgent() {
    return false;
  }

  private void echo(SessionObject argSession, InetAddress argAddress, boolean argVerbose) {
    if (argVerbose) {
      println("\nprinting the specified address to the stdout ... ");
    }
    try {
      println(argAddress.getHostAddress());
      setResult(3000);
    } catch (Exception e) {
      logcat.error(e, e);
      setResult(3001, "Failed to echo the address");
    }
  }

  private void check(SessionObject argSession, InetAddress argAddress, boolean argVerbose) {
    if (argVerbose) {
      printInNewLine("checking the specified address ... ");
    }
    try {
      String hostname = argAddress.getHostName();
      String address = argAddress.getHostAddress();
      if (argVerbose) {
        println("done");
      }
      println("checked the address details:");
      println("============================");
      println("address:   " + address);
      println("host-name: " + hostname);
      setResult(3000);
    } catch (Exception e) {
      logcat.error(e, e);
      // The message text comes from the root cause found by Exceptions.getRoot, not from the outer
      // exception.
      setResult(3001,
          msgFormat.get("general.failToGetEx", 
              new String[] {"the address information", 
              Exceptions.getRoot(e).getMessage()}));
    }
  }
}
