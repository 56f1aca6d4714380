/*
 * Sets one attribute of a fixed MBean from a CLI command, taking the new value either from a token
 * position or from a string fixed at construction. On the first successful execute the attribute's
 * declared type is looked up in the MBean's metadata and cached. Each call then converts the value
 * text to that type through ArgumentInstantiator and writes it with setAttribute. Failures are
 * reported through the feedback writer rather than thrown to the caller.
 */
package com.lorsaza.management.se.cli;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class CliSetAttributeCommand extends CliCommandImpl
{
	private String attributeName;
	private String attributeTypeName;
	/**
	 * Stays true until the attribute's type has been found, so a lookup that fails is tried again
	 * on the next execute.
	 */
	private boolean firstTime;
	
	private boolean useIndex;
	private int argIndex;
	
	private String attributeValue;
	
	public CliSetAttributeCommand(ObjectName mbeanName, int argIndex, String attributeName)
	{
		super(mbeanName, null);
		this.attributeName = attributeName;
		
		this.useIndex = true;
		this.argIndex = argIndex;
		
		this.firstTime = true;
	}

	public CliSetAttributeCommand(ObjectName mbeanName, String value, String attributeName)
	{
		super(mbeanName, null);
		this.attributeName = attributeName;
		
		this.useIndex = false;
		this.attributeValue = value;
		
		this.firstTime = true;
	}

    public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer)
    {
    	try
    	{
    		// Get type of attribute
	    	if (firstTime)
	    	{
	    		MBeanInfo info = mbeanServer.getMBeanInfo(this.getMbeanName());
	    		
	    		MBeanAttributeInfo[] attributes = info.getAttributes();
	    		// The loop stops at the first matching name, because clearing firstTime ends it.
	    		for (int index = 0; index < attributes.length && firstTime; index++)
	    		{
	    			// Attribute found ?
	    			if (attributes[index].getName().equals(this.attributeName))
	    			{
	    				this.attributeTypeName = attributes[index].getType();
	    				
	    				firstTime = false;
	    			}
	    		}
	    		
	    		if (firstTime)
	    		{
	    			// Not found
	    			writer.writeError("Internal error, attribute " + this.attributeName + " not found in MBean " + this.getMbeanName());
	    			return;
	    		}
	    	}
			
			
	    	// Create instance of attribute
			String attributeValueString;
			// An argIndex outside the tokens array throws here and is reported by the general
			// catch below.
			if (useIndex)
				attributeValueString = tokens[argIndex];
			else
				attributeValueString = this.attributeValue;
			
			
			Object value = ArgumentInstantiator.instantiate(attributeValueString, this.attributeTypeName);
			
			// Set
			Attribute attribute = new Attribute(this.attributeName, value);
			mbeanServer.setAttribute(this.getMbeanName(), attribute);
		}
    	catch (AttributeNotFoundException e)
    	{
    		writer.writeException("", e);
    	}
    	catch (InvalidAttributeValueException e)
    	{
    		writer.writeError(e.getMessage());
    	}
    	catch (Exception e)
    	{
    		writer.writeException("", e);
    	}
    }
}
