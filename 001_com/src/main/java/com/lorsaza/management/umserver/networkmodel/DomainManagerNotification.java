package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.common.GenUtilities;
import com.lorsaza.management.framework.rpc.ConvertsToParameters;

import java.util.Properties;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;

import org.apache.log4j.Logger;

/**
 * Notification type strings are taken from TYPES by the int constants below, so the constants and
 * the array order must stay in step.
 */
public class DomainManagerNotification extends Notification implements ConvertsToParameters {
	
	private static final long serialVersionUID = 3896052751271461501L;

    private static Logger logcat = Logger.getLogger(DomainManagerNotification.class); 

	/**	indicates a domain has been added */
	public static final int DOMAIN_ADDED = 0;
	/**	indicates a domain has been removed */
	public static final int DOMAIN_REMOVED = 1;
	/**	indicates a network element has been added to a domain */
	public static final int DOMAIN_ELEMENT_ADDED = 2;
	/**	indicates a network element has been removed from a domain */
	public static final int DOMAIN_ELEMENT_REMOVED = 3;
	/**	indicates network elements have been added to a domain */
	public static final int DOMAIN_ELEMENTS_ADDED = 4;
	/**	indicates a network elements have been removed from a domain */
	public static final int DOMAIN_ELEMENTS_REMOVED = 5;
	/** indicates a domain name has been changed */
	public static final int DOMAIN_NAME_CHANGED = 6;
	/** indicates that domain's properties have been set */
	public static final int DOMAIN_PROPERTIES_SET = 7;
	/** indicates that domain's properties have been cleared */
	public static final int DOMAIN_PROPERTIES_CLEARED = 8;

	public static final String[] TYPES = {
		"umserver.networkmodel.domains.added", 
		"umserver.networkmodel.domains.removed", 
		"umserver.networkmodel.domains.element.added",
		"umserver.networkmodel.domains.element.removed",
		"umserver.networkmodel.domains.elements.added",
		"umserver.networkmodel.domains.elements.removed",
		"umserver.networkmodel.domains.namechanged",
		"umserver.networkmodel.domains.properties.set",
		"umserver.networkmodel.domains.properties.cleared"
	};
	
	public DomainManagerNotification(int type, String domainName, String newName, String[] elementLogicalNames, 
									  String[] allowedElements, Properties properties, 
									  DomainManagerMBean mbean, String message){
			// The sequence number comes from a static counter that is incremented without
			// synchronization. A type outside 0..8 throws ArrayIndexOutOfBoundsException.
			super(TYPES[type], mbean, sequenceNumber++, message);
			this.domainName = domainName;
			this.domainNewName = newName;
			this.elementLogicalNames = elementLogicalNames;
			this.allowedElements = allowedElements;
			this.properties = properties;
	}
	
	/**
	 * used for all types except DOMAIN_ELEMENT_ADDED, DOMAIN_ELEMENT_REMOVED and DOMAIN_NAME_CHANGED
	 */
	public DomainManagerNotification(int type, String domainName, String[] elementLogicalNames, String[] allowedElements, 
									 Properties properties, DomainManagerMBean mbean, String message){
			// The new name is set to the current name, so getNewName returns the domain name for
			// these types.
			this(type, domainName, domainName, elementLogicalNames, allowedElements, properties, mbean, message);
	}

	/** 
	 * used for the DOMAIN_ELEMENT_ADDED and DOMAIN_ELEMENT_REMOVED types
	 */
	public DomainManagerNotification(int type, String domainName, String elementLogicalName, 
									 Properties properties, DomainManagerMBean mbean, String message){
			this(type, domainName, domainName, new String[] {elementLogicalName}, null, properties, mbean, message);
	}

	/**
	 * used for the DOMAIN_NAME_CHANGED type
	 */
	public DomainManagerNotification(int type, String domainName, String newName, DomainManagerMBean mbean, String message){
		this(type, domainName, newName, null, null, null, mbean, message);
	}
	
	/**
	 * Rebuilds a notification from its RPC form. User data must be the five-entry array produced
	 * by getParameters, in the same order.
	 */
	public DomainManagerNotification(Notification rpcNotification){
		super(rpcNotification.getType(), 
			  rpcNotification.getSource(),
			  rpcNotification.getSequenceNumber(),
			  rpcNotification.getMessage()
			 );
		
		Object[] userdata = (Object[]) rpcNotification.getUserData();
		
		this.domainName = (String)userdata[0];
		this.domainNewName = (String)userdata[1];
		this.elementLogicalNames = (String[])userdata[2];
		this.allowedElements = (String[])userdata[3];
		this.properties = GenUtilities.arrayToProperties((String[])userdata[4]);
		
	}

	/**
	 * Returns the domain name that the notification corresponds to.
	 */
	public String getDomainName(){
		return domainName;
	}

	/**
	 *Returns the set of allowed element types, if any were given with the notification
	 */
	public String[] getAllowedElements(){
		return allowedElements;
	}

	/**
	 * Returns the new name of the domain in the case it has been renamed, the domain name otherwise
	 */
	public String getNewName(){
		return domainNewName;
	}

	/**
	 * Returns the logical name of the added/removed element (dertermined by the type of the notification)
	 */
	public String getElementLogicalName(){
		// For single-element notifications the name is held as a one-entry array; this returns
		// that entry, or null when there is none.
		return (elementLogicalNames != null && elementLogicalNames.length != 0) ? elementLogicalNames[0] : null;
	}

	/**
	 * Returns the logical names of the added/removed set of elements within a domain
	 */
	public String[] getLogicalNames(){
		return elementLogicalNames;
	}
	
	/**
	 * Returns the 'DomainManager related' meta data
	 */
	public static MBeanNotificationInfo getNotificationInfo(){
		return new MBeanNotificationInfo(TYPES, "com.lorsaza.management.umserver.networkmodel.DomainManagerNotification",
			"Domain manager related events are reported through this notification");
	}

	public String toString()
	{
		return "+++ DN ["+domainName+"] "+getType();
	}

	/**
	* returns the type as an index to the TYPES array
	*/
	public int getTypeIndex()
	{
		String t = getType();
		for (int i=0; i<TYPES.length; ++i)
		{
			if (TYPES[i].equals(t))
			{
				return i;
			}
		}
		throw new RuntimeException("unknown notification type " + t);
	}

	public Properties getProperties()
	{
		return properties;
	}


	// implementation of the ConvertsToParameters interface

	public Object[] getParameters()
	{
		Object[] parameters = new Object[5];
		parameters[0] = domainName;
		parameters[1] = domainNewName;
		parameters[2] = elementLogicalNames;
		parameters[3] = allowedElements;
		try
		{
			parameters[4] = GenUtilities.propertiesToArray(properties);
		}
		catch (Throwable t)
		{
			logcat.error("could not convert properties ", t);
			// When conversion fails, an empty array is sent so the notification can still be
			// delivered without its properties.
			parameters[4] = new String[0];
		}
		return parameters;
	}

	public String[] getSignature()
	{
		return new String[] { 
			"java.lang.String" ,
			"java.lang.String" ,
			"java.lang.String[]" ,
			"java.lang.String[]" ,
			"java.lang.String[]"
		};
	}

	private String domainName;
	private String domainNewName;
	private String[] elementLogicalNames;
	private String[] allowedElements;
	private Properties properties;
	private static long sequenceNumber = 0L;
}
