package com.lorsaza.apps.engage;

import static org.junit.Assume.assumeTrue;

import com.cisco.scasbb.agents.mbean.sce.SeAgent;
import com.lorsaza.management.api.LoginApi;

import java.net.ServerSocket;

import org.junit.Test;

/**
 * SeHandlersApi's main, run against an SE agent on this machine (on the RPC port the main logs into), has the SE
 * application run the after-apply handler of the device's application.
 */
public class SeHandlersApiTest {

    @Test
    public void mainRunsTheAfterApplyHandler() throws Exception {
        // The test is skipped, not failed, when the agent could not listen on the RPC port.
        assumeTrue("port " + LoginApi.DEFAULT_RPC_PORT + " is busy", isFree(LoginApi.DEFAULT_RPC_PORT));
        SeAgent agent = new SeAgent("engage", LoginApi.DEFAULT_RPC_PORT);
        try {
            // in its own JVM, which ends with status 0 once the handler ran
            agent.process.run(0, "-Dcom.lorsaza.se.host=localhost", SeHandlersApi.class.getName());
            agent.waitForLog("global handler afterApply of engage ran");
        } finally {
            // The agent is stopped even when its log never shows the handler.
            agent.stop();
        }
    }

    /**
     * The port counts as free only if a socket can bind to it; any failure counts as busy.
     */
    private static boolean isFree(int port) {
        try {
            new ServerSocket(port).close();
            return true;
        } catch (Exception busy) {
            return false;
        }
    }
}
