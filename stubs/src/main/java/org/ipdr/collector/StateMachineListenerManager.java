// Stand-in for the IPDR collector library (org.ipdr), not served: a collector of the IPDR Streaming Protocol
// (IPDR/SP, version 2) over TCP, written from the callers in framework.ipdr.collector and leg.ipdr.
package org.ipdr.collector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ipdr.api.StateMachineListener;

/** Keeps the listeners of the collector's state changes and tells each of them. */
public class StateMachineListenerManager {

    private final List<StateMachineListener> listeners = new CopyOnWriteArrayList<StateMachineListener>();

    public void addListener(StateMachineListener listener) {
        listeners.add(listener);
    }

    public void stateChanged(String exporter, byte sessionId, String state) {
        for (StateMachineListener l : listeners) {
            l.stateChanged(exporter, sessionId, state);
        }
    }
}
