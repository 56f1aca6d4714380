/*
 * Implements the CLI command that sets a subscriber's "monitor" property. It takes the subscriber
 * name and the value from fixed token positions and sends them as a single party tunable through
 * SEApi.updateParty. A WrapperException is written back to the CLI user through
 * CliWrapperExceptionHandler.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliSessionInfo;

import javax.management.MBeanServer;

public class SubscriberMonitorCli implements CliCommand {

    /**
     * The full form is "subscriber name <name> property name monitor value <0|1>"; per the help
     * text, 1 turns real-time RDRs on and 0 turns them off.
     */
    public static final CliCommandInfo CLI_INFO = new CliCommandInfo(
            new String[] {
                    "Command=subscriber",
                    "Command=name,Help=Specify subscriber name", "Type=string,Help=Subscriber name",
                    "Command=property,Help=Subscriber properties related stuff",
                    "Command=name,Help=Specify property name", "Command=monitor,Help=Property for controlling subscriber real-time RDRs",
                    "Command=value,Help=Specify property value", "Type=decimal,Help=1=Generate subscriber real-time RDRs; 0=Don't generate"
            }, 10, 2, new SubscriberMonitorCli()
            );

    private static final String PARTY_TUNABLE_MONITOR = "monitor";

    
    public void execute(
            MBeanServer mbeanServer,
            String[] tokens,
            CliSessionInfo sessionInfo,
            CliFeedbackWriter feedbackWriter) {
        // Index 2 and index 7 are the two typed slots of the pattern: the subscriber name and the
        // property value.
        String name = tokens[2];
        String[] pNames = new String[] { PARTY_TUNABLE_MONITOR };
        // The value is passed as its token string; nothing here converts it to a number.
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
