/*
 * Holds RADIUS server counters as plain long fields with getters, start timestamps for the
 * authentication and accounting sides, and a per-NAS client entry table. Uptime is computed on
 * demand as milliseconds since the start stamp divided by 10, which gives hundredths of a second,
 * the SNMP TimeTicks unit. Client entries live in a WeakHashMap keyed by NAS, so an entry lasts
 * only while its NAS is strongly referenced elsewhere. getNAS returns a shared placeholder entry
 * for an unregistered NAS so that callers can update counters without null checks. toString
 * recomputes the uptimes and builds a multi-line text report.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver;

import java.net.InetAddress;
import java.util.Date;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * RADIUS server snmp stat information
 * 
 */

public class SNMPStats {

	/**
	 * getRadiusAuthServIdent returns this string encoded with the platform default charset.
	 */
	final String radiusAuthServIdent = "AXLRadius-2.46";

	Date authStartTime;
	long authUpTime;
	Date acctStartTime;
	long acctUpTime;
	long radiusAuthServUpTime;
	long radiusAcctServUpTime;
	long radiusAuthServResetTime;
	long radiusAcctServResetTime;
	long radiusAuthServConfigReset;
	long radiusAcctServConfigReset;
	long radiusAuthServTotalAccessRequests;
	long radiusAcctServTotalAccessRequests;
	long radiusAuthServTotalInvalidRequests;
	long radiusAcctServTotalInvalidRequests;
	long radiusAuthServTotalDupAccessRequests;
	long radiusAcctServTotalDupAccessRequests;
	long radiusAuthServTotalAccessAccepts;
	long radiusAuthServTotalAccessRejects;
	long radiusAuthServTotalAccessChallenges;
	long radiusAuthServTotalMalformedAccessRequests;
	long radiusAuthServTotalBadAuthenticators;
	long radiusAuthServTotalPacketsDropped;
	long radiusAuthServTotalUnknownTypes;

	/**
	 * Next index to assign; starts at 0 and rises by one on every addRadiusAuthClientEntry call,
	 * never reused.
	 */
	private int radiusAuthClientIndex = 0;

	WeakHashMap authClientIndex;

	/**
	 * Shared by every lookup that misses, so counts taken against it add up across unknown NAS
	 * objects and never appear in toString, which only walks the map.
	 */
	RadiusAuthClientEntry fakeAuthClientEntry = new RadiusAuthClientEntry();
	/**
	 * Both start times begin as null, so each uptime reads 0 until the matching init method is
	 * called.
	 */
	protected SNMPStats() {

		clearAuthStartTime();
		clearAcctStartTime();
		radiusAuthServResetTime = 0;
		radiusAcctServResetTime = 0;
		authClientIndex = new WeakHashMap();
	}

	protected void initAuthStartTime() {
		authStartTime = new Date();
	}

	protected void initAcctStartTime() {
		acctStartTime = new Date();
	}

	protected void clearAuthStartTime() {
		authStartTime = null;
	}

	protected void clearAcctStartTime() {
		acctStartTime = null;
	}

	/**
	 * Updates both uptime pairs; for example, an accounting start 2500 ms ago gives acctUpTime
	 * 2500 and radiusAcctServUpTime 250.
	 */
	protected void calcUpTime() {
		if (acctStartTime != null)
			acctUpTime = new Date().getTime() - acctStartTime.getTime();
		else
			acctUpTime = 0;
		radiusAcctServUpTime = acctUpTime / 10;

		if (authStartTime != null)
			authUpTime = new Date().getTime() - authStartTime.getTime();
		else
			authUpTime = 0;
		radiusAuthServUpTime = authUpTime / 10;

	}

	RadiusAuthClientEntry getNAS(NAS nas) {
		RadiusAuthClientEntry nasFound = (RadiusAuthClientEntry) authClientIndex
				.get(nas);
		return nasFound != null ? nasFound : fakeAuthClientEntry;
	}

	/**
	 * Putting a NAS that equals an existing key replaces that entry, dropping its counters and
	 * giving it a fresh index.
	 */
	protected void addRadiusAuthClientEntry(NAS nas) {
		RadiusAuthClientEntry ce = new RadiusAuthClientEntry(
				nas.NASAddress, nas.NASIdentifier);

		ce.radiusAuthClientIndex = radiusAuthClientIndex++;
		authClientIndex.put(nas, ce);
	}

	public byte[] getRadiusAuthServIdent() {
		return radiusAuthServIdent.getBytes();
	}

	/**
	 * Repeats the authentication half of calcUpTime, so calling it also updates the cached
	 * authUpTime fields.
	 */
	public long getRadiusAuthServUpTime() {

		if (authStartTime != null)
			authUpTime = new Date().getTime() - authStartTime.getTime();
		else
			authUpTime = 0;
		radiusAuthServUpTime = authUpTime / 10;

		return radiusAuthServUpTime;

	}

	public long getRadiusAuthServResetTime() {
		return radiusAuthServResetTime;
	}

	public long getRadiusAuthServConfigReset() {
		return radiusAuthServConfigReset;
	}

	public void setRadiusAuthServConfigReset(long radiusAuthServConfigReset) {
		this.radiusAuthServConfigReset = radiusAuthServConfigReset;
	}

	public long getRadiusAuthServTotalAccessRequests() {
		return radiusAuthServTotalAccessRequests;
	}

	public long getRadiusAuthServTotalInvalidRequests() {
		return radiusAuthServTotalInvalidRequests;
	}

	public long getRadiusAuthServTotalDupAccessRequests() {
		return radiusAuthServTotalDupAccessRequests;
	}

	public long getRadiusAuthServTotalAccessAccepts() {
		return radiusAuthServTotalAccessAccepts;
	}

	public long geRradiusAuthServTotalAccessRejects() {
		return radiusAuthServTotalAccessRejects;
	}

	public long geRadiusAuthServTotalAccessChallenges() {
		return radiusAuthServTotalAccessChallenges;
	}

	public long geRadiusAuthServTotalMalformedAccessRequests() {
		return radiusAuthServTotalMalformedAccessRequests;
	}

	public long getRadiusAuthServTotalBadAuthenticators() {
		return radiusAuthServTotalBadAuthenticators;
	}

	public long getRadiusAuthServTotalPacketsDropped() {
		return radiusAuthServTotalPacketsDropped;
	}

	public long getRadiusAuthServTotalUnknownTypes() {
		return radiusAuthServTotalUnknownTypes;
	}

	class RadiusAuthClientEntry {

		int radiusAuthClientIndex;
		String radiusAuthClientAddress;
		String radiusAuthClientID;
		long radiusAuthServAccessRequests;
		long radiusAuthServDupAccessRequests;
		long radiusAuthServAccessAccepts;
		long radiusAuthServAccessRejects;
		long radiusAuthServAccessChallenges;
		long radiusAuthServMalformedAccessRequests;
		long radiusAuthServBadAuthenticators;
		long radiusAuthServPacketsDropped;
		long radiusAuthServUnknownTypes;

		RadiusAuthClientEntry() {
			radiusAuthClientAddress = "";
			radiusAuthClientID = "";
		}

		/**
		 * Keeps the address in text form, from getHostAddress, rather than as an InetAddress.
		 */
		RadiusAuthClientEntry(InetAddress radiusAuthClientAddress,
				String radiusAuthClientID) {
			this.radiusAuthClientAddress = radiusAuthClientAddress
					.getHostAddress();
			this.radiusAuthClientID = radiusAuthClientID;
		}
	}

	@Override
	public String toString() {
		String s;

		// Refreshes the uptimes first; the printed "Uptime" is the accounting value, acctUpTime,
		// while "Start time" is authStartTime.
		calcUpTime();
		s = "RADIUS Server V2.46 Ident AXLRadius-2.46\n" + "Start time: " 
	    + authStartTime + " Uptime: " + getTimeString( acctUpTime ) + "\n"
		+ "Reset time: " + radiusAuthServResetTime
		+ " Configuration Reset Time: " + radiusAuthServConfigReset + "\n" 
	    + "Total Requests: " + radiusAuthServTotalAccessRequests + "\n"
		+ "Total Invalid Requests: " + radiusAuthServTotalInvalidRequests + "\n" 
		+ "Total Duplicate Requests: " + radiusAuthServTotalDupAccessRequests + "\n"
		+ "Total Access Accepts: " + radiusAuthServTotalAccessAccepts + "\n"
		+ "Total Access Rejects: " + radiusAuthServTotalAccessRejects + "\n"
		+ "Total Access Challenges: " + radiusAuthServTotalAccessChallenges
		+ "\n" + "Total Malformed Requests: " + radiusAuthServTotalMalformedAccessRequests
		+ "\n" + "Total Bad Authenticators: " + radiusAuthServTotalBadAuthenticators
		+ "\n" + "Total Packets Dropped: " + radiusAuthServTotalPacketsDropped + "\n" 
		+ "Total Unknown Packets: " + radiusAuthServTotalUnknownTypes + "\n";

		// Entries whose NAS has been garbage-collected drop out of the weak map and are not
		// listed.
		Iterator it = authClientIndex.keySet().iterator();
		int i = 0;
		while (it.hasNext()) {
			NAS nas = (NAS) it.next();
			RadiusAuthClientEntry race = (RadiusAuthClientEntry) authClientIndex
					.get(nas);
			// The printed NAS number is the position in iteration order, counted from 0, not the
			// entry's radiusAuthClientIndex.
			s += "\nNAS[" + i++ + "]: " + nas.NAS_Address + " / "
					+ nas.NASIdentifier + "\n    " + "Requests: "
					+ race.radiusAuthServAccessRequests + "\n    "
					+ "Duplicate Requests: "
					+ race.radiusAuthServDupAccessRequests + "\n    "
					+ "Accepts: " + race.radiusAuthServAccessAccepts + "\n    "
					+ "Rejects: " + race.radiusAuthServAccessRejects + "\n    "
					+ "Challenges: " + race.radiusAuthServAccessChallenges
					+ "\n    " + "Malformed Packets: "
					+ race.radiusAuthServMalformedAccessRequests + "\n    "
					+ "Bad Authenticators: "
					+ race.radiusAuthServBadAuthenticators + "\n    "
					+ "Dropped: " + race.radiusAuthServPacketsDropped + "\n    "
					+ "Unknown Types: " + race.radiusAuthServUnknownTypes
					+ "\n\n";
		}

		return s;
	}

	/**
	 * Splits milliseconds into day, hour, minute, second and milli; for example, 65432 ms gives
	 * second 5, minute 1, milli 432 and prints "01:05.432".
	 */
	private static String getTimeString(long millis) {

		long milli = millis % 1000;
		millis = millis / 1000;
		long second = millis % 60;
		millis = millis / 60;
		long minute = millis % 60;
		millis = millis / 60;
		long hour = millis % 24;
		millis = millis / 24;
		long day = millis;

		String disp = "";

		if (day > 0)
			disp += day + "d ";

		// A larger unit is printed only once it or a unit above it is nonzero; seconds and
		// milliseconds always appear, so 90061005 ms prints "1d 01:01:01.005".
		if (day > 0 || hour > 0) {
			if (hour < 10L)
				disp += "0";
			disp += hour + ":";
		}

		if (day > 0 || hour > 0 || minute > 0) {
			if (minute < 10L)
				disp += "0";
			disp += minute + ":";
		}

		if (second < 10)
			disp += "0";
		disp += second + ".";

		if (milli < 100L)
			disp += "0";
		if (milli < 10L)
			disp += "0";

		disp += milli;

		return disp;
	}

}
