package com.lorsaza.logger.logserver;

import com.lorsaza.management.common.SystemProperties;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.net.SocketNode;
import org.apache.log4j.spi.RootLogger;

/**
 * create a log server: a container of log events coming through
 * the network
 */
public class LogServer implements Runnable {
    private static final String FILE_PROPERTY = "log4j.appender.files.File";
    private static Logger logcat = Logger.getLogger(LogServer.class);

    private ServerSocket _server;
    private Thread _logServerThread;

    private Hierarchy _hierarchy;

    private final static ThreadGroup logServerThreadGroup =
            new ThreadGroup("LogServer");

    static final String CONFIGURE_EXTENTION = "-log4j.properties";
    public static final String PORT_KEY = "com.lorsaza.logserver.port";
    public static final String LOG_CONF_KEY =
            "com.lorsaza.logserver.configuration";

    // property name to set the default port to run the log server on
    private static int _defaultPort =
            SystemProperties.get(PORT_KEY, 7787);

    // true if the server is active
    private static boolean _active = true;

    private static Map _serversByPort = new HashMap();

    // false if the log server port is already bound elsewhere
    private boolean _existOnJVM = true;
    private String _logFileName = null;

    /**
     * instances are created through the static start methods
     */
    protected LogServer() {
    }


    /**
     * start the log server on the default port.
     * If the log server satrted succssfully, a new logger hierarchy for
     * the log events is created
     */
    public static void start() {
        start(_defaultPort);
    }

    /**
     * start the log server on the specified port.
     * If the log server satrted succssfully at the specified port, a new logger hierarchy for
     * the log events is created
     *
     * @param port the port on which to start the log server
     */
    public static void start(int port) {
        Integer portKey = new Integer(port);

        // Starting a port that is already registered does nothing, including when the earlier
        // attempt found the port bound elsewhere.
        if (!_serversByPort.containsKey(portKey)) {
            LogServer logServer = new LogServer();
            // The hierarchy is built before binding so that _logFileName is known when the system
            // property below is published.
            logServer.createHierarcy();

            try {
                logServer.startLogServer(port);
            } catch (BindException bexp) {
                // A port bound elsewhere still registers this instance, with a hierarchy but no
                // accept thread, so isActive is true while isOnJVM is false.
                logServer._existOnJVM = false;
            } catch (IOException ioe) {
                logcat.error("Unable to create Log Server on port " + port, ioe);
                // Any other I/O failure leaves the port unregistered, so a later start may try it
                // again.
                return;
            }

            _serversByPort.put(portKey, logServer);

            // The property is set only when the configuration names a file appender path.
            if (logServer._logFileName != null) {
                System.getProperties()
                        .put("com.lorsaza.userlog.file", logServer._logFileName);
            }
        }
    }

    private void startLogServer(int port) throws IOException {
        _server = new ServerSocket(port);
        logcat.debug("Starting Log Server on port " + port);
        _logServerThread = new Thread(logServerThreadGroup, this, "LogServer");
        _logServerThread.start();
    }

    private void createHierarcy() {
        _hierarchy = new Hierarchy(new RootLogger(Level.INFO));
        // The configuration goes into this private hierarchy and never into the global log4j one.
        // If loading failed, the properties are empty and only the INFO root remains.
        new PropertyConfigurator().doConfigure(loadConfiguration(), _hierarchy);
    }

    private void verifyLogFile(Properties prop) {

        String fileName = (String) prop.get(FILE_PROPERTY);
        logcat.debug(fileName);

        if (fileName != null) {

            // ${name} references are expanded from system properties. For example,
            // "${user.home}/logs/a.log" with user.home=/home/u gives "/home/u/logs/a.log".
            _logFileName = OptionConverter.substVars(fileName, System.getProperties());

            File logDir = new File(_logFileName).getParentFile();
            if (logDir != null) {
                // The parent directory is created so the file appender can open the file. A bare
                // file name has no parent and is skipped.
                logDir.mkdirs();
            }
        }
    }

    private Properties loadConfiguration() {
        Properties prop = new Properties();

        // The default log properties will be in the same package (aka folder
        // as this class)
        String defConf = LogServer.class.getName().replace('.', '/') + CONFIGURE_EXTENTION;
        // By default this is "com/lorsaza/logger/logserver/LogServer-log4j.properties", looked up
        // on the classpath.
        String confName = SystemProperties.get(LOG_CONF_KEY, defConf);

        logcat.debug("loading configuration from " + confName);

        try {
            ClassLoader loader = LogServer.class.getClassLoader();
            InputStream in;
            // A null loader means the class came from the bootstrap loader, so the system loader
            // is asked instead.
            if (loader != null) {
                in = loader.getResourceAsStream(confName);
            } else {
                in = ClassLoader.getSystemResourceAsStream(confName);
            }

            // if not found, load it from file
            if (in == null) {
                in = new BufferedInputStream(new FileInputStream(confName));
            }
            // A name not found as a resource is opened as a file path. A missing file lands in the
            // catch below, and loading goes on with empty properties.
            prop.load(in);
        } catch (Exception e) {
            logcat.error("Unable to load default configuration file", e);
        }
        verifyLogFile(prop);
        return prop;
    }

    /**
     * check if the  log server is active, server active means that the
     * log server thread exists
     *
     * @param port is the log server port number
     * @return true if the log server thread exist, false otherwise
     */
    public static boolean isActive(int port) {
        // This covers ports registered after a BindException, which have no accept thread.
        return _serversByPort.containsKey(new Integer(port));
    }

    /**
     * check if the  log server is active, server active means that the
     * log server thread exists
     *
     * @return true if the log server thread exist, false otherwise
     */
    public static boolean isActive() {
        return isActive(_defaultPort);
    }

    /**
     * check if the  log server is exist on this JVM.
     *
     * @param port is the log server port number
     * @return true if the log server exist on this JVM, false otherwise
     */
    public static boolean isOnJVM(int port) {

        LogServer logServer =
                (LogServer) _serversByPort.get(new Integer(port));

        if (logServer != null) {
            return logServer._existOnJVM;
        }

        return false;
    }


    /**
     * check if the  log server is exist on this JVM.
     *
     * @return true if the log server exist on this JVM, false otherwise
     */
    public static boolean isOnJVM() {
        return isOnJVM(_defaultPort);
    }

    /**
     * @return the default port number of the log server
     */
    public static int getDefaultPort() {
        return _defaultPort;
    }

    /**
     * @return the log file name of the log server
     */
    public String getLogFileName() {
        return _logFileName;
    }

    /**
     * return the log server of the log server thread on the given port
     *
     * @param port is the log server port number
     * @return the log server of the log server thread on the given port
     */
    static LogServer getLogServer(int port) {
        return (LogServer) _serversByPort.get(new Integer(port));
    }

    /**
     * return the default hierarchy of this log server
     *
     * @return the default hierarchy of this log server, null if the log server
     * on the default port do not exist
     */
    public static Hierarchy getDefaultHierarchy() {

        if (isActive()) {
            return getLogServer(getDefaultPort()).getHierarchy();
        } else {
            return null;
        }
    }

    /**
     * @return the hierarchy of this log server
     */
    public Hierarchy getHierarchy() {
        return _hierarchy;
    }

    /**
     * stop the log server: close the ServerSocket
     */
    public void stop() {
        try {
            _active = false;
            // An instance whose bind failed has no socket, so it stays registered.
            if (_server != null) {
                // Interrupting does not unblock accept(). Closing the socket does, and the loop
                // then sees _active false and ends.
                _logServerThread.interrupt();
                _serversByPort.remove(new Integer(_server.getLocalPort()));
                _server.close();
            }
        } catch (Exception exp) {
            logcat.error("Unable to close server", exp);
        }
        logcat.info("Log Server stopped");
    }

    /**
     * start waiting for connections
     */
    public void run() {
        waitForConnections();
    }

    /**
     * wait and execute a logServerNode to each connection that registered
     * to this log server
     */
    private void waitForConnections() {

        while (_active) {

            Socket socket;

            try {
                // Each failure is logged at debug and the loop keeps accepting, so only stop ends
                // it.
                socket = _server.accept();

                String clientIP = socket.getInetAddress().toString();
                int clientPort = socket.getPort();

                logcat.info("Client (" + clientIP + ":" + clientPort + ") has connected to log server on port " + _server.getLocalPort());

                // Each client gets its own thread, which replays received events into this
                // server's hierarchy.
                new Thread(logServerThreadGroup, new SocketNode(socket, _hierarchy), "LogServerNode-" + clientIP + ":" + clientPort).start();

            } catch (Exception exp) {
                logcat.debug("Error while waiting for connections", exp);
            }
        }

        // reset the flag so that a restarted log server keeps running
        _active = true;
    }

    /**
     * @return Integer[] The ports for active LogServers
     */
    public static Integer[] getActivePorts() {
        // The result also includes ports that were bound elsewhere when start was called.
        return (Integer[]) _serversByPort.keySet().toArray(new Integer[0]);
    }

    /**
     * start this log server
     *
     * @param args the command lone arguments that are ignored
     */
    public static void main(String args[]) {
        start();
    }
}
