/*
 * Implements two CLI commands that place a subscriber on an upstream or a downstream virtual link
 * by setting the "upVlinkId" or "downVlinkId" party tunable. One class serves both: each
 * CliCommandInfo holds its own instance built with a direction constant, and execute picks the
 * tunable name from that direction. The subscriber name and the link ID come from fixed token
 * positions and are sent as one pair through SEApi.updateParty. A WrapperException is written back
 * to the CLI user.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliSessionInfo;

import javax.management.MBeanServer;

public class  SubscriberVirtualLinkCli implements CliCommand {

    /**
     * The full form is "subscriber name <name> property name vlUp value <id>", and its instance is
     * built with UPSTREAM_DIRECTION.
     */
    public static final CliCommandInfo CLI_INFO_UPSTREAM = new CliCommandInfo(
            new String[] {
                    "Command=subscriber",
                    "Command=name,Help=Specify subscriber name", "Type=string,Help=Subscriber name",
                    "Command=property,Help=Subscriber properties related stuff",
                    "Command=name,Help=Specify property name", "Command=vlUp,Help=Assigns the subscriber to an upstream Virtual Link",
                    "Command=value,Help=Specify property value", "Type=decimal,Help=Numerical ID of a Virtual Link"
            }, 10, 2, new SubscriberVirtualLinkCli(SubscriberVirtualLinkCli.UPSTREAM_DIRECTION)
            );

    /**
     * Same pattern with vlDown in place of vlUp, bound to an instance built with
     * DOWNSTREAM_DIRECTION.
     */
    public static final CliCommandInfo CLI_INFO_DOWNSTREAM = new CliCommandInfo(
            new String[] {
                    "Command=subscriber",
                    "Command=name,Help=Specify subscriber name", "Type=string,Help=Subscriber name",
                    "Command=property,Help=Subscriber properties related stuff",
                    "Command=name,Help=Specify property name", "Command=vlDown,Help=Assigns the subscriber to a downstream Virtual Link",
                    "Command=value,Help=Specify property value", "Type=decimal,Help=Numerical ID of a Virtual Link"
            }, 10, 2, new SubscriberVirtualLinkCli(SubscriberVirtualLinkCli.DOWNSTREAM_DIRECTION)
            );

    private static final String PARTY_TUNABLE_MONITOR_UPSTREAM = "upVlinkId";
    private static final String PARTY_TUNABLE_MONITOR_DOWNSTREAM = "downVlinkId";
    private static final int UPSTREAM_DIRECTION = 0;
    private static final int DOWNSTREAM_DIRECTION = 1;
    /**
     * The constructor always overwrites the initial -1.
     */
    int direction=-1;
    
    public  SubscriberVirtualLinkCli (final int direction){
        this.direction=direction;
    }

    public void execute(
            MBeanServer mbeanServer,
            String[] tokens,
            CliSessionInfo sessionInfo,
            CliFeedbackWriter feedbackWriter) {
        // tokens[2] and tokens[7] are the subscriber name and the link ID, the two typed slots of
        // the pattern.
        String name = tokens[2];
        // Only 0 selects upVlinkId, and any other value selects downVlinkId; the vlDown command
        // has direction 1, so its ID goes to downVlinkId.
        String tuneableName = (direction==UPSTREAM_DIRECTION)?PARTY_TUNABLE_MONITOR_UPSTREAM:PARTY_TUNABLE_MONITOR_DOWNSTREAM;
        String[] pNames = new String[] { tuneableName };
        // The link ID is passed as the raw token String, not as a parsed number.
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
        // A new SEApi is built per call, so the command object keeps only its direction between
        // uses.
        SEApiFactory.createSEApi(mbeanServer).updateParty(name, true, true, tuneableNames, tuneableValues, true);
    }
    
}
