/*
 * Builds a concrete Signature for a given kind. The string overload scans
 * SignatureType.ENUMERATION for an exact, case-sensitive name match and passes the match to the
 * type overload. The type overload compares by reference against the four constants. Any other
 * type, or a name that matches nothing, ends in IllegalArgumentException.
 */
package com.lorsaza.apps.dsstool.model;

public class SignatureFactory {
	public static Signature newInstance(SignatureType type, Id id, Name name) {
		if (type == SignatureType.PAYLOAD_LENGTH_TYPE) {
			return new PayloadLengthBasedSignature( id, name );
		} else if (type == SignatureType.STRING_MATCH_TYPE) {
			return new StringMatchBasedSignature( id, name );
		} else if (type == SignatureType.HTTP_XHEADER_TYPE) {
			return new HTTPxHeaderBasedSignature( id, name );
		} else if (type == SignatureType.HTTP_USER_AGENT_TYPE) {
			return new HTTPUserAgentBasedSignature( id, name );
		} else {
			throw new IllegalArgumentException( "Unknown Signature Type" ); //$NON-NLS-1$
		}
	}

	public static Signature newInstance(String typeName, Id id, Name name) {

		SignatureType[] types = SignatureType.ENUMERATION;

		for (int i = 0; i < types.length; i++) {
			// A null typeName matches no entry, so it also ends in the IllegalArgumentException
			// below.
			if (types[i].getName().equals(typeName))
				return newInstance(types[i], id, name);
		}
		throw new IllegalArgumentException("Signature type " + typeName
				+ " is not defined.");
	}
}
