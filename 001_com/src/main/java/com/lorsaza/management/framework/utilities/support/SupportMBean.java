/*
 * Provides a dynamic MBean of diagnostic and support operations. Some operations create artificial
 * load: memory, CPU, socket pairs, open file descriptors and notifications. Others toggle JDMK
 * tracing, redirect stdout/stderr, list or interrupt threads, and pack support information from
 * network elements into one zip. buildDynamicMBeanInfo advertises the attributes and operations,
 * and getAttribute serves the attributes. Resource-creating calls keep their objects in instance
 * Vectors until the matching free call releases them. buildInformationFile asks each agent to
 * build a file, fetches the files through copyFileFromNEs and the SE/non-SE FTP copiers, and zips
 * them with addStreamsToZip, the local SM file and a timestamped progress log.
 */
package com.lorsaza.management.framework.utilities.support;

import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.misc.FTPApiImpl;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.Services;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.ZipFileWriter;
import com.lorsaza.management.framework.fsmanager.FileCopier;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.fsmanager.FileName;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.cli.CliSessionInfo;
import com.lorsaza.management.umserver.networkmodel.InvocationResultInspector;
import com.lorsaza.management.umserver.networkmodel.NetworkElement;
import com.lorsaza.management.umserver.networkmodel.NetworkElementFilter;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;
import com.sun.jdmk.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Support MBean.
 * This Class implements debugging and support information operations.
 */
public class SupportMBean extends ExtendedMBean
        implements NotificationListener, CliParticipant {

    /**
     * Holds every byte array allocated by consumeMemory so that they stay reachable and keep heap
     * occupied; freeConsumedMemory drops them by replacing the whole Vector.
     */
    protected Vector allocatedMemory = new Vector();

    /**
     * Each element is an Object[2] holding {ServerSocket, client Socket} in that order;
     * freeAllSocketPairs relies on index 0 being the server and index 1 the client when it casts.
     */
    protected Vector allocatedSocketPairs = new Vector();
    /**
     * Running sum of the byteSize values passed to consumeMemory since the last
     * freeConsumedMemory, reported by the totalDebugConsumedMemory attribute; a long lets many
     * int-sized allocations accumulate past the int range.
     */
    protected long totalDebugConsumedMemory = 0;
    // keep references to the streams we allocated in order to keep the
    // file descriptors used.
    protected Vector fileStreams = new Vector();

    /**
     * A single instance shared by startLoadMonitor and stopLoadMonitor, so a stop call acts on the
     * monitor that an earlier start call began.
     */
    private LoadMonitor loadMonitor = new LoadMonitor();

    // listening to notifications
    private boolean listening = false;
    /**
     * Together with listeningMBeanName, remembers what listenAndLogNotifications registered, so
     * that stopListenAndLogNotifications can pass the very same element and MBean names when
     * removing the listener.
     */
    private String listeningNeName;
    private String listeningMBeanName;

    // redirect stdout
    private boolean redirecting = false;
    /**
     * oldOut and oldErr hold the streams that were current before redirectStdOutErr, and
     * returnStdOutErrToNormal puts them back; they only matter while redirecting is true.
     */
    private PrintStream oldOut;
    private PrintStream oldErr;

    // print thread
    private SupportPrintThread printThread;

    /**
     * Parse JDMK Trace Properties
     * @throws IOException - if parsing the trace properties fails.
     */
    public void parseJDMKTraceProperties() throws IOException {
        // Delegates to JDMK's Trace so that trace conditions are re-read from the system
        // properties; any IOException from parsing reaches the caller unchanged.
        Trace.parseTraceProperties();
    }

    /**
     * Consume Memory
     * @param byteSize - The size of the memory
     */
    public void consumeMemory(int byteSize) {
        // A negative byteSize throws NegativeArraySizeException, and a too-large one throws
        // OutOfMemoryError, before anything is stored, so the total stays unchanged in both cases;
        // two calls with 1048576 leave the total at 2097152.
        allocatedMemory.addElement(new byte[byteSize]);
        totalDebugConsumedMemory += byteSize;
    }

    /**
     * Free consumed memory.
     */
    public void freeConsumedMemory() {
        // Swapping in a new Vector rather than clearing drops every reference at once; the memory
        // is only reclaimed when the collector actually runs, for example after gc().
        allocatedMemory = new Vector();
        totalDebugConsumedMemory = 0;
    }

    /**
     * Sleep current thread.
     * @param ms - Time to be slept ins milli seconds.
     */
    public void sleep(int ms) {
        // Thread.sleep is static, so calling it through currentThread() still sleeps the calling
        // thread; an interrupt ends the sleep early and is swallowed, and a negative ms throws
        // IllegalArgumentException to the caller.
        try {
            Thread.currentThread().sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Start worker threads to consume CPU
     * @param threadName - The consuming thread name.
     * @param numberOfThreads - Number of consuming threads.
     * @param time - The consuming thread's time.
     * @param priority - The consuming thread's priority.
     */
    public void consumeCPU(String threadName, int numberOfThreads, int time,
                           int priority) {
        // make sure the current thread runs at priority over others
        if (priority > Thread.currentThread().getPriority())
            Thread.currentThread().setPriority(priority);

        // One deadline computed before any worker starts and captured by all of them, so every
        // worker spins until the same wall-clock instant; with time=5000 all threads stop about
        // five seconds after this line, however late each one started.
        final long endT = System.currentTimeMillis() + time;
        logcat.info("Starting " + numberOfThreads + " threads to " +
                "consume CPU");

        for (int i = 0; i < numberOfThreads; i++) {
            // Workers are named from the prefix and their index, so threadName "cpu" with three
            // threads gives "cpu.0", "cpu.1" and "cpu.2", which interruptThread and the getThreads
            // attribute can then find.
            Thread t = new Thread(threadName + "." + i) {
                public void run() {
                    logcat.info("Thread " + this.getName() +
                            " started(0) : " + this);

                    logcat.info("Thread " + this.getName() +
                            " started(1) : " + this);

                    // consume CPU
                    while (System.currentTimeMillis() < endT) {
                    }

                    logcat.info("Thread " + this.getName() + " finished");
                }
            };

            // Only positive priorities are applied, so -1 (the advertised "don't modify" value) or
            // 0 leaves each worker at the priority it inherited; a value above Thread.MAX_PRIORITY
            // makes setPriority throw IllegalArgumentException.
            if (priority > 0)
                t.setPriority(priority);

            // Workers are never joined, so the operation returns at once while they keep spinning
            // in the background until endT.
            t.start();
        }

        logcat.info("finished starting " + numberOfThreads + " " +
                "threads (CPU consumers)");
    }

    /**
     * Starts JVM load monitoring.
     * @param period - The number of milli seconds of sleeps.
     */
    public void startLoadMonitor(int period) {
        // The period is handed straight to the shared LoadMonitor; the operation description
        // advertises it as the sleep period in milliseconds.
        loadMonitor.startMonitor(period);
    }

    /**
     * Stops the "startLoadMonitor"'s thread
     */
    public void stopLoadMonitor() {
        loadMonitor.stopMonitor();
    }

    /**
     * Do garbage collection.
     */
    public void gc() {
        // Only a request to the JVM; the collector may run later or not at all, so freed debug
        // memory need not show up at once in the freeMemory attribute.
        System.gc();
    }

    /**
     * @see com.sun.jdmk.Trace#isSelected(int, int)
     * @param level -
     * @param type -
     * @return is selected.
     */
    public boolean isSelectedInJDMKTrace(int level, int type) {
        // Returns JDMK's own answer for the level/type pair; getJDMKTraceValuesHTMLString lists
        // the constants a caller can pass.
        return Trace.isSelected(level, type);
    }

    /**
     * @see JDMKTraceLogger#addTraceLogger(int, int)
     */
    public void addJDMKTraceLogger(int level, int type) {
        // This overload and the no-argument one below are both advertised under the same operation
        // name addJDMKTraceLogger and differ only by signature; the work is done by the static
        // JDMKTraceLogger helper.
        JDMKTraceLogger.addTraceLogger(level, type);
    }

    /**
     * @see JDMKTraceLogger#addTraceLogger()
     */
    public void addJDMKTraceLogger() {
        JDMKTraceLogger.addTraceLogger();
    }

    /**
     * @see JDMKTraceLogger#removeAllTraceLoggers()
     */
    public void removeAllJDMKTraceLoggers() {
        JDMKTraceLogger.removeAllTraceLoggers();
    }

    /**
     * Start File System Test
     * @param open - Fraction of files to open.
     * @param read - Fraction of files to read.
     * @param write - Fraction of files to write.
     * @param numOfThreads - Amount of threads.
     * @param seedForRTests - Random seed.
     * @param AbsoluteDirPath - Absolute path to directory.
     */
    public void startFileSystemTest(double open, double read, double write,
                                    int numOfThreads, long seedForRTests,
                                    String AbsoluteDirPath) {
       // Pure delegation to the static ThreadsFileSystemTest; the open, read and write fractions
       // are described as values between 0.0 and 1.0, and the directory must be an absolute path.
       ThreadsFileSystemTest.startFileSystemTest(open,read,
                                                 write,numOfThreads,
                                                 seedForRTests,AbsoluteDirPath);
    }

    /**
     * Stop FileSystem Nagging.
     */
    public void stopFileSystemTest() {
        ThreadsFileSystemTest.stopFileSystemTest();
    }

    // Just to check exception handling
    public void divideByZero() {
        // The integer division throws ArithmeticException, which the catch logs together with its
        // stack trace, so the "done" message is never logged and the caller sees a normal return.
        logcat.info("going to divide by zero!");
        try {
            int x = 1;
            int y = 0;
            y = x / y;
            logcat.info("done divide by zero");
        } catch (Exception e) {
            logcat.info("Divide by zero - exception",e);
        }
    }

    /**
     * Accepts exactly one connection on the given server socket and then ends; the accepted socket
     * is not kept, and any failure, such as the server socket being closed while blocked in
     * accept, is printed to stderr.
     */
    static class SocketAccepter extends Thread {
        private ServerSocket socket;

        SocketAccepter(ServerSocket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                System.out.println("Started accept on :" + socket);
                socket.accept();
                System.out.println("Accepted connection on :" + socket);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For each pair, a server socket is bound to a free port (port 0), an accepter thread is
     * started, and the client connects to the local host address on that port. The 2 s pause gives
     * the accepter time to block in accept before the client connects, so three pairs take about
     * six seconds. An exception stops the loop, and pairs created before it remain stored.
     */
    public void createSocketPair(int numOfPairs) throws Exception {
        for (int i = 0; i < numOfPairs; i++) {
            ServerSocket server = new ServerSocket(0);
            new SocketAccepter(server).start();
            Thread.currentThread().sleep(2000);

            System.out.println("Cretaed server socket: " + server);

            InetAddress add = InetAddress.getLocalHost();
            Socket client = new Socket(add.getHostAddress(),
                                       server.getLocalPort());
            System.out.println("Cretaed client socket: " + client);
            allocatedSocketPairs.addElement(new Object[] {server, client});
        }
    }

    /**
     * Closes the client before its server for every stored pair; an IOException from a close
     * leaves the loop early, before the Vector is replaced, so the remaining pairs stay listed.
     */
    public void freeAllSocketPairs() throws IOException {
        for (int i = 0; i < allocatedSocketPairs.size(); i++) {
            Object[] sockets = (Object []) allocatedSocketPairs.elementAt(i);
            ((Socket) sockets[1]).close();
            System.out.println("Closed " + sockets[1]);
            ((ServerSocket) sockets[0]).close();
            System.out.println("Closed " + sockets[0]);
        }
        // Replacing the Vector resets the totalSocketPairs attribute to 0.
        allocatedSocketPairs = new Vector();
    }

    /**
     * Get MBean's attribute.
     * @param attributeName - The Attribute's name.
     * @return Attribute's value.
     * @throws javax.management.AttributeNotFoundException - thrown attribute
     * not found exception.
     * @throws javax.management.MBeanException - thrown MBean exception
     * @throws javax.management.ReflectionException - thrown reflection
     * exception
     */
    public Object getAttribute(String attributeName)
            throws javax.management.AttributeNotFoundException,
            javax.management.MBeanException,
            javax.management.ReflectionException {
        // The superclass hook runs before any name is matched; names are compared exactly and
        // case-sensitively, and anything not listed here falls through to the superclass.
        preGetAttribute(attributeName);

        // Check for a recognized Attribute name and call the
        // corresponding getter method
        if (attributeName.equals("freeMemory")) {
            // Memory figures are sampled anew on every read, so two reads may differ even with no
            // intervening call on this MBean.
            return new Long(Runtime.getRuntime().freeMemory());
        } else if (attributeName.equals("totalMemory")) {
            return new Long(Runtime.getRuntime().totalMemory());
        } else if (attributeName.equals("totalDebugConsumedMemory")) {
            return new Long(totalDebugConsumedMemory);
        } else if (attributeName.equals("currentDate")) {
            return new Date().toString();
        } else if (attributeName.equals("totalSocketPairs")) {
            return new Integer(allocatedSocketPairs.size());
        } else if (attributeName.equals("getThreads")) {
            // The attribute really is named "getThreads" and returns a String[], which is null if
            // enumeration failed.
            return getThreads();
        }
        return super.getAttribute(attributeName); // retrieve superclass
        //attributes
    }

    /**
     * Fills the inherited attribute and operation arrays before calling the superclass version.
     * Every operation entry names a public method of this class with matching parameter types.
     * Methods not listed, such as the six-argument buildInformationFile, are not advertised here.
     */
    protected void buildDynamicMBeanInfo() {
        // Six read-only attributes (readable, not writable, not "is" getters), matching one-to-one
        // the six names that getAttribute handles itself.
        mBeanAttributes = new MBeanAttributeInfo[]{
                    new MBeanAttributeInfo("freeMemory",
                    "java.lang.Long",
                    "Free Memory in bytes",
                    true,
                    false,
                    false),
                    new MBeanAttributeInfo("totalMemory",
                    "java.lang.Long",
                    "Free Memory in bytes",
                    true,
                    false,
                    false),
                    new MBeanAttributeInfo("currentDate",
                    "java.lang.String",
                    "The current date of the system",
                    true,
                    false,
                    false),
                    new MBeanAttributeInfo("totalDebugConsumedMemory",
                    "java.lang.Long",
                    "total consumed memory in bytes",
                    true,
                    false,
                    false),
                    new MBeanAttributeInfo("totalSocketPairs",
                    "java.lang.Integer",
                    "number of allocated socket pairs",
                    true,
                    false,
                    false),
                    new MBeanAttributeInfo("getThreads",
                    "java.lang.String[]",
                    "show active threads",
                    true,
                    false,
                    false)
                };
        // The operation descriptions are plain strings, except the filtering addJDMKTraceLogger
        // entry, whose text is extended at build time with the trace constants from
        // getJDMKTraceValuesHTMLString.
        mBeanOperations = new MBeanOperationInfo[]{
                    new MBeanOperationInfo("consumeCPU",
                    "Runs threads with empty loops that consume CPU",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("threadName", "java.lang.String",
                        "Thread name prefix"),
                        new MBeanParameterInfo("numberOfThreads", "int", ""),
                        new MBeanParameterInfo("time", "int",
                        "number of milliseconds to run the consumption loops"),
                        new MBeanParameterInfo("priority", "int",
                        "threads priority or -1 for default (don't modify " +
                        "priority)")
                    },
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("parseJDMKTraceProperties",
                    "Requests JDMK's Trace class to parse the system " +
                    "properties " +
                    "to determine trace conditions",
                    null, "void",
                    MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("isSelectedInJDMKTrace",
                    "Checks if a level/type combination is selected (enabled)" +
                    " in JDMK tracer",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("level", "int",
                        "see com.sun.jdmk.Trace"),
                        new MBeanParameterInfo("type", "int",
                        "see com.sun.jdmk.Trace")
                    }, "boolean", MBeanOperationInfo.INFO),
                    new MBeanOperationInfo("addJDMKTraceLogger",
                    "Adds a filtering listener to JDMK trace events, which logs " +
                    "them to log4j logs\n" +
                    getJDMKTraceValuesHTMLString(),
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("level", "int",
                        "see com.sun.jdmk.Trace (or function description)"),
                        new MBeanParameterInfo("type", "int",
                        "see com.sun.jdmk.Trace (or function description)")
                    }, "void",
                    MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("addJDMKTraceLogger",
                    "Adds a listener to JDMK trace events, which logs them to " +
                    "log4j logs",
                    null, "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("removeAllJDMKTraceLoggers",
                    "Stops all listeners to JDMK trace which are logging " +
                    "events to Log4j",
                    null, "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("startLoadMonitor",
                    "Start JVM load monitoring using a thread in each " +
                    "available priority",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("period", "int",
                        "The period in milliseconds, of sleeps")
                    }, "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("stopLoadMonitor",
                    "Stop JVM load monitoring",
                    null, "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("gc",
                    "Requests garbage collection",
                    null, "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("divideByZero",
                    "Causes a divide by zero exception",
                    null, "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("consumeMemory",
                    "",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("byteSize", "int",
                        "amount of memory to consume")
                    },
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("freeConsumedMemory",
                    "",
                    null
                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("sleep",
                    "",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("timeMS", "int",
                        "time to sleep in milliseconds")
                    }
                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("createSocketPair",
                    "",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("numOfSocketPairs",
                        "int",
                        "")}

                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("freeAllSocketPairs",
                    "",
                    null,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("throwException",
                    "",
                    null,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("throwRTException",
                    "",
                    null,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("testFlushProblem",
                    "",
                    null,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("testFlush",
                    "",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("filename", "java.lang.String",
                        ""),
                        new MBeanParameterInfo("lines", "int", ""),
                        new MBeanParameterInfo("repeats", "int", ""),
                        new MBeanParameterInfo("delay", "int", "")}
                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("testRead",
                    "",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("filename", "java.lang.String", "")}
                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("consumeFileDescriptors",
                    "",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("number of file descriptors",
                        "int", "")}
                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("freeAllFileDescriptors",
                    "",
                    null
                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("sendNotifications",
                    "",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("number of notifications",
                        "int", "")}
                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("testFlush2",
                    "",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("repeats", "int", ""),
                        new MBeanParameterInfo("closeAtEnd", "boolean", "")}
                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("redirectStdOutErr",
                    "Redirects stdout and stderr to a file",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("fileName", "java.lang.String",
                        "file name"),
                        new MBeanParameterInfo("close streams", "boolean",
                        "whether to close the original out/err")}
                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("returnStdOutErrToNormal",
                    "Redirects stdout and stderr back to their normal state",
                    null
                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("printSomethingToStdOutErr",
                    "Prints something to System.out and System.err",
                    null
                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("listenAndLogNotifications",
                    "Listens for notifications from a given " +
                    "MBean on a given network element and logs them",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("neName", "java.lang.String",
                        "network element name"),
                        new MBeanParameterInfo("mbeanName", "java.lang.String",
                        "MBean name")}
                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("stopListenAndLogNotifications",
                    "Stops listening for notifications and logging them",
                    null
                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("interruptThread",
                    "interrupts a thread",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("thread's name",
                        "java.lang.String", "thread's name")}

                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("stopSimplePrintingThread",
                    "Stop the simple printing thread",
                    null
                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("startSimplePrintingThread",
                    "start the simple printing thread",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("priority", "int",
                        "Thread's priority"),
                        new MBeanParameterInfo("sleepAmount", "long",
                        "sleep amount in milis"),
                        new MBeanParameterInfo("useStdout", "boolean",
                        "if true will print to stdout else will print to " +
                        "stderr")}
                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("startFileSystemTest",
                    "start test of nagging file system in SCE",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("open", "double",
                        "between 0.0 to 1.0 .percentage of files to be opened"),
                        new MBeanParameterInfo("read", "double",
                        "between 0.0 to 1.0 .percentage of files to be read"),
                        new MBeanParameterInfo("write", "double",
                        "between 0.0 to 1.0 .percentage of files to be written"),
                        new MBeanParameterInfo("numOfThreads", "int",
                        "number of concurrent threads , each is runing on " +
                        "it's own file"),
                        new MBeanParameterInfo("seedForRTests", "long",
                        "random seed for random a test"),
                        new MBeanParameterInfo("AbsoluteDirPath",
                        "java.lang.String",
                        "Absolute path of directory for files to be created"),}
                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("stopFileSystemTest",
                    "stop test of nagging file system in SCE",
                    null
                    ,
                    "void", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("buildInformationFile",
                    "Build the information file",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("networkElementNames",
                        "java.lang.String[]",
                        "The name of the network elements to which to generate " +
                        "the support file"),
                        new MBeanParameterInfo("verbose", "boolean",
                        "'true' generated much more messages"),
                        new MBeanParameterInfo("zippedFileName",
                        "java.lang.String", "The name of the support " +
                        "information filr")}
                    ,
                    "java.lang.String", MBeanOperationInfo.ACTION),
                    new MBeanOperationInfo("benchmarkForPxl",
                    "Measure the time of adding the counter(used for PXL)",
                    new MBeanParameterInfo[]{
                        new MBeanParameterInfo("count", "long",
                        "Number of times to add a counter")}

                    ,
                    "long", MBeanOperationInfo.ACTION),};
        // Runs only after both arrays are assigned, so the superclass sees the complete lists.
        super.buildDynamicMBeanInfo();
    }

    /**
     * Builds the constant-name and value text appended to the filtering addJDMKTraceLogger
     * description; only INFO_ALL is read from JDMK's Trace class, and every other value is written
     * here as a literal.
     */
    String getJDMKTraceValuesHTMLString() {
        return
                "INFO_ADAPTOR_CONNECTOR=3856, " +
                "INFO_ADAPTOR_HTML=16, " +
                "INFO_ADAPTOR_SNMP=1024, " +
                "INFO_ALL=" + Trace.INFO_ALL + ", " +
                "INFO_CONNECTOR_HTTP=" + 512 + ", " +
                "INFO_CONNECTOR_HTTPS=" + 2048 + ", " +
                "INFO_CONNECTOR_RMI=" + 256 + ", " +
                "INFO_DISCOVERY=" + 4096 + ", " +
                "INFO_HEARTBEAT=" + 8192 + ", " +
                "INFO_MBEANSERVER=" + 1 + ", " +
                "INFO_MISC=" + 32 + ", " +
                "INFO_MLET=" + 2 + ", " +
                "INFO_MODELMBEAN=" + 32768 + ", " +
                "INFO_MONITOR=" + 4 + ", " +
                "INFO_NOTIFICATION=" + 128 + ", " +
                "INFO_RELATION=" + 16384 + ", " +
                "INFO_SNMP=" + 64 + ", " +
                "INFO_TIMER=" + 8 + ", " +
                "LEVEL_DEBUG=" + 2 + ", " +
                "LEVEL_TRACE=" + 1;
    }

    protected String getMBeanDescription() {
        return ("Example Corp's Support MBean");
    }

    /**
     * @return the name of this management object.
     */
    protected String getMBeanName() {
        return "SupportMBean";
    }

    public void throwRTException() {
        // Always throws an unchecked RuntimeException; throwException below is its checked
        // counterpart, declaring and throwing a plain Exception.
        throw new RuntimeException("Sample Exception");
    }

    public void throwException() throws Exception {
        throw new Exception("Sample Exception");
    }

    /**
     * Synchronizing on fileStreams keeps concurrent consume and free calls from mixing up the
     * index numbering of the files. Files are named root/temp/supf<i>.tmp, where i continues from
     * the current count; with 3 streams open, num=2 opens supf3.tmp and supf4.tmp. Every stream
     * stays open and holds a descriptor. If an open fails, the exception propagates and the
     * streams already opened stay held.
     */
    public void consumeFileDescriptors(int num) throws Exception {
        synchronized (fileStreams) {
            String prefix = FileManagerMBean.getRoot() + File.separator +
                    "temp" + File.separator + "supf";
            int max = fileStreams.size() + num;
            for (int i = fileStreams.size(); i < max; i++) {
                FileOutputStream out = new FileOutputStream(prefix + i + ".tmp");
                fileStreams.addElement(out);
            }
        }
    }

    /**
     * Always takes element 0 while i counts up. Because consumeFileDescriptors appends in index
     * order, the i-th stream closed is the one writing supf<i>.tmp. The file is deleted after its
     * stream is closed, even when the close itself failed and only its message was logged.
     */
    public void freeAllFileDescriptors() throws Exception {
        synchronized (fileStreams) {
            String prefix = FileManagerMBean.getRoot() + File.separator +
                    "temp" + File.separator + "supf";
            int max = fileStreams.size();
            for (int i = 0; i < max; i++) {
                try {
                    FileOutputStream out = (FileOutputStream) fileStreams.elementAt(0);
                    fileStreams.removeElementAt(0);
                    out.close();
                } catch (Exception e) {
                    logcat.error(e.getMessage());
                }
                File f = new File(prefix + i + ".tmp");
                f.delete();
            }
        }
    }

    /**
     * Sends num notifications through the inherited sendNotification, with sequence numbers 0 to
     * num-1 and the current time as timestamp; a num of zero or less sends none.
     */
    public void sendNotifications(int num) {
        for (int i = 0; i < num; i++) {
            sendNotification(
                    new Notification(
                    "this.is.very.very.very.very.very.long.type",
                    "Support MBean",
                    i,
                    System.currentTimeMillis(),
                    "This notification is send in order to test " +
                    "notification listers"));
        }
    }

    /**
     * The parameters are copied into final locals so that the anonymous thread can read them. The
     * thread appends to the file. For each of repeats batches it writes lines lines, flushing
     * after every line, then pauses delay ms. With lines=3 and repeats=2 it writes "this is line
     * #0 of 6 lines." through "#5 of 6". Failures are printed, and the writer is always closed.
     */
    public void testFlush(String fileName, int _lines, int _repeats, int _delay) {
        final String filename = fileName;
        final int lines = _lines;
        final int repeats = _repeats;
        final int delay = _delay;
        Thread t = new Thread() {
            public void run() {
                final String testName = new String("test of " +
                        lines + "*" + repeats + " + lines " +
                        "(delay=" + delay + "ms betwenn lines)");
                FileWriter fw = null;
                try {
                    fw = new FileWriter(filename, true);
                    System.out.println("starting " + testName);
                    for (int j = 0; j < repeats; j++) {
                        for (int i = 0; i < lines; i++) {
                            fw.write("this is line #" +
                                    (i + j * lines) +
                                    " of " + (lines * repeats) +
                                    " lines.\n");
                            fw.flush();
                        }
                        // Inside the anonymous Thread subclass this call resolves to the inherited
                        // static Thread.sleep(long), not the outer sleep(int), so an interrupt
                        // surfaces as InterruptedException and ends the test through the catch
                        // below.
                        sleep(delay);
                    }
                    System.out.println("finished " + testName);
                } catch (Exception e) {
                    System.out.println("error in " + testName);
                    e.printStackTrace();
                } finally {
                    if (fw != null)
                        try {
                            fw.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }
        };
        // The method returns immediately; all writing happens on the new thread, so callers must
        // wait before reading the file.
        t.start();
    }

    /**
     * Reads the file one byte at a time and echoes each byte as a char to stdout, counting every
     * byte and every zero byte. A 3-byte file "ab" followed by a 0 byte reports a total of 3, of
     * which 1 was 0, leaving 2 printable. The stream is closed in the finally block whether or not
     * reading failed.
     */
    public void testRead(String filename) {
        FileInputStream in = null;
        try {
            File f = new File(filename);
            in = new FileInputStream(f);
            System.out.println("starting dump of " + f + " (size=" +
                    f.length() + ")");
            int a;
            int count = 0;
            int garbage = 0;
            while ((a = in.read()) != -1) {
                System.out.print("" + ((char) a));
                count++;
                if (a == 0)
                    garbage++;
            }
            System.out.println("finished dumping " + f +
                    " total was " + count +
                    " bytes (" + garbage +
                    " byte were 0, leaving " +
                    (count - garbage)
                    + " printable bytes).");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Starts a writer of 321 lines times 4 batches with a 10 s pause between batches, then reads
     * the file after 5 s, which normally falls inside the writer's first pause, so the dump shows
     * what the first batch's flushes made visible.
     */
    public void testFlushProblem() {
        try {
            testFlush("test/test.txt", 321, 4, 10000);
            Thread.sleep(5000);
            testRead("test/test.txt");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * f and fw outlive a single testFlush2 call, so a writer left open because closeAtEnd was
     * false is closed at the start of the next call.
     */
    private File f = null;
    private FileWriter fw = null;

    /**
     * On pass j, writes j 'a' characters and flushes, so the expected length grows by 1, 2, 3 and
     * so on. With repeats=4 that is 10 characters on top of the file's earlier length. After each
     * flush the on-disk length is compared with the expected one, each 'a' being expected to take
     * one byte. The loop stops at the first mismatch.
     */
    public void testFlush2(int repeats, boolean closeAtEnd) {
        if (fw != null)
            try {
                fw.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        final String filename = "test/test2.txt";
        System.out.println("starting testFlush2: " + repeats + " repeats");
        try {
            f = new File(filename);
            fw = new FileWriter(filename, true);
            long writeLength = f.length();
            for (int j = 1; j <= repeats; j++) {
                char[] bytes = new char[j];
                for (int i = 0; i < j; i++)
                    bytes[i] = 'a';
                fw.write(bytes);
                writeLength += bytes.length;
                fw.flush();

                long fileLength = f.length();
                if (fileLength != writeLength) {
                    System.out.println("length missmatch: " +
                            "wrote " + writeLength +
                            " file length " + fileLength);
                    break;
                }
            }
            System.out.println("finished testFlush2: wrote " +
                    writeLength + " bytes to the file " + filename);
        } catch (Exception e) {
            System.out.println("error in testFlush2");
            e.printStackTrace();
        } finally {
            // With closeAtEnd false the writer is left open in fw on purpose for the next call to
            // close, so the file stays held between calls.
            if ((fw != null) &&
                    (closeAtEnd)) {
                try {
                    fw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized with returnStdOutErrToNormal on this instance so that redirecting, oldOut and
     * oldErr change together. An active redirection is undone first, so oldOut and oldErr never
     * end up holding a previous redirect stream.
     */
    public synchronized void redirectStdOutErr(String fileName,
                                               boolean closeStreams)
            throws Exception {
        if (redirecting)
            returnStdOutErrToNormal();

        if (closeStreams) {
            System.out.close();
            System.err.close();
        }

        oldOut = System.out;
        oldErr = System.err;
        // The file is opened in append mode; the autoflushing PrintStream flushes on each println,
        // and stdout and stderr share this one stream, so their lines land in the order they were
        // written.
        OutputStream os = new FileOutputStream(fileName, true);
        PrintStream ps = new PrintStream(os, true);

        System.setOut(ps);
        System.setErr(ps);
        redirecting = true;
    }

    /**
     * Does nothing unless a redirection is active. Both System.out and System.err refer to the
     * same redirect PrintStream here, so it is closed before the saved originals are reinstated.
     */
    public synchronized void returnStdOutErrToNormal()
            throws Exception {
        if (!redirecting) {
            return;
        }

        // close the streams
        System.out.close();
        System.err.close();

        // restore the direction
        System.setOut(oldOut);
        System.setErr(oldErr);
        redirecting = false;
    }

    public void printSomethingToStdOutErr() {
        System.out.println("This is stdout, Testing123...");
        System.err.println("This is stderr, Testing123...");
    }

    /**
     * Any earlier registration is removed first, so at most one listener registration is active.
     * The network-model MBean is asked to add this object as a listener for the named MBean on the
     * single element given; the null arguments fill the inspector and the two trailing Object
     * slots. The fields are set only after invoke returns, so a failed registration leaves
     * listening false.
     */
    public synchronized void listenAndLogNotifications(String neName,
                                                       String mbeanName)
            throws Exception {
        stopListenAndLogNotifications();

        // start listening:
        getMBeanServer().invoke(MBeanNames.NETWORK_MODEL,
                "addNotificationListenerToNetworkElements",
                new Object[]{
            new String[]{neName},
            null,
            mbeanName,
            this,
            null,
            null
        },
                new String[]{
            "java.lang.String[]",
            InvocationResultInspector.class.getName(),
            ObjectName.class.getName(),
            NotificationListener.class.getName(),
            Object.class.getName(),
            Object.class.getName()
        });


        // only if that line was reached (i.e. successful) then we can set the
        // listeningNeName
        listeningNeName = neName;
        listeningMBeanName = mbeanName;
        listening = true;
    }

    /**
     * Passes the remembered element and MBean names with this same listener object, so the removal
     * mirrors the earlier registration. listening is cleared only after invoke succeeds, so a
     * failed removal leaves it true and a later call will try again.
     */
    public synchronized void stopListenAndLogNotifications()
            throws Exception {
        if (!listening)
            return;

        // stop listening
        getMBeanServer().invoke(MBeanNames.NETWORK_MODEL,
                "removeNotificationListenerFromNetworkElements",
                new Object[]{
            new String[]{listeningNeName},
            null,
            listeningMBeanName,
            this
        },
                new String[]{
            "java.lang.String[]",
            InvocationResultInspector.class.getName(),
            ObjectName.class.getName(),
            NotificationListener.class.getName()
        });

        listening = false;
    }

    /**
     * Every notification from the registered source is logged through the notification's toString;
     * the handback is ignored.
     */
    public void handleNotification(Notification n,
                                   Object handback) {
        logcat.info("Got notification: " + n);
    }

    /**
     * Climbs to the root thread group so that threads in every group are enumerated recursively.
     * activeCount is only an estimate, hence the extra 20 slots; threads beyond the array are
     * silently left out. Only the first thread with an exactly matching name is interrupted, and
     * no match does nothing.
     */
    public void interruptThread(String threadName) {
        ThreadGroup g = Thread.currentThread().getThreadGroup();
        while (g.getParent() != null)
            g = g.getParent();

        Thread[] allThreds = new Thread[g.activeCount() + 20];
        g.enumerate(allThreds, true);
        for (int i = 0; i < allThreds.length; i++)
            if (allThreds[i] != null &&
                    allThreds[i].getName().toString().equals(threadName)) {
                allThreds[i].interrupt();
                break;
            }
    }

    /**
     * Static, so the anonymous worker threads and the inner CLI command classes share this logger.
     */
    private static Logger logcat = Logger.getLogger(SupportMBean.class);

    /**
     * Enumerates from the root group as interruptThread does; the result has as many slots as the
     * buffer, so unused trailing entries stay null. An entry looks like "main::worker-1:
     * p=5,d=false,a=true,i=false". Any Throwable is logged and null is returned instead.
     */
    private String[] getThreads() {
        try {
            ThreadGroup g = Thread.currentThread().getThreadGroup();
            while (g.getParent() != null)
                g = g.getParent();

            Thread[] allThreds = new Thread[g.activeCount() + 20];
            g.enumerate(allThreds, true);

            String result[] = new String[allThreds.length];
            for (int i = 0; i < allThreds.length; i++)
                if (allThreds[i] != null)
                    result[i] = new String(
                            allThreds[i].
                            getThreadGroup().
                            getName().toString() + "::" +
                            allThreds[i].getName().toString() +
                            ": p=" + allThreds[i].getPriority() +
                            ",d=" + allThreds[i].isDaemon() +
                            ",a=" + allThreds[i].isAlive() +
                            ",i=" + allThreds[i].isInterrupted());
            return result;
        } catch (Throwable t) {
            logcat.error("could not get threads", t);
        }

        return null;
    }

    /**
     * Each call creates and starts a new thread and overwrites printThread, so
     * stopSimplePrintingThread only reaches the most recently started one.
     */
    public void startSimplePrintingThread(int priority,
                                          long sleepAmount,
                                          boolean stdout) {
        printThread = new SupportPrintThread(priority, sleepAmount, stdout);
        printThread.start();
    }

    public void stopSimplePrintingThread() {
        if (printThread != null)
            printThread.stopRunning();
    }

    /**
     * A non-static inner class, so it can be created only through an instance of this MBean, as
     * startSimplePrintingThread does.
     */
    class SupportPrintThread extends Thread {
        boolean dorun;
        long sleepAmount;
        PrintStream out;

        SupportPrintThread(int priority,
                           long sleepAmount,
                           boolean stdout) {
            // Every instance uses the same name "support-print", and a priority outside
            // Thread.MIN_PRIORITY..MAX_PRIORITY makes this constructor throw
            // IllegalArgumentException.
            setName("support-print");
            setPriority(priority);
            this.sleepAmount = sleepAmount;

            // The target stream is captured once, so later calls to redirectStdOutErr do not
            // change where this thread prints.
            if (stdout)
                out = System.out;
            else
                out = System.err;
        }

        /**
         * Each round sleeps sleepAmount ms and then prints a counter with the time that actually
         * passed, so a value well above sleepAmount shows scheduling delay at this thread's
         * priority. An interrupt skips the print; the loop then checks dorun and either exits or
         * starts a new round.
         */
        public void run() {
            dorun = true;

            int i = 0;
            while (dorun) {
                try {
                    long startTime = System.currentTimeMillis();

                    Thread.currentThread().sleep(sleepAmount);

                    out.println("(" + (i++) + ") * * * * support printer (priority=" + getPriority() + ") slept for " +
                            (System.currentTimeMillis() - startTime) + " milli * * * *");
                }
                catch (InterruptedException ignored) {
                }
            }
        }

        /**
         * The flag is cleared before the interrupt so that a thread woken from sleep finds it
         * false and leaves the loop.
         */
        void stopRunning() {
            dorun = false;
            interrupt();
        }
    }

    /**
     * The three-argument form advertised over JMX; it passes null for every extra-file array, so
     * no additional information files are added.
     */
    public String buildInformationFile(String[] neNames,
                                       boolean verbose,
                                       String zippedFileName)
            throws Exception {
        return buildInformationFile(neNames,
                verbose,
                zippedFileName,
                null,
                null,
                null);
    }

    /**
     * A null neNames means every element except those of type "SM", and then the SM's own file is
     * built as well. Each agent's AgentDelegate writes info.tmp. The files are copied back, zipped
     * with the SM file and any extra files, and a timestamped progress log closes the zip.
     * Per-element failures are recorded in the log, not thrown.
     */
    public String buildInformationFile(String[] neNames,
                                       boolean verbose,
                                       String zippedFileName,
                                       String[] infoFilesNames,
                                       String[] infoFilesArchive,
                                       boolean[] infoFilesDelete)
            throws Exception {
        boolean allNEs = false;
        NetworkModelProxy networkModel =
                NetworkModelApiFactory.createNetworkModelApi(getMBeanServer()).getNetworkModelProxy();
        if (neNames == null) {
            allNEs = true;
            // The filter method is named accpet as it stands and keeps every element whose type is
            // not "SM".
            neNames = networkModel.getNetworkElements(
                    new NetworkElementFilter() {
                        public boolean accpet(NetworkElement elem) {
                            return !"SM".equals(elem.getType());
                        }
                    }
            );
        }

        String infoFilename = "info.tmp";
        String emcFilename = "emc.tmp";

        logcat.debug("going to invoke operation on " + neNames.length + " NEs");
        ByteArrayOutputStream progressStream = new ByteArrayOutputStream();
        // Only println(String) is overridden, so each such line is prefixed with the current date
        // and also sent to log4j. The autoflushing writer collects into progressStream, which
        // later becomes collectionlog.txt.
        PrintWriter progress = new PrintWriter(progressStream, true) {
            public void println(String x) {
                super.println(new java.util.Date() + "| " + x);
                logcat.info(x);
            }
        };

        // The result array is indexed in step with neNames; the verbose flag fills both boolean
        // arguments of the remote call.
        Object[] res = (Object[]) networkModel.invokeOnNetworkElements(
                neNames,
                null,
                "Framework:name=AgentDelegate",
                "buildInformationFile",
                new Object[]{
                    infoFilename,
                    new Boolean(verbose),
                    new Boolean(verbose)
                },
                new String[]{
                    "java.lang.String",
                    "boolean",
                    "boolean"
                });
        progress.println("");
        progress.println("----------------------------------------------------");
        progress.println("Calling buildInformationFile on network elements");
        progress.println("----------------------------------------------------");
        for (int i = 0; i < neNames.length; i++) {
            // A String result means the agent built its file (the value is reported as where it
            // was built); anything else is reported as a failure, with a stack dump when it is a
            // Throwable.
            if (res[i] instanceof String) {
                progress.println("OK: " +
                        neNames[i] + " information file built into " +
                        res[i] + " on agent");
            } else {
                progress.println("FAIL: " +
                        neNames[i] + " information file built failure: " +
                        res[i]);
                if (res[i] instanceof Throwable) {
                    progress.println(Exceptions.getExceptionDumpString((Throwable) res[i], false));
                }
            }
        }

        // create the ZIP
        progress.println("");
        progress.println("----------------------------------------------------");
        progress.println("Collecting files from network elements");
        progress.println("----------------------------------------------------");
        // The zip is created at the absolute form of the given relative name.
        FileName zipFilename = FileName.createRelative(zippedFileName);
        logcat.debug("creating zip file " + zipFilename);
        ZipFileWriter zip = new ZipFileWriter(zipFilename.getAbsolute());

        // get the logical names, this is done so we can add the
        // files of all network elements to it
        Object[] logicalNames =
                networkModel.getNetworkElementAttributes(
                neNames, new String[]{"Logical Name", "Type"});

        logcat.debug("collect infos into ziped file " +
                zippedFileName);

        // copy the "info" temporary file from all network elements
        Object[] tmpFiles = copyFileFromNEs(
                neNames,
                infoFilename);

        // build the list of streams (of the temporary files)
        InputStream[] streams = new InputStream[neNames.length];
        for (int i = 0; i < tmpFiles.length; i++) {
            if (tmpFiles[i] instanceof File) {
                File tmpFile = (File) tmpFiles[i];
                try {
                    streams[i] = new FileInputStream(tmpFile);
                    progress.println("OK: " + neNames[i] + " got file stream");
                }
                catch (IOException e) {
                    progress.println("FAIL: " + neNames[i] +
                            " couldn't get SM temp file : " + e);
                    progress.println(Exceptions.getExceptionDumpString(e, false));
                }
            } else {
                progress.println("FAIL: " + neNames[i] +
                        " failed copying file to SM temp file : " +
                        tmpFiles[i]);
                if (tmpFiles[i] instanceof Throwable) {
                    progress.println(Exceptions.getExceptionDumpString((Throwable) tmpFiles[i], false));
                }
            }
        }

        // add the streams to the zip
        StringBuffer results = new StringBuffer("");
        // count is the number of element files actually added, which is compared with
        // streams.length below.
        int count = addStreamsToZip(zip,
                streams,
                logicalNames,
                ".zip",
                results,
                progress);

        // delete temporary files
        for (int i = 0; i < tmpFiles.length; i++)
            if (tmpFiles[i] instanceof File)
                ((File) tmpFiles[i]).delete();

        // When listing all network elements the SM information file is built too
        
        progress.println("");
        progress.println("----------------------------------------------------");
        progress.println("Adding SM info");
        progress.println("----------------------------------------------------");
        // The local AgentDelegate is asked to build the SM file only when all elements were
        // requested, and always with the third flag true.
        if (allNEs) {
            logcat.debug("going to invoke operation on SM");
            try {
                getMBeanServer()
                        .invoke(
                        MBeanNames.AGENT_DELEGATE,
                        "buildInformationFile",
                        new Object[]{
                    infoFilename,
                    new Boolean(verbose),
                    new Boolean(true)
                },
                        new String[]{
                    "java.lang.String",
                    "boolean",
                    "boolean"
                });
                progress.println("OK: " +
                        "SM" + " information file built into " +
                        infoFilename + " on agent");

            }
            catch (Exception e) {
                progress.println("FAIL: " +
                        "SM" + " information file built failure: " + e);
                progress.println(Exceptions.getExceptionDumpString(e, false));
            }

        }

        // The sm.zip entry is attempted in every run, whatever allNEs is, using whatever local
        // info.tmp exists; a failure is only logged.
        try {
            String zipEntryName = "sm.zip";
            zip.addToZip(FileName.createRelative(infoFilename).getAbsolute(),
                    zipEntryName);

            progress.println("OK: " +
                    "SM" + " added into support pack as " + zipEntryName);
        }
        catch (Exception e) {
            progress.println("FAIL: " +
                    "SM" + " wasn't added into support pack : " + e);
            progress.println(Exceptions.getExceptionDumpString(e, false));
        }

        String resultStr;
        // With 5 elements of which 4 were added, the result is "Retrieved information from 4 of 5
        // network elements."
        if (count == streams.length)
            resultStr = "Successfully retrieved information from " + count +
                    " network elements.";
        else
            resultStr = "Retrieved information from " + count + " of " +
                    streams.length + " network elements.";

        // add info files to zip
        if ((infoFilesNames != null) &&
                (infoFilesArchive != null)) {
            progress.println("");
            progress.println("----------------------------------------------------");
            progress.println("Adding Additional Information files");
            progress.println("----------------------------------------------------");
            for (int i = 0; i < infoFilesNames.length; i++) {
                try {
                    zip.addToZip(FileName.createRelative(infoFilesNames[i]).getAbsolute(),
                            infoFilesArchive[i]);
                    progress.println("OK: " +
                            infoFilesNames[i] + " added into support pack as " +
                            infoFilesArchive[i]);
                }
                catch (Exception e) {
                    progress.println("FAIL: " +
                            infoFilesNames[i] +
                            " wasn't added into support pack : " + e);
                    progress.println(Exceptions.getExceptionDumpString(e, false));
                }

                // delete the file:
                if ((infoFilesDelete != null) &&
                        (infoFilesDelete[i])) {
                    try {
                        new File(infoFilesNames[i]).delete();
                        progress.println("OK: " +
                                infoFilesNames[i] + " deleted");
                    }
                    catch (Exception e) {
                        progress.println("FAIL: " +
                                infoFilesNames[i] +
                                " not deleted : " + e);
                    }
                }
            }
        }

        // add progress log to the file:
        progress.println("");
        progress.println("----------------------------------------------------");
        progress.println("Finished collecting info");
        progress.println(resultStr);
        progress.println("----------------------------------------------------");
        String logZipEntryName = "collectionlog.txt";
        try {
            // The log is added last so that it holds every progress line written so far; later
            // messages go to log4j only.
            ByteArrayInputStream in =
                    new ByteArrayInputStream(progressStream.toByteArray());
            zip.addToZip(in, logZipEntryName);
        } catch (Exception e) {
            logcat.error("Error while adding " + logZipEntryName + " into support file", e);
        }


        // Closing the writer completes the zip; until then the archive on disk may be incomplete.
        zip.close();
        logcat.debug("finished collecting info to: " + zippedFileName);

        return resultStr;
    }

    /**
     * Counts up to count in a tight loop and returns the elapsed wall-clock time in milliseconds.
     */
    public long benchmarkForPxl(long count) {
        long counter = 0;
        long start = System.currentTimeMillis();
        for (int i = 0; i < count; i++)
            counter++;
        return System.currentTimeMillis() - start;
    }

    /**
     * Adds one entry per non-null stream, named type_host plus the postfix and passed through
     * FileUtilities.filenamePseodoMime; type "SE" and host "ne1" give "SE_ne1.zip" before that
     * call. Failures are logged, and each failed host name is appended to results on a new line
     * when results is not null. Returns the number of entries added.
     */
    private int addStreamsToZip(ZipFileWriter zip,
                                InputStream[] streams,
                                Object[] logicalNames,
                                String zippedEntryNamePostfix,
                                StringBuffer results,
                                PrintWriter progress) {
        int count = 0;
        for (int i = 0; i < streams.length; i++) {
            if (streams[i] != null) {
                Object[] attribs = (Object[]) logicalNames[i];
                String hostName = attribs[0].toString();
                String type = attribs[1].toString();
                String zipEntryName = FileUtilities.filenamePseodoMime(type + "_" +
                        hostName + zippedEntryNamePostfix);

                try {
                    zip.addToZip(streams[i], zipEntryName);
                    progress.println("OK: " +
                            hostName + " added into support pack as " +
                            zipEntryName);
                    count++;
                }
                catch (Exception e) {
                    progress.println("FAIL: " +
                            hostName + " wasn't added into support pack : " +
                            e);
                    progress.println(Exceptions.getExceptionDumpString(e, false));
                    if (results != null)
                        results.append("\n" + hostName);
                }
            }
        }
        return count;
    }

    /**
     * Used for buildInformationFile
     * Copy a file from a list of network elements to temporary files on the
     * SM.
     *
     * @param logicalNames - A list of logical names of network elements from
     *                       which to copy the file
     * @param filename     - The file to copy (relative path)
     * @return An array of results: Each element is either the temporary file
     *         or an exception (which prevented copying the file). The order of
     *         this array is the same as the order of the <code>logicalNames</code> array.
     */
    private Object[] copyFileFromNEs(String[] logicalNames,
                                     String filename) throws Exception {
        // Looks up each element's type in the same order as logicalNames, so neAttribs[i] and
        // result[i] describe logicalNames[i].
        NetworkModelProxy networkModel =
                NetworkModelApiFactory.createNetworkModelApi(getMBeanServer()).getNetworkModelProxy();
        Object[] neAttribs = networkModel.getNetworkElementAttributes(
                logicalNames,
                new String[]{"Type"});
        Object[] result = new Object[logicalNames.length];
        File dir = new File(FileName.createRelative("temp").getAbsolute());
        // The temp directory is created if needed; the return value is ignored, so an existing
        // directory is not an error.
        dir.mkdirs();
        for (int i = 0; i < logicalNames.length; i++) {
            try {
                String type =
                        (String) ((Object[]) neAttribs[i])[0];

                // Creates a new empty file with a unique "sup..." name and the default ".tmp"
                // suffix in the temp directory, which the copier fills.
                File tmpFile = File.createTempFile("sup", null, dir);

                // Types beginning with "SE" use the copier that needs a temporary FTP user; every
                // other type uses the plain FTP copier.
                if (type.startsWith("SE"))
                    copyFileFromSE(logicalNames[i],
                            filename,
                            tmpFile,
                            true);
                else
                    copyFileFromNonSE(logicalNames[i],
                            filename,
                            tmpFile,
                            true);
                result[i] = tmpFile;
            }
            catch (Exception e) {
                // Catching per element keeps one failing element from stopping the rest; the
                // exception itself is stored in that slot.
                result[i] = e;
            }
        }

        return result;
    }

    /*
     * Same as <code>copyFileFromSE</code> but for Non-SE network elements
     */
    protected void copyFileFromNonSE(String logicalName,
                                     String srcRelativeFilename,
                                     File destFilename,
                                     boolean overwriteIfExists)
            throws Exception {

        // Asks for an FTP copier for the single given element, so only copiers[0] matters. A
        // FileCopier downloads into destFilename. A Throwable is logged and rethrown wrapped in
        // WrapperException. Anything else becomes a RuntimeException.
        NetworkModelProxy networkModel =
                NetworkModelApiFactory.createNetworkModelApi(getMBeanServer()).getNetworkModelProxy();

        Object[] copiers = Services.createFTPFileCopier(networkModel,
                new String[]{
                    logicalName
                },
                destFilename.toString(),
                srcRelativeFilename);
        Object copier = copiers[0];
        if (copier instanceof FileCopier)
            ((FileCopier) copier).download("", "", true);
        else if (copier instanceof Throwable) {
            logcat.error((Throwable) copier, (Throwable) copier);
            throw new WrapperException((Throwable) copier);
        } else {
            logcat.error("unexpected returned copier : " + copier);
            throw new RuntimeException("unexpected returned copier : " + copier);
        }
    }

    /**
     * Copy a file (relative path) from a source network element to a
     * destination file on the local machine.
     * @param logicalName - The network element to copy the file from.
     * @param destFilename     - The absolute path to the destination file where the
     *                     source file will be copied to.
     * @param overwriteIfExists - If <code>true</code> then the destination file will
     *                            be overwritten if it exists.
     */
    protected void copyFileFromSE(String logicalName,
                                  String srcRelativeFilename,
                                  File destFilename,
                                  boolean overwriteIfExists)
            throws Exception {
        // Creates an FTP user with a random name just for this transfer. The copier is told to
        // reach this host's address and FTP control port with that user and credential. The user
        // is removed on every path: if building the copier fails, after the download (in a
        // finally), or when the copier result is a Throwable or an unexpected object.
        NetworkModelProxy networkModel =
                NetworkModelApiFactory.createNetworkModelApi(getMBeanServer()).getNetworkModelProxy();

        FTPApiImpl ftpApi = new FTPApiImpl(new ProxyHandlerApiDispatcher(getMBeanServer()));

        // temporary FTP user for the transfer, removed afterwards
        String userName = ftpApi.createRandomUserName();
        String pw = "PASSWORD_PLACEHOLDER";
        ftpApi.addUMFTPUser(userName, pw);

        // Declared outside the try so that the copier result can be examined after the
        // user-cleanup catch has had its chance to run.
        Object[] copiers = null;
        try {
            copiers = Services.createSEFTPFileCopier(networkModel,
                    new String[]{
                        logicalName
                    },
                    destFilename.toString(),
                    srcRelativeFilename,
                    InetAddress.getLocalHost().getHostAddress(),
                    userName,
                    pw,
                    ((Integer) ftpApi.getFTPMBeanControlPort()).intValue());
        }
        catch (Exception e) {
            ftpApi.removeUMFTPUser(userName);
            throw e;
        }
        Object copier = copiers[0];
        if (copier instanceof FileCopier) {
            try {
                ((FileCopier) copier).download("", "", overwriteIfExists);
            } finally {
                ftpApi.removeUMFTPUser(userName);
            }
        } else if (copier instanceof Throwable) {
            ftpApi.removeUMFTPUser(userName);
            throw new WrapperException((Throwable) copier);
        } else {
            ftpApi.removeUMFTPUser(userName);
            throw new RuntimeException("unexpected returned copier : " + copier);
        }
    }

    /**
     * Each CLI command ignores its tokens and session and calls the matching MBean method on the
     * enclosing instance; a failure is logged with its stack trace and a short error goes back to
     * the CLI writer.
     */
    public class CliEnableJDMKTraces implements CliCommand {
        public void execute(MBeanServer mbeanServer,
                            String[] tokens,
                            CliSessionInfo sessionInfo,
                            CliFeedbackWriter writer) {
            try {
                addJDMKTraceLogger();
            } catch (Exception e) {
                logcat.error("enable JDMK traces failed : " + e.getMessage(), e);
                writer.writeError("failed to enable the JDMK traces");
            }
        }
    }

    public class CliDisableJDMKTraces implements CliCommand {
        public void execute(MBeanServer mbeanServer,
                            String[] tokens,
                            CliSessionInfo sessionInfo,
                            CliFeedbackWriter writer) {
            try {
                removeAllJDMKTraceLoggers();
            } catch (Exception e) {
                logcat.error("disable JDMK traces failed : " + e.getMessage(), e);
                writer.writeError("failed to disable the JDMK traces");
            }
        }
    }

    public class CliRunGc implements CliCommand {
        public void execute(MBeanServer mbeanServer,
                            String[] tokens,
                            CliSessionInfo sessionInfo,
                            CliFeedbackWriter writer) {
            try {
                gc();
            } catch (Exception e) {
                logcat.error("GC failed : " + e.getMessage(), e);
                writer.writeError("failed to run garbage collection");
            }
        }
    }

    /**
     * Registers three commands under the debug, management-agent path: jdmk-traces enable,
     * jdmk-traces disable, and gc. The help text rides on the last segment of each path. New
     * command objects bound to this MBean instance are created on every call.
     */
    public CliCommandInfo[] getCliCommands() {
        return new CliCommandInfo[]{
                    // enable JDMK traces
                    new CliCommandInfo(new String[]{
                "Command=debug",
                "Command=management-agent",
                "Command=jdmk-traces",
                "Command=enable,Help=enable all of the JDMK traces"
                    },
                    15,
                    0,
                    new CliEnableJDMKTraces()),

                    // disable JDMK traces
                    new CliCommandInfo(new String[]{
                "Command=debug",
                "Command=management-agent",
                "Command=jdmk-traces",
                "Command=disable,Help=disable the JDMK traces"
                    },
                    15,
                    0,
                    new CliDisableJDMKTraces()),

                    // run GC
                    new CliCommandInfo(new String[]{
                "Command=debug",
                "Command=management-agent",
                "Command=gc,Help=run garbage collection"
                    },
                    15,
                    0,
                    new CliRunGc()),};
    }
}
