package com.cisco.scasbb.agents.mbean.sce.virtuallinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.scasbb.agents.mbean.sce.SeAgent;
import com.lorsaza.apps.engage.EngageMBeanNames;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.apps.framework.batch.filebatch.FileBatch;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class VirtualLinksManagerTest {

    /**
     * Parameter types of addVirtualLinksIndices, in the order links() fills its seven arguments.
     */
    private static final String[] INT_ARRAYS = {int[].class.getName(), String[].class.getName(), int[].class.getName(),
        int[][].class.getName(), String[][].class.getName(), int[][].class.getName(), int[][].class.getName()};
    /**
     * Parameter types of setVirtualLinksGCTemplateTimeBasedValues: direction, controller names,
     * two arrays of four comma-separated values, an Integer array and a flag.
     */
    private static final String[] TEMPLATE = {int.class.getName(), String[].class.getName(),
        String[].class.getName(), String[].class.getName(), Integer[].class.getName(), boolean.class.getName()};
    /**
     * Parameter types of addVirtualLinkChannelsIndices; the last array gives each channel's link
     * index.
     */
    private static final String[] CHANNELS = {int[].class.getName(), String[].class.getName(), int[].class.getName(),
        String[].class.getName(), int[].class.getName(), int[].class.getName(), int[].class.getName()};

    /**
     * A fresh agent for each test, so the first test can expect virtual links to be off at its
     * start.
     */
    private SeAgent agent;
    private SessionObject session;

    @Before
    public void startSe() throws Exception {
        // the device has the application file assigned: it declares the virtual links' tunables
        agent = new SeAgent("applications/engage.sli");
        session = agent.login();
    }

    @After
    public void stopSe() throws Exception {
        // The agent stops even when logout throws.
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
     * executed by the SE agent: virtual links mode on, the upstream and downstream templates (a link's own
     * controller and a P2P controller per link), two upstream links with the P2P controller's PIR, and a channel
     * of one of them; the device then holds each link's controllers in the link lookup table, the controllers'
     * bandwidths and names, and the channel's link in the channel tunable. A second file whose links and values do
     * not pair up is refused (and stops its batch) before anything of it reaches the device.
     */
    @Test
    public void configuresVirtualLinksFromAFileAndRefusesAMalformedOne() throws Exception {
        Api se = new ProxyHandlerApiDispatcher(session);
        assertEquals(Boolean.FALSE, se.invoke(EngageMBeanNames.ENGAGE_SE, "isVirtualLinksEnabled"));

        // Calls through the batch dispatcher are written to the file, not run; the SE agent runs
        // them only on executeBatch.
        FileBatch batch = new FileBatch(new File(agent.process.dir, "vlinks.btc"));
        Api file = new BatchApiDispatcher(batch);
        file.invoke(EngageMBeanNames.ENGAGE_SE, "setVirtualLinkEnabled", new Object[] {Boolean.TRUE},
                new String[] {boolean.class.getName()});
        // Directions 0 and 1, so both templates are set.
        for (int direction = 0; direction < 2; direction++) {
            file.invoke(EngageMBeanNames.ENGAGE_SE, "setVirtualLinksGCTemplateTimeBasedValues", new Object[] {
                new Integer(direction), new String[] {"VL", "P2P"}, new String[] {"1000,1000,1000,1000", "800,800,800,800"},
                new String[] {"1000,1000,1000,1000", "800,800,800,800"}, new Integer[0], Boolean.TRUE}, TEMPLATE);
        }
        // Two links and two value rows, so links and values pair up.
        file.invoke(EngageMBeanNames.ENGAGE_SE, "addVirtualLinksIndices",
                links(new int[] {9, 11}, new String[] {"east", "west"}, 2), INT_ARRAYS);
        file.invoke(EngageMBeanNames.ENGAGE_SE, "addVirtualLinkChannelsIndices", new Object[] {new int[] {5},
            new String[] {"east-1"}, new int[] {0}, new String[] {"300,300,300,300"}, new int[] {0}, new int[] {5},
            new int[] {9}}, CHANNELS);
        // Closed before executeBatch so that the file holds every call.
        batch.close();
        se.invoke(EngageMBeanNames.ENGAGE_SE, "executeBatch", new Object[] {batch.getLocalFilename()},
                new String[] {String.class.getName()});
        assertEquals(Boolean.TRUE, se.invoke(EngageMBeanNames.ENGAGE_SE, "isVirtualLinksEnabled"));
        assertEquals("[9, 11]", sorted(se.invoke(EngageMBeanNames.ENGAGE_SE, "getValidVirtualLinksIndices",
                new Object[] {new Integer(0)}, new String[] {int.class.getName()})));
        assertDevice();

        FileBatch malformed = new FileBatch(new File(agent.process.dir, "bad.btc"));
        file = new BatchApiDispatcher(malformed);
        // Two links but only one value row: this is what gets the file refused.
        file.invoke(EngageMBeanNames.ENGAGE_SE, "addVirtualLinksIndices",
                links(new int[] {12, 13}, new String[] {"north", "south"}, 1), INT_ARRAYS);
        // Placed after the bad call; virtual links still being on afterwards shows that the batch
        // stopped before reaching it.
        file.invoke(EngageMBeanNames.ENGAGE_SE, "setVirtualLinkEnabled", new Object[] {Boolean.FALSE},
                new String[] {boolean.class.getName()});
        malformed.close();
        try {
            se.invoke(EngageMBeanNames.ENGAGE_SE, "executeBatch", new Object[] {malformed.getLocalFilename()},
                    new String[] {String.class.getName()});
            fail("a file whose links and values do not pair up must be refused");
        } catch (Exception refused) {
            // refused by the manager's array check (IllegalArgumentException in the agent)
        }
        // The agent logs that no descriptor of the file ran, so nothing of it reached the device.
        agent.waitForLog("executeBatch stopped: invoked 0 descriptors");
        assertEquals(Boolean.TRUE, se.invoke(EngageMBeanNames.ENGAGE_SE, "isVirtualLinksEnabled"));
        assertEquals("[9, 11]", sorted(se.invoke(EngageMBeanNames.ENGAGE_SE, "getValidVirtualLinksIndices",
                new Object[] {new Integer(0)}, new String[] {int.class.getName()})));
        // The device still holds what the first file configured.
        assertDevice();
    }

    /**
     * A link with three channels, then its template set again: the link and its channels are made anew in one
     * go, and every channel's controller, the third's too, hangs under the link's dynamic controller on the device.
     */
    @Test
    public void everyChannelOfALinkMadeAnewHangsUnderItsDynamicController() throws Exception {
        Api se = new ProxyHandlerApiDispatcher(session);
        se.invoke(EngageMBeanNames.ENGAGE_SE, "setVirtualLinkEnabled", new Object[] {Boolean.TRUE},
                new String[] {boolean.class.getName()});
        for (int direction = 0; direction < 2; direction++) {
            se.invoke(EngageMBeanNames.ENGAGE_SE, "setVirtualLinksGCTemplateTimeBasedValues", new Object[] {
                new Integer(direction), new String[] {"VL", "P2P"}, new String[] {"1000,1000,1000,1000", "800,800,800,800"},
                new String[] {"1000,1000,1000,1000", "800,800,800,800"}, new Integer[0], Boolean.TRUE}, TEMPLATE);
        }
        se.invoke(EngageMBeanNames.ENGAGE_SE, "addVirtualLinksIndices",
                links(new int[] {9}, new String[] {"east"}, 1), INT_ARRAYS);
        String[] pirs = {"300,300,300,300", "300,300,300,300", "300,300,300,300"};
        se.invoke(EngageMBeanNames.ENGAGE_SE, "addVirtualLinkChannelsIndices", new Object[] {new int[] {5, 6, 7},
            new String[] {"east-1", "east-2", "east-3"}, new int[3], pirs, new int[3], new int[] {5, 5, 5},
            new int[] {9, 9, 9}}, CHANNELS);
        // Direction 0's template is set again, with the P2P values changed to 700, after link 9
        // and its channels exist.
        se.invoke(EngageMBeanNames.ENGAGE_SE, "setVirtualLinksGCTemplateTimeBasedValues", new Object[] {
            new Integer(0), new String[] {"VL", "P2P"}, new String[] {"1000,1000,1000,1000", "700,700,700,700"},
            new String[] {"1000,1000,1000,1000", "700,700,700,700"}, new Integer[0], Boolean.TRUE}, TEMPLATE);

        // The controller index that each channel got in direction 0.
        String[] agcs = SeAgent.function(session, "TUN_getValuesCfg", new String[] {"task", "names"},
                new Object[] {"0", new String[] {"GT_Virtual_ChannelIdx2AGCIdx[0][5]",
                    "GT_Virtual_ChannelIdx2AGCIdx[0][6]", "GT_Virtual_ChannelIdx2AGCIdx[0][7]"}}).getAsStringArray("values");
        Long[] parents = new Long[agcs.length];
        for (int i = 0; i < agcs.length; i++) {
            parents[i] = (Long) SeAgent.function(session, "CARDS_GetAggeregateLimiterBandwidthCfgEx",
                    new String[] {"direction", "agcIndex", "update_enforce"},
                    new Object[] {"0", agcs[i], "false"}).get("parent");
        }
        // The first parent must not be 0xffffffff, else the equality below could pass with that
        // value in all three.
        assertTrue(Arrays.asList(parents).toString(), parents[0].longValue() != 0xffffffffL);
        assertEquals(Arrays.asList(new Long[] {parents[0], parents[0], parents[0]}), Arrays.asList(parents));
    }

    /** What the file configured on the device: link 9's P2P controller (offset 1) and channel 5 of link 9. */
    private void assertDevice() throws Exception {
        Arguments lut = SeAgent.function(session, "LUT_getKeyValueCfg", new String[] {"slot", "lutName", "key"},
                new Object[] {"0", "GT_LUT_VIRTUAL_upLinkIdx2AppAGCIdx", String.valueOf(9 << 16 | 1)});
        assertEquals(Boolean.TRUE, lut.get("exists"));
        Arguments agc = SeAgent.function(session, "CARDS_GetAggeregateLimiterBandwidthCfgEx",
                new String[] {"direction", "agcIndex", "update_enforce"},
                new Object[] {"0", lut.getAsString("result"), "false"});
        // The controller's name is the template's name followed by the link index.
        assertEquals("P2P-9", agc.getAsString("name"));
        // 600 comes from the PIR values that links() gives every link.
        assertEquals(new Integer(600), agc.getAsInteger("pir"));
        String[] channel = SeAgent.function(session, "TUN_getValuesCfg", new String[] {"task", "names"},
                new Object[] {"0", new String[] {"GT_Virtual_ChannelIdx2LinkIdx[0][5]",
                    "GT_Virtual_ChannelIdx2LinkIdx[0][6]"}}).getAsStringArray("values");
        // Channel 6 was never configured and reads 0.
        assertEquals("[9, 0]", Arrays.asList(channel).toString());
    }

    private static String sorted(Object indexes) {
        // Sorted on a copy, so the result compares as text whatever order the agent returns.
        Object[] copy = ((Object[]) indexes).clone();
        Arrays.sort(copy);
        return Arrays.asList(copy).toString();
    }

    /** Upstream links, the offset (the links' P2P controller, 1) for all, and rows of PIR/CIR/AL values. */
    private static Object[] links(int[] indexes, String[] names, int rows) {
        // rows is the number of value rows given with the links; a count other than the number of
        // links gets the call refused, as the second file of the first test shows.
        String[][] pirs = new String[rows][];
        int[][] cirs = new int[rows][];
        int[][] als = new int[rows][];
        for (int i = 0; i < rows; i++) {
            pirs[i] = new String[] {"600,600,600,600"};
            cirs[i] = new int[] {0};
            als[i] = new int[] {5};
        }
        // A zero for each link as the third argument, and one offset row {1}, the P2P controller,
        // shared by all links.
        return new Object[] {indexes, names, new int[indexes.length], new int[][] {{1}}, pirs, cirs, als};
    }
}
