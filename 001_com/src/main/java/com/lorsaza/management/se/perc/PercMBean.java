/*
 * Exposes memory and thread information of the running VM through a dynamic MBean and through the
 * management CLI, and can start a telnet shell in a background thread. Attribute reads go through
 * getAttribute, which answers maxMem and peakMem from P3PercGC or from the monitor thread and
 * passes every other name to the superclass. buildDynamicMBeanInfo declares those attributes and
 * the operations backed by the public methods. The optional PercMonitorThread is created in
 * postRegister only when its period is positive and is stopped in stopMBean, so peak-memory
 * queries and resets switch source depending on whether it runs. getCliCommands offers seven debug
 * jvm commands that reuse the same calls.
 */
package com.lorsaza.management.se.perc;

import COM.newmonics.pvm.DirectMemory;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.HTMLBuffer;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.cli.CliSessionInfo;

import java.io.PrintWriter;
import java.lang.reflect.Method;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
   MBean exposing Perc VM memory and thread information,
   the Perc shell and CLI debug commands for the JVM.
*/
public class PercMBean extends ExtendedMBean
                       implements CliParticipant {
    /**
     * Null unless postRegister started a monitor; getAttribute, resetPeakMemory and stopMBean each
     * fall back to direct P3PercGC calls, or skip work, when it is null.
     */
    PercMonitorThread monitorThread = null;

    public PercMBean() {
        // for Perc - provide members for checkpointer
        try {
            // Class.forName loads and initializes both helper classes when the MBean is
            // constructed rather than on first use; a failure is only logged, so construction
            // still completes.
            Class.forName("com.lorsaza.management.se.perc.P3PercGC");
            Class.forName("com.lorsaza.management.se.perc.P3PercThread");
        } catch (Exception e) {
            logcat.error(e, e);
        }
    }
    /**
     * Adds the thread table, in HTML form, after the superclass output; any failure while
     * gathering it is written to the same writer with a stack dump instead of propagating.
     */
    public void printInformation(PrintWriter out, boolean verbose) {
       super.printInformation(out, verbose);
       
       // display also threads info
       try {
           out.println(getThreadsInfo(true));
       } catch(Exception e) {
           out.println("error while getting threads info : " + e);
           out.println(Exceptions.getExceptionDumpString(e, true));
       }

   }

    /**
     * Only maxMem and peakMem are answered here, both as Long; any exception from those reads is
     * wrapped in MBeanException, while other names reach the superclass outside the try, so its
     * own exceptions pass through unchanged.
     */
    public Object getAttribute(String attributeName)
        throws javax.management.AttributeNotFoundException,
               javax.management.MBeanException,
               javax.management.ReflectionException {
        preGetAttribute(attributeName);
        try {
            if (attributeName.equals("maxMem")) {
                return new Long(P3PercGC.getMaximumMemory());
            } else if (attributeName.equals("peakMem")) {
                // With a monitor running, the GC peak may be reset on every monitor cycle, so the
                // monitor's global maximum is returned instead of the raw GC value, which would
                // cover only the latest period.
                if (monitorThread != null) {
                    return new Long(monitorThread.getGlobalPeakMemory());
                } else {
                    return new Long(P3PercGC.getPeakMemory());
                }
            }
        } catch (Exception e) {
            throw new javax.management.MBeanException(e, e.getMessage());
        }
        return super.getAttribute(attributeName);
    }

    /**
     * Uses the same source choice as peakMem: with a monitor, its global peak restarts from the GC
     * reading taken after a reset; without one, only the GC counter is reset.
     */
    public void resetPeakMemory() {
        if (monitorThread != null) {
            monitorThread.resetGlobalPeakMemory();
        } else {
            P3PercGC.resetPeakMemory();
        }
    }

    /** Starts the shell on port 2323.
        Clicking <i>startShell2323</i> is the same as writing
        <br><br>startShell 2323<br>
        Executed in the background (no timeout) 
    */
    public void startShell2323()
        throws Exception {
        // Goes through the single-argument overload, so no timeout is applied and a failed start
        // reaches only the log.
        startShell(2323);
    }

    /**
     * The monitor is created and started before the superclass registration step, and only when
     * PercMonitorThread.shouldStart reports a positive period; otherwise monitorThread stays null.
     */
    public void postRegister(Boolean registrationDone) {
        if (PercMonitorThread.shouldStart()) {
            monitorThread = new PercMonitorThread(getMBeanServer());
            monitorThread.start();
        }
        super.postRegister(registrationDone);
    }

    /**
     * requestStop sets the stop flag and wakes the monitor from its wait, then join waits at most
     * 10000 ms; if the monitor has not ended by then, shutdown continues anyway. Errors are logged
     * so that super.stopMBean always runs.
     */
    public void stopMBean() {
        try {
            if (monitorThread != null) {
                monitorThread.requestStop();
                monitorThread.join(10000);
            }
        } catch (Exception e) {
            logcat.error("error while stopping P3PercMonitorThread", e);
        }
        super.stopMBean();
    }

    /** Measures the read speed of direct memory. */
    public void benchmarkDirectMemory(int memSizeInBytes,
                                      int sizeOfEachRead,
                                      boolean check) {

        // Allocates a fresh DirectMemory block of memSizeInBytes and times reads over it. Only
        // sizeOfEachRead values 1 and 4 run a benchmark; any other value returns after the
        // allocation with no output. Timings are elapsed milliseconds printed to standard output.
        DirectMemory memory = 
            new DirectMemory(memSizeInBytes);

        int num;
        long start,end;
        byte[] bytes;

        if (sizeOfEachRead == 1) {

            start = System.currentTimeMillis();
            for (int i=0; i<memSizeInBytes; i++) {
                num = memory.read8(i, check);
            }
            end = System.currentTimeMillis();
            System.out.println("read8=" + (end-start));

        } else if (sizeOfEachRead == 4) {

            start = System.currentTimeMillis();
            bytes = new byte[4];
            // Each pass steps by 4 bytes and splits the 32-bit word into bytes, most significant
            // first, so the timing includes that unpacking; for example 0x01020304 becomes 1, 2,
            // 3, 4.
            for (int i=0; i<memSizeInBytes; i+=4) {
                num = memory.read32(i, check);
                bytes[0] = (byte)((num >> 24) & 0xff);
                bytes[1] = (byte)((num >> 16) & 0xff);
                bytes[2] = (byte)((num >> 8) & 0xff);
                bytes[3] = (byte)(num & 0xff);
            }
            end = System.currentTimeMillis();
            System.out.println("read32=" + (end-start));

            // Second pass repeats the same loop with read32n, so the two printed timings measure
            // the same work apart from the read call.
            start = System.currentTimeMillis();
            bytes = new byte[4];
            for (int i=0; i<memSizeInBytes; i+=4) {
                num = memory.read32n(i, check);
                bytes[0] = (byte)((num >> 24) & 0xff);
                bytes[1] = (byte)((num >> 16) & 0xff);
                bytes[2] = (byte)((num >> 8) & 0xff);
                bytes[3] = (byte)(num & 0xff);
            }
            end = System.currentTimeMillis();
            System.out.println("read32n=" + (end-start));

        }
    }

    /** start Perc shell
        @param port Port number to start shell on.
    */
    public void startShell(int port) {
        // A timeout of 0 makes the two-argument overload return right after starting the thread,
        // so exceptions from the shell itself are only logged by the thread.
        try {
            startShell(port, 0);
        } catch (Exception e) {
            logcat.error(e, e);
        }
    }

    /** start shell 
        @param port Port number to start shell on.
        @param timeout Number of milliseconds to wait for shell success
    */
    public void startShell(final int port, final int timeout)
        throws WrapperException {
        // MAX_PRIORITY - 4 is 6 on the standard 1 to 10 scale.
        ShellThread t = new ShellThread(port);
        t.setPriority(Thread.MAX_PRIORITY - 4); // above norm priority
        t.start();
        // With no positive timeout, the caller never learns whether the shell came up.
        if (timeout <= 0) return;
        try {
            // After join, a thread that is still alive counts as a running shell; a thread that
            // has ended, whether its main threw or returned, counts as a failed start. isAlive is
            // false only once the thread has terminated, so any failureException it wrote is
            // visible here.
            t.join(timeout);
        } catch (InterruptedException e) {
            logcat.error(e, e);
        }
        if (!t.isAlive()) { // shell shut down - startup failed.
            // failureException is set only when the reflective call threw; otherwise the raised
            // exception carries no cause.
            if (t.failureException != null) {
                Exception e = t.failureException;
                throw new WrapperException(e, "Shell did not start (" + e + ")");
            } else {
                throw new WrapperException(null, "Shell startup failure");
            }
        }
    }

    /** Thread used by startShell */
    class ShellThread extends Thread {
        /**
         * failureException is written by the shell thread and read by startShell after the join.
         */
        int port; Exception failureException;
        ShellThread(int shellPort) {
            super("PercShell:" + shellPort);
            port = shellPort;
        } 
        public void run() {
            try {
                Class shellClass = Class.forName("COM.newmonics.Shell.Shell");
                Method m = shellClass.getMethod("main", new String[0].getClass());
                m.invoke(null, new Object[]{ new String[] {"-url", "telnetd://:" + port} });
            } catch (Exception e) {
                logcat.error(e, e);
                failureException = e;
            }
        }
    }

    /**
     * Plain-text form of getThreadsInfo written to standard output; failures are logged, not
     * thrown.
     */
    public void dumpThreadsInfo() {
        try {
            System.out.println(getThreadsInfo(false));
        } catch(Exception e) {
            logcat.error(e, e);
        }
    }

    /**
     * Builds one row per thread from P3PercThread.getAllThreads, either into an HTMLBuffer table
     * or into a text list. All stack traces are gathered in a separate buffer that is appended
     * after the rows, so the summary comes first. Each field starts as NA, so a thread whose
     * queries fail part way still gets a row holding the values read so far.
     */
    public String getThreadsInfo(boolean html) {
        String name,id,osid,state,priority,time;
        HTMLBuffer buf=null;
        StringBuffer text = null, traces = new StringBuffer();
        if (html) {
            buf = new HTMLBuffer();
            buf.startTable("Threads", true);
            buf.addToTable(new String[]{"ID","Name","State","Priority","cpu/total ticks"});
        } else {
            text = new StringBuffer("Threads:\n");
        }
        Thread[] threads = P3PercThread.getAllThreads();
        Thread t;
        for (int i=0;i<threads.length;i++) {
            name = "NA"; id = "NA"; osid="NA"; state="NA";
            priority="NA"; time="NA";
            t = threads[i];
            Object[] args = {t};
            try {
                name = t.getName();
                id = P3PercThread.getID(t) + "";
                osid = P3PercThread.getOSID(t) + "";
                state = P3PercThread.state(t);
                // Priority shows the Java priority and the effective priority joined by a slash,
                // such as 5/7; time likewise joins the CPUTime and startTime values.
                priority = t.getPriority() + "/" + P3PercThread.getEffectivePriority(t);
                time = P3PercThread.CPUTime(t) + "/" + P3PercThread.startTime(t);
                // The trace is fetched before any output is added, so if any query in the try
                // fails, that thread gets no row and no trace lines from the try, only the row
                // added in the catch.
                String[] trace = P3PercThread.stackTrace(t);

                if (html) {
                    buf.addToTable(new Object[]{id,name,state,priority,time});
                } else {
                    text.append(name + " [" + id + "," + state +",priority=" + priority + ",cpu/total ticks=" + time + "]\n");
                }
                traces.append("\n" + id + " " + name + " " + "os-id=" + osid);
                // Marks the thread that is building this report, so its own trace can be told
                // apart.
                if (t == Thread.currentThread())
                    traces.append(" *** current thread ***");
                traces.append("\n");
                for (int j=0;j<trace.length;j++) {
                    traces.append(trace[j] + "\n");
                }
            } catch (Exception e) {
                // The error row uses whatever fields were set before the exception; in text mode
                // it starts with the id instead of the name and includes the exception.
                logcat.error("Failed to get info on thread " + t.getName(), e);
                if (html) {
                   buf.addToTable(new Object[]{id,name,state,priority,time});
                } else {
                    text.append(id + " " + name + " [Error: " + e + "][" + state + ",priority=" + priority + ",cpu/total ticks=" + time + "]\n");
                }
            }
        }
        if (html) {
            buf.finishTable();
            // Traces are added to the HTML result through appendNonHTMLString rather than as table
            // rows.
            buf.appendNonHTMLString(traces.toString());
            return(buf.getHTMLString());
        } else {
            // The text result is the header and rows, a blank line, then the traces.
            return(text + "\n" + traces.toString());
        }
    }

    /**
     * Declares maxMem and peakMem as readable, non-writable Long attributes whose names match the
     * strings tested in getAttribute. It also declares six operations whose names and parameter
     * types mirror the public methods; startShell is declared with only the port parameter, so the
     * timeout overload is not offered. Both arrays are assigned before
     * super.buildDynamicMBeanInfo, which is called last.
     */
    protected void buildDynamicMBeanInfo() {
        mBeanAttributes = new MBeanAttributeInfo[] {
            new MBeanAttributeInfo("maxMem",
                                   "java.lang.Long",
                                   "",
                                   true, false, false),
            new MBeanAttributeInfo("peakMem",
                                   "java.lang.Long",
                                   "",
                                   true, false, false),
        };
        mBeanOperations = new MBeanOperationInfo[] {
            new MBeanOperationInfo("resetPeakMemory",
                                   "",
                                   new MBeanParameterInfo[] {},
                                   "void",
                                   MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("startShell2323",
                                   "",
                                   new MBeanParameterInfo[] {},
                                   "void",
                                   MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("startShell",
                                   "",
                                   new MBeanParameterInfo[] {
                new MBeanParameterInfo( "port", "int", "")
            },
                                   "void",
                                   MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("dumpThreadsInfo",
                                   "",
                                   new MBeanParameterInfo[] {},
                                   "void",
                                   MBeanOperationInfo.INFO),
            new MBeanOperationInfo("getThreadsInfo",
                                   "",
                                   new MBeanParameterInfo[] {
                new MBeanParameterInfo( "html", "boolean", "")
            },
                                   "java.lang.String",
                                   MBeanOperationInfo.INFO),
            new MBeanOperationInfo("benchmarkDirectMemory",
                                   "",
                                   new MBeanParameterInfo[] {
                new MBeanParameterInfo( "memSizeInBytes", "int", ""),
                new MBeanParameterInfo( "sizeOfEachRead", "int", ""),
                new MBeanParameterInfo( "check", "boolean", ""),
            },
                                   "void",
                                   MBeanOperationInfo.ACTION),
        };
        super.buildDynamicMBeanInfo();
    }
    protected String getMBeanName() {
        return("PercMBean");
    }
    /**
     * Logs the start with the java.vm.version system property; nothing else is started here,
     * because the monitor is started in postRegister.
     */
    public void startMBean() {
        getMBeanLogcat().info(getMBeanName() + " Started" +
                              " (" + System.getProperty("java.vm.version")
                              + ")");
    }

    /**
       Required by CliParticipant interface
    */
    public void resetConfiguration(CliFeedbackWriter writer) {
    }

    // interface CliParticipant,
    // returns additional local commands for the user
    // experience over this feature (interactive session).
    public CliCommandInfo[] getCliCommands() {
        // Each entry gives descriptor strings for the command path debug jvm <name> with its help
        // text, two integers passed to CliCommandInfo, and a CliCommand whose execute writes its
        // result to the session writer. Commands that take an argument declare a decimal Type
        // entry and read it as tokens[3], the token after the three command words.
        return new CliCommandInfo[] {
            new CliCommandInfo(
                               new String[] {
                    "Command=debug",
                        "Command=jvm",
                        "Command=user-thread-count," +
                        "Help=Show JVM's user threads count"
                        },
                               15,
                               0,
                               new CliCommand() {
                    public void execute(MBeanServer mbeanServer,
                                        String[] tokens,
                                        CliSessionInfo sessionInfo,
                                        CliFeedbackWriter writer) {
                        // Numbers are turned into strings by concatenating them with an empty
                        // string.
                        writer.writeln(P3PercVM.userThreadCount() + "");
                    }
                }
                ) ,

                    
                    
                    new CliCommandInfo(
                                       new String[] {
                    "Command=debug",
                        "Command=jvm",
                        "Command=up-time," +
                        "Help=Show JVM's up time in millis"
                        },
                                       15,
                                       0,
                                       new CliCommand() {
                            public void execute(MBeanServer mbeanServer,
                                                String[] tokens,
                                                CliSessionInfo sessionInfo,
                                                CliFeedbackWriter writer) {
                                writer.writeln(P3PercVM.upTimeMillis() + "");
                            }
                        }
                        ),

                            

                    new CliCommandInfo(
                                       new String[] {
                    "Command=debug",
                        "Command=jvm",
                        "Command=free-memory," +
                        "Help=Show JVM's free memory"
                        },
                                       15,
                                       0,
                                       new CliCommand() {
                            public void execute(MBeanServer mbeanServer,
                                                String[] tokens,
                                                CliSessionInfo sessionInfo,
                                                CliFeedbackWriter writer) {
                                // Unlike the other memory commands, this reads the standard
                                // Runtime value rather than P3PercGC.
                                writer.writeln(Runtime.getRuntime().freeMemory() + "");
                            }
                        }
                        ),

                            

                    new CliCommandInfo(
                                       new String[] {
                    "Command=debug",
                        "Command=jvm",
                        "Command=get-max-memory," +
                        "Help=Get JVM's max memory"
                        },
                                       15,
                                       0,
                                       new CliCommand() {
                            public void execute(MBeanServer mbeanServer,
                                                String[] tokens,
                                                CliSessionInfo sessionInfo,
                                                CliFeedbackWriter writer) {
                                writer.writeln(P3PercGC.getMaximumMemory() + "");
                            }
                        }
                        ),

                            

                    new CliCommandInfo(
                                       new String[] {
                    "Command=debug",
                        "Command=jvm",
                        "Command=set-max-memory," +
                        "Help=Set JVM's max memory",
                        "Type=decimal,Help=max memory in bytes"
                        },
                                       15,
                                       0,
                                       new CliCommand() {
                            public void execute(MBeanServer mbeanServer,
                                                String[] tokens,
                                                CliSessionInfo sessionInfo,
                                                CliFeedbackWriter writer) {
                                try {
                                    // A missing or non-numeric argument and any failure from
                                    // setMaximumMemory are caught as Throwable, reported to the
                                    // session and logged; nothing is written on success.
                                    P3PercGC.setMaximumMemory(Long.parseLong(tokens[3]));
                                } catch (Throwable t) {
                                    writer.writeln("Error - " + t.getMessage());
                                    logcat.error("could not set max memory", t);
                                }
                            }
                        }
                        ),        

                            
                    
                    

                    new CliCommandInfo(
                                       new String[] {
                    "Command=debug",
                        "Command=jvm",
                        "Command=threads," +
                        "Help=Show JVM's threads"
                        },
                                       15,
                                       0,
                                       new CliCommand() {
                            public void execute(MBeanServer mbeanServer,
                                                String[] tokens,
                                                CliSessionInfo sessionInfo,
                                                CliFeedbackWriter writer) {
                                // PercMBean.this reaches the enclosing MBean from inside the
                                // anonymous command.
                                writer.writeln(PercMBean.this.getThreadsInfo(false));
                            }
                        }
                        ),  

                            

                    new CliCommandInfo(
                                       new String[] {
                    "Command=debug",
                        "Command=jvm",
                        "Command=shell," +
                        "Help=Start Perc's shell",
                        "Type=decimal,Help=port number"
                        },
                                       15,
                                       0,
                                       new CliCommand() {
                            public void execute(MBeanServer mbeanServer,
                                                String[] tokens,
                                                CliSessionInfo sessionInfo,
                                                CliFeedbackWriter writer) {
                                try {
                                    // Waits up to 4000 ms for the shell thread, so the session is
                                    // told only of a failed start that happens within that time.
                                    PercMBean.this.startShell(Integer.parseInt(tokens[3]), 4000);
                                } catch (WrapperException wrappedE) {
                                    logcat.error(wrappedE, wrappedE);
                                    Exception e = wrappedE;
                                    // Reports the wrapped exception's message when there is one; a
                                    // wrapper built with a null cause keeps its own message.
                                    if (wrappedE.getWrappedThrowable()
                                        instanceof Exception) {
                                        e = (Exception)
                                            wrappedE.getWrappedThrowable();
                                    }
                                    writer.writeError(e.getMessage());
                                }
                            }
                        }
                        ),  
        };
    }

    /**
     * Shared by the MBean methods, the shell thread and the CLI commands.
     */
    private static Logger logcat =
        Logger.getLogger(PercMBean.class);
}
