package standin.cm;

import com.lorsaza.management.common.IpAddress;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Stand-in for the Collection Manager's collector (a host that is not rebuilt): an MBean that an agent of this
 * program loads from its mbeancfg.txt as CM:name=Collector, so the console's CM actions run on this machine.
 * A reset is counted and logged; its version is the
 * stand-in CM's. The values tables an apply sends (the policy's services, packages, counters ... by table type and
 * key, for each SE) are kept as the CM's reports read them: an SE's update replaces the tables it had. In a
 * values.ini file a table is a section [NAME(type)@...] of lines VALUE.n="value",key, the SE the one of its
 * SE_ADDRESSES table (type 5, keyed by the SE's address as a number).
 */
public class Collector implements CollectorMBean {

	private static final Logger logcat = Logger.getLogger(Collector.class);

	private int resets;

	/** The values.ini table of the SE's addresses. */
	private static final int SE_ADDRESS_TYPE = 5;
	private static final Pattern SECTION = Pattern.compile("\\[.*\\((\\d+)\\)@.*\\]");
	private static final Pattern VALUE = Pattern.compile("VALUE\\.\\d+=\"(.*)\",(-?\\d+|null)");

	/** SE address -> table type -> key -> value */
	private final Map tables = new HashMap();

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

	public boolean valIniDBUpdate(String filePath, String filename) {
		List rows = new ArrayList();
		String seAddress = null;
		try {
			BufferedReader in = new BufferedReader(new FileReader(new File(filePath, filename)));
			try {
				Integer type = null;
				for (String line; (line = in.readLine()) != null;) {
					line = line.trim();
					Matcher section = SECTION.matcher(line);
					Matcher value = VALUE.matcher(line);
					if (line.startsWith("[")) {
						type = section.matches() ? Integer.valueOf(section.group(1)) : null;
					} else if (type != null && value.matches()) {
						Integer key = value.group(2).equals("null") ? null : Integer.valueOf(value.group(2));
						rows.add(new Object[] { null, type, value.group(1), key });
						if (type.intValue() == SE_ADDRESS_TYPE && key != null) {
							seAddress = new IpAddress(key.intValue()).toString();
						}
					} else if (type != null && line.startsWith("VALUE.")) {
						throw new IllegalArgumentException(filename + ": malformed line " + line);
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read " + filename + ": " + e.getMessage());
		}
		if (seAddress == null) {
			throw new IllegalArgumentException(filename + " names no SE address");
		}
		for (int i = 0; i < rows.size(); i++) {
			((Object[]) rows.get(i))[0] = seAddress;
		}
		return valIniDBUpdate((Object[][]) rows.toArray(new Object[rows.size()][]));
	}

	public synchronized boolean valIniDBUpdate(Object[][] values) {
		Map bySe = new HashMap();
		for (int i = 0; i < values.length; i++) {
			Map byType = (Map) bySe.get(values[i][0]);
			if (byType == null) {
				bySe.put(values[i][0], byType = new HashMap());
			}
			Map byKey = (Map) byType.get(values[i][1]);
			if (byKey == null) {
				byType.put(values[i][1], byKey = new HashMap());
			}
			byKey.put(values[i][3], values[i][2]);
		}
		tables.putAll(bySe);
		logcat.info("values of " + values.length + " rows taken for the SEs " + bySe.keySet());
		return true;
	}

	public synchronized String getValue(String seAddress, int type, int key) {
		Map byType = (Map) tables.get(seAddress);
		Map byKey = byType == null ? null : (Map) byType.get(new Integer(type));
		return byKey == null ? null : (String) byKey.get(new Integer(key));
	}
}
