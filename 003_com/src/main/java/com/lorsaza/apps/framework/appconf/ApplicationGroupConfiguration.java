package com.lorsaza.apps.framework.appconf;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Configuration of an application group, parsed from an XML description.
 * The package marked with ApplicationGroupEntry="true" supplies the group's
 * name and help text; packages, tunables, viewables, meters and counters are
 * collected from the document and kept by name (counters by number).
 *
 * @see ApplicationPackage
 * @see ApplicationTuneable
 * @see ApplicationMeter
 * @see ApplicationCounter
 * @see ApplicationViewable
 * 
 */
public class ApplicationGroupConfiguration implements Serializable { 
    static final long serialVersionUID = 3204436634185352037L;

	/**Table of elements.*/
	protected Map packages;
	/**Table of elements.*/
	protected Map tunables;
	/**Table of elements.*/
	protected Map viewables;
	/**Table of elements.*/
	protected Map meters;
	
	/**
	 * Indexed by counter number, so a counter's number must be below MAX_COUNTERS (64); a larger
	 * or negative number makes initialize throw ArrayIndexOutOfBoundsException. Unused slots stay
	 * null.
	 */
	protected Object[] counters;
	
	/**
	 * The Application Group name
	 */
	protected String name=null;
	
	/**
	 * The Application Group help
	 */
	protected String help=null;
	/**
	 * Every kept element of any kind, keyed by name; a later element with the same name replaces
	 * an earlier one, whatever its kind, and is the one getElement and the delta comparisons see.
	 */
	protected Map elements;
	
	/**
	 * The SLI file this configuration was created from.
	 */
	protected String sliFilename = null;
	/**
	 * The context passed to initialize; tunables, viewables and meters with a context other than 0
	 * or this value are dropped.
	 */
	protected int context;
    private static final int MAX_COUNTERS = 64;
	
	/**
	 * All maps are synchronized, so single get and put calls are atomic, but iteration must hold
	 * the map's lock, as getSetOf and getApplicationElements do.
	 */
	protected ApplicationGroupConfiguration(){
	    this.packages = Collections.synchronizedMap(new HashMap());
	    this.tunables = Collections.synchronizedMap(new HashMap());
	    this.viewables = Collections.synchronizedMap(new HashMap());
	    this.meters = Collections.synchronizedMap(new HashMap());
	    this.elements = Collections.synchronizedMap(new HashMap());
	    this.counters = new Object[MAX_COUNTERS];
	}
	
	
	
	/**
	 * Parses the input source into a normalized DOM document.
	 * @throws SAXException, IOException 
	 */
	protected Document buildDocument(InputSource inputSource)
		throws IOException, SAXException {
		DocumentBuilder domBuilder; //document builder

		try {
			//create parser factory
			DocumentBuilderFactory docBuilderFactory =
				DocumentBuilderFactory.newInstance();
			// Turns off external entities and external DTD loading so the parser does not read outside resources
			// named in the document.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			//get parser
			domBuilder = docBuilderFactory.newDocumentBuilder();

			//parse input source
			Document document = domBuilder.parse(inputSource);

			//normalize
			document.normalize();
			
			return document;

		} catch (ParserConfigurationException e) {
			// A parser that cannot be configured is a setup failure rather than bad input, so it
			// is rethrown unchecked instead of being mixed in with SAXException.
			throw new RuntimeException("failed to create XML parser", e);
		}
	}

	/**
	 * Parse in xml document representation represented by DOM Document
	 * in a specific context. Elements whose context is 0 are always kept,
	 * others only if their context matches the given one.
	 * @param document
	 * @param context
	 */
	protected void initialize(Document document, int context){
		this.context = context;
		
		NodeList tuneableNodes = document.getElementsByTagName("tunable");
		int length = tuneableNodes.getLength();
		ApplicationElement element;
		
		int i;
		for(i=0; i<length; i++){
		    // The factory may return null, and such a tunable is skipped; the viewable loop below
		    // has no such check.
		    element = ApplicationTuneable.createApplicationTuneable(this, tuneableNodes.item(i));
		    if (element!= null && (((ApplicationTuneable)element).getContext() == 0 || ((ApplicationTuneable)element).getContext() == context)) {
			    tunables.put(element.getName(), element);
			    elements.put(element.getName(), element);
			}
		}
		NodeList packageNodes = document.getElementsByTagName("package");
		length = packageNodes.getLength();
		for(i=0; i<length; i++){
		    // Packages, and the counters below, are kept whatever their context.
		    element = new ApplicationPackage(this,packageNodes.item(i));
		    packages.put(element.getName(), element);
            elements.put(element.getName(), element);
		}
		
        NodeList counterNodes = document.getElementsByTagName("counter");
        length = counterNodes.getLength();
        for (i = 0; i < length; ++i) {
            element = new ApplicationCounter (this, counterNodes.item(i));
            // A later counter with the same number replaces the earlier one in the array, but both
            // names stay in elements.
            counters[((ApplicationCounter)element).getNumber()] = element;
            elements.put(element.getName(), element);
        }

		NodeList viewableNodes = document.getElementsByTagName("viewable");
		length = viewableNodes.getLength();

		for(i=0; i<length; i++){
		    element = ApplicationViewable.createApplicationViewable(this, viewableNodes.item(i));
		    if (((ApplicationViewable)element).getContext()==0 || ((ApplicationViewable)element).getContext() == context){
		        viewables.put(element.getName(), element);
			    elements.put(element.getName(), element);
		    }
		    
		}
		
		NodeList meterNodes = document.getElementsByTagName("meter");
		length = meterNodes.getLength();
		
		for(i=0; i<length; i++){
		    element = new ApplicationMeter(this,meterNodes.item(i));
		    if( ((ApplicationMeter)element).getContext() == 0 || ((ApplicationMeter)element).getContext() == context){
		        meters.put(element.getName(), element);
			    elements.put(element.getName(), element);
		    }
		    
		}
		
		// Runs last; if several packages have ApplicationGroupEntry="true", the last one in
		// document order sets the name and help. A marked package without a help child, or with an
		// empty one, throws NullPointerException.
		setNameAndHelp(document);
	
	}

	public int getContext() {
		return context;
	}


	public String getName() {
		return name;	
	}
	
	public String getHelp() {
		return help;	
	}
	
	protected void setNameAndHelp(Document document){
		NodeList packageNodes = document.getElementsByTagName("package");
		int length = packageNodes.getLength();
		
		Element element;
		int i;
		for(i=0; i<length; i++){
		    element = (Element)packageNodes.item(i);
		    if (element.getAttribute("ApplicationGroupEntry").equals("true")){
		        name = element.getAttribute("name");
		        
		        element = (Element)XMLHelper.findChildByName(element, "help");
			   	help = element.getFirstChild().getNodeValue();
		    }
		}
	}
	
	public String getSliFilename() {
		return sliFilename;
	}
	
	public ApplicationTuneable getTuneable(String name) {
		// The allowed set starts empty, so until setAllowedTunableNames is called every lookup
		// here throws.
		if (!getAllowedTunableNames().contains(name))
			throw new IllegalArgumentException(name + " is not in allowed-tunables list");
		ApplicationTuneable t = getAllowedTuneable(name);
		// A name that is allowed but was not parsed, or was dropped by its context, means the SLI
		// does not match the allowed list.
		if (t == null)
			throw new IllegalArgumentException("incorrect SLI version ('" + name + "' not found)");
		return t;
	}
	
	private ApplicationTuneable getAllowedTuneable(String name) {
		return (ApplicationTuneable)tunables.get(name);
	}
	
	
	private Set allowedTunableNames;
	/**
	 * Created lazily so getTuneable sees an empty set, not null, before any set is given.
	 */
	private Set getAllowedTunableNames() {
		if (allowedTunableNames == null)
			allowedTunableNames = new HashSet();
		return allowedTunableNames;
	}

	public ApplicationViewable getViewable(String name) {
		return (ApplicationViewable)viewables.get(name);
	}
	public ApplicationMeter getMeter(String name) {
		return (ApplicationMeter)meters.get(name);
	}
	
	public Set getTuneables() {		
		return getSetOf(tunables);
	}
	
	public Set getViewables() {		
		return getSetOf(viewables);
	}
	
	public Set getMeters() {		
		return getSetOf(meters);
	}
	
	private Set getSetOf(Map elements) {		
		// A TreeSet, so the elements must be mutually Comparable or add throws ClassCastException.
		Set returnedSet = Collections.synchronizedSet(new TreeSet());
		Iterator iterator = elements.entrySet().iterator();
		// The iterator is made before the lock is taken, but it is only advanced while the lock is
		// held.
		synchronized(elements){
			while(iterator.hasNext()){
			    ApplicationElement element = (ApplicationElement) ((Map.Entry) iterator.next()).getValue();
		     	returnedSet.add(element);
		    }
		}
		return returnedSet;
	}
	
	public String[] getPackagesNames(){
		return (String[]) packages.keySet().toArray(new String[0]);
	}

	public String[] getTuneablesNames(){
		return (String[]) tunables.keySet().toArray(new String[0]);
	}
    
	public String[] getViewableNames(){
		return (String[]) viewables.keySet().toArray(new String[0]);
	}
	
	public String[] getMeterNames(){
		return (String[]) meters.keySet().toArray(new String[0]);
	}
	public String[] getElementsNames(){
		return (String[]) elements.keySet().toArray(new String[0]);
	}
    
    public ApplicationElement getElement(String name){
        return(ApplicationElement) elements.get(name);      
    }
    /**
     * Get all the aggregate metrices of the counter tunables that are enabled, by
     * their numbering in the table.
     */
    public String[] getCountersMetrices() {
        // Always MAX_COUNTERS entries; an entry is null where no counter has that number.
        String[] returnedArray = new String[counters.length];
        synchronized(counters){
            ApplicationCounter count;
            for (int i = 0; i < returnedArray.length; i++) {
                count = (ApplicationCounter) counters[i];
                returnedArray[i] = (count==null) ? null : ApplicationCounter.METRICS[count.getMetric()] ;
            }
        }
        
        return returnedArray;
    }
    
    public ApplicationPackage getPackage(String name){
        return(ApplicationPackage)packages.get(name);
    }

    /**
     * Returns the counter of the given # or null.
     * @param index
     */
    public ApplicationCounter getCounter(int index) {
        // A negative index is not checked here and throws ArrayIndexOutOfBoundsException.
        if (counters.length <= index)
            return null;
        return (ApplicationCounter) counters[index];
    }
    /**
     * Returns the counter of the given name, or null.
     * @param name
     */
    public ApplicationCounter getCounter(String name) {
        for (int i = 0; i < counters.length; ++i) {
            if (counters[i] != null
                && ((ApplicationCounter) counters[i]).getName().equals(name)) {
                return (ApplicationCounter) counters[i];
            }
        }
        return null;
    }
    /**
     * A null filter accepts everything. Elements come back in sort order, not grouped by kind.
     */
    public Set getApplicationElements(ApplicationElementFilter filter) {    	
		Set returnedSet = Collections.synchronizedSet(new TreeSet());
		
		Iterator iterator = packages.entrySet().iterator();
		synchronized(packages){
			while(iterator.hasNext()){
			    ApplicationElement element = (ApplicationElement) ((Map.Entry) iterator.next()).getValue();
			    if(filter != null && !filter.accept(element))
			        continue;
		     	returnedSet.add(element);
		    }
		}
		iterator = tunables.entrySet().iterator();
		synchronized(tunables){
			while(iterator.hasNext()){
			    ApplicationElement element = (ApplicationElement) ((Map.Entry) iterator.next()).getValue();
				if(filter != null && !filter.accept(element))
			        continue;
		     	returnedSet.add(element);
		    }
		}
		iterator = viewables.entrySet().iterator();
		synchronized(viewables){
			while(iterator.hasNext()){
			    ApplicationElement element = (ApplicationElement) ((Map.Entry) iterator.next()).getValue();
			    if(filter != null && !filter.accept(element))
			        continue;
		     	returnedSet.add(element);
		    }
		}
		iterator = meters.entrySet().iterator();
		int i;
		synchronized(meters){
			while (iterator.hasNext()) {
				ApplicationElement element = (ApplicationElement) ((Map.Entry) iterator
						.next()).getValue();
				if (filter != null && !filter.accept(element))
					continue;
				returnedSet.add(element);
			}
		}
		// The counters array is read without a lock.
		for (i = 0 ; i <counters.length ; ++i) {
			ApplicationElement element = (ApplicationElement) counters[i];
			if (element != null && (filter == null || filter.accept(element)))
				returnedSet.add(element);
		}
		return returnedSet;
	}
    
	/**
	 * Creates an application group from an XML input source.
	 */
	public ApplicationGroupConfiguration(InputSource inputSource, int context) throws IOException, SAXException {
		this();
		initialize(buildDocument(inputSource), context);
	}
	
	/**Creates ApplicationGroupConfiguration from an input stream.*/
	public ApplicationGroupConfiguration(InputStream in, int context) throws IOException, SAXException {
		this(new InputSource(in), context);
	}

	/**Creates ApplicationGroupConfiguration from reader.*/
	public ApplicationGroupConfiguration(Reader in, int context) throws IOException, SAXException {
		this(new InputSource(in), context);
	}
	
	/**Creates ApplicationGroupConfiguration from XML string.*/
	public ApplicationGroupConfiguration(String configInfo, int context) throws IOException, SAXException {
		this(new StringReader(configInfo), context);
	}
	
	public String toDebugString() {		
		// Lists packages, tunables and viewables only; meters and counters are left out.
		String debug = "--------------------------------------\nApplication Group name:"+name+"\nApplication Group Help:"+help+"\n\n";		
		Iterator iterator = packages.entrySet().iterator();
		synchronized (packages){
			debug += "packages\n--------\n";
			while(iterator.hasNext()){
				ApplicationElement element = (ApplicationElement) ((Map.Entry) iterator.next()).getValue();
				debug += element.toDebugString() + "\n";
		    }
		}
		
		iterator = tunables.entrySet().iterator();
		synchronized (tunables){
			debug += "tunables\n--------\n";
			while(iterator.hasNext()){
			    Object o = iterator.next();
			    debug += "Key : " + ((Map.Entry)o).getKey() + " " + ((ApplicationElement) ((Map.Entry) o).getValue()).toDebugString() + "\n";
		    }
		}
		
		iterator = viewables.entrySet().iterator();
		synchronized(viewables){
			debug += "viewables\n--------\n";
			while(iterator.hasNext()){
				ApplicationElement element = (ApplicationElement) ((Map.Entry) iterator.next()).getValue();
				debug += element.toDebugString() + "\n";
		    }
		}
		return debug;
	}
	
	
	/**
	 * Returns a set of the <code>ApplicationElement</code>s of other that are missing in this.
	 */
	public Set getMissingApplicationElements(ApplicationGroupConfiguration other) {
	    return getDeltaApplicationElements(other, this);
	}

	/**
	 * Returns a set of the <code>ApplicationElement</code>s of this that are missing in other.
	 */
	public Set getNewApplicationElements(ApplicationGroupConfiguration other) {
	    return getDeltaApplicationElements(this, other);
	}

	/**
	 * Returns a set of the <code>ApplicationElement</code>s of A that are missing in B
	 * (or present in B with a different class).
	 */
	private static Set getDeltaApplicationElements(ApplicationGroupConfiguration A, ApplicationGroupConfiguration B) {
	    HashSet result = new HashSet();

	    for (Iterator iter = A.getApplicationElements(null).iterator(); iter.hasNext(); ) {
	        ApplicationElement elem1 = (ApplicationElement)iter.next();
	        ApplicationElement elem2 = B.getElement(elem1.getName());
	        // An element whose name exists in B with a different class counts as missing.
	        if (elem2 == null || !(elem2.getClass().equals(elem1.getClass()))) {
	            result.add(elem1);
	        }
	    }

	    return result;

	}
	
	/**
	 * Returns a set of pairs {element of this, element of other with the same name}
	 * for every element of this that is not equal to its counterpart in other.
	 */
	public Set getChangedApplicationElements(ApplicationGroupConfiguration other) {
	    HashSet result = new HashSet();

	    for (Iterator iter = getApplicationElements(null).iterator(); iter.hasNext(); ) {
	        ApplicationElement[] elems = new ApplicationElement[2];
	        elems[0] = (ApplicationElement)iter.next();
	        elems[1] = other.getElement(elems[0].getName());
	        // When other has no element of that name, elems[1] is null and the pair is still
	        // reported. The pair arrays use identity hashing, so equal pairs are not merged.
	        if (!elems[0].equals(elems[1])) {
	            result.add(elems);
	        }
	    }

	    return result;

	}
	
	/**
	 * Returns true iff all ApplicationElements of other are defined in this and
	 * every element of this that other also has equals its counterpart there.
	 */
	public boolean contains(ApplicationGroupConfiguration other) {
	    Set s;

	    // Elements of other missing here, followed by elements here that differ in other; an
	    // element here that other lacks pairs with null and is not a difference.
	    s = getMissingApplicationElements(other);
	    if (s.size() != 0)
	        return false;
	    s = getChangedApplicationElements(other);
	    for (Iterator iter = s.iterator(); iter.hasNext(); )
	        if (((ApplicationElement[]) iter.next())[1] != null)
	            return false;

	    return true;
	}
    
    public static void main (String[]args) throws Exception{
        
    }

    public void setAllowedTunableNames(Set allowedTunableNames) {
        this.allowedTunableNames = allowedTunableNames;
        
        // This name is always removed from the given set, which changes the caller's set as well.
        this.allowedTunableNames.remove("GT_REP_VSA_EnableDisableRDR");
        
    }


}
