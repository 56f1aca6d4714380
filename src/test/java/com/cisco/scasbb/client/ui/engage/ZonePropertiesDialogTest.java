package com.cisco.scasbb.client.ui.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Zone;
import com.lorsaza.apps.console.model.ZoneListListModel;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The zone properties dialog as the zone dialog's Add opens it (a new zone, added to the list), under Xvfb. */
public class ZonePropertiesDialogTest {
	private Shell shell;

	@Before
	public void openShell() {
		shell = new Shell(Display.getDefault());
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	/**
	 * The dialog shows the zone's name and offers the zone list's free indexes; a name typed in and Ok write the
	 * name and the first free index into the zone and close the dialog.
	 */
	@Test
	public void okWritesTheEditedZone() throws Exception {
		Policy policy = PolicyAPI.loadDefaultPolicy();
		ZoneListListModel zones = new ZoneListListModel(policy.getZoneList());
		Zone zone = ClassificationFactory.eINSTANCE.createZone();
		zone.setName("Zone1");
		// The zone is already in the list when the dialog opens, as Add leaves it.
		zones.addZone(zone);

		ZonePropertiesDialog dialog = new ZonePropertiesDialog(shell, policy, zones, zone, false);
		// Without this, open() would run the event loop until the dialog closed, and the test
		// could not reach its widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertEquals("Zone Settings for \"Zone1\"", dialog.getShell().getText());
		// find walks depth first in child order, so index 0 is the first Text in the dialog's
		// layout.
		Text name = find(dialog.getShell(), Text.class).get(0);
		assertEquals("Zone1", name.getText());
		Combo index = find(dialog.getShell(), Combo.class).get(0);
		assertTrue(index.getItemCount() > 0);
		String firstFree = index.getItem(0);
		// The first free index is preselected.
		assertEquals(firstFree, index.getText());

		name.setText("Branch Offices");
		AnonymousDialogsTest.click(AnonymousDialogsTest.button(dialog.getShell(), "Ok"));
		// JFace clears the shell once the window is closed, so null shows that Ok closed the
		// dialog.
		assertNull(dialog.getShell());
		assertEquals("Branch Offices", zone.getName());
		assertEquals(Integer.parseInt(firstFree), zone.getIndex());
	}

	/** Checking the exclusive counter box picks the counter whose number is the zone's chosen index. */
	@Test
	public void exclusiveCounterFollowsTheChosenIndex() throws Exception {
		Policy policy = PolicyAPI.loadDefaultPolicy();
		ZoneListListModel zones = new ZoneListListModel(policy.getZoneList());
		Zone zone = ClassificationFactory.eINSTANCE.createZone();
		zone.setName("Zone1");
		zones.addZone(zone);

		ZonePropertiesDialog dialog = new ZonePropertiesDialog(shell, policy, zones, zone, false);
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Combo> combos = find(dialog.getShell(), Combo.class);
		Combo index = combos.get(0);
		Combo counter = combos.get(1);
		// Needs at least four free indexes in the default policy's zone list.
		index.select(3);
		Button box = AnonymousDialogsTest.button(dialog.getShell(), "Map this Zone to exclusive zone usage counters");
		// SWT's setSelection sends no Selection event, so the box is checked here and the click
		// delivers the event.
		box.setSelection(true);
		AnonymousDialogsTest.click(box);
		assertEquals(index.getText(), counter.getText());
		dialog.close();
	}

	/** Closing the dialog's window, with neither Ok nor Cancel, is no confirmation: the zone dialog gets CANCEL. */
	@Test
	public void closingTheWindowCancels() throws Exception {
		Policy policy = PolicyAPI.loadDefaultPolicy();
		ZoneListListModel zones = new ZoneListListModel(policy.getZoneList());
		Zone zone = ClassificationFactory.eINSTANCE.createZone();
		zone.setName("Zone1");
		zones.addZone(zone);

		final ZonePropertiesDialog dialog = new ZonePropertiesDialog(shell, policy, zones, zone, false);
		// The queued close runs once open() spins the event loop, which it does here because
		// blocking is on.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				dialog.getShell().close();
			}
		});
		// A window closed this way returns CANCEL from open(), not OK.
		assertEquals(Window.CANCEL, dialog.open());
	}

	/**
	 * Depth first: a control comes before its own children and siblings keep their order, so
	 * callers may pick by position.
	 */
	static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(find((Composite) c, type));
		}
		return found;
	}
}
