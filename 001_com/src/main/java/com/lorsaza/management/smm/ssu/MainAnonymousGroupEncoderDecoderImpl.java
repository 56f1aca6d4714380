/*
 * Converts anonymous groups to and from CSV rows, with the column positions kept in instance
 * fields that both directions share. init must run first: it fixes the layout from the built-in
 * field list, not from the configuration. Decoding reads a row in this order: name, then IP range,
 * then the optional template index, then the optional scmp name; it then builds the group through
 * createGroupForImport. The range is parsed as IPv6 only when it contains a colon and setIsSCE8k
 * has already set the static flag; otherwise it goes to the IPv4 parser.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.se.smm.SmmAgentMBean;
import com.lorsaza.management.smm.AnonymousGroup;
import com.lorsaza.management.smm.AnonymousGroupIllegalName;
import com.lorsaza.management.smm.AnonymousGroupName;

import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class MainAnonymousGroupEncoderDecoderImpl implements MainAnonymousGroupEncoderDecoder
{
	/**
	 * Stores the configuration but always parses DEFAULT_FIELD_NAMES, so the layout is name=0,
	 * range=1, templateIndex=2, scmpName=3. A MissConfigurationException could only come from
	 * parseFieldNames rejecting that list.
	 */
	public void init(Configuration config) throws MissConfigurationException {
		this.config = config;
		parseFieldNames(DEFAULT_FIELD_NAMES);
	}

	public String[] csvLineFieldNames()
	{
		// Returns the field array itself, not a copy; it is null until init has run.
		return fieldNames;
	}

	public String[] anonymousGroupToCSVLineFields(AnonymousGroup anonGroup)
	{
		// The array is sized to the configured field count and each value is written at the
		// position parseFieldNames recorded for it.
		String[] lineValues = new String[fieldNames.length];
		// String concatenation turns a null name or range into the text "null" rather than
		// failing.
		lineValues[nameIndex] = ""+anonGroup.getName();
		lineValues[rangeIndex] = ""+anonGroup.getIpRange();
		
		lineValues[templateIndexIndex] = ""+anonGroup.getTemplateIndex();
		lineValues[scmpNameIndex] = anonGroup.getScmpName();

		return lineValues;
	}

	/**
	 * Static, so one instance calling setIsSCE8k changes IPv6 parsing for every instance; it stays
	 * false until then.
	 */
	private static boolean isSce8k = false;
	public void setIsSCE8k() {
		isSce8k = SmmAgentMBean.isSCE8k();
	}

	public AnonymousGroup csvLineToAnonymousGroup(CSVLine line) throws ParseException
	{
		if (logcat.isDebugEnabled()) {
			logcat.debug("csvLineToTemplates: START line="+line.toString());
		}
		// An illegal name is rethrown as a ParseException carrying the CSV line number, so the
		// caller can report which row failed.
		String name = extractName(line);
		AnonymousGroupName anonName = null;			
		try {
			anonName = new AnonymousGroupName(name);
		} catch (AnonymousGroupIllegalName e) {
			throw new ParseException("could not create anonymous group ",line.getLineNumber(),e);
		}
		String range = extractRange(line);
		IpRange ipRange = null;
		try {
      // Both a colon and the flag are needed; a colon-containing range with the flag unset still
      // goes to the IPv4 parser.
      if (range.indexOf(":") != -1 && isSce8k) {
		    logcat.debug("Generatin iprange for ipv6 range : "+range);
        if (!IPV6Utilities.isValidSubnetv6(range)) {
          throw new ParseException("could not create IPV6 range mentioned in ", line.getLineNumber());
        }
        // The first row of the returned table gives the start value at [0][0] and the prefix at
        // [0][2], which is narrowed to short for IpRange.
        long[][] lp = IPV6Utilities.getIPv6StringAsLong(range);
        long ipv6Prefix = lp[0][2];
        ipRange = new IpRange(lp[0][0], (short)ipv6Prefix);
      } else {
        ipRange = IPUtilities.parseToRange(range);
      }
		} catch (NumberFormatException e) {
			throw new ParseException("could not create IP range ",line.getLineNumber(),e);
		}
		int templateIndex = extractTemplateIndex(line);
		String scmpName = extractScmpName(line);
		AnonymousGroup a = createGroupForImport(anonName,ipRange,templateIndex,scmpName);

		if (logcat.isDebugEnabled()) {
			logcat.debug("csvLineToTemplates: END anonymous group="+a.toString()+"\n---------");
		}
		return a;
	}

	/**
	 * Shared factory that forwards the fields and a fixed true flag to
	 * AnonymousGroup.createAnonymousGroup.
	 */
	static AnonymousGroup createGroup(AnonymousGroupName name,
	                                  IpRange range,
									  int templateIndex,
	                                  String scmpName) {
		return AnonymousGroup.createAnonymousGroup(name,range,templateIndex,true,scmpName);
	}
	
	/**
	 * Package-private seam used by csvLineToAnonymousGroup, so subclasses or tests can change how
	 * imported groups are built.
	 */
	AnonymousGroup createGroupForImport(AnonymousGroupName name,IpRange range, int templateIndex, String scmpName) {
		return createGroup(name,range,templateIndex,scmpName);
	}

	protected String extractName(CSVLine line) {
		return line.get(nameIndex).trim();
	}
	protected String extractRange(CSVLine line) {
		return line.get(rangeIndex).trim();
	}
	protected int extractTemplateIndex(CSVLine line) throws ParseException {
		// -1 marks a column that is absent from the field list; the template index then defaults
		// to 0.
		if (templateIndexIndex==-1) return 0;

  		// Handles rows shorter than the layout: with 3 cells the last index is 2, so a template
  		// column at 2 is read but one at 3 falls back to 0.
  		if ((line.length()-1)<templateIndexIndex) {
  			logcat.debug("Template does not exist - using default");
  	  		return 0;
		}

		
		// A blank cell gives 0, while non-numeric text becomes a ParseException with the line
		// number.
		String temp = line.get(templateIndexIndex).trim();
		if ((temp==null) || (temp.length()==0)) return 0;
		try {
			int templateIndex = Integer.parseInt(temp);
			return templateIndex;
		} catch (NumberFormatException e) {
			throw new ParseException("could not create template index", line.getLineNumber(), e);
		}
	}
	protected String extractScmpName(CSVLine line) {
		// Uses the same fallbacks as the template index, giving DEFAULT_SCMP_FOR_SCOS for an
		// unconfigured column, a short row or a blank cell.
		if (scmpNameIndex==-1) return DEFAULT_SCMP_FOR_SCOS;
  		if ((line.length()-1)<scmpNameIndex) {
  			logcat.debug("Scmp does not exist - using default");
	  		return DEFAULT_SCMP_FOR_SCOS;
		}
  		
		String temp = line.get(scmpNameIndex).trim();
		if ((temp==null) || (temp.length()==0)) return DEFAULT_SCMP_FOR_SCOS;
		return temp;
	}

	/**
	 * Maps each trimmed, comma-separated name to its position; for a repeated name the later
	 * position wins because put overwrites. For example, "range, name" gives range=0, name=1, and
	 * -1 for the template and scmp columns. Name and range are mandatory.
	 */
	void parseFieldNames(String fields) throws MissConfigurationException {
		logcat.debug("parseFieldNames START, fieldNames="+fields);
		fieldNames = stringToArray(fields,false,",");

		Hashtable table = new Hashtable();
		for (int i=0; i<fieldNames.length; i++) {
			fieldNames[i] = fieldNames[i].trim();
			table.put(fieldNames[i],new Integer(i));
		}

		if (table.containsKey(FN_NAME)) {
			nameIndex = ((Integer)table.get(FN_NAME)).intValue();
			table.remove(FN_NAME);
		} else {
			throw new MissConfigurationException(DEFAULT_FIELD_NAMES,fields,"Name field must be defined");
		}

		if (table.containsKey(FN_RANGE)) {
			rangeIndex = ((Integer)table.get(FN_RANGE)).intValue();
			table.remove(FN_RANGE);
		} else {
			throw new MissConfigurationException(DEFAULT_FIELD_NAMES,fields,"Range field must be defined");
		}

		if (table.containsKey(FN_TEMPLATE_INDEX)) {
			templateIndexIndex = ((Integer)table.get(FN_TEMPLATE_INDEX)).intValue();
			table.remove(FN_TEMPLATE_INDEX);
		} else {
			templateIndexIndex = -1;
		}
		
		if (table.containsKey(FN_SCMP_NAME)) {
			scmpNameIndex = ((Integer)table.get(FN_SCMP_NAME)).intValue();
			table.remove(FN_SCMP_NAME);
		} else {
			scmpNameIndex = -1;
		}

		if (logcat.isDebugEnabled()) {
			StringBuffer buf = new StringBuffer();
			buf.append("name=");
			buf.append(nameIndex);
			buf.append(", range=");
			buf.append(rangeIndex);
			buf.append(", ");
			buf.append(FN_TEMPLATE_INDEX);
			buf.append("=");
			buf.append(templateIndexIndex);
			buf.append(", ");
			buf.append(FN_SCMP_NAME);
			buf.append("=");
			buf.append(scmpNameIndex);
			logcat.debug("parseFieldNames SUMMARY: "+buf.toString());
		}
	}
	
	/**
	 * A null input gives an empty array; StringTokenizer skips empty tokens, so "a,,b" yields two
	 * entries.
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

	String[] fieldNames;
	
	Configuration config;

	/**
	 * These defaults match DEFAULT_FIELD_NAMES and are replaced by parseFieldNames.
	 */
	int nameIndex=0;
	int rangeIndex=1;
	int templateIndexIndex=2;
	int scmpNameIndex=3;
	
	public static final String FN_NAME="name";
	public static final String FN_RANGE="range";
	public static final String FN_TEMPLATE_INDEX="templateIndex";
	public static final String FN_SCMP_NAME="scmpName";
	public static final int DEFAULT_TEMPLATE = 0;
	public static final String DEFAULT_SCMP_FOR_SCOS = "";


	/**
	 * Evaluates to "name,range,templateIndex,scmpName".
	 */
	public static final String DEFAULT_FIELD_NAMES=FN_NAME+","+FN_RANGE+","+FN_TEMPLATE_INDEX+","+FN_SCMP_NAME;

	private static Logger logcat = Logger.getLogger(MainAnonymousGroupEncoderDecoderImpl.class);
}
