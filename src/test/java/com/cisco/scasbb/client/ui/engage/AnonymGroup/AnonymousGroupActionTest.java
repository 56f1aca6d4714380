package com.cisco.scasbb.client.ui.engage.AnonymGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.agents.mbean.sce.SeAgent;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The anonymous-group action as the console's anonymous subscriber view calls it (AnonymSubs: create, refresh,
 * delete one, delete all; ImportAnonymousWizard: import) over an RPC session to the SE agent on the device
 * stand-in, where the groups are the application's unmapped ranges.
 */
public class AnonymousGroupActionTest {

    private SeAgent agent;
    private SessionObject session;

    @Before
    public void startAgent() throws Exception {
        // The session every action below goes through comes from this agent, and it is logged out
        // before the agent stops.
        agent = new SeAgent("");
        session = agent.login();
        // the SE's application: the groups are its unmapped ranges
        SeAgent.function(session, "TASKS_assignCfg", new String[] { "slotNumber", "appName" },
                new Object[] { new Integer(0), new File(agent.root, "applications/engage.sli").getPath() });
    }

    @After
    public void stopAgent() throws Exception {
        // Logging out in a try means a failing logout still stops the agent, so the next test
        // starts on a fresh one.
        try {
            session.logout();
        } finally {
            agent.stop();
        }
    }

    @Test
    public void groupsAreCreatedListedImportedAndDeleted() throws Exception {
        AnonymousGroupAction action = new AnonymousGroupAction();
        // An IPv4 group passes its prefix length (16) in the second byte and 0 in the first; the
        // IPv6 group below passes 48 in the first byte and 0 in the second.
        AnonymousGroup campus = action.createGroup(session, "campus", "10.1.0.0", (byte) 0, (byte) 16, 3, true, "SM");
        assertEquals("campus", campus.getGroupName());
        assertNull(action.getErrorMessage());

        // this SE (an SE2000) has no IPv6 groups: the group is not added
        new AnonymousGroupAction().createGroup(session, "v6", "2001:db8:0:0:0:0:0:0", (byte) 48, (byte) 0, 3, true, "SM");

        // A count of 1 is what shows the IPv6 group above was not added.
        List<AnonymousGroup> groups = new AnonymousGroupAction().refreshGroups(session, 0);
        assertEquals(1, groups.size());
        AnonymousGroup listed = groups.get(0);
        assertEquals("campus", listed.getGroupName());
        assertEquals("10.1.0.0", listed.getIpAddress());
        // A prefix length of 16 gives sixteen one bits, so the mask is 255.255.0.0.
        assertEquals("255.255.0.0", listed.getIpMask());
        assertEquals(3, listed.getTemplateIndex());
        assertTrue(listed.isEnableAging());
        assertEquals("SM", listed.getScmpName());

        // a range inside another group's range is refused: the failed group comes back without a name
        AnonymousGroupAction refused = new AnonymousGroupAction();
        // A refused group still comes back as an object, not null, so getGroupName can be called
        // on it; its name is empty.
        assertEquals("", refused.createGroup(session, "dorm", "10.1.5.0", (byte) 0, (byte) 24, 4, false, "SM")
                .getGroupName());
        assertTrue(refused.getErrorMessage(), refused.getErrorMessage().contains("overlaps group campus"));

        AnonymousGroupAction importer = new AnonymousGroupAction();
        // The arrays run in parallel, one entry per group, and all must be as long as the count
        // (2). The last array holds each range in CIDR text.
        List<AnonymousGroup> imported = importer.setImportGroups(session, 2,
                new String[] { "lab", "guests" }, new String[] { "192.168.7.0", "172.16.0.0" },
                new byte[] { 24, 12 }, new long[] { 5, 6 }, new boolean[] { false, true }, new String[] { "SM", "SM" },
                new String[] { "192.168.7.0/24", "172.16.0.0/12" });
        assertNull(importer.getErrorMessage());
        assertEquals(2, imported.size());
        groups = new AnonymousGroupAction().refreshGroups(session, 0);
        assertEquals(3, groups.size());
        // Imported groups are listed after campus in import order, which is why guests is at index
        // 2.
        assertEquals("guests", groups.get(2).getGroupName());
        // A prefix length of 12 gives 8 one bits (255) and then 4 more (11110000, 240), so the
        // mask is 255.240.0.0.
        assertEquals("255.240.0.0", groups.get(2).getIpMask());

        assertTrue(new AnonymousGroupAction().deleteGroup(session, "campus"));
        // Deleting a group that is already gone gives false rather than throwing.
        assertFalse(new AnonymousGroupAction().deleteGroup(session, "campus"));
        groups = new AnonymousGroupAction().refreshGroups(session, 0);
        assertEquals(2, groups.size());
        assertEquals("lab", groups.get(0).getGroupName());

        assertTrue(new AnonymousGroupAction().deleteGroups(session));
        assertEquals(0, new AnonymousGroupAction().refreshGroups(session, 0).size());
    }

    /**
     * On an SE playing an SCE8000 IPv6 groups are added, imported (a malformed range refuses the whole import) and
     * listed after the IPv4 ones; traffic from an address of an IPv6 group's range spawns its anonymous subscriber,
     * whom the group's subscriber listing (the anonymous subscriber view's) shows.
     */
    @Test
    public void ipv6GroupsOnAnSce8000() throws Exception {
        // This test has its own agent, started with a platform property, so the IPv4-only SE of
        // the other test is not reused.
        SeAgent sce8000 = new SeAgent("applications/engage.sli", "-Dstandin.device.platform=SCE8000");
        try {
            SessionObject session = sce8000.login();
            AnonymousGroupAction action = new AnonymousGroupAction();
            assertEquals("lab6", action.createGroup(session, "lab6", "2001:db8:0:0:0:0:0:0", (byte) 48, (byte) 0, 3,
                    true, "SM").getGroupName());
            assertNull(action.getErrorMessage());
            new AnonymousGroupAction().createGroup(session, "campus", "10.1.0.0", (byte) 0, (byte) 16, 3, true, "SM");

            AnonymousGroupAction refused = new AnonymousGroupAction();
            // The compressed form 2001:db8::1 is refused, and the whole import with it: dorm6 is
            // not added here, which is why it can be imported on its own below.
            refused.setImportGroups(session, 2, new String[] { "dorm6", "bad" },
                    new String[] { "2001:db8:1:0:0:0:0:0", "2001:db8::1" }, new byte[] { 64, 64 }, new long[] { 4, 4 },
                    new boolean[] { false, false }, new String[] { "Gx", "Gx" }, new String[2]);
            assertEquals("Failed to setImportGroups - Invalid IP Address 2001:db8::1", refused.getErrorMessage());

            AnonymousGroupAction importer = new AnonymousGroupAction();
            // Each array holds one entry, to match the count of 1.
            assertEquals(1, importer.setImportGroups(session, 1, new String[] { "dorm6" },
                    new String[] { "2001:db8:1:0:0:0:0:0" }, new byte[] { 64 }, new long[] { 4 },
                    new boolean[] { false }, new String[] { "Gx" }, new String[1]).size());
            assertNull(importer.getErrorMessage());

            List<AnonymousGroup> groups = new AnonymousGroupAction().refreshGroups(session, 0);
            // The three groups are campus, lab6 and dorm6. The IPv4 group comes first, then the
            // IPv6 ones in the order they were added.
            assertEquals(3, groups.size());
            assertEquals("campus", groups.get(0).getGroupName());
            AnonymousGroup dorm = groups.get(2);
            assertEquals("dorm6", dorm.getGroupName());
            // The address comes back with upper-case hex digits, not as it was typed.
            assertEquals("2001:DB8:1:0:0:0:0:0", dorm.getIpAddress());
            assertEquals(4, dorm.getTemplateIndex());
            assertFalse(dorm.isEnableAging());
            assertEquals("Gx", dorm.getScmpName());
            assertEquals("lab6", groups.get(1).getGroupName());
            // traffic from an address of lab6's range spawns its anonymous subscriber, listed by the group
            assertEquals("anonymous subscriber 2001:db8:0:0:0:0:0:5@lab6\n",
                    sce8000.cli("traffic from 2001:db8:0:0:0:0:0:5")[0]);
            AnonymousGroupAction view = new AnonymousGroupAction();
            // The group's pid is taken from the listing, not made up here.
            List<AnonymousGroupSubs> subscribers = view.viewAnonymousSubscribers(session, "lab6",
                    groups.get(1).getIpAddress(), groups.get(1).getPid(), "", "", 0);
            assertNull(view.getErrorMessage());
            assertEquals("2001:db8:0:0:0:0:0:5@lab6", subscribers.get(0).getName());
            // the console shows an IPv6 address's first 64 bits (converttoip), as for the groups' ranges
            assertEquals("2001:DB8:0:0:0:0:0:0", subscribers.get(0).getIpAddresses());
            // the online status of an IPv6 group's subscriber is refused by the console itself
            AnonymousGroupAction status = new AnonymousGroupAction();
            assertTrue(status.getOnlineStatus("lab6", "2001:db8:0:0:0:0:0:5@lab6").isEmpty());
            assertEquals("Failed to getOnlineStatus - View Online Status Option is not yet supported for IPv6 Address ",
                    status.getErrorMessage());
            // Logout stays inside the try so the finally always stops this agent, even when an
            // assertion fails earlier.
            session.logout();
        } finally {
            sce8000.stop();
        }
    }
}
