/*
 * Wraps calls to the functionality MBean. Each public method packs its parameters into an
 * Arguments object under fixed key names and hands it to invokeFunctionality, which calls
 * MBeanServer.invoke on MBeanNames.FUNCTIONALITY with a one-element parameter array. Any exception
 * from the server reaches the caller unchanged. The owner and party-sync calls key the manager id
 * as ownerid, while the bulk and VPN calls use managerId.
 */
package com.lorsaza.management.se.smm;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.functionality.Arguments;

import javax.management.MBeanServer;

/**
 * FunctionalityHelper helps protocol elements by calling the right interfaces using Arguments
 */
public class FunctionalityHelper
{
  /**
   * The class name of the Functionality's Arguments parameter
   */
  public static final String ARGUMENTS_CLASS_NAME = "com.lorsaza.management.framework.functionality.Arguments";


  /**
   * Signature passed to MBeanServer.invoke; the server matches the operation by its name plus
   * these parameter types, so this must name the Arguments class exactly.
   */
  private static final String [] FUNCTIONALITY_ARGS_SIGNATURE = { ARGUMENTS_CLASS_NAME };

  public static void sendAllPullNotifications(MBeanServer server, int mgrIdSm) throws Exception
  {
    Arguments args = new Arguments();
    args.putArgument("ownerid", new Integer(mgrIdSm));
    args.putArgument("repullIntroduced", new Boolean(false) );

    invokeFunctionality("PRT_repullAllPartiesOfOwner", args, server);
  }

  public static void removeAllIntroducedParties(MBeanServer server, int mgrIdSm) throws Exception
  {
    Arguments args = new Arguments();
    args.putArgument("ownerid", new Integer(mgrIdSm));

    invokeFunctionality("PRT_ownerRemoveAllIntroducedParties", args, server);
  }

  public static void removeAllIntroducedPartiesMappings(MBeanServer server, int mgrIdSm, boolean sendStates) throws Exception
  {
    Arguments args = new Arguments();
    args.putArgument("ownerid", new Integer(mgrIdSm));
    args.putArgument("sendStates", new Boolean(sendStates));

    invokeFunctionality("PRT_ownerRemoveAllIntroducedPartyMappings", args, server);
  }

  /**
   * Returns whatever the MBean operation returns, unconverted; the two iterator halves are passed
   * through as given.
   */
  public static Object getIntroducedBulk(MBeanServer server, long bulkSize, long iterHigh, long iterLow, int mgrIdSm) throws Exception
  {
    Arguments args = new Arguments();
    args.putArgument("bulkSize", new Long(bulkSize));
    args.putArgument("iteratorHighIn", new Long(iterHigh));
    args.putArgument("iteratorLowIn", new Long(iterLow));
    args.putArgument("managerId", new Integer(mgrIdSm));

    return invokeFunctionality("PRT_GetManagerIntroducedBulk", args, server);
  }

  public static Object getIntroducedBulkIPv6(MBeanServer server, long bulkSize, long iterHigh, long iterLow, int mgrIdSm) throws Exception
  {
    Arguments args = new Arguments();
    args.putArgument("bulkSize", new Long(bulkSize));
    args.putArgument("iteratorHighIn", new Long(iterHigh));
    args.putArgument("iteratorLowIn", new Long(iterLow));
    // Example: bulkSize 100 sets ipsArraySize to 400.
    args.putArgument("ipsArraySize", new Long(bulkSize*4));
    args.putArgument("managerId", new Integer(mgrIdSm));

    return invokeFunctionality("PRT_GetManagerIntroducedBulkIPV6", args, server);
  }

  public static void signalSyncStart(MBeanServer server, int mgrIdSm) throws Exception
  {
    Arguments args = new Arguments();
    args.putArgument("ownerid", new Integer(mgrIdSm));

    invokeFunctionality("PRT_ownerPartyDBSyncStart", args, server);
  }

  public static void signalSyncEnd(MBeanServer server, int mgrIdSm) throws Exception
  {
    Arguments args = new Arguments();
    args.putArgument("ownerid", new Integer(mgrIdSm));
    invokeFunctionality("PRT_ownerPartyDBSyncEnd", args, server);
  }

  public static void signalVpnSyncStart(MBeanServer server, int mgrIdSm) throws Exception
  {
    Arguments args = new Arguments();
    args.putArgument("managerId", new Integer(mgrIdSm));
    invokeFunctionality("VPN_SyncStart", args, server);
  }

  public static void signalVpnSyncEnd(MBeanServer server, int mgrIdSm) throws Exception
  {
    Arguments args = new Arguments();
    args.putArgument("managerId", new Integer(mgrIdSm));
    invokeFunctionality("VPN_SyncEnd", args, server);
  }


  public static void signalSyncStartAllSubscribers(MBeanServer server, int mgrIdSm) throws Exception
  {
    // Passes null in place of Arguments, so the parameter array holds a single null element.
    invokeFunctionality("PRT_partyDBSyncStart", null, server);
  }

  public static void signalSyncEndAllSubscribers(MBeanServer server, int mgrIdSm) throws Exception
  {
    invokeFunctionality("PRT_partyDBSyncEnd", null, server);
  }

  private static Object invokeFunctionality(String operation, Arguments args, MBeanServer server) throws Exception
  {
    // The operation string must match an operation exposed by that MBean, and the single argument
    // is wrapped in an array so it lines up with FUNCTIONALITY_ARGS_SIGNATURE.
    return server.invoke(MBeanNames.FUNCTIONALITY, operation, new Object[] { args }, FUNCTIONALITY_ARGS_SIGNATURE);
  }
}
