// Stand-in (com.sun.jdmk, see Trace): one trace record of the JMX runtime.
package com.sun.jdmk;

import javax.management.Notification;

public class TraceNotification extends Notification {
    private static final long serialVersionUID = 1L;

    public int level;
    public int type;
    public String className;
    public String methodName;
    public String info;
    public Throwable exception;

    public TraceNotification(Object source, long sequenceNumber, int level, int type, String className,
            String methodName, String info, Throwable exception) {
        super("TRACE", source, sequenceNumber, info);
        this.level = level;
        this.type = type;
        this.className = className;
        this.methodName = methodName;
        this.info = info;
        this.exception = exception;
    }
}
