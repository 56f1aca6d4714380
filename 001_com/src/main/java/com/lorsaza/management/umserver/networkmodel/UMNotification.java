/*
 * Carries one management alert as a JMX Notification, adding an integer source element, a code, a
 * severity string, the source module and a description to the standard sequence number and
 * timestamp. checkSevirity tests a string against the four severity names. The setters are
 * protected, so only subclasses or this package can change fields after construction.
 */
package com.lorsaza.management.umserver.networkmodel;

import java.io.Serializable;

import javax.management.Notification;

public class UMNotification extends Notification implements Serializable {
    private static final long serialVersionUID = -578531186654504761L;
    
    /**
     * The only values checkSevirity accepts; matching is exact and case-sensitive.
     */
    public static final String SEVIRITY_MESSAGE = "Message";
    public static final String SEVIRITY_WARNING = "Warning";
    public static final String SEVIRITY_ERROR = "Error";
    public static final String SEVIRITY_FATAL = "Fatal";
    
    private int sourceElement;
    private String code;
    private String sevirity;
    private String sourceModule;
    private String description;
    
    public UMNotification(Object source, int sourceElement, int sequenceNumber, String sevirity, String code, long timeStamp,
                          String sourceModule, String description) {
        // Every instance gets the same notification type, the string form of this class ("class "
        // followed by its full name), so listeners cannot tell instances apart by type.
        super(UMNotification.class.toString(),source,sequenceNumber,timeStamp);
        this.sourceElement = sourceElement;
        this.code = code;
        this.sevirity = sevirity;
        this.sourceModule = sourceModule;
        this.description = description;
    }
    
    /**
     * Calls equals on the argument, so a null severity throws NullPointerException rather than
     * returning false.
     */
    public static boolean checkSevirity(String sevirity) {
        return sevirity.equals(SEVIRITY_MESSAGE) || sevirity.equals(SEVIRITY_WARNING) || sevirity.equals(SEVIRITY_ERROR) || 
               sevirity.equals(SEVIRITY_FATAL); 
    }
    

    public int getSourceElement() {
        return sourceElement;
    }

    protected void setSourceElement(int sourceElement) {
        this.sourceElement = sourceElement;
    }

    public String getCode() {
        return code;
    }

    protected void setCode(String code) {
        this.code = code;
    }
    
    public String getSevirity() {
        return sevirity;
    }

    protected void setSevirity(String sevirity) {
        this.sevirity = sevirity;
    }

    public String getSourceModule() {
        return sourceModule;
    }

    protected void setSourceModule(String sourceModule) {
        this.sourceModule = sourceModule;
    }

    public String getDescription() {
        return description;
    }

    protected void setDescription(String description) {
        this.description = description;
    }
}
