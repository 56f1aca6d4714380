package com.cisco.scasbb.agents.mbean.sce.virtuallinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cisco.scasbb.agents.mbean.sce.SeAgent;
import com.lorsaza.apps.engage.EngageMBeanNames;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.apps.framework.batch.filebatch.FileBatch;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class VirtualLinksManagerTest {

    private static final String[] INT_ARRAYS = {int[].class.getName(), String[].class.getName(), int[].class.getName(),
        int[][].class.getName(), String[][].class.getName(), int[][].class.getName(), int[][].class.getName()};

    private SeAgent agent;
    private SessionObject session;

    @Before
    public void startSe() throws Exception {
        agent = new SeAgent("engage");
        session = agent.login();
    }

    @After
    public void stopSe() throws Exception {
        try {
            if (session != null) {
                session.logout();
            }
        } finally {
            agent.stop();
        }
    }

    /**
     * A configuration file made as the console makes it (a file batch of calls to the SE application MBean),
     * executed by the SE agent: it turns virtual links mode on in the virtual links manager. A second file whose
     * links and names do not pair up is refused (and stops its batch) before anything of it reaches the device.
     * (The templates and links themselves go to the device's tunables through SE:name=SEAbstraction, whose tunable
     * index function the device stand-in does not serve yet: README.)
     */
    @Test
    public void configuresVirtualLinksFromAFileAndRefusesAMalformedOne() throws Exception {
        Api se = new ProxyHandlerApiDispatcher(session);
        assertEquals(Boolean.FALSE, se.invoke(EngageMBeanNames.ENGAGE_SE, "isVirtualLinksEnabled"));

        FileBatch batch = new FileBatch(new File(agent.process.dir, "vlinks.btc"));
        new BatchApiDispatcher(batch).invoke(EngageMBeanNames.ENGAGE_SE, "setVirtualLinkEnabled",
                new Object[] {Boolean.TRUE}, new String[] {boolean.class.getName()});
        batch.close();
        se.invoke(EngageMBeanNames.ENGAGE_SE, "executeBatch", new Object[] {batch.getLocalFilename()},
                new String[] {String.class.getName()});
        assertEquals(Boolean.TRUE, se.invoke(EngageMBeanNames.ENGAGE_SE, "isVirtualLinksEnabled"));

        FileBatch malformed = new FileBatch(new File(agent.process.dir, "bad.btc"));
        Api file = new BatchApiDispatcher(malformed);
        file.invoke(EngageMBeanNames.ENGAGE_SE, "addVirtualLinksIndices",
                links(new int[] {9, 11}, new String[] {"east"}), INT_ARRAYS);
        file.invoke(EngageMBeanNames.ENGAGE_SE, "setVirtualLinkEnabled", new Object[] {Boolean.FALSE},
                new String[] {boolean.class.getName()});
        malformed.close();
        try {
            se.invoke(EngageMBeanNames.ENGAGE_SE, "executeBatch", new Object[] {malformed.getLocalFilename()},
                    new String[] {String.class.getName()});
            fail("a file whose links and names do not pair up must be refused");
        } catch (Exception refused) {
            // refused by the manager's array check (IllegalArgumentException in the agent)
        }
        agent.waitForLog("executeBatch stopped: invoked 0 descriptors");
        assertEquals(Boolean.TRUE, se.invoke(EngageMBeanNames.ENGAGE_SE, "isVirtualLinksEnabled"));
    }

    /** Upstream links with one PIR/CIR/AL row (the link's own controller) for all of them. */
    private static Object[] links(int[] indexes, String[] names) {
        int[] directions = new int[indexes.length];
        return new Object[] {indexes, names, directions, new int[][] {{0}}, new String[][] {{"800,800,800,800"}},
            new int[][] {{0}}, new int[][] {{5}}};
    }
}
