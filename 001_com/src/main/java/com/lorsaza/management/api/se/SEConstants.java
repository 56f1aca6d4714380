/*
 * Groups integer codes for box operational status, CLI privilege levels and CLI table IDs as
 * interface constants, so each field is implicitly public static final.
 */
package com.lorsaza.management.api.se;

/**
 * The <code>SEConstants</code> is a constants file. 
 */
public interface SEConstants {
    
	// BoxOperationalStatus
	int BOX_OPERATION_STATUS_BOOTING       = 0;
    int BOX_OPERATION_STATUS_OPERATIONAL   = 1;
    int BOX_OPERATION_STATUS_FAILURE       = 2;
    int BOX_OPERATION_STATUS_WARNING       = 3;

    
    // Operator Privilige Level
    
    int CLI_PRIVILIGE_USER  = 0;
	/**
	 * Privilege values rise in steps of 5, from 0 for user to 15 for root.
	 */
	int CLI_PRIVILIGE_VIEWR = 5;
	int CLI_PRIVILIGE_ADMIN = 10;
	int CLI_PRIVILIGE_ROOT  = 15;

    
    // CLI Table ID
    
	int CLI_TABLE_ID_EXEC             = 0;
	int CLI_TABLE_ID_CONFIG           = 1;
	int CLI_TABLE_ID_INT_LINECARD     = 2;
	/**
	 * Table IDs skip from 2 to 14, so 3 through 13 have no constant here.
	 */
	int CLI_TABLE_ID_APP_CONFIG       = 14;
	int CLI_TABLE_ID_APP_INT_LINECARD = 15;
	
}
