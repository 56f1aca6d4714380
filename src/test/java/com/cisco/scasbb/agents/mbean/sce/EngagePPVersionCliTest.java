package com.cisco.scasbb.agents.mbean.sce;

import static org.junit.Assert.assertEquals;

import com.lorsaza.apps.engage.EngageMBeanNames;
import com.lorsaza.management.framework.agent.info.MBeanServerTraceInfo;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliSessionInfo;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import org.junit.Test;

/** The protocol-pack version CLI commands answering through the SE application MBean. */
public class EngagePPVersionCliTest {

    static class StringFeedbackWriter extends CliFeedbackWriter {
        final StringBuffer text = new StringBuffer();
        protected void sendString(String s, boolean waitForMore) { text.append(s); }
        public void flush() { }
        public void close() { }
    }

    private static String run(MBeanServer server, CliCommandInfo command, String[] tokens) {
        StringFeedbackWriter writer = new StringFeedbackWriter();
        command.getCliCommands()[0].execute(server, tokens, new CliSessionInfo(new String[0]), writer);
        return writer.text.toString().trim();
    }

    @Test
    public void setShowAndResetTheProtocolPackVersion() throws Exception {
        // the agent's MBean server is wrapped in an MBeanServerTraceInfo, the proxy handler the CLI's
        // dispatcher needs
        MBeanServer server = new MBeanServerTraceInfo(MBeanServerFactory.newMBeanServer());
        server.registerMBean(new SEEngageMBean(), EngageMBeanNames.ENGAGE_SE);
        String[] show = { "show", "interface", "LineCard", "0", "protocol-pack", "version" };

        assertEquals("", run(server, EngagePPVersionCli.CLI_INFO_SET_PP_VERSION,
                new String[] { "protocol-pack", "version", "PP44" }));
        assertEquals("protocol-pack version installed is PP44", run(server, EngagePPVersionCli.CLI_INFO_SHOW_PP_VERSION, show));
        run(server, EngagePPVersionCli.CLI_INFO_RESET_PP_VERSION, new String[] { "no", "protocol-pack", "version" });
        assertEquals("no protocol-pack version installed", run(server, EngagePPVersionCli.CLI_INFO_SHOW_PP_VERSION, show));
    }
}
