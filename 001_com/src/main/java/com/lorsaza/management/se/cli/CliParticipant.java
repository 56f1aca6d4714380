package com.lorsaza.management.se.cli;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

/**
 * Interface to be implemented by any MBean that wants to contribute CLI commands.
 */
public interface CliParticipant {

   //
   // Signature of the operations needed by the CLI participant.
   //

   /**
    * Operation that should be defined to return all the CLI commands associated with the particular MBean.
    */
   public static MBeanOperationInfo GET_CLI_COMMANDS_OPERATION = new MBeanOperationInfo(
         "getCliCommands", // name
         "Get list of CLI commands for this MBean", // description
         null, // parameters
         CliCommandInfo[].class.getName(), // type
         MBeanOperationInfo.INFO // impact
   );

   /**
    * Operation that goes through all current configuration and provides it, in the format of CLI
    * commands, to the writer supplied to this operation.
    */
   public static MBeanOperationInfo DUMP_CONFIGURATION_OPERATION = new MBeanOperationInfo(
         "dumpConfiguration", // name
         "Output current state in the form of CLI commands", // description
         new MBeanParameterInfo[] { 
               new MBeanParameterInfo("writer", CliFeedbackWriter.class.getName(), 
                     "Collects all CLI commands"), 
               new MBeanParameterInfo("nonDefaultOnly", "boolean",
                     "True if only non-default configuration should be written"), 
               new MBeanParameterInfo("tableId", "int",
                     "CLI Table ID of current configuration table"), 
               new MBeanParameterInfo("interfaceIds", String[].class.getName(),
                     "Identifiers for the current interface"), 
               new MBeanParameterInfo("domainName", String.class.getName(), 
                     "Domain Name")}, // parameters
         "void", // type
         MBeanOperationInfo.INFO // impact
   );
   
   /**
    * Operation that resets configuration back to default for a particular MBean.
    */
   public static MBeanOperationInfo RESET_CONFIGURATION_OPERATION = new MBeanOperationInfo(
         "resetConfiguration", // name
         "Reset configuration back to default", // description
         new MBeanParameterInfo[] { 
               new MBeanParameterInfo("writer", CliFeedbackWriter.class.getName(), 
               "Collects all CLI commands") }, // parameters
         "void", // type
         MBeanOperationInfo.ACTION // impact
   );

   //
   // Operations that need to be implemented by any Dynamic MBean that supports this interface
   //

   /**
    * Queries the MBean about what commands the MBean wants to include to the CLI.
    * @return The list of objects describing the CLI commands the MBean wants.
    */
   public CliCommandInfo[] getCliCommands();

   /**
    * Writes the current configuration of the MBean as CLI commands.
    * 
    * @param out CLI feedback writer collecting the CLI commands
    * @param nonDefaultOnly True if only non-default configuration should be written
    * @param tableId CLI table ID of the current configuration table
    * @param interfaceIds Identifiers for the current interface
    * @param domainName Domain name
    */
   public void dumpConfiguration(CliFeedbackWriter out, boolean nonDefaultOnly, int tableId, String[] interfaceIds, String domainName);

   /**
    * Reset configuration to default for a particular MBean.
    * @param out CLI feedback writer used for feedback to the command sender
    */
    public void resetConfiguration(CliFeedbackWriter out);

}
