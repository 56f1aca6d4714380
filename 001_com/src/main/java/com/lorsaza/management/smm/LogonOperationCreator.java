package com.lorsaza.management.smm;

import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.framework.functionality.Arguments;

/**
 * This interface provides several factory methods to
 * create operation objects which encapsulate <code>SCE</code> related
 * logon and logout operations.
 */
public interface LogonOperationCreator {
	/**
	 * Parameter type signature for an operation that takes a single Arguments object, in the
	 * class-name form that reflective and MBean invocation expect. The array is public and shared,
	 * so callers must not write into it.
	 */
	public static final String[] ARGUMENTS_SIGNATURE = {
		Arguments.class.getName()
	};

	// ======================= logon using data record =================================

	/**
	 * Creates <code>LOGIN</code> operation object which can be dispatched from
	 * AAA to <code>SCE</code> via <code>SCMS API</code>. 
	 */
	public Object createLoginOperation(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		long ips[], int ipTypes[], String sceIps[], String apnNames[], int colors[], byte[] secrets, boolean relaxRuleEnforcement,
		boolean multipleSessions);

	/**
	 * Creates <code>LOGIN</code> operation object which can be dispatched from
	 * AAA to <code>SCE</code> via <code>SCMS API</code>. 
	 */
	public Object createLoginOperation(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		long ips[], int ipTypes[], String sceIps[], String apnNames[], int colors[], byte[] secrets, boolean relaxRuleEnforcement,
		boolean multipleSessions, int sourceForShadowedIps[]);

	/**
	 * Creates <code>LOGIN</code> operation object which can be dispatched from
	 * AAA to <code>SCE</code> via <code>SCMS API</code>. 
	 */
	public Object createLoginOperation(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		long ips[], int ipTypes[], String sceIps[], String apnNames[], int colors[], byte[] secrets, boolean relaxRuleEnforcement,
		boolean multipleSessions, String larmName);

	/**
	 * Creates <code>LOGIN</code> operation object which can be dispatched from
	 * AAA to <code>SCE</code> via <code>SCMS API</code>. 
	 */
	public Object createLoginOperation(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		long ips[], int ipTypes[], String sceIps[], String apnNames[], int colors[], byte[] secrets, boolean relaxRuleEnforcement,
		boolean multipleSessions, int sourceForShadowedIps[], String larmName);

	/**
	 * Creates <code>LOGIN</code> operation object which can be dispatched from
	 * AAA to <code>SCE</code> via <code>SCMS API</code>. 
	 */
	public Object createLoginOperation(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		long ips[], int ipTypes[], String sceIps[], String apnNames[], int colors[], byte[] secrets, boolean relaxRuleEnforcement,
		boolean multipleSessions, long[] quotaIdNumbers, long[] quotaUsedValues, byte[] quotaProps, byte[] quotaExtraProps, String[] quotaNames);

	/**
	 * Creates <code>LOGIN</code> operation object which can be dispatched from
	 * AAA to <code>SCE</code> via <code>SCMS API</code>. 
	 */
	public Object createLoginOperation(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		long ips[], int ipTypes[], String sceIps[], String apnNames[], int colors[], byte[] secrets, boolean relaxRuleEnforcement,
		boolean multipleSessions, long[] quotaIdNumbers, long[] quotaUsedValues, byte[] quotaProps, byte[] quotaExtraProps, String[] quotaNames,
		int[] quotaActions);

	/**
	 * Creates <code>LOGIN</code> operation object which can be dispatched from
	 * AAA to <code>SCE</code> via <code>SCMS API</code>. 
	 */
	public Object createLoginOperation(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		long ips[], int ipTypes[], String sceIps[], String apnNames[], int colors[], byte[] secrets, boolean relaxRuleEnforcement,
		boolean multipleSessions, long[] quotaIdNumbers, long[] quotaUsedValues, byte[] quotaProps, byte[] quotaExtraProps, String[] quotaNames,
		String quotaUsageProfile);

	/**
	 * Creates <code>LOGIN</code> operation object which can be dispatched from
	 * AAA to <code>SCE</code> via <code>SCMS API</code>. 
	 */
	public Object createLoginOperation(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		long ips[], int ipTypes[], String sceIps[], String apnNames[], int colors[], byte[] secrets, boolean relaxRuleEnforcement,
		boolean multipleSessions, long[] quotaIdNumbers, long[] quotaUsedValues, byte[] quotaProps, byte[] quotaExtraProps, String[] quotaNames,
		int[] quotaActions, String quotaUsageProfile);

	/**
	 * Creates <code>LOGIN</code> operation object which can be dispatched from
	 * AAA to <code>SCE</code> via <code>SCMS API</code>. 
	 */
	public Object createIPv6LoginOperation(SmmSEAgentApi owner, String domain, int tspCode[], byte[] ipv6addresses,
		String sceIps[], int colors[], byte[] secrets, boolean relaxRuleEnforcement,
		boolean multipleSessions, long[] quotaIdNumbers, long[] quotaUsedValues, byte[] quotaProps, byte[] quotaExtraProps, String[] quotaNames);

	/**
	 * Creates <code>LOGIN</code> operation object which can be dispatched from
	 * AAA to <code>SCE</code> via <code>SCMS API</code>. 
	 */
	public Object createIPv6LoginOperation(SmmSEAgentApi owner, String domain, int tspCode[], byte[] ipv6addresses,
		String sceIps[], int colors[], byte[] secrets, boolean relaxRuleEnforcement,
		boolean multipleSessions, long[] quotaIdNumbers, long[] quotaUsedValues, byte[] quotaProps, byte[] quotaExtraProps, String[] quotaNames,
		int sourceOfIps[]);

	/**
	 * Creates <code>LOGIN</code> operation object which can be dispatched from
	 * AAA to <code>SCE</code> via <code>SCMS API</code>. 
	 */
	public Object createIPv6LoginOperation(SmmSEAgentApi owner, String domain, int tspCode[], byte[] ipv6addresses,
		String sceIps[], int colors[], byte[] secrets, boolean relaxRuleEnforcement,
        boolean multipleSessions, long[] quotaIdNumbers, long[] quotaUsedValues, byte[] quotaProps, byte[] quotaExtraProps, String[] quotaNames,
        String larmName);

	/**
	 * Creates <code>LOGIN</code> operation object which can be dispatched from
	 * AAA to <code>SCE</code> via <code>SCMS API</code>. 
	 */
	public Object createIPv6LoginOperation(SmmSEAgentApi owner, String domain, int tspCode[], byte[] ipv6addresses,
		String sceIps[], int colors[], byte[] secrets, boolean relaxRuleEnforcement,
        boolean multipleSessions, long[] quotaIdNumbers, long[] quotaUsedValues, byte[] quotaProps, byte[] quotaExtraProps, String[] quotaNames,
        int sourceOfIps[], String larmName);

	// ======================= logon using session sync operation =================================

	/**
	 * Creates <code>Session SYNC LOGIN</code> operation object.
	 */
	public Object createVpnLoginOperation(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		int colors[]);

	/**
	 * Creates <code>Session SYNC LOGIN</code> operation object.
	 */
	public Object createVpnLoginOperation(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		int colors[], int sourceForLocalIps[]);

	// ======================= logoff using data record =================================

	/**
	 * Creates <code>LOGOUT</code> operation object which can be dispatched from
	 * AAA to <code>SCE</code> via <code>SCMS API</code>. 
	 */
	public Object createLogoutOperation(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		long ips[], int ipTypes[], String sceIps[], boolean verifySource);

	/**
	 * Creates <code>LOGOUT</code> operation object which can be dispatched from
	 * AAA to <code>SCE</code> via <code>SCMS API</code>. 
	 */
	public Object createIPv6LogoutOperation(SmmSEAgentApi owner, String domain, int tspCode[], byte[] ipv6addresses,
		boolean verifySource);

	// ======================= logoff using session sync operation =================================

	/**
	 * Creates <code>Session SYNC LOGOUT</code> operation object.
	 */
	public Object createVpnLogoutOperation(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		int colors[], boolean deleteInvalid, boolean verifySource);

	// ======================= create response to SCE command dispatched by SCE (PULL) =================================

	/** Creates response operation object in response to a PULL operation from an SCE. */
	public Object createPullResponse(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		String sceIps[], int colors[], byte[] secrets, boolean verifyRequest);

	/** Creates response operation object in response to a PULL operation from an SCE. */
	public Object createPullResponse(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		String sceIps[], int colors[], byte[] secrets, boolean verifyRequest, String larmName);

	/** Creates response operation object in response to a PULL operation from an SCE. */
	public Object createPullResponse(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		String sceIps[], int colors[], byte[] secrets, boolean verifyRequest, int sourceForNewIps[]);

	/** Creates response operation object in response to a PULL operation from an SCE. */
	public Object createPullResponse(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		String sceIps[], int colors[], byte[] secrets, boolean verifyRequest, int sourceForNewIps[], String larmName);

	/** Creates response operation object in response to a PULL operation from an SCE. */
	public Object createPullResponse(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		String sceIps[], int colors[], byte[] secrets, boolean verifyRequest, long[] quotaIdNumbers, long[] quotaUsedValues, 
		byte[] quotaProps, byte[] quotaExtraProps, String[] quotaNames);

	/** Creates response operation object in response to a PULL operation from an SCE. */
	public Object createPullResponse(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		String sceIps[], int colors[], byte[] secrets, boolean verifyRequest, long[] quotaIdNumbers, long[] quotaUsedValues, 
		byte[] quotaProps, byte[] quotaExtraProps, String[] quotaNames, int sourceForNewIps[]);

	/** Creates response operation object in response to a PULL operation from an SCE. */
	public Object createPullResponse(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		String sceIps[], int colors[], byte[] secrets, boolean verifyRequest, long[] quotaIdNumbers, long[] quotaUsedValues, 
		byte[] quotaProps, byte[] quotaExtraProps, String[] quotaNames, String quotaUsageProfileName);

	/** Creates response operation object in response to a PULL operation from an SCE. */
	public Object createPullResponse(SmmSEAgentApi owner, String domain, String userName, long sgsns[], int tspCode[],
		String sceIps[], int colors[], byte[] secrets, boolean verifyRequest, long[] quotaIdNumbers, long[] quotaUsedValues, 
		byte[] quotaProps, byte[] quotaExtraProps, String[] quotaNames, int sourceForNewIps[], String quotaUsageProfileName);

	/** Creates response operation object in response to a PULL operation from an SCE. */
	public Object createIPv6PullResponse(SmmSEAgentApi owner, String domain, String userName, int tspCode[],
		byte[] sgsns, String sceIps[], int colors[], byte[] secrets, boolean verifyRequest, 
		long[] quotaIdNumbers, long[] quotaUsedValues, byte[] quotaProps, byte[] quotaExtraProps, String[] quotaNames);

	/** Creates response operation object in response to a PULL operation from an SCE. */
	public Object createIPv6PullResponse(SmmSEAgentApi owner, String domain, String userName, int tspCode[],
		byte[] sgsns, String sceIps[], int colors[], byte[] secrets, boolean verifyRequest, 
		long[] quotaIdNumbers, long[] quotaUsedValues, byte[] quotaProps, byte[] quotaExtraProps, String[] quotaNames,
		int sourceForNewIps[]);

	/** Creates response operation object in response to a PULL operation from an SCE. */
	public Object createIPv6PullResponse(SmmSEAgentApi owner, String domain, String userName, int tspCode[],
		byte[] sgsns, String sceIps[], int colors[], byte[] secrets, boolean verifyRequest, 
		long[] quotaIdNumbers, long[] quotaUsedValues, byte[] quotaProps, byte[] quotaExtraProps, String[] quotaNames,
		String larmName);

	/** Creates response operation object in response to a PULL operation from an SCE. */
	public Object createIPv6PullResponse(SmmSEAgentApi owner, String domain, String userName, int tspCode[],
		byte[] sgsns, String sceIps[], int colors[], byte[] secrets, boolean verifyRequest, 
		long[] quotaIdNumbers, long[] quotaUsedValues, byte[] quotaProps, byte[] quotaExtraProps, String[] quotaNames,
		int sourceForNewIps[], String larmName);

	/** Creates rename operation object which changes the domain name for
	 * an existing location to the new domain name.
	 * @param oldDomain domain that already exists and is to be replaced.
	 * @param newDomain domain value to be used for the new domain.
	 */
	public abstract Object createRenameOperation(String oldDomain, String newDomain);
}
