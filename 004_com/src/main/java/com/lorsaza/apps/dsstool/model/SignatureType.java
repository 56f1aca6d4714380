/*
 * Defines the four signature kinds as fixed anonymous instances that differ only in the name
 * returned by getName, so code compares them by reference. ENUMERATION lists them in order and is
 * the array that name lookups scan.
 */
package com.lorsaza.apps.dsstool.model;

public interface SignatureType {

	String getName();

	public static SignatureType PAYLOAD_LENGTH_TYPE = new SignatureType() {
		@Override
		public String getName() {
			return "payload-length"; //$NON-NLS-1$
		}
	};

	public static SignatureType STRING_MATCH_TYPE = new SignatureType() {
		@Override
		public String getName() {
			return "string-match"; //$NON-NLS-1$
		}
	};

	public static SignatureType HTTP_XHEADER_TYPE = new SignatureType() {
		@Override
		public String getName() {
			return "http-xheader"; //$NON-NLS-1$
		}
	};

	public static SignatureType HTTP_USER_AGENT_TYPE = new SignatureType() {
		@Override
		public String getName() {
			return "user-agent"; //$NON-NLS-1$
		}
	};

	/**
	 * A kind left out of this array cannot be found by name.
	 */
	public static SignatureType[] ENUMERATION = new SignatureType[] {
			PAYLOAD_LENGTH_TYPE, STRING_MATCH_TYPE, HTTP_XHEADER_TYPE,
			HTTP_USER_AGENT_TYPE };
}
