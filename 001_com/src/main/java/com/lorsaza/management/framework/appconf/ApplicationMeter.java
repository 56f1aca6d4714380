package com.lorsaza.management.framework.appconf;

import com.lorsaza.management.common.ArrayUtilities;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents a meter element.
 * Meter is modulator of the traffic flows, that may have committed rate
 * and peak rate constraints.
 */
public class ApplicationMeter extends ApplicationTuneable {
    private static final long serialVersionUID = 4367964694486663505L;


    public final static int ACCESS_TUNEABLE = 0;
    public final static int ACCESS_VIEWABLE = 1;
    public final static int ACCESS_WRITEABLE = 2;
    public final static int ACCESS_VARIABLE = 3;


    /**
     * Access type of this meter may be any of the following values
     * <ui>
     * <li>TUNEABLE</li>
     * <li>WRITEABLE</li>
     * <li>VIEWABLE</li>
     * <li>VARIABLE</li>
     * </ui>
     */
    protected int access;

    /**
     * The index of this meter in the element
     */
    protected int meterIndex;


    protected IntegerConstraintsDescriptor peakRateConstraints;
    protected IntegerConstraintsDescriptor committedRateConstraints;


    /**
     * Create a new Application Meter
     * @param root The parent top ApplicationGroupConfiguration object that holds this meter
     * @param meter The meter [variable] Node from SLI file
     */
    public ApplicationMeter(ApplicationGroupConfiguration root, Node meter) {
        super(root, meter);
    }


    /**
     * The superclass sets up the common fields before access, index and rate constraints are read.
     * Each constraints block is taken from the first matching descendant, or null if there is
     * none.
     */
    public void initialize(Node meter) {
        super.initialize(meter);
        initializeAccessAndIndex(meter);

        Element tmp = (Element) ((Element) meter).getElementsByTagName("peak_rate_constraints").item(0);
        peakRateConstraints = new IntegerConstraintsDescriptor(tmp);

        tmp = (Element) ((Element) meter).getElementsByTagName("committed_rate_constraints").item(0);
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
     * Not supported for meters; use checkPeakRateMeetsConstraints or
     * checkCommittedRateMeetsConstraints instead.
     * @param val the value
     */
    public void checkScalarValueMeetsConstraints(Object val) throws ValueDoesNotMeetConstraintsException {
        // A meter carries two rates, so one scalar check cannot apply; callers must check the
        // committed and peak rates separately.
        throw new UnsupportedOperationException("Can't check value for meter. Please use checkPeakRateMeetsConstraints or checkCommittedRateMeetsConstraints");
    }

    public void checkPeakRateMeetsConstraints(Object val) throws ValueDoesNotMeetConstraintsException {
        peakRateConstraints.checkValue(val);
    }


    public void checkCommittedRateMeetsConstraints(Object val) throws ValueDoesNotMeetConstraintsException {
        committedRateConstraints.checkValue(val);
    }


    /**
     * The meter_default_value element is required, or getFirstChild is called on null. Its
     * children are scanned for the first meter_spec or meter_array_spec. Both default and current
     * values are built separately, so they are distinct objects.
     */
    void initializeDefauleAndCurrentValues(Node variable) {
        // skip down to the meter_spec node
        Element tmp = (Element) ((Element) variable).getElementsByTagName("meter_default_value").item(0).getFirstChild();
        while (tmp != null) {
            if (tmp.getNodeName().equals("meter_array_spec")) {
                break;
            } else if (tmp.getNodeName().equals("meter_spec")) {
                break;
            }
            // Casting each sibling to Element assumes whitespace text nodes were dropped; a text
            // sibling throws ClassCastException.
            tmp = (Element) tmp.getNextSibling();
        }
        if (tmp == null) {
            throw new RuntimeException("Could not find meter specification nodes");
        }
        defaultValue = createDefaultValue(tmp);
        currentValue = createDefaultValue(tmp);

    }


    void initializeTypeAndSize(Node variable) {
        properties.put("type", "meter");
        // -1 marks that a meter has no fixed type size.
        typeSize = -1;
    }

    void initializeAccessAndIndex(Node variable) {
        //read the access:
        String value = ((Element) variable).getAttribute("access");
        // Matching is exact and case-sensitive; any other value, including a missing attribute,
        // throws.
        if (value.equals("TUNABLE"))
            access = ACCESS_TUNEABLE;
        else if (value.equals("VIEWABLE"))
            access = ACCESS_VIEWABLE;
        else if (value.equals("WRITEABLE"))
            access = ACCESS_WRITEABLE;
        else if (value.equals("VARIABLE"))
            access = ACCESS_VARIABLE;
        else throw new RuntimeException("Could not match access");

        //read meter index
        value = ((Element) variable).getAttribute("meter_index");
        // A missing or non-numeric meter_index throws NumberFormatException.
        meterIndex = Integer.parseInt(value);


    }


    /**
     * Creates a default value
     * @param root root node of xml Element representing this variable
     * @return default value of the meter
     */
    protected Object createDefaultValue(Element root) {
        String val = "";
        if (root.getNodeName().equals("meter_spec")) return createBasicValue(root);
        //root has which type of children?
        else if (root.getNodeName().equals("meter_array_spec")) {
            Vector vals = new java.util.Vector();
            /*skip down to the first child that is:
             *either a dimensions tag or the first meter tag
             */
            Element tmp = (Element) root.getFirstChild();
            // An optional leading dimensions child is skipped. Each remaining child is a
            // meter_spec or a nested meter_array_spec, which gives nested Vectors for
            // multi-dimensional arrays.
            if (tmp.getNodeName().equals("dimensions")) {
                tmp = (Element) tmp.getNextSibling();
            }
            //now tmp is a node like that of the root just compute the children:
            for (; tmp != null; tmp = (Element) tmp.getNextSibling()) {
                vals.addElement(createDefaultValue(tmp));
            }
            return vals;
        } else throw new RuntimeException("wrong xml node names for creating a default value: " + root.getNodeName()); //this should never happen
    }

    public String toDebugString() {

        return super.toDebugString();
    }

    /**
     * Creates a basic value (could be used for array elements)
     */
    public Object createBasicValue(String val) {
        return new MeterValueDescriptor(val);
    }

    /**
     * Creates a basic value (could be used for array elements)
     */
    protected Object createBasicValue(long cir, long pir) {
        return new MeterValueDescriptor(cir, pir);
    }

    protected Object createBasicValue(Node meter_spec) {
        if (meter_spec.getNodeName().equals("meter_spec")) {
            Element tmp = (Element) meter_spec.getFirstChild();
            // Children are expected in strict order, committed_rate then peak_rate, each with
            // numeric text. For example, 1000 followed by 2000 gives cir=1000 and pir=2000.
            if (tmp.getTagName().equals("committed_rate")) {
                String committedRateText = tmp.getFirstChild().getNodeValue();
                long cir = Long.parseLong(committedRateText);
                tmp = (Element) tmp.getNextSibling();
                if (tmp.getTagName().equals("peak_rate")) {
                    String peakRateText = tmp.getFirstChild().getNodeValue();
                    long pir = Long.parseLong(peakRateText);
                    return createBasicValue(cir, pir);
                } else throw new RuntimeException("Illegal meter default value structure can't find peak_rate");
            } else throw new RuntimeException("Illegal meter default value structure can't find committed_rate");
        } else throw new RuntimeException("Illegal meter default value structure can't find meter_spec");
    }


    /**
     * Compares two objects for equality.
     * @return <code>true</code> if and only if the suppllied object is a reference to
     * a ApplicationMeter object with identical access, index and rate constraints
     * <code>false</code> otherwise.
     */
    public boolean equals(Object obj) {
        // The superclass comparison runs first, then access, index and both constraint descriptors
        // must match.
        if (obj == null || !(obj instanceof ApplicationMeter)) return false;
        if (!super.equals(obj)) return false;
        ApplicationMeter other = (ApplicationMeter) obj;
        if (access != other.access) return false;
        if (meterIndex != other.meterIndex) return false;
        if (!ArrayUtilities.compare(peakRateConstraints, other.peakRateConstraints)) return false;
        if (!ArrayUtilities.compare(committedRateConstraints, other.committedRateConstraints)) return false;
        return true;

    }


}
