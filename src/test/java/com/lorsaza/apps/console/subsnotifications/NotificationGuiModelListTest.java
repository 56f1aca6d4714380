package com.lorsaza.apps.console.subsnotifications;

import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.redirection.RedirectSetGuiModelList;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Policy;

import org.junit.Test;

/**
 * The redirect profiles of the Redirect Actions Settings dialog, and the redirect set editor that the dialog opens.
 */
public class NotificationGuiModelListTest {

    /** A profile added and removed again no longer keeps its redirect set from being deleted. */
    @Test
    public void aRemovedProfileDoesNotKeepItsRedirectSet() throws Exception {
        Policy policy = PolicyAPI.loadDefaultPolicy();
        int slot = policy.getProtocolRedirectIndexNameArray().add("Portal");
        NotificationGuiModelList profiles = new NotificationGuiModelList(policy);
        NotificationSetGuiModel added = profiles.addNewModelToGuiOnFreeIndex(1);
        added.setRedirectSetIndex(slot);
        assertTrue(profiles.removeNotificationSet(added, profiles.getIndex(added)));

        RedirectSetGuiModelList sets = new RedirectSetGuiModelList(policy, profiles.getListSize());
        int shown = 0;
        for (int i = 0; i < slot; i++) {
            if (policy.getProtocolRedirectIndexNameArray().getRedirectIndexNames()[i] != null)
                shown++;
        }
        boolean removed = sets.removeRedirectionSet(sets.getRedirectSetGuiModelAsList().get(shown), shown);
        assertTrue(sets.getCannotDeleteErrorMessage(), removed);
    }
}
