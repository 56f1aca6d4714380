package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.Vlan;
import com.lorsaza.management.smm.Vpn;
import com.lorsaza.management.smm.VpnMappings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Used for encoding/decoding VPNs to/from CSV format (such as the format
 * provided by the Subscriber Data Management MainDecoder application).
 */
public class MainVpnEncoderDecoderImpl implements MainVpnEncoderDecoder {

   // field names in the CSV file are not tokens. there is no
   // dependency in the code on specific values of these strings
   // -- however, they must be consistent.
   // the CSV field names are set during initialization. their
   // default values do not matter.
   String fieldNames[] = { FN_NAME, FN_MAPPINGS, FN_DOMAIN };
   Configuration config;

   // these indices correspond to the index of each field in the fieldNames array
   int nameIndex = 0;
   /**
    * These defaults hold until init() runs; parseFieldNames() resets all three indices, using -1
    * for any field name that is absent.
    */
   int domainIndex = 1;
   int mappingsIndex = 2;

   /**
    * These are the keys looked up in the configured field list, so a configured column is
    * recognised only if its trimmed name matches one of them exactly.
    */
   public static final String FN_NAME     = "name";
   public static final String FN_MAPPINGS = "mappings";
   public static final String FN_DOMAIN   = "domain";

   public static final String PNAME_FIELD_NAMES = "smm.ssu.maindecoder.vpn.fields";
   public static final String DEFAULT_FIELD_NAMES = "name,domain,mappings";

   private static Logger logcat = Logger.getLogger(MainVpnEncoderDecoderImpl.class);


	 public MainVpnEncoderDecoderImpl() {}

	 /**
    * Reads the CSV field names from the smm.ssu.maindecoder.vpn.fields property.
    * @param _config the configuration to read the field names from
    * @throws MissConfigurationException
    */
	 public void init(Configuration _config) throws MissConfigurationException {

      config = _config;

      // read field names
      parseFieldNames(config.getProperty(PNAME_FIELD_NAMES, DEFAULT_FIELD_NAMES));

	 }
  
   /**
    * This method sets the internal array of field names. It assumes
    * that arg <CODE>fieldNames</CODE> is a comma separatred list.
    */
   void parseFieldNames(String fields) {

     // The list may name the fields in any order; each index becomes the position of its name, so
     // "domain,name" gives domainIndex 0 and nameIndex 1.
     logcat.debug("parseFieldNames START, fieldNames=" + fields);

     // parse the string -- it is a comma separated list
     fieldNames = ArrayUtilities.stringToArray(fields, false, ",");

     // add the field names to a hash table for easy membership checking
     HashMap table = new HashMap();

     for (int i = 0; i < fieldNames.length; i++)
     {
       fieldNames[i] = fieldNames[i].trim(); // trim white space
       // If a name is listed twice, the later position overwrites the earlier one in the table, so
       // the last occurrence wins.
       table.put(fieldNames[i],new Integer(i));
     }

     // set the indices
     if (table.containsKey(FN_NAME)) {
       nameIndex = ((Integer)table.get(FN_NAME)).intValue();
       table.remove(FN_NAME);
     } else nameIndex = -1;

     if (table.containsKey(FN_MAPPINGS)) {
       mappingsIndex = ((Integer)table.get(FN_MAPPINGS)).intValue();
       table.remove(FN_MAPPINGS);
     } else mappingsIndex = -1;

     if (table.containsKey(FN_DOMAIN)) {
       domainIndex = ((Integer)table.get(FN_DOMAIN)).intValue();
       table.remove(FN_DOMAIN);
     } else domainIndex = -1;

		 // Field names other than name, mappings and domain stay in the array but get no index, so
		 // the output columns for them are left null.
		 if (logcat.isDebugEnabled()) {
			 StringBuffer buf = new StringBuffer();
			 buf.append("name="); buf.append(nameIndex);
			 buf.append(", mappings="); buf.append(mappingsIndex);
			 buf.append(", domain="); buf.append(domainIndex);
			 buf.append("]");
			 logcat.debug("parseFieldNames SUMMARY: " + buf.toString());
		 }
   }
  
   /**
    * This method attemps to parse the given <code>mapping</code>, which may
    * be a single vlan, a vlan range or a bgp label. It returns
    * an object of type <CODE>Vlan</CODE>, <CODE>VlanRange</CODE>
    * or <CODE>BgpLabel</CODE> respectively. 
    *
    * NOTE: <code>mapping</code> SHOULD NOT contain any spaces.
    * 
    * @param _mapping a mapping (one of those found in a semi-colon separated
    *        list in the "mappings" field)
    * @param line the line of the CSV file that the mapping was detected.
    * @return the parsed mapping object.
    */
   static Object parseVpnMapping(String _mapping, final int line)
     throws ParseException {

      // Splitting keeps the delimiters as tokens, so the token count separates the forms: "7"
      // gives 1 token, "5-10" gives 3 (5, -, 10).
      final String mapping = _mapping.trim();
      StringTokenizer tokenizer = new StringTokenizer(mapping, "./-@:[]", true);

      String []arr = new String[tokenizer.countTokens()];
      for (int i = 0; i < arr.length; i++)
        arr[i] = tokenizer.nextToken();

      try {

        switch (arr.length)
        {
          // Only these token counts are handed to BgpLabel; any other count that is not 1 or 3 is
          // rejected.
          case 40: // fall through
          case 28: // fall through
          case 17: // fall through
          case 11: // bgp label
            BgpLabel label = new BgpLabel(mapping);
            return (Object)label;
          case 3: // example: 5-10
          {
            match(line, arr[1], "-", mapping); // throws
  
							// A non-numeric end is caught below by the Throwable handler and
							// turned into a ParseException for this line.
							int startRange = Integer.parseInt(arr[0].toString());
							int endRange = Integer.parseInt(arr[2].toString());

							// For 5-10 the size is 10 - 5 + 1 = 6. A reversed range such as 10-5
							// gives -4 and is rejected, while 6-5 gives 0 and passes this check.
							final int size = endRange - startRange + 1; 
							if (size < 0)
									throw new IllegalArgumentException(
                  		"illegal VLAN range specification '" + mapping + "'"
                  		+ " at line " + line);

              VlanRange vlans = new VlanRange(startRange, endRange);
              return (Object)vlans;
          }
  
          case 1:
          { 
            // a single vlan number
            // may throw
            return (Object)(new Vlan(Integer.parseInt(arr[0].toString())));
          }
  
          default:
          {
            throw new ParseException(
                    "could not parse mapping '" + mapping, line);
          }
        }
  
      } catch (Throwable t) {
          // Every failure, including IllegalArgumentException and the ParseExceptions thrown
          // above, is rewrapped with the line number and the cause attached.
          logcat.debug("parseMapping error", t);
          throw new ParseException("could not parse mapping '" + mapping + '\'', line, t);
      }
   }

	 protected String extractName(CSVLine line) {
		 // A missing index (-1) or a line shorter than the index yields null, which csvLineToVpns
		 // reports as "no name found".
		 if (nameIndex > -1 && nameIndex < line.length()) {
			 return line.get(nameIndex).trim();
		 } else return null;
	 }

   /**
    * This methd matches the provided string <CODE>input</CODE> with
    * the given <CODE>expected</CODE> one. If they do not match, a
    * <CODE>ParseException</CODE> is thrown.
    *
    * @param line the line in the file that the VPN was detected.
    * @param input the actual (user) string.
    * @param expected the expected string.
    * @param mapping the entire mapping string, which is also used if a
    *        <CODE>ParseException</CODE> occurs.
    * @exception ParseException if the <CODE>input</CODE> and <CODE>expected</CODE>
    *            strings do not match.
    */
   private static void match(int line, String input, String expected, String mapping)
     throws ParseException {
    
      if (!expected.equals(input))
        throw new ParseException("expected \"" + expected + "\" but found \"" + input + '"' +
                              " while parsing mapping '" + mapping + '\'', line);
   }

	 /**
    * @param line the CSV line; its line number is used for error messages
	  *
	  * @exception ParseException when the parser encouters a bogus mapping
    */
   protected VpnMappings extractVpnMappings(CSVLine line) throws ParseException {

      Object tmp;
			VpnMappings res;

			// An absent mappings column gives empty mappings rather than an error.
			if (mappingsIndex > -1 && mappingsIndex < line.length()) {

				final LinkedList vlans = new LinkedList();
				final LinkedList bgpLabels = new LinkedList();

        // first get the individual mappings
        String mappings[] = ArrayUtilities.stringToArray(line.get(mappingsIndex), false, ";");

        for (int i = 0; i < mappings.length; i++) {

          // parse the mapping
          tmp = parseVpnMapping(mappings[i], line.getLineNumber()); // may throw exception

          if (tmp instanceof Vlan) {

						vlans.add(tmp);

          } else if (tmp instanceof VlanRange) { // is it a vlan range?

						// add the individual vlan numbers to the list				
						Vlan arr[] = ((VlanRange)tmp).toArray();
						// A range is expanded into individual Vlan entries, so 5-10 adds six
						// entries to the list.
						for (int j = 0; j < arr.length; j++)
								vlans.add(arr[j]);
                    
          } else if (tmp instanceof BgpLabel) {
              bgpLabels.add(tmp);
          }

        }

				res = new VpnMappings( (Vlan[])vlans.toArray(new Vlan[vlans.size()]),
													(BgpLabel[])bgpLabels.toArray(new BgpLabel[bgpLabels.size()]));
				return res;

			} else return new VpnMappings(); // no mappings
   }

	 public final String[] csvLineFieldNames() { return fieldNames; }

   String extractDomain(CSVLine line) {
		 if (domainIndex > -1 && domainIndex < line.length()) {
			 // An empty domain is treated the same as a missing one and returns null.
			 String domain = line.get(domainIndex);
        if (domain.length() == 0)
          return null;
        else return domain;
			} else return null;
   }

   public Iterator csvLineToVpns(CSVLine line)
     throws ParseException {


      if (logcat.isDebugEnabled())
      { logcat.debug("csvLineToVpns: START line=" + line.toString()); }

	    // Mappings are parsed before the name is checked, so a bad mapping is reported even when
	    // the name is also missing.
	    VpnMappings vpnMappings = extractVpnMappings(line); // may throw exception
      String domain           = extractDomain(line);
      String name             = extractName(line);
      if (name == null)
        throw new ParseException("no name found", line.getLineNumber());

      Vpn vpn = new Vpn(name, vpnMappings, domain);

      if (logcat.isDebugEnabled())
      { 
        String lineSeparator = System.getProperty("line.separator");
        logcat.debug("csvLineToVpns: END named vpn=" + name
                      + lineSeparator + "---------"); }

      // Each CSV line produces exactly one Vpn.
      return new SingleObjectIterator(vpn);
   }

   public String[] vpnToCSVLineFields(Vpn vpn, boolean dynamic) {

     // The array has one slot per configured field name, and the indices below point into it.
     String[] lineValues = new String[fieldNames.length];
       
     if (nameIndex > -1)
       lineValues[nameIndex] = vpn.getVpnName();

     if (mappingsIndex > -1) {
       StringBuffer buf = new StringBuffer();
       Vlan[] vlans = vpn.getMappings().getVlans();
       BgpLabel[] bgpLabels = vpn.getMappings().getBgpLabels();
       
       if (vlans != null) {
         // add the mapped vlands
         for (int i = 0; i < vlans.length; i++) {
           buf.append(vlans[i].toString() + ';');
         }
       }
       if (bgpLabels != null) {
         // add the bgp labels only if dynamic flag is set or manual bgpLabels import 
         for (int i = 0; i < bgpLabels.length; i++) {
           // A label with a null getLabel() is always written; a label that has one is written
           // only when dynamic is true.
           if ( bgpLabels[i].getLabel() == null)
              buf.append(bgpLabels[i].toString() + ';');
           else if (dynamic)
              buf.append(bgpLabels[i].toString() + ';');
         }
       }
       if (buf.length() > 0) {
         // This drops the trailing ';', so "1;2;" becomes "1;2".
         lineValues[mappingsIndex] = buf.toString().substring(0, buf.length() - 1);
       } else {
         lineValues[mappingsIndex] = "";
       }
     }

     if (domainIndex > -1) {
       lineValues[domainIndex] = vpn.getDomain();
     }
       
     return lineValues;

  }

}
