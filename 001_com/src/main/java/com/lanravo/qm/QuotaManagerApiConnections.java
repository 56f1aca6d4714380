package com.lanravo.qm;

import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lanravo.api.sce.OperationArguments;
import com.lanravo.api.sce.OperationException;
import com.lanravo.api.sce.OperationResultHandler;
import com.lanravo.api.sce.QuotaListenerEx;
import com.lanravo.api.sce.SCESubscriberApi;
import com.lanravo.api.sce.prpc.PRPC_SCESubscriberApi;
import com.lanravo.common.Quota;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * This class manages SCESubscriberApi objects. Each API is identified by the
 * connected SCE IP.
 *
 */

public class QuotaManagerApiConnections {

	/** Auto reconnection works with 15 seconds intervals */
	public static final long AUTO_RECONNECT_INTERVAL = 15000;

	/**
	 * The static fields are overwritten by each construction, so getQuotaMbean and getMbeanServer
	 * reflect the latest instance.
	 */
	public QuotaManagerApiConnections(MBeanServer mbs, QuotaManagerMBean qm) {
		mbeanServer = mbs;
		qmMbean = qm;
	}

	/**
	 * Create and register an SCESubscriberApi to an SCE.
	 *
	 * @param sceIP the IP of the SCE to connect to.
	 */
	public synchronized void createApi(String sceIP) {
		// At most one API per SCE address; a second call for the same address is logged and
		// ignored.
		if (apiHashMap.containsKey(sceIP)) {
			logcat.info("createApi: cannot create API to " + sceIP + " because it is already exist");
			return;
		}

		try {
			// Create the API with auto reconnect
			// the reconnect interval is hourd coded to be 15 seconds
			SCESubscriberApi api = new PRPC_SCESubscriberApi("QuotaManager-" + sceIP, sceIP, AUTO_RECONNECT_INTERVAL);
			QuotaListenerEx listener = new QuotaManagerListener(qmMbean, api, sceIP, qmMbean.getConfiguraion(), mbeanServer);
			api.registerQuotaListener(listener);
			// Map value layout is {api, listener}; other methods read val[0] and val[1] by
			// position.
			Object[] val = new Object[]{api, listener};
			apiHashMap.put(sceIP, val);
		} catch (UnknownHostException ex) {
			logcat.error("host " + sceIP + " cannot be reached");
		} catch (Exception ex) {
			logcat.error("exception caught" + ex.getMessage(), ex);
		}

	}

	/**
	 * This method destroys the connection. It does so in a thread in order
	 * to avoid possible delayes in disconnection.
	 *
	 * @param sceIP the IP of the SCE
	 */
	public void destroyApi(String sceIP) {
		SCESubscriberApi api = null;
		QuotaManagerListener listener = null;

		synchronized (this) {
			// Removing under the lock ensures only one caller proceeds with teardown for a given
			// entry.
			Object[] val = (Object[]) apiHashMap.remove(sceIP);
			if (val == null) {
				logcat.info("destroyApi: cannot destroy API to " + sceIP + " because it does not exist");
				return;
			}
			api = (SCESubscriberApi) val[0];
			listener = (QuotaManagerListener) val[1];
		}
		// close the listener (no need for old notifications to refer the MBean)
		if (listener != null)
			listener.close();

		// Unregister and disconnect run on a separate thread so the caller does not block on the
		// network.
		Thread terminator = new Thread(new ApiTerminator(api, sceIP));
		terminator.start();
	}

	/**
	 * Runs the blocking teardown of one API on its own thread.
	 */
	class ApiTerminator implements Runnable {
		String sceIP = null;
		SCESubscriberApi api = null;

		ApiTerminator(SCESubscriberApi _api, String _sceIP) {
			api = _api;
			sceIP = _sceIP;
		}

		public void run() {
			destroyApi(api, sceIP);
		}
	}

	/**
	 * This methid unregisters the quota listener and disconnects
	 * the API connection.
	 *
	 * @param api
	 * @param sceIP the IP of the SCE
	 */
	protected void destroyApi(SCESubscriberApi api, String sceIP) {
		if (api != null) {
			try {
				// Unregistering is only tried when connected; disconnect is attempted regardless,
				// each failure logged separately.
				if (api.isConnected())
					api.unregisterQuotaListener();
			} catch (Exception ex) {
				logcat.error("exception caught when trying to unregister quota listener from " + sceIP, ex);
			}

			try {
				api.disconnect();
			} catch (Exception ex) {
				logcat.error("exception caught while disconnecting from " + sceIP, ex);
			}

		}
	}

	/**
	 * This inner interface is used to implement command on an SCE API.
	 */

	interface ApiCommand {
		public void execute(SCESubscriberApi api)
				throws Exception;
	}; /*ApiCommand*/


	/**
	 * This method takes a command and runs it on every API.
	 * Each API is picked under the lock, and the command is executed
	 * outside of it; APIs that were already processed are skipped.
	 *
	 * @param cmd     the command to run on the API.
	 * @param cmdName the name of the operation for logging purposes
	 */
	private void doAll(ApiCommand cmd, String cmdName) {
		// Each pass picks one unprocessed API under the lock and runs the command outside it, so
		// slow network calls do not hold the lock; entries added meanwhile are also picked up.
		boolean hasMore = true;
		HashSet doneList = new HashSet();
		while (hasMore) {
			String sceIP = "N/A";
			PRPC_SCESubscriberApi api = null;
			synchronized (this) {
				Iterator iter = apiHashMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					sceIP = (String) entry.getKey();
					Object[] val = (Object[]) entry.getValue();
					api = (PRPC_SCESubscriberApi) val[0];
					// Progress is tracked by API object, so a replaced entry for the same address
					// is processed again.
					if (!doneList.contains(api)) {
						doneList.add(api);
						break;
					} else {
						api = null;
					}
				}
			}
			// No unprocessed entry was found, which ends the loop.
			if (api == null) {
				hasMore = false;
				continue;
			}
			try {
				cmd.execute(api);
			} catch (Exception ex) {
				logcat.error("exception caught while executing operation " + cmdName + " on " + sceIP, ex);
			}
		}
	}

	/**
	 * This method connects to all entries in the hash map.
	 */

	public void connectAll() {
		// connect might take a long time - need to run on a different thread
		new Thread() {
			public void run() {
				QuotaManagerApiConnections.this.doAll(new ApiCommand() {
					public void execute(SCESubscriberApi api)
							throws Exception {
						if (!api.isConnected())
							api.connect();
					}
				}, "connect");
			}
		}.start();
	}

	/**
	 * This method calls disconnect for all entries in the hash map.
	 */

	public void disconnectAll() {
		// Unlike connectAll, this runs on the calling thread and returns after every API is
		// handled.
		doAll(new ApiCommand() {
			public void execute(SCESubscriberApi api)
					throws Exception {
				if (api.isConnected())
					api.disconnect();
			}
		}, "disconnect");
	}

	/**
	 * Return the quota manager mbean
	 *
	 * @return the quota manager mbean
	 */
	public static QuotaManagerMBean getQuotaMbean() {
		return qmMbean;
	}

	/**
	 * @return the mbeanServer
	 */
	public static MBeanServer getMbeanServer() {
		return mbeanServer;
	}

	/**
	 * Checks if the given SCE Ip exist in the system
	 *
	 * @param sceIp the IP of the SCE
	 * @return true if exist, otherwise false.
	 */
	public boolean isExist(String sceIp) {
		return apiHashMap.containsKey(sceIp);
	}

	/**
	 * Returns all SCE Ips in the system
	 *
	 * @return String array of all SCE Ips in system
	 */

	public String[] getAllSceIps() {
		// Reads the map without the lock.
		return (String[]) apiHashMap.keySet().toArray(new String[apiHashMap.size()]);
	}

	/**
	 * Performs get quota status on the API of the given SCE.
	 *
	 * @param subName         subscriber name
	 * @param quota           quota
	 * @param sceIp           sce ip, must be a valid one
	 * @param waitForResult   specify if to wait for result or not
	 * @return response for the get quota status
	 * @throws Exception
	 */
	public String getQuotaStatus(String subName, Quota quota, long sceIp, boolean waitForResult)
			throws Exception {
		// The address is stored as a long; 0 is reported as a subscriber with no SCE mapping.
		Object[] val = (Object[]) apiHashMap.get(IPUtilities.ipLongToString(sceIp));
		if (val == null) {
			if (sceIp == 0)
				return ("Subscriber " + subName + " is currently not mapped to any SCE");
			else
				return ("Subscriber " + subName + ": SCE " + IPUtilities.ipLongToString(sceIp) +
				                " does not exist in configuration");
		}

		GetQuotaStatusResultHandler resultHandler = null;
		// A null handler is passed when not waiting, and null is returned right after sending.
		if (waitForResult)
			resultHandler = new GetQuotaStatusResultHandler();

		// send getQuotaStatus to the api
		SCESubscriberApi api = (SCESubscriberApi) val[0];
		api.getQuotaStatus(subName, quota, resultHandler);

		if (!waitForResult)
			return null;

		// wait for the result - at most 30 seconds
		resultHandler.waitForResponse(GET_QUOTA_STATUS_WAIT_TIME);

		// can analyze the result
		if (!resultHandler.gotSuccessResult && !resultHandler.gotFailureResult) {
			return ("Quota status was not sent from SCE (timeout occured)");
		} else if (resultHandler.gotSuccessResult) {
			return ("Quota status was sent from SCE");
		} else {
			return ("Quota status was not sent from SCE - check user log for details");
		}

	}

	/**
	 * Got call back for Quota Status API. Note that this is the API that the quota status
	 * will return.
	 */

	static class GetQuotaStatusResultHandler
			implements OperationResultHandler {
		/**
		 * Handler for the result
		 */
		public synchronized void handleOperationResult(Object[] result,
		                                               OperationArguments handback) {
			String subscriberID = (String) handback.getArgument("subscriberID");
			if (subscriberID == null) {
				logcat.error("handleOperationResult: subscriberID is null");
				return;
			}

			// Element 0 of the result holds the error; null means success.
			OperationException ex = (OperationException) result[0];

			if (ex == null) {
				String msg = UserLogMessages.get("QuotaManager.getQuotaStatusSuccess", new String[]{subscriberID});
				UserLog.info(UserLogMessages.getCategory(), msg);

				gotSuccessResult = true;
			} else {
				String msg = UserLogMessages.get("QuotaManager.getQuotaStatusFailure", new String[]{subscriberID, ex.getMessage()});
				UserLog.info(UserLogMessages.getCategory(), msg);
				logcat.error(ex, ex);

				gotFailureResult = true;
			}

			// Wakes waitForResponse; the flags are set under the same lock before this.
			notifyAll();
		}

		/**
		 * Wait for response
		 */
		public synchronized void waitForResponse(long timeout)
				throws InterruptedException {
			wait(timeout);
		}

		boolean gotSuccessResult = false;
		boolean gotFailureResult = false;

	} /*GetQuotaStatusResultHandler*/


	/**
	 * Returns the connection state of the API for the given SCE Ip as a String.
	 *
	 * @param sceIP ip of the connected SCE
	 * @return String describing the connection state of the API, or an empty String if there is none
	 */

	public synchronized String getAsStringArray(String sceIP) {
		Object[] val = (Object[]) apiHashMap.get(sceIP);
		if (val == null)
			return "";

		SCESubscriberApi api = (SCESubscriberApi) val[0];

		StringBuffer msg = new StringBuffer("(");
		msg.append(sceIP);
		msg.append(") : ");
		if (api.isConnected()) {
			msg.append("connected");
		} else {
			msg.append("not connected");
		}

		return msg.toString();
	}

	/**
	 * Method which enables or disables the addon attribute of the package sent to SCEs
	 *
	 * @param addOnEnabled true for enabled otherwise false
	 */
	public void setAddOnPackage(boolean addOnEnabled) {
		// Every SCE is assumed to share the add-on setting of the first one, which decides whether
		// all are updated.
		String[] sceIps = new String[apiHashMap.size()];
		sceIps = getAllSceIps();
		// nothing to update when no SCE is configured
		if (sceIps.length == 0)
			return;
		PRPC_SCESubscriberApi api = null;
		Object[] val = (Object[]) apiHashMap.get(sceIps[0]);
		api = (PRPC_SCESubscriberApi) val[0];
		if (addOnEnabled != api.isAddonPackageEnabled()) {
			for (int length = 0; length < sceIps.length; length++) {
				val = (Object[]) apiHashMap.get(sceIps[length]);
				api = (PRPC_SCESubscriberApi) val[0];
				api.setAddonPackageEnabled(addOnEnabled);
			}
		}
	}

	protected HashMap apiHashMap = new HashMap();

	private static MBeanServer mbeanServer = null;
	private static QuotaManagerMBean qmMbean = null;
	/**
	 * The wait time for the get quota status result
	 */
	private static final long GET_QUOTA_STATUS_WAIT_TIME = 30000;

	/**
	 * @return the apiHashMap
	 */
	public final HashMap getApiHashMap() {
		return apiHashMap;
	}

	/**
	 * @param apiHashMap the apiHashMap to set
	 */
	public final void setApiHashMap(HashMap apiHashMap) {
		this.apiHashMap = apiHashMap;
	}

	private static Logger logcat = Logger.getLogger(QuotaManagerApiConnections.class);

} /*QuotaManagerApiConnections*/
