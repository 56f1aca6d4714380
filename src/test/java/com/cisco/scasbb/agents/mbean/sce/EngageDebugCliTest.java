package com.cisco.scasbb.agents.mbean.sce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.agent.info.MBeanServerTraceInfo;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliSessionInfo;

import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import org.junit.Test;

/** "debug engage run-after-apply-handler" running the SE's after-apply global handler. */
public class EngageDebugCliTest {

    /** The handler functions of the SE's functionality MBean, answered from memory. */
    public static class Handlers implements DynamicMBean {
        final List calls = new ArrayList();
        boolean fail;

        public Object invoke(String operation, Object[] params, String[] signature) throws MBeanException {
            Arguments in = (Arguments) params[0];
            if (fail)
                throw new MBeanException(new IllegalStateException("no such handler"));
            if (operation.equals("HND_getHandlerId")) {
                calls.add(operation + " " + in.getAsString("name"));
                return new Arguments(new String[] { "handlerIndex" }, new Object[] { new Long(17) });
            }
            calls.add(operation + " " + in.getAsInteger("handlerIndex"));
            return new Arguments(new String[] { "outParams" }, new Object[] { new String[0] });
        }

        public Object getAttribute(String attribute) { return null; }
        public void setAttribute(Attribute attribute) { }
        public AttributeList getAttributes(String[] attributes) { return new AttributeList(); }
        public AttributeList setAttributes(AttributeList attributes) { return attributes; }
        public MBeanInfo getMBeanInfo() { return new MBeanInfo(getClass().getName(), "", null, null, null, null); }
    }

    static class StringFeedbackWriter extends CliFeedbackWriter {
        final StringBuffer text = new StringBuffer();
        protected void sendString(String s, boolean waitForMore) { text.append(s); }
        public void flush() { }
        public void close() { }
    }

    @Test
    public void runsTheAfterApplyHandlerByItsIdAndReportsAFailure() throws Exception {
        MBeanServer server = new MBeanServerTraceInfo(MBeanServerFactory.newMBeanServer());
        Handlers handlers = new Handlers();
        server.registerMBean(handlers, MBeanNames.FUNCTIONALITY);
        String[] tokens = { "debug", "engage", "run-after-apply-handler" };

        StringFeedbackWriter writer = new StringFeedbackWriter();
        EngageDebugCli.CLI_INFO_DEBUG_RUN_HANDLER.getCliCommands()[0].execute(server, tokens,
                new CliSessionInfo(new String[0]), writer);
        assertEquals("", writer.text.toString());
        assertEquals(2, handlers.calls.size());
        assertTrue(handlers.calls.get(0).toString(), handlers.calls.get(0).toString().startsWith("HND_getHandlerId "));
        assertEquals("HND_runGlobalHandler 17", handlers.calls.get(1));

        handlers.fail = true;
        writer = new StringFeedbackWriter();
        EngageDebugCli.CLI_INFO_DEBUG_RUN_HANDLER.getCliCommands()[0].execute(server, tokens,
                new CliSessionInfo(new String[0]), writer);
        assertTrue(writer.text.toString(), writer.text.toString().startsWith("Error - "));
        assertTrue(writer.text.toString(), writer.text.toString().contains("no such handler"));
    }
}
