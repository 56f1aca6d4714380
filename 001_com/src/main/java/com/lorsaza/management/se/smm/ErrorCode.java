/*
 * Describes a disconnection error by an index from 0 to 51, an optional custom description and the
 * raw code it came from (untranslatedCode). Three parallel arrays keyed by that index supply the
 * shared default instance (ERRORS), the framework interface name (INTERFACE_NAMES) and the default
 * text (DEFAULT_DESCRIPTIONS), so getDefaultErrorCode, getInterface and getDescription all read
 * the same position. The public constructors and getDefaultErrorCode send any index outside that
 * range to UNRECOGNIZED_ERR_IND, which keeps every array read in bounds. isNotified and
 * shouldContainErrorData sort an index into fixed sets of cases, and equals and hashCode look only
 * at the index and the effective description.
 */
package com.lorsaza.management.se.smm;

import java.io.Serializable;

/**
 * ErrorCode holds a disconnection error code.
 * ErrorCode can be extended by using an 'errorData' in order to store errores that require parameters
 */

public class ErrorCode implements Serializable
{
  
  /* instance members */
  private int       index;              // Starts from 0 and increases for each
                                        // new definition.
  private String    description;
  /**
   * Raw code the error was translated from; the shared constants built by the private constructor
   * hold -1. It appears in toString but plays no part in equals or hashCode.
   */
  private long      untranslatedCode;

  /* error codes index */
  public static final int FATAL_IND                         = 0;
  /**
   * Index values run consecutively from 0 and double as positions in ERRORS, INTERFACE_NAMES and
   * DEFAULT_DESCRIPTIONS, so each constant must match the slot holding its entry in all three
   * arrays.
   */
  public static final int PARTY_NOT_EXIST_IND               = 1;
  public static final int OPERATION_ABORT_IND               = 2;
  public static final int INVALID_VAR_NAME_IND              = 3;
  public static final int INVALID_VAR_VALUE_IND             = 4;
  public static final int VAR_NOT_SET_IND                   = 5;
  public static final int INVALID_METER_NAME_IND            = 6;
  public static final int INVALID_METER_VALUE_IND           = 7;
  public static final int METER_NOT_SET_IND                 = 8;
  public static final int IP_AND_VLANS_IND                  = 9;
  public static final int INVALID_MASK_IND                  = 10;
  public static final int IP_NOT_SET_IND                    = 11;
  public static final int INVALID_VLAN_IND                  = 12;
  public static final int VLAN_NOT_SET_IND                  = 13;
  public static final int CPU_SET_IND                       = 14;
  public static final int PARTY_NAME_IND                    = 15;
  public static final int IP_SHORTAGE_IND                   = 16;
  public static final int VLAN_SHORTAGE_IND                 = 17;
  public static final int IP_CONGESTION_IND                 = 18;
  public static final int VLAN_CONGESTION_IND               = 19;
  public static final int PARTY_DB_FULL_IND                 = 20;
  public static final int OUT_OF_IP_IND                     = 21;
  public static final int OUT_OF_IP_RANGE_IND               = 22;
  public static final int VSA_INVALID_IND                   = 23;
  public static final int NO_MORE_CONTEXT_IND               = 24;
  public static final int DB_INCONSISTENT_IND               = 25;
  public static final int INVALID_IP_IND                    = 26;
  public static final int SET_CPU_TO_MAPPED_IND             = 27;
  public static final int SET_CPU_TO_INTERNAL_MAPPED_IND    = 28;
  public static final int MAPPING_INTERNAL_PARTY_IND        = 29;
  public static final int INSERTING_INTERNAL_PARTY_IND      = 30;
  public static final int STATE_NOT_USED_IND                = 31;
  public static final int BAD_STATE_SIZE_IND                = 32;
  public static final int NO_APPLICATION_IND                = 33;
  public static final int PULL_EXTERNAL_OLD_IND             = 34;
  public static final int PULL_INTERNAL_NEW_IND             = 35;
  public static final int L2ID_FAILURE_IND                  = 36;
  public static final int OWNER_OPERATION_NOT_ALLOWED_IND   = 37;
  public static final int OWNER_NOT_SET_IND                 = 38;
  public static final int INVALID_AGING_VAL_IND             = 39;
  public static final int STANDBY_OPERATION_VIOLATION_IND   = 40;
  public static final int VPN_PROBLEM_IND                   = 41;
  public static final int NO_ERROR_IND                      = 42;
  public static final int VPN_FATAL_ERROR_IND               = 43;
  public static final int VPN_INTERNAL_ERROR_IND            = 44;
  public static final int VPN_BAD_VPN_NAME_IND              = 45;
  public static final int VPN_CPU_CONFLICT_IND              = 46;
  public static final int VPN_OUT_OF_RESOURCE_IND           = 47;
  public static final int VPN_UNSUPPORTED_USE_IND           = 48;
  public static final int VPN_MPLS_CONFIG_PE_NOT_FOUND_IND  = 49;
  public static final int VPN_TYPE_MIXING_VIOLATION_IND     = 50;
  /**
   * Highest index. The public constructors and getDefaultErrorCode use it as the upper bound and
   * fall back to it for anything outside 0 to 51, so any index above it would be rejected by those
   * range checks.
   */
  public static final int UNRECOGNIZED_ERR_IND              = 51;

  /**
   * creates a new ErrorCode of the desired index
   *
   * @param idx  the index of the required code
   */
  private ErrorCode(int idx)
  {
    // Used only by the shared constants below, each of which passes one of the index constants, so
    // no range check is done here.
    index = idx;
    untranslatedCode = -1;
    description = null;
  }


  /**
   * Example: idx 60 or -1 is stored as 51 (UNRECOGNIZED_ERR_IND), while untranslated keeps the
   * caller's raw value, so the original number survives even when the index is unknown. A null
   * desc makes getDescription fall back to the default text for the stored index.
   */
  public ErrorCode(int idx, long untranslated, String desc)
  {
    if (idx >= 0 && idx <= UNRECOGNIZED_ERR_IND)
    {
      index = idx;
    }
    else
    {
      index = UNRECOGNIZED_ERR_IND;
    }

    description = desc;
    untranslatedCode = untranslated;
  }
  
  /**
   * Same clamping as the three-argument constructor, but description keeps its field default of
   * null, so getDescription returns the table text and isDefaultErrorCode returns true.
   */
  public ErrorCode(int idx, long untranslated)
  {
    if (idx >= 0 && idx <= UNRECOGNIZED_ERR_IND)
    {
      index = idx;
    }
    else
    {
      index = UNRECOGNIZED_ERR_IND;
    }

    untranslatedCode = untranslated;
  }

  // toString() implementation from object.  Returns a string message
  // of the error.
  public String toString()
  {
    // Example: the shared OPERATION_ABORT constant prints as Operation aborted (originalCode=-1).
    return getDescription() + " (originalCode=" + untranslatedCode + ")";
  }


  //
  // Getters
  //

  public int getIndex()
  {
    return index;    
  }

  public long getUntranslatedCode()
  {
    return  untranslatedCode;
  }

  /**
   * @return the error's description
   */
  public String getDescription()
  {
    // A null description means none was supplied, so the text for the index is read from
    // DEFAULT_DESCRIPTIONS; the index is always within the array because every constructor path
    // stores a value from 0 to 51.
    if (description == null)
    {
      return DEFAULT_DESCRIPTIONS[index];
    }
    else
      return description;   
  }

  public String getDefaultDescription()
  {
    // Reads the table even when a custom description was supplied, so it can differ from
    // getDescription.
    return DEFAULT_DESCRIPTIONS[index];
  }


  /**
   * @return the error's framework interface name 
   */
  public String getInterface()
  {
    // For UNRECOGNIZED_ERR_IND the table entry is an empty string.
    return INTERFACE_NAMES[index];
  }

  /**
   *  @return true if the error code's description equals to the default error
   */
  public boolean isDefaultErrorCode()
  {
    // Tests only for a null description: a supplied text that matches the default exactly still
    // yields false.
    return (description == null);
  }

  public boolean isNotified()
  {
    // Returns false for the eleven listed indices, NO_ERROR_IND among them, and true for every
    // other index, including FATAL_IND and UNRECOGNIZED_ERR_IND.
    switch(index)
    {
    case CPU_SET_IND:
    case IP_CONGESTION_IND:
    case VLAN_CONGESTION_IND:
    case SET_CPU_TO_MAPPED_IND:
    case SET_CPU_TO_INTERNAL_MAPPED_IND:
    case MAPPING_INTERNAL_PARTY_IND:
    case INSERTING_INTERNAL_PARTY_IND:
    case STATE_NOT_USED_IND:
    case PULL_EXTERNAL_OLD_IND:
    case PULL_INTERNAL_NEW_IND:
    case NO_ERROR_IND:
      return false;

    default:
      return true;
    }
  }

  boolean shouldContainErrorData()
  {
    // True for eleven indices: the VPN codes other than VPN_FATAL_ERROR_IND, plus
    // OPERATION_ABORT_IND, L2ID_FAILURE_IND and DB_INCONSISTENT_IND; false for all others. Being
    // package-private, it is reachable only from this package.
    switch(index)
    {
    case VPN_PROBLEM_IND:
    case VPN_INTERNAL_ERROR_IND:
    case VPN_BAD_VPN_NAME_IND:
    case VPN_CPU_CONFLICT_IND:
    case VPN_OUT_OF_RESOURCE_IND:
    case VPN_UNSUPPORTED_USE_IND:
    case VPN_MPLS_CONFIG_PE_NOT_FOUND_IND:
    case VPN_TYPE_MIXING_VIOLATION_IND:
    case OPERATION_ABORT_IND:
    case L2ID_FAILURE_IND:
    case DB_INCONSISTENT_IND:
      return true;

    default:
      return false;
    }
  }

  /* class methods */

  /**
   * This method returns the default error code instance correspondent to the
   * error index given.
   *
   * @param idx   the error code's index
   *
   * @return      the default error code instance
   */
  public static ErrorCode getDefaultErrorCode(int idx)
  {
    // Returns the shared instance itself, so repeated calls with the same index give the same
    // object; for example idx 2 gives OPERATION_ABORT and idx 99 or -5 gives UNRECOGNIZED_ERR.
    if (idx >= 0 && idx <= UNRECOGNIZED_ERR_IND)
    {
      return ERRORS[idx];
    }

    return UNRECOGNIZED_ERR;
  }


  /**
   * Compares two error codes.
   * Argument equals 'true' iff
   * error code indexes and descriptions are identical.
   *
   * @param obj  Object to compare to
   */
  public boolean equals(Object obj)
  {
    if (obj == this)  return true;

    if (obj instanceof ErrorCode)
    {
      ErrorCode err = (ErrorCode)obj;
      // untranslatedCode is not compared, so two codes with the same index and the same effective
      // description are equal even when their raw codes differ. Going through getDescription means
      // a null description compares as its default text, so a custom text identical to the default
      // also counts as equal.
      return (index == err.getIndex() && getDescription().equals(err.getDescription()) );
    }
    return false;
  }

  public int hashCode()
  {
    // Uses only the index, the effective description and the interface name, which itself follows
    // from the index, so any two codes that equals accepts produce the same hash.
    return (index + getDescription().hashCode() + getInterface().hashCode())*37;
  }

  // Default CC implementation.
  public static final ErrorCode FATAL                       = new ErrorCode(FATAL_IND);
  /**
   * These shared instances come from the private constructor, so their description is null and
   * untranslatedCode is -1. Their declaration order differs from index order, which does not
   * matter because ERRORS places each one by its index.
   */
  public static final ErrorCode OPERATION_ABORT             = new ErrorCode(OPERATION_ABORT_IND);
  public static final ErrorCode PARTY_NOT_EXIST             = new ErrorCode(PARTY_NOT_EXIST_IND);
  public static final ErrorCode IP_AND_VLANS                = new ErrorCode(IP_AND_VLANS_IND);
  public static final ErrorCode VAR_NOT_SET                 = new ErrorCode(VAR_NOT_SET_IND);
  public static final ErrorCode METER_NOT_SET               = new ErrorCode(METER_NOT_SET_IND);
  public static final ErrorCode IP_NOT_SET                  = new ErrorCode(IP_NOT_SET_IND);
  public static final ErrorCode VLAN_NOT_SET                = new ErrorCode(VLAN_NOT_SET_IND);

  // CM implementation of default CC implementation
  public static final ErrorCode INVALID_VAR_NAME            = new ErrorCode(INVALID_VAR_NAME_IND);
  public static final ErrorCode INVALID_VAR_VALUE           = new ErrorCode(INVALID_VAR_VALUE_IND);
  public static final ErrorCode INVALID_METER_NAME          = new ErrorCode(INVALID_METER_NAME_IND);
  public static final ErrorCode INVALID_METER_VALUE         = new ErrorCode(INVALID_METER_VALUE_IND);
  public static final ErrorCode INVALID_MASK                = new ErrorCode(INVALID_MASK_IND);
  public static final ErrorCode INVALID_VLAN                = new ErrorCode(INVALID_VLAN_IND);

  // error given when the CPU cannot be set.
  public static final ErrorCode CPU_SET                     = new ErrorCode(CPU_SET_IND);

  // error given in case the name was invalid.
  public static final ErrorCode PARTY_NAME                  = new ErrorCode(PARTY_NAME_IND);
  
  public static final ErrorCode IP_SHORTAGE                 = new ErrorCode(IP_SHORTAGE_IND);

  public static final ErrorCode VLAN_SHORTAGE               = new ErrorCode(VLAN_SHORTAGE_IND);

  public static final ErrorCode IP_CONGESTION               = new ErrorCode(IP_CONGESTION_IND);

  public static final ErrorCode VLAN_CONGESTION             = new ErrorCode(VLAN_CONGESTION_IND);

  public static final ErrorCode PARTY_DB_FULL               = new ErrorCode(PARTY_DB_FULL_IND);

  public static final ErrorCode OUT_OF_IP                   = new ErrorCode(OUT_OF_IP_IND);

  public static final ErrorCode OUT_OF_IP_RANGE             = new ErrorCode(OUT_OF_IP_RANGE_IND);

  public static final ErrorCode NO_MORE_CONTEXT             = new ErrorCode(NO_MORE_CONTEXT_IND);

  public static final ErrorCode DB_INCONSISTENT             = new ErrorCode(DB_INCONSISTENT_IND);
  
  public static final ErrorCode NO_ERROR                    = new ErrorCode(NO_ERROR_IND);

  // This error code means that the given IP is invalid.
  public static final ErrorCode INVALID_IP                  = new ErrorCode(INVALID_IP_IND);
  public static final ErrorCode SET_CPU_TO_MAPPED           = new ErrorCode(SET_CPU_TO_MAPPED_IND);
  public static final ErrorCode SET_CPU_TO_INTERNAL_MAPPED  = new ErrorCode(SET_CPU_TO_INTERNAL_MAPPED_IND);
  public static final ErrorCode MAPPING_INTERNAL_PARTY      = new ErrorCode(MAPPING_INTERNAL_PARTY_IND);
  public static final ErrorCode INSERTING_INTERNAL_PARTY    = new ErrorCode(INSERTING_INTERNAL_PARTY_IND);
  public static final ErrorCode STATE_NOT_USED              = new ErrorCode(STATE_NOT_USED_IND);
  public static final ErrorCode BAD_STATE_SIZE              = new ErrorCode(BAD_STATE_SIZE_IND);
  public static final ErrorCode NO_APPLICATION              = new ErrorCode(NO_APPLICATION_IND);
  public static final ErrorCode PULL_EXTERNAL_OLD           = new ErrorCode(PULL_EXTERNAL_OLD_IND);
  public static final ErrorCode PULL_INTERNAL_NEW           = new ErrorCode(PULL_INTERNAL_NEW_IND);
  public static final ErrorCode L2ID_FAILURE                = new ErrorCode(L2ID_FAILURE_IND);

  public static final ErrorCode INVALID_AGING_VAL           = new ErrorCode(INVALID_AGING_VAL_IND);

  // Manager related errors
  public static final ErrorCode OWNER_OPERATION_NOT_ALLOWED = new ErrorCode(OWNER_OPERATION_NOT_ALLOWED_IND);
  public static final ErrorCode OWNER_NOT_SET               = new ErrorCode(OWNER_NOT_SET_IND);
  public static final ErrorCode STANDBY_OPERATION_VIOLATION = new ErrorCode(STANDBY_OPERATION_VIOLATION_IND);

  // VPN regular errors
  public static final ErrorCode VPN_PROBLEM                 = new ErrorCode(VPN_PROBLEM_IND);
  public static final ErrorCode VPN_FATAL                   = new ErrorCode(VPN_FATAL_ERROR_IND);
  public static final ErrorCode VPN_INTERNAL                = new ErrorCode(VPN_INTERNAL_ERROR_IND);
  public static final ErrorCode VPN_BAD_VPN_NAME            = new ErrorCode(VPN_BAD_VPN_NAME_IND);
  public static final ErrorCode VPN_CPU_CONFLICT            = new ErrorCode(VPN_CPU_CONFLICT_IND);
  public static final ErrorCode VPN_OUT_OF_RESOURCE         = new ErrorCode(VPN_OUT_OF_RESOURCE_IND);
  public static final ErrorCode VPN_UNSUPPORTED_USE         = new ErrorCode(VPN_UNSUPPORTED_USE_IND);
  public static final ErrorCode VPN_MPLS_CONFIG_PE_NOT_FOUND= new ErrorCode(VPN_MPLS_CONFIG_PE_NOT_FOUND_IND);
  public static final ErrorCode VPN_TYPE_MIXING_VIOLATION   = new ErrorCode(VPN_TYPE_MIXING_VIOLATION_IND);


  /**
   * Shared fallback handed out by getDefaultErrorCode for any index outside 0 to 51.
   */
  public static final ErrorCode UNRECOGNIZED_ERR            = new ErrorCode(UNRECOGNIZED_ERR_IND);

  // ESA errors
  public static final ErrorCode INVALID_ESA_ATTRIBUTE       = new ErrorCode(VSA_INVALID_IND);


  /**
   * Static fields initialise in textual order, so this array must stay below the constants it
   * lists; placed above them it would be filled with nulls. Entries follow index order, not
   * declaration order: position 23 holds INVALID_ESA_ATTRIBUTE for VSA_INVALID_IND, and each
   * position must hold the constant whose index equals it.
   */
  private static final ErrorCode[] ERRORS =
  {
    ErrorCode.FATAL,
    ErrorCode.PARTY_NOT_EXIST,
    ErrorCode.OPERATION_ABORT,
    ErrorCode.INVALID_VAR_NAME,
    ErrorCode.INVALID_VAR_VALUE,
    ErrorCode.VAR_NOT_SET,
    ErrorCode.INVALID_METER_NAME,
    ErrorCode.INVALID_METER_VALUE,
    ErrorCode.METER_NOT_SET,
    ErrorCode.IP_AND_VLANS,
    ErrorCode.INVALID_MASK,
    ErrorCode.IP_NOT_SET,
    ErrorCode.INVALID_VLAN,
    ErrorCode.VLAN_NOT_SET,
    ErrorCode.CPU_SET,
    ErrorCode.PARTY_NAME,
    ErrorCode.IP_SHORTAGE,
    ErrorCode.VLAN_SHORTAGE,
    ErrorCode.IP_CONGESTION,
    ErrorCode.VLAN_CONGESTION,
    ErrorCode.PARTY_DB_FULL,
    ErrorCode.OUT_OF_IP,
    ErrorCode.OUT_OF_IP_RANGE,
    ErrorCode.INVALID_ESA_ATTRIBUTE,
    ErrorCode.NO_MORE_CONTEXT,
    ErrorCode.DB_INCONSISTENT,
    ErrorCode.INVALID_IP,
    ErrorCode.SET_CPU_TO_MAPPED,
    ErrorCode.SET_CPU_TO_INTERNAL_MAPPED,
    ErrorCode.MAPPING_INTERNAL_PARTY,
    ErrorCode.INSERTING_INTERNAL_PARTY,
    ErrorCode.STATE_NOT_USED,
    ErrorCode.BAD_STATE_SIZE,
    ErrorCode.NO_APPLICATION,
    ErrorCode.PULL_EXTERNAL_OLD,
    ErrorCode.PULL_INTERNAL_NEW,
    ErrorCode.L2ID_FAILURE,
    ErrorCode.OWNER_OPERATION_NOT_ALLOWED,
    ErrorCode.OWNER_NOT_SET,
    ErrorCode.INVALID_AGING_VAL,
    ErrorCode.STANDBY_OPERATION_VIOLATION,
    ErrorCode.VPN_PROBLEM,
    ErrorCode.NO_ERROR,
    ErrorCode.VPN_FATAL,
    ErrorCode.VPN_INTERNAL,
    ErrorCode.VPN_BAD_VPN_NAME,
    ErrorCode.VPN_CPU_CONFLICT,
    ErrorCode.VPN_OUT_OF_RESOURCE,
    ErrorCode.VPN_UNSUPPORTED_USE,
    ErrorCode.VPN_MPLS_CONFIG_PE_NOT_FOUND,
    ErrorCode.VPN_TYPE_MIXING_VIOLATION,
    ErrorCode.UNRECOGNIZED_ERR
  };

  /**
   * Indexed by error index in the same order as ERRORS; getInterface and hashCode read it, and the
   * final entry, for UNRECOGNIZED_ERR_IND, is empty.
   */
  public static final String INTERFACE_NAMES[] =
  {
    "CcConstDb.party.fatalError",
    "CcConstDb.party.partyDoesNotExist",
    "CcConstDb.party.loginAborted",
    "CcConstDb.party.invalidVarName",
    "CcConstDb.party.invalidVarValue",
    "CcConstDb.party.variableNotSet",
    "CcConstDb.party.invalidMeterName",
    "CcConstDb.party.invalidMeterValue",
    "CcConstDb.party.meterNotSet",
    "CcConstDb.party.ipAndVlanToSingleParty",
    "CcConstDb.party.invalidIpMask",
    "CcConstDb.party.ipNotSet",
    "CcConstDb.party.invalidVlan",
    "CcConstDb.party.vlanNotSet",
    "CcConstDb.party.cpuSetError",
    "CcConstDb.party.invalidPartyName",
    "CcConstDb.party.ipResourceError",
    "CcConstDb.party.vlanResourceError",
    "CcConstDb.party.ipCongestion",
    "CcConstDb.party.vlanCongestion",
    "CcConstDb.party.partyDbFull",
    "CcConstDb.party.outOfIpMappings",
    "CcConstDb.party.outOfIpRangeMappings",
    "CcConstDb.party.invalidEsaAttribute",
    "CcConstDb.party.noMorePartyContextOnRuc",
    "CcConstDb.party.dbInconsistent",
    "CcConstDb.party.invalidIPAddress",
    "CcConstDb.party.setCpuMappedParty",
    "CcConstDb.party.setCpuInternalParty",
    "CcConstDb.party.mapActionInternalParty",
    "CcConstDb.party.reInsertInternalParty",
    "CcConstDb.party.stateNotUsed",
    "CcConstDb.party.badStateSize",
    "CcConstDb.party.noApplication",
    "CcConstDb.party.pullExternalOld",
    "CcConstDb.party.pullInternalNew",
    "CcConstDb.party.l2idFailure",
    "CcConstDb.party.ownerActionIsNotAllowed",
    "CcConstDb.party.ownerNotSet",
    "CcConstDb.party.invalidAgingValue",
    "CcConstDb.party.standbyOperationViolation",
    "CcConstDb.party.vpnProblem",
    "CcConstDb.party.noError",
    "ccConstDb.tunneling.vpnErr_FatalError",
    "ccConstDb.tunneling.vpnErr_InternalError",
    "ccConstDb.tunneling.vpnErr_BadVpnName",
    "ccConstDb.tunneling.vpnErr_CpuConflict",
    "ccConstDb.tunneling.vpnErr_OutOfResource",
    "ccConstDb.tunneling.vpnErr_UnsupportedUse",
    "ccConstDb.tunneling.vpnErr_MplsConfigPeNotFound",
    "ccConstDb.tunneling.vpnErr_vpnTypeMixingViolation",
    ""
  };

  /**
   * Default texts by index, in the same order as ERRORS. getDescription falls back here whenever
   * no description was given, so for the shared constants toString, equals and hashCode all see
   * these strings.
   */
  public static final String DEFAULT_DESCRIPTIONS[] =
  {
    "Fatal - to many errors occurred",
    "Subscriber does not exist",
    "Operation aborted",
    "Invalid variable name",
    "Invalid variable value",
    "Variables not set",
    "Invalid meter name",
    "Invalid meter value",
    "Meters not set",
    "IP and VLAN in one login",
    "Invalid IP mask",
    "IP range not set",
    "Invalid VLAN",
    "VLAN not set",
    "CPU cannot be set",
    "Invalid subscriber name",
    "IP resource shortage",
    "VLAN resources shortage",
    "IP congestion",
    "VLAN congestion",
    "Subscribers database is full",
    "Out of IP mappings",
    "Out of IP range mappings",
    "Invalid ESA attribute",
    "No more subscriber contexts",
    "Database inconsistent",
    "Invalid IP address",
    "Set CPU to a mapped subscriber",
    "Set CPU to an anonymous subscriber",
    "Set mapping to an anonymous subscriber",
    "Logged in anonymous subscriber",
    "Applicative state not used",
    "Invalid state size",
    "No application assigned",
    "Pull replaced existing subscriber",
    "Pull of anonymous subscriber",
    "Operation aborted due to an L2ID error",
    "Manager is not allowed to perform this action",
    "Invalid subscriber manager",
    "Invalid value for aging",
    "Logon operations are not allowed on the standby SCE",
    "VPN problem",
    "No Error",
    "An unrecoverable error has occurred",
    "An internal SCE error has occurred",
    "The VPN name given is invalid in some way (e.g. too long)",
    "A problem relating to traffic processor selection has occurred",
    "Allocation of a resource failed",
    "The operation cannot be performed due to incorrect use",
    "The operation cannot be performed due to incorrect MPLS configuration",
    "An unsupported attempt to mix VLAN and MPLS in a single VPN",
    "Error was not recognized by the smm agent"
  };

  /**
   * Fixes the version of the serialized form. Instances read back from a stream are new objects,
   * so they match the shared constants through equals, not through ==.
   */
  private static final long serialVersionUID = 1793584765401835780L;

}
