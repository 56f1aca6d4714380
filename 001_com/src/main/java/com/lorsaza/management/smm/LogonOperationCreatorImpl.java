/*
 * Builds subscriber login, logout, pull-response and rename requests for a service engine. It
 * converts caller data into the argument forms that SmmSEAgentApi takes and returns whatever that
 * API call returns. Each builder follows one path: createTunableValues turns integer tunables into
 * decimal strings, createMasks turns prefix lengths into masks from IP_RANGE_MASKS, and
 * createVlanArrayFromVpns parses VPN names into VLAN numbers. Where addOnPackages is given, its
 * value is appended to the packageId tunable before the call. An expressible failure from the API
 * surfaces as InvocationException, while an unsupported VPN or tunnel mapping is logged and yields
 * null. The only shared state is the static singleton, the logger and the mask table filled once
 * during class initialization.
 */
package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.InvocationDescriptorImpl;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.smm.common.SmmConfig;

import org.apache.log4j.Logger;

/**
 * Holds no per-call state, so the single instance can serve every caller at once. The overloads
 * mostly differ in which optional argument groups they forward: redirection profile ids, VSA
 * arrays and add-on packages.
 */
public class LogonOperationCreatorImpl implements LogonOperationCreator {

    /**
     * Static fields initialize in textual order, so this instance exists before logcat and
     * IP_RANGE_MASKS are assigned. A constructor added here must not read those fields, or it
     * would see null.
     */
    private static LogonOperationCreatorImpl loc = new LogonOperationCreatorImpl();
    
    /**
     * Used only for the add-on package debug lines; user-visible warnings and errors go through
     * UserLog instead.
     */
    protected static Logger logcat = Logger.getLogger(LogonOperationCreatorImpl.class);
    
    /**
     * The static method, responsible for one and only instance of the LOJ creator.
     * 
     * @return One and only LogonOperationsCreator for the server.
     */
    public static LogonOperationCreator getInstance()
    {
        // Returns the same eagerly built instance on every call, so no locking or lazy check is
        // needed.
        return loc;
    }
	
    /**
     * Base IPv4 login. ips and significantBits are the mappings actually sent. tunnIps and
     * tunnSignificantBits are read only to reject tunneled entries paired with vpnNames, and are
     * never passed to api.login here.
     */
    public Object createLoginOperation(SmmSEAgentApi api,
            								String seName,
            								String name,
                                            long[] ips,
                                            int[] significantBits, 
                                            long[] tunnIps,
            								int[] tunnSignificantBits,
            								String[] vpnNames,
                                            String[] tunableNames, 
                                            int[] tunableValues,
                                            byte[] state,
                                            boolean additiveMappings,
                                            boolean ignoreIfNotExist)
    {
        // Produces a new String array, so the later add-on rewrite in other overloads never
        // touches the caller's int array; null input stays null.
        String[] stringTunableValues = createTunableValues(tunableValues);
        // Forwarded as given, with no copy, length check or pairing check against significantBits.
        long[] ipsToSend = ips;
        // Every prefix length must lie between 0 and 32, or the table lookup throws
        // ArrayIndexOutOfBoundsException. For example, 24 becomes -256, whose low 32 bits are
        // 0xFFFFFF00.
        long[] masksToSend = createMasks(significantBits);
        // Left null when vpnNames is null, so the API then receives no VLAN array at all.
        int[] vlansToSend = null;

        if (vpnNames != null) {
	      // Sized to match vpnNames; createVlanArrayFromVpns fills it in place, one VLAN per
	      // index.
	      vlansToSend = new int[vpnNames.length];
	      
		  // A VPN name that is not a decimal number, or a non-zero tunnel entry at the same index,
		  // aborts the login with a warning. The caller then gets null instead of an operation,
		  // and the API is never called.
		  if (!createVlanArrayFromVpns(name, vpnNames, tunnIps, tunnSignificantBits, vlansToSend, "login", seName))
			return null;
		}
            
		try
		{
			// Arguments are positional. The two nulls and 255 are the same fixed values used by
			// every IPv4 login in this class, ignoreIfNotExist is inverted before it is passed,
			// and the flag after it is always false.
			return api.login(name,
                             tunableNames,
                             stringTunableValues,
                             null,
                             null,
                             255,
                             ipsToSend,
                             masksToSend,
                             vlansToSend,
                             state,
                             !ignoreIfNotExist,
                             false,
                             additiveMappings);
		}
		catch (WrapperException e)
		{
			// Only WrapperException is converted; runtime exceptions thrown by the API propagate
			// unchanged.
			throw new InvocationException(e, "Unexpected exception type");
		}
    }
    
    /**
     * Same flow as the base login, with redirectionProfileId appended as the last api.login
     * argument. The array is forwarded without null or length checks.
     */
    public Object createLoginOperation(SmmSEAgentApi api,
			String seName,
			String name,
            long[] ips,
            int[] significantBits, 
            long[] tunnIps,
			int[] tunnSignificantBits,
			String[] vpnNames,
            String[] tunableNames, 
            int[] tunableValues,
            byte[] state,
            boolean additiveMappings,
            boolean ignoreIfNotExist,
            int[] redirectionProfileId)
	{
    	// Tunables are converted but never rewritten here, because this overload takes no add-on
    	// packages.
    	String[] stringTunableValues = createTunableValues(tunableValues);
    	long[] ipsToSend = ips;
    	long[] masksToSend = createMasks(significantBits);
    	int[] vlansToSend = null;
    	
    	if (vpnNames != null) {
    		vlansToSend = new int[vpnNames.length];
    		
    		// The VLAN step is shared with every IPv4 login, so warnings from it carry the label
    		// login.
    		if (!createVlanArrayFromVpns(name, vpnNames, tunnIps, tunnSignificantBits, vlansToSend, "login", seName))
    			return null;
    	}
    	
    	try
    	{
    		// The fixed leading values match the base login, so redirectionProfileId is the only
    		// difference in what the service engine receives.
    		return api.login(name,
    				tunableNames,
    				stringTunableValues,
    				null,                      
    				null,
    				255,
    				ipsToSend,
    				masksToSend,
    				vlansToSend,
    				state,
    				!ignoreIfNotExist,
    				false,
    				additiveMappings,
    				redirectionProfileId);    
    	}
    	catch (WrapperException e)
    	{
    		throw new InvocationException(e, "Unexpected exception type");
    	}
	}    


    /**
     * Base login plus add-on packages, with no redirection profile ids. Unlike the later add-on
     * overloads, the debug line here is built only when both debug logging and the add-on feature
     * flag are on.
     */
    public Object createLoginOperation(SmmSEAgentApi api,
            String seName,
            String name,
            long[] ips,
            int[] significantBits, 
            long[] tunnIps,
            int[] tunnSignificantBits,
            String[] vpnNames,
            String[] tunableNames, 
            int[] tunableValues,
            byte[] state,
            boolean additiveMappings,
            boolean ignoreIfNotExist,
            String addOnPackages)
    {
    	// Always a fresh array, which is what lets setAddOnPackageValuesToSCE edit it in place
    	// safely.
    	String[] stringTunableValues = createTunableValues(tunableValues);
    	// The helper returns the same array it edits, so the reassignment keeps the same
    	// reference. The append happens whenever addOnPackages is non-null, whether or not
    	// SmmConfig.isAddonPackageEnabled is true; the flag only controls logging.
    	stringTunableValues  = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
    	// Both conditions are tested before the builder is created, so with the feature off
    	// nothing at all is logged.
    	if (logcat.isDebugEnabled() && SmmConfig.isAddonPackageEnabled())
    	{
            StringBuilder strBuilder = new StringBuilder();
            // When tunableNames has no packageId, getPackageValuesToSCE returns null and
            // StringBuilder writes the text null.
            strBuilder.append("Add On Package Enabled and packageId=").append(getPackageValuesToSCE(tunableNames, stringTunableValues));
            logcat.debug(strBuilder.toString());
    	}
        long[] ipsToSend = ips;
        // Masks are computed after the tunable rewrite; the two steps are independent, so their
        // order does not change the result.
        long[] masksToSend = createMasks(significantBits);
        int[] vlansToSend = null;

    	if (vpnNames != null) {
    		vlansToSend = new int[vpnNames.length];
    		
    		// Runs after the packageId rewrite, so a VLAN failure discards the rewritten tunables
    		// together with everything else.
    		if (!createVlanArrayFromVpns(name, vpnNames, tunnIps, tunnSignificantBits, vlansToSend, "login", seName))
    			return null;
    	}
            
    	try
        {
            // No redirection profile ids are sent from this overload, even when add-on packages
            // are present.
            return api.login(name,
                             tunableNames,
                             stringTunableValues,
                             null,
                             null,
                             255,
                             ipsToSend,
                             masksToSend,
                             vlansToSend,
                             state,
                             !ignoreIfNotExist,
                             false,
                             additiveMappings);
        }
        catch (WrapperException e)
        {
            throw new InvocationException(e, "Unexpected exception type");
        }
    }
    
    /**
     * Combines redirection profile ids with add-on packages. The debug message is written whenever
     * debug logging is on, and it is an empty line when the add-on feature flag is off.
     */
    public Object createLoginOperation(SmmSEAgentApi api,
            String seName,
            String name,
            long[] ips,
            int[] significantBits, 
            long[] tunnIps,
            int[] tunnSignificantBits,
            String[] vpnNames,
            String[] tunableNames, 
            int[] tunableValues,
            byte[] state,
            boolean additiveMappings,
            boolean ignoreIfNotExist,
            int[] redirectionProfileId,
            String addOnPackages)
    {
    	// Conversion runs before the rewrite, because the rewrite needs string values to
    	// concatenate onto.
    	String[] stringTunableValues = createTunableValues(tunableValues);
    	stringTunableValues  = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
    	// Only the debug level gates the log call; the feature flag decides just whether any text
    	// goes into the message.
    	if (logcat.isDebugEnabled())
    	{
    		StringBuilder strBuilder = new StringBuilder();
    		// Checked separately from the debug level, unlike the overload that takes only add-on
    		// packages.
    		if (SmmConfig.isAddonPackageEnabled())
    		{
    			strBuilder.append("Add On Package Enabled and packageId=").append(getPackageValuesToSCE(tunableNames, stringTunableValues));
    		}
    		logcat.debug(strBuilder.toString());
    	}
        long[] ipsToSend = ips;
        // A null significantBits gives null masks, which are forwarded next to ips as they are.
        long[] masksToSend = createMasks(significantBits);
        int[] vlansToSend = null;

    	if (vpnNames != null) {
    		vlansToSend = new int[vpnNames.length];
    		
    		// Any early null return here happens after the debug line has already been written.
    		if (!createVlanArrayFromVpns(name, vpnNames, tunnIps, tunnSignificantBits, vlansToSend, "login", seName))
    			return null;
    	}
            
    	try
        {
            // redirectionProfileId follows additiveMappings as the final argument, the same slot
            // used by the overload without add-on packages.
            return api.login(name,
                             tunableNames,
                             stringTunableValues,
                             null,
                             null,
                             255,
                             ipsToSend,
                             masksToSend,
                             vlansToSend,
                             state,
                             !ignoreIfNotExist,
                             false,
                             additiveMappings,
                             redirectionProfileId);
        }
        catch (WrapperException e)
        {
            throw new InvocationException(e, "Unexpected exception type");
        }
    }

    /**
     * Creates login operation 
     * @param api - SmmSeAgentApi
     * @param seName - service engine name
     * @param name - object to be logged in 
     * @param ips - ips address array without masks
     * @param significantBits - ips masks
     * @param tunnIps - ips for tunneled session without masks
     * @param tunnSignificantBits - ips masks for tunneled session
     * @param vpnNames - user VPNs names to be mapped to vlans mappings, or NULL when no vlan mapping exist
     * @param tunableNames - uTunables names array
     * @param tunableValues - tunables values
     * @param state - session state
     * @param additiveMappings - additivity of ips
     * @param ignoreIfNotExist - true if mappings requests will be ignored, when no such session exist
     * @param vsaCode - user vsa Codes array, or null if no vsas exist
     * @param vsaId - user vsa Ids array, or null if no vsas exist
     * @param vsaType - user vsa types array, or null if no vsas exist
     * @param vsaFlag - user vsa types flags, or null if no vsas exist
     * @param attributeValues - vsa string values
     * @return invocation description of remote api with vsas information
     */
     public Object createLoginOperation(SmmSEAgentApi api,
    		 String seName,
    		 String name,
    		 long[] ips,
    		 int[] significantBits, 
    		 long[] tunnIps,
    		 int[] tunnSignificantBits,
    		 String[] vpnNames,
    		 String[] tunableNames, 
    		 int[] tunableValues,
    		 byte[] state,
    		 boolean additiveMappings,
    		 boolean ignoreIfNotExist,
    		 long[] vsaCode,
    		 long[] vsaId,
    		 byte[] vsaType,
    		 byte[] vsaFlag,
    		 String[] attributeValues)
    {
    	// VSA variant. The five VSA arrays are never read or checked in this class; only their
    	// positions in the api.login call matter.
    	String[] stringTunableValues = createTunableValues(tunableValues);
    	long[] ipsToSend = ips;
    	long[] masksToSend = createMasks(significantBits);
    	int[] vlansToSend = null;

    	if (vpnNames != null) {
    		// Created only for a non-null vpnNames, so an empty names array yields an empty VLAN
    		// array rather than null.
    		vlansToSend = new int[vpnNames.length];

    		if (!createVlanArrayFromVpns(name, vpnNames, tunnIps, tunnSignificantBits, vlansToSend, "login", seName))
    			return null;
    	}

    	try
    	{
    		// vsaFlag is passed before vsaType, the reverse of this method's parameter list. Any
    		// change to either signature must keep each array in the slot api.login reads it from.
    		return api.login(name,
    				tunableNames,
    				stringTunableValues,
    				null,                      
    				null,
    				255,
    				ipsToSend,
    				masksToSend,
    				vlansToSend,
    				state,
    				!ignoreIfNotExist,
    				false,
    				additiveMappings,
    				vsaCode,
    				vsaId,
    				vsaFlag,
    				vsaType,
    				attributeValues);    
    	}
    	catch (WrapperException e)
    	{
    		// The descriptive message is the same for every builder, so the wrapped exception is
    		// what identifies the failing call.
    		throw new InvocationException(e, "Unexpected exception type");
    	}
    }

     public Object createLoginOperation(SmmSEAgentApi api,
             String seName,
             String name,
             long[] ips,
             int[] significantBits, 
             long[] tunnIps,
             int[] tunnSignificantBits,
             String[] vpnNames,
             String[] tunableNames, 
             int[] tunableValues,
             byte[] state,
             boolean additiveMappings,
             boolean ignoreIfNotExist,
             long[] vsaCode,
             long[] vsaId,
             byte[] vsaType,
             byte[] vsaFlag,
             String[] attributeValues,
             String addOnPackages)
     {
     	// VSA login with add-on packages: packageId is rewritten before the call, and the debug
     	// text depends on the feature flag.
     	String[] stringTunableValues = createTunableValues(tunableValues);
     	// Edits the converted tunables in place; the caller's tunableValues ints stay as they
     	// were.
     	stringTunableValues  = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
     	// Gated on debug level alone; with the feature flag off, an empty line is logged.
     	if (logcat.isDebugEnabled())
     	{
     		StringBuilder strBuilder = new StringBuilder();
     		if (SmmConfig.isAddonPackageEnabled())
     		{
				strBuilder.append("Add On Package Enabled and packageId=").append(getPackageValuesToSCE(tunableNames, stringTunableValues));
     		}
     		logcat.debug(strBuilder.toString());
     	}
         long[] ipsToSend = ips;
         long[] masksToSend = createMasks(significantBits);
         int[] vlansToSend = null;

     	if (vpnNames != null) {
     		vlansToSend = new int[vpnNames.length];

     		// Failure here returns null after the debug line, with the tunable rewrite discarded.
     		if (!createVlanArrayFromVpns(name, vpnNames, tunnIps, tunnSignificantBits, vlansToSend, "login", seName))
     			return null;
     	}

     	try
     	{
     		// The VSA arrays follow additiveMappings in the same swapped vsaFlag, vsaType order as
     		// the plain VSA overload.
     		return api.login(name,
     				tunableNames,
     				stringTunableValues,
     				null,                      
     				null,
     				255,
     				ipsToSend,
     				masksToSend,
     				vlansToSend,
     				state,
     				!ignoreIfNotExist,
     				false,
     				additiveMappings,
     				vsaCode,
     				vsaId,
     				vsaFlag,
     				vsaType,
     				attributeValues);    
     	}
     	catch (WrapperException e)
     	{
     		throw new InvocationException(e, "Unexpected exception type");
     	}
     }

    /**
     * VSA login with redirection profile ids appended after attributeValues; there is no add-on
     * handling, so tunables go out exactly as converted.
     */
    public Object createLoginOperation(SmmSEAgentApi api,
    		String seName,
    		String name,
    		long[] ips,
    		int[] significantBits, 
    		long[] tunnIps,
    		int[] tunnSignificantBits,
    		String[] vpnNames,
    		String[] tunableNames, 
    		int[] tunableValues,
    		byte[] state,
    		boolean additiveMappings,
    		boolean ignoreIfNotExist,
    		long[] vsaCode,
    		long[] vsaId,
    		byte[] vsaType,
    		byte[] vsaFlag,
    		String[] attributeValues,
            int[] redirectionProfileId)
    {
    	String[] stringTunableValues = createTunableValues(tunableValues);
    	long[] ipsToSend = ips;
    	// Masks come only from significantBits; the tunnel prefix lengths are never turned into
    	// masks on the login path.
    	long[] masksToSend = createMasks(significantBits);
    	int[] vlansToSend = null;
    	
    	if (vpnNames != null) {
    		vlansToSend = new int[vpnNames.length];
    		
    		// The tunnel arrays are required only for this check, and only when vpnNames is
    		// non-null.
    		if (!createVlanArrayFromVpns(name, vpnNames, tunnIps, tunnSignificantBits, vlansToSend, "login", seName))
    			return null;
    	}
    	
    	try
    	{
    		// redirectionProfileId is the last argument, directly after attributeValues.
    		return api.login(name,
    				tunableNames,
    				stringTunableValues,
    				null,                      
    				null,
    				255,
    				ipsToSend,
    				masksToSend,
    				vlansToSend,
    				state,
    				!ignoreIfNotExist,
    				false,
    				additiveMappings,
    				vsaCode,
    				vsaId,
    				vsaFlag,
    				vsaType,
    				attributeValues,
    				redirectionProfileId);  
    	}
    	catch (WrapperException e)
    	{
    		throw new InvocationException(e, "Unexpected exception type");
    	}
    }    


    /**
     * The fullest IPv4 login: add-on packages rewrite packageId, VPN names become VLANs, and the
     * VSA arrays plus redirection profile ids are all forwarded.
     */
    public Object createLoginOperation(SmmSEAgentApi api,
            String seName,
            String name,
            long[] ips,
            int[] significantBits, 
            long[] tunnIps,
            int[] tunnSignificantBits,
            String[] vpnNames,
            String[] tunableNames, 
            int[] tunableValues,
            byte[] state,
            boolean additiveMappings,
            boolean ignoreIfNotExist,
            long[] vsaCode,
            long[] vsaId,
            byte[] vsaType,
            byte[] vsaFlag,
            String[] attributeValues,
            int[] redirectionProfileId,
            String addOnPackages)
    {
    	// Produces the fresh array that the next step edits.
    	String[] stringTunableValues = createTunableValues(tunableValues);
    	// Appends the add-on list to packageId only when both addOnPackages is non-null and a
    	// packageId tunable exists.
    	stringTunableValues  = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
    	// Building the message costs nothing unless debug logging is on.
    	if (logcat.isDebugEnabled())
    	{
    		StringBuilder strBuilder = new StringBuilder();
    		if (SmmConfig.isAddonPackageEnabled())
    		{
    			strBuilder.append("Add On Package Enabled and packageId=").append(getPackageValuesToSCE(tunableNames, stringTunableValues));
    		}
    		logcat.debug(strBuilder.toString());
    	}
        long[] ipsToSend = ips;
        // Same prefix range rule as every other IPv4 builder: lengths 0 to 32 only.
        long[] masksToSend = createMasks(significantBits);
        int[] vlansToSend = null;

        if (vpnNames != null) {
                vlansToSend = new int[vpnNames.length];

                // Warnings name the subscriber and the service engine so that the failed login can
                // be traced.
                if (!createVlanArrayFromVpns(name, vpnNames, tunnIps, tunnSignificantBits, vlansToSend, "login", seName))
                        return null;
        }

        try
        {
                // Argument order matches the VSA overload with redirection profile ids, so the two
                // differ only in the rewritten tunable values.
                return api.login(name,
                                tunableNames,
                                stringTunableValues,
                                null,                      
                                null,
                                255,
                                ipsToSend,
                                masksToSend,
                                vlansToSend,
                                state,
                                !ignoreIfNotExist,
                                false,
                                additiveMappings,
                                vsaCode,
                                vsaId,
                                vsaFlag,
                                vsaType,
                                attributeValues,
                                redirectionProfileId);  
        }
        catch (WrapperException e)
        {
                throw new InvocationException(e, "Unexpected exception type");
        }
    }

     /**
      * Creates login operation 
      * @param api - SmmSeAgentApi
      * @param name - name of the object to be logged in
      * @param attributeValues - vsa string values
      * @return invocation description of remote api
      */
     public Object createIPv6LoginOperation(SmmSEAgentApi api,
    		 String name,
    		 int[] ipv6Address,
    		 byte[] ipv6Prefix,
    		 String[] tunableNames, 
    		 int[] tunableValues,
    		 byte[] state,
    		 boolean additiveMappings,
    		 boolean ignoreIfNotExist,
    		 long[] vsaCode,
    		 long[] vsaId,
    		 byte[] vsaType,
    		 byte[] vsaFlag,
    		 String[] attributeValues)
     { 
    	 // IPv6 logins skip mask building and VPN parsing entirely. The address ints and prefix
    	 // bytes go to api.ipv6Login as given, and no path returns null early.
    	 String[] stringTunableValues = createTunableValues(tunableValues);
    	 // Plain aliases of the parameters; no copy is made, so the API sees the caller's own
    	 // arrays.
    	 int[] ipv6AddressToSend = ipv6Address;
    	 byte[] ipv6PrefixToSend = ipv6Prefix;
    	 try
    	 {
    		 // ipv6Login takes no pair of leading nulls, unlike api.login, but keeps 255 and the
    		 // same three trailing flags. The VSA arrays follow in vsaFlag, vsaType order.
    		 return api.ipv6Login(name, 
    				 tunableNames, 
    				 stringTunableValues, 
    				 255,
    				 ipv6AddressToSend,
    				 ipv6PrefixToSend,
    				 state,
    				 !ignoreIfNotExist,
    				 false,
    				 additiveMappings,
    				 vsaCode, 
    				 vsaId, 
    				 vsaFlag, 
    				 vsaType,
    				 attributeValues);  
    	 }
    	 catch (WrapperException e)
    	 {
    		 // Wrapped the same way as the IPv4 logins, so callers handle both families alike.
    		 throw new InvocationException(e, "Unexpected exception type");
    	 }
     }

     public Object createIPv6LoginOperation(SmmSEAgentApi api,
             String name,
             int[] ipv6Address,
             byte[] ipv6Prefix,
             String[] tunableNames, 
             int[] tunableValues,
             byte[] state,
             boolean additiveMappings,
             boolean ignoreIfNotExist,
             long[] vsaCode,
             long[] vsaId,
             byte[] vsaType,
             byte[] vsaFlag,
             String[] attributeValues,
             String addOnPackages)
     { 
    	 // IPv6 login with add-on packages; the packageId rewrite and the debug logging match the
    	 // IPv4 overloads.
    	 String[] stringTunableValues = createTunableValues(tunableValues);
    	 // The rewrite is independent of the address family and touches only the tunable strings.
    	 stringTunableValues  = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
    	 // Only the debug level gates logging; the feature flag only decides the message text.
    	 if (logcat.isDebugEnabled())
    	 {
    		 StringBuilder strBuilder = new StringBuilder();
    		 if (SmmConfig.isAddonPackageEnabled())
    		 {
    			 strBuilder.append("Add On Package Enabled and packageId=").append(getPackageValuesToSCE(tunableNames, stringTunableValues));
    		 }
    		 logcat.debug(strBuilder.toString());
    	 }
    	 // Passed without conversion; prefixes stay bytes rather than masks, so IP_RANGE_MASKS
    	 // plays no part.
    	 int[] ipv6AddressToSend = ipv6Address;
    	 byte[] ipv6PrefixToSend = ipv6Prefix;
    	 try
    	 {
    		 // The rewritten stringTunableValues is the only difference from the plain IPv6 VSA
    		 // login.
    		 return api.ipv6Login(name, 
    				 tunableNames, 
    				 stringTunableValues, 
    				 255,
    				 ipv6AddressToSend,
    				 ipv6PrefixToSend,
    				 state,
    				 !ignoreIfNotExist,
    				 false,
    				 additiveMappings,
    				 vsaCode, 
    				 vsaId, 
    				 vsaFlag, 
    				 vsaType,
    				 attributeValues);  
    	 }
    	 catch (WrapperException e)
    	 {
    		 throw new InvocationException(e, "Unexpected exception type");
    	 }
     }

     /**
      * Creates login operation 
      * @param api - SmmSeAgentApi
      * @param name - name of the object to be logged in
      * @param attributeValues - vsa string values
      * @return invocation description of remote api
      */
     public Object createIPv6LoginOperation(SmmSEAgentApi api,
    		 String name,
    		 int[] ipv6Address,
    		 byte[] ipv6Prefix,
    		 String[] tunableNames, 
    		 int[] tunableValues,
    		 byte[] state,
    		 boolean additiveMappings,
    		 boolean ignoreIfNotExist,
    		 long[] vsaCode,
    		 long[] vsaId,
    		 byte[] vsaType,
    		 byte[] vsaFlag,
    		 String[] attributeValues,
             int[] redirectionProfileId)
     { 
    	 // IPv6 login carrying redirection profile ids after attributeValues. Tunables are
    	 // converted but never rewritten.
    	 String[] stringTunableValues = createTunableValues(tunableValues);
    	 int[] ipv6AddressToSend = ipv6Address;
    	 byte[] ipv6PrefixToSend = ipv6Prefix;
    	 try
    	 {
    		 // The argument layout is the plain IPv6 VSA login with redirectionProfileId appended
    		 // as the last argument.
    		 return api.ipv6Login(name, 
    				 tunableNames, 
    				 stringTunableValues, 
    				 255,
    				 ipv6AddressToSend,
    				 ipv6PrefixToSend,
    				 state,
    				 !ignoreIfNotExist,
    				 false,
    				 additiveMappings,
    				 vsaCode, 
    				 vsaId, 
    				 vsaFlag, 
    				 vsaType,
    				 attributeValues,
                     redirectionProfileId);  
    	 }
    	 catch (WrapperException e)
    	 {
    		 throw new InvocationException(e, "Unexpected exception type");
    	 }
     }

     public Object createIPv6LoginOperation(SmmSEAgentApi api,
             String name,
             int[] ipv6Address,
             byte[] ipv6Prefix,
             String[] tunableNames, 
             int[] tunableValues,
             byte[] state,
             boolean additiveMappings,
             boolean ignoreIfNotExist,
             long[] vsaCode,
             long[] vsaId,
             byte[] vsaType,
             byte[] vsaFlag,
             String[] attributeValues,
             int[] redirectionProfileId,
             String addOnPackages)
     { 
    	 // IPv6 login with both redirection profile ids and add-on packages, the most complete
    	 // IPv6 overload.
    	 String[] stringTunableValues = createTunableValues(tunableValues);
    	 // packageId is extended only if tunableNames contains it; otherwise the values pass
    	 // through unchanged.
    	 stringTunableValues  = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
    	 // Logs the possibly rewritten packageId value, so the debug line shows what is actually
    	 // sent.
    	 if (logcat.isDebugEnabled())
    	 {
    		 StringBuilder strBuilder = new StringBuilder();
    		 if (SmmConfig.isAddonPackageEnabled())
    		 {
    			 strBuilder.append("Add On Package Enabled and packageId=").append(getPackageValuesToSCE(tunableNames, stringTunableValues));
    		 }
    		 logcat.debug(strBuilder.toString());
    	 }
    	 // The address and prefix arrays keep whatever lengths the caller gave; nothing pairs or
    	 // checks them here.
    	 int[] ipv6AddressToSend = ipv6Address;
    	 byte[] ipv6PrefixToSend = ipv6Prefix;
    	 try
    	 {
    		 // Forwards redirectionProfileId last, after attributeValues.
    		 return api.ipv6Login(name, 
    				 tunableNames, 
    				 stringTunableValues, 
    				 255,
    				 ipv6AddressToSend,
    				 ipv6PrefixToSend,
    				 state,
    				 !ignoreIfNotExist,
    				 false,
    				 additiveMappings,
    				 vsaCode, 
    				 vsaId, 
    				 vsaFlag, 
    				 vsaType,
    				 attributeValues,
					redirectionProfileId);  
    	 }
    	 catch (WrapperException e)
    	 {
    		 // Every IPv6 builder converts only WrapperException.
    		 throw new InvocationException(e, "Unexpected exception type");
    	 }
     }
     
    /**
     * Logs an error when MPLS-VPN mappings are given, since these SCEs do not support them
     * @param api - SmmSeAgentApi
     * @return always null
     */
    
    public Object createVpnLoginOperation(SmmSEAgentApi api, String seName, String name, long[] peIps, int[] downstreamLabels, int[] vlans) {
    	// Only the MPLS fields peIps and downstreamLabels trigger the error. A call carrying just
    	// vlans logs nothing, and in every case no operation is built.
    	if (peIps != null || downstreamLabels != null)
    		UserLog.error("SM", "Login of VPN " + name + " failed on SCE " + seName + ": login of MPLS-VPNs is not supported for the SCEs before 3.1.5");
    		
    	// The api is never called on this path.
    	return null;
    }
    
    /**
     * Same check and message as the overload above; redirectionProfileId has no effect because
     * nothing is sent.
     */
    public Object createVpnLoginOperation(SmmSEAgentApi api, String seName, String name, long[] peIps, int[] downstreamLabels, int[] vlans, int[] redirectionProfileId) {
		if (peIps != null || downstreamLabels != null)
			UserLog.error("SM", "Login of VPN " + name + " failed on SCE " + seName + ": login of MPLS-VPNs is not supported for the SCEs before 3.1.5");
			
		// Returns null even when no error was logged.
		return null;
    }
    
    /**
     * Logout counterpart of the VPN login. It never calls the api, whatever removeVpn and
     * removeIfNoMoreMappings say, and logs an error only when MPLS fields are present.
     */
    public Object createVpnLogoutOperation(SmmSEAgentApi api, String seName, String name, long[] peIps, int[] downstreamLabels, int[] vlans, boolean removeVpn, boolean removeIfNoMoreMappings) {
    	if (peIps != null || downstreamLabels != null)
    		UserLog.error("SM", "Logout of VPN " + name + " failed on SCE " + seName + ": logout of MPLS-VPNs is not supported for the SCEs before 3.1.5");
    		
    	return null;
    }
    
    /**
     * Parses each VPN name as a decimal VLAN into vlansToSend and stops at the first failure.
     * tunnIps and tunnSignificantBits are indexed with the same i, so they must be non-null and at
     * least as long as vpnNames, otherwise NullPointerException or ArrayIndexOutOfBoundsException
     * escapes. Example: names {"10","20"} with all-zero tunnel entries fill {10,20} and return
     * true. A name "corp", or a tunnel address 5 at index 1, logs a warning and returns false with
     * the array only partly filled.
     */
    private boolean createVlanArrayFromVpns(final String name, final String[] vpnNames, final long[] tunnIps, 
    		final int[] tunnSignificantBits, int[] vlansToSend, final String operation, final String seName) {
        for(int i = 0; i < vpnNames.length; i++)
		{
			try
			{
			  // Integer.parseInt accepts a leading sign, so a name such as -3 becomes VLAN -3
			  // without a warning.
			  vlansToSend[i] = Integer.parseInt(vpnNames[i]);

			  // An entry counts as untunneled only when both the address and the prefix length are
			  // zero; any other pair fails the whole operation, not just this index.
			  if (!(tunnIps[i] == 0 && tunnSignificantBits[i] == 0))
			  {
                  // The operation argument supplies the login or logout word that starts the
                  // message.
                  UserLog.warn("SM",
                               operation + " of subscriber " +
                                       name + " failed on SCE " + seName +
                                       ": tunneled mappings are not supported for the SCEs before 3.1.5");
				
				return false;
			  }
			}
			catch (NumberFormatException ex)
			{
                // A non-numeric VPN name is reported with the same tunneled-mappings message as a
                // non-zero tunnel entry, so the log alone cannot tell the two cases apart.
                UserLog.warn("SM",
                             operation + " of subscriber " + name +
                                     " failed on SCE " + seName +
                                     ": tunneled mappings are not supported for the SCEs before 3.1.5");
				// Values already parsed into vlansToSend stay there, but every caller discards the
				// array once this returns false.
				return false;
			}
		}
        
        // Reached only when every name parsed and every paired tunnel entry was zero; an empty
        // vpnNames array also returns true.
        return true;
    }
    
    /**
     * Logout sends ips with their masks, or falls back to tunnIps with tunnSignificantBits when
     * ips is null.
     */
    public Object createLogoutOperation(SmmSEAgentApi api, String seName, String name,
                                        long[] ips,
                                        int[] significantBits,
                                        long[] tunnIps,
                                        int[] tunnSignificantBits,
            							String[] vpnNames,
                                        boolean removeParty)
    {
        // Both selections test ips alone, so the address and mask arrays always come from the same
        // group.
        long[] ipsToSend = ips == null ? tunnIps : ips;
        // Example: with ips null, tunnIps holding one address and tunnSignificantBits {32}, the
        // tunnel address is sent with mask -1.
        long[] masksToSend = ips == null ? createMasks(tunnSignificantBits) : createMasks(significantBits);
        
        int[] vlansToSend = null;
        
      if (vpnNames != null) {
		vlansToSend = new int[vpnNames.length];
		
		// Runs after the fallback and still requires the tunnel entries at each VPN index to be
		// zero, with the label logout in warnings.
		if (!createVlanArrayFromVpns(name, vpnNames, tunnIps, tunnSignificantBits, vlansToSend, "logout", seName))
			return null;
	  }
        
        try
        {
            // The third argument is fixed to true for every IPv4 logout built here.
            return api.logout(name, removeParty, true, ipsToSend, masksToSend, vlansToSend);
        }
        catch (WrapperException e)
        {
            throw new InvocationException(e, "Unexpected exception type");
        }
    }
    
    /**
     * ipv6 logout operation
     */
    public Object createIPv6LogoutOperation(SmmSEAgentApi api, String name,
                                        int[] ipv6Address,
                                        byte[] ipv6Prefix,
                                        boolean removeParty)
    {
    	// No conversion or validation is done; the address and prefix arrays go to the API as
    	// received.
    	int[] ipv6AddressToSend = ipv6Address;
    	byte[] ipv6PrefixToSend = ipv6Prefix;
        
        try
        {
            // Uses the same fixed true in third position as the IPv4 logout.
            return api.ipv6Logout(name, removeParty, true, ipv6AddressToSend, ipv6PrefixToSend);
        }
        catch (WrapperException e)
        {
            throw new InvocationException(e, "Unexpected exception type");
        }
    }
    
    /**
     * Each public pull-response overload only forwards to the private static
     * internalCreatePullResponse overload that takes the same optional arguments, keeping the
     * newName, oldName order.
     */
    public Object createPullResponse(SmmSEAgentApi api,
            							String newName,
            							String oldName,
            							long[] ips,
            							int[] significantBits,
            							String[] tunableNames, 
            							int[] tunableValues,
            							byte[] state,
            							boolean additiveMappings)
	{
	    // Static helpers keep the real work off the instance; overload selection depends purely on
	    // the argument types listed.
	    return internalCreatePullResponse(api,
	                                      newName,
	                                      oldName,
	                                      ips,
	                                      significantBits,
	                                      tunableNames,
	                                      tunableValues,
	                                      state,
	                                      additiveMappings);
	}
    
    /**
     * Add-on variant; the packageId rewrite happens inside the helper.
     */
    public Object createPullResponse(SmmSEAgentApi api,
            String newName,
            String oldName,
            long[] ips,
            int[] significantBits,
            String[] tunableNames, 
            int[] tunableValues,
            byte[] state,
            boolean additiveMappings,
            String addOnPackages)
	{
    	return internalCreatePullResponse(api,
    			newName,
    			oldName,
    			ips,
    			significantBits,
    			tunableNames,
    			tunableValues,
    			state,
    			additiveMappings,
    			addOnPackages);	
	}

    /**
     * Redirection-profile variant with no add-on handling.
     */
    public Object createPullResponse(SmmSEAgentApi api,
            				 		String newName,
            				 		String oldName,
            				 		long[] ips,
            				 		int[] significantBits,
            				 		String[] tunableNames, 
            				 		int[] tunableValues,
            				 		byte[] state,
            				 		boolean additiveMappings,
            				 		int[] redirectionProfileId)
    {
        return internalCreatePullResponse(api,
        								  newName,
        								  oldName,
        								  ips,
        								  significantBits,
                                          tunableNames,
                                          tunableValues,
                                          state,
                                          additiveMappings,
                                          redirectionProfileId);
    }    

    /**
     * Combines redirection profile ids and add-on packages.
     */
    public Object createPullResponse(SmmSEAgentApi api,
    								 String newName,
    								 String oldName,
    								 long[] ips,
    								 int[] significantBits,
    								 String[] tunableNames, 
    								 int[] tunableValues,
    								 byte[] state,
    								 boolean additiveMappings,
    								 int[] redirectionProfileId,
    								 String addOnPackages)
    {
        return internalCreatePullResponse(api,
        								  newName,
        								  oldName,
        								  ips,
        								  significantBits,
                                          tunableNames,
                                          tunableValues,
                                          state,
                                          additiveMappings,
                                          redirectionProfileId,
        								  addOnPackages);
    }    

    /**
     * Converts tunables and masks, then calls api.pullResponse with oldName first and newName
     * second, the reverse of this method's parameter order. The VLAN argument is always null, so
     * pull responses never carry VPN mappings and never reach createVlanArrayFromVpns.
     */
    private static Object internalCreatePullResponse(SmmSEAgentApi api,
                                                     String newName,
                                                     String oldName,
                                                     long[] ips,
                                                     int[] significantBits,
                                                     String[] tunableNames,
                                                     int[] tunableValues,
                                                     byte[] state,
                                                     boolean additiveMappings)
    {
        String[] stringTunableValues = createTunableValues(tunableValues);
        // The same 0 to 32 prefix rule as the logins applies here.
        long[] masks = createMasks(significantBits);
        
        try
        {
        	// The two leading nulls and 255 mirror the login calls; additiveMappings comes before
        	// state, the reverse of their order in api.login.
        	return api.pullResponse(oldName,
        							newName,
        							tunableNames,
        							stringTunableValues,
        							null,
        							null,
        							255,
        							ips, 
        							masks,
        							null,
        							additiveMappings,
        							state);
        }
        catch (WrapperException e)
        {
            throw new InvocationException(e, "Unexpected exception type");
        }
    }
    
    /**
     * Adds the packageId rewrite and the debug line in front of the same pullResponse call.
     */
    private static Object internalCreatePullResponse(SmmSEAgentApi api,
                                                     String newName,
                                                     String oldName,
                                                     long[] ips,
                                                     int[] significantBits,
                                                     String[] tunableNames,
                                                     int[] tunableValues,
                                                     byte[] state,
                                                     boolean additiveMappings,
                                                     String addOnPackages)
    {
        String[] stringTunableValues = createTunableValues(tunableValues);
        // Done before masks are built; a bad prefix length therefore throws only after the
        // tunables were already rewritten, which is harmless because the array is local.
        stringTunableValues  = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
    	if (logcat.isDebugEnabled())
    	{
    		StringBuilder strBuilder = new StringBuilder();
    		if (SmmConfig.isAddonPackageEnabled())
    		{
    			strBuilder.append("Add On Package Enabled and packageId=").append(getPackageValuesToSCE(tunableNames, stringTunableValues));
    		}
    		logcat.debug(strBuilder.toString());
    	}
        // Masks are computed after logging, so a debug line can appear for a request that then
        // fails on a bad prefix.
        long[] masks = createMasks(significantBits);
        
        try
        {
        	// Identical arguments to the overload without add-on packages, apart from the
        	// rewritten tunable values.
        	return api.pullResponse(oldName,
        							newName,
        							tunableNames,
        							stringTunableValues,
        							null,
        							null,
        							255,
        							ips, 
        							masks,
        							null,
        							additiveMappings,
        							state);
        }
        catch (WrapperException e)
        {
            throw new InvocationException(e, "Unexpected exception type");
        }
    }
    
    /**
     * Appends redirectionProfileId after state in the pullResponse call.
     */
    private static Object internalCreatePullResponse(SmmSEAgentApi api,
    												 String newName,
    												 String oldName,
    												 long[] ips,
    												 int[] significantBits,
    												 String[] tunableNames,
    												 int[] tunableValues,
    												 byte[] state,
    												 boolean additiveMappings,
    												 int[] redirectionProfileId)
    {
        String[] stringTunableValues = createTunableValues(tunableValues);
        long[] masks = createMasks(significantBits);
        
        try
        {
        	// The VLAN slot is null here too, so redirection ids are the only addition.
        	return api.pullResponse(oldName,
        							newName,
        							tunableNames,
        							stringTunableValues,
        							null,
        							null,
        							255,
        							ips, 
        							masks,
        							null,
        							additiveMappings,
        							state,
        							redirectionProfileId);
        }
        catch (WrapperException e)
        {
            throw new InvocationException(e, "Unexpected exception type");
        }
    }    
    
    /**
     * The redirection-profile helper with the packageId rewrite in front.
     */
    private static Object internalCreatePullResponse(SmmSEAgentApi api,
			 										 String newName,
			 										 String oldName,
			 										 long[] ips,
			 										 int[] significantBits,
			 										 String[] tunableNames,
			 										 int[] tunableValues,
			 										 byte[] state,
			 										 boolean additiveMappings,
			 										 int[] redirectionProfileId,
													 String addOnPackages)
	{
    	String[] stringTunableValues = createTunableValues(tunableValues);
    	// The rewrite runs regardless of SmmConfig.isAddonPackageEnabled; only the logging
    	// consults that flag.
    	stringTunableValues  = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
    	if (logcat.isDebugEnabled())
    	{
    		StringBuilder strBuilder = new StringBuilder();
    		if (SmmConfig.isAddonPackageEnabled())
    		{
    			strBuilder.append("Add On Package Enabled and packageId=").append(getPackageValuesToSCE(tunableNames, stringTunableValues));
    		}
    		logcat.debug(strBuilder.toString());
    	}
    	long[] masks = createMasks(significantBits);

		try
		{
			// oldName precedes newName in every pullResponse call of this class.
			return api.pullResponse(oldName,
					newName,
					tunableNames,
					stringTunableValues,
					null,
					null,
					255,
					ips, 
					masks,
					null,
					additiveMappings,
					state,
					redirectionProfileId);
		}
		catch (WrapperException e)
		{
			throw new InvocationException(e, "Unexpected exception type");
		}
	}
    	    
    /**
     * Unlike the other builders, this needs no api object and returns a descriptor instead of an
     * API call result.
     */
    public Object createRenameOperation(String oldName, String newName)
    {
        return internalCreateRenameOperation(oldName, newName);
    }
    
    /**
     * Describes an invocation of PRT_renameParty on the MBean named by MBeanNames.FUNCTIONALITY,
     * with a single Arguments object as the only parameter, declared by ARGUMENTS_SIGNATURE.
     */
    private static InvocationDescriptor internalCreateRenameOperation(String oldName, String newName)
    {
        // Arguments are looked up by name, so the order of the puts below has no effect.
        Arguments args = new Arguments();      
        args.putArgument("oldName", oldName);
        args.putArgument("newName", newName);
        // The saveDB argument is fixed to Boolean.FALSE for every rename built here.
        args.putArgument("saveDB", Boolean.FALSE);      
                 
        InvocationDescriptorImpl desc = new InvocationDescriptorImpl(
            MBeanNames.FUNCTIONALITY, "PRT_renameParty", new Object[] {args}, ARGUMENTS_SIGNATURE);

        return desc;
    }
    
    /**
     * Maps each prefix length to its mask by table lookup. Null input gives null output and an
     * empty array gives an empty array.
     */
    protected static final long[] createMasks(final int[] significantBits)
    {
        if (significantBits == null)
        {
            return null;
        }
        
        long[] masks = new long[significantBits.length];
        
        for (int i = 0; i < significantBits.length; i ++)
        {
            // Values outside 0 to 32 throw ArrayIndexOutOfBoundsException, with no clamping.
            // Example: {32, 24, 0} becomes {-1, -256, 0}.
            masks[i] = IP_RANGE_MASKS[significantBits[i]]; 
        }
        
        return masks;
    }
    
    /**
     * Index n holds the mask for an n-bit prefix as a sign-extended long. For n from 1 to 32, the
     * entry equals minus two to the power (32 - n), so the low 32 bits hold n leading ones and the
     * upper 32 bits are all ones.
     */
    static final long[] IP_RANGE_MASKS = new long[33];
    
    static
    {
        // A zero-length prefix covers every address, hence an all-zero mask.
        IP_RANGE_MASKS[0] = 0;
        // The one-bit mask; as a long, this negative literal sets bit 31 and every bit above it.
        IP_RANGE_MASKS[1] = -2147483648L;
        
        // Each entry depends on the two before it, so entries 0 and 1 must be set before the loop
        // starts.
        for (int i = 2; i < IP_RANGE_MASKS.length; i ++)
        {
            // The signed right shift copies the sign bit, so each step adds one set bit below the
            // previous mask. Examples: entry 2 is (-2147483648 >> 1) | 0 = -1073741824, and entry
            // 24 works out to -256. Or-ing entry i - 2 adds no bits, because the shifted value
            // already covers them.
            IP_RANGE_MASKS[i] = (IP_RANGE_MASKS[i - 1] >> 1) | IP_RANGE_MASKS[i - 2];
        }
    }
    
    /**
     * Renders each int in decimal, for example {5, -1} becomes {"5", "-1"}. Null stays null, and
     * no element of the result is ever null.
     */
    protected static final String[] createTunableValues(int[] tunableValues)
    {
        if (tunableValues == null)
        {
            return null;
        }
        
        String[] stringValues = new String[tunableValues.length];
        
        for (int i = 0; i < tunableValues.length; i ++)
        {
            // Concatenating with an empty string gives the same text as Integer.toString,
            // including the minus sign.
            stringValues[i] = tunableValues[i] + "";
        }
        return stringValues;
    }


	/**
	     * Creates pull response operation 
	     * @param api - SmmSeAgentApi
	     * @param newName - new name
	     * @param oldName - old name
	     * @param ips - ips array, masked as necessary
	     * @param significantBits - significant bits array for ip ranges masks
	     * @param tunableNames - tunables names
	     * @param tunableValues - tunables values
	     * @param state - session state
	     * @param additiveMappings - additive mapping true or false
	     * @param vsaCode - user vsa Codes array, or null if no vsas exist
	     * @param vsaId - user vsa Ids array, or null if no vsas exist
	     * @param vsaFlag - user vsa types flags, or null if no vsas exist
	     * @param vsaType - user vsa types array, or null if no vsas exist
	     * @param attributeValues - vsa string values
	     * @return invocation description
	     */
	    public Object createPullResponse(SmmSEAgentApi api,
	            String newName,
	            String oldName,
	            long[] ips,
	            int[] significantBits,
	            String[] tunableNames, 
	            int[] tunableValues,
	            byte[] state,
	            boolean additiveMappings,
	            long[] vsaCode,
	            long[] vsaId,
	            byte[] vsaFlag,
	            byte[] vsaType,
	            String[] attributeValues)
		{
	    // Forwards to the VSA helper. This method already lists vsaFlag before vsaType, so the
	    // arrays reach api.pullResponse in the order received, unlike the login overloads.
	    return internalCreatePullResponse(api,
	            newName,
	            oldName,
	            ips,
	            significantBits,
	            tunableNames,
	            tunableValues,
	            state,
	            additiveMappings,
	            vsaCode, 
	            vsaId,
	            vsaFlag,
	            vsaType,
	            attributeValues);	
		}
	    
	    public Object createPullResponse(SmmSEAgentApi api,
	    		String newName,
	    		String oldName,
	    		long[] ips,
	    		int[] significantBits,
	    		String[] tunableNames, 
	    		int[] tunableValues,
	    		byte[] state,
	    		boolean additiveMappings,
	    		long[] vsaCode,
	    		long[] vsaId,
	    		byte[] vsaFlag,
	    		byte[] vsaType,
	    		String[] attributeValues,
	    		String addOnPackages)
	    {
	    	// VSA pull response with add-on packages; the helper rewrites packageId before calling
	    	// the API.
	    	return internalCreatePullResponse(api,
	    			newName,
	    			oldName,
	    			ips,
	    			significantBits,
	    			tunableNames,
	    			tunableValues,
	    			state,
	    			additiveMappings,
	    			vsaCode, 
	    			vsaId,
	    			vsaFlag,
	    			vsaType,
	    			attributeValues,
	    			addOnPackages);	
	    }

		public Object createPullResponse(SmmSEAgentApi api,
		        String newName,
		        String oldName,
		        long[] ips,
		        int[] significantBits,
		        String[] tunableNames, 
		        int[] tunableValues,
		        byte[] state,
		        boolean additiveMappings,
		        long[] vsaCode,
		        long[] vsaId,
		        byte[] vsaFlag,
		        byte[] vsaType,
		        String[] attributeValues,
		        int[] redirectionProfileId)
		{
			// VSA pull response with redirection profile ids passed after attributeValues.
			return internalCreatePullResponse(api,
						newName,
						oldName,
						ips,
						significantBits,
						tunableNames,
						tunableValues,
						state,
						additiveMappings,
						vsaCode, 
						vsaId,
						vsaFlag,
						vsaType,
						attributeValues,
						redirectionProfileId);	
		}   
		
		
		public Object createPullResponse(SmmSEAgentApi api,
		        String newName,
		        String oldName,
		        long[] ips,
		        int[] significantBits,
		        String[] tunableNames, 
		        int[] tunableValues,
		        byte[] state,
		        boolean additiveMappings,
		        long[] vsaCode,
		        long[] vsaId,
		        byte[] vsaFlag,
		        byte[] vsaType,
		        String[] attributeValues,
		        int[] redirectionProfileId,
		        String addOnPackages)
		{
			// Fullest IPv4 pull response, forwarding VSA arrays, redirection ids and add-on
			// packages.
			return internalCreatePullResponse(api,
					newName,
					oldName,
					ips,
					significantBits,
					tunableNames,
					tunableValues,
					state,
					additiveMappings,
					vsaCode, 
					vsaId,
					vsaFlag,
					vsaType,
					attributeValues,
					redirectionProfileId,
					addOnPackages);	
		}
		
		
		/******************** IPv6 pull response ********************************/
	     /**
	     * Creates ipv6 pull response operation 
	     * @param api - SmmSeAgentApi
	     * @param newName - new name
	     * @param oldName - old name
	     * @param ips - ipv6 address integers
	     * @param ipv6Prefix - ipv6 Prefix
	     * @param tunableNames - tunables names
	     * @param tunableValues - tunables values
	     * @param state - session state
	     * @param suppressNotification - additive or not mapping flag
	     * @param vsaCode - user vsa Codes array, or null if no vsas exist
	     * @param vsaId - user vsa Ids array, or null if no vsas exist
	     * @param vsaFlag - user vsa types flags, or null if no vsas exist
	     * @param vsaType - user vsa types array, or null if no vsas exist
	     * @param attributeValues - vsa string values
	     * @return invocation description
	     */
	     public Object createIPv6PullResponse(SmmSEAgentApi api,
	                                         String newName,
	                                         String oldName,
	                                         int[] ips,
	                                         byte[] ipv6Prefix,
	                                         String[] tunableNames, 
	                                         int[] tunableValues,
	                                         byte[] state,
	                                         boolean suppressNotification,
	                                         long[] vsaCode,
	                                         long[] vsaId,
	                                         byte[] vsaFlag,
	                                         byte[] vsaType,
	                                         String[] attributeValues)
	     {
	    	 // IPv6 pull responses build no masks or VLANs and call api.pullResponseIPv6 directly,
	    	 // without an internal helper.
	    	 String[] stringTunableValues = createTunableValues(tunableValues);
	         
	     	try
	     	{
	     		// oldName again precedes newName, and suppressNotification sits after the prefix
	     		// array and before state.
	     		return api.pullResponseIPv6(oldName,
	     				newName,
	     				tunableNames,
	     				stringTunableValues,
	     				255,
	     				ips,
	     				ipv6Prefix,
	     				suppressNotification,
	     				state,
	     				vsaCode,
	     				vsaId,
	     				vsaFlag,
	     				vsaType,
	     				attributeValues);	
	     		
	     	}
	     	catch (WrapperException e)
	     	{
	             // Same wrapping as the IPv4 pull responses.
	             throw new InvocationException(e, "Unexpected exception type");
	     	}
	     }
	     
	      public Object createIPv6PullResponse(SmmSEAgentApi api,
	    		  								String newName,
	    		  								String oldName,
	    		  								int[] ips,
	    		  								byte[] ipv6Prefix,
	    		  								String[] tunableNames, 
	    		  								int[] tunableValues,
	    		  								byte[] state,
	    		  								boolean suppressNotification,
	    		  								long[] vsaCode,
	    		  								long[] vsaId,
	    		  								byte[] vsaFlag,
	    		  								byte[] vsaType,
	    		  								String[] attributeValues,
	    		  								String addOnPackages)
	      {
	    	  // IPv6 pull response with add-on packages.
	    	  String[] stringTunableValues = createTunableValues(tunableValues);
	    	  // Edits the local tunable strings only; the address and prefix arrays are untouched.
	    	  stringTunableValues  = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
	    	  // With the feature flag off, an empty debug line is still written when debug is on.
	    	  if (logcat.isDebugEnabled())
	    	  {
	    		  StringBuilder strBuilder = new StringBuilder();
	    		  if (SmmConfig.isAddonPackageEnabled())
	    		  {
	    			  strBuilder.append("Add On Package Enabled and packageId=").append(getPackageValuesToSCE(tunableNames, stringTunableValues));
	    		  }
	    		  logcat.debug(strBuilder.toString());
	    	  }
	    	  try
	    	  {
	    		  // Same call as the plain IPv6 pull response, apart from the rewritten tunables.
	    		  return api.pullResponseIPv6(oldName,
	    				  newName,
	    				  tunableNames,
	    				  stringTunableValues,
	    				  255,
	    				  ips,
	    				  ipv6Prefix,
	    				  suppressNotification,
	    				  state,
	    				  vsaCode,
	    				  vsaId,
	    				  vsaFlag,
	    				  vsaType,
	    				  attributeValues);	

	    	  }
	    	  catch (WrapperException e)
	    	  {
	    		  throw new InvocationException(e, "Unexpected exception type");
	    	  }
	      }
	     
	     
	     public Object createIPv6PullResponse(SmmSEAgentApi api,
	                                          String newName,
	                                          String oldName,
	                                         int[] ips,
	                                         byte[] ipv6Prefix,
	                                         String[] tunableNames, 
	                                         int[] tunableValues,
	                                         byte[] state,
	                                         boolean suppressNotification,
	                                         long[] vsaCode,
	                                         long[] vsaId,
	                                         byte[] vsaFlag,
	                                         byte[] vsaType,
	                                         String[] attributeValues,
	                                         int[] redirectionProfileId)
	     {
	    	 // IPv6 pull response with redirection profile ids and no add-on handling.
	    	 String[] stringTunableValues = createTunableValues(tunableValues);
	          
	      	try
	      	{	     		
	      		// redirectionProfileId is appended after attributeValues.
	      		return api.pullResponseIPv6(oldName,
	      				newName,
	      				tunableNames,
	      				stringTunableValues,
	      				255,
	      				ips,
	      				ipv6Prefix,
	      				suppressNotification,
	      				state,
	      				vsaCode,
	      				vsaId,
	      				vsaFlag,
	      				vsaType,
	      				attributeValues,
	      				redirectionProfileId);	
	      		
	      	}
	      	catch (WrapperException e)
	      	{
	              throw new InvocationException(e, "Unexpected exception type");
	      	}
	      }
	     
	      public Object createIPv6PullResponse(SmmSEAgentApi api,
	                                          String newName,
	                                          String oldName,
	                                         int[] ips,
	                                         byte[] ipv6Prefix,
	                                         String[] tunableNames, 
	                                         int[] tunableValues,
	                                         byte[] state,
	                                         boolean suppressNotification,
	                                         long[] vsaCode,
	                                         long[] vsaId,
	                                         byte[] vsaFlag,
	                                         byte[] vsaType,
	                                         String[] attributeValues,
	                                         int[] redirectionProfileId,
	                                         String addOnPackages)
	      {
	    	  // The most complete IPv6 pull response, with the packageId rewrite and redirection
	    	  // ids.
	    	  String[] stringTunableValues = createTunableValues(tunableValues);
	    	  // Skipped entirely when addOnPackages is null.
	    	  stringTunableValues  = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
	    	  if (logcat.isDebugEnabled())
	    	  {
	    		  StringBuilder strBuilder = new StringBuilder();
	    		  if (SmmConfig.isAddonPackageEnabled())
	    		  {
	    			  strBuilder.append("Add On Package Enabled and packageId=").append(getPackageValuesToSCE(tunableNames, stringTunableValues));
	    		  }
	    		  logcat.debug(strBuilder.toString());
	    	  }
	    	  try
	    	  {
	    		  // Matches the redirection-profile IPv6 call apart from the tunable values.
	    		  return api.pullResponseIPv6(oldName,
	    				  newName,
	    				  tunableNames,
	    				  stringTunableValues,
	    				  255,
	    				  ips,
	    				  ipv6Prefix,
	    				  suppressNotification,
	    				  state,
	    				  vsaCode,
	    				  vsaId,
	    				  vsaFlag,
	    				  vsaType,
	    				  attributeValues,
	    				  redirectionProfileId);	

	    	  }
	    	  catch (WrapperException e)
	    	  {
	    		  throw new InvocationException(e, "Unexpected exception type");
	    	  }
	      }
	     
	     
	     
		/**
		 * VSA pull-response helper; the VSA arrays follow state in the order received.
		 */
		private static Object internalCreatePullResponse(SmmSEAgentApi api,
	            String newName,
	            String oldName,
	            long[] ips,
	            int[] significantBits,
	            String[] tunableNames,
	            int[] tunableValues,
	            byte[] state,
	            boolean additiveMappings,
	            long[] vsaCode, long[] vsaId, byte[] vsaFlag, byte[] vsaType, String[] attributeValues)
		{
	        String[] stringTunableValues = createTunableValues(tunableValues);
	        // Null significantBits means null masks are sent next to ips.
	        long[] masks = createMasks(significantBits);
	        
	        try
	        {
	        	// The VLAN slot stays null as in every IPv4 pull response.
	        	return api.pullResponse(oldName,
	        							newName,
	        							tunableNames,
	        							stringTunableValues,
	        							null,
	        							null,
	        							255,
	        							ips, 
	        							masks,
	        							null,
	        							additiveMappings,
	        							state,
	        							vsaCode,
	        							vsaId,
	        							vsaFlag,
	        							vsaType,
	        							attributeValues);
	        }
	        catch (WrapperException e)
	        {
	            throw new InvocationException(e, "Unexpected exception type");
	        }
		}
		
	/**
	 * VSA helper with the packageId rewrite and debug line in front.
	 */
	private static Object internalCreatePullResponse(SmmSEAgentApi api,
			String newName,
			String oldName,
			long[] ips,
			int[] significantBits,
			String[] tunableNames,
			int[] tunableValues,
			byte[] state,
			boolean additiveMappings,
			long[] vsaCode, long[] vsaId, byte[] vsaFlag, byte[] vsaType, String[] attributeValues,
			String addOnPackages)
	{
		String[] stringTunableValues = createTunableValues(tunableValues);
		// The tunables must already be strings here, which is why conversion comes first.
		stringTunableValues  = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
		if (logcat.isDebugEnabled())
		{
		    StringBuilder strBuilder = new StringBuilder();
		    if (SmmConfig.isAddonPackageEnabled())
		    {
		        strBuilder.append("Add On Package Enabled and packageId=").append(getPackageValuesToSCE(tunableNames, stringTunableValues));
		    }
		    logcat.debug(strBuilder.toString());
		}
		long[] masks = createMasks(significantBits);
		
		try
		{
			// Only the tunable values differ from the plain VSA helper.
			return api.pullResponse(oldName,
					newName,
					tunableNames,
					stringTunableValues,
					null,
					null,
					255,
					ips, 
					masks,
					null,
					additiveMappings,
					state,
					vsaCode,
					vsaId,
					vsaFlag,
					vsaType,
					attributeValues);
		}
		catch (WrapperException e)
		{
			throw new InvocationException(e, "Unexpected exception type");
		}
	}

	/**
	 * VSA helper with redirectionProfileId as the final argument.
	 */
	private static Object internalCreatePullResponse(SmmSEAgentApi api,
                                                     String newName,
                                                     String oldName,
                                                     long[] ips,
                                                     int[] significantBits,
                                                     String[] tunableNames,
                                                     int[] tunableValues,
                                                     byte[] state,
                                                     boolean additiveMappings,
                                                     long[] vsaCode, long[] vsaId, byte[] vsaFlag, byte[] vsaType, String[] attributeValues, int[] redirectionProfileId)
	{
	    String[] stringTunableValues = createTunableValues(tunableValues);
	    long[] masks = createMasks(significantBits);
	    
	    try
	    {
	    	// Forwards every VSA array unchecked; length agreement is left to the API.
	    	return api.pullResponse(oldName,
	    							newName,
	    							tunableNames,
	    							stringTunableValues,
	    							null,
	    							null,
	    							255,
	    							ips, 
	    							masks,
	    							null,
	    							additiveMappings,
	    							state,
	    							vsaCode,
	    							vsaId,
	    							vsaFlag,
	    							vsaType,
	    							attributeValues,
	    							redirectionProfileId);
	    }
	    catch (WrapperException e)
	    {
	        throw new InvocationException(e, "Unexpected exception type");
	    }
	}

	/**
	 * Most complete pull-response helper: add-on rewrite, VSA arrays and redirection ids.
	 */
	private static Object internalCreatePullResponse(SmmSEAgentApi api,
													 String newName,
													 String oldName,
													 long[] ips,
													 int[] significantBits,
													 String[] tunableNames,
													 int[] tunableValues,
													 byte[] state,
													 boolean additiveMappings,
													 long[] vsaCode, long[] vsaId, byte[] vsaFlag, byte[] vsaType, String[] attributeValues, int[] redirectionProfileId,
													 String addOnPackages)
	{
		String[] stringTunableValues = createTunableValues(tunableValues);
		// Runs before masks, so the debug line reflects the final packageId value.
		stringTunableValues  = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
		if (logcat.isDebugEnabled())
		{
		    StringBuilder strBuilder = new StringBuilder();
		    if (SmmConfig.isAddonPackageEnabled())
		    {
		        strBuilder.append("Add On Package Enabled and packageId=").append(getPackageValuesToSCE(tunableNames, stringTunableValues));
		    }
		    logcat.debug(strBuilder.toString());
		}
		long[] masks = createMasks(significantBits);

		try
		{
			// Argument order matches the redirection-profile VSA helper exactly.
			return api.pullResponse(oldName,
					newName,
					tunableNames,
					stringTunableValues,
					null,
					null,
					255,
					ips, 
					masks,
					null,
					additiveMappings,
					state,
					vsaCode,
					vsaId,
					vsaFlag,
					vsaType,
					attributeValues,
					redirectionProfileId);
		}
		catch (WrapperException e)
		{
			throw new InvocationException(e, "Unexpected exception type");
		}
	}
    
   /**
    * Appends the add on packages to the packageId tunable's value.
    * @param addOnPackages - comma separated add on packages string, or null.
    * @param tunableNames - list of tunable names.
    * @param tunableValues - list of the tunable values to be sent to the sce.
    * @return - the given tunable values array, updated in place when a packageId tunable exists.
    */

    private static String[] setAddOnPackageValuesToSCE(String addOnPackages, String[] tunableNames, String[] tunableValues)
    {
        // With null addOnPackages, the array is returned untouched.
        if (addOnPackages != null)
        {
            // A result of -1 means packageId is absent; only the single index found is edited.
            int packageIndex = ArrayUtilities.findInArray("packageId", tunableNames);

            if (packageIndex != -1)
            {
                // tunableValues must be non-null and index-aligned with tunableNames whenever
                // tunableNames holds packageId, since the same index reads both.
                String packageIdStr = tunableValues[packageIndex];
                // Example: a packageId value of "3" with addOnPackages "7,9" becomes "3,7,9".
                packageIdStr = packageIdStr + "," + addOnPackages;   // concatenate comma + addOnPackages
                // Writes into the array passed in, so the caller's reference already sees the
                // change before this returns.
                tunableValues[packageIndex] = packageIdStr;
            }
        }
        return tunableValues;
    }

    /**
     * Gets the packageId tunable value from tunable array
     * @param tunableNames
     * @param tunableValues
     * @return the tunable value
     */
    private static String  getPackageValuesToSCE(String[] tunableNames, String[] tunableValues)
    {
        // Stays null when no packageId tunable is present, and the debug line then prints the text
        // null.
        String packageIdStr = null;
        int packageIndex = ArrayUtilities.findInArray("packageId", tunableNames);

        if (packageIndex != -1)
        {
            // Reads the value after any add-on rewrite, because callers invoke this only after
            // setAddOnPackageValuesToSCE.
            packageIdStr = tunableValues[packageIndex];
        }
        return packageIdStr;
    }
}
