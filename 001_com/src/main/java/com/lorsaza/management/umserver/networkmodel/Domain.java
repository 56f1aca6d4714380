package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ExtendedProperties;
import com.lorsaza.management.common.configuration.SMCompleteConf;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * An instance of this class represents a Domain object and its properties.
 * 
 */
class Domain implements java.io.Serializable {

	private static final long serialVersionUID = -2004436204855869107L;
    private static Logger logcat = Logger.getLogger(Domain.class);
    private static String DEFAULT_DOMAIN_PROPERTY_NAME = "Type";
	private static String DEFAULT_DOMAIN_PROPERTY_VALUE = "Subscriber";

	/**
	 * The domain name is the section name with the DOMAIN_SECTION_PREFIX removed, and a missing
	 * "types" parameter means "all". The section name must be at least as long as the prefix, or
	 * substring throws.
	 */
	public Domain(String sectionName, CompleteConfiguration conf)
	{
		this(sectionName.substring(DomainManagerMBean.DOMAIN_SECTION_PREFIX.length()),
			conf.getStringParam(sectionName, "types", "all"));
		updateConfig(sectionName, conf);
	}

	/**
	 * Replaces the whole property set with the section's prefixed properties, then adds
	 * Type=Subscriber when the section gives no Type.
	 */
	public void updateConfig(String sectionName, CompleteConfiguration conf)
	{
            CompleteConfFile.Section dSection = conf.getSection1(sectionName);
            CompleteConfFile.Property[] p = conf.getProperties(dSection, SMCompleteConf.getPropertiesFilter(DomainManagerMBean.DOMAIN_PROPERTY_PREFIX));
            properties = new ExtendedProperties(p, DomainManagerMBean.DOMAIN_PROPERTY_PREFIX);
            if (properties.getProperty(DEFAULT_DOMAIN_PROPERTY_NAME) == null)
            {
                properties.setProperty(DEFAULT_DOMAIN_PROPERTY_NAME, DEFAULT_DOMAIN_PROPERTY_VALUE);
            }
	}
	/**
	 *  Constructor allowing all element types to be a member fo the domain.
	 */
	public Domain(String name){
		this(name, "all");
	}
	
	/**
	 * 	Constructor that takes element types that the domain will accept.
	 */
	public Domain(String name, String elementTypes) throws IllegalArgumentException{
		this(name, InvocationHelper.stringToStringArray(
				elementTypes, 
				", "));
	}
	
	/**
	 *  Constructor that takes element types that the domain will accept.  Types are in string array.
	 */
	public Domain(String name, String[] elementTypes) throws IllegalArgumentException{
		// Rejects a null or empty name; the element types array may be null and then becomes
		// {"all"}.
		if (name == null || name.length() == 0)
            throw new IllegalArgumentException("The name must not be null nor empty");
		// The list is synchronized, and the mutating methods also lock the domain, so a
		// check-then-insert sequence is not split by another writer.
		logicalNames = java.util.Collections.synchronizedList(new LinkedList());
		properties = new ExtendedProperties();
    	uniqueName = name;
    	this.elementTypes = elementTypes;
    	setElementTypes();
	}

	/**
	 * Adds a logical name of a network element to this domain.
	 * Returns true if the element was successfully added to this domain.
	 */
	public synchronized boolean addNetworkElement(String logicalName){
		return addElementToList(logicalNames, logicalName);
	}
	
	/**
	 * Return true if the logicalName is a member of this domain.
	 */
	public synchronized boolean hasNetworkElement(String logicalName){
		return listElementExists(logicalNames, logicalName);
	}
	
	/**
	 * Adds the logical names of network elements to this domain.
	 * Returns true if any element was successfully added to this domain.
	 */
	public synchronized boolean addNetworkElements(String[] logicalNames) throws IllegalArgumentException{
		return addElementsToList(this.logicalNames, logicalNames);
	}
	
	/**
	 * Removes a logical name of a network element from this domain.
	 * Returns true if any element was removed from this domain.
	 */
	public synchronized boolean removeNetworkElement(String logicalName){
		// The new Exception is logged only to record the caller's stack trace; nothing is thrown.
		logcat.debug("Removing element " + logicalName + " from domain " + getName(), new Exception());
		return removeElementFromList(this.logicalNames, logicalName);
	}
	
	/**
	 * Removes the logical names of network elements from this domain.
	 * Returns true if any element was removed from this domain.
	 */
	public synchronized boolean removeNetworkElements(String[] logicalNames) throws IllegalArgumentException{
		logcat.debug("Removing element " + ArrayUtilities.stringArrayToString(logicalNames, ",") + " from domain " + getName(), new Exception());
		return removeElementsFromList(this.logicalNames, logicalNames);
	}
	
	/**
	 *	Returns the number of network elements in this domain.
	 */
	public int getNumberOfElements(){
		return logicalNames.size();
	}
	
	/**
	 *	Returns the name of this domain leaf node.
	 */
	public String getName(){
		return uniqueName;
	}
	
	/**
	 *	Returns the network elements names of this domain.
	 */
	public synchronized String[] getLogicalNames(){
		return getListItems(logicalNames);
	}
	
	/**
	 *	Sets a new name for this domain leaf node.
	 *	It does not change any references to the element in other locations in namespace.
	 *	The new name should be unique to namespace.
	 */
	public void setName(String newLeafName){
		uniqueName = newLeafName;
	}
	
	/**
	 *	Return true if both domains hold the same logical names,
	 *	not considering the unique name of domains.
	 */
	public boolean equals(Object obj){
		boolean res = false;
		if (obj != null && obj instanceof Domain){
			res = ((Domain)obj).logicalNames.equals(logicalNames);
		}
		return res;
	}
	
	/**
	 *	Returns a string representation of the domain.
	 *	The unique name of domain is displayed as well as the logical names.
	 */
	public String toString(){
		String tmp = "[Name="+uniqueName+"]";
		String[] arr = getLogicalNames();
		for (int i = 0; i < arr.length; i++){
			tmp = tmp + "," + arr[i];
		}
		return tmp;
	}

	/**
	 *	Returns true if this list contains this element.
	 */
	private boolean listElementExists(List l, String element){
		if (element != null && getIndexOf(l, element) >= 0)	return true;
		else	return false;
	}

	/**
	 *	Adds an element to a list, keeping the list sorted.
	 */
	private boolean addElementToList(List l, String element){
		if (element == null)	return false;
		// The duplicate is caught here, so the equals branch in the loop is never reached, because
		// an equal name already satisfies the <= test.
		if (getIndexOf(l, element) >= 0)	return false;
		int index = 0;
		for (Iterator iter = l.listIterator(); iter.hasNext(); ){
			String tmpName = (String)iter.next();
			if (tmpName.compareTo(element) <= 0)	index++;
			else if (tmpName.equals(element))	return false;
			else break;
		}
		l.add(index, element);
		return true;
	}
	
	/**
	 *	Adds elements from an array to a list.
	 */
	private boolean addElementsToList(List l, String[] elements) throws IllegalArgumentException{
		if (elements == null) throw new IllegalArgumentException("logicalNames can not be null");
		// An empty array reports success even though nothing changed.
		if (elements.length == 0) return true;
		boolean success = false;
		for (int i = 0; i < elements.length; i++){
			if (addElementToList(l, elements[i])) success = true;
		}
		return success;
	}
	
	/**
	 *	Removes elements in an array from a list.
	 */
	private boolean removeElementsFromList(List l, String[] elements) throws IllegalArgumentException{
		if (elements == null) throw new IllegalArgumentException("logicalNames can not be null");
		if (elements.length == 0) return true;
		boolean success = false;
		for (int i = 0; i < elements.length; i++){
			if (removeElementFromList(l, elements[i])) success = true;
		}
		return success;
	}
	
	private boolean removeElementFromList(List l, String element){
		if (element == null) return false;
		int index = getIndexOf(l, element);
		if (index >= 0){
			l.remove(index);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 *	Return true if the element is a member of this domain leaf node.
	 */
	public synchronized boolean logicalNameExists(String logicalName){
		return itemExists(logicalNames, logicalName);
	}

	void setUniqueName(String name)
	{
		setName(name);
	}
        
        
        
    /**
     *  Returns the element types that this Domain will accept.
     */
    public String[] getElementTypes()
    {
        return elementTypes;
    }
    
    /**
     * Returns a value specifying whether the given element type is accepted by the domain.
     * @param type the name of the element type to be tested.
     */
    public boolean isElementTypeAllowed(String type){
    	if (elementTypes.length == 1 && elementTypes[0].equals("all"))
    		return true;
    	for (int i = 0; i < elementTypes.length; i++){
	    	if (type.startsWith(elementTypes[i]))	return true;
    	}
    	return false;
    }
    
    /**
     *	Sets the element types that this Domain will accept.
     */
    private void setElementTypes()
    {
		boolean all = false;
		if (elementTypes != null){
        	for (int i = 0; i < elementTypes.length; i++)
        	{
        		if (elementTypes[i].equals("all"))
        		{
        			all = true;
        		}
        	}
		}else all = true;
        if (all)	elementTypes =  new String[] {"all"};
    }

	private String[] getListItems(List l){
		String[] arr = new String[l.size()];
		l.toArray(arr);
		return arr;
	}
	
	/**
	 *	Returns true if the item is stored in a list.
	 */
	private boolean itemExists(List l, String item){
		
		for (Iterator iter = l.iterator(); iter.hasNext(); ){
			String tmp = (String)iter.next();
			if (tmp.equals(item))	return true;
		}
		return false;
	}
	
	/**
	 * Returns a debug string describing the domain.
	 */
	String toDebugString(){
		String[] elements = getLogicalNames();
		StringBuffer buf = new StringBuffer();
		buf.append("Domain(name="+getName()+")"+":elements=[");
		for (int i = 0; i < elements.length; i++){
			buf.append(elements[i]);
			buf.append(",");
			// Removes the trailing comma after the last item, so [a,b] is printed rather than
			// [a,b,].
			if (i == elements.length-1) buf.setLength(buf.length() - 1);
		}
		buf.append(']');
		buf.append(":element types=[");
		for (int i = 0; i < elementTypes.length; i++){
			buf.append(elementTypes[i]);
			buf.append(",");
			if (i == elementTypes.length-1) buf.setLength(buf.length() - 1);
		}
		buf.append(']');
		return buf.toString();
	}
	
	/**
	 *	Returns the index of an element, or -1 if it doesn't exist in the list.
	 */
	private int getIndexOf(List l, String element){
		Iterator iter = l.listIterator();
		int index = 0;
		while (iter.hasNext()) {
			String tmpName = (String)iter.next();
			if (tmpName.equals(element)){
				return index;
			} else {
				index++;
			}
		}
		return -1;
	}
	
	/*
	 *	Creating array for node value of tagname specified by the parameter.
	 */
	private String[] buildArrayForXMLElement(Element root, String elementName)
	{
		NodeList list = root.getElementsByTagName(elementName);
		int length = list.getLength();
		Element elem = null;
		String[] values = new String[length];

		for(int i = 0; i < length; i++) {
			elem = (Element)list.item(i);
			// Each matching element must have a text first child, or the whole document is
			// rejected.
			if (elem.getFirstChild() == null || elem.getFirstChild().getNodeValue() == null)
			{
				throw new IllegalArgumentException("Illegal structure of XML document");
			}
			values[i] = elem.getFirstChild().getNodeValue();
		}
		return values;
	}
	
	private Element buildElementForList(Document document, String[] list, String rootName, String elementName)
	{
		Element root = document.createElement(rootName);
		Element tmp = null;
		for (int i = 0; i < list.length; i++)
		{
			tmp = document.createElement(elementName);
			Text text= document.createTextNode(list[i]);
			tmp.appendChild(text);
			root.appendChild(tmp);
		}
		return root;
	}
	
	private List logicalNames;
	private String[] elementTypes;
	private String uniqueName;
        ExtendedProperties properties;
}
