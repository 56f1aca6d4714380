package com.cisco.scasbb.client.ui.redirection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.management.PredefinedListenerData;
import com.lorsaza.apps.engage.policy.Policy;

import org.junit.Before;
import org.junit.Test;

/**
 * The model behind the redirect-set dialog, as the dialog drives it: sets are added and removed in the GUI list and
 * written to the policy on OK.
 */
public class RedirectSetGuiModelListTest {
	private Policy policy;

	@Before
	public void loadPolicy() throws Exception {
		policy = PolicyAPI.loadDefaultPolicy();
		// Each protocol is made redirectable with its own URL; the policy keeps redirect strings
		// per protocol name and set index.
		String[][] listeners = { { "HTTP Browsing", "http://www.example.com/browse" },
				{ "HTTP Streaming", "http://www.example.com/stream" }, { "RTSP Streaming", "rtsp://www.example.com/rtsp" } };
		for (String[] protocol : listeners) {
			PredefinedListenerData listener = new PredefinedListenerData(protocol[0]);
			listener.setIsRedirectable(true);
			listener.setRedirectString(protocol[1]);
			policy.getListenersDataList().add(listener);
		}
	}

	@Test
	public void aSetAddedAfterRemovingAStoredSetReachesThePolicy() throws Exception {
		// a first dialog session stores one added set
		RedirectSetGuiModelList first = new RedirectSetGuiModelList(policy, 0);
		first.addNewSetModelToGuiOnFreeIndex().setHttpUrl("http://old.example/");
		assertTrue(first.copyGuiModelToPolicyModel());

		// the next session removes that set, adds a new one and presses OK
		RedirectSetGuiModelList list = new RedirectSetGuiModelList(policy, 0);
		// The set the first session stored is taken to be the last in the list.
		int last = list.getRedirectSetGuiModelAsList().size() - 1;
		assertTrue(list.removeRedirectionSet(list.getRedirectSetGuiModelAsList().get(last), last));
		// The new set may take the free index the removed one left.
		RedirectSetGUIModel added = list.addNewSetModelToGuiOnFreeIndex();
		added.setHttpUrl("http://new.example/");
		assertTrue(list.copyGuiModelToPolicyModel());

		// Looked up by name, since its index is whichever free index it got.
		int index = policy.getProtocolRedirectIndexNameArray().getIndex(added.getSetName());
		assertTrue("set " + added.getSetName() + " is not in the policy", index >= 0);
		assertEquals("http://new.example/", policy.getProtocolRedirectString("HTTP Browsing", index));
	}
}
