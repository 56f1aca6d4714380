/*
 * Holds, as string constants, the CMDL command names that the black-list code passes to MBean
 * invocations, such as the file read and close calls in CMDLFileInputStream. The class only holds
 * constants and cannot be instantiated or subclassed.
 */
package com.cisco.scasbb.agents.mbean.sce.blacklist;

/**
 * Class used for holding CMDL commands names used in Black-list.
 */
public class CMDLCommandNames {
    /**
     * Names with the ProtectionDomain_ prefix cover domain ownership, LUT association, status,
     * encryption keys, domain removal and write or lookup permissions.
     */
    public static final String SET_OWNER_CMDL = "ProtectionDomain_SetOwner";
    public static final String ASSOCIATE_LUT_TO_DOMAIN_CMDL =
            "ProtectionDomain_AssociateLutToDomain";
    public static final String GET_STATUS_CMDL = "ProtectionDomain_GetStatus";
    public static final String RESET_KEY_CMDL =
            "ProtectionDomain_ResetEncryptionKey";
    public static final String REMOVE_DOMAIN_CMDL =
            "ProtectionDomain_RemoveDomain";
    public static final String GET_ENCRYPTION_KEY_CMDL =
            "ProtectionDomain_GetEncryptionKey";
    public static final String SET_ENCRYPTION_KEY_CMDL =
            "ProtectionDomain_SetEncryptionKey";
    /**
     * The FFS_ names cover opening a file, setting its encryption domain, reading it and closing
     * it. CMDLFileInputStream uses READ_FILE_CMDL and CLOSE_FILE_CMDL.
     */
    public static final String OPEN_FILE_CMDL = "FFS_OpenFile";
    public static final String SET_FILE_ENCRYPTION_CMDL =
            "FFS_SetFileEncryptionProtectionDomain";
    public static final String READ_FILE_CMDL = "FFS_ReadFile";
    public static final String CLOSE_FILE_CMDL = "FFS_CloseFile";
    public static final String RESET_LUT_CMDL = "LUT_removeAllCfg";
    public static final String LOOKUP_LUT_CMDL = "LUT_getKeyValueCfg";
    /**
     * FIRST_KEY_VALUE_LUT_CMDL and GET_FIRST_KEY_LUT_CMDL hold the same string, as do the two NEXT
     * names, so either name of a pair sends the same command.
     */
    public static final String FIRST_KEY_VALUE_LUT_CMDL = "LUT_getFirstKeyValueCfg";
    public static final String NEXT_KEY_VALUE_LUT_CMDL = "LUT_getNextKeyValueCfg";
    public static final String OVERWRITE_LUT_CMDL = "LUT_overwriteCfg";
    public static final String GET_FIRST_KEY_LUT_CMDL = "LUT_getFirstKeyValueCfg";
    public static final String GET_NEXT_KEY_LUT_CMDL = "LUT_getNextKeyValueCfg";
    public static final String GET_INFO_LUT_CMDL = "LUT_getInfoCfg";
    public static final String ALLOW_WRITE_CMDL = "ProtectionDomain_AllowWrite";
    public static final String ALLOW_LOOKUP_CMDL = "ProtectionDomain_AllowLookup";
    public static final String START_ATOMIC_LUT_UPDATE_CMDL = "LUT_startAtomicUpdate";
    public static final String END_ATOMIC_LUT_UPDATE_CMDL = "LUT_endAtomicUpdate";
    public static final String ROLLBACK_ATOMIC_LUT_UPDATE_CMDL = "LUT_rollbackAtomicUpdate";

    //suppresses the default constructor,
    //to prevent instantiation and inheritance
    private CMDLCommandNames() {
    }

}
