package com.lorsaza.apps.console.sm;

import com.cisco.scasbb.client.ui.engage.Messages;
import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

import java.util.HashMap;

/**
 * 
 *         This class encapsulate the Data needed for the tabs of SM View , this
 *         data can be viewed from all over the SM external plugin
 */

public class SMData {
	private static final String RETRIEVING_SUBSCRIBER_DOMAINS_FAILED = Messages
			.getString("SMData.ERROR_MSG_RETRIEVING_DATA_FAILED");

	/**
	 * Both maps are keyed by domain name and hold one array per domain.
	 */
	private HashMap<String, String[]> domainsPackages = new HashMap<String, String[]>();
	private HashMap<String, String[]> domainComboIndicies = new HashMap<String, String[]>();
	private String[] domains;
	private SessionObject sessionObject;

	/**
	 * The domain list comes from the view's current connection, not from the session passed in; if
	 * that lookup fails, domains is left empty.
	 */
	public SMData(SessionObject session) {
		sessionObject = session;
		try {
			domains = SmUtils.getSubscriberDomainNames(SubscriberManagerView.getViewInstance().getConnection()
					.getSessionObject());
		} catch (WrapperException e) {
			domains = new String[0];
			Engage.fireErrorNotification(RETRIEVING_SUBSCRIBER_DOMAINS_FAILED + e.getMessage());
		}
	}

	/*
	 * Used to relay get methods to populate all package names, to be used in
	 * combos creation
	 */
	public void init() {
		fillDomainsAndPackages();
		fillDomainComboIndices();
	}

    /*
     * Populate all package names, to be used in combos creation
     */
	private void fillDomainsAndPackages() {
		// Every call makes one device query per domain, and results are put into the existing map,
		// so entries for domains no longer listed are kept.
		for (String domain : domains) {
			String[] packages = SmUtils.getDomainPackageNames(sessionObject, domain);
			domainsPackages.put(domain, packages);
		}
	}

    /*
     * Populate all page iterator combo indices, to be used in for forming
     * combos indices used in populating subscriber tabs
     */
	private void fillDomainComboIndices() {
		for (String domain : domains) {
			String[] comboIndicies = SmUtils.getComboIndiciesMapArray(sessionObject, domain);
			domainComboIndicies.put(domain, comboIndicies);
		}
	}
	
	public final HashMap<String, String[]> getDomainsPackages() {
		return domainsPackages;
	}

	public final void setDomainsPackages(HashMap<String, String[]> domainsPackagesMap) {
		domainsPackages = domainsPackagesMap;
	}

	public final String[] getDomains() {
		return domains;
	}

	public final void setDomains(String[] domainsStrs) {
		domains = domainsStrs;
	}

	public final SessionObject getSessionObject() {
		return sessionObject;
	}

	public final void setSessionObject(SessionObject session) {
		sessionObject = session;
	}

	/**
	 * The package map is rebuilt for every domain on each call, so the result reflects the device
	 * now but costs one query per domain.
	 */
	public String[] getDomainPackageNames(String domain) {
		fillDomainsAndPackages();
		return domainsPackages.get(domain);
	}

	/**
	 * Like getDomainPackageNames, this refreshes every domain before looking one up.
	 */
	public String[] getDomainComboIndicies(String domain) {
		fillDomainComboIndices();
		return domainComboIndicies.get(domain);
	}

	public void setDomainPackageNames(String domain, String[] packages) {
		domainsPackages.put(domain, packages);
	}

}
