package com.lanravo;

import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

/**
 * Test helper: the SCE's side of the SCE subscriber API, played by the test (the SCE is a device):
 * registered in an agent as SE:name=SmmAgent (its redundancy state: active) and as
 * SMM:name=SCESubscriberApi, where it takes the API clients' connections and listener registrations
 * and records the clients connected (attribute clients) and the quota updates they send (attribute
 * quotaUpdates: "subscriber [bucket=value:...]"); after failQuotaUpdates it answers each quota update, the delay
 * later, with a failure.
 */
public class PlayedSce extends ExtendedMBean {

    private final List<String> clients = new ArrayList<String>();
    private final List<String> quotaUpdates = new ArrayList<String>();
    private volatile long failDelay = -1;

    public boolean isRedundancyStatusActive() {
        return true;
    }

    public synchronized void connectAndRegisterListeners(String client, int protocol, boolean pull,
            boolean logout, boolean quota) {
        clients.add(client);
    }

    public void disconnect(String client, int protocol) {
    }

    public void registerQuotaListener(int protocol, String client) {
    }

    public void unregisterQuotaListener(int protocol, String client) {
    }

    public void quotaUpdate(String subscriber, String[] quota) throws Exception {
        synchronized (this) {
            quotaUpdates.add(subscriber + " " + Arrays.toString(quota));
        }
        if (failDelay >= 0) {
            Thread.sleep(failDelay);
            throw new IllegalStateException("quota update of " + subscriber + " refused");
        }
    }

    public void failQuotaUpdates(long delay) {
        failDelay = delay;
    }

    @Override
    public synchronized Object getAttribute(String name) throws AttributeNotFoundException, MBeanException,
            ReflectionException {
        if (name.equals("clients"))
            return clients.toArray(new String[clients.size()]);
        if (name.equals("quotaUpdates"))
            return quotaUpdates.toArray(new String[quotaUpdates.size()]);
        return super.getAttribute(name);
    }
}
