/*
 * Writes and reads single named values as an element of the form <name><v>text</v></name>, with
 * overloads that turn booleans, numbers, CoS, TimeFrame and RuleFrame values into text on the way
 * out and back on the way in. Every typed parse method goes through parseStringValue, which fills
 * a throwaway STRING_TYPE instance via the static parseValue. parseListValue instead wraps a
 * caller-supplied PrimitiveList in an ARRAY_LIST_TYPE instance and hands that to the Formatter.
 * Instances come only from the private factories and keep a type code beside the value.
 * formatValue and parseValue must stay in step, since parsing consumes exactly the tags that
 * formatting writes.
 */
package com.lorsaza.apps.engage.management;

import com.lorsaza.apps.engage.common.ArrayElement;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.policy.CoS;
import com.lorsaza.apps.engage.policy.RuleFrame;
import com.lorsaza.apps.engage.policy.TimeFrame;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

import org.apache.log4j.Category;

/**
    A wrapper class which lets a single value (held as a
    <code>String</code>) or a <code>PrimitiveList</code> be
    formatted and parsed through the <code>Formattable</code>
    interface.
    <p>
    <code>compareTo()</code> may call <code>compareTo()</code> on the
    internal value if it implements <code>Comparable</code> (i.e.
    String). <code>Boolean</code> is not <code>Comparable</code> but
    equality is trivial. Objects of different internal types never
    compare as equal.

 */
public class BasicObject
        extends ArrayElement
        implements Serializable, Formattable {

    /**
     * Booleans are written as the text "true" or "false", which parseBooleanValue reads back.
     */
    public static void formatValue(
            PrintStream out, boolean value, String name) {
        formatValue(out, String.valueOf(value), name);
    }

    /**
     * Writes value.toString(); parseCosValue reads this text back through CoS.getCoS.
     */
    public static void formatValue(
            PrintStream out, CoS value, String name) {
        formatValue(out, value.toString(), name);
    }

    public static void formatValue(PrintStream out,
                                   float value,
                                   String name) {
        formatValue(out, String.valueOf(value), name);
    }

    /**
     * Unlike the String overload, the list's own toStream writes the body between the <v> tags,
     * and nothing is escaped here.
     */
    public static void formatValue(PrintStream out,
                                   Formatter f,
                                   PrimitiveList array,
                                   String name) {
        out.print("<" + name + ">" + "<v>");
        array.toStream(out, f);
        out.print("</v></" + name + ">");
    }

    public static void formatValue(PrintStream out,
                                   long value,
                                   String name) {
        formatValue(out, String.valueOf(value), name);
    }

    /**
     * All scalar overloads end here. Example: formatValue(out, 42L, "port") prints
     * <port><v>42</v></port> with no newline after it.
     */
    public static void formatValue(PrintStream out,
                                   String value,
                                   String name) {
        out.print(createValueString(name, value));
    }

    public static void formatValue(PrintStream out,
                                   TimeFrame value,
                                   String name) {
        formatValue(out, value.toString(), name);
    }

    public static void formatValue(PrintStream out, RuleFrame value, String name) {
        formatValue(out, value.toString(), name);
    }

    /**
     * Boolean.valueOf yields true only for "true" in any letter case; any other text, including an
     * empty value, gives false rather than an error.
     */
    public static boolean parseBooleanValue(BufferedReader in, Formatter f, String name) throws ImportExportException {
        String b = parseStringValue(in, f, name);
        return Boolean.valueOf(b).booleanValue();
    }

    /**
     * Text that is not a number or lies outside -128..127 throws NumberFormatException, which is
     * not wrapped in ImportExportException.
     */
    public static byte parseByteValue(
            BufferedReader in, Formatter f, String name)
            throws NumberFormatException, ImportExportException {
        return Byte.parseByte(parseStringValue(in, f, name));
    }

    /**
     * A name that CoS.getCoS cannot find is logged and rethrown as ImportExportException carrying
     * only its message.
     */
    public static CoS parseCosValue(
            BufferedReader in, Formatter f, String name)
            throws ImportExportException {
        try {
            return CoS.getCoS(parseStringValue(in, f, name));
        } catch (ItemNotFoundException xpt) {
            logcat.error(xpt.getMessage(), xpt);
            throw new ImportExportException(xpt.getMessage());
        }
    }

    public static float parseFloatValue(
            BufferedReader in, Formatter f, String name)
            throws NumberFormatException, ImportExportException {
        return Float.parseFloat(parseStringValue(in, f, name));
    }

    public static int parseIntValue(
            BufferedReader in, Formatter f, String name)
            throws NumberFormatException, ImportExportException {
        return Integer.parseInt(parseStringValue(
                in, f, name));
    }

    /**
     * The wrapper is local and then dropped, so results are read from the caller's primitiveList
     * reference; the formatter receives the wrapper as the Formattable to fill under name.
     */
    public static void parseListValue(PrimitiveList primitiveList, BufferedReader in, Formatter f, String name) throws ImportExportException {
        BasicObject boList = createBoList();
        boList.setValue(primitiveList);
        f.parse(in, boList, name);
    }

    public static long parseLongValue(BufferedReader in, Formatter f, String name) throws NumberFormatException, ImportExportException {
        return Long.parseLong(parseStringValue(in, f, name));
    }

    public static short parseShortValue(
            BufferedReader in, Formatter f, String name)
            throws NumberFormatException, ImportExportException {
        return Short.parseShort(parseStringValue(in, f, name));
    }

    /**
     * A fresh STRING_TYPE holder starts at "" and parseValue overwrites it with the text found
     * between <v> and </v>.
     */
    public static String parseStringValue(
            BufferedReader in, Formatter f, String name)
            throws ImportExportException {
        BasicObject boStr = createBoString();
        parseValue(in, f, name, boStr);
        return boStr.stringValue();
    }

    /**
     * Unlike parseCosValue, the rethrown exception carries xpt.toString(), so its message also
     * names the exception class.
     */
    public static TimeFrame parseTimeFrameValue(BufferedReader in,
                                                Formatter f,
                                                String name)
            throws ImportExportException {
        try {
            return TimeFrame.getTimeFrame(
                    parseStringValue(in, f, name));
        } catch (ItemNotFoundException xpt) {
            logcat.error(xpt.getMessage(), xpt);
            throw new ImportExportException(xpt.toString());
        }
    }

    public static RuleFrame parseRuleFrameValue(BufferedReader in,
                                                Formatter f,
                                                String name)
            throws ImportExportException {
        try {
            return RuleFrame.getTimeFrame(
                    parseStringValue(in, f, name));
        } catch (ItemNotFoundException xpt) {
            logcat.error(xpt.getMessage(), xpt);
            throw new ImportExportException(xpt.toString());
        }
    }

    /**
     * For internal use only
     */
    private final static BasicObject createBoList() {
        // The value starts as null; parseListValue sets the list through setValue straight after,
        // and fromStream throws NullPointerException if it is still null.
        return new BasicObject(null, ARRAY_LIST_TYPE);
    }

    /**
     * For internal use only
     */
    private final static BasicObject createBoString() {
        return new BasicObject("", STRING_TYPE);
    }

    /**
     * value must be non-null, since toString is called on it.
     */
    private static String createValueString(String name, Object value) {
        return "<" + name + ">" +
                "<v>" +
                XMLFormatter.escape(value.toString()) +
                "</v></" + name + ">";
    }

    /**
     * Consumes the tags createValueString writes, in the same order, so a change to the layout
     * must be made in both. f must be an XMLFormatter or the cast throws. The value text is read
     * up to the first '<', which is the start of </v>. Formats below 20.0 carry an extra <t>
     * element after the opening tag, which is read and dropped.
     */
    private static void parseValue(BufferedReader in, Formatter f, String name, BasicObject p) throws ImportExportException {
        XMLFormatter xmlf = (XMLFormatter) f;
        xmlf.consumeString(in, "<" + name + ">");
        // older formats carry a type tag <t>
        if (xmlf.getPqbFormat() < 20.0F) {
            xmlf.readElement(in, "t");
        }
        xmlf.consumeString(in, "<v>");
        p.setInternalValue(xmlf.readUntil(in, (int) '<').toString());
        xmlf.consumeString(in, "</v>");
        xmlf.consumeString(in, "</" + name + ">");
    }

    /**
     * These codes are stored in internalType, and compareTo treats objects with differing codes as
     * unequal.
     */
    private final static byte ARRAY_LIST_TYPE = 8;
    private final static byte BOOLEAN_TYPE = 1;
    private final static byte STRING_TYPE = 5;
    private Object internalValue;

    /**
     * -1 means no type until the constructor sets one.
     */
    private byte internalType = -1;
    private static final Category logcat
            = Category.getInstance(BasicObject.class);

    /**
     * Creates a new <code>BasicObject</code> instance.
     * For internal use only
     */
    private BasicObject(Object val, byte type) {
        setInternalType(type);
        setInternalValue(val);
    }

    /**
     * Cloning is refused with UnsupportedOperationException.
     */
    public Object clone() {
        throw new UnsupportedOperationException();
    }

    /**
     * Differing type codes give -1. Otherwise a Comparable value decides, e.g. "abc" against "abd"
     * gives a negative number. Booleans give 0 when equal and -1 otherwise, and any other value
     * gives -1. obj must be a BasicObject or the cast throws.
     */
    public int compareTo(Object obj) {
        BasicObject p = (BasicObject) obj;
        if (getInternalType() != p.getInternalType()) {
            return -1;
        }
        if (this.getInternalValue() instanceof Comparable) {
            return ((Comparable) this.getInternalValue()).compareTo(
                            p.getInternalValue());
        }
        switch (getInternalType()) {
            case BOOLEAN_TYPE:
                return (((Boolean) getInternalValue()).booleanValue() ==
                                ((Boolean) p.getInternalValue()).booleanValue()) ? 0 : -1;
        }
        return -1;
    }

    /**
     * Populate this object with the values stored in a formatted
     * stream. If this BasicObject is of the List type, then the
     * internal PrimitiveList will be populated; otherwise the
     * string value is read into this object.
     */
    public void fromStream(BufferedReader in, Formatter f)
            throws ImportExportException {
        f.readChildSeparator(in);
        XMLFormatter xmlf = (XMLFormatter) f;
        // older formats carry a type tag <t>
        if (xmlf.getPqbFormat() < 20.0F) {
            xmlf.readElement(in, "t");
        }
        // The scalar path reads a nested element named v, so the stream must hold
        // <v><v>text</v></v> after the separator. A list is parsed under the name v into the
        // PrimitiveList this object already holds.
        if (getInternalType() != ARRAY_LIST_TYPE)
            parseValue(in, f, "v");
        else {
            if (getInternalValue() == null)
                throw new NullPointerException();
            f.parse(in, (PrimitiveList) getInternalValue(), "v");
        }
    }

    /**
     * Instances cannot write themselves; output goes through the static formatValue methods.
     */
    public void toStream(PrintStream out, Formatter f) {
        throw new UnsupportedOperationException();
    }

    public String toString() {
        // getClass is called on the value, so a holder whose value is still null throws
        // NullPointerException.
        return "[type=" + getInternalType() + ",class=" +
                getInternalValue().getClass().getName() +
                ",value=" + getInternalValue() + "]";
    }

    private byte getInternalType() {
        return internalType;
    }

    private Object getInternalValue() {
        return internalValue;
    }

    private void parseValue(BufferedReader in, Formatter f, String name) throws ImportExportException {
        parseValue(in, f, name, this);
    }

    private void setInternalType(byte b) {
        internalType = b;
    }

    private void setInternalValue(Object val) {
        internalValue = val;
    }

    /**
     * Sets the type of this object to ArrayList and sets the
     * internal object. The new list must be created elsewhere.
     */
    private void setValue(PrimitiveList l) throws IllegalArgumentException {
        // The reference is stored as given, not copied, so parsing into this object fills the
        // caller's list.
        setInternalType(ARRAY_LIST_TYPE);
        setInternalValue(l);
    }

    private String stringValue() {
        // Only string holders may call this; a list value throws ClassCastException.
        return (String) getInternalValue();
    }
}// BasicObject
