package com.lorsaza.management.smm.ssu;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.threads.PeriodicTask;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.se.smm.SmmAgentMBean;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.smm.SubscriberProperty;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPClient;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPConnectMode;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPException;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPTransferType;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * The SSUMBean is responsible for subscribers CRUD functionality and for import/export operations in regard of the SCMS.
 */
public class SSUMBean extends ExtendedMBean implements SSUApi,
		com.lorsaza.management.se.cli.CliParticipant {
	/**
	 * Divisor that turns lastImportExportTime, kept in milliseconds, into whole seconds for the
	 * last_import-export_time attribute; integer division drops the remainder, so 2500 ms is
	 * reported as "2 seconds".
	 */
	private static final int SECOND_IN_MILLIS = 1000;

	/**
	 * Prefix of the UserLogMessages keys; the constructor appends "status.<operation>", giving
	 * keys such as "SSUMBean.status.importFromFile" whose values become the MessageFormat status
	 * templates used by invoke.
	 */
	private static final String USERLOG_NAME = "SSUMBean.";

	/** Pointer to ANON file in the runtime dir */
	public static final String ANONYMOUS_MODE_PROPRERTIES_FILE = getRoot() + "ssu" + File.separator + "anonymus.pro";

	/** Pointer to the base ANON file that is in the code root dir */
	public static final String BASE_ANONYMOUS_MODE_PROPRERTIES_FILE = getCodeRoot() + "ssu" + File.separator
			+ "anonymus.pro";

	/**
	 * Pointer to the SUBAWARE file in the runtime dir (Here we hold the
	 * currently connected subaware.pro file)
	 */
	public static final String AWARE_MODE_PROPRERTIES_FILE = getRoot() + "ssu" + File.separator + "subaware.pro";

	/**
	 * Pointer to the base SUBAWARE file that is in the code root dir
	 */
	public static final String BASE_AWARE_MODE_PROPRERTIES_FILE = getCodeRoot() + "ssu" + File.separator
			+ "subaware.pro";

	/**
	 * Shared log4j logger; setDebugMode raises or clears the level of this package's category
	 * through the LOG4J MBean, which controls the debug calls made through this logger.
	 */
	private static Logger logcat = Logger.getLogger(SSUMBean.class);

	/**
	 * Must stay declared above DEFAULT_SUSBCRIBER_FORMAT: static fields are initialized in textual
	 * order, and that format string concatenates this runtime value, so moving this line below it
	 * would embed "null" in the default format.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Selector passed to CliImport and CliExport; each execute method compares its stored what
	 * value against these codes to choose subscribers, templates, anonymous groups or the
	 * property-file reload.
	 */
	private static final int CLI_IMPORT_EXPORT_SUBS = 0;

	private static final int CLI_IMPORT_EXPORT_TEMPLATES = 1;

	private static final int CLI_IMPORT_EXPORT_ANON_GROUPS = 2;
	
	/**
	 * Used only by CliExport, where it makes execute reload subaware.pro into the subscriber-aware
	 * module instead of exporting anything.
	 */
	private static final int CLI_LOAD_SUBAWARE_PROPS = 3;

	/**
	 * Each configuration key has an _OLD spelling and a current spelling; isOldFormat checks only
	 * the _OLD names, and if any one of them is present loadConfiguration reads all seven settings
	 * from the _OLD keys.
	 */
	public static final String PNAME_SUSBCRIBER_FORMAT_OLD = "smm.ssu.anr.mbean.format.subscriber";
	public static final String PNAME_SUSBCRIBER_FORMAT = "smm.ssu.mbean.format.subscriber";

	public static final String PNAME_SUSBCRIBER_PROPERTIES_FORMAT_OLD = "smm.ssu.anr.mbean.format.properties";
	public static final String PNAME_SUSBCRIBER_PROPERTIES_FORMAT = "smm.ssu.mbean.format.properties";

	public static final String PNAME_SUSBCRIBER_CUSTOM_PROPERTIES_FORMAT_OLD = "smm.ssu.anr.mbean.format.customproperties";
	public static final String PNAME_SUSBCRIBER_CUSTOM_PROPERTIES_FORMAT = "smm.ssu.mbean.format.customproperties";

	public static final String PNAME_VLAN_SEPARATOR_OLD = "smm.ssu.anr.mbean.format.separator.vlan";
	public static final String PNAME_VLAN_SEPARATOR = "smm.ssu.mbean.format.separator.vlan";

	public static final String PNAME_IP_RANGE_SEPARATOR_OLD = "smm.ssu.anr.mbean.format.separator.iprange";
	public static final String PNAME_IP_RANGE_SEPARATOR = "smm.ssu.mbean.format.separator.iprange";

	public static final String PNAME_PROPERTY_SEPARATOR_OLD = "smm.ssu.anr.mbean.format.separator.property";
	public static final String PNAME_PROPERTY_SEPARATOR = "smm.ssu.mbean.format.separator.property";

	public static final String PNAME_PROPERTY_DISPLAY_SEPARATOR_OLD = "smm.ssu.anr.mbean.format.separator.property.display";
	public static final String PNAME_PROPERTY_DISPLAY_SEPARATOR = "smm.ssu.mbean.format.separator.property.display";

	@Override
	public String toString() {
		return super.toString();
	}

	/** Constructs a new SSU MBean. */
	public SSUMBean() {

		// setup the locked operations

		lockedOperations = new Hashtable();
		// reloadConfiguration
		lockedOperations.put("reloadConfiguration", UserLogMessages
				.get(USERLOG_NAME + "status.reloadConfiguration"));

		// getAllNames
		lockedOperations.put("getAllNames", UserLogMessages.get(USERLOG_NAME
				+ "status.getAllNames"));

		// importFromFile
		lockedOperations.put("importFromFile", UserLogMessages
				.get(USERLOG_NAME + "status.importFromFile"));

		// exportToFile
		lockedOperations.put("exportToFile", UserLogMessages.get(USERLOG_NAME
				+ "status.exportToFile"));

		// anonymousImportFromFile
		lockedOperations.put("anonymousImportFromFile", UserLogMessages
				.get(USERLOG_NAME + "status.anonymousImportFromFile"));

		// anonymousExportToFile
		lockedOperations.put("anonymousExportToFile", UserLogMessages
				.get(USERLOG_NAME + "status.anonymousExportToFile"));

		// addSubscriber
		lockedOperations.put("addSubscriber", UserLogMessages
				.get(USERLOG_NAME + "status.addSubscriber"));

		// removeSubscriber
		lockedOperations.put("removeSubscriber", UserLogMessages
				.get(USERLOG_NAME + "status.removeSubscriber"));

		// showSubscriberByName
		lockedOperations.put("showSubscriberByName", UserLogMessages
				.get(USERLOG_NAME + "status.showSubscriberByName"));

		// showSubscriberByIpRange
		lockedOperations.put("showSubscriberByIpRange", UserLogMessages
				.get(USERLOG_NAME + "status.showSubscriberByIpRange"));

		// showSubscriberByVlan
		lockedOperations.put("showSubscriberByVlan", UserLogMessages
				.get(USERLOG_NAME + "status.showSubscriberByVlan"));

		// setDomain
		lockedOperations.put("setDomain", UserLogMessages.get(USERLOG_NAME
				+ "status.setDomain"));

		// setMappings
		lockedOperations.put("setMappings", UserLogMessages.get(USERLOG_NAME
				+ "status.setMappings"));

		// getMappings
		lockedOperations.put("getMappings", UserLogMessages.get(USERLOG_NAME
				+ "status.getMappings"));

		// clearMappings
		lockedOperations.put("clearMappings", UserLogMessages.get(USERLOG_NAME
				+ "status.clearMappings"));

		// setProperty
		lockedOperations.put("setProperty", UserLogMessages.get(USERLOG_NAME
				+ "status.setProperty"));

		// getProperty
		lockedOperations.put("getProperty", UserLogMessages.get(USERLOG_NAME
				+ "status.getProperty"));

		// setProperties
		lockedOperations.put("setProperties", UserLogMessages.get(USERLOG_NAME
				+ "status.setProperties"));

		// getProperties
		lockedOperations.put("getProperties", UserLogMessages.get(USERLOG_NAME
				+ "status.getProperties"));

		// clearDB
		lockedOperations.put("clearDB", UserLogMessages.get(USERLOG_NAME
				+ "status.clearDB"));

		// getDBSize
		lockedOperations.put("getDBSize", UserLogMessages.get(USERLOG_NAME
				+ "status.getDBSize"));

	}

    /** Get subscriber domain names */
    public String[] getSubscriberDomainNames() throws SystemException {
        // The subscriber entity type decides the answer: an SESubscriberEntityImpl yields a
        // one-element array holding a fixed message, any other entity is cast to
        // SMMSubscriberEntityImpl and its domains are returned.
        if(subscriberAwareModule.subscriberEntity instanceof SESubscriberEntityImpl)
        {
            return new String[]{"no subscriber domain on SCE"};
        }
        return ((SMMSubscriberEntityImpl)subscriberAwareModule.subscriberEntity).getSubscriberDomains();
    }

	/**
	 * Gets the current status of the SSUMBean. Typically, when doing a
	 * long-call (i.e. importing subscribers) get status will be called
	 * periodically to indicate the status of the SSUMBean.
	 * 
	 * @return a String containing the status of the SSUMBean
	 * 
	 */
	public final String getStatus() throws SystemException {
		// statusString is set by invoke to the formatted status of the locked operation in
		// progress and reset to "ready" in its finally block, so polling this during a long import
		// shows what is running.
		return statusString;
	}

	/**
	 * Indicates whether the SSUMBean is ready to perform operations.
	 * 
	 * @return true if the MBean is ready for operations, false otherwise
	 */
	public boolean ready() throws SystemException {
		// Readiness is only the inverse of the lock state; an operation that is not listed in
		// lockedOperations can still be running while this returns true.
		return !lock.isLocked();
	}

	/**
	 * Initializes the Ftp Client.
	 * 
	 * @param hostname
	 *            the ftp server hostname
	 * @param port
	 *            the ftp server port
	 * @param connectionMode
	 *            the ftp connection mode (defualt, active or passive)
	 * @param transferMode
	 *            the ftp transfer mode (default, binary or ascii)
	 * @param username
	 *            the ftp username to use for logging into the ftp machine
	 * @param password
	 *            the password
	 */
	FTPClient initFtpClient(String hostname, int port, int connectionMode,
			int transferMode, String username, String password)
			throws SystemException, UserException {
		// Logs in before applying modes, so a bad mode code is detected only after the login has
		// happened; the IllegalArgumentException from either switch is not one of the caught types
		// and leaves this method unwrapped.
		try {
			FTPClient client = new FTPClient(hostname, port);
			client.login(username, password);
			// Connection mode codes: 0 keeps the client default, 1 selects active and 2 selects
			// passive; any other value throws, for example 3 gives "unknown connection mode 3".
			switch (connectionMode) {
			case 0:
				break;
			case 1:
				client.setConnectMode(FTPConnectMode.ACTIVE);
				break;
			case 2:
				client.setConnectMode(FTPConnectMode.PASV);
				break;
			default:
				throw new IllegalArgumentException("unknown connection mode "
						+ connectionMode);
			}
			// Transfer mode codes follow the same scheme: 0 keeps the client default, 1 selects
			// binary, 2 selects ASCII, anything else throws.
			switch (transferMode) {
			case 0:
				break;
			case 1:
				client.setType(FTPTransferType.BINARY);
				break;
			case 2:
				client.setType(FTPTransferType.ASCII);
				break;
			default:
				throw new IllegalArgumentException("unknown transfer mode "
						+ transferMode);
			}
			return client;
		} catch (IOException ioe) {
			// Here an IOException is reported as a user error and an FTPException as a system
			// error; ftpGetFile and ftpPutFile map the two exception types the other way round for
			// their own calls.
			throw new UserException(ioe);
		} catch (FTPException ftpe) {
			throw new SystemException(ftpe);
		}
	}

	/**
	 * Gets a file from an ftp server.
	 * 
	 * @param hostname
	 *            the ftp server hostname
	 * @param port
	 *            the ftp server port
	 * @param connectionMode
	 *            the ftp connection mode (defualt, active or passive)
	 * @param transferMode
	 *            the ftp transfer mode (default, binary or ascii)
	 * @param username
	 *            the ftp username to use for logging into the ftp machine
	 * @param password
	 *            the password
	 */
	public void ftpGetFile(String hostname, int port, int connectionMode,
			int transferMode, String username, String password,
			String remoteFile, String localfile) throws UserException,
			SystemException {
		// The password is replaced by a fixed mask in the debug line, while host, port, modes,
		// user and both file names are logged as given.
		logcat.debug("ftpGetFile: hostname=" + hostname + ", port=" + port
				+ ", connectionMode=" + connectionMode + ", transferMode="
				+ transferMode + ", username=" + username + ", password="
				+ "****" + ", remoteFile=" + remoteFile + ", localfile="
				+ localfile);
		try {
			FTPClient client = initFtpClient(hostname, port, connectionMode,
					transferMode, username, password);

			// The client's get takes the local destination first and the remote source second, the
			// reverse of this method's parameter order.
			client.get(localfile, remoteFile);

		} catch (java.io.FileNotFoundException fnf) {
			// FileNotFoundException must be caught before IOException because it is a subclass; a
			// missing local path therefore becomes a UserException naming the file, while other
			// I/O failures become SystemException.
			throw new UserException(fnf, "Can't open " + localfile);
		} catch (IOException ioe) {
			throw new SystemException(ioe);
		} catch (FTPException ftpe) {
			throw new UserException(ftpe);
		}
	}

	/**
	 * Puts a file onto an ftp server.
	 * 
	 * @param hostname
	 *            the ftp server hostname
	 * @param port
	 *            the ftp server port
	 * @param connectionMode
	 *            the ftp connection mode (defualt, active or passive)
	 * @param transferMode
	 *            the ftp transfer mode (default, binary or ascii)
	 * @param username
	 *            the ftp username to use for logging into the ftp machine
	 * @param password
	 *            the password
	 */
	public void ftpPutFile(String hostname, int port, int connectionMode,
			int transferMode, String username, String password,
			String remoteFile, String localfile) throws UserException,
			SystemException {
		try {
			FTPClient client = initFtpClient(hostname, port, connectionMode,
					transferMode, username, password);

			// As with get, put takes the local file first and the remote name second.
			client.put(localfile, remoteFile);

		} catch (java.io.FileNotFoundException fnf) {
			// A local file that cannot be found is reported to the user by name; other I/O and FTP
			// failures are printed to standard error and then wrapped.
			throw new UserException(fnf, "Can't find " + localfile);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new SystemException(ioe);
		} catch (FTPException ftpe) {
			ftpe.printStackTrace();
			throw new UserException(ftpe);
		}
	}

	//
	// SSUApi methods implementation
	//

	/**
	 * Extract subscriber mappings from their textual representation. The
	 * String representation uses ':' or ';' to separate among mappings and
	 * uses "/" as a prefix length delimiter.
	 * 
	 * @param argMappings
	 *            a String representing the mappings
	 * @return a SubscriberMappings object containing the IpRange array
	 * @exception ParseException
	 *              for illegal ranges
	 */
	static SubscriberMappings extractMappings(String argMappings)
			throws ParseException {
		// A null mapping string is treated as empty so the tokenizer always receives a string.
		String mappings = argMappings;
		if (mappings == null) {
			mappings = "";
		}

		// first, tokenize
		java.util.LinkedList ranges = new java.util.LinkedList();
		java.util.LinkedList tunneledRanges = new java.util.LinkedList();
		String[] mappingsArray = MainSubscriberEncoderDecoderImpl.stringToArray(
				mappings, false, ":;");
		for (int i = 0; i < mappingsArray.length; ++i) {
			Object tmp = MainSubscriberEncoderDecoderImpl.parseMapping(mappingsArray[i], 0);
			// The tunneled check comes before the plain IpRange check, so a value that is both is
			// filed as tunneled; an array result is flattened into the tunneled list, and any
			// other result type is dropped without error.
			if (tmp instanceof TunneledIpRange) {
				tunneledRanges.add(tmp);
			} else if (tmp instanceof TunneledIpRange[]) {
				TunneledIpRange[] r = (TunneledIpRange[])tmp;
				for(int j=0; j<r.length; ++j)
				{
					tunneledRanges.add(r[j]);	
				}
			} else if (tmp instanceof IpRange) {
				ranges.add(tmp);
			}
		}

		// now, convert the linked list to an array
		IpRange[] subRanges = new IpRange[ranges.size()];
		// The two linked lists are copied into typed arrays in the order the tokens appeared, so
		// SubscriberMappings receives ranges in input order; empty input gives two zero-length
		// arrays.
		TunneledIpRange[] tunnSubRanges = new TunneledIpRange[tunneledRanges
				.size()];
		for (int i = 0; i < subRanges.length; ++i) {
			subRanges[i] = (IpRange) ranges.get(i);
		}
		for (int i = 0; i < tunnSubRanges.length; ++i) {
			tunnSubRanges[i] = (TunneledIpRange) tunneledRanges.get(i);
		}

		// and return a subscriber mappings object
		return new SubscriberMappings(subRanges, tunnSubRanges);
	}

	/**
	 * Extract subscriber properties from their String representation.
	 * 
	 * @param argProperties
	 *            a String representing the properties
	 * @param separator
	 *            the separator by which to separate properties (i.e. ',')
	 * @return an array holding the property names and the SubscriberProperty values
	 * @exception ParseException
	 *              for illegal properties
	 */
	static Object[] extractProperties(String argProperties, char separator)
			throws ParseException {
		// Properties follow the same null-to-empty rule as mappings before tokenizing.
		String properties = argProperties;
		if (properties == null) {
			properties = "";
		}

		// separate properties
		QuoteTokenizer qt = new QuoteTokenizer(
				properties, separator);
		// QuoteTokenizer splits on the given separator; the token list size fixes the length of
		// both parallel result arrays.
		java.util.List l = qt.getRemainingAsList();
		String[] names = new String[l.size()];
		SubscriberProperty[] values = new SubscriberProperty[l.size()];
		int index = 0;
		for (java.util.Iterator iter = l.iterator(); iter.hasNext(); ++index) {
			String prop = (String) iter.next();
			String pair[] = MainSubscriberEncoderDecoderImpl.stringToArray(prop,
					false, "=");
			// Every token must split on '=' into exactly two parts; otherwise the whole call fails
			// with a ParseException naming the token, and no partial result is returned.
			if (pair == null || pair.length != 2) {
				throw new ParseException("Could not parse property '" + prop
						+ '\'', 0);
			}
			names[index] = pair[0];
			// Each value is wrapped as a SubscriberProperty with the flag true, the same flag that
			// setProperty and setProperties use for values given by the caller.
			values[index] = new SubscriberProperty(pair[1], true);
		}

		// and return
		Object result[] = new Object[2];
		// Result layout: element 0 is the String[] of names and element 1 the SubscriberProperty[]
		// of values, index-aligned, so "a=1;b=2" with ';' gives names [a, b] and values for "1"
		// and "2".
		result[0] = names;
		result[1] = values;
		return result;
	}

	/**
	 * Creates a Subscriber object.
	 * 
	 * @param name
	 *            the subscriber name
	 * @param argMappings
	 *            the subcriber mappings (simple)
	 * @param argProperties
	 *            a list of properties separate by ';' i.e. 'key=value;key2=value2'
	 * @return a new subscriber, resulting from the arguments
	 * @exception UserException
	 *                for illegal subscriber names or illegal arguments (mapping, properties)
	 */
	Subscriber createSubscriber(String name, String argMappings,
			String argProperties, String argDomain) throws UserException {
		// Empty strings become null before parsing, and extractMappings and extractProperties then
		// turn null back into an empty string, so "" and null behave the same.
		String mappings = emptyToNull(argMappings);
		String properties = emptyToNull(argProperties);

		// first get the subscriber name
		SubscriberName subscriberName;
		try {
			// An illegal name is turned into a UserException quoting the name; the original
			// exception is not attached.
			subscriberName = new SubscriberName(name);
		} catch (com.lorsaza.management.smm.SubscriberIllegalName ssn) {
			throw new UserException("could not create subscriber name ("
					+ name + ')');
		}

		// extract mappings and create a subscriber
		SubscriberMappings subMappings = extractMappings(mappings);
		// propertySeparator comes from configuration, so the same properties string can parse
		// differently after reloadConfiguration changes the separator.
		Object propertiesArray[] = extractProperties(properties,
				propertySeparator);
		String[] names = (String[]) propertiesArray[0];
		SubscriberProperty[] values = (SubscriberProperty[]) propertiesArray[1];
		try {
			String domain = emptyToNull(argDomain);
			// VLAN and VLAN access-list mappings are always passed as null here; only IP and
			// tunneled IP mappings from extractMappings reach the new subscriber, and a mapping
			// conflict surfaces as a UserException.
			return MainSubscriberEncoderDecoderImpl.createSubscriber(
						subscriberName, subMappings, null, // vlans
																		// mapping
																		// is
																		// not
																		// supported
						null, // vlans access list mapping is not supported
						names, values, (byte) -1, domain);
		} catch (com.lorsaza.management.smm.SubscriberMappingException sme) {
			throw new UserException(sme);
		}
	}

	/**
	 * Prepares the subscriber properties for Formatting.
	 * 
	 * @param sub
	 *            the subscriber object
	 * @return an even length string, containing properties (on even entries)
	 *         and values (on odd entries)
	 */
	static String[] preparePropertiesForFormatting(Subscriber sub) {
		// Builds the flat [key0, value0, key1, value1, ...] array expected by formatKeysAndValues;
		// the false argument selects the regular, non-custom property names.
		String[] keys = sub.getAllPropertyNames(false);

		// Keys are sorted first so the output order is stable regardless of how the subscriber
		// stores them.
		com.lorsaza.management.common.ArrayUtilities.sort(keys);
		// Doubling with a left shift sizes the array for pairs; inside the loop i >> 1 maps a pair
		// slot back to its key, for example i = 4 reads keys[2].
		String[] keysAndValues = new String[keys.length << 1];
		for (int i = 0; i < keysAndValues.length; i += 2) {
			keysAndValues[i] = keys[i >> 1];
			keysAndValues[i + 1] = sub.getProperty(keysAndValues[i]).getValue()
					.toString();
		}
		return keysAndValues;
	}

	/**
	 * Prepares the custom subscriber properties (key2=value2) for Formatting.
	 * 
	 * @param sub
	 *            the subscriber object
	 * @return an even length string, containing properties (on even entries)
	 *         and values (on odd entries)
	 */
	static String[] prepareCustomPropertiesForFormatting(Subscriber sub) {
		// Same pairing as preparePropertiesForFormatting, but the true argument selects custom
		// property names and values come from getCustomProperty.
		String[] keys = sub.getAllPropertyNames(true);

		com.lorsaza.management.common.ArrayUtilities.sort(keys);
		String[] keysAndValues = new String[keys.length << 1];
		for (int i = 0; i < keysAndValues.length; i += 2) {
			keysAndValues[i] = keys[i >> 1];
			keysAndValues[i + 1] = sub
					.getCustomProperty(keysAndValues[i]).toString();
		}
		return keysAndValues;
	}

	/**
	 * Formats a list of pairs (key and value) according to the specified format.
	 * 
	 * @param keysAndValues
	 *            an even length array containing keys at even entries and valyes at odd entries
	 * @param format
	 *            the format to use
	 * @return a formatted String after applying properties on format
	 */
	static String formatKeysAndValues(String[] keysAndValues,
			MessageFormat format) {

		// format properties
		if (format != null) {
			try {
				// The pair array is passed as the MessageFormat arguments, so a configured pattern
				// addresses keys at even indices and values at odd ones, for example "{0}={1}".
				return format.format(keysAndValues);
			} catch (Throwable t) {
				// Any Throwable from a bad pattern is logged and the method falls through to the
				// generic layout instead of failing the display.
				logcat.error("Could not format properties of ", t);
			}
		}

		// in case of null format we will do our best
		StringBuffer buf = new StringBuffer();
		// Generic layout prefixes each pair with propertyDisplaySeparator; with the default
		// "\n\t", keys a and b give "\n\ta=1\n\tb=2", and an empty array gives "".
		for (int i = 0; i < keysAndValues.length; i += 2) {
			buf.append(propertyDisplaySeparator);
			buf.append(keysAndValues[i]);
			buf.append('=');
			buf.append(keysAndValues[i + 1]);
		}
		return buf.toString();
	}

	/**
	 * Formats subscriber properties into a String for display purposes. This
	 * operation uses the specified properties format (if available).
	 * 
	 * @param sub
	 *            the subscriber for which to format the properties
	 * @return a String representation of the subscriber properties
	 */
	static String formatProperties(Subscriber sub) {
		// propertiesFormat stays null unless the configuration supplies a pattern, which selects
		// the generic layout in formatKeysAndValues.
		return formatKeysAndValues(preparePropertiesForFormatting(sub),
				propertiesFormat);
	}

	/**
	 * Formats subscriber properties of the from 'key=value' into a String for display purposes. 
	 * This operation uses the specified properties format (if available).
	 * 
	 * @param sub
	 *            the subscriber for which to format the properties
	 * @return a String representation of the subscriber properties
	 */
	static String formatCustomProperties(Subscriber sub) {
		// Custom properties use their own optional pattern, customPropertiesFormat, with the same
		// null fallback.
		return formatKeysAndValues(prepareCustomPropertiesForFormatting(sub),
				customPropertiesFormat);
	}

	/**
	 * Formats a subscriber object into a String.
	 */
	static String formatSubscriber(Subscriber sub) {
		// Argument slots for subscriberFormat: 0 name, 1 IP ranges, 2 tunneled ranges, 3 domain, 4
		// properties, 5 custom properties, 6 assigned RUC number; the default format references
		// only slots 0 to 4.
		String[] params = new String[7];
		params[0] = sub.getSubscriberName().getName();
		params[1] = getIpRanges(sub);
		params[2] = getTunneledIpRanges(sub);
		params[3] = sub.getDomain();
		// A null domain is shown as an empty string instead of the word "null".
		if (params[3] == null) {
			params[3] = "";
		}
		params[4] = formatProperties(sub);
		params[5] = formatCustomProperties(sub);
		// Concatenating with "" converts the number to its decimal string for the format argument.
		params[6] = sub.getAssignedRucNum() + "";
		return subscriberFormat.format(params);
	}

    public void addSubscriber(String name, String mappings, String properties, String domain) throws UserException,SystemException, com.lorsaza.management.common.WrappedExceptionsSet
    {
        // an empty domain is treated as null
        domain = emptyToNull(domain);
        
        // The subscriber is fully built and validated by createSubscriber before setupSubscriber
        // is called, so a bad name, mapping or property fails without reaching the module.
        subscriberAwareModule.setupSubscriber(createSubscriber(name, mappings, properties, domain));
    }

	public String showSubscriberByName(String name) throws SystemException,
			UserException {
		// A missing subscriber yields null here rather than an exception, unlike findSubscriber,
		// which throws.
		Subscriber sub = subscriberAwareModule.getSubscriber(name);
		if (sub == null) {
			return null;
		}
		return formatSubscriber(sub);
	}

	public String showSubscriberByIpRange(String range) throws SystemException,
			UserException {
		Object mapping = MainSubscriberEncoderDecoderImpl.parseMapping(range, 0);
		// parseMapping may return other mapping kinds; anything that is not an IpRange is rejected
		// with IllegalArgumentException before any lookup.
		if (!(mapping instanceof IpRange)) {
			throw new IllegalArgumentException("not an ip range (" + range
					+ ')');
		}
		Subscriber sub = subscriberAwareModule
				.getSubscriber((IpRange) mapping);
		if (sub == null) {
			return null;
		}
		return formatSubscriber(sub);
	}

	public String showSubscriberByTunneledIpRange(String tunnIp)
			throws SystemException, UserException {
		Object mapping = MainSubscriberEncoderDecoderImpl.parseMapping(tunnIp, 0);
		if (!(mapping instanceof TunneledIpRange)) {
			throw new IllegalArgumentException("not a tunneled ip range ("
					+ tunnIp + ')');
		}
		Subscriber sub = subscriberAwareModule
				.getSubscriber((TunneledIpRange) mapping);
		if (sub == null) {
			return null;
		}
		return formatSubscriber(sub);
	}

	public void removeSubscriber(String name) throws UserException,
			SystemException {
		// Delegates directly; no existence check is made here, unlike the methods that use
		// findSubscriber.
		subscriberAwareModule.removeSubscriber(name);
	}

	public void getAllNames(String argDomain, String outputFilename,
			String argResultFilename, String argResultLineFormat)
			throws UserException, SystemException, java.io.IOException {
		// Builds a dedicated MainModule whose decoder field list is reduced to "name" and without
		// the application class name, so the export writes only subscriber names.
		long start = System.currentTimeMillis();
		String domain = emptyToNull(argDomain);
		java.util.Properties props = subscriberAwareModule.getConfiguration()
				.getConfigurationAsProperties();
		props.setProperty("smm.ssu.maindecoder.fields", "name");
		props.remove("smm.ssu.application.classname");
		MainModule getNamesModule = new MainModule(getMBeanServer(), props);
		// The temporary module becomes currentMainModule so the progress and last-summary
		// attributes follow this listing while it runs and afterwards.
		currentMainModule = getNamesModule;
		String resultLineFormat = emptyToNull(argResultLineFormat);
		MessageFormat mformat = null;
		if (resultLineFormat != null) {
			mformat = new MessageFormat(resultLineFormat);
		}
		// Only a domain restriction and exclusion of anonymous groups apply here; no prefix or
		// mapping-type filter is set.
		SubscriberFilter filter = createExportFilter(domain, null, Boolean.FALSE,
				null);
		java.io.FileWriter resultWriter = new java.io.FileWriter(
				argResultFilename);
		// Passes null as the file type and false for dynamic information, so the module defaults
		// apply to the output file.
		currentMainModule.exportSubscribers(outputFilename, filter, null,
				resultWriter, mformat, false, null);
		if (resultWriter != null) {
			resultWriter.flush();
			resultWriter.close();
		}
		long end = System.currentTimeMillis();
		// The elapsed time covers module construction and the export, and is what the
		// last_import-export_time attribute later reports.
		lastImportExportTime = end - start;
		logcat.debug("getAllNames: total time=" + lastImportExportTime);
	}

	public boolean setDomain(String subscriber, String domain)
			throws UserException, SystemException {
		return subscriberAwareModule.setDomain(subscriber, domain);
	}

	public void setMappings(String name, String mappings)
			throws UserException, SystemException,
			com.lorsaza.management.common.WrappedExceptionsSet {
		// findSubscriber throws if the name is unknown, and extractMappings runs before any
		// removal, so a parse error leaves the subscriber's mappings untouched.
		Subscriber sub = findSubscriber(name);
		SubscriberMappings subMappings = extractMappings(mappings);
		// Existing IP and tunneled ranges are both cleared, so the call replaces all of them;
		// giving only plain ranges removes every tunneled range.
		sub.removeAllIpRanges();
		sub.removeAllTunneledIpRanges();
		IpRange[] ranges = subMappings.getIpRanges();
		TunneledIpRange[] tunnRanges = subMappings.getTunneledIpRanges();
		try {
			for (int i = 0; i < ranges.length; ++i) {
				// Each plain range is wrapped in IpRangeAndExpirationTime before adding; a mapping
				// conflict on any range aborts with a UserException.
				sub.addIpRange(new IpRangeAndExpirationTime(ranges[i]));
			}
		} catch (com.lorsaza.management.smm.SubscriberMappingException sme) {
			throw new UserException(sme);
		}
		try {
			for (int i = 0; i < tunnRanges.length; ++i) {
				sub.addTunneledIpRange(tunnRanges[i]);
			}
		} catch (com.lorsaza.management.smm.SubscriberMappingException sme) {
			throw new UserException(sme);
		}
		// setupSubscriber is reached only when every range was added without error.
		subscriberAwareModule.setupSubscriber(sub);
	}

	/**
	 * A null range array is treated as empty, giving "".
	 */
	static String getIpRanges(Subscriber sub) {
		IpRange[] ranges = sub.getAllIpRanges();
		if (ranges == null) {
			ranges = new IpRange[0];
		}
		StringBuffer result = new StringBuffer();

		for (int i = 0; i < ranges.length; i++) {
			result.append(ranges[i].toString());
			// ipRangeSeparator is a single char, which is why trimming exactly one trailing
			// character later removes the last separator; two ranges with ';' give "r1;r2".
			result.append(ipRangeSeparator);
		}

		// Removes the separator appended after the last range; the length check keeps an empty
		// result from being shortened.
		if (result.length() > 0) {
			result.setLength(result.length() - 1);
		}

		return result.toString();
	}

	static String getTunneledIpRanges(Subscriber sub) {
		TunneledIpRange[] tunnRanges = sub.getAllTunneledIpRanges();
		if (tunnRanges == null) {
			tunnRanges = new TunneledIpRange[0];
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < tunnRanges.length; ++i) {
			result.append(tunnRanges[i].toString());
			// Tunneled ranges are always joined with ',' and not with the configurable
			// ipRangeSeparator.
			result.append(',');
		}
		// Drops the trailing comma, so two tunneled ranges give "t1,t2".
		if (result.length() > 0) {
			result.setLength(result.length() - 1);
		}
		return result.toString();
	}

	public String[] getMappings(String name) throws UserException,
			SystemException {
		String[] result;
		Subscriber sub = findSubscriber(name);
		// Result slot 0 holds the joined plain IP ranges and slot 1 the joined tunneled ranges, in
		// the same string forms that formatSubscriber uses.
		result = new String[2];
		result[0] = getIpRanges(sub);
		result[1] = getTunneledIpRanges(sub);
		return result;
	}

	/**
	 * searches for a subscriber object. If not found, it throws
	 * SubscriberDoesNotExist exception
	 * 
	 * @param name
	 *            the subscriber name
	 * @return a subscriber, based on the name
	 * @exception SystemException
	 *                for DB errors
	 * @exception UserException
	 *              if did not find the subscriber
	 */
	private Subscriber findSubscriber(String name) throws UserException,
			SystemException {
		// Converts the null result of getSubscriber into SubscriberDoesNotExistException, so
		// callers using this helper never see a null subscriber.
		Subscriber sub = subscriberAwareModule.getSubscriber(name);
		if (sub == null) {
			throw new SubscriberDoesNotExistException(name, null);
		}
		return sub;
	}

	public void clearMappings(String name) throws UserException,
			SystemException {
		// Clears plain ranges, tunneled ranges and communities on the subscriber object, then
		// hands it to clearMappings on the module rather than to setupSubscriber.
		Subscriber sub = findSubscriber(name);
		sub.removeAllIpRanges();
		sub.removeAllTunneledIpRanges();
		sub.removeAllCommunities();

		subscriberAwareModule.clearMappings(sub);
	}

	public void setProperty(String name, String key, String value)
			throws UserException, SystemException {
		Subscriber sub = findSubscriber(name);
		// The value is stored with the caller-supplied flag true; an existing property with the
		// same key is set again on the object before the update is pushed.
		sub.setProperty(key, new SubscriberProperty(value, true));

		// WrappedExceptionsSet from setupSubscriber is rewrapped as SystemException here, while
		// addSubscriber and setMappings declare and pass it through unchanged.
		try {
			subscriberAwareModule.setupSubscriber(sub);
		} catch (com.lorsaza.management.common.WrappedExceptionsSet wes) {
			throw new SystemException(wes);
		}
	}

	public String getProperty(String name, String key) throws UserException,
			SystemException {
		Subscriber sub = findSubscriber(name);
		// The stored value object is rendered with toString.
		return sub.getProperty(key).getValue().toString();
	}

	public String[] getProperties(String name, String[] keys)
			throws UserException, SystemException {
		Subscriber sub = findSubscriber(name);
		// The returned array is parallel to keys: values[i] is the value for keys[i].
		String[] values = new String[keys.length];

		for (int i = 0; i < values.length; ++i) {
			values[i] = sub.getProperty(keys[i]).getValue().toString();
		}
		return values;
	}

	public void setProperties(String name, String[] keys, String[] values)
			throws UserException, SystemException {
		Subscriber sub = findSubscriber(name);

		// values must be at least as long as keys; surplus values are ignored, and every property
		// is set on the object before one setupSubscriber call pushes them together.
		for (int i = 0; i < keys.length; ++i) {
			sub.setProperty(keys[i], new SubscriberProperty(values[i], true));
		}

		try {
			subscriberAwareModule.setupSubscriber(sub);
		} catch (com.lorsaza.management.common.WrappedExceptionsSet wes) {
			throw new SystemException(wes);
		}
	}

	public void clearDB() throws SystemException {
		// Clears every subscriber through the subscriber-aware module; the anonymous module is not
		// touched by this call.
		subscriberAwareModule.clearAllSubscribers();
	}

	public void clearSubscriberTemplates() throws SystemException {
		// Listed neither in lockedOperations nor in the MBean operation table, so invoke would run
		// it without taking the lock.
		subscriberAwareModule.clearAllSubscriberTemplates();
	}

	public void clearAllAnonymousGroups() throws SystemException {
		subscriberAwareModule.clearAllAnonymousGroups();
	}

	public long getDBSize() throws SystemException {
		// Also serves the DB size attribute through getAttribute.
		return subscriberAwareModule.getDBSize();
	}

	public long getNumOfVpns() throws SystemException {
		return subscriberAwareModule.getNumOfVpns();
	}
	
	public void operationFromFile(String filename, boolean validateOnly,
			String filetype, Writer resultWriter,
			String resultLineFormat, boolean isRemove, boolean isVpn, boolean isForce, 
			boolean additiveMapping)
			throws UserException, SystemException,
			com.lorsaza.management.common.WrappedExceptionsSet,
			java.io.IOException {
		// All file operations of this overload run on the subscriber-aware module, and storing it
		// as current lets the progress attributes report on it.
		currentMainModule = subscriberAwareModule;
		// Empty file type and line format become null so the module falls back to its defaults; a
		// non-empty line format is compiled once into a MessageFormat.
		filetype = emptyToNull(filetype);
		resultLineFormat = emptyToNull(resultLineFormat);
		MessageFormat mformat = null;
		if (resultLineFormat != null) {
			mformat = new MessageFormat(resultLineFormat);
		}

		logcat.debug("operationFromFile: filename=" + filename
				+ ", validateOnly=" + validateOnly + ", filetype=" + filetype
				+ ", resultWriter=" + resultWriter + ", mformat=" + mformat);

		long start = System.currentTimeMillis();
		// isVpn selects the VPN path, which honours isForce but not additiveMapping; the
		// subscriber path honours additiveMapping but not isForce.
		if (isVpn)
		{
			currentMainModule.importVpns(filename, validateOnly, filetype, -1,
					resultWriter, mformat, isRemove, isForce);
		}
		else
		{
			currentMainModule.importSubscribers(filename, validateOnly, filetype, -1,
					resultWriter, mformat, isRemove, additiveMapping);
			
		}
		long end = System.currentTimeMillis();
		// Duration of the import or removal alone, excluding format setup, for the
		// last_import-export_time attribute.
		lastImportExportTime = end - start;
		logcat.debug("operationFromFile: total time=" + lastImportExportTime);
	}

	public void operationFromFile(String filename, boolean validateOnly,
			String filetype, Writer resultWriter,
			String resultLineFormat, boolean isRemove, boolean isVpn, boolean isForce)
			throws UserException, SystemException,
			com.lorsaza.management.common.WrappedExceptionsSet,
			java.io.IOException {
		// Same flow as the nine-argument overload, except the subscriber path always passes false
		// for additive mapping.
		currentMainModule = subscriberAwareModule;
		filetype = emptyToNull(filetype);
		resultLineFormat = emptyToNull(resultLineFormat);
		MessageFormat mformat = null;
		if (resultLineFormat != null) {
			mformat = new MessageFormat(resultLineFormat);
		}

		logcat.debug("operationFromFile: filename=" + filename
				+ ", validateOnly=" + validateOnly + ", filetype=" + filetype
				+ ", resultWriter=" + resultWriter + ", mformat=" + mformat +
				", isVpn=" + isVpn);

		long start = System.currentTimeMillis();
		if (isVpn)
		{
			currentMainModule.importVpns(filename, validateOnly, filetype, -1,
					resultWriter, mformat, isRemove, isForce);
		}
		else
		{
			currentMainModule.importSubscribers(filename, validateOnly, filetype, -1,
					resultWriter, mformat, isRemove, false);
			
		}
		long end = System.currentTimeMillis();
		lastImportExportTime = end - start;
		logcat.debug("operationFromFile: total time=" + lastImportExportTime);
	}


	// removeFromFile validate and remove (subscribers from file)
	public void removeFromFile(String filename, boolean validateOnly,
			String filetype, String resultFilename, String resultLineFormat)
			throws UserException, SystemException,
			com.lorsaza.management.common.WrappedExceptionsSet,
			java.io.IOException {
		// Runs the subscriber path with isRemove true; the isForce value true has no effect on
		// that path.
		logcat.debug("removeFromFile: filename=" + filename
				+ ", validateOnly=" + validateOnly + ", filetype=" + filetype
				+ ", resultFilename=" + resultFilename);
		// The result file is created, or truncated, before the operation starts and closed
		// afterwards.
		java.io.FileWriter resultWriter = new java.io.FileWriter(resultFilename);
		operationFromFile(filename, validateOnly, filetype, resultWriter,
				resultLineFormat, true, false, true);
		if (resultWriter != null) {
			resultWriter.flush();
			resultWriter.close();
		}
	}
	
	// importFromFile validate and import (subscribers from file)
	public void importFromFile(String filename, boolean validateOnly,
			String filetype, String resultFilename, String resultLineFormat)
			throws UserException, SystemException,
			com.lorsaza.management.common.WrappedExceptionsSet,
			java.io.IOException {
		logcat.debug("importFromFile: filename=" + filename
				+ ", validateOnly=" + validateOnly + ", filetype=" + filetype
				+ ", resultFilename=" + resultFilename);
		// Opens the result file and delegates to the Writer-based overload, which imports without
		// additive mapping.
		java.io.FileWriter resultWriter = new java.io.FileWriter(resultFilename);
		importFromFile(filename, validateOnly, filetype, resultWriter,
				resultLineFormat);
		if (resultWriter != null) {
			resultWriter.flush();
			resultWriter.close();
		}
	}

	// importFromFile validate and import (subscribers from file)
	public void importFromFile(String filename, boolean validateOnly,
							   String filetype, String resultFilename, String resultLineFormat, boolean additiveMapping)
					throws UserException, SystemException,
					com.lorsaza.management.common.WrappedExceptionsSet,
					java.io.IOException {
		logcat.debug("importFromFile: filename=" + filename
						+ ", validateOnly=" + validateOnly + ", filetype=" + filetype
						+ ", resultFilename=" + resultFilename);
		// As the five-argument file overload, but forwards the additiveMapping choice to the
		// Writer-based overload.
		java.io.FileWriter resultWriter = new java.io.FileWriter(resultFilename);
		importFromFile(filename, validateOnly, filetype, resultWriter,
						resultLineFormat, additiveMapping);
		if (resultWriter != null) {
			resultWriter.flush();
			resultWriter.close();
		}
	}

	// importFromFile validate and import (subscribers from file) - result to a
	// writer
	public void importFromFile(String filename, boolean validateOnly,
							   String filetype, Writer resultWriter,
							   String resultLineFormat, boolean additiveMapping)
					throws UserException, SystemException,
					com.lorsaza.management.common.WrappedExceptionsSet, java.io.IOException {
		// Flags: isRemove false and isVpn false select a subscriber import; isForce true is
		// ignored on this path.
		operationFromFile(filename, validateOnly, filetype, resultWriter,
				resultLineFormat, false, false, true, additiveMapping);
	}


	// importFromFile validate and import (subscribers from file) - result to a
	// writer
	public void importFromFile(String filename, boolean validateOnly,
			String filetype, Writer resultWriter, String resultLineFormat)
			throws UserException, SystemException,
			com.lorsaza.management.common.WrappedExceptionsSet, java.io.IOException {
		// Equivalent to the six-argument Writer overload with additiveMapping false; CliImport
		// calls this overload for both its dry and its real run.
		operationFromFile(filename, validateOnly, filetype, resultWriter,
				resultLineFormat, false, false, true, false);
	}

	
	// removeVpnFromFile validate and remove (VPN from file)
	public void removeVpnFromFile(String filename, boolean validateOnly,
			String filetype, String resultFilename, String resultLineFormat, boolean isForce)
			throws UserException, SystemException,
			com.lorsaza.management.common.WrappedExceptionsSet,
			java.io.IOException {
		logcat.debug("removeFromFile: filename=" + filename
				+ ", validateOnly=" + validateOnly + ", filetype=" + filetype
				+ ", resultFilename=" + resultFilename);
		java.io.FileWriter resultWriter = new java.io.FileWriter(resultFilename);
		// isRemove and isVpn are both true, and the caller's isForce flag is passed through to the
		// VPN removal.
		operationFromFile(filename, validateOnly, filetype, resultWriter,
				resultLineFormat, true, true, isForce);
		if (resultWriter != null) {
			resultWriter.flush();
			resultWriter.close();
		}
	}
	
	// importVpnFromFile validate and import (VPN from file)
	public void importVpnFromFile(String filename, boolean validateOnly,
			String filetype, String resultFilename, String resultLineFormat)
			throws UserException, SystemException,
			com.lorsaza.management.common.WrappedExceptionsSet,
			java.io.IOException {
		logcat.debug("importFromFile: filename=" + filename
				+ ", validateOnly=" + validateOnly + ", filetype=" + filetype
				+ ", resultFilename=" + resultFilename);
		java.io.FileWriter resultWriter = new java.io.FileWriter(resultFilename);
		// Delegates to the Writer-based VPN overload that follows.
		importVpnFromFile(filename, validateOnly, filetype, resultWriter,
				resultLineFormat);
		if (resultWriter != null) {
			resultWriter.flush();
			resultWriter.close();
		}
	}

	public void importVpnFromFile(String filename, boolean validateOnly,
			String filetype, Writer resultWriter, String resultLineFormat)
			throws UserException, SystemException,
			com.lorsaza.management.common.WrappedExceptionsSet, java.io.IOException {
		// Flags: isRemove false and isVpn true; isForce is fixed to true for imports.
		operationFromFile(filename, validateOnly, filetype, resultWriter,
				resultLineFormat, false, true, true);
	}
	
	public void exportVpnToFile(String filename, String filetype,
			String prefix, String resultFilename,
			String resultLineFormat, boolean dynamic) throws UserException, SystemException, java.io.IOException {
		// Opens the result file and delegates to the Writer-based VPN export.
		java.io.FileWriter resultWriter = new java.io.FileWriter(resultFilename);
		exportVpnToFile(filename, filetype, prefix, resultWriter,
				resultLineFormat, dynamic);
		if (resultWriter != null) {
			resultWriter.flush();
			resultWriter.close();
		}
	}

	public void exportVpnToFile(String argFilename, String argFiletype,
			String argPrefix, Writer resultWriter,
			String argResultLineFormat, boolean dynamic) throws SystemException, java.io.IOException {
		// A prefix, when given, becomes a PrefixVpnFilter; with no prefix the filter stays null
		// and is passed to exportVpns as null.
		currentMainModule = subscriberAwareModule;
		String filetype = emptyToNull(argFiletype);
		String prefix = emptyToNull(argPrefix);
		String resultLineFormat = emptyToNull(argResultLineFormat);
		MessageFormat mformat = null;
		if (resultLineFormat != null) {
			mformat = new MessageFormat(resultLineFormat);
		}
		VpnFilter filter = null;
		if (prefix != null) {
			filter = new PrefixVpnFilter(prefix);
		}

		// lower the thread's priority
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY + 1);
		// The priority is lowered on the calling thread just before this timing starts, and this
		// method does not restore it.
		long start = System.currentTimeMillis();
		currentMainModule.exportVpns(argFilename, filter, filetype, resultWriter,
				mformat, dynamic);
		long end = System.currentTimeMillis();
		lastImportExportTime = end - start;
		logcat.debug("exportToFile: total time=" + lastImportExportTime);
	}

	public void importTemplatesFromFile(String filename, boolean validateOnly,
										String filetype, Writer resultWriter,
										String resultLineFormat)
					throws UserException, SystemException,
					com.lorsaza.management.common.WrappedExceptionsSet, java.io.IOException {
		// Template imports run on the subscriber-aware module; validateOnly gives a dry run, as
		// CliImport uses before the real import.
		currentMainModule = subscriberAwareModule;
		filetype = emptyToNull(filetype);
		resultLineFormat = emptyToNull(resultLineFormat);
		MessageFormat mformat = null;
		if (resultLineFormat != null) {
			mformat = new MessageFormat(resultLineFormat);
		}

		logcat.debug("importTemplatesFromFile: filename=" + filename
					+ ", validateOnly=" + validateOnly + ", filetype=" + filetype
					+ ", resultWriter=" + resultWriter + ", mformat=" + mformat);

		long start = System.currentTimeMillis();
		currentMainModule.importSubscriberTemplates(filename, validateOnly, filetype,
				resultWriter, mformat);
		long end = System.currentTimeMillis();
		lastImportExportTime = end - start;
		logcat.debug("importTemplatesFromFile: total time="
						+ lastImportExportTime);
	}

	/**
	 * Imports anonymous groups from a file.
	 * 
	 * @param filename
	 *            the filename for the import operation (a local file)
	 * @param validateOnly
	 *            a flag indicating whether import should be 'dry' or 'wet' (i.e
	 *            wither we alter the DB or just read the file)
	 * @param filetype
	 *            the type of the file or null to use the default
	 * @param resultWriter
	 *            a writer, to which the result will be writen. This can be a
	 *            StringWriter or a FileWriter as desired.
	 * @param resultLineFormat
	 *            a java.text.MessageFormat that controls the
	 *            display (formatting) of each processed line.<BR>
	 *            for example: <CODE>The {1} entity read line number {0} </CODE>
	 */
	public void importAnonGroupsFromFile(String filename, boolean validateOnly,
										 String filetype, Writer resultWriter,
										 String resultLineFormat)
					throws UserException, SystemException,
					com.lorsaza.management.common.WrappedExceptionsSet, java.io.IOException {
		// Anonymous group imports also run on the subscriber-aware module, not on
		// anonymousSubscribersModule.
		currentMainModule = subscriberAwareModule;
		filetype = emptyToNull(filetype);
		resultLineFormat = emptyToNull(resultLineFormat);
		MessageFormat mformat = null;
		if (resultLineFormat != null) {
			mformat = new MessageFormat(resultLineFormat);
		}

		logcat.debug("importAnonGroupsFromFile: filename=" + filename
					+ ", validateOnly=" + validateOnly + ", filetype=" + filetype
					+ ", resultWriter=" + resultWriter + ", mformat=" + mformat);

		long start = System.currentTimeMillis();
		currentMainModule.importAnonymousGroups(filename, validateOnly, filetype,
				resultWriter, mformat);
		long end = System.currentTimeMillis();
		lastImportExportTime = end - start;
		logcat.debug("importAnonGroupsFromFile: total time="
				+ lastImportExportTime);
	}

      /**
       * Creates various filters based on the passed arguments
       *
       * @param domain the domain by which to filter or null to not filter
       * @param prefix the prefix by which to filter or null to not filter
       * @param anonymousAlso a flag indicating whether we need to use the anonymous filter as well
       * @param mappingType the mapping type by which to filter
       * @return various filters from SubscriberFilter
       */
      private SubscriberFilter createExportFilter(String domain, String prefix, Boolean anonymousAlso, String mappingType)
      {
        // Filter slots are fixed: 0 prefix, 1 domain, 2 exclusion of anonymous groups, 3 mapping
        // type; unused slots stay null and LogicalAndSubscriberFilter skips them.
        SubscriberFilter filters[] = new SubscriberFilter[4];
        if (prefix != null)
        {
          filters[0] = new PrefixSubscriberFilter(prefix);
        }
        if (domain != null)
        {
          filters[1] = new DomainSubscriberFilter(domain);
        }
        // anonymousAlso must be non-null because it is unboxed here; FALSE adds the filter that
        // rejects anonymous groups, TRUE leaves them in.
        if (!anonymousAlso.booleanValue())
        {
          filters[2] = new NotAnonymousSubscriberFilter();
        }
        if (mappingType != null) 
        {
          filters[3] = new MappingTypeSubscriberFilter(mappingType);
        }
        return new LogicalAndSubscriberFilter(filters);
      }

      
      /**
       * Variant used when the caller supplies dynamicAlso; it never adds the anonymous-group
       * filter and also sets the skip-dynamic flag on SESubscribersIterator through static calls,
       * so the flag depends on the last filter built.
       */
      private SubscriberFilter createAgentExportFilter(String domain, String prefix, Boolean dynamicAlso, String mappingType) {
          SubscriberFilter filters[] = new SubscriberFilter[4];
          if (prefix != null) {
              filters[0] = new PrefixSubscriberFilter(prefix);
          }
          if (domain != null) {
              filters[1] = new DomainSubscriberFilter(domain);
          }
          // FALSE keeps only static subscribers through DynamicSubscriberFilter and tells the
          // iterator to skip dynamic ones; TRUE switches skipping off and adds no filter for this
          // slot.
          if (!dynamicAlso.booleanValue()) {
              filters[2] = new DynamicSubscriberFilter();
              SESubscribersIterator.shouldSkipDynamic();
          } else {
              SESubscribersIterator.shouldNotSkipDynamic();
          }
          if (mappingType != null) {
              filters[3] = new MappingTypeSubscriberFilter(mappingType);
          }
          return new LogicalAndSubscriberFilter(filters);
      }

      
	/**
	 * Export subscribers into a file.
	 * 
	 * @param filename
	 *            the filename for the import operation (a local file)
	 * @param filetype
	 *            the type of the file or null to use the default
	 * @param prefix
	 *            a prefix to filter subscribers by or null for no filtering
	 * @param domain
	 *            the domain by which to filter subscribers
	 * @param resultFilename
	 *            we want to remember what happened
	 * @param resultLineFormat
	 *            a java.text.MessageFormat that controls the
	 *            display (formatting) of each processed line.<BR>
	 *            for example: <CODE>The {1} entity read line number {0} </CODE>
	 */
	public void exportToFile(String filename, String filetype,
			String prefix, String domain, String resultFilename,
			String resultLineFormat, boolean dynamic, String mappingType) throws UserException, SystemException, java.io.IOException {
		java.io.FileWriter resultWriter = new java.io.FileWriter(resultFilename);
		// Passes null for dynamicAlso and FALSE for anonymousAlso, so the non-agent filter is used
		// and anonymous groups are left out.
		exportToFile(filename, filetype, prefix, domain, null, Boolean.FALSE,
				resultWriter, resultLineFormat, dynamic, mappingType);
		if (resultWriter != null) {
			resultWriter.flush();
			resultWriter.close();
		}
	}

	/**
	 * Export subscribers into a file.
	 * 
	 * @param filename
	 *            the filename for the import operation (a local file)
	 * @param filetype
	 *            the type of the file or null to use the default
	 * @param prefix
	 *            a prefix to filter subscribers by or null for no filtering
	 * @param domain
	 *            the domain by which to filter subscribers
	 * @param dynamicAlso
	 *            TRUE if we should export tunneled dynamic subscribers also
	 *            FALSE if we should *not* export tunneled dynamic subscribers
	 *            null for ignoring this setting
	 * @param anonymousAlso
	 *            TRUE if we should export anonymous subscribers also FALSE if
	 *            we should *not* export anonymous subscribers
	 * @param resultWriter
	 *            all remarks will be writen here
	 * @param resultLineFormat
	 *            a java.text.MessageFormat that controls the
	 *            display (formatting) of each processed line.<BR>
	 *            for example: <CODE>The {1} entity read line number {0} </CODE>
	 * @param dynamic
	 *            indicates whether dynamic information from LEGs should be
	 *            exported
	 */
	public void exportToFile(String filename, String filetype,
			String prefix, String domain, Boolean dynamicAlso,
			Boolean anonymousAlso, java.io.Writer resultWriter,
			String resultLineFormat, boolean dynamic, String mappingType) throws UserException, SystemException, java.io.IOException {
		// Empty strings for file type, prefix, domain and line format are turned into null, which
		// disables the matching filter or default.
		currentMainModule = subscriberAwareModule;
		filetype = emptyToNull(filetype);
		prefix = emptyToNull(prefix);
		domain = emptyToNull(domain);
		resultLineFormat = emptyToNull(resultLineFormat);
		MessageFormat mformat = null;
		SubscriberFilter filter = null;
		if (resultLineFormat != null) {
			mformat = new MessageFormat(resultLineFormat);
		}

		// The filter family depends on dynamicAlso: null selects createExportFilter, which reads
		// anonymousAlso, and non-null selects createAgentExportFilter, which ignores it; CliExport
		// always passes a non-null value with a null anonymousAlso.
		if (dynamicAlso == null) {
			filter = createExportFilter(domain, prefix, anonymousAlso,
					mappingType);
		} else {
			filter = createAgentExportFilter(domain, prefix, dynamicAlso,
					mappingType);
		}

		// lower the thread's priority
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY + 1);
		// The priority drop just above applies to the calling thread for the rest of its life, not
		// only for this export.
		long start = System.currentTimeMillis();
		// mappingType is used twice: inside the filter through MappingTypeSubscriberFilter, and
		// passed to exportSubscribers as well.
		currentMainModule.exportSubscribers(filename, filter, filetype,
				resultWriter, mformat, dynamic, mappingType);
		long end = System.currentTimeMillis();
		lastImportExportTime = end - start;
		logcat.debug("exportToFile: total time=" + lastImportExportTime);
	}

	/**
	 * Export subscriberTemplates into a file.
	 * 
	 * @param filename
	 *            the filename for the import operation (a local file)
	 * @param filetype
	 *            the type of the file or null to use the default
	 * @param resultWriter
	 *            all remarks will be writen here
	 * @param resultLineFormat
	 *            a java.text.MessageFormat that controls the
	 *            display (formatting) of each processed line.<BR>
	 *            for example: <CODE>The {1} entity read line number {0} </CODE>
	 */
	public void exportTemplatesToFile(String filename, String filetype,
			Writer resultWriter, String resultLineFormat)
			throws SystemException, java.io.IOException {
		// Templates are exported from the subscriber-aware module with no filter.
		currentMainModule = subscriberAwareModule;
		filetype = emptyToNull(filetype);
		resultLineFormat = emptyToNull(resultLineFormat);
		MessageFormat mformat = null;
		if (resultLineFormat != null) {
			mformat = new MessageFormat(resultLineFormat);
		}
		long start = System.currentTimeMillis();
		currentMainModule.exportSubscriberTemplates(filename, filetype,
				resultWriter, mformat);
		long end = System.currentTimeMillis();
		lastImportExportTime = end - start;
		logcat.debug("exportTemplatesToFile: total time="
				+ lastImportExportTime);
	}

	/**
	 * Export anonymousGroups into a file.
	 * 
	 * @param filename
	 *            the filename for the import operation (a local file)
	 * @param filetype
	 *            the type of the file or null to use the default
	 * @param resultWriter
	 *            all remarks will be writen here
	 * @param resultLineFormat
	 *            a java.text.MessageFormat that controls the
	 *            display (formatting) of each processed line.<BR>
	 *            for example: <CODE>The {1} entity read line number {0} </CODE>
	 */
	public void exportAnonGroupsToFile(String filename, String filetype,
									   Writer resultWriter, String resultLineFormat)
					throws SystemException, java.io.IOException {
		// Anonymous groups are exported from the subscriber-aware module, like their import.
		currentMainModule = subscriberAwareModule;
		filetype = emptyToNull(filetype);
		resultLineFormat = emptyToNull(resultLineFormat);
		MessageFormat mformat = null;
		if (resultLineFormat != null) {
			mformat = new MessageFormat(resultLineFormat);
		}
		long start = System.currentTimeMillis();
		currentMainModule.exportAnonymousGroups(filename, filetype,
				resultWriter, mformat);
		long end = System.currentTimeMillis();
		lastImportExportTime = end - start;
		logcat.debug("exportAnonGroupsToFile: total time="
				+ lastImportExportTime);
	}

	/**
	 * Imports anonymous subscribers from a file.
	 * 
	 * @param filename
	 *            the filename for the import operation (a local file)
	 * @param validateOnly
	 *            if true, only validation will take place
	 * @param filetype
	 *            the type of the file or null to use the default
	 * @param numberOfSubscribers
	 *            the number of subscribers in the file, used for progress indication
	 * @param resultFilename
	 *            we want to remember what happened
	 * @param resultLineFormat
	 *            a java.text.MessageFormat that controls the
	 *            display (formatting) of each processed line.<BR>
	 *            for example: <CODE>The {1} entity read line number {0} </CODE>
	 */
	public void anonymousImportFromFile(String filename, boolean validateOnly,
			String filetype, int numberOfSubscribers, String resultFilename,
			String resultLineFormat) throws UserException, SystemException,
			com.lorsaza.management.common.WrappedExceptionsSet, java.io.IOException {
		// Unlike the other file operations, this one runs on anonymousSubscribersModule,
		// configured from the anonymous property file.
		currentMainModule = anonymousSubscribersModule;
		filetype = emptyToNull(filetype);
		resultLineFormat = emptyToNull(resultLineFormat);
		MessageFormat mformat = null;
		if (resultLineFormat != null) {
			mformat = new MessageFormat(resultLineFormat);
		}

		// Timing starts before the result file is opened, so file creation is included in the
		// reported duration.
		long start = System.currentTimeMillis();
		java.io.FileWriter resultWriter = new java.io.FileWriter(resultFilename);
		try {
			currentMainModule.importSubscribers(filename, validateOnly, filetype,
					numberOfSubscribers, resultWriter,
					mformat);
		} finally {
			resultWriter.close();
		}
		long end = System.currentTimeMillis();
		lastImportExportTime = end - start;
		logcat.debug("anonymousImportFromFile: total time="
				+ lastImportExportTime);
	}

	/**
	 * Export anonymous subscribers into a file.
	 * 
	 * @param filename
	 *            the filename for the import operation (a local file)
	 * @param filetype
	 *            the type of the file or null to use the default
	 * @param prefix
	 *            a prefix to filter subscribers by or null for no filtering
	 * @param domain
	 *            the domain by which to filter subscribers
	 * @param resultFilename
	 *            we want to remember what happened
	 * @param resultLineFormat
	 *            a java.text.MessageFormat that controls the
	 *            display (formatting) of each processed line.<BR>
	 *            for example: <CODE>The {1} entity read line number {0} </CODE>
	 */
	public void anonymousExportToFile(String filename, String filetype,
									  String prefix, String domain, String resultFilename,
									  String resultLineFormat, String mappingType) throws UserException, SystemException,
			java.io.IOException {
		// Exports also run on the anonymous module, so the progress attributes follow it.
		currentMainModule = anonymousSubscribersModule;
		filetype = emptyToNull(filetype);
		prefix = emptyToNull(prefix);
		domain = emptyToNull(domain);
		resultLineFormat = emptyToNull(resultLineFormat);
		MessageFormat mformat = null;
		if (resultLineFormat != null) {
			mformat = new MessageFormat(resultLineFormat);
		}
		// Anonymous groups are always excluded and no mapping-type filter is built; mappingType is
		// passed only to exportSubscribers.
		SubscriberFilter filter = createExportFilter(domain, prefix,
				Boolean.FALSE, null);
		long start = System.currentTimeMillis();
		java.io.FileWriter resultWriter = new java.io.FileWriter(resultFilename);
		try {
			// Dynamic information is never requested for anonymous exports.
			currentMainModule.exportSubscribers(filename, filter, filetype,
					resultWriter, mformat, false,
					mappingType);
		} finally {
			resultWriter.close();
		}
		long end = System.currentTimeMillis();
		lastImportExportTime = end - start;
		logcat.debug("anonymousExportToFile: total time="
				+ lastImportExportTime);
	}

	/**
	 * Gets the total 'work' to be done in the current import/export operation.
	 * This function works in conjunction with getCurrentProgress. If no
	 * operation is performed or the operation is 'indefinite' (i.e reading
	 * lines from a file) the result will be '-1' meaning that there is no known
	 * work being done. For definite operation (i.e. import to files) the result
	 * represents the amount of work to be done.
	 * 
	 * @return the `total' work to be done in the current import/export
	 *         operation and -1 if unused/indeterminate
	 */
	public long getTotalImportExportProgressSetSize() throws SystemException {
		// Reads from whichever module was stored last as currentMainModule, so after an anonymous
		// import it reports that module and after getAllNames it reports the temporary
		// name-listing module.
		return currentMainModule.getTotalProgressSetSize();
	}

	/**
	 * Gets the current progress of import/export operations. This function
	 * works in conjunction with getTotalProgressSetSize() function. The result
	 * value of this function denominator is the value of the
	 * getTotalProgressSetSize() function result. If getTotalProgressSetSize()
	 * function returns '-1' then the value returned from this function should
	 * be ignored.
	 * 
	 * @return the current progress of the import/export operation
	 */
	public long getCurrentImportExportProgress() throws SystemException {
		// Must be paired with the total from the same module; ImportExportProgressIndicator
		// divides this value by that total.
		return currentMainModule.getCurrentProgress();
	}

	/**
	 * Returns the total number of elements processed by the last import/export
	 * operation.
	 * 
	 * @return total number of processed elements by the last import export
	 *         operation
	 */
	public int getLastImportExportTotalElements() throws SystemException {
		// The summary belongs to currentMainModule, so it reflects only the most recent operation
		// that set that field.
		return currentMainModule.getImportExportSumary()
				.getNumberOfElementsProcessed();
	}

	/**
	 * Returns the total number of errors count by the last import/export
	 * operation.
	 * 
	 * @return total of error in the last import/export operation
	 */
	public int getLastImportExportTotalErrors() throws SystemException {
		return currentMainModule.getImportExportSumary().getNumberOfErrors();
	}

	/**
	 * Prints information for this MBean to a print writer. This operation is
	 * used mainly for debugging.
	 * 
	 * @param out
	 *            the print writer
	 * @param verbose
	 *            whether to print all information or not
	 */
	@Override
	public void printInformation(java.io.PrintWriter out, boolean verbose) {
		super.printInformation(out, verbose);
	}

	@Override
	public ObjectName preRegister(MBeanServer server, ObjectName name)
			throws Exception {
		// Order matters: the ssu folder must exist before initProperyFiles copies base files into
		// it, and the files must be in place before loadConfiguration reads them.
		try {
			ObjectName _name = super.preRegister(server, name);

			// Create the SSU folder if it does not exist
			File ssuFolder = new File(getRoot(), "ssu");
			// Only the final ssu directory is created, and mkdir's result is not checked.
			if (!ssuFolder.exists()) {
				ssuFolder.mkdir();
			}
			
			initProperyFiles();
			
			loadConfiguration();
			// Both runtime property file paths are registered with AgentDelegate after the
			// configuration has been loaded.
			com.lorsaza.management.framework.agent.AgentDelegate
					.addSupportAbsoluteFile(AWARE_MODE_PROPRERTIES_FILE);
			com.lorsaza.management.framework.agent.AgentDelegate
					.addSupportAbsoluteFile(ANONYMOUS_MODE_PROPRERTIES_FILE);

			return _name;
		} catch (Exception e) {
			// Failures are logged and rethrown unchanged, so an exception or error here stops the
			// MBean from being registered.
			logcat.error("preRegister: error", e);
			throw e;
		} catch (Error err) {
			logcat.error("preRegister: fatal", err);
			throw err;
		}
	}
	
	/**
	 * Copies each base property file from the code root into the runtime ssu folder, only when the
	 * runtime copy is missing, so edits to an existing runtime file survive restarts; a missing
	 * base file is skipped and a copy failure is only logged.
	 */
	private void initProperyFiles() {
		// Init the subscriber aware  config file
		try {
			File file = new File(AWARE_MODE_PROPRERTIES_FILE);
			if (!file.exists()) {
				File base = new File(BASE_AWARE_MODE_PROPRERTIES_FILE);
				if (base.exists()) {
					logcat.info("copying " + BASE_AWARE_MODE_PROPRERTIES_FILE 
							+ " to " + AWARE_MODE_PROPRERTIES_FILE);
					com.lorsaza.management.common.FileUtilities.copyFile(base, file);
				}
			}
		} catch (java.io.IOException e) {
			logcat.warn(e, e);
		}

		// Init the anonymous config file
		try {
			// The anonymous file gets its own try block, so a failure copying the subscriber-aware
			// file does not stop this copy.
			File file = new File(ANONYMOUS_MODE_PROPRERTIES_FILE);
			if (!file.exists()) {
				File base = new File(BASE_ANONYMOUS_MODE_PROPRERTIES_FILE);
				if (base.exists()) {
					logcat.info("copying " + BASE_ANONYMOUS_MODE_PROPRERTIES_FILE 
							+ " to " + ANONYMOUS_MODE_PROPRERTIES_FILE);
					com.lorsaza.management.common.FileUtilities.copyFile(base, file);
				}
			}
		} catch (java.io.IOException e) {
			logcat.warn(e, e);
		}

	}

	/**
	 * Reloads the MainModule configuration from storage - re-reads the
	 * properties files (or does nothing if unable to read).
	 */
	public void reloadConfiguration() throws MissConfigurationException {
		// Rebuilds both MainModule instances and all display settings through loadConfiguration;
		// it is a locked operation when called through invoke.
		loadConfiguration();
	}

	/**
	 * Loads the configuration from the default properties files.
	 */
	void loadConfiguration() throws MissConfigurationException {
		logcat.debug("loadConfiguration START");
		// Each call replaces both module objects outright; a missing or unreadable file still
		// yields a module built from empty properties.
		subscriberAwareModule = createMainModuleFromPropertiesFile(AWARE_MODE_PROPRERTIES_FILE);

		// anonymous module configuration
		anonymousSubscribersModule = createMainModuleFromPropertiesFile(ANONYMOUS_MODE_PROPRERTIES_FILE);

		// configure the MBeanServer on the subscribers modules
		subscriberAwareModule.setMbeanServer(getMBeanServer());
		// currentMainModule is reset to the new subscriber-aware module so the progress attributes
		// no longer reference a replaced module.
		anonymousSubscribersModule.setMbeanServer(getMBeanServer());
		currentMainModule = subscriberAwareModule;

		// Display formats and separators come only from the subscriber-aware file; the anonymous
		// file has no effect on them.
		Configuration conf = subscriberAwareModule.getConfiguration();
		// Choosing old versus new keys is all-or-nothing: if the file sets even one old key, every
		// new-style key in it is ignored.
		if (isOldFormat(conf)) {
			// backward compatibility with the old-style keys
			subscriberFormat = new MessageFormat(conf.getProperty(
					PNAME_SUSBCRIBER_FORMAT_OLD, DEFAULT_SUSBCRIBER_FORMAT));
			// The two optional formats are replaced only when their key is present; because these
			// fields are static, a pattern loaded earlier stays in effect after its key is
			// removed, and is shared by every instance of this class.
			String format = conf.getProperty(PNAME_SUSBCRIBER_PROPERTIES_FORMAT_OLD);
			if (format != null) {
				propertiesFormat = new MessageFormat(format);
			}
			format = conf.getProperty(PNAME_SUSBCRIBER_CUSTOM_PROPERTIES_FORMAT_OLD);
			if (format != null) {
				customPropertiesFormat = new MessageFormat(format);
			}
			// Separators fall back to the declared defaults, ',' for VLANs, ';' for IP ranges and
			// properties, and "\n\t" for property display.
			vlanSeparator = conf.getProperty(PNAME_VLAN_SEPARATOR_OLD, DEFAULT_VLAN_SEPARATOR);
			ipRangeSeparator = conf.getProperty(PNAME_IP_RANGE_SEPARATOR_OLD, DEFAULT_IP_RANGE_SEPARATOR);
			propertySeparator = conf.getProperty(PNAME_PROPERTY_SEPARATOR_OLD, DEFAULT_PROPERTY_SEPARATOR);
			propertyDisplaySeparator = conf.getProperty(PNAME_PROPERTY_DISPLAY_SEPARATOR_OLD, DEFAULT_PROPERTY_DISPLAY_SEPARATOR);
			logcat.debug("loadConfiguration old format END");
		} else {
			// new-style keys
			subscriberFormat = new MessageFormat(conf.getProperty(PNAME_SUSBCRIBER_FORMAT, DEFAULT_SUSBCRIBER_FORMAT));
			String format = conf.getProperty(PNAME_SUSBCRIBER_PROPERTIES_FORMAT);
			if (format != null) {
				propertiesFormat = new MessageFormat(format);
			}
			format = conf.getProperty(PNAME_SUSBCRIBER_CUSTOM_PROPERTIES_FORMAT);
			if (format != null) {
				customPropertiesFormat = new MessageFormat(format);
			}
			vlanSeparator = conf.getProperty(PNAME_VLAN_SEPARATOR, DEFAULT_VLAN_SEPARATOR);
			ipRangeSeparator = conf.getProperty(PNAME_IP_RANGE_SEPARATOR,DEFAULT_IP_RANGE_SEPARATOR);
			propertySeparator = conf.getProperty(PNAME_PROPERTY_SEPARATOR,DEFAULT_PROPERTY_SEPARATOR);
			propertyDisplaySeparator = conf.getProperty(PNAME_PROPERTY_DISPLAY_SEPARATOR,DEFAULT_PROPERTY_DISPLAY_SEPARATOR);
			logcat.debug("loadConfiguration new format END");
		}
	}

	/** Checks if the given configuration is using old-style keys */
	boolean isOldFormat(Configuration conf) {
		// True as soon as any one of the seven old key names has a value.
		return conf.getProperty(PNAME_SUSBCRIBER_FORMAT_OLD) != null || conf.getProperty(PNAME_SUSBCRIBER_PROPERTIES_FORMAT_OLD) != null
				|| conf.getProperty(PNAME_SUSBCRIBER_CUSTOM_PROPERTIES_FORMAT_OLD) != null || conf.getProperty(PNAME_VLAN_SEPARATOR_OLD) != null
				|| conf.getProperty(PNAME_IP_RANGE_SEPARATOR_OLD) != null || conf.getProperty(PNAME_PROPERTY_SEPARATOR_OLD) != null
				|| conf.getProperty(PNAME_PROPERTY_DISPLAY_SEPARATOR_OLD) != null;
	}

	/**
	 * Loads a properties file into a new MainModule; a missing file is noted only at debug level
	 * and an I/O error is logged, in both cases the module is built from whatever properties were
	 * read, possibly none.
	 */
	MainModule createMainModuleFromPropertiesFile(String filename)
			throws MissConfigurationException {
		java.util.Properties props = new java.util.Properties();
		java.io.File f = new java.io.File(filename);
		if (!f.exists()) {
			if (logcat.isDebugEnabled()) {
				logcat
						.debug("createMainModuleFromPropertiesFile: could not find "
								+ filename + '.');
			}
		} else {
			try {
				props.load(new java.io.BufferedInputStream(
						new java.io.FileInputStream(filename)));
			} catch (java.io.IOException io) {
				logcat.error("createMainModuleFromPropertiesFile: could not load " + filename, io);
			}
		}
		// The MBean server passed here is the one from getMBeanServer at call time;
		// loadConfiguration sets it again afterwards through setMbeanServer.
		return new MainModule(getMBeanServer(), props);
	}

	/**
	 * Toggles DEBUG level for this package's log category and for ExtendedMBean's through the
	 * LOG4J MBean; the flag is updated only after all the invocations succeed, and any failure is
	 * logged with the flag left as before.
	 */
	public void setDebugMode(boolean debugMode) {
		try {
			if (debugMode) {
				// setCategoryPriority is invoked with a category name and a level, so both
				// parameters are declared as String in the signature array.
				java.lang.Object params[] = new java.lang.Object[2];
				params[0] = "com.lorsaza.management.smm.ssu";
				params[1] = "DEBUG";
				String[] signature = new String[2];
				signature[0] = java.lang.String.class.getName();
				signature[1] = java.lang.String.class.getName();
				getMBeanServer()
						.invoke(
								com.lorsaza.management.common.MBeanNames.LOG4J,
								"setCategoryPriority", params, signature);

				params = new java.lang.Object[2];
				params[0] = "com.lorsaza.management.framework.jdmk.ExtendedMBean";
				params[1] = "DEBUG";
				signature = new String[2];
				signature[0] = java.lang.String.class.getName();
				signature[1] = java.lang.String.class.getName();
				getMBeanServer()
						.invoke(
								com.lorsaza.management.common.MBeanNames.LOG4J,
								"setCategoryPriority", params, signature);
			} else {
				// Turning debug off calls clearCategoryPriority with just the category name,
				// returning each category to its inherited level instead of setting a fixed one.
				java.lang.Object params[] = new java.lang.Object[1];
				params[0] = "com.lorsaza.management.smm.ssu";
				String[] signature = new String[1];
				signature[0] = java.lang.String.class.getName();
				getMBeanServer().invoke(
						com.lorsaza.management.common.MBeanNames.LOG4J,
						"clearCategoryPriority", params, signature);

				params = new Object[1];
				params[0] = "com.lorsaza.management.framework.jdmk.ExtendedMBean";
				signature = new String[1];
				signature[0] = java.lang.String.class.getName();
				getMBeanServer().invoke(
						com.lorsaza.management.common.MBeanNames.LOG4J,
						"clearCategoryPriority", params, signature);
			}
			// Set last so that the debug_mode attribute never reports a state whose invocations
			// failed.
			this.debugMode = debugMode;
		} catch (Throwable t) {
			logcat.error("setDebugMode: could not set debug mode (" + debugMode
					+ ')', t);

		}
	}

	@Override
	public Object invoke(String operationName, Object params[], String signature[])
			throws javax.management.MBeanException,
			javax.management.ReflectionException {
		// The status template is looked up first; a null result means the operation is not
		// lock-guarded.
		String tmpStatus = (String) lockedOperations.get(operationName);

		// getCliCommands bypasses both the lock and invokeImplementation, so its result reaches
		// the caller unchanged.
		if (operationName.equals("getCliCommands")) {
			return super.invoke(operationName, params, signature);
		}

		// loadConfigToSM is run here directly, before the normal dispatch continues; its
		// MBeanException leaves invoke without taking the lock.
		if (operationName.equals("loadConfigToSM")) {
			loadConfigToSM();
		}

		// Operations without a status template run immediately, even while a locked operation is
		// in progress.
		if (tmpStatus == null) {
			return invokeImplementation(operationName, params, signature);
		}
		// A true return from lock.lock() is taken as meaning another locked operation holds the
		// lock; the rejection happens before the try block, so the running operation's lock and
		// status are not disturbed.
		if (lock.lock()) {
			throw new javax.management.MBeanException(new UserException(
					"Can't perform " + operationName
							+ " another operation is already beeing performed: ("
							+ getStatus() + ')'));
		}
		try {
			// The caller's parameters are the arguments of the status template, for example a
			// template "Importing {0}" with a filename in params[0]; the status is written to the
			// user log before the work starts.
			statusString = formatStatusString(tmpStatus, params);
			UserLog.info(UserLogMessages.getCategory(), statusString);
			return invokeImplementation(operationName, params, signature);
		} finally {
			// Always releases the lock, records the status as lastOperation and resets to "ready",
			// including when formatting the status or the operation itself throws.
			lock.unlock();
			lastOperation = statusString;
			statusString = "ready";
		}
	}

	/**
	 * Runs the operation through the base class and folds MBeanException, ReflectionException and
	 * runtime exceptions into the result value, so InvocationResultHandler.serializeResult
	 * receives either the return value or the exception; errors still propagate.
	 */
	private Object invokeImplementation(String operationName,
			Object params[], String signature[]) {

		Object result = null;
		try {
			result = super.invoke(operationName, params, signature);
		} catch (javax.management.MBeanException mbe) {
			result = mbe;
		} catch (javax.management.ReflectionException re) {
			result = re;
		} catch (RuntimeException r) {
			result = r;
		}
		
		return InvocationResultHandler.serializeResult(result);

	}

	/**
	 * Load property file and set new MainModule configuration to
	 * subscriberAwareModule.
	 * 
	 * @throws MBeanException
	 */
	private void loadConfigToSM() throws javax.management.MBeanException {
		java.util.Properties subProps = new java.util.Properties();
		String fileName = AWARE_MODE_PROPRERTIES_FILE;
		try {
			// Reads subaware.pro from the runtime folder again and applies it to the existing
			// subscriber-aware module instead of building a new one as loadConfiguration does.
			subProps.load(new java.io.BufferedInputStream(new java.io.FileInputStream(fileName)));
			subscriberAwareModule.setConfiguration(subProps);
			// configure the MBeanServer on the subscribers modules
			subscriberAwareModule.setMbeanServer(getMBeanServer());
		} catch (java.io.IOException io) {
			logcat.error("loadConfigToSMFromPropertiesFile: could not load " + fileName, io);
			// A read failure and a configuration failure both become MBeanException with the cause
			// attached.
			throw new javax.management.MBeanException(io, "loadConfigToSMFromPropertiesFile: could not load " + fileName);
		} catch (MissConfigurationException e) {
			logcat.error("applyConfigToSMMainModule failed");
			throw new javax.management.MBeanException(e, "applyConfigToSMMainModule failed :missconfiguration exception ");
		}

	}

	/**
	 * This method builds a proper status string out of message format string
	 * and arguments.
	 * 
	 * @param format
	 *            the MessageFormat
	 * @param args
	 *            the format arguments
	 * @return a formatted string
	 */
	private String formatStatusString(String format, Object[] args) {
		// A new MessageFormat is compiled from the template on each call; a template and argument
		// mismatch is logged and rethrown, and invoke's finally block then releases the lock.
		java.text.MessageFormat mformat = new java.text.MessageFormat(format);
		String status = null;
		try {
			status = mformat.format(args);
		} catch (IllegalArgumentException iae) {
			logcat.error("Could not format status", iae);
			throw iae;
		}
		return status;
	}

	@Override
	public Object getAttribute(String attributeName)
			throws javax.management.AttributeNotFoundException,
			javax.management.MBeanException,
			javax.management.ReflectionException {

		// preGetAttribute runs before any name is compared; attribute reads are not serialized by
		// the lock, so they can be polled during a locked operation.
		preGetAttribute(attributeName);
		if (attributeName.equals(ATTRIBUTE_NAME_DB_SIZE)) {
			return new Long(getDBSize());
		}
		if (attributeName.equals(ATTRIBUTE_NAME_NUM_OF_VPNS)) {
			return new Long(getNumOfVpns());
		}
		if (attributeName.equals(ATTRIBUTE_NAME_STATUS)) {
			return getStatus();
		}
		if (attributeName.equals(ATTRIBUTE_NAME_READY)) {
			return ready() ? Boolean.TRUE : Boolean.FALSE;
		}
		if (attributeName.equals(ATTRIBUTE_NAME_TOTAL_WORK)) {
			return new Long(getTotalImportExportProgressSetSize());
		}
		if (attributeName.equals(ATTRIBUTE_NAME_CURRENT_PROGRESS)) {
			return new Long(getCurrentImportExportProgress());
		}
		if (attributeName.equals(ATTRIBUTE_NAME_LAST_TOTAL)) {
			return new Integer(getLastImportExportTotalElements());
		}
		if (attributeName.equals(ATTRIBUTE_NAME_LAST_ERRORS)) {
			return new Integer(getLastImportExportTotalErrors());
		}
		if (attributeName.equals(ATTRIBUTE_NAME_SUBSCRIBER_DOMAINS)) {
			return getSubscriberDomainNames();
		}
		if (attributeName.equals(ATTRIBUTE_NAME_DEBUG_MODE)) {
			return debugMode ? Boolean.TRUE : Boolean.FALSE;
		}
		if (attributeName.equals(ATTRIBUTE_NAME_CONFIGURATION)) {
			return subscriberAwareModule.getConfiguration().getCurrentConfiguration();
		}
		if (attributeName.equals(ATTRIBUTE_NAME_ANONYMOUS_CONFIGURATION)) {
			return anonymousSubscribersModule.getConfiguration().getCurrentConfiguration();
		}
		if (attributeName.equals(ATTRIBUTE_NAME_VERSION)) {
			return subscriberAwareModule.getVersion();
		}
		if (attributeName.equals(ATTRIBUTE_NAME_LAST_TIME)) {
			// Milliseconds are divided down to whole seconds, so 59999 ms is reported as "59
			// seconds".
			long secs = lastImportExportTime / SECOND_IN_MILLIS;
			return secs + " seconds";
		}
		if (attributeName.equals(ATTRIBUTE_NAME_CONGIGURATION_FILENAMES)) {
			return new String[] { 
					AWARE_MODE_PROPRERTIES_FILE,
					ANONYMOUS_MODE_PROPRERTIES_FILE 
			};
		}
		if (attributeName.equals(ATTRIBUTE_NAME_LAST_OPERATION)) {
			return lastOperation;
		}
		// Names not handled above are resolved by the base class.
		return super.getAttribute(attributeName);
	}

    @Override
	public void setAttribute(javax.management.Attribute attribute)
			throws javax.management.AttributeNotFoundException,
			javax.management.InvalidAttributeValueException,
			javax.management.MBeanException,
			javax.management.ReflectionException {
		preSetAttribute(attribute);
		// debug_mode is the only attribute handled here, matching the single attribute declared
		// writable in buildDynamicMBeanInfo; its value must be a Boolean.
		if (attribute.getName().equals(ATTRIBUTE_NAME_DEBUG_MODE)) {
			setDebugMode(((Boolean) attribute.getValue()).booleanValue());
		} else {
			super.setAttribute(attribute);
		}
	}

    @Override
	protected void buildDynamicMBeanInfo() {
		// In each MBeanAttributeInfo the three flags are readable, writable and is-getter; only
		// debug_mode has the writable flag set.
		mBeanAttributes = new javax.management.MBeanAttributeInfo[] {
				new javax.management.MBeanAttributeInfo(
						ATTRIBUTE_NAME_DB_SIZE,
						"long",
						"the number of subscribers in the subscriber DB",
						true, false, false),
				new javax.management.MBeanAttributeInfo(
						ATTRIBUTE_NAME_NUM_OF_VPNS,
						"long",
						"the number of VPNs in the subscriber DB",
						true, false, false),
				new javax.management.MBeanAttributeInfo(ATTRIBUTE_NAME_STATUS,
						"java.lang.String", "status string", true, false,
						false),
				new javax.management.MBeanAttributeInfo(
						ATTRIBUTE_NAME_LAST_OPERATION,
						"java.lang.String", "last operation performed", true, false,
						false), new javax.management.MBeanAttributeInfo(
						ATTRIBUTE_NAME_READY, "boolean",
						"whether the mbean is ready to to provide service",
						true, false, false),
				new javax.management.MBeanAttributeInfo(ATTRIBUTE_NAME_TOTAL_WORK, "long",
						"the total 'work' to be done for the current operation (import /export)",
						true, false, false),
				new javax.management.MBeanAttributeInfo(ATTRIBUTE_NAME_CURRENT_PROGRESS, "long",
						"the current operation progress (import/export)", true,
						false, false),
				new javax.management.MBeanAttributeInfo(ATTRIBUTE_NAME_LAST_TOTAL, "int",
						"total subscribers processed in last import/export operation",
						true, false, false),
				new javax.management.MBeanAttributeInfo(ATTRIBUTE_NAME_LAST_ERRORS, "int",
						"total errors in last import/export operation", true, false,
						false), new javax.management.MBeanAttributeInfo(ATTRIBUTE_NAME_SUBSCRIBER_DOMAINS,
						"java.lang.String[]",
						"total errors in last import/export operation", true,
						false, false),
				new javax.management.MBeanAttributeInfo(ATTRIBUTE_NAME_DEBUG_MODE,
						"boolean", "true for debug mode false for regular mode",
						true, true, false),
				new javax.management.MBeanAttributeInfo(ATTRIBUTE_NAME_CONFIGURATION,
						"java.lang.String[]", "the current configuration of the ssu",
						true, false, false),
				new javax.management.MBeanAttributeInfo(ATTRIBUTE_NAME_ANONYMOUS_CONFIGURATION,
						"java.lang.String[]",
						"the configuration of the anonymous mode (relevant only for anonymous import and export)",
						true, false, false),
				new javax.management.MBeanAttributeInfo(ATTRIBUTE_NAME_VERSION,
								"java.lang.String", "version string", true, false, false),
				new javax.management.MBeanAttributeInfo(ATTRIBUTE_NAME_LAST_TIME,
								"java.lang.String", "last import/export time", true,
								false, false),
				new javax.management.MBeanAttributeInfo(ATTRIBUTE_NAME_CONGIGURATION_FILENAMES,
						"java.lang.String[]",
						"the full names of both configuration files", true, false,
						false) };
		// Every operation is declared with impact ACTION; importFromFile and exportToFile appear
		// more than once, once per parameter signature.
		mBeanOperations = new javax.management.MBeanOperationInfo[] {
				new javax.management.MBeanOperationInfo("reloadConfiguration",
						"reloads the configuration from the configuration files",
						null, java.lang.Void.TYPE.getName(), javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo("clearDB",
						"clears the subscriber  database", null, 
						java.lang.Void.TYPE.getName(), javax.management.MBeanOperationInfo.ACTION),

				new javax.management.MBeanOperationInfo(
						"ftpGetFile",
						"gets a file from a remote machine to a local directory",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo(
										"hostname",
										"java.lang.String",
										"a valid hostname reachable from this workstation"),
								new javax.management.MBeanParameterInfo("port", "int",
										"the port on which the ftp server listens"),
								new javax.management.MBeanParameterInfo("connection mode", "int",
										"the port on which the ftp server listens"),
								new javax.management.MBeanParameterInfo("transfer mode", "int",
										"the port on which the ftp server listens"),
								new javax.management.MBeanParameterInfo("username",
										"java.lang.String",
										"for the ftp server"),
								new javax.management.MBeanParameterInfo("password",
										"java.lang.String",
										"for the username"),
								new javax.management.MBeanParameterInfo(
										"remote filename",
										"java.lang.String",
										"a file on the remote machine (to get)"),
								new javax.management.MBeanParameterInfo(
										"local filename",
										"java.lang.String",
										"a filename on this machine (to copy into)") },
						java.lang.Void.TYPE.getName(), javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo(
						"ftpPutFile",
						"puts a file from a local directory to a remote machine",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo(
										"hostname",
										"java.lang.String",
										"a valid hostname reachable from this workstation"),
								new javax.management.MBeanParameterInfo("port", "int",
										"the port on which the ftp server listens"),
								new javax.management.MBeanParameterInfo("connection mode", "int",
										"the port on which the ftp server listens"),
								new javax.management.MBeanParameterInfo("transfer mode", "int",
										"the port on which the ftp server listens"),
								new javax.management.MBeanParameterInfo("username",
										"java.lang.String",
										"for the ftp server"),
								new javax.management.MBeanParameterInfo("password",
										"java.lang.String",
										"for the username"),
								new javax.management.MBeanParameterInfo(
										"remote filename",
										"java.lang.String",
										"a file on the remote machine (to copy into)"),
								new javax.management.MBeanParameterInfo(
										"local filename",
										"java.lang.String",
										"a filename on this machine (to put)") },
						java.lang.Void.TYPE.getName(), javax.management.MBeanOperationInfo.ACTION),

				new javax.management.MBeanOperationInfo("addSubscriber",
						"adds a subscriber to the subscriber DB",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo("name",
										"java.lang.String",
										"the name of the new subscriber"),
								new javax.management.MBeanParameterInfo(
										"mappings",
										"java.lang.String",
										"mappings of the new subscriber separated by ';'<BR>example: 10.1.12.22/24;45"),
								new javax.management.MBeanParameterInfo(
										"properties",
										"java.lang.String",
										"properties of the new subscriber separated by ','<BR>exmple: key1=value1,key2=value2"),
								new javax.management.MBeanParameterInfo(
										"domain",
										"java.lang.String",
										"the domain to which to introduce the subscriber (empty string is treated as null)") },
						java.lang.Void.TYPE.getName(), javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo(
						"showSubscriberByName",
						"searches for a subscriber by its name",
						new javax.management.MBeanParameterInfo[] { new javax.management.MBeanParameterInfo(
								"name", "java.lang.String",
								"The name of the subscriber to search for") },
						"java.lang.String", javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo(
						"showSubscriberByIpRange",
						"searches for a subscriber in a certain IP range",
						new javax.management.MBeanParameterInfo[] { new javax.management.MBeanParameterInfo(
								"range", "java.lang.String",
								"for example: 10.1.6.34/24") },
						"java.lang.String", javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo(
						"showSubscriberByTunneledIpRange",
						"searches for a subscriber with a certain tunneled ip mapping",
						new javax.management.MBeanParameterInfo[] { new javax.management.MBeanParameterInfo(
								"tunnIp", "java.lang.String",
								"for example: 10.1.6.34/24@vpn") },
						"java.lang.String", javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo(
						"removeSubscriber",
						"removes a subscriber for the subscriber DB",
						new javax.management.MBeanParameterInfo[] { new javax.management.MBeanParameterInfo(
								"name", "java.lang.String",
								"the name of the susbcriber to remove") },
						java.lang.Void.TYPE.getName(), javax.management.MBeanOperationInfo.ACTION),

				new javax.management.MBeanOperationInfo(
						"getAllNames",
						"lists all susbcirber names in the DB in a file",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo(
										"domain",
										"java.lang.String",
										"if specified, the only subscriber from this domain will be listed"),
								new javax.management.MBeanParameterInfo(
										"output file",
										"java.lang.String",
										"the name of the susbcriber to remove"),
								new javax.management.MBeanParameterInfo(
										"result filename",
										"java.lang.String",
										"an output file for errors and summary"),
								new javax.management.MBeanParameterInfo(
										"result line format",
										"java.lang.String",
										"a java.text.MessageFormat line string for the result line") },
						java.lang.Void.TYPE.getName(), javax.management.MBeanOperationInfo.ACTION),

				new javax.management.MBeanOperationInfo(
						"setDomain",
						"sets the subscriber domain of a subscriber",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo(
										"name",
										"java.lang.String",
										"a subscriber name (must already exist in the DB)"),
								new javax.management.MBeanParameterInfo("domain",
										"java.lang.String",
										"a valid domain name") },
						java.lang.Boolean.TYPE.getName(), javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo(
						"setMappings",
						"sets the mappings of a subscriber",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo(
										"name",
										"java.lang.String",
										"a subscriber name (must already exist in the DB)"),
								new javax.management.MBeanParameterInfo(
										"mappings",
										"java.lang.String",
										"mapping spefication. mappings should be delimited by ';'<BR> for example:  203.0.113.0/24;45;867") },
						java.lang.Void.TYPE.getName(), javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo(
						"getMappings",
						"gets the mappings of a subscriber",
						new javax.management.MBeanParameterInfo[] { new javax.management.MBeanParameterInfo(
								"name", "java.lang.String",
								"a subscriber name (must already exist in the DB)") },
						"java.lang.String[]",
						javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo(
						"clearMappings",
						"clears the mappings of a subscriber",
						new javax.management.MBeanParameterInfo[] { new javax.management.MBeanParameterInfo(
								"name", "java.lang.String",
								"a subscriber name (must already exist in the DB)") },
						java.lang.Void.TYPE.getName(), javax.management.MBeanOperationInfo.ACTION),

				new javax.management.MBeanOperationInfo(
						"setProperty",
						"sets a property of a subscriber",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo(
										"name",
										"java.lang.String",
										"a subscriber name (must already exist in the DB)"),
								new javax.management.MBeanParameterInfo("key",
										"java.lang.String", "the property name"),
								new javax.management.MBeanParameterInfo("value",
										"java.lang.String",
										"the value to assign to the property") },
						java.lang.Void.TYPE.getName(), javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo(
						"getProperty",
						"gets a property of a subscriber",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo(
										"name",
										"java.lang.String",
										"a subscriber name (must already exist in the DB)"),
								new javax.management.MBeanParameterInfo("key",
										"java.lang.String", "the property name") },
						"java.lang.String", javax.management.MBeanOperationInfo.ACTION),

				new javax.management.MBeanOperationInfo(
						"setProperties",
						"sets a property of a subscriber",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo(
										"name",
										"java.lang.String",
										"a subscriber name (must already exist in the DB)"),
								new javax.management.MBeanParameterInfo("keys",
										"java.lang.String[]", "the property names"),
								new javax.management.MBeanParameterInfo(
										"values",
										"java.lang.String[]",
										"the values to assign to the property") },
						java.lang.Void.TYPE.getName(),
						javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo(
						"getProperties",
						"gets a property of a subscriber",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo(
										"name",
										"java.lang.String",
										"a subscriber name (must already exist in the DB)"),
								new javax.management.MBeanParameterInfo("key",
										"java.lang.String[]", "the property names") },
						"java.lang.String[]",
				        javax.management.MBeanOperationInfo.ACTION),

				new javax.management.MBeanOperationInfo("removeFromFile",
						"removes subscribers from the subscriber DB using a CSV file",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo("filename",
										"java.lang.String",
										"a local filename in the correct format"),
								new javax.management.MBeanParameterInfo("validate only",
										"boolean",
										"if true, only validation will take place"),
								new javax.management.MBeanParameterInfo(
										"file type",
										"java.lang.String",
										"'excel' or 'classic' (empty will take default)"),
								new javax.management.MBeanParameterInfo(
										"result filename",
										"java.lang.String",
										"an output file for errors and summary"),
								new javax.management.MBeanParameterInfo(
										"result line format",
										"java.lang.String",
										"a java.text.MessageFormat line string for the result line") },
						java.lang.Void.TYPE.getName(),
						javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo(
						"importVpnFromFile",
						"imports VPNs from a file into the subscriber DB",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo("filename",
										"java.lang.String",
										"a local filename in the correct format"),
								new javax.management.MBeanParameterInfo("validate only",
										"boolean",
										"if true, only validation will take place"),
								new javax.management.MBeanParameterInfo(
										"file type",
										"java.lang.String",
										"'excel' or 'classic' (empty will take default)"),
								new javax.management.MBeanParameterInfo(
										"result filename",
										"java.lang.String",
										"an output file for errors and summary"),
								new javax.management.MBeanParameterInfo(
										"result line format",
										"java.lang.String",
										"a java.text.MessageFormat line string for the result line") },
						java.lang.Void.TYPE.getName(),
						javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo("removeVpnFromFile",
						"removes VPNs from the subscriber DB using a CSV file",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo("filename",
										"java.lang.String",
										"a local filename in the correct format"),
								new javax.management.MBeanParameterInfo("validate only",
										"boolean",
										"if true, only validation will take place"),
								new javax.management.MBeanParameterInfo(
										"file type",
										"java.lang.String",
										"'excel' or 'classic' (empty will take default)"),
								new javax.management.MBeanParameterInfo(
										"result filename",
										"java.lang.String",
										"an output file for errors and summary"),
								new javax.management.MBeanParameterInfo(
										"result line format",
										"java.lang.String",
										"a java.text.MessageFormat line string for the result line"),
								new javax.management.MBeanParameterInfo(
										"force removal",
										"boolean",
										"if true, removal of vpns will occur even if tunneled ips exist for the vpns") },
						java.lang.Void.TYPE.getName(),
						javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo("exportVpnToFile",
						"exports VPNs from the subscriber DB to local file",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo("filename",
										"java.lang.String",
										"a local filename in the correct format"),
								new javax.management.MBeanParameterInfo(
										"file type",
										"java.lang.String",
										"'excel' or 'classic' (empty will take default)"),
								new javax.management.MBeanParameterInfo("prefix",
										"java.lang.String",
										"if specified, filters subscribers by prefix"),
								new javax.management.MBeanParameterInfo(
										"result writer",
										"java.lang.String",
										"an output file for errors and summary"),
								new javax.management.MBeanParameterInfo(
										"result line format",
										"java.lang.String",
										"a java.text.MessageFormat line string for the result line"),
								new javax.management.MBeanParameterInfo(
										"dynamic",
										"boolean",
										"indicates whether dynamic information from LEGs should be exported") },
						java.lang.Void.TYPE.getName(),
						javax.management.MBeanOperationInfo.ACTION),

				new javax.management.MBeanOperationInfo(
						"importFromFile",
						"imports subscribers from a file into the subscriber DB",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo("filename",
										"java.lang.String",
										"a local filename in the correct format"),
								new javax.management.MBeanParameterInfo("validate only",
										"boolean",
										"if true, only validation will take place"),
								new javax.management.MBeanParameterInfo(
										"file type",
										"java.lang.String",
										"'excel' or 'classic' (empty will take default)"),
								new javax.management.MBeanParameterInfo(
										"result filename",
										"java.lang.String",
										"an output file for errors and summary"),
								new javax.management.MBeanParameterInfo(
										"result line format",
										"java.lang.String",
										"a java.text.MessageFormat line string for the result line"),
									new javax.management.MBeanParameterInfo("additive mapping",
										"boolean",
										"if true, add mapping along with exising mappings")
									},
					java.lang.Void.TYPE.getName(),
						javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo(
						"importFromFile",
						"imports subscribers from a file into the subscriber DB",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo("filename",
										"java.lang.String",
										"a local filename in the correct format"),
								new javax.management.MBeanParameterInfo("validate only",
										"boolean",
										"if true, only validation will take place"),
								new javax.management.MBeanParameterInfo(
										"file type",
										"java.lang.String",
										"'excel' or 'classic' (empty will take default)"),
								new javax.management.MBeanParameterInfo(
										"result filename",
										"java.lang.String",
										"an output file for errors and summary"),
								new javax.management.MBeanParameterInfo(
										"result line format",
										"java.lang.String",
										"a java.text.MessageFormat line string for the result line") }

						,
						java.lang.Void.TYPE.getName(),
						javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo(
						"importFromFile",
						"imports subscribers from a file into the subscriber DB",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo("filename",
										"java.lang.String",
										"a local filename in the correct format"),
								new javax.management.MBeanParameterInfo("validate only",
										"boolean",
										"if true, only validation will take place"),
								new javax.management.MBeanParameterInfo(
										"file type",
										"java.lang.String",
										"'excel' or 'classic' (empty will take default)"),
								new javax.management.MBeanParameterInfo("writer",
										"java.io.Writer",
										"a writer capturing errors and summary"),
								new javax.management.MBeanParameterInfo(
										"result line format",
										"java.lang.String",
										"a java.text.MessageFormat line string for the result line") },
						java.lang.Void.TYPE.getName(),
						javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo(
						"anonymousImportFromFile",
						"imports anonymous subscribers from a file into the subscriber DB",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo("filename",
										"java.lang.String",
										"a local filename in the correct format"),
								new javax.management.MBeanParameterInfo("validate only",
										"boolean",
										"if true, only validation will take place"),
								new javax.management.MBeanParameterInfo(
										"file type",
										"java.lang.String",
										"'excel' or 'classic' (empty will take default)"),
								new javax.management.MBeanParameterInfo(
										"number of subscribers",
										"int",
										"the number of subscriber in the file. can be extracted after validation, used for progress indication"),
								new javax.management.MBeanParameterInfo(
										"result filename",
										"java.lang.String",
										"an output file for errors and summary"),
								new javax.management.MBeanParameterInfo(
										"result line format",
										"java.lang.String",
										"a java.text.MessageFormat line string for the result line") },
						java.lang.Void.TYPE.getName(),
						javax.management.MBeanOperationInfo.ACTION),

				new javax.management.MBeanOperationInfo(
						"exportToFile",
						"exports subscribers from the subscriber DB to local file",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo("filename",
										"java.lang.String",
										"a local filename in the correct format"),
								new javax.management.MBeanParameterInfo(
										"file type",
										"java.lang.String",
										"'excel' or 'classic' (empty will take default)"),
								new javax.management.MBeanParameterInfo("prefix",
										"java.lang.String",
										"if specified, filters subscribers by prefix"),
								new javax.management.MBeanParameterInfo("domain",
										"java.lang.String",
										"if specified, filter subscribers by domain"),
								new javax.management.MBeanParameterInfo(
										"result filename",
										"java.lang.String",
										"an output file for errors and summary"),
								new javax.management.MBeanParameterInfo(
										"result line format",
										"java.lang.String",
										"a java.text.MessageFormat line string for the result line"),
								new javax.management.MBeanParameterInfo(
										"dynamic",
										"boolean",
										"indicates whether dynamic tunneled ip (from communitiy) should be exported"),
								new javax.management.MBeanParameterInfo(
										"mappingType",
										"java.lang.String",
										"mapping type to be exported") },
						java.lang.Void.TYPE.getName(),
						javax.management.MBeanOperationInfo.ACTION),

				new javax.management.MBeanOperationInfo(
						"exportToFile",
						"exports subscribers from the subscriber DB to local file",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo("filename",
										"java.lang.String",
										"a local filename in the correct format"),
								new javax.management.MBeanParameterInfo(
										"file type",
										"java.lang.String",
										"'excel' or 'classic' (empty will take default)"),
								new javax.management.MBeanParameterInfo("prefix",
										"java.lang.String",
										"if specified, filters subscribers by prefix"),
								new javax.management.MBeanParameterInfo("domain",
										"java.lang.String",
										"if specified, filter subscribers by domain"),
								new javax.management.MBeanParameterInfo(
										"anonymousAlso",
										"java.lang.Boolean",
										"TRUE if we should export anonymous subscribers also"),
								new javax.management.MBeanParameterInfo(
										"result writer",
										"java.io.Writer",
										"a writer capturing errors and summary"),
								new javax.management.MBeanParameterInfo(
										"result line format",
										"java.lang.String",
										"a java.text.MessageFormat line string for the result line"),
								new javax.management.MBeanParameterInfo(
										"dynamic",
										"boolean",
										"indicates whether dynamic tunneled ip (from communitiy) should be exported"),
								new javax.management.MBeanParameterInfo(
										"mappingType",
										"java.lang.String",
										"mapping type to be exported") },
						java.lang.Void.TYPE.getName(),
						javax.management.MBeanOperationInfo.ACTION),
				new javax.management.MBeanOperationInfo(
						"anonymousExportToFile",
						"exports subscribers from the subscriber DB to local file",
						new javax.management.MBeanParameterInfo[] {
								new javax.management.MBeanParameterInfo("filename",
										"java.lang.String",
										"a local filename in the correct format"),
								new javax.management.MBeanParameterInfo(
										"file type",
										"java.lang.String",
										"'excel' or 'classic' (empty will take default)"),
								new javax.management.MBeanParameterInfo("prefix",
										"java.lang.String",
										"if specified, filters subscribers by prefix"),
								new javax.management.MBeanParameterInfo("domain",
										"java.lang.String",
										"if specified, filter subscribers by domain"),
								new javax.management.MBeanParameterInfo(
										"result filename",
										"java.lang.String",
										"an output file for errors and summary"),
								new javax.management.MBeanParameterInfo(
										"result line format",
										"java.lang.String",
										"a java.text.MessageFormat line string for the result line"),
								new javax.management.MBeanParameterInfo(
										"mappingType",
										"java.lang.String",
										"mapping type to be exported") },
						java.lang.Void.TYPE.getName(),
						javax.management.MBeanOperationInfo.ACTION) };
		// Called after both arrays are assigned, so the base class receives the attribute and
		// operation lists built above.
		super.buildDynamicMBeanInfo();
	}

    
	/**
	 * Used to indicate import/export progress to the CLI user.
	 */
	private class ImportExportProgressIndicator implements Runnable {
		/**
		 * Starts at 0, so a 0% reading is never printed; only a change in the whole-percent value
		 * produces a line.
		 */
		private int lastPercentShown = 0;

		private com.lorsaza.management.se.cli.CliFeedbackWriter myWriter;

		@Override
		public String toString() {
			return super.toString();
		}

		public ImportExportProgressIndicator(
				com.lorsaza.management.se.cli.CliFeedbackWriter writer) {
			myWriter = writer;
		}

		/**
		 * Runs periodically on the PeriodicTask and polls the outer MBean's progress methods,
		 * which read currentMainModule.
		 */
		public void run() {
			long current = getCurrentImportExportProgress();
			long total = getTotalImportExportProgressSetSize();
			// A total of zero or less, including -1 for indeterminate work, prints nothing, which
			// also avoids dividing by zero.
			if (total <= 0) {
				return;
			}
			logcat.debug("progress " + current + '/' + total);
			// Adds .005 before dividing and truncates to int; for 250 of 1000 units, 250.005 /
			// 1000 * 100 = 25.0005, shown as 25.
			int percent = (int) ((current + .005) / (float) total * 100);
			if (percent != lastPercentShown) {
				myWriter.writeln("" + percent + "%% done.");
				lastPercentShown = percent;
			}
		}
	}

	/**
	 * Import CliCommand: validates the file and then imports it.
	 */
	private class CliImport implements com.lorsaza.management.se.cli.CliCommand {
		/**
		 * One of the CLI_IMPORT_EXPORT_* codes, fixed when getCliCommands builds the command.
		 */
		private int what;

		/**
		 * Index of the file-name token in the parsed command, 3 for subscriber commands and 4 for
		 * template and anonymous-group commands, which have one more keyword.
		 */
		private int fileNameIndex;

		/**
		 * Milliseconds between progress polls.
		 */
		private static final int TASK_INTERVAL = 2000;

		@Override
		public String toString() {
			return super.toString();
		}

		public CliImport(int what, int fileNameIndex) {
			this.what = what;
			this.fileNameIndex = fileNameIndex;
		}

		public void execute(MBeanServer mbeanServer, String[] tokens,
				com.lorsaza.management.se.cli.CliSessionInfo sessionInfo,
				com.lorsaza.management.se.cli.CliFeedbackWriter writer) {
			// The name is normalized through the session before existence is checked.
			String fileName = tokens[fileNameIndex];
			fileName = sessionInfo.normalizeFileName(fileName);
			if (!(fileName.startsWith("ftp://") || (new File(fileName))
					.exists())) {
				writer.writeError("File '" + fileName
						+ "' not found, aborting.");
			} else {
				// PeriodicTask to provide progress feedback
				PeriodicTask progress = new PeriodicTask(TASK_INTERVAL,
						new ImportExportProgressIndicator(writer));

				try {
					// 1. first validate the file
					writer.writeln("Validating file...");
					// The progress task runs during validation too, reporting the dry run's own
					// progress.
					progress.start();
					// Step one calls every import with validateOnly true, so nothing is changed
					// unless the whole file validates.
					if (what == CLI_IMPORT_EXPORT_SUBS) {
						importFromFile(fileName, true, null, writer, null);
					} else if (what == CLI_IMPORT_EXPORT_TEMPLATES) {
						importTemplatesFromFile(fileName, true, null, writer,
								null);
					} else if (what == CLI_IMPORT_EXPORT_ANON_GROUPS) {
						importAnonGroupsFromFile(fileName, true, null, writer,
								null);
					} else {
						throw new Exception("Illegal value, what = " + what);
					}
				} catch (Exception e) {
					logcat.error(e, e);
					writer.writeError("Failed to validate import file '"
							+ fileName + "': "
							+ com.lorsaza.management.common.Exceptions.getRoot(e).getMessage());
					// A validation failure returns before the real import, after the finally block
					// has stopped the progress task.
					return;
                } finally {
                    // The terminated task is not reused; a fresh PeriodicTask is created for the
                    // real import.
                    progress.terminate();
                }

				// 2. now do a wet run, import the file into the DB
                progress = new PeriodicTask(TASK_INTERVAL, new ImportExportProgressIndicator(writer));
                
                try {
					writer.writeln("Importing file...");
					progress.start();
					if (what == CLI_IMPORT_EXPORT_SUBS) {

						// Only the subscriber import checks the token count: five tokens mean the
						// optional additiveMapping keyword was given, while template and
						// anonymous-group commands always have five tokens and ignore it.
						if (tokens.length == 5) { // the additiveMapping token was given
							// The five-argument importFromFile below passes additiveMapping false
							// into operationFromFile, so the CLI choice reaches the entity only
							// through this static setter.
							SESubscriberEntityImpl.setAdditiveMapping(true);
						} else {
							SESubscriberEntityImpl.setAdditiveMapping(false);
						}
						importFromFile(fileName, false, null, writer, null);
						
					} else if (what == CLI_IMPORT_EXPORT_TEMPLATES) {
						importTemplatesFromFile(fileName, false, null, writer,
								null);
					} else if (what == CLI_IMPORT_EXPORT_ANON_GROUPS) {
						importAnonGroupsFromFile(fileName, false, null, writer,
								null);
					} else {
						throw new Exception("Illegal value, what = " + what);
					}
				} catch (Exception e) {
					logcat.error(e, e);
					writer.writeError("Failed to import from file '"
							+ fileName + "'\n"
							+ com.lorsaza.management.common.Exceptions.getRoot(e).getMessage());
					return;
				} finally {
					// Stops progress output whether the import finished or failed.
					progress.terminate();
                }
			}
		}
	}

	/**
	 * CLI command that exports subscribers, templates or anonymous groups to a file, or reloads
	 * subaware.pro when built with CLI_LOAD_SUBAWARE_PROPS and a file index of -1.
	 */
	private class CliExport implements com.lorsaza.management.se.cli.CliCommand {
		private int what;
		private int fileNameIndex;

		private static final int TASK_INTERVAL = 2000;

		@Override
		public String toString() {
			return super.toString();
		}

		public CliExport(int what, int fileNameIndex) {
			this.what = what;
			this.fileNameIndex = fileNameIndex;
		}

		public void execute(MBeanServer mbeanServer, String[] tokens,
				com.lorsaza.management.se.cli.CliSessionInfo sessionInfo,
				com.lorsaza.management.se.cli.CliFeedbackWriter writer) {
			String fileName = null;
			// A negative index means the command takes no file name, and fileName stays null.
			if (fileNameIndex > -1) {
				fileName = tokens[fileNameIndex];
				fileName = sessionInfo.normalizeFileName(fileName);
			}

			PeriodicTask progress = new PeriodicTask(TASK_INTERVAL,
					new ImportExportProgressIndicator(writer));

			try {
				progress.start();
				if (what == CLI_IMPORT_EXPORT_SUBS) {
					Boolean all = Boolean.FALSE;
					// Five tokens mean the optional "all" keyword was given; the Boolean is passed
					// as dynamicAlso, so the agent filter is always used here.
					if (tokens.length == 5) {
						all = Boolean.TRUE;
					}
					// Arguments: default file type, empty prefix that becomes no prefix filter, no
					// domain, dynamicAlso from "all", anonymousAlso null, the CLI writer for
					// results, default line format, no dynamic information, no mapping type;
					// anonymous groups are not filtered out on this path.
					exportToFile(fileName, null, "", null, all, null, writer, null, false, null);
				} else if (what == CLI_IMPORT_EXPORT_TEMPLATES) {
					exportTemplatesToFile(fileName, null, writer, null);
				} else if (what == CLI_IMPORT_EXPORT_ANON_GROUPS) {
					exportAnonGroupsToFile(fileName, null, writer, null);
				} else if (what == CLI_LOAD_SUBAWARE_PROPS) {
					// Runs through this CLI command directly, not through invoke, so the reload
					// takes no lock.
					loadConfigToSM();
					writer.writeln("Subaware.pro property file loaded sucessfully");
				} else {
					throw new IllegalStateException("Illegal value, what = "
							+ what);
				}
			} catch (java.io.IOException e) {
				// I/O failures get a disk-space and file-name hint; other failures report the root
				// cause message.
				logcat.error(e, e);
				writer
						.writeError("Failed to write to the file '"
								+ fileName
								+ " check for available diskspace and verify that the filename is in 8.3 format");
				return;
			} catch (Exception e) {
				logcat.error(e, e);
				writer.writeError("Failed to export the file '" + fileName
						+ "'\n"
						+ com.lorsaza.management.common.Exceptions.getRoot(e).getMessage());
				return;
			} finally {
				// The progress task is stopped on success, on failure and on the early returns.
				progress.terminate();
			}

		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////

	protected boolean isSolEntity() {
		// Defaults to an empty string so a failed attribute read, which is only logged, yields
		// false.
		String entityType = "";

		try {
			entityType = (String) getMBeanServer().getAttribute(
					com.lorsaza.management.common.MBeanNames.AGENT_DELEGATE, "entityType");
		} catch (Exception e) {
			logcat.error(e, e);
        }

        // An entity type beginning with "SOL" enables the duplicate command registrations in
        // getCliCommands.
        return entityType.startsWith("SOL");
	}

	/**
	 * Returns the CliCommands available.
	 * 
	 * @return CliCommand
	 */
	@Override
	public com.lorsaza.management.se.cli.CliCommandInfo[] getCliCommands() {

		// Queried on every call, so the result reflects the agent's entity type at the time
		// commands are requested.
		boolean isSol = isSolEntity();
		// The first command keyword comes from a system property and defaults to "subscriber";
		// every command below starts with it.
		String CLI_SUBSCRIBER_STR = System.getProperty("com.lanravo.sce.cli.subscriberString", "subscriber");
		ArrayList cliCmds = new ArrayList();
		com.lorsaza.management.se.cli.CliCommandInfo cliImport;
		com.lorsaza.management.se.cli.CliCommandInfo cliExport;
		com.lorsaza.management.se.cli.CliCommandInfo cliImportTemplate;
		com.lorsaza.management.se.cli.CliCommandInfo cliExportTemplate;
		com.lorsaza.management.se.cli.CliCommandInfo cliImportAnonymousGroups;
		com.lorsaza.management.se.cli.CliCommandInfo cliExportAnonymousGroups;
		com.lorsaza.management.se.cli.CliCommandInfo cliLoadPropertyFile;

		// Export subscribers section
		cliExport = new com.lorsaza.management.se.cli.CliCommandInfo(
				new String[] { "Command=" + CLI_SUBSCRIBER_STR + ",Help=Manage subscribers", "Command=export,Help=Export subscribers to a file",
						"Command=csv-file,Help=Export to comma-separated-values file format",
						"Type=string,Help=File name,AllowCR", "Command=all,Help=Export dynamic and anonymous subcribers also" }, 10,
				2, new CliExport(CLI_IMPORT_EXPORT_SUBS, 3));
		cliCmds.add(cliExport);

		// Import subscribers section
		cliImport = new com.lorsaza.management.se.cli.CliCommandInfo(
				new String[] { "Command=" + CLI_SUBSCRIBER_STR,
						"Command=import,Help=Import subscribers from a file",
						"Command=csv-file,Help=Import from comma-separated-values file format",
						"Type=string,Help=File name,AllowCR",
						"Command=additiveMapping,Help=Import without overriding the existing mappings"}, 10,
						2, new CliImport(CLI_IMPORT_EXPORT_SUBS, 3));
		// The subscriber import allows an optional fifth keyword, additiveMapping, which CliImport
		// detects by token count.
		cliCmds.add(cliImport);

		// Export templates section
		cliExportTemplate = new com.lorsaza.management.se.cli.CliCommandInfo(
				new String[] { "Command=" + CLI_SUBSCRIBER_STR, "Command=template,Help=Manage subscriber templates",
						"Command=export,Help=Export subscriber templates to a file",
						"Command=csv-file,Help=Export to comma-separated-values file format", "Type=string,Help=File name" },
						10, 2, new CliExport(CLI_IMPORT_EXPORT_TEMPLATES, 4));
		// Template commands insert the keyword "template", so their file name sits at index 4.
		cliCmds.add(cliExportTemplate);

		// Import templates section
		cliImportTemplate = new com.lorsaza.management.se.cli.CliCommandInfo(
				new String[] { "Command=" + CLI_SUBSCRIBER_STR, "Command=template",
						"Command=import,Help=Import subscriber templates from a file",
						"Command=csv-file,Help=Import from comma-separated-values file format", "Type=string,Help=File name" },
						10, 2, new CliImport(CLI_IMPORT_EXPORT_TEMPLATES, 4));
		cliCmds.add(cliImportTemplate);

		// Export anonymous groups section
		cliExportAnonymousGroups = new com.lorsaza.management.se.cli.CliCommandInfo(
				new String[] { "Command=" + CLI_SUBSCRIBER_STR, "Command=anonymous-group,Help=Manage anonymous groups",
						"Command=export,Help=Export anonymous groups to a file",
						"Command=csv-file,Help=Export to comma-separated-values file format", "Type=string,Help=File name" },
						10, 2, new CliExport(CLI_IMPORT_EXPORT_ANON_GROUPS, 4));
		cliCmds.add(cliExportAnonymousGroups);

		// Import anonymous groups section
		cliImportAnonymousGroups = new com.lorsaza.management.se.cli.CliCommandInfo(
				new String[] { "Command=" + CLI_SUBSCRIBER_STR, "Command=anonymous-group",
						"Command=import,Help=Import anonymous groups from a file",
						"Command=csv-file,Help=Import from comma-separated-values file format", "Type=string,Help=File name" },
						10, 2, new CliImport(CLI_IMPORT_EXPORT_ANON_GROUPS, 4));
		cliCmds.add(cliImportAnonymousGroups);

		// The property-file reload command is added only when one of the three SmmAgentMBean
		// platform checks is true.
		if (SmmAgentMBean.isSCE8k() || SmmAgentMBean.isSCE10k() || SmmAgentMBean.isvSCE()) {
			// Load updated subaware.pro property file
			cliLoadPropertyFile = new com.lorsaza.management.se.cli.CliCommandInfo(
					new String[] { "Command=" + CLI_SUBSCRIBER_STR,
							"Command=load,Help=Loads the property file for import and export operations",
							"Command=property-file,Help=Loads the updated subaware.pro property file" },
					10,
					2,
					new CliExport(CLI_LOAD_SUBAWARE_PROPS, -1));
			cliCmds.add(cliLoadPropertyFile);
		}

		// --- register copies of the commands in the custom table ---
		if (isSol) {
			try {
				// import cmd
				com.lorsaza.management.se.cli.CliCommandInfo clone = (com.lorsaza.management.se.cli.CliCommandInfo) cliImport.clone();
				// For SOL entities each of the six import and export commands, but not the reload
				// command, is also added as a clone with privilege 10 and table id 1; a clone
				// failure is logged and the commands added so far are kept.
				clone.setPrivilege(10);
				clone.setTableId(1);
				cliCmds.add(clone);
				// export cmd
				clone = (com.lorsaza.management.se.cli.CliCommandInfo) cliExport.clone();
				clone.setPrivilege(10);
				clone.setTableId(1);
				cliCmds.add(clone);
				// export template
				clone = (com.lorsaza.management.se.cli.CliCommandInfo) cliExportTemplate.clone();
				clone.setPrivilege(10);
				clone.setTableId(1);
				cliCmds.add(clone);
				// import template
				clone = (com.lorsaza.management.se.cli.CliCommandInfo) cliImportTemplate.clone();
				clone.setPrivilege(10);
				clone.setTableId(1);
				cliCmds.add(clone);
				// export anonymous groups
				clone = (com.lorsaza.management.se.cli.CliCommandInfo) cliExportAnonymousGroups.clone();
				clone.setPrivilege(10);
				clone.setTableId(1);
				cliCmds.add(clone);
				// import anonymous groups
				clone = (com.lorsaza.management.se.cli.CliCommandInfo) cliImportAnonymousGroups.clone();
				clone.setPrivilege(10);
				clone.setTableId(1);
				cliCmds.add(clone);
			} catch (CloneNotSupportedException ce) {
				logcat.warn(ce, ce);
			}
		}

		// The list is converted to a typed array sized to its contents.
		return (
				com.lorsaza.management.se.cli.CliCommandInfo[]) cliCmds.toArray(new com.lorsaza.management.se.cli.CliCommandInfo[cliCmds.size()]);
	}

	@Override
	public void dumpConfiguration(com.lorsaza.management.se.cli.CliFeedbackWriter writer, boolean nonDefaultOnly, int tableId, String[] interfaceIds, String domainName) {
	}

	@Override
	public void resetConfiguration(com.lorsaza.management.se.cli.CliFeedbackWriter writer) {
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////----- SIMPLE CONSTANTS ------////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	/** Default subscriber format */
	public static final String DEFAULT_SUSBCRIBER_FORMAT = "name:       {0}." + LINE_SEPARATOR + "IP Ranges:  {1}." + LINE_SEPARATOR
			+ "Vlans:      {2}." + LINE_SEPARATOR + "domain:     {3}." + LINE_SEPARATOR + "properties: {4}." + LINE_SEPARATOR;

	/** Default vlan separator */
	public static final char DEFAULT_VLAN_SEPARATOR = ',';

	/** Default ip range separator */
	public static final char DEFAULT_IP_RANGE_SEPARATOR = ';';

	/** Default property separator */
	public static final char DEFAULT_PROPERTY_SEPARATOR = ';';

	/** Default property display separator */
	public static final String DEFAULT_PROPERTY_DISPLAY_SEPARATOR = "\n\t";

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////----- MBean Attributes Constants ------////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	/** Number of subscribers attribute */
	static final String ATTRIBUTE_NAME_DB_SIZE = "DB size";

	/** Number of VPNs attribute */
	static final String ATTRIBUTE_NAME_NUM_OF_VPNS = "Number of Vpns";

	/** MBean status attribute */
	static final String ATTRIBUTE_NAME_STATUS = "status";

	/** MBean last operation attribute */
	static final String ATTRIBUTE_NAME_LAST_OPERATION = "last_operation";

	/** MBean readiness attribute */
	static final String ATTRIBUTE_NAME_READY = "ready";

	/** MBean total work attribute */
	static final String ATTRIBUTE_NAME_TOTAL_WORK = "import-export_total_work";

	/** MBean current progress attribute */
	static final String ATTRIBUTE_NAME_CURRENT_PROGRESS = "import-export_current_progress";

	/** MBean last total processed subscribers */
	static final String ATTRIBUTE_NAME_LAST_TOTAL = "last_import-export_total_elements";

	/** MBean last total errors */
	static final String ATTRIBUTE_NAME_LAST_ERRORS = "last_import-export_total_errors";

	/** MBean Subscriber domains data */
	static final String ATTRIBUTE_NAME_SUBSCRIBER_DOMAINS = "subscriber_domains";

	/** MBean debug mode */
	static final String ATTRIBUTE_NAME_DEBUG_MODE = "debug_mode";

	/** MBean configuration */
	static final String ATTRIBUTE_NAME_CONFIGURATION = "ssu_configuration";

	/** MBean anonymous configuration */
	static final String ATTRIBUTE_NAME_ANONYMOUS_CONFIGURATION = "ssu_anonymous_configuration";

	/** MBean version */
	static final String ATTRIBUTE_NAME_VERSION = "version";

	/** MBean last import export time */
	static final String ATTRIBUTE_NAME_LAST_TIME = "last_import-export_time";

	/** MBean configuration filenames */
	static final String ATTRIBUTE_NAME_CONGIGURATION_FILENAMES = "configuration_filenames";

	//
	// MBean fields
	//

	/**
	 * Main module used to handle the SMM (this is the static/dynamic module)
	 */
	MainModule subscriberAwareModule;

	/** Main module used to handle anonymous subscribers */
	MainModule anonymousSubscribersModule;

	/** Current main module */
	MainModule currentMainModule;

	/** current status string */
	String statusString = "ready";

	/** Last operation status string */
	String lastOperation = "N/A";

	/** Lock object to ensure that calls are serialized */
	Lock lock = new Lock();

	/** Used for storing locked operations */
	Hashtable lockedOperations;

	/**
	 * whether we are in 'debug' mode or not (throws debug information if in
	 * debug)
	 */
	boolean debugMode = false;

	/** Last import export operation time */
	long lastImportExportTime = 0;

	//
	// Formats and separators
	//

	static MessageFormat subscriberFormat = new MessageFormat(DEFAULT_SUSBCRIBER_FORMAT);

	/**
	 * Remains null until a configuration supplies a properties pattern; null selects the generic
	 * key=value layout.
	 */
	static MessageFormat propertiesFormat = null;

	static MessageFormat customPropertiesFormat = null;

	/**
	 * Separators are zero until loadConfiguration runs; preRegister calls it before registration
	 * completes.
	 */
	static char vlanSeparator = 0;

	static char ipRangeSeparator = 0;

	static char propertySeparator = 0;

	/**
	 * Used as the prefix of each pair in the generic property layout; it is null until
	 * loadConfiguration sets it.
	 */
	static String propertyDisplaySeparator = null;

	/**
	 * Any Throwable from FileManagerMBean falls back to "." plus the platform separator; because
	 * the static file paths call this during class initialization, that fallback fixes them
	 * relative to the working directory.
	 */
	static String getRoot() {
		try {
			return com.lorsaza.management.framework.fsmanager.FileManagerMBean.getRoot();
		} catch (Throwable t) {
			System.err.println("could not get root");
			return '.' + java.io.File.separator;
		}
	}

	/**
	 * Same fallback as getRoot, applied to the code root that holds the base property files.
	 */
	static String getCodeRoot() {
		try {
			return com.lorsaza.management.framework.fsmanager.FileManagerMBean.getCodeRoot();
		} catch (Throwable t) {
			System.err.println("could not get root");
			return '.' + java.io.File.separator;
		}
	}

	/**
	 * Only the empty string is converted; null and non-empty strings, including ones holding only
	 * spaces, pass through unchanged.
	 */
	static String emptyToNull(String other) {
		if ((other != null) && (other.length() == 0)) {
			return null;
		}
		return other;
	}

	/**
	 * Accepts a subscriber when at least one of its IP ranges belongs to a family the type does
	 * not exclude; createExportFilter and createAgentExportFilter build it only for a non-null
	 * type.
	 */
	class MappingTypeSubscriberFilter implements SubscriberFilter {
		private String mappingType;

		@Override
		public String toString() {
			return super.toString();
		}

		/**
		 * Constructs a new Mapping Type Filter.
		 * 
		 * @param mappingType -
		 *            mapping type
		 */
		MappingTypeSubscriberFilter(String mappingType) {
			this.mappingType = mappingType;
		}

		public boolean accept(com.lorsaza.management.smm.Subscriber subscriber) {
			SubscriberMappings subscriberMappings = subscriber.getMappings();
			IpRange[] ipRanges = subscriberMappings.getIpRanges();
			if (ipRanges != null) {
				for (int i = 0; i < ipRanges.length; i++) {
					IpRange ipRange = ipRanges[i];
					// A positive IPv6 prefix marks the range as IPv6; anything else is treated as
					// IPv4.
					if (ipRange.getIPV6Prefix() > 0) {
						// it is ipv6
						if (!mappingType.equalsIgnoreCase("ipv4-only")) {
							// The first range that is not excluded accepts the subscriber; with
							// "ipv4-only" and ranges [IPv6, IPv4] the IPv6 range is skipped and
							// the IPv4 one returns true, while a type other than the two "-only"
							// values accepts the first range of either family.
							return true;
						}
					} else {
						// ipv4
						if (!mappingType.equalsIgnoreCase("ipv6-only")) {
							return true;
						}
					}
				}
				// A range array in which every range is excluded, or an empty array, rejects the
				// subscriber.
				return false;
			}
			// Reached only when the subscriber has no range array; with the non-null type used by
			// the export filters this returns false.
			return mappingType == null;
		}
	}

	class DomainSubscriberFilter implements SubscriberFilter {
		private String domain;

		@Override
		public String toString() {
			return super.toString();
		}

		/**
		 * Constructs a new Domain Filter.
		 * 
		 * @param domain -
		 *            domain
		 */
		DomainSubscriberFilter(String domain) {
			this.domain = domain;
		}

		public boolean accept(com.lorsaza.management.smm.Subscriber subscriber) {
			// Exact, case-sensitive domain match; a subscriber with no domain never matches.
			return ((subscriber != null) && (subscriber.getDomain() != null) && (subscriber.getDomain().equals(domain)));
		}
	}

	class PrefixSubscriberFilter implements SubscriberFilter {
		private String prefix;

		@Override
		public String toString() {
			return super.toString();
		}

		/**
		 * Constructs a new Prefix Filter.
		 * 
		 * @param prefix -
		 *            name of prefix
		 */
		PrefixSubscriberFilter(String prefix) {
			this.prefix = prefix;
		}

		public boolean accept(com.lorsaza.management.smm.Subscriber subscriber) {
			// Case-sensitive name prefix match, for example prefix "sub" accepts "sub12" but not
			// "Sub12".
			return ((subscriber != null) && (subscriber.getSubscriberName().getName().startsWith(prefix)));
		}
	}

	class NotAnonymousSubscriberFilter implements SubscriberFilter {
		@Override
		public String toString() {
			return super.toString();
		}

		public boolean accept(com.lorsaza.management.smm.Subscriber subscriber) {
			// Rejects anonymous groups and null subscribers.
			return ((subscriber != null) && (!subscriber.isAnonymousGroup()));
		}
	}

	class DynamicSubscriberFilter implements SubscriberFilter {
		@Override
		public String toString() {
			return super.toString();
		}

		public boolean accept(com.lorsaza.management.smm.Subscriber sub) {
			// Despite its name, this filter keeps only subscribers that report themselves static,
			// dropping dynamic ones.
			return ((sub != null) && (sub.isStatic()));
		}
	}

	class LogicalAndSubscriberFilter implements SubscriberFilter {
		private SubscriberFilter filters[];

		@Override
		public String toString() {
			return super.toString();
		}

		/**
		 * Constructs a new Subscriber Filter.
		 * 
		 * @param filters -
		 *            the filters that must all accept (null entries are ignored)
		 */
		LogicalAndSubscriberFilter(SubscriberFilter filters[]) {
			this.filters = filters;
		}

		public boolean accept(com.lorsaza.management.smm.Subscriber subscriber) {
			for (int i = 0; i < filters.length; ++i) {
				// Every non-null filter must accept; a null slot is skipped, so an array of only
				// nulls accepts every subscriber, and the first rejecting filter stops the check.
				if ((filters[i] != null) && !(filters[i].accept(subscriber))) {
					return false;
				}
			}
			return true;
		}
	}

	class PrefixVpnFilter implements VpnFilter {
		private String prefix;

		@Override
		public String toString() {
			return super.toString();
		}

		/**
		 * Constructs a new Prefix Filter.
		 * 
		 * @param prefix -
		 *            name of prefix
		 */
		PrefixVpnFilter(String prefix) {
			this.prefix = prefix;
		}

		public boolean accept(com.lorsaza.management.smm.Vpn vpn) {
			// Case-sensitive prefix match on the VPN name; a null VPN is rejected.
			return ((vpn != null) && (vpn.getVpnName().startsWith(prefix)));
		}
	}

}
