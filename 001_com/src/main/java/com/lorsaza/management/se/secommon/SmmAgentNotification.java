/*
 * Builds a JMX notification about a redundancy status change and copies its details into an
 * Arguments bag, which getParameters and getSignature expose for conversion to parameters. The
 * first two constructors take a type index that selects the notification type string from TYPES.
 * They record the type and name, and the second also records the redundancy status. The third
 * constructor rebuilds an instance from a generic Notification by turning that notification's user
 * data back into arguments.
 */
package com.lorsaza.management.se.secommon;

import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.ConvertsToParameters;

import java.io.Serializable;

import javax.management.Notification;

import org.apache.log4j.Logger;

/*
JMX notification about a change of the SMM agent redundancy status.
Its details are carried as arguments that can be converted to parameters.
*/
public class SmmAgentNotification extends Notification implements ConvertsToParameters, Serializable {
    private static final long serialVersionUID = -7849206942391367085L;
    private static Logger logcat = Logger.getLogger(SmmAgentNotification.class);
	
	public static final String ARGUMENT_TYPE = "type";
	public static final String ARGUMENT_NAME = "name";
    public static final String ARGUMENT_REDUNDANCY_STATUS = "redundancy_status";
	
    /**
     * Indexed by the TYPE_ constants: index 0 is the active type string and index 1 the not-active
     * one.
     */
    public static final String [] TYPES = new String[]{
    	"smm.agent.redundancy.active", 
    	"smm.agent.redundancy.not-active"
    	};
    
    //* redundnacy status
    public final static int TYPE_REDUNDNACY_STATUS_CHANGED_TO_ACTIVE = 0;
    public final static int TYPE_REDUNDNACY_STATUS_CHANGED_TO_NON_ACTIVE = 1;
    
    public final static int DETAILED_REDUNDANCY_STATUS_ACTIVE = 0;
    public final static int DETAILED_REDUNDANCY_STATUS_STANDALONE = 1;
    public final static int DETAILED_REDUNDANCY_STATUS_OTHER = 2;
   
    
	String description;
	/**
	 * Starts empty; the copy constructor replaces it only when the user data converts without
	 * error.
	 */
	Arguments arguments = new Arguments(); 
	
	public SmmAgentNotification(Object argSource, int argType, String argDescription, int argSequenceNumber){
		// argType must be 0 or 1, or the TYPES lookup throws ArrayIndexOutOfBoundsException; the
		// post-increment changes only the local parameter, so the caller's own number is the one
		// passed to the superclass.
		super(TYPES[argType], argSource,argSequenceNumber ++,argDescription);
		arguments.putArgument(ARGUMENT_TYPE,new Integer(argType));
		arguments.putArgument(ARGUMENT_NAME,TYPES[argType]);
		description = argDescription;
	}
    
    public SmmAgentNotification(Object argSource, int argType, int argRedundancyStatus, String argDescription, int argSequenceNumber){
        this(argSource, argType, argDescription, argSequenceNumber);
        // Runs after the delegated constructor, so the status is added to the type and name
        // already stored.
        arguments.putArgument(ARGUMENT_REDUNDANCY_STATUS,new Integer(argRedundancyStatus));
    }
		
	
	public SmmAgentNotification(Notification other){
		// Copies type, source, sequence number, time stamp and message so that the copy reports
		// the same values as the original.
		super(other.getType(),other.getSource(),other.getSequenceNumber(),other.getTimeStamp(),other.getMessage());
		description = other.getMessage();
	    // User data must be an Object array: any other type throws ClassCastException, and null
	    // throws NullPointerException at the length check.
	    Object [] data  = (Object []) other.getUserData();
	
	    if(data.length > 0)
	        {
	            try {
	                arguments = InvocationHelper.createArgumentsFromResult(data);
	                    
	            } 
	            catch(IllegalArgumentException e)
	                {
	                	// After a failed conversion, arguments stays the empty instance set by the
	                	// field initializer.
	                	logcat.error("could not extract arguments");
	                }
	        }
	}

	
	public String getDescription() {
		return description;
	}
	
	public String toString(){
		return this.getType() + " : " + description;
	}
	
	
	public Object[] getParameters() {
		logcat.debug("getParameters called");
		// Returns an empty array instead of dereferencing a null Arguments.
		if(arguments == null)
		    return new Object[]{};
		return arguments.getParameters();
	}

	public String[] getSignature() {
		logcat.debug("getSignature called");
		return arguments.getSignature();
	}
}
