/*
 * Restarts the management agent by wrapping the stored JDMK proxy handler in an API dispatcher and
 * invoking the restart operation through it; the proxy field is inherited from RestartManager.
 */
package com.lorsaza.management.framework.agent;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.se.SEApiImpl;
import com.sun.jdmk.ProxyHandler;

class SERestartAgent extends RestartManager {
    
    @Override
    public String toString() {
	return super.toString();
    }

    SERestartAgent(ProxyHandler proxy) {
        this.proxy = proxy;
    }

    /**
     * Restarts the Agent
     */
    @Override
    void doRestart(boolean restartDueToError)
        throws Exception
    {
        // A fresh dispatcher and API object are built on every restart, so nothing is cached
        // between calls.
        ProxyHandlerApiDispatcher dispatcher = new ProxyHandlerApiDispatcher(
                                                proxy);
        SEApiImpl seApi = new SEApiImpl(dispatcher);
        seApi.restartSEManagementAgent();
    }
}
