package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.radiusproxy.theorem.radserver.AccessDropException;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccessRejectException;
import com.lorsaza.management.radiusproxy.theorem.radserver.Attribute;
import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * <p>
 * This is the listener that is called from ScmpRadiusServer when specific events occur. Its not a one to one mapping with the events. The listener has more functionalities than the ScmpRadiusServer.This is the example class. You may extend this class as per your requirement.
 * 
 * <p>
 * This class has complete functionality of the listener. This class may be used as a use case of handling the SCMP messages. It also shows how to manage keepalive and session establishment timers. This class also shows how to handle a subscriber and process
 * the messages received from the session manager. The response messages to be sent back are generated in this class.
 * 
 * </p>
 * 
 * @see com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver.ScmpRadiusServer
 * 
 */
public class ScmpRadiusServerListener implements ServerWithCoaListener {

	public ScmpSubscriber createScmpSubscriber() {
		return new ScmpSubscriber();
	}

	private static Logger logcat = Logger.getLogger(ScmpRadiusServerListener.class);;

	public long queryByIdCnt = 0;
	public long queryByIpCnt = 0;
	public long unknownMsgCnt = 0;
	public long sendAcctCnt = 0;
	public long establishCnt = 0;
	public long disestablishCnt = 0;
	public long keepaliveCnt = 0;
	double peerProtocolVer = 1.0;
	double myProtocolVer = 0.0; // use only if user needs to override myself

	protected boolean isConnected = false;
	protected long lastKaTimeStamp = 0;

	// people are free to use other structure
	protected HashMap subscribersByIp = new HashMap();

	protected HashMap subscribersByName = new HashMap();
	private final ScmpSubscriber dummySub = new ScmpSubscriber();

	public int keepaliveInterval = 20;
	public boolean printDebug = false;

	/**
	 * Check if connection has expired. The return value depends on whether connection has expired or not. If expired it also changes the value of isConnected.
	 * 
	 * @return true if keep alive interval is less than 2*keepaliveInterval. Otherwise false.
	 */
	public boolean isConnected() {
		// Expiry is checked only here, when someone asks. With keepaliveInterval 20 the link drops
		// once more than 40 whole seconds pass after the last keepalive or establish.
		if (isConnected
				&& (((System.currentTimeMillis()) - lastKaTimeStamp) / 1000) > (keepaliveInterval * 2)) {
			isConnected = false;
		}
		return isConnected;
	}

	public double getPeerProtocolVersion() {
		return peerProtocolVer;
	}

	/**
	 * This is a public method. It is not used by any classes in this module. Its just used by application to add subscribers. The IP and guid must have a value for the subscriber to be added.
	 * 
	 * @param sub
	 *            the subscriber
	 * @return true if the subscriber is added. Otherwise false.
	 */
	public synchronized boolean addSubscriber(ScmpSubscriber sub) {
		if (sub == null || sub.guid == null || sub.ip == null)
			return false;

		// Both maps are written here, so a later subscriber with the same ip or guid replaces the
		// earlier one in that map only; the old entry can stay reachable through its other key.
		subscribersByIp.put(sub.ip, sub);
		subscribersByName.put(sub.guid, sub);
		return true;
	}

	/**
	 * This is a public method. It is not used by any classes in this module. Its just used by application to remove subscribers.
	 * 
	 * @param guid
	 *            the name/id of the subscriber to be removed
	 * @return true if the subscriber is removed. Otherwise false.
	 */
	public synchronized boolean removeSubscriber(String guid) {

		if (guid == null)
			return false;

		ScmpSubscriber sub = (ScmpSubscriber) subscribersByName.remove(guid);
		if (sub == null)
			return false;

		// The ip is taken from the removed entry, so the ip map is cleaned up even though the
		// caller gave only the guid.
		subscribersByIp.remove(sub.ip);
		return true;
	}

	/**
	 * Get the subscriber.
	 * 
	 * @param guid
	 *            the name/id of the subscriber
	 * @return Subscriber if found. Otherwise null.
	 */
	public synchronized ScmpSubscriber getSubscriber(String guid) {
		return (ScmpSubscriber) subscribersByName.get(guid);
	}

	/**
	 * Get the subscriber.
	 * 
	 * @param ip
	 *            the IP address of the subscriber
	 * @return Subscriber if found. Otherwise null.
	 */
	public synchronized ScmpSubscriber getSubscriber(byte[] ip) {
		// A null or non-4-byte address becomes Integer 0, so such a lookup finds only a subscriber
		// whose ip is stored as 0.
		return (ScmpSubscriber) subscribersByIp.get(dummySub
				.byteArrayToInt(ip));
	}

	public Attribute[] authGetReturnAttributes(String name, Attribute[] attribute) {
		String cmd = ScmpRadiusServer.getCiscoAvPairValueByPrefix(attribute, "subscriber:command=");
		logcat.debug("cmd is " + cmd);

		if (cmd != null) {
			AttributeList retList = null;

			// Query By Subscriber IP
			if ("subscriber:command=queryByIdentity".compareTo("subscriber:command=" + cmd) == 0) {

				// This branch is the identity (IP) query, and it counts in queryByIpCnt.
				queryByIpCnt++;
				logcat.debug("query by identity key !!!!");

				// attribute 8 is Framed-IP-Address
				byte[] ip = ScmpRadiusServer
						.getAttributeDataByCode(attribute, 8);
				ScmpSubscriber sub = getSubscriber(ip);
				if (sub != null) {
					retList = ScmpRadiusServer.createQueryResponse(sub.guid,
							sub.intToByteArray(sub.ip), sub
									.intToByteArray(sub.mask), sub.packageId,
							sub.monitor, sub.userName, sub.nasPortId,
							sub.callingStationId);
				} else {
					retList = ScmpRadiusServer.createBasicResponse();
					// Error cause 8 is added when no subscriber matches, in both query branches.
					retList.addAttribute(ScmpRadiusServer
							.createErrorCause(8, peerProtocolVer));
				}

			}
			// Query By Session Id
			else if ("subscriber:command=queryBySessionId".compareTo("subscriber:command=" + cmd) == 0) {

				queryByIdCnt++;
				logcat.debug("query by session Id !!!!");

				String guid = ScmpRadiusServer.getCiscoAvPairValueByPrefix(
						attribute, "session-guid=");
				ScmpSubscriber sub = getSubscriber(guid);
				if (sub != null) {
					retList = ScmpRadiusServer.createQueryResponse(sub.guid,
							sub.intToByteArray(sub.ip), sub
									.intToByteArray(sub.mask), sub.packageId,
							sub.monitor, sub.userName, sub.nasPortId,
							sub.callingStationId);
				} else {
					retList = ScmpRadiusServer.createBasicResponse();
					retList.addAttribute(ScmpRadiusServer
							.createErrorCause(8, peerProtocolVer));
				}

			} else {

				unknownMsgCnt++;
				logcat.debug("?????? !!!!");
				retList = new AttributeList();

			}

			// printDebug logs the request attributes, not the response.
			if (printDebug)
				logcat.info(ScmpRadiusServer
						.attributesToString(attribute));
			// Unknown commands return an empty array, not null; null comes back only when there is
			// no command at all.
			return retList.getAttributes();

		} else {

			unknownMsgCnt++;
			return null;
		}

	}

	/**
	 * Empty implementation.
	 * 
	 */
	public void authCheckAttributes(String name, Attribute[] list, byte[] secret,
			byte[] authenticator) throws AccessRejectException,
			AccessDropException {
	}

	public Attribute[] acctGetReturnAttributes(String name, Attribute[] attribute) {
		String cmd = ScmpRadiusServer.getCiscoAvPairValueByPrefix(attribute, "subscriber:command=");
		logcat.debug("cmd is " + cmd);

		if (cmd != null) {
			AttributeList retList = null;

			// Establish
			if ("subscriber:command=establish".compareTo("subscriber:command=" + cmd) == 0) {

				establishCnt++;
				// The timestamp is set before isConnected, so a concurrent isConnected() cannot
				// expire the new session at once with an old timestamp.
				lastKaTimeStamp = System.currentTimeMillis();

				String versionStr = ScmpRadiusServer.getCiscoAvPairValueByPrefix(attribute, "epd:protocolVersion=");

				// Reset to 1.0 first, so a missing or unparsable version leaves 1.0 and not the
				// previous peer's value.
				peerProtocolVer = 1.0;
				try {
					peerProtocolVer = Double.parseDouble(versionStr);
				} catch (Exception e) {
					logcat.warn(versionStr, e);
				}

				isConnected = true;
				logcat.debug("connected !!!! " + peerProtocolVer);

				// myProtocolVer of 0.0 means "echo the peer's version"; any other value overrides
				// it.
				retList = ScmpRadiusServer.createEstablishPeeringResponse(
						keepaliveInterval,
						myProtocolVer == 0.0 ? peerProtocolVer
								: myProtocolVer);

			}
			// Keep alive
			else if ("subscriber:command=keepalive".compareTo("subscriber:command=" + cmd) == 0) {
				keepaliveCnt++;
				// isConnected() may flip the state to false here, so a late keepalive gets error
				// cause 4 and never revives the session; only establish does that.
				if (!isConnected()) {
					retList = ScmpRadiusServer.createBasicResponse();
					retList.addAttribute(ScmpRadiusServer.createErrorCause(
							4, peerProtocolVer));
				} else {
					lastKaTimeStamp = System.currentTimeMillis();
					logcat.debug("KA !!!!");
					retList = ScmpRadiusServer.createKeepAliveResponse();

				}
			}
			// Disestablish
			else if ("subscriber:command=disestablish".compareTo("subscriber:command=" + cmd) == 0) {

				disestablishCnt++;
				logcat.debug("Disconnected !!!!");
				isConnected = false;

				retList = ScmpRadiusServer.createBasicResponse();

			}
			// Accounting
			else if ("subscriber:command=sendAcct".compareTo("subscriber:command=" + cmd) == 0) {

				sendAcctCnt++;
				logcat.debug("Accounting !!!!");

				String guid = ScmpRadiusServer.getCiscoAvPairValueByPrefix(attribute, "session-guid=");
				// A missing session-guid is passed through as null.
				retList = ScmpRadiusServer.createSendAcctResponse(guid);

			} else {

				unknownMsgCnt++;
				logcat.debug("?????? !!!!");
				retList = new AttributeList();

			}

			if (printDebug)
				logcat.info(ScmpRadiusServer
						.attributesToString(attribute));
			return retList.getAttributes();

		} else {

			unknownMsgCnt++;
			return null;
		}

	}

}
