package com.cisco.scasbb.client.ui.policy_contribution.anonymsub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.policy_contribution.Ui;

import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * The dialog that collects a new anonymous group (as the anonymous subscribers view opens it): it refuses a
 * template index out of range and a manager other than SM, Gx or None; cancelled it hands on nothing, and with Ok
 * it hands on the group with its IP range split into address and mask.
 */
public class AddAnonymousGroupTest {

	@Test
	public void refusesBadValuesAndHandsOnTheGroup() {
		// 5000 is one above the accepted 0-4999.
		AddAnonymousGroup dialog = open("5000", "SM");
		String outOfRange = dialog.getErrorMessage();
		Ui.press(dialog.getShell(), "Cancel");
		// Cancel leaves status false, so no group is handed on.
		assertFalse(dialog.status);

		// LDAP is none of SM, Gx and None.
		dialog = open("12", "LDAP");
		String badManager = dialog.getErrorMessage();
		// The refused Ok leaves the dialog open, so the same fields are fixed here and Ok is
		// pressed again.
		Ui.find(dialog.getShell(), Text.class).get(3).setText("Gx");
		Ui.find(dialog.getShell(), Combo.class).get(0).setText("True");
		Ui.press(dialog.getShell(), "Ok");

		assertEquals("Template Index is out of range (0-4999)", outOfRange);
		assertEquals("Enter the Manager Name (SM/Gx/None) only", badManager);
		assertTrue(dialog.status);
		assertEquals("campus", dialog.groupName);
		assertEquals("10.1.0.0", dialog.ipAddress);
		assertEquals(16, dialog.ipMask);
		assertEquals("12", dialog.templateIndex);
		assertEquals("True", dialog.aging);
		assertEquals("Gx", dialog.mgerName);
	}

	/** A full IPv6 mask, above what a byte holds, still hands the group on. */
	@Test
	public void handsOnAGroupWithAFullIpv6Mask() {
		AddAnonymousGroup dialog = open("12", "LDAP");
		Ui.find(dialog.getShell(), Text.class).get(1).setText("2001:db8:0:0:0:0:0:0/128");
		Ui.find(dialog.getShell(), Text.class).get(3).setText("Gx");
		Ui.find(dialog.getShell(), Combo.class).get(0).setText("True");
		Ui.press(dialog.getShell(), "Ok");

		assertTrue(dialog.status);
		assertEquals("2001:db8:0:0:0:0:0:0", dialog.ipAddress);
		// /128 does not fit a byte, whose largest value is 127, so the mask handed on is
		// Byte.MAX_VALUE.
		assertEquals(Byte.MAX_VALUE, dialog.ipMask);
	}

	/** Opens the dialog, fills in a group with the template index and manager, and presses its Ok. */
	private static AddAnonymousGroup open(String templateIndex, String manager) {
		AddAnonymousGroup dialog = new AddAnonymousGroup(new Shell(Display.getDefault()));
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertEquals("Add Anonymous Group", dialog.getShell().getText());
		List<Text> texts = Ui.find(dialog.getShell(), Text.class);
		texts.get(0).setText("campus");
		texts.get(1).setText("10.1.0.0/16");
		texts.get(2).setText(templateIndex);
		texts.get(3).setText(manager);
		// With a bad value this Ok is refused and the dialog stays open with its error message.
		Ui.press(dialog.getShell(), "Ok");
		return dialog;
	}
}
