/*
 * Signals that a subscriber's VLAN mappings overlap those of other subscribers. The message is
 * built exactly like the IP variant, except that a single offended name is always quoted. The
 * fields are package-visible and not final, so code in this package can change them after the
 * message has already been fixed.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.se.smm.ErrorCode;

/**
 * thrown when adding or modifying a subscriber which has vlan mapping that is overlapping with another subscriber vlan mapping.
 * 
 */
public class SubscriberVlanCongestionException extends UserException {

    private static final long serialVersionUID = 8033443742484897656L;

    ErrorCode errorCode;
    String offenderName;
    String[] offendedNames;
    String[] offendingMappings;

    SubscriberVlanCongestionException(ErrorCode code, String offenderName, String[] offendedNames,
        String[] offendingMappings) {

        super(createMessage(offenderName, offendedNames, offendingMappings));

        this.errorCode = code;

        this.offenderName = offenderName;
        this.offendedNames = offendedNames;
        this.offendingMappings = offendingMappings;
    }

    static String createMessage(String offenderName, String[] offendedNames, String[] offendingMappings) {

        String names = ArrayUtilities.stringArrayToString(offendedNames, ",");
        String mappings = ArrayUtilities.stringArrayToString(offendingMappings, ",");

        // For example, one mapping and one name produce "Subscriber's 'x' vlan mapping
        // (<mappings>) has congested with the mappings of '<names>'." with no bracketed lists.
        String base = "Subscriber's '" + offenderName + "' ";

        if (offendingMappings.length == 1)
            base += "vlan mapping (" + mappings + ") has congested with ";
        else
            base += "vlan mappings have congested with ";

        if (offendedNames.length == 1)
            base += "the mappings of '" + names + "'.";
        else
            base += "the mappings of other subscribers.";

        // Both extra lists depend on there being more than one mapping; the number of offended
        // names does not matter here.
        if (offendingMappings.length > 1) {

            base += " offended subscribers are [" + names + "].";
        }
        if (offendingMappings.length > 1) {

            base += " offending mappings are [" + mappings + "].";
        }

        return base;

    }

    public String getSubscriberName() {

        return offenderName;
    }

    public String[] getOffendedSubscriberNames() {

        // Returns the stored array reference as is.
        return offendedNames;
    }

    public String[] getOffendingMappings() {

        return offendingMappings;
    }

    public ErrorCode getErrorCode() {

        return errorCode;
    }
}
