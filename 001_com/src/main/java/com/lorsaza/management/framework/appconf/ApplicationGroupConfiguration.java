package com.lorsaza.management.framework.appconf;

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

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class represents an application group.
 * This class is usually initialized from an SLI file passed to it
 */
public class ApplicationGroupConfiguration implements Serializable {
    final static long serialVersionUID = 3204436634185352037L;
    /**
     * Package Elements of this Application Configuration
     */
    protected Map packages = null;
    /**
     * Tunable Elements of this Application Configuration
     */
    protected Map tunables = null;
    /**
     * Viewable Elements of this Application Configuration
     */
    protected Map viewables = null;
    /**
     * Meter elements
     */
    protected Map meters = null;
    /**
     * Name of this Application Configuration
     */
    protected String name = null;
    /**
     * Help String for this Application Configuration
     */
    protected String help = null;

    /**
     * Elements of this Application Configuration
     */
    protected Map elements = null;

    /**
     * SystemImage of this Application Configuration
     */
    protected String sliFilename = null;

    /**
     * Destination context of this application config
     */
    protected int context;


    private static final int MAX_COUNTERS = 64;
    /**
     * The Counters that are included in this ApplicationGroupConfiguration, indexed by number
     */
    protected Object[] counters;


    /**
     * An empty Application Group Configuration constructor.
     * This shouldn't be used until the full initialization is done
     */
    protected ApplicationGroupConfiguration() {
        // All five maps are synchronized wrappers; methods that iterate them also lock the map
        // itself, because the wrapper does not guard iteration.
        packages = Collections.synchronizedMap(new HashMap());
        tunables = Collections.synchronizedMap(new HashMap());
        viewables = Collections.synchronizedMap(new HashMap());
        meters = Collections.synchronizedMap(new HashMap());
        elements = Collections.synchronizedMap(new HashMap());
        // Counters are stored by their own number, so the array holds at most 64 slots and unused
        // slots stay null.
        counters = new Object[MAX_COUNTERS];

    }

    /**
     * Build and parse an SLI DOM Document from the InputSource
     */
    protected Document buildDocument(InputSource inSrc) throws IOException, SAXException {

        DOMParser parser = new DOMParser();
        // Validation is on, so the SLI document must carry a grammar it can be checked against, or
        // parsing fails.
        parser.setFeature("http://xml.org/sax/features/validation", true);
        // External general and parameter entities are turned off, so the parser does not fetch
        // outside content named in the document.
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // The handler rethrows warnings too, so any parser complaint aborts the build instead of
        // being logged.
        parser.setErrorHandler(new XMLErrorHanlder());
        parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", false);
        parser.parse(inSrc);
        Document doc = parser.getDocument();
        // Normalizing merges adjacent text nodes, so later code can read a value from a single
        // first child.
        doc.normalize();
        return doc;
    }

    /**
     * Initialize this ApplicationGroupConfiguration object from an SLI Document
     */
    protected void initialize(Document doc, int context) {
        NodeList elementsList;
        int i, size;
        ApplicationElement el;
        this.context = context;

        /*Tunables*/
        elementsList = doc.getElementsByTagName("tunable");
        for (i = 0, size = elementsList.getLength(); i < size; i++) {
            el = ApplicationTuneable.createApplicationTuneable(this, elementsList.item(i));
            // The factory returns null for lookup types and unsupported types; those tunables are
            // dropped.
            if (el == null) continue;
            // A context of 0 means the element applies to any context and is always kept;
            // otherwise it must equal the requested context.
            if (((ApplicationTuneable) el).getContext() == 0 ||
                ((ApplicationTuneable) el).getContext() == context) {
                tunables.put(el.getName(), el);
                elements.put(el.getName(), el);
            }
        }

        /*Packages*/
        elementsList = doc.getElementsByTagName("package");
        for (i = 0, size = elementsList.getLength(); i < size; i++) {
            el = new ApplicationPackage(this, elementsList.item(i));
            packages.put(el.getName(), el);
            elements.put(el.getName(), el);
        }
        /*Counters*/
        elementsList = doc.getElementsByTagName("counter");
        for (i = 0, size = elementsList.getLength(); i < size; i++) {
            el = new ApplicationCounter(this, elementsList.item(i));
            // The counter number must lie between 0 and 63. Any other number throws
            // ArrayIndexOutOfBoundsException and aborts initialization. A repeated number replaces
            // the earlier counter in the array.
            counters[((ApplicationCounter) el).getNumber()] = el;
            elements.put(el.getName(), el);
        }

        /*Viewables*/
        elementsList = doc.getElementsByTagName("viewable");
        for (i = 0, size = elementsList.getLength(); i < size; i++) {
            el = ApplicationViewable.createApplicationViewable(this, elementsList.item(i));
            if (((ApplicationViewable) el).getContext() == 0 ||
                ((ApplicationViewable) el).getContext() == context) {
                viewables.put(el.getName(), el);
                elements.put(el.getName(), el);
            }
        }


        /*Meters*/
        elementsList = doc.getElementsByTagName("meter");
        for (i = 0, size = elementsList.getLength(); i < size; i++) {
            el = new ApplicationMeter(this, elementsList.item(i));
            if (((ApplicationMeter) el).getContext() == 0 ||
                ((ApplicationMeter) el).getContext() == context) {
                meters.put(el.getName(), el);
                elements.put(el.getName(), el);
            }
        }


        // Runs after all elements are loaded; it reads the package nodes again straight from the
        // document.
        setNameAndHelp(doc);
    }


    /**
     * Get the destination context for this Application Configuration file.
     * The context may be set to
     * <ul><li>DataPlane</li><li>ControlPlane</li><li>Any</li></ul>
     */
    public int getContext() {
        return context;
    }

    /**
     * Get the name of this ApplicationGroup.
     * This name is obtained by searching the package element that has an
     * ApplicationGroupEntry = true
     */
    public String getName() {
        return name;
    }


    /**
     * Returns the help text for this ApplicationGroup.
     * This text is obtained by searching the package element that has an
     * ApplicationGroupEntry = true
     */
    public String getHelp() {
        return help;
    }

    /**
     * Every package marked ApplicationGroupEntry="true" overwrites name and help, so the last such
     * package in document order wins. If none is marked, both stay null. A marked package must
     * have a help child with text, or this throws NullPointerException.
     */
    protected void setNameAndHelp(Document doc) {
        NodeList elementsList;
        int i;
        int size;
        Element el, el2;

        /*Search for the package with ApplicationGroupEntry = true*/
        elementsList = doc.getElementsByTagName("package");
        for (i = 0, size = elementsList.getLength(); i < size; i++) {
            el = (Element) elementsList.item(i);

            // getAttribute returns an empty string for a missing attribute, so unmarked packages
            // simply fail the test.
            if (el.getAttribute("ApplicationGroupEntry").equals("true")) {
                /*get the name*/
                name = el.getAttribute("name");
                /*Get the help element*/
                el2 = (Element) XMLHelper.findChildByName(el, "help");
                /*Get the value from the help element*/
                help = el2.getFirstChild().getNodeValue();
            }
        }

    }

    /**
     * Get the name of the SLI Image associated with this ApplicationGroup
     */
    public String getSliFilename() {
        return sliFilename;
    }

    /**
     * Gets a certain tunable under this ApplicationGroupConfiguration
     * @param name String containing the name of the Tunable
     * @return The tunable if found , null otherwise
     */
    public ApplicationTuneable getTuneable(String name) {
        return (ApplicationTuneable) tunables.get(name);
    }

    /**
     * Gets a certain viewables under this ApplicationGroupConfiguration
     * @param name String containing the name of the Viewable
     * @return The Viewable if found , null otherwise
     */
    public ApplicationViewable getViewable(String name) {
        return (ApplicationViewable) viewables.get(name);
    }

    /**
     * Gets a certain meter under this ApplicationGroupConfiguration
     * @param name String containing the name of the Meter
     * @return The meter if found , null otherwise
     */
    public ApplicationMeter getMeter(String name) {
        return (ApplicationMeter) meters.get(name);
    }

    /**
     * Get the Tunables of this ApplicationGroupConfiguration
     * @return a set of Tunable objects
     */
    public Set getTuneables() {
        return getSetOf(tunables);
    }

    /**
     * Get the Viewables of this ApplicationGroupConfiguration
     * @return a set of Viewable objects
     */
    public Set getViewables() {
        return getSetOf(viewables);
    }

    /**
     * Get the meters of this ApplicationGroupConfiguration
     * @return a set of Meter objects
     */
    public Set getMeters() {
        return getSetOf(meters);
    }

    /**
     * The copy goes into a TreeSet, so elements must be mutually comparable. Elements that compare
     * as equal collapse into one entry.
     */
    private Set getSetOf(Map elements) {

        Set returnedSet = (Set) Collections.synchronizedSet(new TreeSet());
        Iterator iter = elements.entrySet().iterator();
        Map.Entry entry;
        ApplicationElement elem;
        // Holding the map's lock keeps other threads from changing the map while it is iterated.
        synchronized (elements) {
            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                elem = (ApplicationElement) entry.getValue();
                returnedSet.add(elem);

            }
        }
        return returnedSet;

    }

    /**
     * Get the names of the packages under this ApplicationGroupConfiguration
     * @return string array containing the names
     */
    public String[] getPackagesNames() {
        return (String[]) packages.keySet().toArray(new String[0]);
    }

    /**
     * Get the names of the Tunables of this ApplicationGroupConfiguration
     * @return string array containing the names
     */
    public String[] getTuneablesNames() {
        return (String[]) tunables.keySet().toArray(new String[0]);
    }

    /**
     * Get the names of the Viewables under this ApplicationGroupConfiguration
     * @return string array containing the names
     */
    public String[] getViewableNames() {
        return (String[]) viewables.keySet().toArray(new String[0]);
    }

    /**
     * Get the names of the meters under this ApplicationGroupConfiguration
     * @return string array containing the names
     */
    public String[] getMeterNames() {
        return (String[]) meters.keySet().toArray(new String[0]);
    }

    /**
     * Get the names of the Application Elements [Packages, Tunables, Viewables, Counters and meters]
     * of this ApplicationGroupConfiguration
     * @return string array containing the names
     */
    public String[] getElementsNames() {
        return (String[]) elements.keySet().toArray(new String[0]);

    }

    /**
     * Get a certian application element under this ApplicationGroupConfiguration
     * @param name String containing the name of the element
     * @return the Application Element or null if its not found
     */
    public ApplicationElement getElement(String name) {
        return (ApplicationElement) elements.get(name);

    }

    /**
     * Get the Metrices of the counters under this ApplicationGroupConfiguration
     * @return string array containing the metrices
     */
    public String[] getCountersMetrices() {
        // The result is always 64 long, one entry per counter number, with null where no counter
        // is defined.
        String[] returnedArray = new String[counters.length];
        ApplicationCounter count = null;
        synchronized (counters) {
            for (int i = 0; i < returnedArray.length; i++) {
                count = ((ApplicationCounter) counters[i]);
                returnedArray[i] = (count == null) ? null : ApplicationCounter.METRICS[count.getMetric()];
            }
        }


        return returnedArray;
    }

    /**
     * Get a certain application package under this ApplicationGroupConfiguraiton
     * @param name String containing the name of the package
     * @return the Application Package or null if its not found
     */
    public ApplicationPackage getPackage(String name) {

        return (ApplicationPackage) packages.get(name);
    }

    /**
     * Get a certain application counter under this ApplicationGroupConfiguration
     * @param index Integer containing the indexof the counter
     * @return the Application Counter or null if its not found
     */
    public ApplicationCounter getCounter(int index) {
        // A negative index is not checked here and throws ArrayIndexOutOfBoundsException.
        if (counters.length <= index) return null;
        return (ApplicationCounter) counters[index];
    }

    /**
     * Get a certain application counter under this ApplicationGroupConfiguration
     * @param name String containing the name of the counter
     * @return the Application Counter or null if its not found
     */
    public ApplicationCounter getCounter(String name) {
        for (int i = 0; i < counters.length; i++)
            if (counters[i] != null && ((ApplicationCounter) counters[i]).getName().equals(name))
                return (ApplicationCounter) counters[i];
        return null;
    }

    /**
     * Get the Application Elements under this ApplicationGroupConfiguration which are required by the
     * filter
     * @param filter - the application lement filter or null for no filtering
     * @return a set of the application elements
     */
    public Set getApplicationElements(ApplicationElementFilter filter) {
        // Elements are collected from the packages, tunables, viewables and meters maps and from
        // the counters array. Since it is a TreeSet, elements that compare as equal across kinds
        // appear only once.
        Set returnedSet = (Set) Collections.synchronizedSet(new TreeSet());
        Iterator iter = packages.entrySet().iterator();
        Map.Entry entry;
        ApplicationElement elem;
        synchronized (packages) {
            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                elem = (ApplicationElement) entry.getValue();
                if ((filter == null) ||
                    (filter != null && filter.accept(elem)))
                    returnedSet.add(elem);
            }
        }
        iter = tunables.entrySet().iterator();
        synchronized (tunables) {
            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                elem = (ApplicationElement) entry.getValue();
                if ((filter == null) ||
                    (filter != null && filter.accept(elem)))
                    returnedSet.add(elem);
            }
        }
        iter = viewables.entrySet().iterator();
        synchronized (viewables) {
            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                elem = (ApplicationElement) entry.getValue();
                if ((filter == null) ||
                    (filter != null && filter.accept(elem)))
                    returnedSet.add(elem);
            }
        }
        iter = meters.entrySet().iterator();
        synchronized (meters) {
            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                elem = (ApplicationElement) entry.getValue();
                if ((filter == null) ||
                    (filter != null && filter.accept(elem)))
                    returnedSet.add(elem);
            }
        }
        // The counters array is read without a lock; it is written only during initialize.
        for (int i = 0; i < counters.length; i++) {
            elem = (ApplicationElement) counters[i];
            if (elem != null && (filter == null || filter.accept(elem)))
                returnedSet.add(elem);
        }
        return returnedSet;
    }

    /**
     * Creates a new ApplicationGroupConfiguration object from an InputSouce
     * @param src InputSource pointing to the XML Document
     * @param context to get from the SLI File. It may be any of the values in {@see ContextDescriptor}
     */
    public ApplicationGroupConfiguration(InputSource src, int context) throws IOException, SAXException {
        // The no-argument constructor must run first to create the maps and the array that
        // initialize fills.
        this();
        initialize(buildDocument(src), context);
    }

    /**
     * Creates a new ApplicationGroupConfiguration object from an InputStream
     * @param src InputStream to of the XML Document [SLI File]
     * @param context to get from the SLI File. It may be any of the values in {@see ContextDescriptor}
     */
    public ApplicationGroupConfiguration(InputStream src, int context) throws IOException, SAXException {
        this(new InputSource(src), context);
    }

    /**
     * Creates a new ApplicationGroupConfiguration object from a reader
     * @param src Reader pointing to the XML Document
     * @param context to get from the SLI File. It may be any of the values in {@see ContextDescriptor}
     */
    public ApplicationGroupConfiguration(Reader src, int context) throws IOException, SAXException {
        this(new InputSource(src), context);
    }

    /**
     * Creates a new ApplicationGroupConfiguration object from a String
     * @param src the String containing the XML document [SLI File file]
     * @param context to get from the SLI File. It may be any of the values in {@see ContextDescriptor}
     */
    public ApplicationGroupConfiguration(String src, int context) throws IOException, SAXException {
        this(new StringReader(src), context);
    }


    public String toDebugString() {
        Iterator iter;
        String debugString;
        debugString = "--------------------------------------\n" +
            "Application Group name:" + name + "\n" +
            "Application Group Help:" + help + "\n\n";

        Map.Entry entry;
        iter = packages.entrySet().iterator();
        synchronized (packages) {
            debugString += ("packages\n--------\n");
            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                debugString += ((ApplicationElement) entry.getValue()).toDebugString() + "\n";

            }
        }
        iter = tunables.entrySet().iterator();
        synchronized (tunables) {
            debugString += ("tunables\n--------\n");
            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                debugString += "Key : " + entry.getKey() + " " + ((ApplicationElement) entry.getValue()).toDebugString() + "\n";

            }
        }

        iter = viewables.entrySet().iterator();
        synchronized (viewables) {
            debugString += ("viewables\n--------\n");

            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                debugString += ((ApplicationElement) entry.getValue()).toDebugString() + "\n";

            }
        }
        return debugString;

    }

    /**
     * Every severity is escalated to an exception, so the document must be fully valid with no
     * warnings.
     */
    class XMLErrorHanlder implements ErrorHandler {
        public void warning(SAXParseException excp) throws SAXException {
            throw excp;
        }

        public void error(SAXParseException excp) throws SAXException {
            throw excp;
        }

        public void fatalError(SAXParseException excp) throws SAXException {
            throw excp;
        }
    }

    /**
     * Returns elements of the given configuration that this one lacks by name, or holds under a
     * different class.
     */
    public Set getMissingApplicationElements(ApplicationGroupConfiguration agConfig) {
        return getDeltaApplicationElements(agConfig, this);
    }

    /**
     * Returns elements of this configuration that the given one lacks by name, or holds under a
     * different class.
     */
    public Set getNewApplicationElements(ApplicationGroupConfiguration agConfig) {
        return getDeltaApplicationElements(this, agConfig);
    }

    private static Set getDeltaApplicationElements(ApplicationGroupConfiguration A, ApplicationGroupConfiguration B) {
        HashSet result = new HashSet();
        Iterator iter = A.getApplicationElements(null).iterator();
        while (iter.hasNext()) {
            ApplicationElement elem1 = (ApplicationElement) iter.next();
            ApplicationElement elem2 = B.getElement(elem1.getName());
            // An element with the same name but another class counts as absent.
            if (elem2 == null || elem2.getClass() != elem1.getClass()) {
                result.add(elem1);
            }
        }
        return result;
    }


    /**
     * Each result entry is a pair {element here, element of the same name there}. The second item
     * is null when the other configuration lacks the name. Arrays use identity equality, so no two
     * pairs are ever merged.
     */
    public Set getChangedApplicationElements(ApplicationGroupConfiguration agConfig) {
        HashSet result = new HashSet();
        Iterator iter = getApplicationElements(null).iterator();
        while (iter.hasNext()) {
            ApplicationElement[] elems = new ApplicationElement[2];
            elems[0] = (ApplicationElement) iter.next();
            elems[1] = agConfig.getElement(elems[0].getName());
            if (!elems[0].equals(elems[1])) result.add(elems);
        }
        return result;
    }

    /**
     * True only if the given configuration has nothing absent from this one and this one has
     * nothing that differs from it.
     */
    public boolean contains(ApplicationGroupConfiguration agConfig) {
        Set s = getMissingApplicationElements(agConfig);
        if (s.size() != 0) return false;
        s = getChangedApplicationElements(agConfig);
        Iterator iter = s.iterator();
        while (iter.hasNext())
            if (((ApplicationElement[]) iter.next())[1] != null) return false;
        return true;
    }

    public static void main(String[] args) throws Exception {
    }
}
