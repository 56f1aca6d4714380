package com.lorsaza.management.framework.agent;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class provides the ability to view all statistics information
 * in one central location.
 */
public class Statistics {

	/**
	 * This is a lazily created singleton. The whole check runs under the class lock, so only one
	 * instance is ever built, even when several threads call at once.
	 */
	public static Statistics getInstance() {
		synchronized (Statistics.class) {

			if (statisticsInstance == null) {
				if (statisticsInstance == null) {
					statisticsInstance = new Statistics();

				}
			}
		}
		return statisticsInstance;
	}

	public Statistics() {
		// The queue has to exist before anything can register, and its capacity is msgQueueSize,
		// which is 500.
		msgQueue = new ObjectFIFO(msgQueueSize, true);
		// The configuration maps are filled before the report files are opened, so a later
		// RegisterMsg can look its counter up in them.
		configureStatsFile();
		statisticFile = new StatisticsFile(STATS_FILE_NAME);
		statisticHeaderFile = new StatisticsFile(STATS_HEADER_FILE_NAME);
	}

	public void updateRates() {
		long currentTimeMillis = System.currentTimeMillis();
		ArrayList list = getSafeStatsVar();
		StatsVar var = null;

		// Every counter divides by the same interval, measured from the previous call. Two calls
		// 2000 ms apart pass 2000 to each calculateRate.
		long tmpLastTimeMillis = this.lastTimeMillis;
		for (int i = 0, listLength = list.size(); i < listLength; i++) {
			var = (StatsVar) (list.get(i));
			var.calculateRate((currentTimeMillis - tmpLastTimeMillis));
		}
		this.lastTimeMillis = currentTimeMillis;
	}

	// One dump at a time: handleQueueMessages removes as many messages as it counted, so two
	// dumps draining together (a scheduled one and a direct call) would wait on an empty queue.
	public synchronized void dumpToFile() {
		logcat.debug("In Statistics.dumpToFile");
		// We have to make sure that all the messages in the Queue have
		// been implemented.
		handleQueueMessages();
		// The header is rewritten only when the set of reported counters has changed, so statslog
		// rows keep the same column order as the last headlog line.
		if (reportVarsChanged) {
			this.dumpFileHeader();
			reportVarsChanged = false;
		}
		this.dumpVariables();
	}

	/**
	 * Called when you would like the counter set to 0.
	 * 
	 * @param counterName
	 *            the counter to be reset.
	 */
	public void resetCounter(String counterName) {
		// An unknown name gives a null var here, so reset throws a NullPointerException. The array
		// variants stop at the first unknown name.
		StatsVar var = (StatsVar) (this.statsMap.get(counterName));
		var.reset();
	}

	/**
	 * Resets the given counters.
	 * 
	 * @param counterNames
	 *            String array of counter names.
	 */
	public void resetCounters(String[] counterNames) {
		for (int i = 0; i < counterNames.length; i++) {
			resetCounter(counterNames[i]);
		}
	}

	/**
	 * Resets all the counters with names that start with the prefix.
	 *
	 * @param counterNamePrefix
	 *            prefix used to filter the counters.
	 */
	public void resetCounters(String counterNamePrefix) {
		ArrayList list = this.getSafeStatsVar();
		StatsVar nextVar;
		for (int i = 0, arrayLength = list.size(); i < arrayLength; i++) {
			nextVar = (StatsVar) (list.get(i));
			if (nextVar.getName().startsWith(counterNamePrefix)) {
				nextVar.reset();
			}
		}
	}

	/**
	 * Resets all the counters. It should be used carefully.
	 */
	public void resetAllCounters() {
		ArrayList list = this.getSafeStatsVar();
		for (int i = 0, arrayLength = list.size(); i < arrayLength; i++) {
			((StatsVar) (list.get(i))).reset();
		}
	}

	/**
	 * Gets a specific counter identified through its name. It returns an
	 * array of three Arguments. The first element in the array contains the
	 * counter, the second its rate and the third its global peak rate. The
	 * Arguments are empty if the counter is not registered.
	 * 
	 * @param counterName
	 *            the counter name.
	 * @return array of Arguments containing the counter.
	 */
	public Arguments[] getCounter(String counterName) {
		Arguments[] retArgs = new Arguments[3];
		Arguments counts = new Arguments();
		Arguments rates = new Arguments();
		Arguments peakRates = new Arguments();

		// Missing counters leave all three Arguments empty instead of returning null, so callers
		// can always index 0 to 2.
		StatsVar var = (StatsVar) (this.statsMap.get(counterName));
		if (var != null) {
			counts.putArgument(var.getName(), new Long(var.getCounter()));
			rates.putArgument(var.getName(), new Double(var.getRate()));
			peakRates.putArgument(var.getName(), new Double(var
					.getGlobalPeakRate()));
		}

		retArgs[0] = counts;
		retArgs[1] = rates;
		retArgs[2] = peakRates;
		return retArgs;
	}

	/**
	 * Gets a specific set of counters identified through their names. It
	 * returns an array of three Arguments. The first element in the array
	 * contains a list of counters, the second a list of rates and the third a
	 * list of global peak rates.
	 * 
	 * @param counterNames
	 *            an array of counter names.
	 * @return array of Arguments containing the list of counters.
	 */
	public Arguments[] getCounters(String[] counterNames) {
		Arguments[] retArgs = new Arguments[3];
		Arguments counts = new Arguments();
		Arguments rates = new Arguments();
		Arguments peakRates = new Arguments();
		StatsVar var;

		for (int i = 0; i < counterNames.length; i++) {
			// Names that are not registered are skipped without any warning, so the result can
			// hold fewer entries than counterNames.
			var = (StatsVar) (this.statsMap.get(counterNames[i]));
			if (var != null) {
				counts.putArgument(var.getName(), new Long(var.getCounter()));
				rates.putArgument(var.getName(), new Double(var.getRate()));
				peakRates.putArgument(var.getName(), new Double(var
						.getGlobalPeakRate()));
			}
		}
		retArgs[0] = counts;
		retArgs[1] = rates;
		retArgs[2] = peakRates;
		return retArgs;
	}

	/**
	 * Gets a a set of counters with names that start with the given prefix. It
	 * returns an array of three Arguments. The first element in the array
	 * contains a list of counters, the second a list of rates and the third a
	 * list of global peak rates. A null prefix matches all counters.
	 * 
	 * @param counterNamePrefix
	 *            the prefix used to filter the counters.
	 * @return array of Arguments containing the list of counters.
	 */
	public Arguments[] getCounters(String counterNamePrefix) {
		Arguments[] retArgs = new Arguments[3];
		Arguments counts = new Arguments();
		Arguments rates = new Arguments();
		Arguments peakRates = new Arguments();

		StatsVar nextVar;
		ArrayList list = this.getSafeStatsVar();
		for (int i = 0, listSize = list.size(); i < listSize; i++) {
			nextVar = (StatsVar) (list.get(i));
			// The prefix test is case sensitive. An empty prefix matches every counter, just as
			// null does.
			if (counterNamePrefix == null
					|| nextVar.getName().startsWith(counterNamePrefix)) {
				counts.putArgument(nextVar.getName(), new Long(nextVar
						.getCounter()));
				rates.putArgument(nextVar.getName(), new Double(nextVar
						.getRate()));
				peakRates.putArgument(nextVar.getName(), new Double(nextVar
						.getGlobalPeakRate()));
			}
		}
		retArgs[0] = counts;
		retArgs[1] = rates;
		retArgs[2] = peakRates;
		return retArgs;
	}

	/**
	 * Gets a a set of counters with names that match the given suffix. It
	 * returns an array of three Arguments. The first element in the array
	 * contains a list of counters, the second a list of rates and the third a
	 * list of global peak rates. A null suffix matches all counters.
	 *
	 * @param counterNameSuffix
	 *            the suffix used to filter the counters.
	 * @return array of Arguments containing the list of counters.
	 */
	public Arguments[] getCountersBySuffix(String counterNameSuffix) {
		Arguments[] retArgs = new Arguments[3];
		Arguments counts = new Arguments();
		Arguments rates = new Arguments();
		Arguments peakRates = new Arguments();

		StatsVar nextVar;
		ArrayList list = this.getSafeStatsVar();
		for (int i = 0, arrayListSize = list.size(); i < arrayListSize; i++) {
			nextVar = (StatsVar) (list.get(i));
			if (counterNameSuffix == null
					|| nextVar.getName().endsWith(counterNameSuffix)) {
				counts.putArgument(nextVar.getName(), new Long(nextVar
						.getCounter()));
				rates.putArgument(nextVar.getName(), new Double(nextVar
						.getRate()));
				peakRates.putArgument(nextVar.getName(), new Double(nextVar
						.getGlobalPeakRate()));
			}
		}
		retArgs[0] = counts;
		retArgs[1] = rates;
		retArgs[2] = peakRates;
		return retArgs;
	}

	/**
	 * Gets a copy of all the counters, taken while holding the lock on the
	 * counters map.
	 *
	 * @return ArrayList all of the counters.
	 */
	private ArrayList getSafeStatsVar() {
		// The snapshot is taken under the statsMap lock, so callers can iterate without blocking
		// registration. Counters registered later are not in it.
		ArrayList list = new ArrayList();
		StatsVar nextVar;

		synchronized (this.statsMap) {
			Iterator iter = this.statsMap.values().iterator();
			while (iter.hasNext()) {
				nextVar = (StatsVar) (iter.next());
				list.add(nextVar);
			}
		}
		return list;
	}

	/**
	 * Gets a copy of all the counters. Use with CAUTION!!
	 * 
	 * @return Array of StatsVar objects all of the counters.
	 */
	public Object[] getAllCounters() {
		// Unlike getSafeStatsVar, this reads the map without taking its lock.
		StatsVar[] retArray = new StatsVar[this.statsMap.size()];
		return (this.statsMap.values().toArray(retArray));
	}

	/**
	 * Gets a readable reference to the statistics file.
	 *
	 * @return the statistics file.
	 */
	public final StatisticsFile getStatisticsFile() {
		return statisticFile;
	}

	/**
	 * Gets a readable reference to the statistics header file.
	 *
	 * @return the statistics header file.
	 */
	public final StatisticsFile getStatisticsHeaderFile() {
		return statisticHeaderFile;
	}

	void registerCounter(StatsVar var) {
		synchronized (this.statsMap) {

			// The first registration of a name wins. A duplicate is only logged, but a RegisterMsg
			// is still queued for it.
			String counterName = var.counterName;
			if (this.statsMap.containsKey(counterName)) {
				logcat.debug(counterName + " is already registered");
			} else {
				this.statsMap.put(counterName, var);
			}
		}
		// Messages are queued only between start and stop, so report files see only counters
		// registered while started.
		if (addMessageToQueue) {
			try {
				msgQueue.add(new RegisterMsg(var));
			} catch (InterruptedException e) {
			}
		}
	}

	void unregisterCounter(String counterName) {
		synchronized (this.statsMap) {
			if (!this.statsMap.containsKey(counterName)) {
				logcat.debug(counterName + " is not registered");
			} else {
				this.statsMap.remove(counterName);
			}
		}
		if (addMessageToQueue) {
			try {
				msgQueue.add(new UnRegisterMsg(counterName));
			} catch (InterruptedException e) {
			}
		}
	}

	boolean isCounterRegistered(String counterName) {
		return this.statsMap.containsKey(counterName);
	}

	StatsVar getRegisteredCounter(String counterName) {
		if (!isCounterRegistered(counterName)) {
			logcat.debug("counter is not registered - returning null");
			return null;
		}
		return (StatsVar) (this.statsMap.get(counterName));
	}

	private void configureStatsFile() {
		// Without the built-in resource, no configuration is read at all, including the additional
		// folders.
		InputStream in = ClassLoader.getSystemResourceAsStream(DEFAULT_STATS_CONFIG_FILE);
		if (in == null) {
			logcat.warn("cannot find configuration file for stats reports - no report will be generated");
			return;
		}
		// The built-in file is read first. Because configureFromSingleFile keeps the first value
		// for each name, its entries override those in the additional files.
		configureFromSingleFile(in);
		// lets see if there are any additional files
		String rootDir = System
				.getProperty("com.lorsaza.filemanager.defaultPath");
		if (rootDir == null) {
			logcat.info("could not find root path, using default");
			// With no property set, the folder is resolved against the current working directory.
			rootDir = "";
		} else {
			String fileSeparator = System
					.getProperty("file.separator");
			if (!rootDir.endsWith(fileSeparator)
					&& !rootDir.endsWith(File.separator)) {
				rootDir = rootDir + fileSeparator;
			}
		}
		String statsDirectory = rootDir + ADDITIONAL_CONFIG_FILE_FOLDER;
		File configFolder = new File(statsDirectory);
		logcat.debug("looking for addtional stats.cfg files under "
				+ statsDirectory);
		if (configFolder.isDirectory()) {
			File[] files = configFolder.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					// Matching ignores case and has no dot, so any name ending in cfg, CFG or Cfg
					// is accepted.
					if (name.toUpperCase().endsWith("CFG")) {
						return true;
					} else {
						return false;
					}
				}
			});
			// listFiles returns files in no guaranteed order, so when two files set the same name,
			// which one wins can differ.
			for (int i = 0; i < files.length; i++) {
				try {
					logcat.info("Reading statistics information from file "
							+ files[i]);
					// The stream is not closed here.
					configureFromSingleFile(new FileInputStream(files[i]));
				} catch (FileNotFoundException e) {
					logcat.error(e, e);
				}
			}
		}

		String codeDir = Configuration.getEntry(
				"filemanager.codePath").get();
		if (codeDir == null) {
			logcat.info("could not find code path, using default");
			codeDir = "";
		} else {
			String fileSeparator = System
					.getProperty("file.separator");
			if (!codeDir.endsWith(fileSeparator)
					&& !codeDir.endsWith(File.separator)) {
				codeDir = codeDir + fileSeparator;
			}
		}
		String statsCodeDirectory = codeDir + ADDITIONAL_CONFIG_FILE_FOLDER;
		// If both paths resolve to the same folder, it is skipped, so its files are not read
		// twice.
		if (statsCodeDirectory.equals(statsDirectory)) {
			// the code and root folders are identical
			// no need to read twice
			return;
		}
		configFolder = new File(statsCodeDirectory);
		logcat.debug("looking for addtional stats.cfg files under "
				+ statsCodeDirectory);
		if (configFolder.isDirectory()) {
			File[] files = configFolder.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.toUpperCase().endsWith("CFG")) {
						return true;
					} else {
						return false;
					}
				}
			});
			for (int i = 0; i < files.length; i++) {
				try {
					logcat.info("Reading statistics information from file "
							+ files[i]);
					configureFromSingleFile(new FileInputStream(files[i]));
				} catch (FileNotFoundException e) {
					logcat.error(e, e);
				}
			}
		}

	}

	private void configureFromSingleFile(InputStream in) {
		try {

			CompleteConfFile config = new CompleteConfFile();
			config.readConfFile(in);
			boolean is_ok = false;
			// A file without a STATS section, matched ignoring case, is ignored entirely.
			CompleteConfFile.Section[] sections = config.getSections(null);
			if (sections != null) {
				for (int i = 0; i < sections.length; i++) {
					if (sections[i].getName().equalsIgnoreCase(
							CONFIGURATION_SECTION)) {
						is_ok = true;
					}
				}
			}// if(sections != null)
			if (!is_ok) {
				logcat.warn("invalid file exists in config folder");
				return;
			}
			CompleteConfFile.Property[] properties = config.getProperties(CONFIGURATION_SECTION);
			String propName = null;
			String suffixName = null;
			Vector values = null;
			for (int i = 0; i < properties.length; i++) {
				propName = properties[i].getName();
				// A name starting with '*' is stored as a suffix pattern without the star. For
				// example, "*.drops" matches any counter name ending in ".drops". Such a name must
				// not be empty, or charAt throws.
				if (propName.charAt(0) != '*') {
					// The first definition of a name is kept, and later ones are silently skipped.
					if (!this.statsConfMap.containsKey(propName)) {
						values = properties[i]
								.translateValueToCommandDelemitedFields();
						this.statsConfMap.put(propName, values);
						if (logcat.isDebugEnabled()) {
							logcat.debug("Adding new statsvar name = "
									+ propName + ", val = " + values);
						}
					} else {
						continue;
					}
				} else {
					// the entry given with prefixed '*'
					// assuming that the entry is suffix
					suffixName = propName.substring(1);
					if (!this.statsConfSuffixMap.containsKey(suffixName)) {
						values = properties[i]
								.translateValueToCommandDelemitedFields();
						this.statsConfSuffixMap.put(suffixName, values);
						if (logcat.isDebugEnabled()) {
							logcat.debug("Adding new statsvar name = "
									+ propName + ", val = " + values);
						}
					} else {
						continue;
					}
				}// else if(propName.charAt(0) == '*')
			}// for(int i = 0; i < properties.length; i++)
		}// try
		catch (IOException e) {
			logcat.error("cannot configure stats file", e);
		}
	}

	/**
	 * Handles all messages in the msgQueue.
	 */
	private void handleQueueMessages() {
		// Only the messages present now are drained, so any added during the drain wait for the
		// next dump.
		int queueSize = msgQueue.getSize();
		Set statsMsgs = new LinkedHashSet();
		StatsMessage sMessage = null;
		for (int i = 0; i < queueSize; i++) {
			try {
				sMessage = (StatsMessage) msgQueue.remove();
				// An UnRegisterMsg equals a queued RegisterMsg for the same name, so remove drops
				// that pending register. Equality is one-sided, which is why the unregister object
				// is the one passed to remove.
				if (sMessage.getType().equals(UnRegisterMsg.class)) {
					// an unregister cancels a pending register of the same counter
					if (!statsMsgs.remove(sMessage)) {
						statsMsgs.add(sMessage);
					}
				} else if (sMessage.getType().equals(RegisterMsg.class)) {
					statsMsgs.add(sMessage);
				}
			} catch (InterruptedException e) {
			}
		}
		// The LinkedHashSet keeps queue order, so surviving registers and unregisters are applied
		// in the order they arrived.
		processMessages(statsMsgs);
	}

	/**
	 * This method processes all the messages in the statsMsgs.
	 * 
	 * @param statsMsgs
	 *            a set of register and unregister messages.
	 */
	private void processMessages(Set statsMsgs) {
		Iterator msgItr = statsMsgs.iterator();
		while (msgItr.hasNext()) {
			((StatsMessage) msgItr.next()).processMsg();
		}
	}

	private void dumpFileHeader() {
		StringBuffer header = new StringBuffer();
		Iterator iter = this.reportVars.entrySet().iterator();
		while (iter.hasNext()) {
			StatsVar nextVar = (StatsVar) (((Map.Entry) iter.next())
					.getValue());
			String nextVarName = nextVar.getName();
			String nextVarGroupName = nextVar.getCounterGroupName() == null ? ""
					: nextVar.getCounterGroupName();
			if (nextVar.isReportCounter()) {
				// Each header column matches one value column in dumpVariables. Both iterate
				// reportVars, with the same flag order of counter, GPR, then LPR.
				header.append(nextVarName).append("(ES;").append(
						nextVarGroupName).append(";),");
			}
			if (nextVar.isReportGlobalPeakRate()) {
				header.append(nextVarName).append(".GPR(OT;").append(
						nextVarGroupName).append(";),");
			}
			if (nextVar.isReportLocalPeakRate()) {
				header.append(nextVarName).append(".LPR(OT;").append(
						nextVarGroupName).append(";),");
			}
		}// while(iter.hasNext())
		statisticHeaderFile.writeln(header.toString());
	}

	private void dumpVariables() {
		StringBuffer stringBuf = new StringBuffer();
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(STATS_DIGIT_FRACTION);
		Iterator iter = this.reportVars.entrySet().iterator();
		StatsVar nextVar = null;
		while (iter.hasNext()) {
			nextVar = (StatsVar) (((Map.Entry) iter.next()).getValue());
			if (nextVar.isReportCounter()) {
				stringBuf.append(nextVar.getNonVolatileCounter()).append(",");
			}
			if (nextVar.isReportGlobalPeakRate()) {
				stringBuf.append(
						numberFormat.format(nextVar
								.getNonVolatileGlobalPeakRate())).append(",");
			}
			if (nextVar.isReportLocalPeakRate()) {
				stringBuf.append(
						numberFormat.format(nextVar
								.getNonVolatileLocalPeakRate())).append(",");
			}
			// The local peak is reset after every row, so LPR covers only the interval since the
			// previous dump.
			nextVar.resetLocalPeakRate();
		}
		statisticFile.writeln(stringBuf.toString());
	}

	private void addToReportVar(StatsVar var, Vector values) {
		String type = null;
		String counterPlaceHolder = COUNTER_PLACEHOLDER;
		String globalPeakRatePlaceHolder = GLOBAL_PEAK_RATE_PLACEHOLDER;
		String localPeakRatePlaceHolder = LOCAL_PEAK_RATE_PLACEHOLDER;
		// Each value is a report type. For example, "CNT, GPR, net" enables the counter and global
		// peak rate and sets group "net".
		for (int index = 0, valuesSize = values.size(); index < valuesSize; index++) {
			type = ((String) (values.get(index))).trim();
			if (type.equals(counterPlaceHolder)) {
				var.enableReportCounter();
			} else if (type.equals(globalPeakRatePlaceHolder)) {
				var.enableReportGlobalPeakRate();
			} else if (type.equals(localPeakRatePlaceHolder)) {
				var.enableReportLocalPeakRate();
			} else {
				// an unknown last value is taken as the counter group name
				if (index == valuesSize - 1) {
					var.setCounterGroupName(type.trim());
				} else {
					logcat.warn(var.getName()
							+ " is configured to report unknown stats type");
					continue;
				}
			}
		}
		// reportVars is keyed by name, but the lookup uses the StatsVar itself.
		if (!this.reportVars.containsKey(var)) {
			this.reportVars.put(var.counterName, var);
			reportVarsChanged = true;
		}
	}

	private void removeFromReportVar(String counterName) {
		logcat.debug("UnRegisterMsg: remove " + counterName
				+ " from reportVars"); 
		reportVars.remove(counterName);
		reportVarsChanged = true;
	}

	public void start() {
		addMessageToQueue = true;
	}

	public void stop() {
		addMessageToQueue = false;
	}


	public abstract static class StatsMessage {

		public String toString() {
			return super.toString();
		}

		protected StatsMessage() {
		}

		public abstract Object getType();

		public abstract boolean isEqualStatsVar(StatsMessage msg);

		public abstract void processMsg();
	}

	public class RegisterMsg extends StatsMessage {
		public RegisterMsg(StatsVar stat) {

			statsVar = stat;
		}

		/**
		 * This uses identity equality, so two RegisterMsgs for one name remain separate set
		 * entries.
		 */
		public boolean equals(Object obj) {
			return super.equals(obj);
		}

		public int hashCode() {
			return statsVar.counterName.hashCode();
		}

		/**
		 * This method finds the report details for the counter from the
		 * statsConfMap and add the statsVar to the reportVars map.
		 * 
		 */
		public void processMsg() {
			// A counter already in reportVars keeps its first configuration.
			String counterName = statsVar.counterName;
			if (reportVars.containsKey(counterName)) {
				logcat.debug(counterName + " is already registered");
				return;
			}
			// first check whether the countername exists in statsConfMap
			if (statsConfMap.containsKey(counterName)) {
				logcat
						.debug(counterName
								+ " exists in statsConfMap, add statsVar to the reportVars");
				addToReportVar(statsVar,
						(Vector) (statsConfMap.get(counterName)));
				return;
			}
			// find the countername pattern which matches with given
			// countername
			Iterator iter = statsConfSuffixMap.entrySet().iterator();
			Map.Entry entry = null;
			while (iter.hasNext()) {
				entry = (Map.Entry) (iter.next());
				String suffixValue = (String) (entry.getKey());
				// HashMap order is undefined, so when several suffixes match, which one applies
				// can vary.
				if (counterName.endsWith(suffixValue)) {
					logcat.debug(counterName + " exists matched to "
							+ suffixValue
							+ ", add statsVar to the reportVars");
					addToReportVar(statsVar, (Vector) (entry.getValue()));
					return;
				}
			}
			logcat.debug(counterName
					+ ", is not taken part in statsVar.log");
			return;
		}

		/**
		 * Returns the message as string.
		 * 
		 * @return a string representing the message.
		 */
		public String toString() {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("RegisterMsg: statsVar= ").append(statsVar);
			return strBuf.toString();
		}

		private StatsVar statsVar = null;

		public Object getType() {
			return getClass();
		}

		public boolean isEqualStatsVar(StatsMessage msg) {
			if (msg.getType().equals(getClass())) {
				return statsVar.counterName
						.equals(((RegisterMsg) msg).statsVar.counterName);
			} else if (msg.getType().equals(UnRegisterMsg.class)) {
				return statsVar.counterName
						.equals(((UnRegisterMsg) msg).counterName);
			} else {
				logcat.debug("This message " + msg.toString()
						+ " is not either Register or UnRegister Message");
				return false;
			}
		}
	}

	public class UnRegisterMsg extends StatsMessage {

		public UnRegisterMsg(String name) {
			counterName = name;
		}

		public void processMsg() {
			if (reportVars.containsKey(counterName)) {
				removeFromReportVar(counterName);
				return;
			} else {
				logcat.debug("UnRegisterMsg could not find " + counterName
						+ " in reportVars");
			}
		}

		/**
		 * Returns the message as string.
		 * 
		 * @return a string representing the message.
		 */
		public String toString() {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("UnRegisterMsg: counterName=").append(counterName);
			return strBuf.toString();
		}

		private String counterName = null;

		public Object getType() {
			return getClass();
		}

		public boolean equals(Object obj) {
			if (obj instanceof StatsMessage) {
				StatsMessage msg = (StatsMessage) obj;
				if (msg.getType().equals(RegisterMsg.class)) {
					return counterName
							.equals(((RegisterMsg) msg).statsVar.counterName);
				}
			}
			return super.equals(obj);
		}

		public int hashCode() {
			return counterName.hashCode();
		}

		public boolean isEqualStatsVar(StatsMessage msg) {
			if (msg.getType().equals(getClass())) {
				return counterName
						.equals(((UnRegisterMsg) msg).counterName);
			} else if (msg.getType().equals(RegisterMsg.class)) {
				return counterName
						.equals(((RegisterMsg) msg).statsVar.counterName);
			} else {
				logcat.debug("This message " + msg.toString() + " is not either Register or UnRegister Message");
				return false;
			}
		}
	}

	private final int msgQueueSize = 500;

	private boolean reportVarsChanged = true;

	private HashMap statsMap = new HashMap();

	private HashMap statsConfMap = new HashMap();

	private HashMap statsConfSuffixMap = new HashMap();

	private HashMap reportVars = new HashMap();

	private StatisticsFile statisticFile = null;

	private StatisticsFile statisticHeaderFile = null;

	private static Statistics statisticsInstance = null;

	private static final String DEFAULT_STATS_CONFIG_FILE = "com/lorsaza/management/framework/agent/stats-config.txt";

	// exists under either stats/config under code or root folders
	private static final String ADDITIONAL_CONFIG_FILE_FOLDER = "stats"
			+ File.separator + "config";

	private static final String CONFIGURATION_SECTION = "STATS";

	/**
	 * String identifying the counter place holder.
	 */
	private static final String COUNTER_PLACEHOLDER = "CNT";

	/**
	 * String identifying the global peak rate place holder.
	 */
	private static final String GLOBAL_PEAK_RATE_PLACEHOLDER = "GPR";

	/**
	 * String identifying the local peak rate place holder.
	 */
	private static final String LOCAL_PEAK_RATE_PLACEHOLDER = "LPR";

	/**
	 * Maximum number of fraction digits written for rates.
	 */
	private static final int STATS_DIGIT_FRACTION = 2;

	private static final String STATS_FILE_NAME = "stats" + File.separator
			+ "log" + File.separator + "statslog";

	private static final String STATS_HEADER_FILE_NAME = "stats" + File.separator
			+ "log" + File.separator + "headlog";

	/** The logging object. */
	private static Logger logcat = Logger.getLogger(Statistics.class);

	private long lastTimeMillis = System.currentTimeMillis();

	private boolean addMessageToQueue = false;

	ObjectFIFO msgQueue = null;
}
