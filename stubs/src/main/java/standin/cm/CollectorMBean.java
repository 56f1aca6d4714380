package standin.cm;

/**
 * Stand-in for the Collection Manager (a host that is not rebuilt): the management interface of its collector,
 * registered as CM:name=Collector, with the operation the console calls (ResetAction), the
 * version its data provider reads (CMInfoDataProvider) and the values tables an apply sends
 * (RpcValIniDbUpdater).
 */
public interface CollectorMBean {

	/** Resets the collector; true when it took the reset. */
	boolean reset();

	/** How many resets the collector took since it started. */
	int getResets();

	/** The version of the collector (the CM's). */
	String getVersion();

	/** Takes the values tables of a values.ini file (directory, name); true when it took them. */
	boolean valIniDBUpdate(String filePath, String filename);

	/** Takes values tables as rows of SE address, type, value, key; true when it took them. */
	boolean valIniDBUpdate(Object[][] values);

	/** The value the collector holds for the SE, the table (type) and the key; null when it holds none. */
	String getValue(String seAddress, int type, int key);
}
