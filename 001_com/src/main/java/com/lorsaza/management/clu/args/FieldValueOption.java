/*
 * Parses a comma separated option value of name=value entries into one FieldNameValue whose two
 * lists run in parallel, index i of nameList pairing with index i of valueList. parseValue lets
 * the parent split the text, passes each piece to parseFieldValue, then rejects a result with no
 * names.
 */
package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FieldValueOption extends SeparatedValuesOption {
    /**
       This class holds the field name and value pairs.
    */
    static public class FieldNameValue {
        public String toString() {
            return super.toString();
        }

        /**
         * Grows in step with valueList, since parseFieldValue adds to both together.
         */
        public ArrayList nameList; // list of field names
        public ArrayList valueList; // list of field values

        public FieldNameValue() {
            nameList = new ArrayList();
            valueList = new ArrayList();
        }
    }

    public String toString() {
        return super.toString();
    }

    public FieldValueOption(String longForm) {
        this(null, longForm);
    }

    public FieldValueOption(String shortForm, String longForm) {
        super(shortForm, longForm, ',');
    }

    protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        List list = (List) super.parseValue(arg, locale);
        Iterator iter = list.iterator();
        FieldNameValue result = new FieldNameValue();
        // loop over all field = value tuples
        while (iter.hasNext()) {
            FieldValueOption.parseFieldValue(result, (String) iter.next(), this);
        }
        // Input that yields no entries is rejected with the plain jargs exception.
        if (result.nameList.size() == 0) throw new CmdLineParser.IllegalOptionValueException(this, arg);
        if (result.nameList.size() != result.valueList.size()) throw new CmdLineParser.IllegalOptionValueException(this, arg);
        return result;
    }

    public static void parseFieldValue(FieldNameValue result, String arg, CmdLineParser.Option opt) throws CmdLineParser.IllegalOptionValueException {
        try {
            // Splits at the first '=' only, so "a=x=y" gives name "a" and value "x=y", and "a="
            // gives an empty value. With no '=', the index is -1 and substring throws; the catch
            // below turns that, and the empty-name exception too, into one message.
            int separatorIndex = arg.indexOf('=');
            String name = arg.substring(0, separatorIndex);
            if ((name == null) || (name.length() == 0)) throw new FreeTextOptionException(opt, "malformed field value parameter (" + arg + ')');
            String value = arg.substring(separatorIndex + 1);
            result.nameList.add(name);
            result.valueList.add(value);
        } catch (Exception ex) {
            throw new FreeTextOptionException(opt, "malformed field name value parameter (" + arg + ')');
        }
    }
}
