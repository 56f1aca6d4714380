package com.lorsaza.apps.console.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cisco.scasbb.client.ui.policy_contribution.PluginHost;
import com.lorsaza.apps.console.sm.SmPagingManager.FilterTypes;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.SubscriberManagerApi;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The subscriber manager view's paging (SmPagingManager through SmUtils) over a running SM agent: StartServer in
 * its own process on a copy of the shipped SM agent root, free ports and an in-memory subscriber database; the
 * engage plug-in runs on the plug-in host, as the view needs it.
 */
public class SmPagingManagerTest {
	/**
	 * Static: one agent, session and subscriber set serve every test in the class.
	 */
	private static AgentProcess agent;
	private static RpcSessionObjectImpl session;
	private static SubscriberManagerApi api;

	@BeforeClass
	public static void startSm() throws Exception {
		PluginHost.start();
		agent = new AgentProcess();
		File root = agent.root("sm");
		File cfg = new File(root, "config/p3sm.cfg");
		StringBuilder text = new StringBuilder();
		int rpcPort = 0;
		// Every "port=N" line gets its own free port. The first one found is taken as the RPC
		// port, which holds only while [RPC.Server] stays first in the file.
		for (String line : new String(Files.readAllBytes(cfg.toPath()), "UTF-8").split("\n")) {
			if (line.matches("port\\s*=\\s*\\d+")) {
				int port = AgentProcess.freePort();
				if (rpcPort == 0)
					rpcPort = port; // [RPC.Server] comes first
				line = "port=" + port;
			}
			text.append(line).append('\n');
		}
		// The nanoTime suffix gives each run a fresh, empty in-memory database. The local one
		// differs by "_local".
		String dsn = "mem:smpaging" + System.nanoTime();
		text.append("\n[Data Repository]\nmain_dsn=").append(dsn).append("\nlocal_dsn=").append(dsn).append("_local\n");
		Files.write(cfg.toPath(), text.toString().getBytes("UTF-8"));
		AgentProcess.edit(new File(root, "um.ini"), "logserver.port=7787", "logserver.port=" + AgentProcess.freePort());
		agent.start(rpcPort, "-Dcom.lorsaza.filemanager.defaultPath=" + root + File.separator,
				"com.lorsaza.management.StartServer");
		session = new RpcSessionObjectImpl("SmPagingManagerTest", "127.0.0.1", rpcPort, 60000L, false, true);
		api = SmmApiFactory.createSubscriberManagerApi(session);
		String[] names = { "ann", "bob", "bea", "carl", "dora" };
		for (int i = 0; i < names.length; i++)
			api.addSubscriber(names[i], new String[] { "10.0.0." + (i + 1) }, new short[] { SubscriberMappings.TYPE_IP },
					null, null, null, null, "subscribers");
	}

	@AfterClass
	public static void stopSm() throws Exception {
		// Either may be null when setup failed partway.
		if (session != null)
			session.logout();
		if (agent != null)
			agent.cleanUp();
	}

	/** Five subscribers in pages of two: first, next, last and back; a name's page. */
	@Test
	public void pagesThroughTheSubscribers() throws Exception {
		// 5 names in pages of 2 give 3 pages (2, 2, 1), ordered by name rather than by insertion.
		// Next on the last page stays there. Pages count from 1, and 0 means not found.
		SmPagingManager pages = new SmPagingManager(session, 2, FilterTypes.None.name(), null);
		assertEquals(3, pages.getNumberOfPages());
		assertEquals(names("ann", "bea"), names(pages.getFirstPageSubscribers()));
		assertEquals(names("bob", "carl"), names(pages.getNextPageSubscribers()));
		assertEquals(names("dora"), names(pages.getNextPageSubscribers()));
		assertEquals(names("dora"), names(pages.getNextPageSubscribers()));
		assertEquals(names("bob", "carl"), names(pages.getPreviousPageSubscribers()));
		assertEquals(3, pages.findSubscriberPage("dora"));
		assertEquals(0, pages.findSubscriberPage("nobody"));
		SubscriberData ann = (SubscriberData) pages.getSubscribersInPage(1).list.get(0);
		assertEquals("ann", ann.getName());
	}

	/** By name prefix, by domain; a filter that matches nothing leaves no pages. */
	@Test
	public void filtersTheSubscribers() throws Exception {
		// Prefix "b" matches bea and bob, which fit one page of two.
		SmPagingManager pages = new SmPagingManager(session, 2, FilterTypes.Prefix.name(), "b");
		assertEquals(1, pages.getNumberOfPages());
		assertEquals(names("bea", "bob"), names(pages.getSubscribersInPage(1)));

		pages = new SmPagingManager(session, 10, FilterTypes.Domain.name(), "subscribers");
		assertEquals(names("ann", "bea", "bob", "carl", "dora"), names(pages.getSubscribersInPage(1)));

		pages = new SmPagingManager(session, 10, FilterTypes.Prefix.name(), "b");
		// Refiltering with a prefix that matches nothing leaves 0 pages, and page 1 then comes
		// back null rather than empty.
		pages.initSubscribers("zz");
		assertEquals(0, pages.getNumberOfPages());
		assertNull(pages.getSubscribersInPage(1));
	}

	/** A subscriber removed from the SM after its name was listed is left out of the page it was on. */
	@Test
	public void skipsASubscriberRemovedMeanwhile() throws Exception {
		// eve is added and removed within this test, so the other tests still see five subscribers
		// whatever order they run in.
		api.addSubscriber("eve", new String[] { "10.0.1.1" }, new short[] { SubscriberMappings.TYPE_IP }, null, null,
				null, null, "subscribers");
		// The names are listed here. The removal comes after, and the page has to drop eve when it
		// fetches her data.
		SmPagingManager pages = new SmPagingManager(session, 10, FilterTypes.Prefix.name(), "e");
		api.removeSubscriber("eve");
		assertEquals(names(), names(pages.getSubscribersInPage(1)));
		assertEquals(0, pages.getSubscribersNames().size());
	}

	private static List<String> names(String... names) {
		List<String> list = new ArrayList<String>();
		for (String n : names)
			list.add(n);
		return list;
	}

	private static List<String> names(SubscriberList page) {
		List<String> list = new ArrayList<String>();
		for (Object s : page.list)
			list.add(((SubscriberData) s).getName());
		return list;
	}
}
