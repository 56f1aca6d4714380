package com.lorsaza.management.framework.authorization;

import static org.junit.Assert.fail;

import com.sun.jdmk.ThreadContext;

import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.junit.Test;

public class ContextCheckerMBeanServerTest {

    /**
     * A client whose role has no entry for an MBean may not listen to its notifications, whatever thread group the
     * connector serves the call on (here the main one).
     */
    @Test
    public void aClientWithoutNotificationRightsCannotAddAListener() throws Exception {
        ContextCheckerMBeanServer checker = new ContextCheckerMBeanServer(MBeanServerFactory.newMBeanServer());
        UserContext ctx = new UserContext();
        checker.addUserContext(ctx, new SecurityManager(false));
        ThreadContext oldContext = ThreadContext.push("OperationContext", ctx);
        try {
            checker.addNotificationListener(new ObjectName("JMImplementation:type=MBeanServerDelegate"),
                    new NotificationListener() {
                        public void handleNotification(Notification n, Object handback) {
                        }
                    }, null, null);
            fail("the client listens to the notifications");
        } catch (SecurityException expected) {
        } finally {
            ThreadContext.restore(oldContext);
        }
    }
}
