/*
 * Validates and converts CSV cells for service configuration imports against the classification
 * configuration of a Policy. The outer validator keeps an ordered list of cell validators, one per
 * column index, and validateCell sends each cell to the validator registered at its column. Each
 * nested validator pairs a quick validateObject check with a constructObject that turns the text
 * into an Integer, enum literal, IP range, port range or model object taken from the policy.
 * FeatureValidator instances share state on the outer object, so a flavor cell handled earlier in
 * a row narrows which protocol names a later protocol cell may use.
 */
package com.lorsaza.apps.engage.util;

import com.cisco.scasbb.backend.classification.BaseCollection;
import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;
import com.googlecode.ipv6.IPv6Address;
import com.googlecode.ipv6.IPv6NetworkMask;
import com.lorsaza.apps.engage.common.CSVParserException;
import com.lorsaza.apps.engage.management.ColumnValidator;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.engage.policy.AccountingScope;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.emf.ecore.EDataType;

/**
 * ColumnValidator is used by CSV framework to validate CSV records that are
 * input into the system.
 */

public class ServConfColumnValidator extends ColumnValidator {
    /**
     * Expected number of columns per record, compared with the column index in validateCell; zero
     * when built with the one-argument constructor.
     */
    private int numOfColumns;
    /**
     * Cell validators in column order; the element at index i handles column i.
     */
    private ArrayList validators;
    /**
     * Protocols allowed by the last flavor a FeatureValidator looked up, with their names below;
     * the next protocol lookup consumes them.
     */
    private List validProtocolList;
    private List<String> validProtocolNames = new ArrayList<String>();
    private Policy policy;
    private FlavorList flavorList;
    private ClassificationConfiguration cfg;
    /**
     * Compared against the upper 16 bits of a signature index when collecting signatures for HTTP
     * flavor types.
     */
    private static final int HTTP_FAMILY_PREFIX = 0x03010000;
    private static final int ITUNES_FAMILY_PREFIX = 0x08010000;
    /**
     * Set when a flavor cell is constructed and cleared by the next protocol cell, so the
     * protocol-name filter applies once per flavor.
     */
    private boolean isFlavorExists = false;
    private ServiceElement serviceElement;
    ImportHandler handler;
    /**
     * Maps each model feature to the policy list whose entries name that feature's valid values;
     * FeatureValidator picks the list to search by the feature it is given.
     */
    private HashMap mapToList;

    public ServConfColumnValidator(Policy policy) {
        // Delegates with zero columns; the count can be set later through setNumOfColumns.
        this(policy, 0);
    }

    public ServConfColumnValidator(Policy policy, int columns) {
        validators = new ArrayList();
        numOfColumns = columns;
        this.policy = policy;
        // The lookup lists are fetched from the configuration once here and reused by every inner
        // validator.
        cfg = policy.getClassificationCfg();
        ClassificationPackage cls = ClassificationPackage.eINSTANCE;
        flavorList = cfg.getFlavorList();
        mapToList = new HashMap();
        mapToList.put(cls.getServiceElement_Flavor(), cfg.getFlavorList());
        mapToList.put(cls.getServiceElement_Protocol(), cfg.getProtocolList());
        mapToList.put(cls.getServiceElement_Zone(), cfg.getZoneList());
        mapToList.put(cls.getProtocolElement_Signature(), cfg.getSignatureList());
        mapToList.put(cls.getProtocolElement_IpProtocol(), cfg.getIpProtocolList());
        mapToList.put(cls.getServiceList_Services(), cfg.getServiceList());
    }

    public void addCellValidator(CsvCellValidator validator) {
        // instanceof is false for null, so a null argument is skipped and every validator added
        // after it takes the next free column index.
        if (validator instanceof CsvCellValidator) {
            validators.add(validator);
        }
    }

    public CsvCellValidator getCellValidator(int col) {
        // Columns past the last registered validator yield null, which validateCell reports as an
        // internal error.
        if (col < validators.size()) {
            return (CsvCellValidator) validators.get(col);
        }
        return null;
    }

    /**
     * Looks up the validator registered for the given zero-based column and runs its
     * validateObject on the raw cell text.
     */
    public void validateCell(int col, String data) throws CSVParserException {
        if (col > numOfColumns) {
            super.getParser().createCSVParserException(
                    "Parse Error: expecting " + numOfColumns
                    + " columns, found " + col);
        }
        CsvCellValidator val = getCellValidator(col);
        if (val != null) {
            try {
                val.validateObject(data);
            } catch (Exception e) {
                super.getParser().createCSVParserException(
                        "Parse Error: " + e.getMessage() + " at column: "
                        + col);
            }
        } else {
            // Reached when col has no registered validator, for example col 5 with the five
            // validators of a protocol row.
            throw super.getParser().createCSVParserException(
                    "Internal Error: cannot validate data at column "
                    + col);
        }
    }

    /**
     * @return the numOfColumns
     */
    public int getNumOfColumns() {
        return numOfColumns;
    }

    /**
     * @param numOfColumns the numOfColumns to set
     */
    public void setNumOfColumns(int numOfColumns) {
        this.numOfColumns = numOfColumns;
    }

    /**
     * Accepts any int of zero or more, so "0" passes while "-1" and "abc" fail; validateObject
     * raises a checked Exception and constructObject raises a RuntimeException with the same
     * message.
     */
    static public class PositiveIntegerValidator  extends CsvCellValidator {
        public boolean validateObject(String str) throws Exception {
            try {
            // new Integer does not trim, so " 5" ends in NumberFormatException, as do values
            // beyond the int range, and both get the same message.
            int num = new Integer(str).intValue();
            if (num < 0) {
                    throw new Exception("expecting positive integer, found "
                        + str);
                }
            } catch (NumberFormatException e) {
                    throw new Exception("expecting positive integer, found "
                            + str);
                }
            return true;
        }

        /**
         * Repeats the parse so the value can be returned boxed as an Integer.
         */
        public Object constructObject(String str, Object feature) {
            try {
                int num = new Integer(str).intValue();
                if (num < 0) {
                    throw new RuntimeException("expecting positive integer, found "
                        + str);
                }
                return new Integer(num);
            } catch (NumberFormatException e) {
                throw new RuntimeException("expecting positive integer, found "
                        + str);
            }
        }
    }

    /**
     * Accepts only text that InitiatingSide.get maps to a literal; when it returns null the text
     * is rejected.
     */
    static public class InitSideValidator extends CsvCellValidator {
        public boolean validateObject(String str) throws Exception {
            InitiatingSide init = InitiatingSide.get(str);
            if (init == null) {
                throw new Exception("expecting initiating-side, found " + str);
            }
            return true;
        }

        public Object constructObject(String str, Object feature) {
            try {
                InitiatingSide init = InitiatingSide.get(str);
                if (init == null) {
                    throw new RuntimeException("expecting initiating-side, found "
                            + str);
                }
                return init;
            } catch (NumberFormatException e) {
                throw new RuntimeException("expecting initiating-side, found "
                        + str);
            }
        }
    }

    /**
     * validateObject accepts whatever IPRange.valueOf parses, while constructObject branches on
     * getIPType and builds IPv6 ranges separately.
     */
    static public class IpValidator extends CsvCellValidator {
        public boolean validateObject(String str) throws Exception {

            try {
                IPRange.valueOf(str);
            } catch (RuntimeException e) {

                        throw new Exception("expecting IP address, found " + str);

            }
            return true;
        }

        public Object constructObject(String str, Object feature) {
            try {
                // The trimmed text selects the branch, but the untrimmed text is what gets parsed.
                String type = getIPType(str.trim());
                if (type.equals("Ipv6")) {
                    // IPv6 ranges are built with a second argument of 128 and then marked as IPv6
                    // through setIPv6.
                    IPRange ip = new IPRange(str, 128);
                    ip.setIPv6(true);
                    return ip;
                } else if (type.equals("Ipv4")) {
                    IPRange ip = IPRange.valueOf(str);
                    return ip;
                } else {
                    throw new RuntimeException("expecting IP address, found " + str);
                }
            } catch (RuntimeException e) {
                throw new RuntimeException("expecting IP address, found " + str);
            } catch (Exception e) {
                throw new RuntimeException("expecting IP address, found " + str);
            }
        }
    }

    /**
     * Returns "Ipv4" when the text matches the IPv4 pattern from Utilities; otherwise the text
     * must parse as IPv6 through calculateIpv6, and "Ipv6" is returned. No third value is ever
     * returned.
     */
    public static String getIPType(String ipAddress){
        Matcher m1 = Utilities.VALID_IPV4_PATTERN_MASK.matcher(ipAddress);
        Utilities.VALID_IPV6_PATTERN_MASK.matcher(ipAddress);

        if(m1.matches()){
            return "Ipv4";
        }
        // throws IllegalArgumentException if the address is not a valid IPv6 address either
        calculateIpv6(ipAddress);
        return "Ipv6";

    }
    
    /**
     * Splits "address/prefix" on the slash, parses the address, masks it to the prefix, which is
     * 128 when there is no slash, and returns the long form followed by "/prefix". For "::1" the
     * result ends in "/128". A bad address or a non-numeric prefix becomes an
     * IllegalArgumentException.
     */
    private static  String calculateIpv6(String value) throws IllegalArgumentException {
          try {
                String[] iparr = value.split("/");
                IPv6Address ipv6;
                ipv6 = IPv6Address.fromString(iparr[0]);
                int mask = 128;
                if (iparr.length > 1) {
                      mask = Integer.parseInt(iparr[1]);
                }
                IPv6Address ipv6_mask = ipv6.maskWithNetworkMask(IPv6NetworkMask.fromPrefixLength(mask));
                return ipv6_mask.toLongString() + "/" + mask;
          } catch (Exception e) {
                throw new IllegalArgumentException("Invalid IP Address " + value);
          }
    }

    /**
     * Parses port ranges with the EMF factory's createFromString for the model's PortRange data
     * type, so the accepted syntax is whatever that data type's conversion defines.
     */
    static public class PortRangeValidator extends CsvCellValidator {

        ClassificationFactory cFactory = ClassificationFactory.eINSTANCE;
        EDataType portRangeDataType = ClassificationPackage.eINSTANCE.getPortRange();

        public boolean validateObject(String str) throws Exception {
            try {
            // Validation reuses construction with no feature: a non-null result passes, a null
            // result returns false, and a RuntimeException becomes a checked Exception that keeps
            // its cause.
            if( constructObject(str,null)!=null )
                return true;
            }
            catch(RuntimeException e) {
                throw new Exception("expecting port-range, found "
                        + str,e);
            }
            return false;

        }

        public Object constructObject(String str, Object feature) {
            try {
                return cFactory.createFromString(portRangeDataType,str);
            } catch (RuntimeException e) {
                throw new RuntimeException("expecting port-range, found "
                        + str,e);
            }
        }


    }

    /**
     * Inner class, so instances are created as outer.new FeatureValidator() and share the outer
     * mapToList, flavorList and flavor-to-protocol state.
     */
    public class FeatureValidator extends CsvCellValidator {

        public class FeatureNotFoundException extends RuntimeException {

            FeatureNotFoundException(String str) {
                super("The required element memeber " + str
                        + " is not found in the policy");
            }
        }

        /**
         * Always passes; names are checked only in constructObject, where the policy lists are
         * searched.
         */
        public boolean validateObject(String str) {
            return true;
        }
        
        /**
         * Collects the signatures that can carry the given flavor type. HTTP flavor types take
         * every signature in the HTTP or iTunes index family, RTSP, SMTP and SIP types take the
         * single signature of that name, and any other type gives an empty list.
         */
        private List getSignatureSupportingFlavorTypeMap(FlavorType flavorType){
            SignatureList sigs = cfg.getSignatureList();
            List signatures = new ArrayList();
            if(flavorType == FlavorType.HTTP_COMPOSITE_LITERAL ||   flavorType == FlavorType.HTTP_CONTENT_CATEGORY_LITERAL ||
                    flavorType == FlavorType.HTTP_USER_AGENT_LITERAL || flavorType == FlavorType.HTTP_URL_LITERAL ||
                    flavorType == FlavorType.HTTP_COOKIE_LITERAL || flavorType == FlavorType.HTTP_REFERER_LITERAL) {
                for (Iterator iterator = sigs.getSignatures().iterator(); iterator.hasNext();) {
                    Signature signature = (Signature) iterator.next();
                    // For example, index 0x03010007 masks to 0x03010000 and is kept, while
                    // 0x03020007 masks to 0x03020000 and is dropped.
                    long index = signature.getIndex();
                    
                    // keep only signatures of the HTTP and iTunes families
                    if(((index & 0xFFFF0000) == HTTP_FAMILY_PREFIX)||((index & 0xFFFF0000) == ITUNES_FAMILY_PREFIX))
                    {
                        signatures.add(signature);
                    }

                }
            }
            if(flavorType == FlavorType.RTSP_COMPOSITE_LITERAL || flavorType == FlavorType.RTSP_HOST_NAME_LITERAL || flavorType == FlavorType.RTSP_USER_AGENT_LITERAL ) {
                NamedObject rtspSignature = sigs.findByName("RTSP");                
                signatures.add(rtspSignature);
            }
            if(flavorType == FlavorType.SMTP_HOST_NAME_LITERAL){
                NamedObject smtpSignature = sigs.findByName("SMTP");
                signatures.add(smtpSignature);                
            }
            if(flavorType == FlavorType.SIP_COMPOSITE_LITERAL || flavorType == FlavorType.SIP_SOURCE_DOMAIN_LITERAL || flavorType == FlavorType.SIP_DESTINATION_DOMAIN_LITERAL ){
                NamedObject sipSignature = sigs.findByName("SIP");
                signatures.add(sipSignature);
            }
            return signatures;
            
        }

        /**
         * Returns the protocols a flavor may be paired with: all protocols when the flavor is
         * null, none when no signature supports its type, and otherwise every protocol that owns a
         * protocol element using one of those signatures.
         */
        private List getValidProtocolChoicesForFlavor(Flavor flavor){
            
               if(flavor == null) { // If Flavor is null include all existing Protocols.
                 return cfg.getProtocolList().getProtocols();
               }
               
               List signatureList ;
 
                 signatureList= getSignatureSupportingFlavorTypeMap(flavor.getFlavorType());                   

               // Collections.EMPTY_LIST is immutable; constructObject only iterates over the
               // result.
               if (signatureList.isEmpty()) return Collections.EMPTY_LIST;

                // The HashSet keeps a protocol reached through several signatures or elements only
                // once, and in no fixed order.
                Set protocols = new HashSet(); 
                ClassificationModelHelper helper = new ClassificationModelHelper(cfg);
                for (Iterator iterator = signatureList.iterator(); iterator.hasNext();) {
                    Signature supportingSignature = (Signature)iterator.next();
                    List protocolElements = helper.findWhereUsed(supportingSignature);
                    for ( Iterator peIter = protocolElements.iterator() ; peIter.hasNext(); ) {
                        // The eContainer of a protocol element is the protocol that holds it,
                        // which is what the cast to Protocol in constructObject relies on.
                        protocols.add(((ProtocolElement)peIter.next()).eContainer());
                    }
                }
                return new ArrayList(protocols);
                   
        }
        

        /**
         * Resolves a cell to the named object in the policy list mapped to the feature. A flavor
         * cell also records the protocol names valid for that flavor, and the next protocol cell
         * must use one of them, after which the check is switched off. Within a row, the flavor
         * column therefore has to be constructed before the protocol column. Unknown names throw
         * FeatureNotFoundException.
         */
        public Object constructObject(String str, Object feature) {

            BaseCollection featureList = (BaseCollection) mapToList.get(feature);

            if (featureList instanceof FlavorList) {
                isFlavorExists = true;
                // An unknown flavor name gives null here, which allows all protocols; the name
                // itself is still rejected by the findByName check at the end.
                Flavor flavorlist = (Flavor) flavorList.findByName(str);
                validProtocolList = getValidProtocolChoicesForFlavor(flavorlist);
                validProtocolList.listIterator();
                validProtocolNames.clear();

                for (Iterator iterator = validProtocolList.iterator(); iterator.hasNext();) {
                    Protocol type = (Protocol) iterator.next();
                    validProtocolNames.add(type.getName());
                }

            }
            if (featureList instanceof ProtocolList) {
                if (isFlavorExists) {
                    isFlavorExists = false;
                    // If the flavor's type has no supporting signature, the name list is empty and
                    // any protocol name in the following protocol cell is rejected.
                    if (!validProtocolNames.contains(str))
                        throw new FeatureNotFoundException(str);
                }
            }
            NamedObject tmp = featureList.findByName(str);
            if (tmp == null)
                throw new FeatureNotFoundException(str);
            return tmp;
        }
    }

    /**
     * Accepts any text and returns it unchanged.
     */
    static public class StringValidator extends CsvCellValidator {
        public boolean validateObject(String str) {
            return true;
        }

        public Object constructObject(String str, Object feature) {
            return str;
        }
    }

    /**
     * Both bounds are inclusive: with (1, 10), "1" and "10" pass, while "0" and "11" fail.
     */
    static public class RangeValidator extends CsvCellValidator {
        private int lowRange;
        private int highRange;
        public RangeValidator(int lowRange, int highRange) {
            this.lowRange = lowRange;
            this.highRange = highRange;
        }

        public boolean validateObject(String str) throws Exception {
            try {
            int num = new Integer(str).intValue();
            if ( num < lowRange || num > highRange ) {
                        throw new Exception("expecting integer with in the range "
                    + lowRange + " - " + highRange + ", found " + str);
                    }
            } catch (NumberFormatException e) {
                    throw new Exception("expecting integer with in the range "
                        + lowRange + " - " + highRange + ", found " + str);
            }
            return true;
        }

        public Object constructObject(String str, Object feature) {
            try {
                int num = new Integer(str).intValue();
                if ( num < lowRange || num > highRange ) {
                    throw new RuntimeException("expecting integer with in the range "
                        + lowRange + " - " + highRange + ", found " + str);
                }
                return new Integer(num);
            } catch (NumberFormatException e) {
                throw new RuntimeException("expecting integer with in the range "
                    + lowRange + " - " + highRange + ", found " + str);
            }
        }
    }

    /**
     * Accepts -1 and any index below the global scope's usage-counter limit; with a limit of 32,
     * for example, the valid values are -1 to 31.
     */
    static public class GlobalCounterValidator extends CsvCellValidator {
        public boolean validateObject(String str) throws Exception {
            try {
                int num = new Integer(str).intValue();
                if (num < -1 || num >= AccountingScope.GLOBAL.getMaxUsageCounters()) {
                    throw new Exception("expecting valid counter-index, found "
                            + str);
                }
            } catch (NumberFormatException e) {
                throw new Exception("expecting valid counter-index, found "
                        + str);
                }
                return true;
            }
            public Object constructObject(String str, Object feature) {
                try {
                    int num = new Integer(str).intValue();
                    if ( num < -1 || num >= AccountingScope.GLOBAL.getMaxUsageCounters() ) {
                        throw new RuntimeException("expecting valid counter-index, found "
                                + str);
                }
                return new Integer(num);
            } catch (NumberFormatException e) {
                throw new RuntimeException("expecting valid counter-index, found "
                        + str);
            }
        }
    }

    /**
     * Applies the same rule as GlobalCounterValidator, but bounded by the subscriber scope's
     * counter limit.
     */
    static public class SubscriberCounterValidator extends CsvCellValidator {
        public boolean validateObject(String str) throws Exception {
            try {
                int num = new Integer(str).intValue();
                if ( num < -1 || num >= AccountingScope.SUBSCRIBER.getMaxUsageCounters() ) {
                    throw new Exception("expecting valid counter-index, found "
                            + str);
                }
            } catch (NumberFormatException e) {
                throw new Exception("expecting valid counter-index, found "
                        + str);
                }
                return true;
            }

            public Object constructObject(String str, Object feature) {
                try {
                    int num = new Integer(str).intValue();
                    if ( num < -1 || num >= AccountingScope.SUBSCRIBER.getMaxUsageCounters() ) {
                        throw new RuntimeException("expecting valid counter-index, found "
                                + str);
                }
                return new Integer(num);
            } catch (NumberFormatException e) {
                throw new RuntimeException("expecting valid counter-index, found "
                        + str);
            }
        }
    }

    /**
     * Accepts only text that FlavorType.get maps to a literal, and returns that literal.
     */
    static public class FlavorTypeValidator extends CsvCellValidator {
        public boolean validateObject(String str) throws Exception {
            FlavorType ft  = FlavorType.get(str);
            if (  ft == null ) {
                throw new Exception("expecting valid flavor-type, found " + str);
            }
            return true;
        }

        public Object constructObject(String str, Object feature) {
            FlavorType ft  = FlavorType.get(str);
            if (  ft == null ) {
                throw new RuntimeException("expecting valid flavor-type, found " 
                                + str);
            }
            return ft;
        }
    }

    /**
     * Resolves a flavor by name from the policy and also requires the numeric value of its type to
     * equal the type given at construction; as an inner class it reads the outer flavorList.
     */
    public class FlavorValidator extends CsvCellValidator {
        int type;
        public FlavorValidator(int  type) {
            this.type = type;
        }
        public boolean validateObject(String str)  {
            return true;
        }

        public Object constructObject(String str, Object feature) {
            Flavor tmp = (Flavor) flavorList.findByName(str);
            if (tmp == null){
                throw new RuntimeException("The required element memeber " + str
                        + " is not found in the policy");
            }
            else if(tmp.getFlavorType().getValue() != type){
                throw new RuntimeException("Type mismatch: The required element memeber " + str
                        + " is not found in the policy");
            }
            else
                return tmp;
        }
    }
}
