package standin.cm;

/**
 * Stand-in for the Collection Manager (a host that is not rebuilt): the management interface of its collector,
 * registered as CM:name=Collector, with the operation the console calls (ResetAction) and
 * the version its data provider reads (CMInfoDataProvider).
 */
public interface CollectorMBean {

	/** Resets the collector; true when it took the reset. */
	boolean reset();

	/** How many resets the collector took since it started. */
	int getResets();

	/** The version of the collector (the CM's). */
	String getVersion();
}
