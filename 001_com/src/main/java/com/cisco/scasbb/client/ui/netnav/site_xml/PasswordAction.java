package com.cisco.scasbb.client.ui.netnav.site_xml;

import com.cisco.scasbb.client.ui.netnav.site_xml.dialogs.PasswordWizard;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Keeps the passwords that users gave for devices during the session. A password given for a device of a site
 * that authorizes it serves the same user on the site's other devices too. A password found wrong is dropped with
 * invalidateDevicePassword.
 */
public class PasswordAction {
	/**
	 * The keys are lists of [identity of device or site, user]. A device and its site never share
	 * a key. The map is guarded by the class lock of the public methods.
	 */
	private static final Map<Object, String> passwords = new HashMap<Object, String>();

	private PasswordAction() {
	}

	/**
	 * The password of the user on the device: the one kept for it, else (with showDialog) the one the user gives
	 * in a PasswordWizard titled by the title. Null when there is none and the user cancels or no dialog may be
	 * shown.
	 */
	public static synchronized String getDevicePassword(Device device, boolean showDialog, String user,
			String title) {
		String password = passwords.get(key(device, user));
		// The device's own entry wins over the site's.
		if (password == null && isSiteWide(device))
			password = passwords.get(key(device.getSite(), user));
		// Without showDialog, a miss returns null at once and nothing is shown.
		if (password != null || !showDialog)
			return password;
		PasswordWizard wizard = new PasswordWizard(device, user, title);
		WizardDialog dialog = new WizardDialog(GuiUtils.getWorkbenchShell(), wizard);
		if (dialog.open() != Window.OK)
			return null;
		// The wizard's Finish wrote the password on the device; it is read back from there.
		password = device.getPassword();
		device.setROCommunity(wizard.getCommunity());
		passwords.put(key(device, user), password);
		if (isSiteWide(device))
			passwords.put(key(device.getSite(), user), password);
		return password;
	}

	/** Drops the password kept for the user on the device (and on its site) when it is the one given. */
	public static synchronized void invalidateDevicePassword(Device device, String user, String password) {
		Object deviceKey = key(device, user);
		// A null password drops the entries whatever they hold; otherwise only a matching entry
		// goes, so a newer password given meanwhile stays.
		if (password == null || password.equals(passwords.get(deviceKey)))
			passwords.remove(deviceKey);
		if (device.getSite() != null) {
			Object siteKey = key(device.getSite(), user);
			if (password == null || password.equals(passwords.get(siteKey)))
				passwords.remove(siteKey);
		}
		// The device's own password is cleared only when it equals the given one; a null password
		// leaves it.
		if (password != null && password.equals(device.getPassword()))
			device.setPassword(null);
	}

	private static boolean isSiteWide(Device device) {
		return device.getSite() != null && device.getSite().isSitePasswordAuthorized();
	}

	private static Object key(Object owner, String user) {
		// Arrays.asList compares elements with equals, so the Identity wrapper makes the owner
		// count by reference: two equal-looking devices keep separate passwords.
		return java.util.Arrays.asList(new Object[] { new Identity(owner), user });
	}

	/** Compares the device or site it holds by identity. */
	private static final class Identity {
		private final Object object;

		Identity(Object object) {
			this.object = object;
		}

		public boolean equals(Object o) {
			return o instanceof Identity && ((Identity) o).object == object;
		}

		public int hashCode() {
			// Matches the reference equality of equals.
			return System.identityHashCode(object);
		}
	}
}
