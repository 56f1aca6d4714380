/*
 * Routes incoming encoded IPDR records to the data engine. When samisFiltering is on, a record
 * qualifies if it carries a service-flow channel set and its RecType appears in the interim or
 * login type strings of IPDRLegMBean. Qualifying records are buffered per CMTS address for
 * samisPeriodic milliseconds, keeping one record per service direction and CM MAC pair: the one
 * with the latest RecCreationTime. A thread per CMTS window then hands the kept records to
 * internalHandle. Non-qualifying records go straight to internalHandle, and with filtering off
 * each record is queued to a per-CMTS IPDRThread created on first sight. The exporterListMap lock
 * guards both CMTSMap and exporterListMap.
 */
package com.lorsaza.management.leg.ipdr;

import com.lorsaza.management.framework.ipdr.api.IPDRMessageNotifier;
import com.lorsaza.management.framework.ipdr.data.EncodedIPDRData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

public class IPDRDataObserver implements Observer {

	private IPDRMessageNotifier ov = null;
	private EncodedIPDRData ipdrData = null;
	private IPDRDataEngine dataEngine = null;
	private static Logger logcat = Logger.getLogger(IPDRDataObserver.class);
	private boolean samisFiltering;
	/**
	 * Milliseconds added to the current time to set the end of a CMTS collection window.
	 */
	private long samisPeriodic;
	/**
	 * Capacity given to the queue of every IPDRThread this observer creates.
	 */
	private int queueSize;

	private final String SVC_FLOW_CHANNEL_SET = "ServiceFlowChSet";
	private final String REC_TYPE = "RecType";
	public static final String CM_MAC_ADDRESS = "CmMacAddr";
	private static final String CMTS_IP = "CmtsIpv4Addr";
	private static final String SVC_DIRECTION = "ServiceDirection";
	/**
	 * Maps a CMTS address to its window deadline in epoch milliseconds; an entry means a window is
	 * open, and it is read and written only under the exporterListMap lock.
	 */
	HashMap<String,Long> CMTSMap = new HashMap<String, Long>();
	/**
	 * Refers to the buffer of the most recently opened window; each window's own buffer is reached
	 * through exporterListMap.
	 */
	HashMap tempIPDRFieldsMap;
	/*
	 * This map contains the CMTS IP address as a key & a HashMap of IPDR
	 * records (keyed by service direction and CM MAC address) as value
	 */
	 	HashMap<String,HashMap> exporterListMap = new HashMap<String,HashMap>();
		/**
		 * Parses RecCreationTime values; every parse happens while the exporterListMap lock is
		 * held.
		 */
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
	
	/**
	 * One IPDRThread per CMTS address, added lazily in the non-filtering branch.
	 */
	HashMap ipdrThreadMap = new HashMap();
	
	/**
	 * Sets only the notifier, so dataEngine stays null, filtering false and queue size 0.
	 */
	public IPDRDataObserver(IPDRMessageNotifier messageNotif) {
		this.ov = messageNotif;
	}

	/**
	 * The int samisPeriodic is widened to the long field.
	 */
	public IPDRDataObserver(IPDRMessageNotifier messNotif,
			IPDRDataEngine ipdrEngine, boolean samisFiltering,
			int samisPeriodic, int queueSize) {
		this.ov = messNotif;
		this.dataEngine = ipdrEngine;
		this.samisFiltering = samisFiltering;
		this.samisPeriodic = samisPeriodic;
		this.queueSize = queueSize;
	}

	public void update(EncodedIPDRData data) {

		// Works on a shallow copy of the field map, so a buffered record does not see later
		// changes to the source map.
		final HashMap ipdrMap = new HashMap(data.getFieldMap());
		if (samisFiltering) {
			final String strRecType = (String) ipdrMap.get(REC_TYPE);
			// An empty type string disables that side of the test, and contains is a substring
			// check, e.g. a loginRecType of "1,4" matches RecType "4".
			if (ipdrMap.containsKey(SVC_FLOW_CHANNEL_SET)
					&& ((IPDRLegMBean.interimRecType.length() > 0 && IPDRLegMBean.interimRecType
							.contains(strRecType)) || (IPDRLegMBean.loginRecType
							.length() > 0 && IPDRLegMBean.loginRecType
							.contains(strRecType)))) {
				// The lock covers the whole check-and-insert, so opening a window and inserting
				// into it cannot interleave with a timer thread closing it.
				synchronized (exporterListMap) {
				String CmtsIpv4Addr = (String) ipdrMap.get(CMTS_IP);
				/*
				 * If CMTS is not present in CMTSMap, creates new Thread and
				 * inserts in exporterListMap And also, put CMTS and store it as
				 * a key in CMTSMap and store time + samisperiodic time as a
				 * value
				 */
				if (!CMTSMap.containsKey(CmtsIpv4Addr)) {
					tempIPDRFieldsMap = new HashMap();
					exporterListMap.put(CmtsIpv4Addr, tempIPDRFieldsMap);
					// For example, now = 1,000,000 ms and samisPeriodic = 60,000 gives a deadline
					// of 1,060,000.
					final long time = System.currentTimeMillis()
							+ samisPeriodic;
					CMTSMap.put(CmtsIpv4Addr, time);
					// The thread is named after the CMTS address; the else branch is not taken for
					// the record that opened the window, so this thread stores that record itself.
					Thread timer = new Thread(CmtsIpv4Addr) {
						public void run() {

							logcat.debug("***New Thread "
									+ Thread.currentThread().getName()
									+ " is created for the CMTS "
									+ CmtsIpv4Addr + " at "
									+ System.currentTimeMillis());
							// The flag makes the opening record be stored once, while the loop
							// keeps the thread alive until the deadline.
							boolean flag = false;
							/*
							 * Here, until the collection period of the CMTS
							 * has passed, inserts the record into HashMap
							 * depending upon RecCreationTime
							 */
							while (System.currentTimeMillis() <= time) {

								if (!flag) {
									synchronized (exporterListMap) {

									String strCMMacAddr = (String) ipdrMap
											.get(CM_MAC_ADDRESS);
									String strSvcDirection = (String) ipdrMap
											.get(SVC_DIRECTION);
									// Buffer keys join direction and MAC with an underscore, e.g.
									// direction "2" and MAC "m1" give "2_m1".
									HashMap tempipdrMap = (HashMap) exporterListMap
											.get(CmtsIpv4Addr).get(
													strSvcDirection + "_"
															+ strCMMacAddr);
									if (tempipdrMap != null) {

										String strRecCreationTime = (String) ipdrMap
												.get("RecCreationTime");
										String strTempRecCreationTime = (String) tempipdrMap
												.get("RecCreationTime");
										try {
											Date d1 = simpleDateFormat
													.parse(strRecCreationTime);
											Date d2 = simpleDateFormat
													.parse(strTempRecCreationTime);
											// Because ties also replace, a record with an equal
											// creation time overwrites the stored one.
											if (d1.compareTo(d2) >= 0)
												exporterListMap.get(
														CmtsIpv4Addr).put(
														(strSvcDirection + "_" + strCMMacAddr),
														ipdrMap);
										} catch (ParseException ex) {
											// On a parse failure the already stored record is
											// kept.
											logcat
													.error("Parse Exception - "
															+ ex);
										}

									} else
										exporterListMap.get(CmtsIpv4Addr).put(
												(strSvcDirection + "_" + strCMMacAddr),
												ipdrMap);
									flag = true;
									}
								}
							}

							/*
							 * sends the all the records(HashMap) corresponding
							 * to particular CMTS to the data engine at the end of
							 * time and removes perticular CMTS from CMTSMap
							 */
							logcat
									.debug("Before passing messages to internal handle for CMTS "
											+ CmtsIpv4Addr);
							HashMap tempMap;
							// Removing both entries under the lock means a record arriving
							// afterwards opens a fresh window and a new thread.
							synchronized (exporterListMap) {
								tempMap = exporterListMap.remove(CmtsIpv4Addr);
								CMTSMap.remove(CmtsIpv4Addr);
							}
							// The records are handed over outside the lock, so internalHandle does
							// not hold up update().
							Collection coll = tempMap.values();
							Iterator it = coll.iterator();
							while (it.hasNext()) {
								HashMap hm = (HashMap) it.next();
								dataEngine.internalHandle(hm, true,
										samisFiltering);
							}
							logcat
									.debug("After passing messages to internal handle for CMTS "
											+ CmtsIpv4Addr);
							logcat.debug("Size of CMTS " + CmtsIpv4Addr
									+ " is " + tempMap.size());
							logcat.debug("CMTS " + CmtsIpv4Addr
									+ "is removed from CMTSMap");
						}
					};
					timer.start();
				} else {
					/*
					 * If CMTS is already there in CMTSMap , gets time which is
					 * stored in time and if not exceeded inserts records(even
					 * if RecCreationTime duplicate) into its corresponding
					 * HashMap & if exceeds, ignores the records and continues
					 * to the next record
					 */
					long time = CMTSMap.get(CmtsIpv4Addr).longValue();
					// Records that arrive after the deadline, but before the timer thread removes
					// the entry, are dropped.
					if (System.currentTimeMillis() <= time) {
						String strCMMacAddr = (String) ipdrMap
								.get(CM_MAC_ADDRESS);
						String strSvcDirection = (String) ipdrMap
								.get(SVC_DIRECTION);
						HashMap tempipdrMap = (HashMap) (exporterListMap
								.get(CmtsIpv4Addr).get(
										strSvcDirection + "_" + strCMMacAddr));
						// Same replacement rule as in the timer thread: a newer or equal
						// RecCreationTime replaces the stored record.
						if (tempipdrMap != null) {
							String strRecCreationTime = (String) ipdrMap
									.get("RecCreationTime");
							String strTempRecCreationTime = (String) tempipdrMap
									.get("RecCreationTime");

							try {
								Date d1 = simpleDateFormat
										.parse(strRecCreationTime);
								Date d2 = simpleDateFormat
										.parse(strTempRecCreationTime);
								if (d1.compareTo(d2) >= 0) {
									exporterListMap.get(CmtsIpv4Addr).put(
											(strSvcDirection + "_" + strCMMacAddr),
											ipdrMap);
								}
							} catch (ParseException ex) {
								logcat.error("Parse Exception - " + ex);
							}

						} else
							exporterListMap.get(CmtsIpv4Addr).put(
									(strSvcDirection + "_" + strCMMacAddr),
									ipdrMap);
					}
				}
				}
			} else
				dataEngine.internalHandle(ipdrMap, true, samisFiltering);
		} else {
			String CmtsIpv4Addr = (String) ipdrMap.get(CMTS_IP);
			// An existing worker gets the record, and insertDataToQueue blocks while that worker's
			// queue is full.
			if(ipdrThreadMap != null && ipdrThreadMap.containsKey(CmtsIpv4Addr)){
				IPDRThread ipdrThread = (IPDRThread) ipdrThreadMap.get(CmtsIpv4Addr);
				try {
					ipdrThread.insertDataToQueue(ipdrMap);
				}catch(Exception e){
					logcat.warn(e.getMessage(),e);
				}
			}
			else{
				// The first record from a CMTS creates and starts a worker named "IPDR-" plus the
				// address.
				IPDRThread ipdrThread = new IPDRThread("IPDR-"+CmtsIpv4Addr, dataEngine, queueSize);
				ipdrThreadMap.put(CmtsIpv4Addr, ipdrThread);
				ipdrThread.insertDataToQueue(ipdrMap);
			}
		}

	}


	/**
	 * This generic Observer callback only prints a separator; records arrive through the typed
	 * update overload.
	 */
	public void update(Observable o, Object arg) {
		System.out.println("--------------------------");
	}

}
