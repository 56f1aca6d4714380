/*
 * Implements the CLI command that assigns a subscriber to a package by setting its "packageId"
 * party tunable. It reads the subscriber name and the numeric package ID from fixed token
 * positions and sends them as one name/value pair through SEApi.updateParty. A WrapperException is
 * reported to the CLI user by CliWrapperExceptionHandler.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliSessionInfo;

import javax.management.MBeanServer;

public class SubscriberPackageIdCli implements CliCommand {

    /**
     * The full form is "subscriber name <name> property name packageId value <id>".
     */
    public static final CliCommandInfo CLI_INFO = new CliCommandInfo(
            new String[] {
                    "Command=subscriber",
                    "Command=name,Help=Specify subscriber name", "Type=string,Help=Subscriber name",
                    "Command=property,Help=Subscriber properties related stuff",
                    "Command=name,Help=Specify property name", "Command=packageId,Help=Assigns the subscriber to a package",
                    "Command=value,Help=Specify property value", "Type=decimal,Help=Numerical ID of a package"
            }, 10, 2, new SubscriberPackageIdCli()
            );

    /**
     * The single property name this command sets.
     */
    private static final String PARTY_TUNABLE_MONITOR = "packageId";

    
    public void execute(
            MBeanServer mbeanServer,
            String[] tokens,
            CliSessionInfo sessionInfo,
            CliFeedbackWriter feedbackWriter) {
        // tokens[2] is the subscriber name and tokens[7] is the package ID, the two typed slots of
        // the pattern.
        String name = tokens[2];
        String[] pNames = new String[] { PARTY_TUNABLE_MONITOR };
        // The ID is passed as the raw token String, not as a parsed number.
        String[] pValues = new String[] { tokens[7] };

        try {
              cliSetPartyTunables(mbeanServer, name, pNames, pValues);
        } catch (WrapperException e) {
            CliWrapperExceptionHandler.getInstance().handle(feedbackWriter, e);
        }
    }
    
    private void cliSetPartyTunables(
            MBeanServer mbeanServer,
            String name,
            String[] tuneableNames,
            String[] tuneableValues
    ) throws WrapperException {
        // A new SEApi is built per call, so nothing is held between commands.
        SEApiFactory.createSEApi(mbeanServer).updateParty(name, true, true, tuneableNames, tuneableValues, true);
    }
    
}
