/*
 * Holds the radius proxy's statistics as public long counters that callers read and write
 * directly, plus one processing-time object. toString renders them as one string with "<BR>"
 * separators, grouped under proxy engine, SMM engine and logon engine headings. Nothing in the
 * class updates the counters itself.
 */
package com.lorsaza.management.radiusproxy;

/**
 * The class containing statistics relevant for Radius Proxy.
 */ 
public class RadiusProxyStat{

        /**
         * Protected, so only subclasses or classes in this package can create an instance; every
         * counter starts at 0 and processingTime starts null.
         */
        protected RadiusProxyStat() {};

	/**
	 * The four login and logout totals are shown under the "Logon Engine data" heading in
	 * toString.
	 */
	public long	totalSuccessfulLogins;
	public long	totalFailedLogins;
	public long	totalSuccessfulLogouts;
	public long	totalFailedLogouts;

	public long	totalAccessRequestEvents;
	public long	totalAccessRejectEvents;
	public long	totalAccessAcceptEvents;

	public long	totalAccountingRequestStartEvents;
	public long	totalAccountingRequestInterimEvents;
	public long	totalAccountingRequestStopEvents;
	public long	totalAccountingRequestEvents;

	public long	totalAgingEvents;

	/**
	 * The two failed SMM counters are also added into the "Dropped" figure in toString, and
	 * smmEngineTotalFailedLogin is printed again on its own as "Failed Logins".
	 * smmEngineTotalFailedLogout only ever appears inside that sum.
	 */
	public long	smmEngineTotalFailedLogin; 
	public long	smmEngineTotalFailedLogout;
	public long	smmEngineTotalLogin;
	public long	smmEngineTotalLogout;
	public long	smmEngineTotalIPv6Login; 
	public long	smmEngineTotalIPv6Logout;

	/**
	 * toString does not print this counter.
	 */
	public long	totalCoARequestEvents;

	//proxy engine statistics
	public long	totalProxyAccessRejectPackets;
	public long	totalProxyAccessChallengePackets;
	public long	totalProxyAccessAcceptPackets;

	public long	totalAccessPackets;
	public long	totalAccountingPackets;
	public long	totalCoAPackets;

	public long	totalCoAResponse;
	public long	totalCoAACK;
	public long	totalCoANAK;

	public long	totalAccountingResponsePackets;
	public long	totalDroppedPackets;
	public long	totalFailedPackets;
	public long	totalSucceededPackets;
	public long	highWaterPackets;
	public long	totalMalformedPackets;

	//processing time counter
	public BasicStatiscticsImpl processingTime;

        /**
         * These five counters are listed under the proxy engine heading, next to the packet
         * counters declared above them.
         */
        public long totalInPackets;
        public long totalOutPackets;
        public long totalAgedSessions;
        public long totalNonBasicPackets;
        public long totalExceptionPackets;

	/**
	 * Builds the text by string concatenation. A null processingTime prints as "null", and a set
	 * one prints its own toString.
	 */
	public String toString(){
		// "Dropped" is a sum of three counters. For example, totalDroppedPackets 5,
		// smmEngineTotalFailedLogin 2 and smmEngineTotalFailedLogout 1 give "Dropped:8".
		return new String(	"Radius Proxy Statistics:"
					+ "<BR>" + "========================"
					+ "<BR>" + "Proxy Engine data:"
					+ "<BR>" + "Packets Received:" + this.totalInPackets
					+ "<BR>" + "Packets Transmited:" + this.totalOutPackets
					+ "<BR>" + "Access Requests:" + this.totalAccessPackets
					+ "<BR>" + "Access Accept:" + this.totalProxyAccessAcceptPackets
					+ "<BR>" + "Access challenge:" + this.totalProxyAccessChallengePackets
					+ "<BR>" + "Access Reject:" + this.totalProxyAccessRejectPackets
					+ "<BR>" + "Accounting Request:" + this.totalAccountingPackets
					+ "<BR>" + "Accounting Response:" + this.totalAccountingResponsePackets 
					+ "<BR>" + "CoA Request:" + this.totalCoAPackets
					+ "<BR>" + "CoA Response:" + this.totalCoAResponse
					+ "<BR>" + "CoA ACK:" + this.totalCoAACK
					+ "<BR>" + "CoA NAK:" + this.totalCoANAK
					+ "<BR>" + "Dropped:" + (this.totalDroppedPackets + smmEngineTotalFailedLogin + smmEngineTotalFailedLogout)
					+ "<BR>" + "Failed:" + this.totalFailedPackets 
					+ "<BR>" + "Succeeded:" + this.totalSucceededPackets
					+ "<BR>" + "High water:" + this.highWaterPackets
					+ "<BR>" + "Malformed:" + this.totalMalformedPackets
					+ "<BR>" + "Non-Basic Radius Packets:" + this.totalNonBasicPackets 
					+ "<BR>" + "Aged Sessions:" + this.totalAgedSessions
					+ "<BR>" + "ExceptionPackets:" + this.totalExceptionPackets
					+ "<BR>" + processingTime
					+ "<BR>" 
					+ "<BR>" + "SMM Engine data:"
					+ "<BR>" + "Access Requests: " + totalAccessRequestEvents
					+ "<BR>" + "Access Reject: " + totalAccessRejectEvents
					+ "<BR>" + "Access Accept: " + totalAccessAcceptEvents
					+ "<BR>" + "Accounting Request Start:" + totalAccountingRequestStartEvents
					+ "<BR>" + "Accounting Request Interim:" + totalAccountingRequestInterimEvents 
					+ "<BR>" + "Accounting Request Stop:" + totalAccountingRequestStopEvents
					+ "<BR>" + "Accounting Request:" + totalAccountingRequestEvents 
					+ "<BR>" + "Aging: " + totalAgingEvents
					+ "<BR>" + "Failed Logins: " + smmEngineTotalFailedLogin
					+ "<BR>" + "IPv4 Logins: " + smmEngineTotalLogin
					+ "<BR>" + "IPv4 Logouts:" + smmEngineTotalLogout
					+ "<BR>"
					+ "<BR>" + "IPv6 Logins: " + smmEngineTotalIPv6Login
					+ "<BR>" + "IPv6 Logouts:" + smmEngineTotalIPv6Logout
					+ "<BR>"
					+ "<BR>" + "Logon Engine data:"
					+ "<BR>" + "Successfull logins: " + totalSuccessfulLogins
					+ "<BR>" + "Failed logins: " + totalFailedLogins
					+ "<BR>" + "Successful logouts: " + totalSuccessfulLogouts
					+ "<BR>" + "Failed logouts: " + totalFailedLogouts);
	}
}
