/*
 * A holder of package-visible constants for the upgrade code: the names of remote operations,
 * status codes, ports, file names, sizes and timeouts. It is final and has a private constructor,
 * so it is neither extended nor instantiated.
 */
package com.cisco.scasbb.upgrade;

/**
 * holds various constants.
 */
public final class Constants
{
    /**
     * Computed once when the class loads, so each JVM run gets a distinct name;
     * waitForManagementUpAndGetSession adds a suffix to it.
     */
    protected static final String SESSION_NAME                = "upgrade-wizard." + System.currentTimeMillis ();
    protected static final int DEFAULT_RPC_PORT               = 14374;

    //default username and password for cisco SCE
    protected static final String DEFAULT_USER_NAME           = "admin";
    protected static final String DEFAULT_USER_PASSWORD       = "cisco";

    //restore constants
    protected static final String PQI_TEMP_DIR = "PQIINST";

    //*******************************Commandline commands*****************************************************//
    protected static final String CMDL_REMOVE_FILE       = "FFS_RemoveFile";
    protected static final String CMDL_GET_SYSTEM_DIR    = "BOX_getSystemDir";
    protected static final String CMDL_CREATE_DIR        = "FFS_CreateDirectory";
    protected static final String CMDL_DIR_EXISTS		 = "FFS_IsDir";
    protected static final String CMDL_REMOVE_DIR		 = "FFS_RemoveDirectory";
    protected static final String CMDL_FTP_GET_FILE		 = "FFS_FTPGetFilePort";

    //MasterSessionWorker
    protected static final String MSW_INSTALL_PQI        = "installPqi";

    //ExecuteCommand
    protected static final String PRPC_GET_PEER_IP       = "getPeerIpByClientNamePrefix";
    protected static final String PRPC_GET_STATUS        = "BOX_getSystemOperationalStatus";
    protected static final String PRPC_GET_SYSTEM_IN_INIT = "BOX_getIsSystemInInit";
    protected static final String PRPC_GET_PQI_STATUS    = "JDMK_getAgentState";

    protected static final int PRPC_STATUS_BOOTING            = 0x00;
    protected static final int PRPC_STATUS_OPERATIONAL        = 0x01;
    protected static final int PRPC_STATUS_FAILURE            = 0x02;
    protected static final int PRPC_STATUS_WARNING            = 0x03;
    protected static final int PRPC_STATUS_OS_LAST            = 0x04;
    /**
     * Same value as PRPC_STATUS_FAILURE (2); waitForPqiUp treats an argState of 2 as the agent
     * being operational.
     */
    protected static final int PRPC_STATUS_PQI_OPERATIONAL    = PRPC_STATUS_FAILURE;

    //Localhost FTP port range
    protected static final int[] LOCAL_FTP_PORTS =
    	{ 21,
    	  21000, 21001, 21002, 21003, 21004, 21005, 21006, 21007, 21008, 21009, 21010 };

    //pqi installation related consts
    protected static final String[] PQI_DEPLOYMENT_FILES = {"mbeancfg/engage.txt","../config/applcfg.txt"};

    /**
     * Measured in decimal units: 100,000,000 bytes.
     */
    protected static final long REQUIRED_SPACE_FOR_SCOS_INSTALL = 100000000;   // 100MB

    /**
     * waitForPqiUp derives its waits from this value: 60 s before the first poll and 20 s between
     * polls.
     */
    protected static final long PRPC_TIMEOUT = 240000L;  // 4 minutes
    
    /**
     * These property names are set in waitForManagementUpAndGetSession, where the greeting value
     * is 1 × 60 × 1000 = 60,000 ms.
     */
    protected static final String PNAME_GREETING_TIMEOUT = "prpc.client.greeting.timeout";
    protected static final Long VALUE_GREETING_TIMEOUT = Long.valueOf(1L * 60L * 1000L );
    protected static final String PNAME_DEATH_TIMEOUT = "prpc.client.death.timeout";

    private Constants()
    {
        // non-instantiable
    }
}
