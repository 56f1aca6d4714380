package com.cisco.scasbb.agents.mbean.sce.virtuallinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorsaza.apps.engage.EngageMBeanNames;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.apps.framework.batch.filebatch.FileBatch;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.agent.AgentProcess;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class VirtualLinksManagerTest {

    private static final String[] INT_ARRAYS = {int[].class.getName(), String[].class.getName(), int[].class.getName(),
        int[][].class.getName(), String[][].class.getName(), int[][].class.getName(), int[][].class.getName()};

    private AgentProcess agent;
    private SessionObject session;
    private String root;

    @Before
    public void startSe() throws Exception {
        agent = new AgentProcess();
        int port = AgentProcess.freePort();
        File se = agent.root("se");
        AgentProcess.edit(new File(se, "system/p3hidden/um/config/p3se.cfg"), "port=14374", "port=" + port);
        agent.start(port, "-Dse.root=" + se + File.separator, "StartSE");
        root = System.getProperty("com.lorsaza.filemanager.defaultPath");
        System.setProperty("com.lorsaza.filemanager.defaultPath", agent.dir.getPath());
        session = LoginApiFactory.createLoginApi().loginRpc("test", "localhost", port);
    }

    @After
    public void stopSe() throws Exception {
        if (session != null) {
            session.logout();
        }
        if (root == null) {
            System.clearProperty("com.lorsaza.filemanager.defaultPath");
        } else {
            System.setProperty("com.lorsaza.filemanager.defaultPath", root);
        }
        agent.cleanUp();
    }

    /**
     * A configuration file made as the console makes it (a file batch of calls to the SE application MBean),
     * executed by the SE agent: virtual links mode on, the upstream template, two virtual links. The virtual
     * links manager holds them. A second file whose links and names do not pair up is refused and leaves the
     * links as they were.
     */
    @Test
    public void configuresVirtualLinksFromAFileAndRefusesAMalformedOne() throws Exception {
        FileBatch batch = new FileBatch(new File(agent.dir, "vlinks.ser"));
        Api file = new BatchApiDispatcher(batch);
        file.invoke(EngageMBeanNames.ENGAGE_SE, "setVirtualLinkEnabled", new Object[] {Boolean.TRUE},
                new String[] {boolean.class.getName()});
        file.invoke(EngageMBeanNames.ENGAGE_SE, "setVirtualLinksGCTemplateTimeBasedValues", new Object[] {
            new Integer(0), new String[] {"link", "browsing", "p2p"},
            new String[] {"1000,1000,1000,1000", "600,600,600,600", "200,100,100,200"},
            new String[] {"1000,1000,1000,1000", "600,600,600,600", "200,100,100,200"}, new Integer[0], Boolean.TRUE},
            new String[] {int.class.getName(), String[].class.getName(), String[].class.getName(),
                String[].class.getName(), Integer[].class.getName(), boolean.class.getName()});
        file.invoke(EngageMBeanNames.ENGAGE_SE, "addVirtualLinksIndices", links(new int[] {3, 7},
                new String[] {"north", "south"}), INT_ARRAYS);
        batch.close();

        Api se = new ProxyHandlerApiDispatcher(session);
        se.invoke(EngageMBeanNames.ENGAGE_SE, "executeBatch", new Object[] {batch.getLocalFilename()},
                new String[] {String.class.getName()});
        assertEquals("[0, 3, 7]", upstreamLinks(se));

        FileBatch malformed = new FileBatch(new File(agent.dir, "bad.ser"));
        new BatchApiDispatcher(malformed).invoke(EngageMBeanNames.ENGAGE_SE, "addVirtualLinksIndices",
                links(new int[] {9, 11}, new String[] {"east"}), INT_ARRAYS);
        malformed.close();
        try {
            se.invoke(EngageMBeanNames.ENGAGE_SE, "executeBatch", new Object[] {malformed.getLocalFilename()},
                    new String[] {String.class.getName()});
            fail("a file whose links and names do not pair up must be refused");
        } catch (Exception refused) {
            assertTrue(refused.toString(), refused.toString().contains("addVirtualLinksIndices"));
        }
        assertEquals("[0, 3, 7]", upstreamLinks(se));
    }

    /** Upstream links with one PIR/CIR/AL row (the link's own controller) for all of them. */
    private static Object[] links(int[] indexes, String[] names) {
        int[] directions = new int[indexes.length];
        return new Object[] {indexes, names, directions, new int[][] {{0}}, new String[][] {{"800,800,800,800"}},
            new int[][] {{0}}, new int[][] {{5}}};
    }

    private static String upstreamLinks(Api se) throws Exception {
        Integer[] indexes = (Integer[]) se.invoke(EngageMBeanNames.ENGAGE_SE, "getValidVirtualLinksIndices",
                new Object[] {new Integer(0)}, new String[] {int.class.getName()});
        Arrays.sort(indexes);
        return Arrays.toString(indexes);
    }
}
