/*
 * Signals that a subscriber's IP mappings overlap those of other subscribers. The constructor
 * builds the detail message with the static createMessage, which can run inside the super call
 * before any field is set, and then keeps the raw name, names and mappings for the getters. Both
 * arrays must be non-null, because createMessage reads their lengths.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.se.smm.ErrorCode;

/**
 * thrown when adding or modifying a subscriber which has ip mapping that is overlapping with another subscriber ip mapping.
 * 
 */
public class SubscriberIpCongestionException extends UserException {

    private static final long serialVersionUID = -1;

    public String toString() {

        return super.toString();
    }

    final ErrorCode errorCode;
    final String offenderName;
    final String[] offendedNames;
    final String[] offendingMappings;

    SubscriberIpCongestionException(ErrorCode _code, String _offenderName, String[] _offendedNames,
        String[] _offendingMappings) {

        // The wording depends on the counts. For example, two mappings and one named subscriber
        // give "ip mappings have congested with the mappings of '<names>'." followed by both
        // bracketed lists.
        super(createMessage(_offenderName, _offendedNames, _offendingMappings));

        errorCode = _code;

        offenderName = _offenderName;
        offendedNames = _offendedNames;
        offendingMappings = _offendingMappings;
    }

    static String createMessage(String _offenderName, String[] _offendedNames, String[] _offendingMappings) {

        String names = ArrayUtilities.stringArrayToString(_offendedNames, ",");
        String mappings = ArrayUtilities.stringArrayToString(_offendingMappings, ",");

        StringBuffer strBuf = new StringBuffer();

        strBuf.append("Subscriber's '" + _offenderName + "' ");

        // With exactly one mapping it is quoted inline; otherwise the mappings appear only in the
        // bracketed list added later.
        if (_offendingMappings.length == 1) {

            strBuf.append("ip mapping (" + mappings + ") has congested with ");

        }
        else {

            strBuf.append("ip mappings have congested with ");
        }

        if (_offendedNames.length == 1) {

            // This is a substring test, so any single offended name containing "unknown" gets the
            // anonymous wording instead of being quoted.
            if (names.indexOf("unknown") > -1) {
                strBuf.append("the mappings of another subscriber.");

            }
            else {
                strBuf.append("the mappings of '" + names + "'.");

            }

        }
        else {

            strBuf.append("the mappings of other subscribers.");
        }

        
        // Both bracketed lists are keyed on the mapping count, not the name count, so a single
        // mapping never adds them, whatever the number of names.
        if (_offendingMappings.length > 1) {

            strBuf.append(" offended subscribers are [" + names + "].");
  
        }
        
        if (_offendingMappings.length > 1) {

            strBuf.append(" offending mappings are [" + mappings + "].");
        }        

        return strBuf.toString();

    }

    public final String getSubscriberName() {

        return offenderName;
    }

    public final String[] getOffendedSubscriberNames() {

        // Returns the array given to the constructor itself, so changes to it by the caller show
        // through.
        return offendedNames;
    }

    public final String[] getOffendingMappings() {

        return offendingMappings;
    }

    public final ErrorCode getErrorCode() {

        return errorCode;
    }

}
