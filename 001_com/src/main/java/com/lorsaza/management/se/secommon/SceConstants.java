/*
 * Shared constants: one database key string and the two redundancy status codes.
 */
package com.lorsaza.management.se.secommon;

public class SceConstants {
	
		public static final String DB_CLI_MANAGER = "CcDb.party.cliOwnerId";
		
		public static final int REDUNDNACY_STATUS_ACTIVE = 0;
		public static final int REDUNDNACY_STATUS_NOT_ACTIVE = 1;


	
}
