/*
 * Converts subscriber templates to and from CSV rows, with the layout read from a configuration
 * property that defaults to just "index". init first sets config and then calls parseFieldNames.
 * That method maps the index column, plus each column starting with "tuneable" and one separator
 * character, to a name, a position, a type and an optional "=default". init then loads fixed
 * tuneables from keys under a configuration prefix. Encoding writes the index and each tuneable
 * value; decoding validates each tuneable cell against its type, fills in defaults, builds the
 * template, adds the fixed tuneables and returns it as a single-element iterator. The four
 * tuneable arrays are parallel and indexed together.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.smm.SubscriberProperty;
import com.lorsaza.management.smm.SubscriberTemplate;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MainSubscriberTemplateEncoderDecoderImpl implements MainSubscriberTemplateEncoderDecoder {
	@Override
	public String toString()
	{
		return super.toString();
	}
	
	public void init(Configuration _config) throws MissConfigurationException {
		config = _config;
		// config must be assigned before parseFieldNames, because that method reads each
		// tuneable's type through the config field.
		parseFieldNames(_config.getProperty(PNAME_FIELD_NAMES,DEFAULT_FIELD_NAMES));
		parseFixedTuneables(_config);

  }

  public final String[] csvLineFieldNames() {
    return fieldNames;
  }

  public String[] templateToCSVLineFields(SubscriberTemplate template) {
    String[] lineValues = new String[fieldNames.length];
    lineValues[indexIndex] = ""+template.getIndex();

    // Only the index and tuneable columns are written; positions of columns that parseFieldNames
    // ignored stay null.
    encodeTuneables(lineValues,template);

    return lineValues;
  }

  public void encodeTuneables(String[] _lineValues, SubscriberTemplate template)
  {
    if (tuneableNames != null) {
      String[] lineValues = _lineValues;
      for (int i = 0; i < tuneableNames.length; i++) {
        SubscriberProperty prop = template.getProperty(tuneableNames[i]);

        // Precedence is the template's property value, then the column default, then an empty
        // string.
        if (prop != null) {
          lineValues[tuneableIndices[i]] = prop.getValue().toString();
        } else if (tuneableDefaultValues[i]!=null) {
          lineValues[tuneableIndices[i]] = tuneableDefaultValues[i];
        } else {
          lineValues[tuneableIndices[i]] = "";
        }
      }
    }
  }

  public Iterator csvLineToTemplates(CSVLine line) throws ParseException {
    if (logcat.isDebugEnabled()) {
      logcat.debug("csvLineToTemplates: START line=" + line.toString());
    }
    // Element 0 holds the tuneable names and element 1 the matching properties, both in the same
    // order.
    Object[] tuns = extractTuneables(line);
    String[] tuneKeys = (String[]) tuns[0];
    SubscriberProperty[] tuneValues = (SubscriberProperty[])tuns[1];

    int templateIndex = 0;
		try {
			// A blank or non-numeric index cell is reported as a ParseException with the line
			// number.
			templateIndex = Integer.parseInt(extractIndex(line));
		} catch (NumberFormatException e) {
			throw new ParseException("could not create template index", line.getLineNumber(), e);
		}

    SubscriberTemplate t = createTemplateForImport(templateIndex,tuneKeys,tuneValues);

    if (logcat.isDebugEnabled()) {
      logcat.debug("csvLineToTemplates: END template=" + t.toString() + "\n---------");
    }
    // The single template is wrapped in SingleObjectIterator to satisfy the Iterator return type.
    return new SingleObjectIterator(t);
  }

  static SubscriberTemplate createTemplate(int index,
                                           String[] _tuneableNames,
                                           SubscriberProperty[] tuneValues) {
    SubscriberTemplate t = SubscriberTemplate.createSubscriberTemplate(index,
                                                                       _tuneableNames,
                                                                       tuneValues);
    return t;
  }

  SubscriberTemplate createTemplateForImport(int index,
                                             String[] _tuneableNames,
                                             SubscriberProperty[] tuneValues) {
    SubscriberTemplate t = createTemplate(index,_tuneableNames,tuneValues);

    // Fixed tuneables are set on every imported template after it has been built from the CSV
    // values.
    for (int i = 0; i < fixedTuneableNames.length; i++) {
      t.setProperty(fixedTuneableNames[i], fixedTuneableValues[i]);
    }

    return t;
  }

	protected String extractIndex(CSVLine line) {
		return line.get(indexIndex).trim();
	}

  protected Object[] extractTuneables(CSVLine line)
      throws ParseException {
    ArrayList tuns = new ArrayList();
    ArrayList keys = new ArrayList();

    for (int i = 0; i < tuneableNames.length; i++) {
      String val = null;
      // A column past the end of the row is skipped when it has no default; otherwise val stays
      // null and the default is filled in below.
      if (tuneableIndices[i] >= line.length()) {
        if (tuneableDefaultValues[i] == null) {
          continue;
        }
      }
      else {
        val = line.get(tuneableIndices[i]).trim();
      }

      try {
        // An empty cell takes the default. For example, field "tuneable.rate=5" with an empty cell
        // gives "5"; with no default the tuneable is left out entirely.
        if ( (val == null || val.length() == 0)) {
          if (tuneableDefaultValues[i] == null) {
            continue;
          }
          else {
            // default to default value
            val = tuneableDefaultValues[i];
          }
        }

        // A type-check failure or a conversion failure is wrapped as ParseException "illegal
        // value".
        tuneableTypes[i].checkValue(val);
        val = SubscriberProperty.convertToInt(val);
      }
      catch (Exception e) {
        throw new ParseException("illegal value", line.getLineNumber(), e);
      }

      tuns.add(new SubscriberProperty(val, true));
      keys.add(tuneableNames[i]);
    }

    return new Object[] {keys.toArray(new String[keys.size()]),
        tuns.toArray(new SubscriberProperty[tuns.size()])};
  }

  /**
   * For example, "index,tuneable.speed=10,foo" gives indexIndex=0, tuneable speed at column 1 with
   * default "10", and a warning that ignores foo. Tuneable order follows Hashtable enumeration,
   * not column order, but each entry keeps its column position.
   */
  void parseFieldNames(String fields) throws MissConfigurationException {
    logcat.debug("parseFieldNames START, fieldNames=" + fields);
    fieldNames = stringToArray(fields, false, ",");

    Hashtable table = new Hashtable();
    for (int i = 0; i < fieldNames.length; i++) {
      fieldNames[i] = fieldNames[i].trim();
      table.put(fieldNames[i], new Integer(i));
    }

    if (table.containsKey(FN_INDEX)) {
      indexIndex = ( (Integer) table.get(FN_INDEX)).intValue();
      table.remove(FN_INDEX);
    }
    else {
      throw new MissConfigurationException(PNAME_FIELD_NAMES, fields,
                                           "Index field must be defined");
    }

    Vector tuneables = new Vector();
    for (Enumeration _enum = table.keys(); _enum.hasMoreElements(); ) {
      String next = (String) _enum.nextElement();
      int index = ( (Integer) table.get(next)).intValue();
      if (next.startsWith(FN_TUNEABLE_PREFIX)) {
        // Drops the prefix plus one separator character, so "tuneable.speed=10" becomes
        // "speed=10".
        NameValuePair pair = new NameValuePair(next.
                                               substring(FN_TUNEABLE_PREFIX.
            length() + 1),
                                               new Integer(index));
        tuneables.addElement(pair);
      }
      else {
        logcat.warn("parseFieldNames: ignoring field [" + index +
                    "], could not parse \"" + next + "\".");
      }
    }

    tuneableNames = new String[tuneables.size()];
    tuneableIndices = new int[tuneables.size()];
    tuneableTypes = new TuneableType[tuneables.size()];
    tuneableDefaultValues = new String[tuneables.size()];
    NameValuePair pair = null;
    String[] nameAndDefault = null;
    String pnameTunableType = PNAME_TUNEABLE_TYPE;

    for (int i = 0; i < tuneableIndices.length; i++) {
      pair = (NameValuePair)tuneables.elementAt(i);
      nameAndDefault = extractNameAndDefault(pair.getName());
      tuneableNames[i] = nameAndDefault[0];
      tuneableIndices[i] = ( (Integer) pair.getValue()).intValue();
      // The type comes from the property "smm.ssu.maintemplatedecoder.tuneable.type.<name>"; an
      // absent property gives the any type and an unknown value throws.
      tuneableTypes[i] = createTuneableType(
          config.getProperty(pnameTunableType + '.' + tuneableNames[i]),
          pnameTunableType + '.' + tuneableNames[i]);
      tuneableDefaultValues[i] = nameAndDefault[1];
    }

    if (logcat.isDebugEnabled()) {
      StringBuffer buf = new StringBuffer();
      buf.append("index=");
      buf.append(indexIndex);
      buf.append(", tuneables=[");

      // The comma is appended after each entry except the last, producing "(a:1:type),(b:2:type)".
      for (int i = 0, tunableNamesLength = tuneableNames.length; i < tunableNamesLength;
           buf.append( (i != tunableNamesLength - 1) ? "," : ""), i++) {
        buf.append('(' + tuneableNames[i] + ':' + tuneableIndices[i] + ':' +
                   tuneableTypes[i].getTypeName() + ')');
      }
      buf.append(']');

      logcat.debug("parseFieldNames SUMMARY: " + buf.toString());
    }
  }

  /**
   * <p>Extracts name and default value from unparsedname </p>
   *
   * @param unparsedname
   *              name and default value
   * @return
   *              String[] name and default value
   */
  private static final String[] extractNameAndDefault(String unparsedname)
  {
    // The string is split at the last '=', and only when an '=' appears after the first character.
    // "a=b=c" gives name "a=b" and default "c"; "a=" gives default ""; "=x" stays a name with no
    // default.
    String[] result = { unparsedname, null };

    // If '=' is in unparsedname, then extract name and default value
    if (unparsedname.indexOf('=') > 0) {
      // Get index of name and default value
      int index = unparsedname.lastIndexOf('=');

      result[0]= unparsedname.substring(0, index);
      if(++index <= unparsedname.length()) result[1]= unparsedname.substring(index, unparsedname.length());
    }

    return result;
  }

  /**
   * Null gives a type that takes any value; only the exact strings "boolean" and "integer" are
   * recognised, and anything else raises MissConfigurationException naming the parameter.
   */
  TuneableType createTuneableType(String type, String paramname) throws
      MissConfigurationException {
    if (type == null) {
      return new TuneableTypeAny();
    }
    else if (type.equals(PVALUE_TUNEABLE_TYPE_BOOLEAN)) {
      return new TuneableTypeBoolean();
    }
    else if (type.equals(PVALUE_TUNEABLE_TYPE_INTEGER)) {
      return new TuneableTypeInteger();
    }

    throw new MissConfigurationException(paramname, type,
                                         "unknown tuneable type [" + type +
                                         "] should be '" +
                                         PVALUE_TUNEABLE_TYPE_BOOLEAN +
                                         "' or '" + PVALUE_TUNEABLE_TYPE_INTEGER
                                         + "'");
  }

  void parseFixedTuneables(Configuration _config) {
      // Each value is read with the full key before the name is shortened in place. For example,
      // "smm.ssu.maintemplatedecoder.tuneable.fixed.rate" becomes "rate".
      this.fixedTuneableNames = _config.getKeysThatStartWith(PNAME_FIXED_TUNEABLE);
      this.fixedTuneableValues = new SubscriberProperty[this.fixedTuneableNames.length];
      for (int i = 0; i < fixedTuneableNames.length; i++) {
          this.fixedTuneableValues[i] = new SubscriberProperty(_config.getProperty(fixedTuneableNames[i]), true);
          this.fixedTuneableNames[i] = fixedTuneableNames[i].substring(PNAME_FIXED_TUNEABLE.length()+1);
      }

      if (logcat.isDebugEnabled()) {
          String[] vals = new String[this.fixedTuneableValues.length];
          for (int i=0; i<this.fixedTuneableValues.length; i++) {
              vals[i] = this.fixedTuneableValues[i].toString();
          }
          logcat.debug("parseFixedTuneables:: fixedTuneableNames=["+ArrayUtilities.stringArrayToString(fixedTuneableNames, ",")+
                  "], fixedTuneableValues=["+ArrayUtilities.stringArrayToString(vals, ","));
      }
  }

  /**
   * Splits on the given delimiters, returning an empty array for null and dropping empty tokens.
   */
  static String[] stringToArray(String str, boolean lowcase, String delimiters) {
		if (str==null) return new String[0];
		
		StringTokenizer tokenizer = new StringTokenizer(str,delimiters);
		String[] result = new String[tokenizer.countTokens()];
		for (int i=0; i<result.length; i++) {
			result[i] = lowcase ? tokenizer.nextToken().toLowerCase() : tokenizer.nextToken();
		}

		return result;
	}

	/**
	 * Until init runs, the layout is only the index column at position 0 and there are no
	 * tuneables.
	 */
	String[] fieldNames = new String[] {FN_INDEX};
	Configuration config;

  int indexIndex = 0;
  String[] tuneableNames = new String[] {};
  int[] tuneableIndices = new int[] {};
  TuneableType[] tuneableTypes = new TuneableType[] {};
  String[] tuneableDefaultValues = new String[] {};

  String[] propertyNames = new String[] {};
  int[] propertyIndices = new int[] {};

    /**
     * Parallel arrays filled by parseFixedTuneables and applied in createTemplateForImport.
     */
    String[] fixedTuneableNames = new String[] {};
    SubscriberProperty[] fixedTuneableValues = new SubscriberProperty[] {};


  public static final String FN_INDEX    = "index";
  public static final String FN_TUNEABLE_PREFIX    = "tuneable";
  /**
   * Configuration key for the comma-separated column list; when it is absent, DEFAULT_FIELD_NAMES
   * is used.
   */
  public static final String PNAME_FIELD_NAMES = "smm.ssu.maintemplatedecoder.fields";
  public static final String PNAME_FIXED_TUNEABLE = "smm.ssu.maintemplatedecoder.tuneable.fixed";
  public static final String PNAME_TUNEABLE_TYPE = "smm.ssu.maintemplatedecoder.tuneable.type";
  public static final String PVALUE_TUNEABLE_TYPE_INTEGER = "integer";
  public static final String PVALUE_TUNEABLE_TYPE_BOOLEAN = "boolean";

	public static final String DEFAULT_FIELD_NAMES=FN_INDEX;

	private static Logger logcat = Logger.getLogger(MainSubscriberTemplateEncoderDecoderImpl.class);
}
