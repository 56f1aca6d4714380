/*
 * Tests NotificationGuiModelList, the redirect profile list, against the default policy loaded
 * through PolicyAPI. The first test adds and removes a profile, then opens RedirectSetGuiModelList
 * on the same policy to check that the removed profile does not block deleting its redirect set.
 * The second test spreads nine profiles over five rules of one package and saves GUI edits through
 * copyGuiModelToPolicyModel. That save must be refused, and the policy's profiles must stay
 * unchanged.
 */
package com.lorsaza.apps.console.subsnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.scasbb.client.ui.redirection.RedirectSetGuiModelList;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.SubscriberRedirection;
import com.lorsaza.apps.engage.policy.TimeFrame;

import org.junit.Test;

/**
 * The redirect profiles of the Redirect Actions Settings dialog, and the redirect set editor that the dialog opens.
 */
public class NotificationGuiModelListTest {

    /** A profile added and removed again no longer keeps its redirect set from being deleted. */
    @Test
    public void aRemovedProfileDoesNotKeepItsRedirectSet() throws Exception {
        Policy policy = PolicyAPI.loadDefaultPolicy();
        // The returned slot is the new name's index in the array, and the position search further
        // down counts entries below it.
        int slot = policy.getProtocolRedirectIndexNameArray().add("Portal");
        NotificationGuiModelList profiles = new NotificationGuiModelList(policy);
        NotificationSetGuiModel added = profiles.addNewModelToGuiOnFreeIndex(1);
        added.setRedirectSetIndex(slot);
        // Removal takes both the model and its current index in the list, and the test requires it
        // to succeed.
        assertTrue(profiles.removeNotificationSet(added, profiles.getIndex(added)));

        RedirectSetGuiModelList sets = new RedirectSetGuiModelList(policy, profiles.getListSize());
        int shown = 0;
        // The set's position in the editor list is taken as the count of non-null names before
        // slot. For example, names [a, null, b, Portal] give slot 3 and position 2.
        for (int i = 0; i < slot; i++) {
            if (policy.getProtocolRedirectIndexNameArray().getRedirectIndexNames()[i] != null)
                shown++;
        }
        boolean removed = sets.removeRedirectionSet(sets.getRedirectSetGuiModelAsList().get(shown), shown);
        // The editor's cannot-delete message is the failure text, so a refusal shows its reason.
        assertTrue(sets.getCannotDeleteErrorMessage(), removed);
    }

    /**
     * Nine profiles on the rules of one package, eight of them periodic: a save that renames them all and makes the
     * ninth periodic is refused for the package's limit of 8 and leaves every profile as it was.
     */
    @Test
    public void aSaveOverThePeriodicLimitLeavesTheProfiles() throws Exception {
        Policy policy = PolicyAPI.loadDefaultPolicy();
        Package pkg = policy.getPackageList().getPackage("Default Package");
        Service browsing = new Service(policy);
        browsing.setName("Browsing");
        policy.getServiceList().add(browsing);
        ServiceRule second = new ServiceRule(pkg);
        second.setServiceName("Browsing");
        pkg.setServiceRule(second);
        ServiceRule first = pkg.getRule("Default Service");
        // Four rules of the default service plus the default rule of the Browsing service, all in
        // the same package.
        Rule[] rules = {first.getDefaultRule(), first.addTimeFrameRule(TimeFrame.T2), first.addTimeFrameRule(TimeFrame.T3),
                first.addTimeFrameRule(TimeFrame.T4), second.getDefaultRule()};
        SubscriberRedirection[] redirects = new SubscriberRedirection[9];
        // Even i goes to the pre-conditional and odd i to the post-conditional redirect of rules[i
        // / 2]. So profiles 0 and 1 sit on rules[0], and profile 8 sits alone on rules[4].
        for (int i = 0; i < redirects.length; i++) {
            redirects[i] = policy.getSubscriberRedirectionArray().addNewRedirectProfile();
            redirects[i].setName("Profile " + i);
            if (i % 2 == 0)
                rules[i / 2].setPreConditionalRedirectIndex(redirects[i].getIndex());
            else
                rules[i / 2].setPostConditionalRedirectIndex(redirects[i].getIndex());
        }
        // Profiles 0 to 7 become periodic, exactly reaching the limit of 8, and profile 8 keeps
        // its loaded frequency.
        for (int i = 0; i < 8; i++)
            redirects[i].setActivationFrequency(SubscriberRedirection.ACTIVATION_FREQUENCY_PERIODICALLY_SECONDS);

        // Created after the setup so the GUI models reflect all nine profiles.
        NotificationGuiModelList profiles = new NotificationGuiModelList(policy);
        // Giving every model periodic activation would make nine periodic profiles in one package.
        for (Object set : profiles.getNotificationSetGuiModelAsList()) {
            ((NotificationSetGuiModel) set).setNotificationName("Renamed");
            ((NotificationSetGuiModel) set).setHowToActiveMethod(SubscriberRedirection.ACTIVATION_FREQUENCY_PERIODICALLY_SECONDS);
        }
        try {
            profiles.copyGuiModelToPolicyModel();
            fail("nine periodic profiles in one package were saved");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Default Package"));
        }
        // Names and periodic state matching the setup show that nothing from the refused save
        // reached the policy.
        for (int i = 0; i < redirects.length; i++) {
            assertEquals("Profile " + i, redirects[i].getName());
            assertEquals(i < 8, SubscriberRedirection.isPeriodicallyActivationFrequency(redirects[i].getActivationFrequency()));
        }
    }
}
