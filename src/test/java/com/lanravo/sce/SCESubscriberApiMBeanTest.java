package com.lanravo.sce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.agents.mbean.sce.SeAgent;
import com.lanravo.api.sce.OperationArguments;
import com.lanravo.api.sce.OperationException;
import com.lanravo.api.sce.OperationResultHandler;
import com.lanravo.api.sce.prpc.PRPC_SCESubscriberApi;
import com.lanravo.common.NetworkID;
import com.lanravo.common.PolicyProfile;
import com.lorsaza.management.smm.SubscriberMappings;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The SCE subscriber API (PRPC_SCESubscriberApi) against the running SE agent (StartSE on the
 * stand-in device): its SMM:name=SCESubscriberApi takes the API's operations (through PrpcApiHelper)
 * and hands them to the device through SE:name=SmmAgent. Logins and logouts succeed; an operation the
 * device refuses comes back to the API's result handler as an OperationException.
 */
public class SCESubscriberApiMBeanTest {

    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();

    private final OperationResultHandler handler = new OperationResultHandler() {
        public void handleOperationResult(Object[] result, OperationArguments operation) {
            results.add(result);
        }
    };

    /** The result of the next operation: null when it succeeded, else its error. */
    private Object nextResult() throws Exception {
        Object[] result = results.poll(60, TimeUnit.SECONDS);
        assertNotNull("no result", result);
        return result[0];
    }

    @Test
    public void loginAndLogoutOfSubscribersOnTheSce() throws Exception {
        String filemanagerPath = System.getProperty("com.lorsaza.filemanager.defaultPath");
        SeAgent se = new SeAgent("engage");
        PRPC_SCESubscriberApi api = null;
        try {
            // the API keeps its statistics under the file manager root
            System.setProperty("com.lorsaza.filemanager.defaultPath", se.process.dir.getPath());
            api = new PRPC_SCESubscriberApi("SCESubscriberApiMBeanTest", "127.0.0.1", se.rpcPort, -1, false);
            api.connect();
            assertTrue(api.isConnected());

            NetworkID ip = new NetworkID("10.6.0.1", SubscriberMappings.TYPE_IP);
            api.login("frank", ip, false, new PolicyProfile(new String[] { "packageId=3" }), null, handler);
            assertNull(nextResult());
            api.logout("frank", null, handler);
            assertNull(nextResult());

            // frank is no longer on the SCE
            api.logout("frank", null, handler);
            Object refused = nextResult();
            assertTrue(String.valueOf(refused), refused instanceof OperationException);
            assertTrue(String.valueOf(refused), ((Exception) refused).getMessage().contains("frank"));
        } finally {
            if (api != null)
                api.disconnect();
            se.stop();
            if (filemanagerPath == null)
                System.clearProperty("com.lorsaza.filemanager.defaultPath");
            else
                System.setProperty("com.lorsaza.filemanager.defaultPath", filemanagerPath);
        }
    }
}
