/*
 * Meter entries of the application group XML, built by the group configuration for each "meter"
 * node and kept only when their context is 0 or matches the group's. Beyond the tunable fields,
 * initialize reads an access code, a meter index and two integer constraint descriptors, one for
 * peak rate and one for committed rate. Default and current values are MeterValueDescriptor
 * objects holding a committed and a peak rate, or Vectors of them, possibly nested, for array
 * specs. Value checks go through the two rate descriptors, and equals adds the meter fields to the
 * superclass comparison.
 */
package com.lorsaza.apps.framework.appconf;

import com.lorsaza.management.common.ArrayUtilities;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Tuneable meters. Meters may have rules at tunable level, as well as values.
 */
public class ApplicationMeter extends ApplicationTuneable {
    
    /**
     * Codes stored in access by initializeAccessAndIndex: "TUNABLE" gives 0, "VIEWABLE" 1,
     * "WRITEABLE" 2 and "VARIABLE" 3.
     */
    public static final int ACCESS_TUNEABLE = 0;
    public static final int ACCESS_VIEWABLE = 1;
    public static final int ACCESS_WRITEABLE = 2;
    public static final int ACCESS_VARIABLE = 3;
    
    protected int access;
    /**
     * Parsed with Integer.parseInt from the "meter_index" attribute, so a missing or non-numeric
     * attribute throws NumberFormatException while the meter is being built.
     */
    protected int meterIndex;
    
    protected IntegerConstraintsDescriptor peakRateConstraints,
            committedRateConstraints;
    
    public ApplicationMeter(ApplicationGroupConfiguration root, Node meter) {
        super(root, meter);
    }
    
    public void initialize(Node meter) {
        super.initialize(meter); // call parent explicitly
        
        // Runs after the superclass has processed the node; an unknown access value aborts
        // initialization before any constraints are read.
        initializeAccessAndIndex(meter);
        
        // peak rate, committed rate
        Element tmp = (Element) ((Element) meter)
                .getElementsByTagName("peak_rate_constraints").item(0);
        // getElementsByTagName searches all descendants, not only direct children, and item(0)
        // takes the first match in document order.
        peakRateConstraints = new IntegerConstraintsDescriptor(tmp);
        
        tmp = (Element) ((Element) meter).getElementsByTagName(
                "committed_rate_constraints").item(0);
        committedRateConstraints = new IntegerConstraintsDescriptor(tmp);
    }
    
    public int getAccess() {
        return access;
    }
    
    public int getIndex() {
        return meterIndex;
    }
    
    public IntegerConstraintsDescriptor getPeakRateConstraints() {
        return peakRateConstraints;
    }
    
    public IntegerConstraintsDescriptor getCommittedRateConstraints() {
        return committedRateConstraints;
    }
    
    /**
     * Not supported for meters; always throws. Use
     * checkPeakRateMeetsConstraints or checkCommittedRateMeetsConstraints.
     */
    public void checkScalarValueMeetsConstraints(Object val) {
        throw new UnsupportedOperationException(
                "Can't check value for meter. Please use checkPeakRateMeetsConstraints or checkCommittedRateMeetsConstraints");
    }
    
    public void checkPeakRateMeetsConstraints(Object val)
    throws ValueDoesNotMeetConstraintsException {
        // The descriptor decides the range and throws ValueDoesNotMeetConstraintsException when it
        // rejects the value; the committed rate is checked the same way by its own descriptor.
        peakRateConstraints.checkValue(val);
    }
    
    public void checkCommittedRateMeetsConstraints(Object val)
    throws ValueDoesNotMeetConstraintsException {
        committedRateConstraints.checkValue(val);
    }
    
    void initializeDefauleAndCurrentValues(Node meter) {
        // find the first meter_spec or meter_array_spec child of meter_default_value
        Element tmp = (Element) ((Element) meter).getElementsByTagName(
                "meter_default_value").item(0).getFirstChild();
        
        while (tmp != null && (!tmp.getNodeName().equals("meter_array_spec"))
        && (!tmp.getNodeName().equals("meter_spec"))) {
            // Skips any child until the first meter_spec or meter_array_spec; running out of
            // siblings leaves tmp null and triggers the exception below.
            tmp = (Element) tmp.getNextSibling();
        }
        
        // failed to init properly ?
        if (tmp == null)
            throw new RuntimeException("Could not find meter specification nodes");
        
        defaultValue = createDefaultValue(tmp);
        // Parsing the spec a second time instead of reusing defaultValue gives the current value
        // its own objects, so later changes to it do not alter the default.
        currentValue = createDefaultValue(tmp);
    }
    
    void initializeTypeAndSize(Node variable) {
        // Object type is meter.
        properties.put("type", "meter");
        // Every meter gets typeSize -1 and type "meter"; nothing about size is read from the node.
        typeSize = -1;
    }
    
    void initializeAccessAndIndex(Node variable) {
        String value = ((Element) variable).getAttribute("access");
        if (value.equals("TUNABLE")) {
            access = ACCESS_TUNEABLE;
        } else if (value.equals("VIEWABLE")) {
            access = ACCESS_VIEWABLE;
        } else if (value.equals("WRITEABLE")) {
            access = ACCESS_WRITEABLE;
        } else if (value.equals("VARIABLE")) {
            access = ACCESS_VARIABLE;
        } else {
            // Any other access string, including an empty one, is rejected here.
            throw new RuntimeException("Could not match access");
        }
        
        // get the index
        value = ((Element) variable).getAttribute("meter_index");
        meterIndex = Integer.parseInt(value);
    }
    
    /**
     * @see ApplicationTuneable#createDefaultValue(Element)
     */
    protected Object createDefaultValue(Element root) {
        
        // Recursive: a meter_spec gives one MeterValueDescriptor, and a meter_array_spec gives a
        // Vector of its children's values. For example, an array spec holding dimensions followed
        // by two meter_spec children yields a Vector of two descriptors, and an array spec nested
        // inside another becomes a Vector inside the Vector.
        if (root.getNodeName().equals("meter_spec")) {
            return createBasicValue(root);
        } else if (root.getNodeName().equals("meter_array_spec")) {
            // This may be a dynamic array or a range array, but in either
            // case, we parse the children of it and return a Vector
            Vector vals = new Vector();
            Element tmp = (Element) root.getFirstChild();
            // Skip the dimensions node if it exists.
            if (tmp.getNodeName().equals("dimensions")) {
                tmp = (Element) tmp.getNextSibling();
            }
            while (tmp != null) {
                // may be either meter_spec, or meter_array_spec
                vals.addElement(createDefaultValue(tmp));
                tmp = (Element) tmp.getNextSibling();
            }
            
            return vals;
        } else {
            throw new RuntimeException(
                    "wrong xml node names for creating a default value: "
                    + root.getNodeName());
        }
    }
    
    public String toDebugString() {
        return super.toDebugString();
    }
    
    public Object createBasicValue(String value) {
        // Parsing of the string form is left to the MeterValueDescriptor constructor.
        return new MeterValueDescriptor(value);
    }
    
    protected Object createBasicValue(long committedRate, long peakRate) {
        return new MeterValueDescriptor(committedRate, peakRate);
    }
    
    protected Object createBasicValue(Node meterSpec) {
        // Create new MeterValueDescriptor
        if (meterSpec.getNodeName().equals("meter_spec")) {
            // Requires two children: committed_rate then peak_rate
            Element tmp = (Element) ((Element) meterSpec).getFirstChild();
            // The first child must be committed_rate and its next sibling peak_rate, each holding
            // a long in its text. For example, 1000 and 2000 become MeterValueDescriptor(1000,
            // 2000), with the committed rate first.
            if (tmp.getTagName().equals("committed_rate")) {
                String committedRateText = tmp.getFirstChild().getNodeValue();
                long cir = Long.parseLong(committedRateText);
                tmp = (Element) tmp.getNextSibling();
                if (tmp.getTagName().equals("peak_rate")) {
                    String peakRateText = tmp.getFirstChild().getNodeValue();
                    long pir = Long.parseLong(peakRateText);
                    return createBasicValue(cir, pir);
                } else {
                    throw new RuntimeException(
                            "Illegal meter default value structure can't find peak_rate");
                }
            } else {
                throw new RuntimeException(
                        "Illegal meter default value structure can't find committed_rate");
            }
        } else {
            throw new RuntimeException(
                    "Illegal meter default value structure can't find meter_spec");
        }
    }
    
    public boolean equals(Object obj) {
        // first of checks:
        if (obj == null || !(obj instanceof ApplicationMeter))
            return false;
        
        // super's test:
        if (!super.equals(obj))
            return false;
        
        // my variables:
        ApplicationMeter other = (ApplicationMeter) obj;
        
        // Both meters must also share the access code, the meter index and both constraint
        // descriptors, compared through ArrayUtilities.compare.
        if (access != other.access)
            return false;
        
        if (meterIndex != other.meterIndex)
            return false;
        
        if (!ArrayUtilities
                .compare(peakRateConstraints, other.peakRateConstraints))
            return false;
        
        if (!ArrayUtilities.compare(committedRateConstraints,
                other.committedRateConstraints))
            return false;
        
        return true;
    }
}
