/*
 * Turns RADIUS traffic passed through the proxy into subscriber login and logout calls on a
 * LogonEngine. init registers the engine with the proxy engine and the aging thread, and the
 * packet callbacks then share one flow. Each callback looks up the NAS, gets or creates a pending
 * SubscriberRecord on it, and fills that record with the VPN, IPv4 and IPv6 ranges, configured
 * properties and optional attribute data decoded from the packet. It then checks the record with
 * the NAS, hands it to the LogonEngine and removes it from the NAS. An Access-Request only
 * collects data; the login happens on Access-Accept, or on accounting start or interim and CoA
 * when the NAS waits for accounting start. StatsVar counters track every outcome and can be read
 * or reset.
 */
package com.lorsaza.management.radiusproxy.smmengine;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.radiusproxy.AgingListener;
import com.lorsaza.management.radiusproxy.AgingThread;
import com.lorsaza.management.radiusproxy.LorsaZaApi.LogonEngine;
import com.lorsaza.management.radiusproxy.ProxyLog;
import com.lorsaza.management.radiusproxy.database.Database;
import com.lorsaza.management.radiusproxy.database.DatabaseFactory;
import com.lorsaza.management.radiusproxy.database.ExternalData;
import com.lorsaza.management.radiusproxy.database.NasRecord;
import com.lorsaza.management.radiusproxy.database.RadiusFieldAttribute;
import com.lorsaza.management.radiusproxy.database.SubscriberRecord;
import com.lorsaza.management.radiusproxy.proxyengine.ExtProxyEngineListener;
import com.lorsaza.management.radiusproxy.proxyengine.ProxyEngineListener;
import com.lorsaza.management.radiusproxy.proxyengine.ProxyListenerReg;
import com.lorsaza.management.radiusproxy.theorem.radserver.Attribute;
import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;
import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeName;
import com.lorsaza.management.radiusproxy.theorem.radserver.VendorSpecific;
import com.lorsaza.management.smm.SubscriberAttributesLoginData;
import com.lorsaza.management.smm.SubscriberManagementInterface;

import java.net.InetAddress;
import java.util.Vector;

/**
 * Registered with the proxy engine as a packet listener for the packet ids in registeredPacketIds,
 * and with the aging thread so that pending subscribers left on a NAS are dropped when they age
 * out.
 */
public class SmmEngine extends ProxyEngineListener implements AgingListener {
	public String toString(){
		return super.toString();
	}
	//constant values declaration
	private static final String CLWR_Hotline_Indicator = AttributeName.getInstance().lookup(21919, 105);


    // access-request, access-accept, access-reject, accounting-request, CoA-request
    protected int[] registeredPacketIds ={
        1,
        2,
		3,
		4,
		43
    };


    /**
     * Handle returned by setProxyEngineListener in init; clear passes it back to deregister. It
     * stays -1 until init runs.
     */
    protected int handle = -1;
	private static final String CLASS_NAME = "SMM Engine";

	/**
	 * log, dbFactory and logonApi are all set by init, and every callback dereferences them, so
	 * init must run before any packet arrives.
	 */
	protected ProxyLog log = null;
	protected DatabaseFactory dbFactory = null;
	protected LogonEngine logonApi;


    //Statistics
	private StatsVar totalAccessRequests = new StatsVar("RADIUS.proxy.SmmEngine.totalAccessRequest");
	/**
	 * Each counter is published under its own RADIUS.proxy.SmmEngine name; getStatistics copies
	 * them into fixed slots and resetStatistics and clear touch all fifteen.
	 */
	private StatsVar totalAccessReject = new StatsVar("RADIUS.proxy.SmmEngine.totalAccessReject");
	private StatsVar totalAccessAccept = new StatsVar("RADIUS.proxy.SmmEngine.totalAccessAccept");
	private StatsVar totalAccountingRequestStart = new StatsVar("RADIUS.proxy.SmmEngine.totalAccountingRequestStart");
	private StatsVar totalAccountingRequestInterim = new StatsVar("RADIUS.proxy.SmmEngine.totalAccountingRequestInterim");
	private StatsVar totalAccountingRequestStop = new StatsVar("RADIUS.proxy.SmmEngine.totalAccountingRequestStop");
	private StatsVar totalAccountingRequest = new StatsVar("RADIUS.proxy.SmmEngine.totalAccountingRequest");
	private StatsVar totalCoARequest = new StatsVar("RADIUS.proxy.SmmEngine.totalCoARequest");
	private StatsVar totalAgingEvent = new StatsVar("RADIUS.proxy.SmmEngine.totalAgingEvent");
	private StatsVar totalFailedLogin = new StatsVar("RADIUS.proxy.SmmEngine.totalFailedLogin");
	private StatsVar totalFailedLogout = new StatsVar("RADIUS.proxy.SmmEngine.totalFailedLogout");
	private StatsVar totalLogin = new StatsVar("RADIUS.proxy.SmmEngine.totalLogin");
	private StatsVar totalLogout = new StatsVar("RADIUS.proxy.SmmEngine.totalLogout");
	private StatsVar totalIPv6Login = new StatsVar("RADIUS.proxy.SmmEngine.totalIPv6Login");
	private StatsVar totalIPv6Logout = new StatsVar("RADIUS.proxy.SmmEngine.totalIPv6Logout");

	/**
	 * Optional second listener that is told about a CoA only after the CoA login path has run;
	 * setLoginProxyEngineListener fills this single slot and removeLoginProxyEngineListener
	 * empties it.
	 */
	private ExtProxyEngineListener loginProxyEngineListener;

	// Variables for string manipulation that affects all the class
	private static final String LOG_IGNORING = ") ignoring";
	private static final char LOG_CLOSE_BRACES = ')';
	private static final String LOG_FAILED_TO_INSERT_LOGIN_TO_FIFO = "failed to insert login to the FIFO (";
	private static final String LOG_FOR = " for ";
	private static final String SPACE = " ";


	/**
	 * BYTE_MASK and the shift widths rebuild a 4-byte big-endian value as an unsigned long. For
	 * example, bytes 10,0,0,1 give (10<<24)|(0<<16)|(0<<8)|1 = 167772161, and a byte of 0xFF
	 * counts as 255 instead of -1 because of the mask.
	 */
	private static final long BYTE_MASK = 0x000000FFL;
	private static final int TWO_BYTES_LEFT = 16;
	private static final int THREE_BYTES_LEFT = 24;

	private static final long NAS_ALLOCATED_ADDR = 0xFFFFFFFEL;
	private static final long LET_USER_CHOOSE_ADDR = 0xFFFFFFFFL;

	/**
	 * Size of the array built by getStatistics; it must stay equal to the number of slots filled
	 * there, 0 through 14.
	 */
	private static final int NUM_OF_STATS = 15;

	/**
	 * Running total, in milliseconds, of time spent in smmIntf.getProperty during package-id
	 * checks. resetStatistics does not reset it.
	 */
	protected long totalPolicyRetreiveTime = 0;
	/**
	 * Used only by retreiveProperty to read a subscriber's current property value when an
	 * ignore-policy list is configured; it is null until init or setSubscriberManagementInterface
	 * sets it.
	 */
	SubscriberManagementInterface smmIntf = null;

	/**
	 * Stores the collaborators first and then registers with the proxy engine and the aging
	 * thread, so the fields the callbacks use are already set once the engine can be reached. The
	 * method always returns true.
	 */
	public boolean init(DatabaseFactory database, LogonEngine api, ProxyListenerReg proxyEngine, AgingThread agingThread, SubscriberManagementInterface _ref) {

		dbFactory = database;
		log = database.getDatabase().log;
		logonApi = api;
		// The returned handle is kept so that clear can remove this exact registration.
		handle = proxyEngine.setProxyEngineListener(this);
		// Aging events arrive in onAgingEvent with the subscriber record and its NAS record.
		agingThread.addAgingListener(this, 0);
		this.setSubscriberManagementInterface(_ref);

		return true;
	}

	/**
	 * May be called again after init to swap the interface that retreiveProperty queries.
	 */
	public void setSubscriberManagementInterface(SubscriberManagementInterface _ref){
		smmIntf = _ref;

	}
	/**
	 * Slot order is fixed and does not follow field order: CoA sits at 11, the IPv6 counters at 12
	 * and 13, and failed logouts at 14. Readers of the array rely on these indices.
	 */
	public long[] getStatistics() {
		long[] stst = new long[NUM_OF_STATS];

		stst[0] = totalAccessRequests.getCounter();
		stst[1] = totalAccessReject.getCounter();
		stst[2] = totalAccessAccept.getCounter();
		stst[3] = totalAccountingRequestStart.getCounter();
		stst[4] = totalAccountingRequestInterim.getCounter();
		stst[5] = totalAccountingRequestStop.getCounter();
		stst[6] = totalAccountingRequest.getCounter();
		stst[7] = totalAgingEvent.getCounter();
		stst[8] = totalFailedLogin.getCounter();
		stst[9] = totalLogin.getCounter();
		stst[10] = totalLogout.getCounter();
		stst[11] = totalCoARequest.getCounter();
		stst[12] = totalIPv6Login.getCounter();
		stst[13] = totalIPv6Logout.getCounter();
		stst[14] = totalFailedLogout.getCounter();

		return stst;
	}

	/**
	 * Resets all fifteen counters; totalPolicyRetreiveTime is left as is.
	 */
	public void resetStatistics() {
		totalAccessRequests.reset();

		totalAccessReject.reset();
		totalAccessAccept.reset();
		totalCoARequest.reset();
		totalAccountingRequestStart.reset();
		totalAccountingRequestInterim.reset();
		totalAccountingRequestStop.reset();
		totalAccountingRequest.reset();
		totalAgingEvent.reset();
		totalFailedLogin.reset();
		totalLogin.reset();
		totalLogout.reset();

		totalIPv6Login.reset();
		totalIPv6Logout.reset();
		totalFailedLogout.reset();
	}

	/**
	 * obj must be the SubscriberRecord and additionalData its NasRecord, or the casts throw
	 * ClassCastException. An aged-out record counts as a failed login only when the NAS still held
	 * it, so aging a record that a packet has already removed adds nothing.
	 */
	public void onAgingEvent(Object obj, Object additionalData) {
		incAgingEventCnt();
		log.trace(1, CLASS_NAME, "onAgingEvent");
		NasRecord nas = (NasRecord)additionalData;
		SubscriberRecord subscriber = (SubscriberRecord)obj;
		log.trace(2, CLASS_NAME, "removing " + subscriber.getName() + " due to aging");
		if (nas.removeSubscriber(subscriber.getName()) != null) {
			incFailedLoginCnt();
		}
	}

	/**
	 * Returns the field array itself rather than a copy, so any change a caller makes to it alters
	 * this engine's packet list.
	 */
	public final int[] getRegisteredTypes() {
		return registeredPacketIds;
	}

	/**
	 * Only enriches the pending record for this name on the NAS; no login happens here. The
	 * external data is looked up with key 1, the Access-Request packet id, just as the other
	 * callbacks use 2, 4 and 43.
	 */
	public void onAccessRequest(String name, String nasId,
								Attribute[] list, byte[] secret,
								byte[] authenticator) {

		incAccessRequestsCnt();
		log.trace(2, CLASS_NAME, "Access Request: ");

		Database db = dbFactory.getDatabase();

		NasRecord nas = db.getNas(nasId);
		if (nas == null) {
			log.warning(CLASS_NAME, "received access-request for an un-known NAS (" + nasId + LOG_IGNORING);
			return;
		}
		// Creating the record here lets a later Access-Accept or accounting packet with the same
		// name on the same NAS find the data gathered now.
		SubscriberRecord subscriber = nas.getOrCreateSubscriber(name);

		AttributeList attList = new AttributeList(list);

		// A VPN or IP decoding error ends processing, and the record created above stays on the
		// NAS until a later packet, a free or aging removes it.
		try {
			retreiveVpn(attList, subscriber);
			retreiveIpAddress(attList, subscriber);
		} catch (IllegalArgumentException ex) {
			return;
		}

		// The property and VSA results are ignored here, so a mapping failure does not end an
		// Access-Request.
		retreiveProperties(nas.getExternalData(1), attList, subscriber);

		if (db.getVSASupport() && db.getSubscriberAttributeData()!=null){
			retreiveSubVSAAttr(db.getSubscriberAttributeData(), attList, subscriber);
		}
	}


	/**
	 * Adds the accept's data to the pending record. It logs the subscriber in right away only when
	 * the NAS does not wait for accounting start; otherwise the record stays on the NAS for
	 * onAccountingRequest to finish.
	 */
	public void onAccessAccept(String name, String nasId,
							   Attribute[] list, byte[] secret,
							   byte[] authenticator) {
		incAccessAcceptCnt();
		log.trace(1, CLASS_NAME, "onAccessAccept ");

		Database db = dbFactory.getDatabase();

		NasRecord nas = db.getNas(nasId);
		if (nas == null) {
			log.warning(CLASS_NAME, "received access-accept for an un-known NAS (" + nasId + LOG_IGNORING);
			return;
		}

		//----------------if name is null Just to avoid Null_Pointer_Exception @ below statement------
		if(name == null){
			log.trace(2, CLASS_NAME, "received access-accept with null as the name (" + nasId + LOG_CLOSE_BRACES);
			return;
		}
		//------------------------------------------------------------------------------------------

		SubscriberRecord subscriber = nas.getOrCreateSubscriber(name);
		// Kept as a guard in case getOrCreateSubscriber gives no record.
		if (subscriber == null) {
			log.warning(CLASS_NAME, "received access-accept for an un-known subscriber (" + name + LOG_IGNORING);
			return;
		}

		AttributeList attList = new AttributeList(list);

		try {
			retreiveVpn(attList, subscriber);
			// False means no address was decoded or every range was reserved. Each early return
			// from here on leaves the pending record on the NAS.
			if (!retreiveIpAddress(attList, subscriber)) {
				return;
			}
		} catch (IllegalArgumentException ex) {
			return;
		}

		// Uses external data key 2, matching the Access-Accept packet id.
		if(!retreiveProperties(nas.getExternalData(2), attList, subscriber)){
			return;
		}

		if (db.getVSASupport() && db.getSubscriberAttributeData() != null){
			if(!retreiveSubVSAAttr(db.getSubscriberAttributeData(), attList, subscriber)){
				return;
			}
		}

		// When the NAS waits for accounting start, the accept has only added data and the login
		// happens on the accounting start or interim.
		if(!nas.waitForAccountingStart()){
			if(isTheSubscriberValid(nas, subscriber)){
				log.trace(2, CLASS_NAME, "Access Accept: login " + subscriber.getName());

				// getDomain may choose another NAS's domain based on the NAS-Identifier or
				// NAS-IP-Address in the packet.
				String domain = getDomain(attList, nas);


				if (!logonApi.login(subscriber, domain)) {
					log.trace(2, CLASS_NAME, LOG_FAILED_TO_INSERT_LOGIN_TO_FIFO +
								subscriber.getName() + SPACE +
								subscriber.getIp() + SPACE +
								domain + LOG_CLOSE_BRACES);
				}
				// Runs whether or not the FIFO insert above succeeded.
				incLoginCnt();
				// The pending record is dropped once it has been handed to the LogonEngine, so the
				// next Access-Request for the name starts from a fresh record.
				nas.removeSubscriber(subscriber.getName());
			}
		}
	}

	/**
	 * Drops any pending record for the name. It counts a failed login only when such a record
	 * existed, so a reject without an earlier request counts nothing.
	 */
	public void onAccessReject(String name, String nasId,
							   Attribute[] list, byte[] secret,
							   byte[] authenticator) {
		incAccessRejectCnt();
		log.trace(1, CLASS_NAME, "onAccessReject" + name);
		NasRecord nas = dbFactory.getDatabase().getNas(nasId);
		if (nas == null) {
			log.warning(CLASS_NAME, "received access-reject for an un-known NAS (" + nasId + LOG_IGNORING);
			return;
		}
		//----------------if name is null Just to avoid Null_Pointer_Exception @ below statement------
		if(name == null){
			log.trace(2, CLASS_NAME, "received access-reject with null as the name (" + nasId + LOG_CLOSE_BRACES);
			return;
		}
		//------------------------------------------------------------------------------------------
		log.trace(2, CLASS_NAME, "Access Reject: removing " + name );
		if (nas.removeSubscriber(name) != null) {
			incFailedLoginCnt();
		}
	}

	/**
	 * Dispatches on Acct-Status-Type: start (1) and interim (3) take the login path, and stop (2)
	 * takes the logout path. A missing or unreadable status (-1) or any other value only bumps the
	 * total counter.
	 */
	public void onAccountingRequest(String name, String nasId,
									Attribute[] list, byte[] secret,
									byte[] authenticator) {

		incAccountingRequestCnt();
		log.trace(1, CLASS_NAME, "onAccountingRequest");

		AttributeList attList = new AttributeList(list);
		// Read once here and again inside retreiveProperties, which needs it to decide whether to
		// skip policy updates on interim packets.
		int status = getAccountingStaus(attList);

		Database db = dbFactory.getDatabase();

		// 1 = start, 3 = interim, 2 = stop
		if ((status == 1) || (status == 3)) {

			if (status == 1) {
				incAccountingRequestStartCnt();
				// The start and interim counters rise before this check, so they also count
				// packets that db.acctPacketTypes filters out.
				if (ArrayUtilities.findInArray("accounting-start", db.acctPacketTypes) == -1) {
					return;
				}
			}
			if (status == 3) {
				incAccountingRequestInterimCnt();
				if (ArrayUtilities.findInArray("accounting-interim", db.acctPacketTypes) == -1) {
					return;
				}
			}

			NasRecord nas = db.getNas(nasId);
			if (nas == null) {
				log.warning(CLASS_NAME, "received accounting-request (start) for an un-known NAS (" + nasId + LOG_IGNORING);
				return;
			}
			// A NAS that does not wait for accounting start has its logins done on Access-Accept,
			// so start and interim packets for it stop here. The stop branch below has no such
			// check.
			if(!nas.waitForAccountingStart()){
				return;
			}

			SubscriberRecord subscriber;
			// With no name, the subscriber is looked up among the NAS's pending records by the
			// start address of the first decoded range together with the VPN.
			if (name == null) {
				try {
					IpRange[] ips = getIpAddress(attList);
					// An empty result, or one where every range is reserved, cannot identify a
					// subscriber, so the packet is logged and dropped.
					if ((ips == null) || (ips.length == 0) || areIpsReserved(ips)) {
						UserLog.warn("RADIUS",
									 UserLogMessages.get("RadiusListener.acctStartNoMappingNorName",
														 new String[]{status == 1 ?
																	  "Start" : "Interim",
														 nasId}));
						return;
					}
					String vpn = getVpn(attList);
					// Gives null when no pending record matches, which leads to the
					// unknown-subscriber trace below.
					subscriber = getSubscriberByIp(ips[0].getIpAddr(), vpn, nas);
				} catch (IllegalArgumentException ex) {
					return;
				}
			}
			else {
				subscriber = nas.getOrCreateSubscriber(name);
			}


			if (subscriber != null) {
				// The inner try covers IPv4 decoding, and the outer catch covers exceptions from
				// retreiveVpn and retreiveIpv6Address. With IPv6 disabled, any IPv4 failure frees
				// the record. With IPv6 enabled, an IPv4 failure is accepted as long as IPv6
				// decoding gives a result or an IPv4 address is already on the record.
				try {
					retreiveVpn(attList, subscriber);
					try {
						if (!retreiveIpAddress(attList, subscriber) && !db.isenableIPV6) {
							freeSubscriber(nas, subscriber.getName());
							return;
						}
					}catch (IllegalArgumentException iae) {
						if(!db.isenableIPV6) {
							freeSubscriber(nas, subscriber.getName());
							return;
						}
					}
					// retreiveIpv6Address returns false only when getIpv6Address gives null. An
					// empty IPv6 result still passes this check.
					if (db.isenableIPV6 && !retreiveIpv6Address(attList, subscriber) && subscriber.getIp() == null) {
						freeSubscriber(nas, subscriber.getName());
						return;
					}
				} catch (IllegalArgumentException ex) {
            		// An address set by an earlier Access-Request or Access-Accept is enough to go
            		// on, so the record is kept even though this packet failed to decode.
            		if ((subscriber.getIp() == null)) {
                	    freeSubscriber(nas, subscriber.getName());
                	 	return;
            		}
               		// No need to free since IP address already exists
           		}

				// Uses external data key 4, matching the Accounting-Request packet id. Every
				// failure from here on frees the record and counts a failed login.
				if(!retreiveProperties(nas.getExternalData(4), attList, subscriber)){
					freeSubscriber(nas, subscriber.getName());
					return;
				}
				if (db.getVSASupport() && db.getSubscriberAttributeData() != null){
					if(!retreiveSubVSAAttr(db.getSubscriberAttributeData(), attList, subscriber)){
						freeSubscriber(nas, subscriber.getName());
						return;
					}
				}
				if(isTheSubscriberValid(nas, subscriber)){
					log.trace(2, CLASS_NAME, "Accounting Req start: login " + subscriber.getName());
					String domain = getDomain(attList, nas);
					// The interim aging timeout becomes the record's lease time before the login
					// calls below.
					subscriber.setLeaseTime(db.getInterimAgingTimeOut());
					// A record with neither an IPv4 nor an IPv6 address still gets one login, made
					// without an address.
					if(subscriber.getIp() == null &&  subscriber.getIpv6() == null) {
						if (logonApi.login(subscriber, domain)) {
							incLoginCnt();
						} else {
							log.trace(2, CLASS_NAME, LOG_FAILED_TO_INSERT_LOGIN_TO_FIFO +
									  subscriber.getName() + SPACE +
									  subscriber.getIp() + SPACE +
									  domain + LOG_CLOSE_BRACES);
						}
					}

					// The IPv4 login must come before the IPv6 block, because that block replaces
					// the record's ranges with the IPv6 ranges. A dual-stack subscriber therefore
					// produces two login calls.
					if(subscriber.getIp() != null) {
						if (logonApi.login(subscriber, domain)) {
							incLoginCnt();
						} else {
							log.trace(2, CLASS_NAME, LOG_FAILED_TO_INSERT_LOGIN_TO_FIFO +
									  subscriber.getName() + SPACE +
									  subscriber.getIp() + SPACE +
									  domain + LOG_CLOSE_BRACES);
						}
					}
					if(db.isenableIPV6){
						if(	subscriber.getIpv6() != null){
							// The record is marked as IPv6 and its ranges are overwritten with the
							// IPv6 ones, so this login carries the IPv6 data.
							subscriber.setIpv6Subs(true);
							subscriber.setIps(subscriber.getIpv6s());
							if(logonApi.login(subscriber, domain)) {
								incIPv6LoginCnt();
							} else {
								log.trace(2, CLASS_NAME, LOG_FAILED_TO_INSERT_LOGIN_TO_FIFO +
										  subscriber.getName() + SPACE +
										  subscriber.getIpv6() + SPACE +
										  domain + LOG_CLOSE_BRACES);
							}
						}
					}

					// Removed only after every login call, so each call sees the complete record.
					nas.removeSubscriber(subscriber.getName());

				}else{
					// The NAS rejected the record as incomplete; it is warned about and freed,
					// which counts a failed login.
					UserLog.warn("RADIUS",
								 UserLogMessages.get("RadiusListener.missingDataToLogin",
													 new String[]{subscriber.getName(), nasId}));
					freeSubscriber(nas, subscriber.getName());
					return;
				}

			} else {
				log.trace(1, CLASS_NAME, "received accounting-request (start) for an un-known subscriber (" + name + LOG_IGNORING);
				return;
			}
		} else if (status == 2) {

			// The stop path builds a standalone record that is never added to the NAS, so a logout
			// does not depend on any pending data and the name may be null.
			incAccountingRequestStopCnt();

			if (ArrayUtilities.findInArray("accounting-stop",
										   db.acctPacketTypes) == -1) {
				return;
			}

			SubscriberRecord subscriber = new SubscriberRecord(name);


			try {
				retreiveVpn(attList, subscriber);
				try {
					// Failures in this branch count failed logouts, not failed logins, since there
					// is no pending record to free.
					if (!retreiveIpAddress(attList, subscriber) && !db.isenableIPV6) {
						incFailedLogoutCnt();
						log.trace(2, CLASS_NAME, "failed decoding IP address (" + nasId + LOG_CLOSE_BRACES);
						return;
					}
				} catch (IllegalArgumentException iae) {
					if(!db.isenableIPV6) {
						incFailedLogoutCnt();
						return;
					}
				}
				if(db.isenableIPV6 && !retreiveIpv6Address(attList,subscriber) && subscriber.getIp() == null) {
					incFailedLogoutCnt();
					log.trace(2, CLASS_NAME,"failed decoding IPv6 address ("+ nasId + LOG_CLOSE_BRACES);
					return;
				}
			} catch (IllegalArgumentException ex) {
				// Same tolerance as the start path: an IPv4 address that was already decoded lets
				// the logout go on.
				if (subscriber.getIp() == null) {
					incFailedLogoutCnt();
					return;
				}
			}

			// With IPv6 disabled, a packet that has neither a name nor any decoded address cannot
			// identify whom to log out.
			if ((subscriber.getIp() == null) && (name == null) && !db.isenableIPV6 && subscriber.getIpv6() == null) {
				UserLog.warn("RADIUS",
							 UserLogMessages.get("RadiusListener.acctStopNoMappingNorName",
												 new String[]{nasId}));
				return;
			}

			// Unlike the start path, the NAS is looked up only after the addresses are decoded, so
			// an unknown NAS still counts the stop and any decoding failures.
			NasRecord nas = db.getNas(nasId);
			if (nas == null) {
				log.warning(CLASS_NAME, "received accounting-request (stop) for an un-known NAS (" + nasId + LOG_IGNORING);
				return;
			}


			// With handlePropertiesOnLogout set, properties are added to the logout record as
			// well. Both results are ignored, so a failed mapping does not block the logout.
			if(db.handlePropertiesOnLogout){
				retreiveProperties(nas.getExternalData(4), attList, subscriber);
				isTheSubscriberValid(nas, subscriber);
			}

			log.trace(2, CLASS_NAME, "Accounting Req Stop: logout " + subscriber.getName());

			String domain = getDomain(attList, nas);
			// Uses the same three steps as the login path: a logout without an address, then the
			// IPv4 logout, then the IPv6 logout with the ranges swapped in.
			if(subscriber.getIp() == null && subscriber.getIpv6() == null) {
				if (logonApi.logout(subscriber, domain)) {
					incLogoutCnt();
				} else {
					log.error(CLASS_NAME, "failed to insert logout to the FIFO (" +
							  subscriber.getName() + SPACE +
							  subscriber.getIp() + SPACE +
							  domain + LOG_CLOSE_BRACES);
				}
			}
			if(subscriber.getIp() != null) {

				if (logonApi.logout(subscriber, domain)) {
					incLogoutCnt();
				} else {
					log.error(CLASS_NAME, "failed to insert logout to the FIFO (" +
							  subscriber.getName() + SPACE +
							  subscriber.getIp() + SPACE +
							  domain + LOG_CLOSE_BRACES);
				}
			}
			if(db.isenableIPV6) {
				if(subscriber.getIpv6() != null) {
					subscriber.setIpv6Subs(true);
					subscriber.setIps(subscriber.getIpv6s());
					if (logonApi.logout(subscriber, domain)) {
						incIPv6LogoutCnt();
					} else {
						log.error(CLASS_NAME, "failed to insert logout to the FIFO (" +
								  subscriber.getName() + SPACE +
								  subscriber.getIp() + SPACE +
								  domain + LOG_CLOSE_BRACES);
					}
				}
			}
		}
	}

	/**
	 * Follows the accounting start path with IPv4 only and external data key 43. It also copies a
	 * hotline VSA value, if present, into the subscriber's attribute data before the login call.
	 */
	public void onCoARequest(String name, String nasId,
							 Attribute[] list, byte[] secret,
							 byte[] authenticator) {
		incCoARequestCnt();
		log.trace(1, CLASS_NAME, "onCoARequest");
		AttributeList attList = new AttributeList(list);
		Database db = dbFactory.getDatabase();

		SubscriberRecord subscriber;
		NasRecord nas = db.getNas(nasId);
		if (nas == null) {
			log.warning(CLASS_NAME, "received accounting-request (start) for an un-known NAS (" + nasId + LOG_IGNORING);
			return;
		}
		// Like accounting start, a CoA is handled only for a NAS that waits for accounting start.
		if(!nas.waitForAccountingStart()){
			return;
		}

		if (name == null) {
			try {
				IpRange[] ips = getIpAddress(attList);
				if ((ips == null) || (ips.length == 0) || areIpsReserved(ips)) {
					UserLog.warn("RADIUS",
								 UserLogMessages.get("RadiusListener.acctStartNoMappingNorName",
													 new String[]{"Start",
													 nasId}));
					return;
				}
				String vpn = getVpn(attList);
				subscriber = getSubscriberByIp(ips[0].getIpAddr(), vpn, nas);
			} catch (IllegalArgumentException ex) {
				return;
			}
		}
		else {
			subscriber = nas.getOrCreateSubscriber(name);
		}


		if (subscriber != null) {
			try {
				retreiveVpn(attList, subscriber);
				// Unlike accounting start, there is no IPv6 fallback: if no IPv4 address is
				// decoded, the record is freed.
				if (!retreiveIpAddress(attList, subscriber)) {
					freeSubscriber(nas, subscriber.getName());
					return;
				}

			} catch (IllegalArgumentException ex) {
				freeSubscriber(nas, subscriber.getName());
				return;
			}

			if(!retreiveProperties(nas.getExternalData(43), attList, subscriber)){
				freeSubscriber(nas, subscriber.getName());
				return;
			}
			if (db.getVSASupport() && db.getSubscriberAttributeData() != null){
				if(!retreiveSubVSAAttr(db.getSubscriberAttributeData(), attList, subscriber)){
					freeSubscriber(nas, subscriber.getName());
					return;
				}
			}
			if(isTheSubscriberValid(nas, subscriber)){
				log.trace(2, CLASS_NAME, "CoA Request: (Un)hotline " + subscriber.getName());
				String domain = getDomain(attList, nas);
				// findVSA gives the index of the vendor 21919, type 105 attribute, or a negative
				// number when it is absent. It uses the same pair that names
				// CLWR_Hotline_Indicator, so the stored key matches the dictionary name.
				int x = attList.findVSA(21919, 105);
				if (x >= 0) {
					String hotlineIndicator = attList.list[x].getString();
					SubscriberAttributesLoginData attrData = new SubscriberAttributesLoginData();
					// With VSA support on, the hotline value is added to the attribute data that
					// retreiveSubVSAAttr has already set. Otherwise a new object holding only the
					// hotline value replaces it.
					if (db.getVSASupport() && subscriber.getAttributesData()!=null){
						attrData = subscriber.getAttributesData();
					}
					attrData.addAttribute(CLWR_Hotline_Indicator, hotlineIndicator);
					subscriber.setAttributesData(attrData);
				}

				if (!logonApi.login(subscriber, domain)) {
					log.trace(2, CLASS_NAME, LOG_FAILED_TO_INSERT_LOGIN_TO_FIFO +
								subscriber.getName() + SPACE +
								subscriber.getIp() + SPACE +
								domain + LOG_CLOSE_BRACES);
				}
				// Counted whether or not the FIFO insert succeeded.
				incLoginCnt();

				nas.removeSubscriber(subscriber.getName());
				// The second listener gets the name as received, which is null when the subscriber
				// was matched by IP.
				if (loginProxyEngineListener != null){
					loginProxyEngineListener.onCoARequest(name, nasId);
				}
			}else{
				UserLog.warn("RADIUS",
							 UserLogMessages.get("RadiusListener.missingDataToLogin",
												 new String[]{subscriber.getName(), nasId}));
				freeSubscriber(nas, subscriber.getName());
			}

		} else {
			log.trace(1, CLASS_NAME, "received CoA for an un-known subscriber (" + name + LOG_IGNORING);
			return;
		}
	}

	// if the we do not have all the data needed to logout later on
	private void freeSubscriber(NasRecord nas, String subscriberName) {
		// Counts a failed login only when the NAS still held the record, so freeing the same name
		// twice counts once.
		if (nas.removeSubscriber(subscriberName) != null) {
			incFailedLoginCnt();
		}

	}

	/**
	 * Only adds a trace before delegating; the NAS decides whether the record has the data needed
	 * to log in.
	 */
	private boolean isTheSubscriberValid(NasRecord nas, SubscriberRecord subscriber){
		log.trace(1, CLASS_NAME, " isTheSubscriberValid(" + subscriber.getName()+", " +subscriber.getIp());
		return nas.isTheSubscriberValid(subscriber);
	}

	/**
	 * An empty VPN string counts as absent and leaves the record's VPN untouched. The boolean
	 * result is not used by any caller, and an IllegalArgumentException from getVpn propagates to
	 * the caller.
	 */
	private boolean retreiveVpn(AttributeList list, SubscriberRecord subscriber) throws IllegalArgumentException {
		String vpn = getVpn(list);
		if ((vpn != null) && (vpn.length() > 0)) {
			subscriber.setVpn(vpn);
			log.trace(1, CLASS_NAME, "found VPN " + vpn + " for " + subscriber.getName());
			return true;
		}
		return false;
 	}

	/**
	 * Builds the subscriber's attribute data from the configured attribute list. It takes the
	 * first value found for each configured attribute and replaces the subscriber's data only if
	 * at least one was found. It returns false only when an integer read goes out of bounds;
	 * otherwise it returns true, even when nothing matched.
	 */
	private boolean retreiveSubVSAAttr(ExternalData data, AttributeList list, SubscriberRecord subscriber) throws IllegalArgumentException{
		Database db = dbFactory.getDatabase();
		SubscriberAttributesLoginData attributesLoginData = null;
		attributesLoginData = new SubscriberAttributesLoginData();

		RadiusFieldAttribute[] attributeValue = data.getProprtyFieldData();
		int attributeValueSize = attributeValue.length;
		String[] fieldValues = new String [attributeValueSize];
		VendorSpecific vs = null;
		boolean attributeExist = false;

		for(int infoIdx = 0 ; infoIdx < attributeValueSize; infoIdx++){
			int type = attributeValue[infoIdx].getAttribute().getAttributeNumber();
			if (list.exists(type)) {
				log.trace(1, CLASS_NAME, "retreiveProperty tag exists:" + type);

				if (db.getVSASupport()){
					// Every instance of the attribute type is fetched because vendor-specific
					// values can share one type with different vendors or sub-attributes.
					byte[][] atts = list.getAllBinaryAttributes(type);
					for (int i = 0; i<atts.length;i++){
						// For a plain attribute the value is read once through the list getters
						// and the loop breaks, so the loop over instances runs only once.
						if ((!attributeValue[infoIdx].isVendorSpecificAttribute())){
							if(attributeValue[infoIdx].isAttributeInteger()){
									try{
										fieldValues[infoIdx] = Integer.toString(list.getInt(type));
									} catch(ArrayIndexOutOfBoundsException e){
										return false;
									}
							}else if(attributeValue[infoIdx].isAttributeBinary()){
								// Binary values are stored as uppercase hex text;
								// byteArrayToHexString gives null for an empty array.
								fieldValues[infoIdx] = byteArrayToHexString(list.getBinaryAttribute(type));
							}else if(attributeValue[infoIdx].isAttributeString()){
								fieldValues[infoIdx] = list.getStringAttribute(type);
							}else if(attributeValue[infoIdx].isAttributeIpv6Addr()){
								fieldValues[infoIdx] = IPV6Utilities.getRADIUSIPv6PrefixAsString(list.getBinaryAttribute(type));
							}else{
								// Any type not matched above is read as a 4-byte integer and
								// turned into address text.
								fieldValues[infoIdx] = IPUtilities.ipLongToString(list.getInt(type));
							}
							attributesLoginData.addAttribute(attributeValue[infoIdx].getAttributeName(),fieldValues[infoIdx]);
							attributeExist = true;
							break;
						}else{
							// For a vendor-specific attribute, each instance is parsed until one
							// carries the configured sub-attribute tag under the configured vendor
							// id; instances that do not match are skipped.
							vs = new VendorSpecific(atts[i]);
							if(vs.exists(attributeValue[infoIdx].getAttribute().getTunnelTag()) &&
								vs.getVendorID() == attributeValue[infoIdx].getAttribute().getVendorID() ){
								attributeExist = true;
								if(attributeValue[infoIdx].isAttributeInteger()){
									log.trace(1, CLASS_NAME, "retreiveProperty tunnel-tag exists:" + attributeValue[infoIdx].getAttribute().getTunnelTag());
									try{
										fieldValues[infoIdx] = Integer.toString(vs.getInt(attributeValue[infoIdx].getAttribute().getTunnelTag()));
									}catch(ArrayIndexOutOfBoundsException e) {
										return false;
									}
								}
								else if(attributeValue[infoIdx].isAttributeString()){
									fieldValues[infoIdx] = vs.getStringAttribute(attributeValue[infoIdx].getAttribute().getTunnelTag());
								}
								else if(attributeValue[infoIdx].isAttributeBinary()){
									fieldValues[infoIdx] = byteArrayToHexString(vs.getBinaryAttribute(attributeValue[infoIdx].getAttribute().getTunnelTag()));
								}
								else if(attributeValue[infoIdx].isAttributeIpv6Addr()){
									fieldValues[infoIdx] = IPV6Utilities.getRADIUSIPv6PrefixAsString(vs.getBinaryAttribute(attributeValue[infoIdx].getAttribute().getTunnelTag()));
								}
								else{
									fieldValues[infoIdx] = IPUtilities.ipLongToString(vs.getInt(attributeValue[infoIdx].getAttribute().getTunnelTag()));
								}
								attributesLoginData.addAttribute(attributeValue[infoIdx].getAttributeName(),fieldValues[infoIdx]);
								break;
							}
						}
					}
				}
			}
		}
		// Without any match, the subscriber keeps its earlier attribute data rather than getting
		// an empty object.
		if(attributeExist) {
			subscriber.setAttributesData(attributesLoginData);
		}
		return true;
	}

	/**
	 * Encodes each byte as two uppercase hex digits, high nibble first. For example, {0x0A, 0xFF}
	 * gives "0AFF". A null or empty input gives null, not an empty string.
	 */
	private String byteArrayToHexString(byte[] in) {
        	byte ch = 0x00;
        	int i = 0;
        	if (in == null || in.length <= 0)
            		return null;
        	String[] pseudo = { "0", "1", "2","3", "4", "5", "6", "7", "8","9", "A", "B", "C", "D", "E", "F" };
        	StringBuffer out = new StringBuffer(in.length * 2);
        	while (i < in.length) {
            		ch = (byte) (in[i] & 0xF0); // Strip off high nibble
            		// For 0xF0 the byte is promoted to int -16, and >>> 4 gives 0x0FFFFFFF, which
            		// casts back to byte -1. The mask on the next step turns that into 15, the
            		// index of "F".
            		ch = (byte) (ch >>> 4);
                 	// shift the bits down
	       	 	ch = (byte) (ch & 0x0F);
			// must do this is high order bit is on!
            		out.append(pseudo[ (int) ch]); // convert the nibble to a String
	       		ch = (byte) (in[i] & 0x0F); // Strip off low nibble
            		out.append(pseudo[ (int) ch]); // convert the nibble to a String
            		i++;
        	}
        	return new String(out);
    	}


	/**
	 * Returns false when getIpAddress gives null or every range is reserved. An empty result
	 * returns true without setting ranges, so true does not promise that the record has an
	 * address. An IllegalArgumentException from decoding passes through to the caller.
	 */
	private boolean retreiveIpAddress(AttributeList list, SubscriberRecord subscriber) throws IllegalArgumentException {
		IpRange[] ips = getIpAddress(list);

		if ((ips == null) || (areIpsReserved(ips))) {
			return false;
		}

		if (ips.length > 0) {
			subscriber.setIps(ips);
			log.trace(1, CLASS_NAME, "found IP " + ips[0].toString() + " for " + subscriber.getName());
		}
		return true;
	}

	/**
	 * Returns false only for a null decode result; an empty array returns true and leaves the
	 * record's IPv6 ranges unchanged.
	 */
	private boolean retreiveIpv6Address(AttributeList list, SubscriberRecord subscriber) throws IllegalArgumentException {
		IpRange[] ipv6s = getIpv6Address(list);

		if(ipv6s == null) {
			return false;
		}

		if(ipv6s.length > 0) {
			subscriber.setIpv6s(ipv6s);
			log.trace(1,CLASS_NAME,"found IP " + ipv6s[0].toString() + " for "+ subscriber.getName());
		}
		return true;
	}

	private IpRange[] getIpsFromFramedRouteAttributes(AttributeList list) throws IllegalArgumentException {
		// Framed-Route
		String[] routes = list.getAllStringAttributes(22);

		if ((routes != null) && (routes.length > 0)) {
			try {
				IpRange[] ranges = new IpRange[routes.length];
				String gateway;
				// the route attribute is a string - optionally followed by a space and another string.
				// the first string is the address and the second (if exist) is the gateway.
				for (int i = 0; i < routes.length; ++i) {
					int spaceInd = routes[i].indexOf(SPACE);
					// The check needs the space after position 0; a value with no space goes to
					// the else branch and is parsed whole after trimming.
					if (spaceInd > 0) {
						ranges[i] = IPUtilities.parseToRange(routes[i].substring(0, spaceInd).trim());

						// the first string was an all-Zero address - use the gateway instead
						if (ranges[i].getIpAddr() == 0) {
							gateway = routes[i].substring(spaceInd + 1);
							spaceInd = gateway.indexOf(SPACE);
							if (spaceInd > 0) {
								ranges[i] = IPUtilities.parseToRange(gateway.substring(0, spaceInd).trim());
							}
							else
							{
								ranges[i] = IPUtilities.parseToRange(gateway.trim());
							}
						}
					}
					else {
						ranges[i] = IPUtilities.parseToRange(routes[i].trim());
					}
				}

				return ranges;
			}  catch (NumberFormatException nfe ) {
				UserLog.warn("RADIUS",
							 UserLogMessages.get("RadiusListener.framedRouteDecodeFail",
												 new String[]{nfe.getMessage()}));
				throw new IllegalArgumentException("Framed-Route decoding failed " + nfe.getMessage());
			}
		}

		// An empty array means that no routes were present, which callers treat differently from
		// null.
		return new IpRange[0];
	}

	/**
	 * Unlike the IPv4 route parser, there is no gateway fallback. A value without a space, or
	 * whose first token parses to a zero address, fails the whole set with
	 * IllegalArgumentException.
	 */
	private IpRange[] getIpv6sFromFramedRouteAttributes(AttributeList list) throws IllegalArgumentException {
		//1.Check if we receive "Framed-IPv6-Route(99)" attribute.
		//2.If "Yes", then we need to parse whole value for each "Framed-IPv6-Route Attribute" to retrieve the prefix.
		//3.Prefix is the part of the value which ends with the first white space
		//4.We will keep on looking for attribute(99) value

		String[] routes = list.getAllStringAttributes(99);

		if ((routes != null) && (routes.length > 0)) {
			try {
				IpRange[] ranges = new IpRange[routes.length];
				for (int i = 0; i < routes.length; ++i) {
					int spaceInd = routes[i].indexOf(SPACE);
					if(spaceInd <= 0) {
						throw new NumberFormatException("Invalid IPv6 Prefix fomat");
					}

					ranges[i] = IPUtilities.parseIPV6ToRange(routes[i].substring(0, spaceInd ).trim());

					if (ranges[i].getIpAddr() == 0) {
						throw new NumberFormatException("Invalid IPv6 Prefix fomat");
					}
				}
				return ranges;
			}  catch (NumberFormatException nfe ) {
				UserLog.warn("RADIUS",
							 UserLogMessages.get("RadiusListener.framedIPv6RouteDecodeFail",
												 new String[]{nfe.getMessage()}));
				throw new IllegalArgumentException("Framed-IPv6-Route decoding failed " + nfe.getMessage());
			}
		}
		return new IpRange[0];
	}

	/**
	 * Reads the configured VPN attribute from the packet. A 4-byte integer or IP value becomes a
	 * decimal string or address text, and a string value is trimmed. For example, bytes 0,0,1,2
	 * give "258" when configured as an integer. It returns null when no VPN attribute is
	 * configured or the packet lacks it.
	 */
	private String getVpn(AttributeList list) throws IllegalArgumentException {
		Database db = dbFactory.getDatabase();
		ExternalData vpnExternalData = db.getSubscriberVpn();
		if ( vpnExternalData == null ) {
			return null;
		}

		RadiusFieldAttribute vpnAttr = vpnExternalData.getProprtyFieldData(0);
		int type = vpnAttr.getAttribute().getAttributeNumber();
		// An attribute number of zero or less means no VPN attribute is set up, so the method
		// falls through to return null.
		if (type > 0) {
			boolean found = false;
			log.trace(2, CLASS_NAME, "VPN-Attribute found");
			if (vpnAttr.isAttributeInteger() || vpnAttr.isAttributeIpAddr())
			{
				// attribute is either an IP address or a integer. this is anyway a 4 bytes attribute and
				// both types are returned as string
				byte[] addr = null;
				if (vpnAttr.isVendorSpecificAttribute()) {
					byte[][] atts = list.getAllBinaryAttributes(type);
					if (atts != null) {
						VendorSpecific vs = null;
						for (int i = 0; i < atts.length; ++i) {
							vs = new VendorSpecific(atts[i]);
							if (vs.exists(vpnAttr.getAttribute().getTunnelTag()) && (vs.getVendorID() == vpnAttr.getAttribute().getVendorID()))
							{
								found = true;
								addr = vs.getBinaryAttribute(vpnAttr.getAttribute().getTunnelTag());
								break;
							}
						}
					}
				}
				else {
					// For a plain attribute, found simply means the type is present with a value.
					addr = list.getBinaryAttribute(type);
					found = (addr != null);
				}

				// A vendor-specific match whose value is null or not 4 bytes long is reported and
				// rejected with IllegalArgumentException, which ends the packet in every caller.
				if (found) {
					// verify it is a 4 bytes value
					if ((addr == null) || (addr.length != 4))
					{
						UserLog.warn("RADIUS",
									 UserLogMessages.get("RadiusListener.invalidVpnAttr",
														 new String[]{vpnAttr.toAttributeString(),
														 (addr != null) ?
														 new String(addr)
														 :
														 "N/A"}));
						throw new IllegalArgumentException("Invalid VPN attribute");
					}

					long retrievedVal =  ((addr[0] & BYTE_MASK) << THREE_BYTES_LEFT ) |
						((addr[1] & BYTE_MASK) << TWO_BYTES_LEFT ) |
						((addr[2] & BYTE_MASK) << 8 ) | (addr[3] & BYTE_MASK);


					if (vpnAttr.isAttributeInteger()) {
						return Long.toString(retrievedVal);
					}

					return IPUtilities.ipLongToString(retrievedVal);
				}
			}
			else if (vpnAttr.isAttributeString()) {
				// if it is just string value - get it using the getStringAttribute()
				String addr = null;
				if (vpnAttr.isVendorSpecificAttribute()) {
					byte[][] atts = list.getAllBinaryAttributes(type);
					if (atts != null) {
						VendorSpecific vs = null;
						for (int i = 0; i < atts.length; ++i) {
							vs = new VendorSpecific(atts[i]);
							if (vs.exists(vpnAttr.getAttribute().getTunnelTag()) && (vs.getVendorID() == vpnAttr.getAttribute().getVendorID()))
							{
								found = true;
								addr = vs.getStringAttribute(vpnAttr.getAttribute().getTunnelTag());
								break;
							}
						}
					}
				}
				else {
					addr = list.getStringAttribute(type);
					found = (addr != null);
				}

				// A string match with a null value gives null, the same as no match.
				if (found) {
					if (addr == null) {
						return null;
					}
					return addr.trim();
				}
			}
		}

		return null;
	}

	/**
	 * Tries the configured IP attribute first, then Framed-Route, then Framed-IP-Address with an
	 * optional Framed-IP-Netmask, and returns an empty array when none is present. Null is
	 * returned only for a matched string attribute with a null value or a Framed-IP-Address that
	 * is not 4 bytes long. Malformed configured values, routes or netmasks throw
	 * IllegalArgumentException.
	 */
	private IpRange[] getIpAddress(AttributeList list) throws IllegalArgumentException {
		Database db = dbFactory.getDatabase();
		ExternalData ipExternalDataAttr = db.getSubscriberIpAddr();
		RadiusFieldAttribute ipAttr = ipExternalDataAttr.getProprtyFieldData(0);
		int type = ipAttr.getAttribute().getAttributeNumber();
		if (ipAttr != null && type > 0) {
			boolean found = false;
			log.trace(2, CLASS_NAME, "IP-Attribute found");
			if (ipAttr.isAttributeInteger() || ipAttr.isAttributeIpAddr()) {
				// attribute is either an IP address or a integer. this is anyway a 4 bytes attribute
				byte[] addr = null;
				if (ipAttr.isVendorSpecificAttribute()) {
					byte[][] atts = list.getAllBinaryAttributes(type);
					if (atts != null) {
						VendorSpecific vs = null;
						for (int i = 0; i < atts.length; ++i) {
							vs = new VendorSpecific(atts[i]);
							if (vs.exists(ipAttr.getAttribute().getTunnelTag()) && (vs.getVendorID() == ipAttr.getAttribute().getVendorID()))
							{
								found = true;
								addr = vs.getBinaryAttribute(ipAttr.getAttribute().getTunnelTag());
								break;
							}
						}
					}
				}
				else {
					addr = list.getBinaryAttribute(type);
					found = (addr != null);
				}

				if (found) {
					// verify it is a 4 bytes value
					if ((addr == null) || (addr.length != 4))
					{
						UserLog.warn("RADIUS",
									 UserLogMessages.get("RadiusListener.invalidIntIpAttr",
														 new String[]{ipAttr.toAttributeString(),
														 (addr != null) ?
														 new String(addr)
														 :
														 "N/A"}));
						throw new IllegalArgumentException("Invalid integer IP attribute");
					}

					long ip =  ((addr[0] & BYTE_MASK) << THREE_BYTES_LEFT ) |
						((addr[1] & BYTE_MASK) << TWO_BYTES_LEFT ) |
						((addr[2] & BYTE_MASK) << 8 ) | (addr[3] & BYTE_MASK);

					// A configured integer or IP attribute always gives one host range of 32
					// significant bits.
					return new IpRange[] {IpRange.createFromSignificantBits(ip, (byte)32)};

				}
			}
			else if (ipAttr.isAttributeString()) {
				// if it is just string value - get it using the getStringAttribute()
				String addr = null;
				if (ipAttr.isVendorSpecificAttribute()) {
					byte[][] atts = list.getAllBinaryAttributes(type);
					if (atts != null) {
						VendorSpecific vs = null;
						for (int i = 0; i < atts.length; ++i) {
							vs = new VendorSpecific(atts[i]);
							if (vs.exists(ipAttr.getAttribute().getTunnelTag()) && (vs.getVendorID() == ipAttr.getAttribute().getVendorID()))
							{
								addr = vs.getStringAttribute(ipAttr.getAttribute().getTunnelTag());
								found = true;
								break;
							}
						}
					}
				}
				else {
					addr = list.getStringAttribute(type);
					found = (addr != null);
				}

				if (found) {
					if (addr == null) {
						return null;
					}

					try{
						return new IpRange[]{IPUtilities.parseToRange(addr.trim())};
					} catch(NumberFormatException nfe) {
						UserLog.warn("RADIUS",
									 UserLogMessages.get("RadiusListener.invalidStrIpAttr",
														 new String[]{ipAttr.toAttributeString(),
														 (addr != null) ? addr : "N/A",
														 nfe.getMessage()}));

						throw new IllegalArgumentException("Invalid string IP attribute");

					}
				}
			}
		}

		// Framed-Route
		if (list.exists(22)) {
			// A configured attribute that is absent from the packet falls through to here, and
			// Framed-Route is checked before Framed-IP-Address.
			log.trace(2, CLASS_NAME, "Framed_Route found");
			return getIpsFromFramedRouteAttributes(list);
		}

		// Framed-IP-Address
		if (list.exists(8)) {
			log.trace(2, CLASS_NAME, "Framed_IP_Address found");
			byte[] addr = list.getBinaryAttribute(8);
			// A wrong length here gives null rather than an exception, which retreiveIpAddress
			// turns into false.
			if (addr.length != 4) {
				return null;
			}

			long ip =  ((addr[0] & BYTE_MASK) << THREE_BYTES_LEFT ) |
						((addr[1] & BYTE_MASK) << TWO_BYTES_LEFT ) |
						((addr[2] & BYTE_MASK) << 8 ) | (addr[3] & BYTE_MASK);
			// With no netmask the range is a single host, 32 bits.
			byte range = 32;
			// Framed-IP-Netmask
			if (list.exists(9)) {
				addr = list.getBinaryAttribute(9);
				if (addr.length != 4) {
					UserLog.warn("RADIUS",
								 UserLogMessages.get("RadiusListener.invalidFramedIpAddr",
													 new String[]{(addr != null) ?
													 new String(addr)
													 :
													 "N/A"}));
					throw new IllegalArgumentException("Invalid framed-ip-address attribute");
				}

				long mask =  ((addr[0] & BYTE_MASK) << THREE_BYTES_LEFT ) |
					((addr[1] & BYTE_MASK) << TWO_BYTES_LEFT ) |
					((addr[2] & BYTE_MASK) << 8 ) | (addr[3] & BYTE_MASK);
				// The netmask is turned into the bit count used in place of the default 32; a
				// netmask that is not 4 bytes long throws instead.
				range = IpRange.maskToRange(mask);
			}

			return new IpRange[]{IpRange.createFromSignificantBits(ip, range)};
		}

		return new IpRange[0];
	}

	/**
	 * Same order as getIpAddress for IPv6: the configured attribute first, then
	 * Framed-IPv6-Prefix, then Framed-IPv6-Route, and an empty array when none is present.
	 */
	private IpRange[] getIpv6Address(AttributeList list) throws IllegalArgumentException{
		Database db = dbFactory.getDatabase();
		ExternalData ipExternalDataAttr = db.getSubscriberIpv6Addr();
		RadiusFieldAttribute ipAttr = ipExternalDataAttr.getProprtyFieldData(0);
		int type = ipAttr.getAttribute().getAttributeNumber();

		if (ipAttr != null && type > 0) {
			boolean found = false;
			log.trace(2, CLASS_NAME, "IPv6-Attribute found");

			if (ipAttr.isAttributeIpv6Addr()) {
				byte [] addr = null;
				if (ipAttr.isVendorSpecificAttribute()) {
					byte[][] atts = list.getAllBinaryAttributes(type);
					if (atts != null) {
						VendorSpecific vs = null;
						for (int i = 0; i<atts.length; ++i){
							vs = new VendorSpecific(atts[i]);
							if (vs.exists(ipAttr.getAttribute().getTunnelTag()) && (vs.getVendorID() == ipAttr.getAttribute().getVendorID())) {
								found = true;
								addr = vs.getBinaryAttribute(ipAttr.getAttribute().getTunnelTag());
								break;
							}
						}
					}
				}
				else {
					addr = list.getBinaryAttribute(type);
					found = (addr != null);
				}
				if(found) {
					try {
						//Need to handle short, as methods parameter expect short values
						short prefix = (short)(addr[1] & BYTE_MASK);
						// The second byte of the value is taken as the prefix length, as in the
						// Framed-IPv6-Prefix layout, and the first row of the result supplies the
						// three IpRange constructor arguments.
						long[][] ipv6AddressAsLong = IPV6Utilities.getRADIUSAddrFromPrefix(addr,prefix);
						return new IpRange[] {new IpRange(ipv6AddressAsLong[0][0],ipv6AddressAsLong[0][1],(short)ipv6AddressAsLong[0][2])};

					} catch (NumberFormatException nfe) {
						UserLog.warn("RADIUS",
									 UserLogMessages.get("RadiusListener.invalidIpv6Attr",
														 new String[]{ipAttr.toAttributeString(),
														 (addr != null) ?
														 new String(addr)
														 :
														 "N/A"}));

						throw new IllegalArgumentException("Invalid IPv6 attribute");
					}
				}
			}
			else if(ipAttr.isAttributeString()) {
				String addr = null;
				if (ipAttr.isVendorSpecificAttribute()) {
					byte[][] atts = list.getAllBinaryAttributes(type);
					if (atts != null) {
						VendorSpecific vs = null;
						for (int i=0;i<atts.length;++i){
							vs = new VendorSpecific(atts[i]);
							if (vs.exists(ipAttr.getAttribute().getTunnelTag()) && (vs.getVendorID() == ipAttr.getAttribute().getVendorID())) {
								addr = vs.getStringAttribute(ipAttr.getAttribute().getTunnelTag());
								found = true;
								break;
							}
						}
					}
				}
				else {
					addr = list.getStringAttribute(type);
					found = (addr != null);
				}

				if (found) {
					if (addr == null) {
						return null;
					}

					try{
						return new IpRange[] {IPUtilities.parseIPV6ToRange(addr.trim())};
					} catch (NumberFormatException nfe) {
						UserLog.warn("RADIUS",
									 UserLogMessages.get("RadiusListener.invalidStrIpv6Attr",
														 new String[] {ipAttr.toAttributeString(),
														 (addr != null) ?
														 addr :
														 "N/A",
														 nfe.getMessage()}));

						throw new IllegalArgumentException("Invalid string IPv6 attribute");
					}
				}
			}
		}
		// Framed-IPv6-Prefix
		if(list.exists(97)) {
			log.trace(2,CLASS_NAME,"Framed_IPv6_Prefix found");
			byte[] addr = list.getBinaryAttribute(97);
			// A missing value gives null, so retreiveIpv6Address returns false for it.
			if(addr == null) {
				return null;
			}

			try{
				//Need to handle short, as methods parameter expect short values
				short prefix = (short)(addr[1] & BYTE_MASK);
				long [][] ipv6AddressAsLong = IPV6Utilities.getRADIUSAddrFromPrefix(addr,prefix);

				return new IpRange[] {new IpRange(ipv6AddressAsLong[0][0],ipv6AddressAsLong[0][1],(short)ipv6AddressAsLong[0][2])};

			} catch (NumberFormatException nfe) {
				UserLog.warn("RADIUS",
							 UserLogMessages.get("RadiusListener.invalidFramedIpv6Addr",
												 new String[]{(addr != null) ?
												 new String(addr)
												 :
												 "N/A"}));
				throw new IllegalArgumentException("Invalid Framed IPv6 Prefix attribute");
			}
		}

		// Framed-IPv6-Route
		if (list.exists(99)){
			log.trace(2, CLASS_NAME, "Framed_IPv6_Route found");
			return getIpv6sFromFramedRouteAttributes(list);
		}

		return new IpRange[0];
	}

	private boolean areIpsReserved(IpRange[] ips) {
		if (ips.length == 0) {
			return false;
		}
		int reservedCnt = 0;
		for (int i = 0; i < ips.length; ++i) {
			if (isIpReserved(ips[i])) {
				++reservedCnt;
				UserLog.warn("RADIUS",
							 UserLogMessages.get("RadiusListener.reservedIpAddress",
												 new String[]{ips[i].toString()}));
			}
		}
		return (reservedCnt == ips.length);
	}

	/**
	 * Only the start address of the range is compared.
	 */
	private boolean isIpReserved(IpRange range) {
		long ip = range.getIpAddr();
		return ((ip == LET_USER_CHOOSE_ADDR) || (ip == NAS_ALLOCATED_ADDR));
	}

	/**
	 * Applies each configured property for the packet type in order and stops at the first
	 * failure. Properties set before the failure stay on the subscriber. A null list counts as
	 * success. On an interim packet, properties marked to skip policy updates are passed over.
	 */
	private boolean retreiveProperties(Vector properties, AttributeList list, SubscriberRecord subscriber){

		if(properties == null){
			return true;
		}

		int propertiesSize = properties.size();

		for(int i = 0; i < propertiesSize; i++){
			ExternalData reference = (ExternalData)properties.elementAt(i);

			// 3 = interim accounting status
			if(getAccountingStaus(list) == 3 && 
				reference.isSkipPolicyUpdateOnInterim()){				
				// A skipped property keeps whatever value the subscriber already had and does not
				// count as a failure.
				log.trace(1, CLASS_NAME, "Listener determinePolicy: Interim message allow login with no policy update for subsciber: " + subscriber.getName());
			}else{
				if(!retreiveProperty(reference, list, subscriber)){
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Collects one value per configured attribute into an array aligned with the configuration,
	 * with null for absent attributes. It then combines them with performManipulation and builds
	 * the property from the result. It fails only when attributes were present, the mapping gave
	 * nothing, and login without a policy is not allowed.
	 */
	private boolean retreiveProperty(ExternalData property, AttributeList list, SubscriberRecord subscriber){

		if (property == null ){
			log.trace(1, CLASS_NAME, "retreiveProperty ExternalData is null" );
			return false;
		}

		RadiusFieldAttribute[] attributeValue = property.getProprtyFieldData();
		int attributeValueSize = attributeValue.length;
		String[] fieldValues = new String [attributeValueSize];
		VendorSpecific vs = null;
		boolean attributeExist = false;
		boolean pkgIdFlag = true;
		// The label lets a vendor-specific match jump straight to the next configured attribute
		// instead of scanning the remaining instances.
		mainloop:
		for(int infoIdx = 0 ; infoIdx < attributeValueSize; infoIdx++){
			int type = attributeValue[infoIdx].getAttribute().getAttributeNumber();
			if (list.exists(type)) {
				log.trace(1, CLASS_NAME, "retreiveProperty tag exists:" + type);
				// When no instance matches the vendor and tag, the field stays null and
				// attributeExist is not set by this entry.
				if (attributeValue[infoIdx].isVendorSpecificAttribute()){
					byte[][] atts = list.getAllBinaryAttributes(type);
					for (int i = 0; i<atts.length;i++){
						vs = new VendorSpecific(atts[i]);
						if(vs.exists(attributeValue[infoIdx].getAttribute().getTunnelTag()) &&
							vs.getVendorID() == attributeValue[infoIdx].getAttribute().getVendorID() ){
							attributeExist = true;
							if(attributeValue[infoIdx].isAttributeInteger()){
								log.trace(1, CLASS_NAME, "retreiveProperty tunnel-tag exists:" + attributeValue[infoIdx].getAttribute().getTunnelTag());
								try{
									fieldValues[infoIdx] = Integer.toString(vs.getInt(attributeValue[infoIdx].getAttribute().getTunnelTag()));
								}
								catch(ArrayIndexOutOfBoundsException e) {
									// An out-of-bounds integer read fails the whole property at
									// once, skipping the allow-without-policy checks below.
									return false;
								}
							}
							else if(attributeValue[infoIdx].isAttributeString()){
								fieldValues[infoIdx] = vs.getStringAttribute(attributeValue[infoIdx].getAttribute().getTunnelTag());
							}
							else{
								fieldValues[infoIdx] = IPUtilities.ipLongToString(vs.getInt(attributeValue[infoIdx].getAttribute().getTunnelTag()));
							}

							continue mainloop;
						}
					}
				}
				else{
					// A plain attribute counts as present as soon as its type exists in the
					// packet, before its value is read.
					attributeExist = true;
					if(attributeValue[infoIdx].isAttributeInteger()){
						try{
							fieldValues[infoIdx] = Integer.toString(list.getInt(type));
						} catch(ArrayIndexOutOfBoundsException e){
							return false;
						}
					}
					else if(attributeValue[infoIdx].isAttributeString()){
						fieldValues[infoIdx] = list.getStringAttribute(type);
					}
					else{
						fieldValues[infoIdx] = IPUtilities.ipLongToString(list.getInt(type));
					}
				}
			}
		}
		String manipualtionRes = property.performManipulation(fieldValues);
		ExternalData newProperty = null;
		boolean exceptionHappen = false;
		try{
			// A NumberFormatException while building the property is treated the same as getting
			// no property.
			newProperty = property.createExternalData(manipualtionRes);
		}catch(NumberFormatException e){
			exceptionHappen = true;
		}

		if (newProperty != null && !exceptionHappen){
			//enter the policy with ignore scenario.
			if(newProperty.getPropertyKey().equals("packageId")){
				Integer pkgId= (Integer)newProperty.getPropertyValue();
				if(pkgId!= null && property.getIgnorePolicyList()!= null){
					// If the lookup throws, this default of a single space stays, so the contains
					// check matches only if the ignore list holds a space.
					String currentPolicyValue=" ";
					try{
						// The elapsed lookup time is added to totalPolicyRetreiveTime only when
						// getProperty returns normally.
						long startPolicy = System.currentTimeMillis();
						currentPolicyValue= smmIntf.getProperty(subscriber.getName(),newProperty.getPropertyKey());
						long endPolicy = System.currentTimeMillis();
						totalPolicyRetreiveTime += (endPolicy - startPolicy);
					}catch (Exception ex){
						log.trace(1, CLASS_NAME, "Did not find current package for "+subscriber.getName());
					}
					if (property.getIgnorePolicyList().contains(currentPolicyValue)){
						pkgIdFlag =false;
					}
				}
			}
			if(pkgIdFlag){
				subscriber.setProperty(newProperty);
				log.trace(1, CLASS_NAME, "found property " + newProperty.debugToString() + " for " + subscriber.getName());
			}
			return true;
		}else{
			// With no property built, the method succeeds when login without a policy is allowed
			// or when none of the configured attributes were in the packet. Only present but
			// unmappable values log an error and return false.
			if(property.isAllowLoginWithNoPolicy()){
				log.trace(1, CLASS_NAME, "determinePolicy: Allow login with no policy mapping identified for " + property.getPropertyKey());
				return true;
			}else if(!attributeExist){
				log.trace(1, CLASS_NAME, "determinePolicy: Allow login with no attribute value exist for " + property.getPropertyKey());
				return true;
			}
			UserLog.error("RADIUS",
						  UserLogMessages.get("RadiusListener.retrievePropertyError",
											  new String[]{subscriber.getName(),
											  manipualtionRes,
											  property.getPropertyKey()}));

			return false;
		}
	}



	/**
	 * Returns the Acct-Status-Type value, or -1 when the attribute is absent or cannot be read as
	 * an integer.
	 */
	private int getAccountingStaus(AttributeList list){
		int type = -1;

		// Acct-Status-Type
		if (list.exists(40))
		{
			try{
				type = list.getInt(40);
			} catch(ArrayIndexOutOfBoundsException e) {
				return -1;
			}
		}
		return type;
	}

	/**
	 * Linear scan of the NAS's pending records that returns the first one whose address and VPN
	 * match, or null when the NAS has no list or nothing matches.
	 */
	private SubscriberRecord getSubscriberByIp(long ip, String vpn, NasRecord nas) {
		Vector subscribers = nas.getAllSubscribers();
		if (subscribers == null) {
			return null;
		}

		SubscriberRecord subscriber;
		int subscribersSize = subscribers.size();

		for (int i=0; i< subscribersSize; ++i) {
			subscriber = (SubscriberRecord)subscribers.elementAt(i);
			if (subscriber.equalsIp(ip, vpn)) {
				return subscriber;
			}
		}

		return null;
	}

	/**
	 * Deregisters with the handle saved by init and then closes the counters; it always returns
	 * true.
	 */
	public boolean clear(ProxyListenerReg proxyEngine) {
		proxyEngine.removeProxyEngineListener(handle);
		totalAccessRequests.close();
		totalAccessReject.close();
		totalAccessAccept.close();
		totalCoARequest.close();
		totalAccountingRequestStart.close();
		totalAccountingRequestInterim.close();
		totalAccountingRequestStop.close();
		totalAccountingRequest.close();
		totalCoARequest.close();
		totalAgingEvent.close();
		totalFailedLogin.close();
		totalLogin.close();
		totalLogout.close();

		totalIPv6Login.close();
		totalIPv6Logout.close();
		totalFailedLogout.close();
		return true;
	}

	// Increase the number of Radius Access Request by one
	private synchronized void incAccessRequestsCnt() {
		// These increment helpers are synchronized on the engine instance, so callbacks running on
		// different threads take turns updating the counters.
		totalAccessRequests.increaseCount();
	}

	// Increase the number of Radius Access Reject by one
	private synchronized void incAccessRejectCnt() {
		totalAccessReject.increaseCount();
	}

	// Increase the number of Radius Access Accept by one
	private synchronized void incAccessAcceptCnt() {
		totalAccessAccept.increaseCount();
	}

	// Increase the number of Radius Accounting Request(Start) by one
	private synchronized void incAccountingRequestStartCnt() {
		totalAccountingRequestStart.increaseCount();
	}

	// Increase the number of Radius Accounting Request(Interim) by one
	private synchronized void incAccountingRequestInterimCnt() {
		totalAccountingRequestInterim.increaseCount();
	}

	// Increase the number of Radius Accounting Request(Stop) by one
	private synchronized void incAccountingRequestStopCnt() {
		totalAccountingRequestStop.increaseCount();
	}

	// Increase the number of Radius Accounting Request by one
	private synchronized void incAccountingRequestCnt() {
		totalAccountingRequest.increaseCount();
	}

	// Increase the number of Radius CoA Request by one
	private synchronized void incCoARequestCnt() {
		totalCoARequest.increaseCount();
	}

	// Increase the number of aging events by one
	private synchronized void incAgingEventCnt() {
		totalAgingEvent.increaseCount();
	}

	// Increase the number of failed login by one
	private synchronized void incFailedLoginCnt() {
		totalFailedLogin.increaseCount();
	}

	// Increase the number of failed logouts by one
	private synchronized void incFailedLogoutCnt() {
		totalFailedLogout.increaseCount();
	}
	// Increase the number of login by one
	private synchronized void incLoginCnt() {
		totalLogin.increaseCount();
	}
	// Increase the number of logout by one
	private synchronized void incLogoutCnt() {
		totalLogout.increaseCount();
	}

	// Increase the number of IPv6 logins by one
	private synchronized void incIPv6LoginCnt() {
		totalIPv6Login.increaseCount();
	}

	// Increase the number of IPv6 logouts by one
	private synchronized void incIPv6LogoutCnt(){
		totalIPv6Logout.increaseCount();
	}


	/**
	 * Chooses the domain in this order: the NAS named by the NAS-Identifier attribute, then the
	 * NAS whose address matches NAS-IP-Address, then the NAS the packet came from. An identifier
	 * that names no known NAS falls through to the address check.
	 */
	private String getDomain(AttributeList list, NasRecord nas) {
		NasRecord selectedNas = null;
		InetAddress addr = null;
		Database db = dbFactory.getDatabase();

		// NAS-Identifier
		if (list.exists(32)) {
			if ((selectedNas = db.getNas(list.getStringAttribute(32)))!= null) {
				return selectedNas.getDomain();
			}
		}
		// NAS-IP-Address
		if (list.exists(4)) {
			addr = list.getIPAttribute(4);
			if (addr != null) {
				if ((selectedNas = db.getNasByIp(addr.getHostAddress())) != null) {
					return selectedNas.getDomain();
				}
			}
		}
		return nas.getDomain();
	}



	/**
	 * Holds only one listener, replacing any earlier one, and always returns 1 as its handle.
	 */
	public int setLoginProxyEngineListener(ExtProxyEngineListener listener){
		this.loginProxyEngineListener = listener;
		return 1;
	}

	/**
	 * Ignores the handle and clears the single slot, whatever listener it holds.
	 */
	public void removeLoginProxyEngineListener(int handle){
		this.loginProxyEngineListener = null;
	}

}
