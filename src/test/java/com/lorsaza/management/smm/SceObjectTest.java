package com.lorsaza.management.smm;

import static org.junit.Assert.assertEquals;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.events.EventFilter;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEvent;

import com.sun.jdmk.JdmkMBeanServerBuilder;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.StandardMBean;

import org.junit.Test;

/** An SCE of the SMM's container, on an MBean server whose NetworkModel keeps the event listeners. */
public class SceObjectTest {

    public interface NetworkModelEvents {
        void addEventListener(int priority, int type, EventListener listener, EventFilter filter);

        void removeEventListener(int priority, int type, EventListener listener);

        String[] getNetworkElementName(String sceName);
    }

    static class NetworkModel implements NetworkModelEvents {
        final List<EventListener> listeners = new ArrayList<EventListener>();

        public void addEventListener(int priority, int type, EventListener listener, EventFilter filter) {
            listeners.add(listener);
        }

        public void removeEventListener(int priority, int type, EventListener listener) {
            listeners.remove(listener);
        }

        public String[] getNetworkElementName(String sceName) {
            return new String[0];
        }
    }

    /** A closed SCE no longer listens to the NetworkModel, after its streams were opened on connect. */
    @Test
    public void closeRemovesTheNetworkModelListener() throws Exception {
        // the agents' MBean server (um.ini), which the SCE's event manager API calls through
        JdmkMBeanServerBuilder builder = new JdmkMBeanServerBuilder();
        MBeanServer server = builder.newMBeanServer("EMS", null, builder.newMBeanServerDelegate());
        NetworkModel model = new NetworkModel();
        server.registerMBean(new StandardMBean(model, NetworkModelEvents.class), MBeanNames.NETWORK_MODEL);
        SceObject sce = new SceObject(server, "sce1");
        assertEquals(1, model.listeners.size());
        sce.elementConnected(new NetworkElementEvent(NetworkElementEvent.NETWORK_ELEMENT_CONNECTED, "sce1", "SE"));
        sce.close();
        assertEquals(0, model.listeners.size());
    }
}
