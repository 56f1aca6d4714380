package com.cisco.scasbb.client.ui.netnav.site_xml.impl;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;

import java.util.Iterator;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * A site of the network navigator's model. A device added to the site's devices gets the site as its own.
 */
public class SiteImpl implements Site {
	private String name;
	private final EList devices = new BasicEList() {
		// Adds through this list reach didAdd, so a device points back to the site it was added
		// to. Removing it does not clear its site, and adding it to a second site leaves it in the
		// first.
		protected void didAdd(int index, Object newObject) {
			((Device) newObject).setSite(SiteImpl.this);
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public EList getAllDevices() {
		return devices;
	}

	public EList getSEDevices() {
		// A new list on each call, so adding to it does not change the site.
		EList seDevices = new BasicEList();
		for (Iterator iter = devices.iterator(); iter.hasNext();) {
			Object device = iter.next();
			if (device instanceof SEDevice)
				seDevices.add(device);
		}
		return seDevices;
	}

	public boolean isSitePasswordAuthorized() {
		// Always true here, so PasswordAction shares a given password across all of the site's
		// devices.
		return true;
	}

	public String toString() {
		return getClass().getName() + " (name: " + name + ")";
	}
}
