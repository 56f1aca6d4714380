/*
 * Opens BGPSettings without blocking on the default policy with two added zones, Branch and Head.
 * It selects Branch under the first item, "Zones", of the dialog's tree, then presses Delete and
 * Ok through helpers from two other test classes. Finally it collects the policy's zone names to
 * check that only Branch went. Each added zone gets an index of the list size plus one, so it
 * follows the zones already there. The parent shell is disposed in finally, which also takes the
 * dialog's shell with it.
 */
package com.cisco.scasbb.client.ui.engage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Zone;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

/** The zone dialog's Advanced Import (AS numbers and prefixes) on the policy's zones, under Xvfb. */
public class BGPSettingsTest {

	/** A zone selected in the Zones tree, Delete and Ok leave the policy without that zone. */
	@Test
	public void okRemovesADeletedZoneFromThePolicy() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			Policy policy = PolicyAPI.loadDefaultPolicy();
			for (String name : new String[] { "Branch", "Head" }) {
				Zone zone = ClassificationFactory.eINSTANCE.createZone();
				zone.setName(name);
				zone.setIndex(policy.getZoneList().getZones().size() + 1);
				policy.getZoneList().getZones().add(zone);
			}
			BGPSettings dialog = new BGPSettings(shell, null, policy);
			// Without this, open would block until the dialog closed and the test could not drive
			// it.
			dialog.setBlockOnOpen(false);
			dialog.open();
			for (Tree tree : ZonePropertiesDialogTest.find(dialog.getShell(), Tree.class)) {
				// Only the tree whose first item is "Zones" is searched; getItem(0) expects every
				// tree found to have at least one item.
				if (tree.getItem(0).getText().equals("Zones")) {
					for (TreeItem zone : tree.getItem(0).getItems()) {
						if (zone.getText().equals("Branch"))
							tree.setSelection(zone);
					}
				}
			}
			// The padded labels must match the buttons' text exactly, spaces included.
			AnonymousDialogsTest.click(AnonymousDialogsTest.button(dialog.getShell(), "        Delete        "));
			AnonymousDialogsTest.click(AnonymousDialogsTest.button(dialog.getShell(), "         Ok          "));

			List<String> names = new ArrayList<String>();
			for (Object zone : policy.getZoneList().getZones())
				names.add(((Zone) zone).getName());
			assertFalse(names.toString(), names.contains("Branch"));
			assertTrue(names.toString(), names.contains("Head"));
		} finally {
			shell.dispose();
		}
	}
}
