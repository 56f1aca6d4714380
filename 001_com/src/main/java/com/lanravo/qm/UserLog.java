package com.lanravo.qm;

import com.lorsaza.management.common.SystemProperties;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.spi.RootLogger;

/**
 * This user log utility is a wrapper for the Log4j logging utility. It supports
 * logging for the management station user log. Messages are written to a
 * separate Log4j hierarchy and, optionally, to the class logger as well.
 * 
 * The following system properties are used by the user log framework for
 * loading configuration:
 * <ul>
 * <li><b>com.lorsaza.userlog.configuration:</b><br>
 * Name of the configuration file to read. If it is not set, a default
 * configuration named after this class is used. The file is looked up on the
 * class path first, then on the file system.</li>
 * <li><b>com.lorsaza.userlog.file:</b><br>
 * This property is set after the configuration file has been read. The
 * directories of the log file will be created if they do not yet exist.</li>
 * </ul>
 */
public final class UserLog {
    @Override
	public String toString() {
		return super.toString();
	}

	private static Logger logcat = Logger.getLogger(UserLog.class);

	final static String CONFIGURE_EXTENTION = "-log4j.properties";

	private static final String FILE_PROPERTY = "log4j.appender.files.File";

	/**
	 * The configuration key name for the user log api. Used to name a file that
	 * contains log4j configuration properties for the user log.
	 */
	public static final String LOG_CONF_KEY = "com.lorsaza.userlog.configuration";

	/**
	 * The system path location of the user log file. Value is determined from
	 * the log4j.appender.files.File configuration file entry.
	 */
	public static final String LOG_FILE_KEY = "com.lorsaza.userlog.file";

	// The log4j category.
	private Logger _logger;

	// The hierarchy used for Log4j Categories.
	private static Hierarchy _hierarchy = null;

	// Create a new category for the user. This private constructor is only
	// called from getInstance.
	private UserLog(final String category) {
		// Each instance shares the one lazily built hierarchy, so the configuration file is read
		// only when the first user log or static call needs it.
		this._logger = UserLog.getHierarchy().getLogger(category);
	}

	/**
	 * Write a log message with the INFO level.
	 * 
	 * @param msg
	 *            The log message.
	 * @param writeToUmLog
	 *            Whether the message is also written to the class logger.
	 */
	public void info(final String msg, final boolean writeToUmLog) {
		if (writeToUmLog) {
			logcat.info(msg);
		}
		// The user log hierarchy always gets the message; the class logger gets it only when
		// writeToUmLog is true.
		this._logger.info(msg);
	}

	/**
	 * Write a log message with the INFO level, also to the class logger.
	 * 
	 * @param msg
	 *            The log message.
	 */
	public void info(final String msg) {
		this.info(msg, true);
	}

	/**
	 * Write a log message to the log file, with log level "WARN".
	 * 
	 * @param msg
	 *            The log message.
	 */
	public void warn(final String msg) {
		logcat.warn(msg);
		this._logger.warn(msg);
	}

	/**
	 * Write a log message to the log file, with log level "ERROR".
	 * 
	 * @param msg
	 *            The log message.
	 */
	public void error(final String msg) {
		logcat.error(msg);
		this._logger.error(msg);
	}

	/**
	 * Returns an instance of the user log for the specified Log4j category
	 * name. The resulting <code>UserLog</code> can be used to write log
	 * message to the category log.
	 * 
	 * @param category
	 *            A Log4j category name.
	 * @return A <code>UserLog</code> for the category.
	 * @see Logger
	 */
	public static UserLog getInstance(final String category) {
		return new UserLog(category);
	}

	/**
	 * Returns the group for the Log4j categories for the user log.
	 * 
	 * @return Hierarchy for the user log.
	 */
	public static Hierarchy getHierarchy() {
		// The null check is not synchronized, so two threads arriving first may each build a
		// hierarchy; the last one assigned wins.
		if (UserLog._hierarchy == null) {
			UserLog.createHierarchy();
		}
		return UserLog._hierarchy;
	}

	/**
	 * Write a log message with the INFO level for a category.
	 * <p>
	 * If no log configuration has been supplied, default logging
	 * configurations will be used.
	 * 
	 * @param category
	 *            The name of the log category.
	 * @param msg
	 *            The log message.
	 * @param writeToUmLog
	 *            Whether the message is also written to the class logger.
	 */
	public static void info(final String category, final String msg,
			final boolean writeToUmLog) {
		if (writeToUmLog) {
			logcat.info(category + ": " + msg);
		}
		UserLog.getHierarchy().getLogger(category).info(msg);
	}

	public static void info(final String category, final String msg,
			final boolean writeToUmLog, Logger log) {
		if (writeToUmLog) {
			int i = 1;
			// This lists every logger of the default repository on standard output each time a
			// message is passed with writeToUmLog set.
			Enumeration iter = LogManager.getCurrentLoggers();
			while (iter.hasMoreElements()) {
				Logger logger = (Logger) iter.nextElement();
				System.out.println("Logger " + i + " " + logger.getName());
				i++;
			}
			// The supplied logger is written to only while a logger named "cablelog" exists in the
			// default repository, otherwise only the user log hierarchy gets the message.
			if (LogManager.exists("cablelog") != null) {
				log.info(category + ": " + msg);
			}

		}
		UserLog.getHierarchy().getLogger(category).info(msg);
	}

	/**
	 * Write a log message with the INFO level for a category, also to the
	 * class logger.
	 * <p>
	 * If no log configuration has been supplied, default logging
	 * configurations will be used.
	 * 
	 * @param category
	 *            The name of the log category.
	 * @param msg
	 *            The log message.
	 */
	public static void info(final String category, final String msg) {
		info(category, msg, true);
	}

	/**
	 * Write a log message with the WARN level.
	 * 
	 * @param category
	 *            The name of the category to write to.
	 * @param msg
	 *            The log message.
	 * @param writeToUmLog
	 *            Whether the message is also written to the class logger.
	 * @see Logger
	 */
	public static void warn(final String category, final String msg,
			final boolean writeToUmLog) {
		if (writeToUmLog) {
			logcat.warn(category + ": " + msg);
		}
		UserLog.getHierarchy().getLogger(category).warn(msg);
	}

	/**
	 * Write a log message with the WARN level, also to the class logger.
	 * 
	 * @param category
	 *            The name of the category to write to.
	 * @param msg
	 *            The log message.
	 * @see Logger
	 */
	public static void warn(final String category, final String msg) {
		warn(category, msg, true);
	}

	/**
	 * Write a log message with the ERROR level, also to the class logger.
	 * 
	 * @param category
	 *            The name of the category to write to.
	 * @param msg
	 *            The log message.
	 * @see Logger
	 */
	public static void error(final String category, final String msg) {
		error(category, msg, true);
	}

	/**
	 * Write a log message with the ERROR level.
	 * 
	 * @param category
	 *            The name of the category to write to.
	 * @param msg
	 *            The log message.
	 * @param writeToUmLog
	 *            Whether the message is also written to the class logger.
	 * @see Logger
	 */
	public static void error(final String category, final String msg,
			final boolean writeToUmLog) {
		if (writeToUmLog) {
			logcat.error(category + ": " + msg);
		}
		UserLog.getHierarchy().getLogger(category).error(msg);
	}

	/**
	 * Create the log4j hierarchy for the user log. Uses the system property
	 * com.lorsaza.userlog.configuration to determine what log4j configuration
	 * properties should be loaded.
	 * 
	 * If the configuration defines log4j.appender.files.File, its value is
	 * stored in the com.lorsaza.userlog.file system property and the directory
	 * of that file is created.
	 */
	static void createHierarchy() {
		// The hierarchy field is assigned before configuration, so a reentrant getHierarchy call
		// during loading sees an unconfigured hierarchy with an INFO root instead of recursing.
		UserLog._hierarchy = new Hierarchy(new RootLogger(Level.INFO));

		final Properties prop = new Properties();

		// The default name is a class path resource, for example
		// "com/lanravo/qm/UserLog-log4j.properties".
		final String defaultConf = UserLog.class.getName().replace('.', '/')
				+ UserLog.CONFIGURE_EXTENTION;
		final String confName = SystemProperties.get(UserLog.LOG_CONF_KEY,
				defaultConf);

		UserLog.logcat.debug("loading configuration from " + confName);

		try {
			final ClassLoader loader = UserLog.class.getClassLoader();
			InputStream in;
			// A null class loader means the bootstrap loader, so the system loader is asked
			// instead.
			if (loader != null) {
				in = loader.getResourceAsStream(confName);
			} else {
				in = ClassLoader.getSystemResourceAsStream(confName);
			}

			// If the configuration is not on the class path, read it from the
			// file system.
			if (in == null) {
				in = new BufferedInputStream(new FileInputStream(confName));
			}

			// The stream is not closed here; if loading fails, the empty properties still
			// configure the hierarchy below.
			prop.load(in);
		} catch (final Exception e) {
			UserLog.logcat.error("Unable to load default configuration file: "
					+ confName, e);
		}

		// The stored system property holds the file name after variable substitution, so other
		// code sees the real path instead of ${...} placeholders.
		final String fileName = (String) prop.get(UserLog.FILE_PROPERTY);
		if (fileName != null) {
			System.getProperties().put(
					UserLog.LOG_FILE_KEY,
					OptionConverter.substVars(fileName,
							System.getProperties()));
			// The directory must exist before PropertyConfigurator opens the file appender, so
			// this runs before doConfigure.
			UserLog.verifyLogFile(fileName);
		}

		new PropertyConfigurator().doConfigure(prop, UserLog._hierarchy);
	}

	private static void verifyLogFile(String fileName) {
		UserLog.logcat.debug("Verifying directory of " + fileName);

		if (fileName != null) {
			fileName = OptionConverter.substVars(fileName,
					System.getProperties());
			// A bare file name has no parent, and then no directory is made.
			final File logDir = new File(fileName).getParentFile();
			if (logDir != null) {
				// The result is ignored; if the directory cannot be made, the appender reports the
				// failure when it opens the file.
				logDir.mkdirs();
			}
		}
	}

}
