/*
 * Wraps a JMX notification around a set of named Arguments so that native-side events can pass
 * through a notification broadcaster and across RPC. One constructor builds it from a definition's
 * name and descriptions. The other rebuilds it from a plain Notification whose user data holds the
 * argument values, converted through InvocationHelper. The arguments are then exposed as
 * positional parameters and type signatures, with empty arrays when there are none.
 */
package com.lorsaza.management.framework.functionality;

import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.framework.rpc.ConvertsToParameters;

import java.io.Serializable;

import javax.management.Notification;

import org.apache.log4j.Logger;

public class FunctionalityMBeanNotification extends Notification implements ConvertsToParameters, Serializable {

	private static final long serialVersionUID = -788186349165626284L;
	
	private static Logger logcat = Logger.getLogger(FunctionalityMBeanNotification.class);  

	protected String fixedDecription;
	protected Arguments arguments; 
	protected String description;
	Object[] params;
	String[] sig;
	private String sourceLogicalName = "";

	public FunctionalityMBeanNotification(Object source, int sequenceNumber, String name, String fixedDesc, String description, Arguments args) {
		super(name, source, sequenceNumber++, description);
		fixedDecription = fixedDesc;
		this.description = description;
		this.arguments = args;
	}
	public FunctionalityMBeanNotification(Notification other) {
		super(other.getType(), other.getSource(), other.getSequenceNumber(),
				other.getTimeStamp(), other.getMessage());
		this.description = other.getMessage();
		// Expects the user data to be an Object[]. An empty array, or one that InvocationHelper
		// rejects, leaves arguments null, and fixedDecription is never set by this constructor.
		Object[] data = (Object[])other.getUserData();
		if (data.length > 0) {
			try {
				this.arguments = InvocationHelper.createArgumentsFromResult(data);
			} catch (IllegalArgumentException e) {
				logcat.error("could not extract arguments");
			}
		}
	}
	
	public Arguments getArguments() {
		return this.arguments;         
	}
	public String getDescription() {
		return this.description;         
	}
	public String getFixedDescription() {
		return fixedDecription;         
	}
	public Object getArgument(String name) {
		return this.arguments.get(name);         
	}
	/**
	 * Both optional parts drop out when null, so type "t" with no fixed description, description
	 * "d" and no arguments gives "t : d".
	 */
	public String toString() {
		return this.getType()+ (this.fixedDecription != null?" ("+this.fixedDecription+")":"")+" : "+this.description+(this.arguments!=null?" (args: "+this.arguments+")":"");         
	}
	public Object[] getParameters() {
		if (arguments == null)
			return new Object[0];
		return arguments.getParameters();
	}

	public String[] getSignature() {
		if (arguments == null)
			return new String[0];
		return arguments.getSignature();
	}
}
