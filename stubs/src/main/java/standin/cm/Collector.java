package standin.cm;

import org.apache.log4j.Logger;

/**
 * Stand-in for the Collection Manager's collector (a host that is not rebuilt): an MBean that an agent of this
 * program loads from its mbeancfg.txt as CM:name=Collector, so the console's CM actions run on this machine.
 * A reset is counted and logged; its version is the
 * stand-in CM's.
 */
public class Collector implements CollectorMBean {

	private static final Logger logcat = Logger.getLogger(Collector.class);

	private int resets;

	public synchronized boolean reset() {
		resets++;
		logcat.info("collector reset (" + resets + ")");
		return true;
	}

	public synchronized int getResets() {
		return resets;
	}

	public String getVersion() {
		return StartCM.VERSION;
	}
}
