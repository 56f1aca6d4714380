/*
 * Exercises the policy model through PolicyAPI: each test loads the default policy, or a temp file
 * written from it, and changes services, packages, rules, bandwidth controllers or settings. It
 * then checks the result through PolicyValidator messages, a save-and-load round trip, clones,
 * veto-listener counts or thrown exceptions. The temp file is created before and deleted after
 * every test, so the tests share no state. The errors helper reduces a validator message list to
 * the texts of its error-type entries, so warnings never count toward the error tallies.
 */
package com.lorsaza.apps.engage.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.VetoableChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.PolicyValidator;
import com.lorsaza.apps.engage.ValidationMessage;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.BWControllerArray;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingsAction;

public class PolicyModelTest {

	/**
	 * A fresh file for each test; only changedPolicyIsValidAndLoadsBackEqual writes to it and
	 * reads it.
	 */
	private File file;

	@Before
	public void createFile() throws Exception {
		file = File.createTempFile("policy", ".pqb");
	}

	@After
	public void deleteFile() {
		file.delete();
	}

	/** A policy file loaded, changed in services, packages, rules and time frames, validated, saved and loaded back. */
	@Test
	public void changedPolicyIsValidAndLoadsBackEqual() throws Exception {
		// The default policy is written first so the test can load it through loadPolicy, which
		// records the file's name (not its path) as the originFilename property checked next.
		PolicyAPI.savePolicy(PolicyAPI.loadDefaultPolicy(), file);
		Policy policy = PolicyAPI.loadPolicy(file);
		assertEquals(file.getName(), policy.getCustomNonPersistentProperties().getProperty("originFilename"));

		Service browsing = new Service(policy);
		browsing.setName("Browsing");
		policy.getServiceList().add(browsing);
		// The index given here is expected back as the service's numeric id after the round trip,
		// 7 at the check below.
		policy.getServiceList().setServiceIndex("Browsing", 7);

		Package gold = new Package(policy);
		gold.setName("Gold");
		policy.getPackageList().add(gold);
		ServiceRule serviceRule = new ServiceRule(gold);
		serviceRule.setServiceName("Browsing");
		gold.setServiceRule(serviceRule);
		// Only T2 gets its own rule, so T3 stays undefined. The block mode and disabled state set
		// here are checked after reload, while the default rule keeps its enabled state.
		Rule evening = serviceRule.addTimeFrameRule(TimeFrame.T2);
		evening.setPreBreachAccessMode(Rule.ACCESS_BLOCK);
		evening.setState(Rule.RULE_STATE_DISABLED);

		policy.setTimeFrameName(TimeFrame.T2, "Evening");
		// Day 1 from 18:00 to 23:00 goes to T2. After reload 22:45 reads as T2 but 23:00 reads as
		// T1, so the end time is not part of the slot.
		policy.getTimeSlotMatrix().setTimeSlot(1, 18, 0, 1, 23, 0, TimeFrame.T2);

		// The filled-in service, package, rule and time frame must raise no error-type message;
		// the list of texts serves as the failure message.
		List errors = errors(new PolicyValidator().validatePolicy(policy));
		assertEquals(errors.toString(), 0, errors.size());

		PolicyAPI.savePolicy(policy, file);
		Policy back = PolicyAPI.loadPolicy(file);

		assertEquals(7, back.getServiceList().getService("Browsing").getNumericId());
		// A service added without a parent is expected back under "Default Service".
		assertEquals("Default Service", back.getServiceList().getService("Browsing").getParentName());
		Package goldBack = back.getPackageList().getPackage("Gold");
		// The package index assigned when Gold was added must survive the save and load.
		assertEquals(gold.getPackageIndex(), goldBack.getPackageIndex());
		ServiceRule ruleBack = goldBack.getRule("Browsing");
		assertTrue(ruleBack.isTimeFrameRuleDefined(TimeFrame.T2));
		assertFalse(ruleBack.isTimeFrameRuleDefined(TimeFrame.T3));
		assertEquals(Rule.ACCESS_BLOCK, ruleBack.getRuleForTimeFrame(TimeFrame.T2).getPreBreachAccessMode());
		assertEquals(Rule.RULE_STATE_DISABLED, ruleBack.getRuleForTimeFrame(TimeFrame.T2).getState());
		assertEquals(Rule.RULE_STATE_ENABLED, ruleBack.getDefaultRule().getState());
		assertEquals("Evening", back.getTimeFrameNames()[TimeFrame.T2.getIntValue()]);
		assertEquals(TimeFrame.T2, back.getTimeSlotMatrix().getTimeFrame(1, 22, 45));
		assertEquals(TimeFrame.T1, back.getTimeSlotMatrix().getTimeFrame(1, 23, 0));
		// The default policy's global rule package must still be marked as such after the round
		// trip.
		assertTrue(back.getPackageList().getPackage("Global Rule").isGlobalRulePackage());
	}

	/** Redirection in a rule is an error once the policy is in asymmetric routing mode. */
	@Test
	public void redirectInAsymmetricRoutingModeIsAnError() throws Exception {
		Policy policy = PolicyAPI.loadDefaultPolicy();
		// The unchanged default policy is first shown to be error-free, so the single error
		// counted below comes from the two changes alone.
		assertEquals(0, errors(new PolicyValidator().validatePolicy(policy)).size());

		// Mode value 1 is the asymmetric routing mode these tests use.
		policy.getPolicySettings().setSystemTopologicalMode(1);
		Package pkg = policy.getPackageList().getPackage("Default Package");
		ServiceRule rule = pkg.getRule("Default Service");
		// Block-and-redirect after breach on the default package's default rule is the only
		// redirection added.
		rule.getDefaultRule().setPostBreachAccessMode(Rule.ACCESS_BLOCK_AND_REDIRECT);

		List errors = errors(new PolicyValidator().validatePolicy(policy));
		assertEquals(errors.toString(), 1, errors.size());
		assertTrue(errors.toString(), errors.get(0).toString().contains("Redirection is not supported"));
	}

	/** A policy without flavors gets no flavor message in asymmetric routing mode. */
	@Test
	public void noFlavorsInAsymmetricRoutingModeIsNoMessage() throws Exception {
		Policy policy = PolicyAPI.loadDefaultPolicy();
		// The flavor list is emptied before the mode switch, so no flavor can give a flavor check
		// anything to report.
		policy.getClassificationCfg().getFlavorList().getFlavors().clear();
		policy.getPolicySettings().setSystemTopologicalMode(1);

		List messages = new PolicyValidator().validatePolicy(policy);
		// Every message is checked whatever its type, not only errors.
		for (Iterator it = messages.iterator(); it.hasNext();) {
			String message = ((ValidationMessage) it.next()).getMessage();
			assertFalse(message, message.contains("Flavors are not supported"));
		}
	}

	/** A package's setValueFrom copy keeps its add-on group and combo; a controller's copies, its add-on mark. */
	@Test
	public void copiesKeepTheAddOnAndComboMarks() throws Exception {
		Policy policy = PolicyAPI.loadDefaultPolicy();
		Package addOn = new Package(policy);
		addOn.setAddOnGroupIndex(2);
		addOn.setPackageComboIndex(3);
		Package copy = new Package(policy);
		// setValueFrom copies into a package that was built separately, so add-on group 2 and
		// combo 3 must arrive in copy through the copy itself.
		copy.setValueFrom(addOn);
		assertEquals(2, copy.getAddOnGroupIndex());
		assertEquals(3, copy.getPackageComboIndex());

		BWController bwc = new BWController("Add-on BWC");
		bwc.setIsAddOnPackage(true);
		BWController bwcCopy = new BWController("Other");
		bwcCopy.setValueFrom(bwc);
		// The controller's add-on flag is checked through both clone and setValueFrom.
		assertTrue(((BWController) bwc.clone()).isAddOnPackage());
		assertTrue(bwcCopy.isAddOnPackage());
	}

	/** A package clones with its bandwidth controllers, the copy holding its own controllers. */
	@Test
	public void packageClonesWithItsBandwidthControllers() throws Exception {
		Policy policy = PolicyAPI.loadDefaultPolicy();
		Package pkg = policy.getPackageList().getPackage("Default Package");
		// addNewBWController returns the new controller's index, which is used to look it up in
		// both the package and its clone.
		int idx = pkg.getBWControllers().addNewBWController();
		Package copy = (Package) pkg.clone();
		assertEquals(pkg.getBWControllers().getSize(), copy.getBWControllers().getSize());
		assertEquals(pkg.getBWControllers().getAt(idx).getName(), copy.getBWControllers().getAt(idx).getName());
		// Identity differs: the clone holds its own controller objects rather than sharing the
		// original's.
		assertTrue(pkg.getBWControllers().getAt(idx) != copy.getBWControllers().getAt(idx));
	}

	/** Removing the unknown subscriber package frees its own slot and leaves the last slot's package. */
	@Test
	public void removeUnknownSubscriberPackageFreesItsSlot() throws Exception {
		PackageArray packages = PolicyAPI.loadDefaultPolicy().getPackageList();
		// The last slot's state is read before the removal, so the check holds whether or not the
		// default policy uses that slot.
		boolean lastUsed = packages.isPackageIndexUsed(Policy.MAX_PACKAGES - 1);
		packages.removeUnknownSubscriberPackage();
		assertFalse(packages.isPackageIndexUsed(packages.getUnknownSubscriberPackageIndex()));
		assertEquals(lastUsed, packages.isPackageIndexUsed(Policy.MAX_PACKAGES - 1));
	}

	/** A service whose name is taken is not added, nor is its class service registered. */
	@Test
	public void duplicateServiceLeavesClassServicesUnchanged() throws Exception {
		Policy policy = PolicyAPI.loadDefaultPolicy();
		ServiceArray services = policy.getServiceList();
		Service browsing = new Service(policy);
		browsing.setName("Browsing");
		services.add(browsing);
		// The class-service count is taken after the first add, so the comparison isolates the
		// rejected duplicate.
		int classServices = services.getClassServiceList().getServices().size();
		Service duplicate = new Service(policy);
		duplicate.setName("Browsing");
		try {
			services.add(duplicate);
			// Reached only if add accepts a name that is already taken.
			fail();
		} catch (DuplicateItemException expected) {
		}
		assertEquals(classServices, services.getClassServiceList().getServices().size());
	}

	/** An upstream unrestricted pipe is found against the upstream link limit, not the downstream one. */
	@Test
	public void upstreamPipeIsCheckedAgainstTheUpstreamLinkLimit() throws Exception {
		Policy policy = PolicyAPI.loadDefaultPolicy();
		// The two port limits get different values, 100 and 50, and the global upstream controller
		// gets 100, so whether the CIR warning appears depends on which limit the validator
		// compares against.
		policy.getPolicySettings().setPortTotalWireBWLimit(1, 2, 100L);
		policy.getPolicySettings().setPortTotalWireBWLimit(1, 1, 50L);
		policy.getPolicySettings().getUpstreamGlobalControllersArray()[0].getAt(0).setBW(100);
		BWControllerArray bwcs = policy.getPackageList().getPackage("Default Package").getBWControllers();
		// A new controller in the default package with CIR 64 is the pipe the expected warning is
		// about.
		bwcs.getAt(bwcs.addNewBWController()).setCIR(64);
		// The whole message list's toString is searched, so the warning may be of any message
		// type.
		assertTrue(new PolicyValidator().validatePolicy(policy).toString().contains("CIR might not be granted"));
	}

	/** Anti-spam action settings hold a veto listener only while they name a notification. */
	@Test
	public void antiSpamActionListensOnlyWhileItNamesANotification() throws Exception {
		Policy policy = PolicyAPI.loadDefaultPolicy();
		VetoableChangeSupport vetoes = policy.getSubscriberRedirectionArray().getVetoableRemoveNotification();
		// Counts are compared against this baseline because the default policy may already have
		// listeners registered.
		int listeners = vetoes.getVetoableChangeListeners().length;
		AntiSpamSettingsAction action = new AntiSpamSettingsAction(policy);
		// Creating the action settings alone adds no listener.
		assertEquals(listeners, vetoes.getVetoableChangeListeners().length);
		action.setSpamNotifySubscriberAction(1);
		// Naming notification 1 registers exactly one listener.
		assertEquals(listeners + 1, vetoes.getVetoableChangeListeners().length);
		action.setSpamNotifySubscriberAction(AntiSpamSettingsAction.NO_SPAM_SUBSCRIBER_NOTIFY_ACTION);
		// Going back to NO_SPAM_SUBSCRIBER_NOTIFY_ACTION removes that listener and restores the
		// baseline.
		assertEquals(listeners, vetoes.getVetoableChangeListeners().length);
	}

	/** A hidden protocol family with signatures, exported to XML and read back, keeps both. */
	@Test
	public void protocolFamilyXmlKeepsHiddenAndSignatures() throws Exception {
		ProtocolFamily family = new ProtocolFamily();
		family.setName("Spam");
		family.setId(9);
		family.setHidden(true);
		family.addProtocol("SMTP");
		family.addSignature("SMTP Spam");
		ProtocolFamilyArray families = new ProtocolFamilyArray();
		families.add(family);
		ProtocolFamiliesManager manager = PolicyAPI.loadDefaultPolicy().getProtocolFamiliesManager();
		// The one-family array is written with toXML and parsed with fromXML by the default
		// policy's manager; the first element read is the family that came back.
		ProtocolFamily back = (ProtocolFamily) manager.fromXML(manager.toXML(families)).iterator().next();
		assertTrue(back.isHidden());
		// The signature names must match those of the original, which was given "SMTP Spam".
		assertEquals(family.getSignatureNames(), back.getSignatureNames());
	}

	/** A clone of a package array finds its packages by name. */
	@Test
	public void packageArrayCloneFindsItsPackagesByName() throws Exception {
		// Lookup by name must work on the clone itself, not only on the policy's own array.
		PackageArray packages = (PackageArray) PolicyAPI.loadDefaultPolicy().getPackageList().clone();
		assertEquals("Default Package", packages.getPackage("Default Package").getName());
	}

	/** Spam detection settings and their clones hold a veto listener only while they name a notification. */
	@Test
	public void spamDetectionSettingsListenOnlyWhileTheyNameANotification() throws Exception {
		Policy policy = PolicyAPI.loadDefaultPolicy();
		VetoableChangeSupport vetoes = policy.getSubscriberRedirectionArray().getVetoableRemoveNotification();
		int listeners = vetoes.getVetoableChangeListeners().length;
		SpamDetectionSettings settings = new SpamDetectionSettings(policy);
		// While no notification is named, cloning adds no listener.
		settings.clone();
		assertEquals(listeners, vetoes.getVetoableChangeListeners().length);
		settings.setSpamDetectionNotification((byte) 1);
		// The count is read again after naming notification 1, so the next check measures only
		// what the clone adds: one listener for the copy.
		listeners = vetoes.getVetoableChangeListeners().length;
		settings.clone();
		assertEquals(listeners + 1, vetoes.getVetoableChangeListeners().length);
	}

	/** Removing a service by a name the array does not hold throws the declared not-found exception. */
	@Test(expected = ItemNotFoundException.class)
	public void removingAnUnknownServiceNameIsNotFound() throws Exception {
		// Unlike add, which throws DuplicateItemException for a taken name, remove of a name that
		// is not held must throw ItemNotFoundException.
		PolicyAPI.loadDefaultPolicy().getServiceList().remove("No Such Service");
	}

	/**
	 * Keeps only TYPE_ERROR messages and returns their message strings, so the list's toString
	 * reads as assertion text; an empty input gives an empty list.
	 */
	private static List errors(List messages) {
		List errors = new ArrayList();
		for (Iterator it = messages.iterator(); it.hasNext();) {
			ValidationMessage m = (ValidationMessage) it.next();
			if (m.getType() == ValidationMessage.TYPE_ERROR)
				errors.add(m.getMessage());
		}
		return errors;
	}
}
