// Stand-in for the IPDR collector library (org.ipdr), not served: a collector of the IPDR Streaming Protocol
// (IPDR/SP, version 2) over TCP, written from the callers in framework.ipdr.collector and leg.ipdr.
package org.ipdr.collector.log;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.ipdr.api.log.LogHandler;
import org.ipdr.api.log.LogManager;

/**
 * Writes the collector's log messages to the log4j logger of the given name; a log4j configuration file that
 * exists is read first.
 */
public class Log4JLogger implements LogHandler {

    private final Logger logger;

    public Log4JLogger(String name, String log4jFileName) {
        if (log4jFileName != null && new File(log4jFileName).isFile()) {
            PropertyConfigurator.configure(log4jFileName);
        }
        logger = Logger.getLogger(name);
    }

    public void log(int level, String source, String message, Throwable error) {
        Level l = level == LogManager.ERROR ? Level.ERROR : level == LogManager.WARN ? Level.WARN
                : level == LogManager.INFO ? Level.INFO : Level.DEBUG;
        logger.log(l, source + ": " + message, error);
    }
}
