package com.lorsaza.management.smm;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lanravo.qm.QuotaManagerApiConnections;
import com.lanravo.qm.QuotaManagerListener;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * Queues login-with-quota messages and sends the quota updates to the SCEs
 * from a worker thread.
 */
public class LogonOperationWithQuota {

	private static Logger logcat = Logger.getLogger(LogonOperationWithQuota.class);

	/* param0 - name of the subscriber */
	public static final int SUB_ID_INDEX = 0;

	/* param1 - id of the package */
	public static final int PACKAGE_ID_INDEX = 1;

	/* param2 - name of the sce from which login had arrived */
	public static final int SCE_NAME_INDEX = 2;

	/* push mode data length  */
	public static final int PUSH_MODE_DATA_LENGTH = 2;

	/* pull mode data length */
	public static final int PULL_MODE_DATA_LENGTH = 3;

	/* Name of the Thread */
	public static final String LOGIN_WITH_QUOTA_THREAD_NAME = "login_with_quota_thread";

	/* QuotaListener  */
	private static QuotaManagerListener qmListener;

	/* QuotaApiConnections */
	private static QuotaManagerApiConnections apiConnect;

	/* SceIps belonging to all SCE */
	private static String existingSceIps[];
	private static ArrayList<QuotaManagerListener> listener = new ArrayList<QuotaManagerListener>();

	/* blocking queue for login messages*/
	static ArrayBlockingQueue loginMessageQueue;
	/* Thread pool executor for quota thread */
	public static ThreadPoolExecutor quotaThread;

	// need this mbeanServer so we can invoke operations
	private static MBeanServer mbeanServer;

	/**
	 * Gets the Quota api registry and gets the quota listener instance.
	 */
	public static void setApiConnection( ) {
		// The MBean server must be set before any call to isSceIPExists, which invokes through it;
		// calling a push send before this method leaves it unset.
		mbeanServer = QuotaManagerApiConnections.getMbeanServer();
		apiConnect = QuotaManagerApiConnections.getQuotaMbean().getApiConnections();
		// The listener list is filled in the same order as existingSceIps, so listener index i
		// always belongs to existingSceIps[i]; sendQuotaUpdateToScePush relies on that pairing.
		existingSceIps = apiConnect.getAllSceIps();
		listener.clear();
		for (int i = 0; i < existingSceIps.length; i++) {
			// Each map value is an Object array whose element 1 is the quota listener for that SCE
			// IP; an IP with no entry here gives a NullPointerException.
			Object obj[]= (Object[]) apiConnect.getApiHashMap().get(existingSceIps[i]);
			listener.add( (QuotaManagerListener) obj[1]);
		}
		// Each call builds a new queue and a new executor with its own worker; the old executor is
		// not shut down here, so repeated calls leave earlier workers blocked on the old queue.
		new LogonOperationWithQuota();
	}

	/**
	 * Sending quota info to a particular SCE.
	 * @param subname Name of the subscriber.
	 * @param packageId Id of the package.
	 * @param sceName Name of the sce from which the login was originated.
	 * @param quotaProfileName Name of the quota profile attached to the package.
	 */
	public static final void sendQuotaUpdateToScePull(String subname, int packageId, String sceName, String quotaProfileName) {
		// Sends only to the IPs of the SCE the login came from, unlike the push path, which goes
		// to every known SCE.
		String sceIPs[] = QuotaManagerApiConnections.getQuotaMbean().getSceIps(sceName);
		// An SCE name unknown to the quota manager gives null; nothing is sent then.
		if (sceIPs == null) {
			logcat.warn("login-with-quota : SCE " + sceName + " is not configured in the quota manager");
			return;
		}
		for (int i = 0; i < sceIPs.length; i++) {
			Object ob[] = (Object[]) apiConnect.getApiHashMap().get(sceIPs[i]);  
			// The static qmListener field is overwritten on every pass, so it holds only the
			// listener of the most recent send.
			qmListener = (QuotaManagerListener) ob[1];
			qmListener.handleLoginWithQuotaIndication(subname, packageId, quotaProfileName);
		}
	}

	/**
	 * Sending quota info to all the  SCE.
	 * @param subname Name of the subscriber.
	 * @param packageId Id of the package.
	 * @param quotaProfileName Name of the quota profile attached to the package.
	 */
	public static final void sendQuotaUpdateToScePush(String subname, int packageId, String quotaProfileName) {
		// Loops over listener but indexes existingSceIps with the same i, so both must have been
		// filled by the same setApiConnection call.
		for(int i=0; i<listener.size();i++) { 
			// An SCE where the subscriber is already logged in is skipped, so it does not get the
			// quota update a second time.
			if(!isSceIPExists(subname,existingSceIps[i])) {
				listener.get(i).handleLoginWithQuotaIndication(subname, packageId, quotaProfileName);
				if (logcat.isDebugEnabled()) {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("sendQuotaUpdateToScePush is called for subscriber ").append(subname);
					strBuilder.append("with packageID ").append(packageId);
					strBuilder.append("and quota profile name ").append(quotaProfileName);
					logcat.debug(strBuilder.toString());
				}
			}
		}
	}

	/**
	 * Checks if a given sceIP is already connected to the mentioned subscriber.
	 * @param subscriber Subscriber name. 
	 * @param sceip SceIp on which this subscriber was searched for.
	 * @return true if the subscriber is already connected to the given sceip.
	 */
	public static boolean isSceIPExists(String subscriber, String sceip) {
		boolean isExists = false;
		try {
			// Calls checkQuotaSubscriberSceIPs on the SMM MBean by name, with two String
			// arguments. A null Boolean result would throw on unboxing, and that exception is
			// caught below.
			isExists = (Boolean) mbeanServer.invoke(MBeanNames.SMM, "checkQuotaSubscriberSceIPs", new Object[]{subscriber, sceip},
					new String[]{("java.lang.String"), ("java.lang.String")});
		}
		catch (Exception except) {
			// Any failure, including a missing subscriber, leaves isExists false, so the push path
			// still sends the update. Only a missing subscriber is logged.
			if(except instanceof SubscriberDoesNotExistException)
				logcat.info("Could not find quota/sceIP update of subscriber: " + subscriber);
		}
		if (logcat.isDebugEnabled() && isExists) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("Subscriber ").append(subscriber);
			strBuilder.append("already login to ").append(sceip);
			strBuilder.append("hence ignoring the quota update when interim update comes");
			logcat.debug(strBuilder.toString());
		}
		return isExists;
	}

	/**
	 * Constructor. 
	 * Starts the Thread Pool executer for quota thread.
	 * creates Blocking queue for login packets.
	 */
	LogonOperationWithQuota() {
		try {
			// If the size cannot be read the queue stays null, and the executor constructor below
			// then throws.
			loginMessageQueue = new ArrayBlockingQueue(SmmConfig.getLoginWithQuotaQueueSize());
		} catch (Exception e) {
			logcat.warn( e.getMessage(), e);
		}
		// The login queue doubles as the executor's work queue. While the worker runs, the
		// executor never reads from it, so only the loop below consumes it.
		quotaThread = new ThreadPoolExecutor(SmmConfig.getLoginWithQuotaThreadSize(),
				SmmConfig.getLoginWithQuotaThreadSize(),
				SmmConfig.getLoginWithQuotaThreadKeepAliveTime() , TimeUnit.MILLISECONDS, loginMessageQueue);
		// One worker loops forever, taking each message from the queue and waiting out the update
		// interval before sending it.
		quotaThread.submit(new Runnable () {	
			public void run () {
				Thread.currentThread().setName(LOGIN_WITH_QUOTA_THREAD_NAME);
				while(true) {
					// Starts empty, and an interrupted take ends the worker instead of handling a
					// stale message.
					Object dataInQueue[] = new Object[0];
					try {
						dataInQueue = (Object[]) loginMessageQueue.take();
					} catch (InterruptedException e) {
						logcat.warn("login-with-quota : interupted when taking the data from the queue " +
								e.getMessage());
						return;
					}
					if (dataInQueue.length!=0) {
						try {
							// Every message waits this long before sending, and the worker is
							// single, so the delays add up. For example, 5 queued messages at a
							// 2000 ms interval take at least 10 seconds to drain.
							Thread.sleep(SmmConfig.getLoginWithQuotaUpdateInterval());
						} catch (InterruptedException e) {
							logcat.warn("login-with-quota : quota-update-waiting-thread is interupted");
							return;
						}
						// The package id goes through toString and back to an Integer. A package
						// with no configured quota profile gives a null profile name, which is
						// still sent.
						try {
						String quotaProfileName = SmmConfig.getConfiguredPackageToQuota().get(
								new Integer(dataInQueue[PACKAGE_ID_INDEX].toString()));
						// The message length picks the mode: 3 elements (subscriber, package, SCE
						// name) is pull, and 2 elements (subscriber, package) is push. Any other
						// length is taken from the queue and dropped without a send.
						if (dataInQueue.length==PULL_MODE_DATA_LENGTH) {
							sendQuotaUpdateToScePull(dataInQueue[SUB_ID_INDEX].toString(), new Integer(dataInQueue[PACKAGE_ID_INDEX].toString()),
									dataInQueue[SCE_NAME_INDEX].toString(), quotaProfileName);
						}
						if (dataInQueue.length==PUSH_MODE_DATA_LENGTH) {
							sendQuotaUpdateToScePush(dataInQueue[SUB_ID_INDEX].toString(), new Integer(dataInQueue[PACKAGE_ID_INDEX].toString()), quotaProfileName);
						}
						} catch (RuntimeException e) {
							logcat.error("login-with-quota : failed to send quota update", e);
						}
						if (logcat.isDebugEnabled()) {
							logcat.debug("sendQuotaUpdateToSce is called for subscriber "+dataInQueue[SUB_ID_INDEX].toString());
						}
					}
					else {
						logcat.warn("no dataInQueue for subs login-with-quota while running the quotaUpdate operation");
					}
				}
			} });
	}

	/**
	 * Inserts the login msgs to the blocked queue.
	 * @param loginMessage
	 * @return true if the msg has been successfully added to the blocking queue
	 */
	public static boolean insertDataToQueue(Object[] loginMessage) {
		try {
			// Blocks while the queue is full, so a stalled worker holds up every caller that
			// inserts.
			loginMessageQueue.put(loginMessage);
			if (logcat.isDebugEnabled()) {
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("subscriber ").append(loginMessage[SUB_ID_INDEX].toString());
				strBuilder.append("info is updated to queue ");
				logcat.debug(strBuilder.toString());
			}
			return true;
		} catch (InterruptedException e) {
			logcat.error("Failed to insert quota login message ", e);
			return false;
		}
	}

	/**
	 * Returns the index of the first tunable name containing "packageId".
	 * If index could not be found then it returns -1.
	 * @param tunableNames array of data package.
	 * @return index of the package id, or -1
	 */
	public static int getpackageIdIndex(String[] tunableNames) {
		if(tunableNames != null) {
			for(int n=0;n < tunableNames.length; n++) {
				// Matches any name that contains the text, not only an exact match, and a null
				// element throws. For example, {"a","xpackageIdy"} gives 1.
				if(tunableNames[n].contains("packageId"))
					return n;
			}
		}
		return -1;
	}

	/**
	 * Shuts down the Thread Pool executor and
	 * clears the blocking queue.
	 */
	public static void shutDownThread() {
		// Does nothing if setApiConnection was never called. Messages still queued are discarded,
		// not sent.
		if (loginMessageQueue!=null && quotaThread!=null) {
			loginMessageQueue.clear();
			// shutdownNow interrupts the worker, which then leaves its loop.
			quotaThread.shutdownNow();
		}
	}
}
