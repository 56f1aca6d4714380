package com.cisco.scasbb.agents.mbean.sce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.apps.engage.EngageMBeanNames;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.notifications.PropertyChangeNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationListener;

import org.junit.Test;

/**
 * The SE application MBean registered as the SE agent's config names it, taking the packages of
 * an applied policy and reporting them.
 */
public class SEEngageMBeanTest {

    /** The agent delegate's hostAddress attribute, which the MBean puts in its notification. */
    public static class AgentHost implements DynamicMBean {
        /**
         * Every attribute asked for reads as the loopback address.
         */
        public Object getAttribute(String attribute) { return "127.0.0.1"; }
        public void setAttribute(Attribute attribute) { }
        public AttributeList getAttributes(String[] attributes) { return new AttributeList(); }
        public AttributeList setAttributes(AttributeList attributes) { return attributes; }
        public Object invoke(String actionName, Object[] params, String[] signature) { return null; }
        /**
         * Null arrays give an MBeanInfo with no attributes, operations or notifications.
         */
        public MBeanInfo getMBeanInfo() { return new MBeanInfo(getClass().getName(), "", null, null, null, null); }
    }

    @Test
    public void appliedPackagesAreReportedWithAPolicyAppliedNotification() throws Exception {
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        // Registered under the agent delegate's name, which is where the SE MBean looks for
        // hostAddress.
        server.registerMBean(new AgentHost(), MBeanNames.AGENT_DELEGATE);
        server.registerMBean(new SEEngageMBean(), EngageMBeanNames.ENGAGE_SE);
        // The assertions that follow the invoke count on the notifications having been delivered
        // before it returns.
        final List received = new ArrayList();
        server.addNotificationListener(EngageMBeanNames.ENGAGE_SE, new NotificationListener() {
            public void handleNotification(Notification notification, Object handback) {
                received.add(notification);
            }
        }, null, null);

        String[] packages = { "Gold", "Silver", "Default" };
        // The signature must name the String[] parameter type, or the operation is not matched.
        server.invoke(EngageMBeanNames.ENGAGE_SE, "setAppliedPackagesNames", new Object[] { packages },
                new String[] { String[].class.getName() });

        // A property change comes first, then the policy applied notification.
        assertEquals(2, received.size());
        assertTrue(received.get(0) instanceof PropertyChangeNotification);
        PolicyAppliedNotification applied = (PolicyAppliedNotification) received.get(1);
        assertEquals(SEEngageMBean.POLICY_APPLIED_NOTIFICATION_TYPE, applied.getType());
        assertArrayEquals(packages, applied.getPackagesNames());
    }

    @Test
    public void everyAppliedPackageNameIsStored() throws Exception {
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        server.registerMBean(new AgentHost(), MBeanNames.AGENT_DELEGATE);
        server.registerMBean(new SEEngageMBean(), EngageMBeanNames.ENGAGE_SE);

        server.invoke(EngageMBeanNames.ENGAGE_SE, "setAppliedPackagesNames",
                new Object[] { new String[] { "Gold", "Silver", "Default" } },
                new String[] { String[].class.getName() });

        // The names are stored joined by ';' in the order given.
        assertEquals("Gold;Silver;Default",
                server.getAttribute(EngageMBeanNames.ENGAGE_SE, SEEngageMBean.PACKAGES_ATTRIBUTE));
    }

    @Test
    public void versionIsReadFromItsResource() throws Exception {
        Properties version = new Properties();
        // The version string is read as properties text.
        version.load(new java.io.StringReader(new SEEngageMBean().getEngageVersionAsString()));
        assertEquals("5", version.getProperty("tunable_structure.version.major"));
    }
}
