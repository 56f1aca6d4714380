package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.se.smm.ErrorCode;

/**
 * indicates an error caused with VPN.
 * 
 */
public class VpnProblemException extends UserException {

    /**
     * Fixed serial version, so serialized forms stay compatible while fields are unchanged.
     */
    private static final long serialVersionUID = -1;

    public String toString() {

        return super.toString();
    }

    final ErrorCode errorCode;
    final String offenderName;
    final String[] offendingMappings;

    VpnProblemException(ErrorCode code, String _offenderName, String[] _offendingMappings) {

        // Message is built before fields are set; mappings are comma-joined, such as "a,b".
        super(createMessage(_offenderName, _offendingMappings));

        errorCode = code;

        offenderName = _offenderName;
        offendingMappings = _offendingMappings;
    }

    static String createMessage(String _offenderName, String[] _offendingMappings) {

        String mappings = ArrayUtilities.stringArrayToString(_offendingMappings, ",");
		return "Subscriber's '" + _offenderName + "' with VPN " + mappings + ", has an error.";
    }

    /** the name of the subscriber which is in violation
	@return name of the subscriber which currently holds the problematic attribute
	*/
	public final String getSubscriberName() {

		return offenderName;
	}

    /** the mappings that caused the problem
	@return elements that caused the problem
	*/
	public final String[] getOffendingMappings() {

		return offendingMappings;
	}

    /** explanation of why exception was thrown
	@return the reason why the exception was thrown
	*/
	public final ErrorCode getErrorCode() {

		return errorCode;
	}
}
