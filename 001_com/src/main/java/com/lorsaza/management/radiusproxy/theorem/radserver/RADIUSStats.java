/*
 * Groups the RADIUS proxy's traffic and session counters as named StatsVar objects, each named
 * with a "RADIUS.Proxy." prefix, plus a plain long high-water count and a processing-time
 * statistics object. Callers bump a counter through its inc method; reset zeroes the counters, and
 * close closes every StatsVar. Because the fields are public, other code can also call
 * increaseCount on them directly without taking this object's lock, as
 * SessionDataManager.onAgingEvent does with totalAgedSessions.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver;

import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.radiusproxy.BasicStatiscticsImpl;

public class RADIUSStats {

	/**
	 * Counts sessions removed by aging; SessionDataManager.onAgingEvent raises it at most once per
	 * aged session, even when both the NAS and RADIUS sides are freed.
	 */
	public StatsVar totalAgedSessions = new StatsVar(
			"RADIUS.Proxy.totalAgedSessions");
	public StatsVar totalProxyAccessAccept = new StatsVar(
			"RADIUS.Proxy.totalProxyAccessAccept");
	public StatsVar totalProxyAccessReject = new StatsVar(
			"RADIUS.Proxy.totalProxyAccessReject");
	public StatsVar totalProxyAccessChallenge = new StatsVar(
			"RADIUS.Proxy.totalProxyAccessChallenge");

	public StatsVar totalAccountingResponse = new StatsVar(
			"RADIUS.Proxy.totalAccountingResponse");
	public StatsVar totalAccounting = new StatsVar("RADIUS.Proxy.totalAccounting");

	public StatsVar totalCoAResponse = new StatsVar(
			"RADIUS.Proxy.totalCoAResponse");
	public StatsVar totalCoA = new StatsVar("RADIUS.Proxy.totalCoA");
	
	public StatsVar totalCoAACK = new StatsVar("RADIUS.Proxy.totalCoAACK");
	public StatsVar totalCoANAK = new StatsVar("RADIUS.Proxy.totalCoANAK");
	
	public StatsVar totalAccess = new StatsVar("RADIUS.Proxy.totalAccess");
	public StatsVar totalDropped = new StatsVar("RADIUS.Proxy.totalDropped");
	
	public StatsVar totalFailed = new StatsVar("RADIUS.Proxy.totalFailed");
	public StatsVar totalSucceeded = new StatsVar("RADIUS.Proxy.totalSucceeded");

	public StatsVar totalInPackets = new StatsVar("RADIUS.Proxy.totalInPackets");
	public StatsVar totalOutPackets = new StatsVar("RADIUS.Proxy.totalOutPackets");
	
	/**
	 * A bare long rather than a StatsVar, so it has no published name and reset sets it back to 0
	 * by assignment.
	 */
	public long highWaterPackets = 0;
	public StatsVar malformed = new StatsVar("RADIUS.Proxy.malformed");
	
	/**
	 * Neither reset nor close touches this statistics object.
	 */
	public BasicStatiscticsImpl processingTime = new BasicStatiscticsImpl("Radius Packet processing time");
	
	public StatsVar totalNonBasicPackets = new StatsVar("RADIUS.Proxy.totalNonBasicPackets"); 
	public StatsVar totalExceptionPackets = new StatsVar("RADIUS.Proxy.totalExceptionPackets");
	
	/**
	 * Unlike every other inc method here, this one is not synchronized, so it does not hold this
	 * object's lock while incrementing.
	 */
	public void incRecvPackets(){
		totalInPackets.increaseCount();
	}

	public synchronized void incSentPackets(){
		totalOutPackets.increaseCount();		
	}
	
	public synchronized void incAgedSession() {
		totalAgedSessions.increaseCount();
	}

	public synchronized void incProxyAccessAccept() {
		totalProxyAccessAccept.increaseCount();
	}
	
	public synchronized void incProxyAccessReject() {
		totalProxyAccessReject.increaseCount();		
		}
	
	public synchronized void incProxyAccessChallenge() {
		totalProxyAccessChallenge.increaseCount();
	}
	
	public synchronized void incAccountingResponse() {
		totalAccountingResponse.increaseCount();
	}

	public synchronized void incCoAResponse() {
		totalCoAResponse.increaseCount();
	}
	
	public synchronized void incCoAACK(){
		totalCoAACK.increaseCount();
	}
	
	public synchronized void incCoANAK(){
		totalCoANAK.increaseCount();
	}
	
	public synchronized void incAccounting() {
		totalAccounting.increaseCount();		
	}
	
	public synchronized void incCoA() {
		totalCoA.increaseCount();		
	}
	
	public synchronized void incAccess() {
		totalAccess.increaseCount();		
	}
	
	public synchronized void incDropped() {
		totalDropped.increaseCount();		
	}

	public synchronized void incFailed() {
		totalFailed.increaseCount();		
	}

	public synchronized void incSucceeded() {
		totalSucceeded.increaseCount();		
	}
	
	/**
	 * The ++ on a long is not atomic, so the synchronized modifier is what keeps two concurrent
	 * calls from losing a count.
	 */
	public synchronized void incHighWaterPackets() {
		highWaterPackets ++;		
	}

	public synchronized void incMalformed() {
		malformed.increaseCount();		
	}
	
	public synchronized void incNonBasicPackets() {
		totalNonBasicPackets.increaseCount();
	}
	
	public synchronized void incExceptionPackets() {
		totalExceptionPackets.increaseCount();
	}
	
	/**
	 * Zeroes all 19 StatsVar counters and highWaterPackets while holding the same lock as the
	 * synchronized inc methods, so none of them can interleave with a reset.
	 */
	public synchronized void reset() {
		totalAgedSessions.reset();
		totalProxyAccessAccept.reset();
		totalProxyAccessReject.reset(); 
		totalProxyAccessChallenge.reset();
		totalAccountingResponse.reset();
		totalAccounting.reset();
		totalCoAResponse.reset();
		totalCoA.reset();
		totalCoANAK.reset();
		totalCoAACK.reset();
		totalAccess.reset();
		totalDropped.reset();
		totalFailed.reset();
		totalSucceeded.reset();
		totalInPackets.reset();
		totalOutPackets.reset();
		malformed.reset();
		totalNonBasicPackets.reset();
		totalExceptionPackets.reset();
		highWaterPackets=0;
	}

	/**
	 * Closes the same 19 StatsVar fields that reset clears, in a slightly different order.
	 */
	public synchronized void close() {
		totalAgedSessions.close();
		totalProxyAccessAccept.close();
		totalProxyAccessReject.close();
		totalProxyAccessChallenge.close();
		totalAccountingResponse.close();
		totalAccounting.close();
		totalCoA.close();
		totalCoANAK.close();
		totalCoAACK.close();
		totalCoAResponse.close();
		totalAccess.close();
		totalDropped.close();
		totalFailed.close();
		totalSucceeded.close();
		totalInPackets.close();
		totalOutPackets.close();
		malformed.close();
		totalNonBasicPackets.close();
		totalExceptionPackets.close();
	}

}
