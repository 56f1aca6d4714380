/*
 * Turns subscriber logon, logout, VPN, pull-response and rename requests into calls on an
 * SmmSEAgentApi, reshaping the caller's data first. Integer tunable values become decimal strings,
 * and prefix lengths become IPv4 masks looked up in a precomputed table. When no plain IPv4
 * addresses are given, the tunnel addresses, tunnel masks and VPN names are sent instead. Variants
 * that take add-on packages append them to the packageId tunable string before the call and may
 * log the result at debug level. Every api call wraps a WrapperException in an
 * InvocationException, while the rename request builds an invocation descriptor and calls no api.
 */
package com.lorsaza.management.smm;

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
 * Holds no instance fields, only static constants and a logger, so each public method works purely
 * on its arguments and on arrays it creates itself.
 */
public class LogonOperationCreatorImpl_3_1_5 implements LogonOperationCreator {
  
  /**
   * Created eagerly when the class loads and handed out by getInstance; with no instance fields,
   * sharing it carries no state from one call to the next.
   */
  private static LogonOperationCreatorImpl_3_1_5 loc = new LogonOperationCreatorImpl_3_1_5();

  /**
   * Shared by all add-on package variants, which check its debug level before building their
   * message, so the StringBuilder work is skipped when debug output is off.
   */
  protected static Logger logcat = Logger.getLogger(LogonOperationCreatorImpl_3_1_5.class);

  /**
   * Always returns the same preloaded instance; the class still has the implicit public
   * constructor, so this is not the only way to get one.
   */
  public static LogonOperationCreator getInstance() {
    return loc; 
  }

  /**
   * Builds an IPv4 logon. If ips is null, the tunnel addresses and tunnel masks are sent together
   * with vpnNames; otherwise ips and the masks from significantBits are sent and the VPN names are
   * dropped, so a caller passing both address sets gets only the plain ones through.
   * ignoreIfNotExist is inverted before it reaches api.login, and the two null slots, the 255 and
   * the false are the same for every logon built here.
   */
  public Object createLoginOperation(SmmSEAgentApi api, String seName, String name, 
                                     long[] ips, int[] significantBits, 
                                     long[] tunnIps, int[] tunnSignificantBits, 
                                     String[] vpnNames, 
                                     String[] tunableNames, int[] tunableValues,
                                     byte[] state, boolean additiveMappings, 
                                     boolean ignoreIfNotExist) {
    // Builds a new String array rather than changing the caller's data, so later edits of these
    // strings never reach the int array passed in; a null input stays null.
    String[] stringTunableValues = createTunableValues(tunableValues);
    // All three selections test ips alone, e.g. ips=null with tunnIps={a} and
    // tunnSignificantBits={24} sends {a}, the entry-24 mask and vpnNames, while ips={b} sends {b},
    // its own mask and no VPNs.
    long[] ipsToSend = (ips == null) ? tunnIps : ips;
    // Takes its masks from the same group as the addresses chosen above, so addresses and masks
    // stay paired; a null bits array yields null masks.
    long[] masksToSend = 
      ((ips == null) ? createMasks(tunnSignificantBits) 
                     : createMasks(significantBits));
    // VPN names travel only with tunnel addresses; a non-null ips always sends null here even if
    // vpnNames is filled.
    String[] vpnsToSend = (ips == null) ? vpnNames : null;
       try {
          // The negated ignoreIfNotExist sits right after state, followed by the fixed false and
          // then additiveMappings; keep this order when adding arguments.
          return api.login(name, tunableNames, stringTunableValues, null, null, 
                           255, ipsToSend, masksToSend, vpnsToSend, state, 
                           !ignoreIfNotExist, false, additiveMappings);
       } catch (WrapperException e) {
         // Callers only ever see InvocationException for this failure; the WrapperException is
         // handed to it along with the message.
         throw new InvocationException(e, "Unexpected exception type");
       }
  }

  /**
   * Same logon as the plain IPv4 overload, except that addOnPackages is first appended to the
   * packageId tunable value, so the string sent for packageId can differ from the caller's
   * integer.
   */
  public Object createLoginOperation(SmmSEAgentApi api, String seName, String name, 
                                     long[] ips, int[] significantBits, 
                                     long[] tunnIps, int[] tunnSignificantBits, 
                                     String[] vpnNames, 
                                     String[] tunableNames, int[] tunableValues,
                                     byte[] state, boolean additiveMappings, 
                                     boolean ignoreIfNotExist, String addOnPackages) {
    String[] stringTunableValues = createTunableValues(tunableValues);
    // Whether anything is appended depends only on addOnPackages being non-null and packageId
    // being among tunableNames; the SmmConfig flag checked next gates only the debug message, not
    // the append.
    stringTunableValues = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
    // Both conditions must hold before the message is built, and it reads packageId after the
    // append, so with value 7 and add-ons "A" it logs "7,A".
    if(logcat.isDebugEnabled()&&SmmConfig.isAddonPackageEnabled())
    	{
    	StringBuilder strBuilder=new StringBuilder();
		strBuilder.append("Add On Package Enabled and packageId=").append
			(getPackageValuesToSCE(tunableNames,stringTunableValues));
		logcat.debug(strBuilder.toString());
    	}
    // Address selection runs after the tunable step and does not depend on it; the order of these
    // two parts could change without affecting what is sent.
    long[] ipsToSend = (ips == null) ? tunnIps : ips;
    long[] masksToSend = 
      ((ips == null) ? createMasks(tunnSignificantBits) 
                     : createMasks(significantBits));
    String[] vpnsToSend = (ips == null) ? vpnNames : null;
       try {
          return api.login(name, tunableNames, stringTunableValues, null, null, 
                           255, ipsToSend, masksToSend, vpnsToSend, state, 
                           !ignoreIfNotExist, false, additiveMappings);
       } catch (WrapperException e) {
         throw new InvocationException(e, "Unexpected exception type");
       }
	  }
  /**
   * Logon variant that passes redirectionProfileId as the extra last argument of api.login;
   * address, mask and VPN selection match the first overload, and nothing is appended to
   * packageId.
   */
  public Object createLoginOperation(SmmSEAgentApi api, String seName, String name, 
      long[] ips, int[] significantBits, 
      long[] tunnIps, int[] tunnSignificantBits, 
      String[] vpnNames, 
      String[] tunableNames, int[] tunableValues,
      byte[] state, boolean additiveMappings, 
      boolean ignoreIfNotExist,int[] redirectionProfileId) {
		String[] stringTunableValues = createTunableValues(tunableValues);
		
		long[] ipsToSend = (ips == null) ? tunnIps : ips;
		long[] masksToSend = 
		((ips == null) ? createMasks(tunnSignificantBits) 
		: createMasks(significantBits));
		String[] vpnsToSend = (ips == null) ? vpnNames : null;
		try {
			// Identical to the first overload's call except for the trailing redirectionProfileId,
			// which is forwarded as given, null included.
			return api.login(name, tunableNames, stringTunableValues, null, null, 
					255, ipsToSend, masksToSend, vpnsToSend, state, 
					!ignoreIfNotExist, false, additiveMappings,redirectionProfileId);
		} catch (WrapperException e) {
			throw new InvocationException(e, "Unexpected exception type");
		}
	}

  /**
   * Combines the add-on append with the redirection-profile logon: the packageId string is
   * extended first, then the call carries redirectionProfileId after additiveMappings.
   */
  public Object createLoginOperation(SmmSEAgentApi api, String seName, String name, 
                                     long[] ips, int[] significantBits, 
                                     long[] tunnIps, int[] tunnSignificantBits, 
                                     String[] vpnNames, 
                                     String[] tunableNames, int[] tunableValues,
                                     byte[] state, boolean additiveMappings, 
                                     boolean ignoreIfNotExist,int[] redirectionProfileId, String addOnPackages){
	    String[] stringTunableValues = createTunableValues(tunableValues);
		// The returned array is the same one created on the previous line, so reassigning it only
		// keeps the reference; the append itself happens in place.
		stringTunableValues = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
		if(logcat.isDebugEnabled() && SmmConfig.isAddonPackageEnabled())
		{
			StringBuilder strBuilder=new StringBuilder();
			strBuilder.append("Add On Package Enabled and packageId=").append
				(getPackageValuesToSCE(tunableNames,stringTunableValues));
			logcat.debug(strBuilder.toString());
			}
		long[] ipsToSend = (ips == null) ? tunnIps : ips;
		long[] masksToSend = 
		((ips == null) ? createMasks(tunnSignificantBits) 
		: createMasks(significantBits));
		String[] vpnsToSend = (ips == null) ? vpnNames : null;
		try {
			return api.login(name, tunableNames, stringTunableValues, null, null, 
					255, ipsToSend, masksToSend, vpnsToSend, state, 
					!ignoreIfNotExist, false, additiveMappings,redirectionProfileId);
		} catch (WrapperException e) {
			throw new InvocationException(e, "Unexpected exception type");
		}	
  }
  
  /**
   * Public VPN logon that forwards the name, PE addresses, downstream labels and VLANs unchanged
   * to internalCreateVpnLoginOperation.
   */
  public Object createVpnLoginOperation(SmmSEAgentApi api, 
                                        String seName, String name, 
                                        long[] peIps, 
                                        int[] downstreamLabels, int[] vlans) {
     return internalCreateVpnLoginOperation(api, name, peIps, downstreamLabels, 
                                            vlans);
  }
	
	/**
	 * Same VPN logon plus redirectionProfileId, routed to the helper overload that takes the extra
	 * array.
	 */
	public Object createVpnLoginOperation(SmmSEAgentApi api, 
			String seName, String name, 
			long[] peIps, 
			int[] downstreamLabels, int[] vlans, int[] redirectionProfileId) {
		return internalCreateVpnLoginOperation(api, name, peIps, downstreamLabels, 
				vlans,redirectionProfileId);
	}

  /**
   * VPN logout entry point; removeVpn and removeIfNoMoreMappings reach api.vpnLogout in this order
   * and unchanged.
   */
  public Object createVpnLogoutOperation(SmmSEAgentApi api, 
                                         String seName, String name, 
                                         long[] peIps, 
                                         int[] downstreamLabels, int[] vlans,
                                         boolean removeVpn, 
                                         boolean removeIfNoMoreMappings) {
     return internalCreateVpnLogoutOperation(api, name, peIps, downstreamLabels, 
                                             vlans, removeVpn, 
                                             removeIfNoMoreMappings);
  }

  /**
   * IPv4 logout entry point; the address, mask and VPN selection is done in
   * internalCreateLogoutOperation with the same ips == null rule as the logons.
   */
  public Object createLogoutOperation(SmmSEAgentApi api, String seName, 
                                           String name, long[] ips, 
                                           int[] significantBits, 
                                           long[] tunnIps, 
                                           int[] tunnSignificantBits, 
                                           String[] vpnNames, 
                                           boolean removeParty) {
     return internalCreateLogoutOperation(api, name, ips, significantBits, 
                                          tunnIps, tunnSignificantBits, vpnNames, 
                                          removeParty);
  }

  /**
   * IPv6 logout: the address words and prefix bytes are sent as given, with no mask table and no
   * tunnel fallback; removeParty is forwarded, and the argument after it is fixed at true.
   */
  public Object createIPv6LogoutOperation(SmmSEAgentApi api, String name, 
                                          int[] ipv6Address, byte[] ipv6Prefix, 
                                          boolean removeParty) {
    int[] ipv6AddressToSend = ipv6Address;
    byte[] ipv6PrefixToSend = ipv6Prefix; 
    try {
      // Any WrapperException from the agent becomes an InvocationException, while unchecked
      // exceptions pass through unchanged because only WrapperException is caught.
      return api.ipv6Logout(name, removeParty, true, ipv6AddressToSend, 
                            ipv6PrefixToSend);
    } catch (WrapperException e) {
      throw new InvocationException(e, "Unexpected exception type");
    }
  }

  /**
   * Plain IPv4 pull response; the name swap, mask building and fixed arguments are handled in
   * internalCreatePullResponse.
   */
  public Object createPullResponse(SmmSEAgentApi api, String newName, 
                                   String oldName, long[] ips, 
                                   int[] significantBits, 
                                   String[] tunableNames, int[] tunableValues,
                                   byte[] state, boolean additiveMappings) {
     return internalCreatePullResponse(api, newName, oldName, ips, 
                                       significantBits, tunableNames, 
                                       tunableValues, state, additiveMappings);
  }

  /**
   * Pull response with add-on packages, delegated to the helper overload that appends them to
   * packageId.
   */
  public Object createPullResponse(SmmSEAgentApi api, String newName, 
          String oldName, long[] ips, 
          int[] significantBits, 
          String[] tunableNames, int[] tunableValues,
          byte[] state, boolean additiveMappings,String addOnPackages) {
		return internalCreatePullResponse(api,newName, oldName, ips, 
		significantBits, tunableNames, 
		tunableValues,state, additiveMappings,addOnPackages);
		}

  /**
   * Pull response with redirection profiles and no add-ons, delegated unchanged.
   */
  public Object createPullResponse(SmmSEAgentApi api, String newName, 
          String oldName, long[] ips, 
          int[] significantBits, 
          String[] tunableNames, int[] tunableValues,
          byte[] state, boolean additiveMappings, 
          int[] redirectionProfileId){
		return internalCreatePullResponse(api, newName, oldName, ips, 
		significantBits, tunableNames, 
		tunableValues, state, additiveMappings,redirectionProfileId);
		}
  /**
   * Pull response with both redirection profiles and add-on packages; every argument is passed
   * through in the same order.
   */
  public Object createPullResponse(SmmSEAgentApi api, String newName, 
									String oldName, long[] ips, 
									int[] significantBits, 
									String[] tunableNames, int[] tunableValues,
									byte[] state, boolean additiveMappings, 
									int[] redirectionProfileId,String addOnPackages ){
		return internalCreatePullResponse(api, newName, oldName, ips, 
		significantBits, tunableNames, 
		tunableValues, state, additiveMappings, redirectionProfileId,addOnPackages);
	}
	  

  /**
   * Sends the VPN logon with the same fixed 255 that the IPv4 logons use; peIps, labels and VLANs
   * pass through untouched, so their lengths are whatever the caller supplied.
   */
  private static Object internalCreateVpnLoginOperation(SmmSEAgentApi api, 
                                                        String name, 
                                                        long[] peIps, 
                                                        int[] downstreamLabels,
                                                        int[] vlans) {
     try {
          return api.vpnLogin(name, 255, peIps, downstreamLabels, vlans);
         } catch (WrapperException e) {
         throw new InvocationException(e, "Unexpected exception type");
     }
  }

  /**
   * Differs from the helper above only by forwarding redirectionProfileIds as the last argument of
   * api.vpnLogin.
   */
  private static Object internalCreateVpnLoginOperation(SmmSEAgentApi api, 
		  String name, 
		  long[] peIps, 
		  int[] downstreamLabels,
		  int[] vlans,int[] redirectionProfileIds) {
	  try {
		  return api.vpnLogin(name, 255, peIps, downstreamLabels, vlans,redirectionProfileIds);
	  } catch (WrapperException e) {
		  throw new InvocationException(e, "Unexpected exception type");
	  }
  }


  /**
   * Just wraps api.vpnLogout: a WrapperException becomes an InvocationException, and any unchecked
   * exception passes through as is.
   */
  private static Object internalCreateVpnLogoutOperation(SmmSEAgentApi api, 
                                                         String name, 
                                                         long[] peIps, 
                                                         int[] downstreamLabels, 
                                                         int[] vlans,
                                                         boolean removeVpn, 
                                                         boolean removeIfNoMoreMappings)
  {
     try {
          return api.vpnLogout(name, peIps, downstreamLabels, vlans, removeVpn, 
                               removeIfNoMoreMappings);
      } catch (WrapperException e) {
          throw new InvocationException(e, "Unexpected exception type");
     }         
  }

  /**
   * Logon carrying vendor attributes. vsaCode, vsaId and attributeValues pass through unchanged,
   * and address selection and the tunable conversion work as in the first overload.
   */
  public Object createLoginOperation(SmmSEAgentApi api, String seName, 
                                     String name, 
                                     long[] ips, int[] significantBits, 
                                     long[] tunnIps, int[] tunnSignificantBits, 
                                     String[] vpnNames, 
                                     String[] tunableNames, int[] tunableValues,
                                     byte[] state, boolean additiveMappings, 
                                     boolean ignoreIfNotExist, long[] vsaCode, 
                                     long[] vsaId, byte[] vsaType, byte[] vsaFlag, 
                                     String[] attributeValues) {
    String[] stringTunableValues = createTunableValues(tunableValues);
    long[] ipsToSend = (ips == null) ? tunnIps : ips;
    long[] masksToSend = 
          ((ips == null) ? createMasks(tunnSignificantBits) 
                         : createMasks(significantBits));
    String[] vpnsToSend = (ips == null) ? vpnNames : null;
    try {
      // api.login receives vsaFlag before vsaType, which is the reverse of this method's parameter
      // order; keep that order when editing the call.
      return api.login(name, tunableNames, stringTunableValues, null, null, 
                       255, ipsToSend, masksToSend, vpnsToSend, state, 
                       !ignoreIfNotExist, false, additiveMappings, vsaCode, vsaId, 
                       vsaFlag, vsaType, attributeValues);
    } catch (WrapperException e) {
      throw new InvocationException(e, "Unexpected exception type");
    }
  }
  
  /**
   * Vendor-attribute logon with add-on packages: the packageId string is extended before the same
   * api.login call as the overload above.
   */
  public Object createLoginOperation(SmmSEAgentApi api, String seName, 
                                     String name, 
                                     long[] ips, int[] significantBits, 
                                     long[] tunnIps, int[] tunnSignificantBits, 
                                     String[] vpnNames, 
                                     String[] tunableNames, int[] tunableValues,
                                     byte[] state, boolean additiveMappings, 
                                     boolean ignoreIfNotExist, long[] vsaCode, 
                                     long[] vsaId, byte[] vsaType, byte[] vsaFlag, 
                                     String[] attributeValues, String addOnPackages) {
	String[] stringTunableValues = createTunableValues(tunableValues);
	stringTunableValues = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
	if(logcat.isDebugEnabled() && SmmConfig.isAddonPackageEnabled() )
	    {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("Add On Package Enabled and packageId=").
				append(getPackageValuesToSCE(tunableNames, stringTunableValues));
	    logcat.debug(strBuilder.toString());
	    }
	 long[] ipsToSend = (ips == null) ? tunnIps : ips;
	 long[] masksToSend = 
	 ((ips == null) ? createMasks(tunnSignificantBits) 
					: createMasks(significantBits));
	 String[] vpnsToSend = (ips == null) ? vpnNames : null;
	 try 
	 {
	   // Same argument list as the previous vendor-attribute logon; only the packageId string may
	   // differ after the append.
	   return api.login(name, tunableNames, stringTunableValues, null, null, 
	                    255, ipsToSend, masksToSend, vpnsToSend, state, 
						!ignoreIfNotExist, false, additiveMappings, vsaCode, vsaId, 
						vsaFlag, vsaType, attributeValues);
	 } catch (WrapperException e) {
		throw new InvocationException(e, "Unexpected exception type");
      }
    }
  
  /**
   * Vendor-attribute logon with redirectionProfileId appended after attributeValues; no add-on
   * step.
   */
  public Object createLoginOperation(SmmSEAgentApi api, String seName, 
                                     String name, 
                                     long[] ips, int[] significantBits, 
                                     long[] tunnIps, int[] tunnSignificantBits, 
                                     String[] vpnNames, 
                                     String[] tunableNames, int[] tunableValues,
                                     byte[] state, boolean additiveMappings, 
                                     boolean ignoreIfNotExist, long[] vsaCode, 
                                     long[] vsaId, byte[] vsaType, byte[] vsaFlag, 
                                     String[] attributeValues, int[] redirectionProfileId) {
    String[] stringTunableValues = createTunableValues(tunableValues);
    long[] ipsToSend = (ips == null) ? tunnIps : ips;
    long[] masksToSend = 
          ((ips == null) ? createMasks(tunnSignificantBits) 
                         : createMasks(significantBits));
    String[] vpnsToSend = (ips == null) ? vpnNames : null;
    try {
      return api.login(name, tunableNames, stringTunableValues, null, null, 
                       255, ipsToSend, masksToSend, vpnsToSend, state, 
                       !ignoreIfNotExist, false, additiveMappings, vsaCode, vsaId, 
                       vsaFlag, vsaType, attributeValues,redirectionProfileId);
    } catch (WrapperException e) {
      throw new InvocationException(e, "Unexpected exception type");
    }
  }
  

  /**
   * Most complete IPv4 logon: vendor attributes, redirection profiles and add-on packages
   * together, with the append done before the api call.
   */
  public Object createLoginOperation(SmmSEAgentApi api, String seName, 
									String name, 
									long[] ips, int[] significantBits, 
									long[] tunnIps, int[] tunnSignificantBits, 
									String[] vpnNames, 
									String[] tunableNames, int[] tunableValues,
									byte[] state, boolean additiveMappings, 
									boolean ignoreIfNotExist, long[] vsaCode, 
									long[] vsaId, byte[] vsaType, byte[] vsaFlag, 
									String[] attributeValues,int[] redirectionProfileId,String addOnPackages) {
	String[] stringTunableValues = createTunableValues(tunableValues);
	stringTunableValues = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
	if(logcat.isDebugEnabled() && SmmConfig.isAddonPackageEnabled() )
	{
		StringBuilder strBuilder=new StringBuilder();
		strBuilder.append("Add On Package Enabled and packageId=")
		.append(getPackageValuesToSCE(tunableNames, stringTunableValues));
		logcat.debug(strBuilder.toString());
	}
	long[] ipsToSend = (ips == null) ? tunnIps : ips;
	long[] masksToSend = 
	((ips == null) ? createMasks(tunnSignificantBits) 
	: createMasks(significantBits));
	String[] vpnsToSend = (ips == null) ? vpnNames : null;
	try {
	// vsaFlag still comes before vsaType here, and redirectionProfileId is last.
	return api.login(name, tunableNames, stringTunableValues, null, null, 
	         255, ipsToSend, masksToSend, vpnsToSend, state, 
	         !ignoreIfNotExist, false, additiveMappings, vsaCode, vsaId, 
	         vsaFlag, vsaType, attributeValues,redirectionProfileId);
			} 
	catch (WrapperException e) {
	throw new InvocationException(e, "Unexpected exception type");
	}
	}
  /**
   * IPv6 logon: ips holds address words as ints and ipv6Prefix holds bytes, both forwarded as is,
   * so only the tunable values are converted. Unlike the IPv4 logons there is no null-based
   * fallback, and a null ips is sent as null.
   */
  public Object createIPv6LoginOperation(SmmSEAgentApi api, String name, 
                                         int[] ips, byte[] ipv6Prefix,
                                         String[] tunableNames, int[] tunableValues, 
                                         byte[] state, boolean additiveMappings, 
                                         boolean ignoreIfNotExist, long[] vsaCode, 
                                         long[] vsaId, byte[] vsaType, 
                                         byte[] vsaFlag, String[] attributeValues) {
    String[] stringTunableValues = createTunableValues(tunableValues);
    int[] ipsToSend = ips;
    byte[] ipv6PrefixToSend = ipv6Prefix;  
    try {
      // Argument layout differs from api.login: there are no two null slots, state follows the
      // prefix, and vsaFlag again precedes vsaType.
      return api.ipv6Login(name, tunableNames, stringTunableValues, 255, 
                           ipsToSend, ipv6PrefixToSend, state, !ignoreIfNotExist, 
                           false, additiveMappings, vsaCode, vsaId, vsaFlag, 
                           vsaType, attributeValues);
    } catch (WrapperException e) {
      throw new InvocationException(e, "Unexpected exception type");
    }
  }
  
  
  /**
   * IPv6 logon with add-on packages appended to packageId before sending.
   */
  public Object createIPv6LoginOperation(SmmSEAgentApi api, String name, 
                                         int[] ips, byte[] ipv6Prefix,
                                         String[] tunableNames, int[] tunableValues, 
                                         byte[] state, boolean additiveMappings, 
                                         boolean ignoreIfNotExist, long[] vsaCode, 
                                         long[] vsaId, byte[] vsaType, 
                                         byte[] vsaFlag, String[] attributeValues,
                                         String addOnPackages) {
    String[] stringTunableValues = createTunableValues(tunableValues);
    stringTunableValues = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
    if(logcat.isDebugEnabled() && SmmConfig.isAddonPackageEnabled())
    {
     StringBuilder strBuilder=new StringBuilder();
     strBuilder.append("Add On Package Enabled and packageId=").
	                append(getPackageValuesToSCE(tunableNames, stringTunableValues));
     logcat.debug(strBuilder.toString());
    }			
    int[] ipsToSend = ips;
    byte[] ipv6PrefixToSend = ipv6Prefix;  
    try {
      return api.ipv6Login(name, tunableNames, stringTunableValues, 255, 
                           ipsToSend, ipv6PrefixToSend, state, !ignoreIfNotExist, 
                           false, additiveMappings, vsaCode, vsaId, vsaFlag, 
                           vsaType, attributeValues);
    } catch (WrapperException e) {
      throw new InvocationException(e, "Unexpected exception type");
    }
 }
  
  /**
   * IPv6 logon with redirectionProfileId as the last argument of api.ipv6Login; no add-on step.
   */
  public Object createIPv6LoginOperation(SmmSEAgentApi api, String name, 
                                         int[] ips, byte[] ipv6Prefix,
                                         String[] tunableNames, int[] tunableValues, 
                                         byte[] state, boolean additiveMappings, 
                                         boolean ignoreIfNotExist, long[] vsaCode, 
                                         long[] vsaId, byte[] vsaType, 
                                         byte[] vsaFlag, String[] attributeValues,
                                         int[] redirectionProfileId) {
    String[] stringTunableValues = createTunableValues(tunableValues);
    int[] ipsToSend = ips;
    byte[] ipv6PrefixToSend = ipv6Prefix;  
    try {
      return api.ipv6Login(name, tunableNames, stringTunableValues, 255, 
                           ipsToSend, ipv6PrefixToSend, state, !ignoreIfNotExist, 
                           false, additiveMappings, vsaCode, vsaId, vsaFlag, 
                           vsaType, attributeValues,redirectionProfileId);
    } catch (WrapperException e) {
      throw new InvocationException(e, "Unexpected exception type");
    }
  }
  
	/**
	 * IPv6 logon with both redirection profiles and add-on packages, combining the two overloads
	 * above.
	 */
	public Object createIPv6LoginOperation(SmmSEAgentApi api, String name, 
			int[] ips, byte[] ipv6Prefix,
			String[] tunableNames, int[] tunableValues, 
			byte[] state, boolean additiveMappings, 
			boolean ignoreIfNotExist, long[] vsaCode, 
			long[] vsaId, byte[] vsaType, 
			byte[] vsaFlag, String[] attributeValues,
			int[] redirectionProfileId,String addOnPackages) {
		String[] stringTunableValues = createTunableValues(tunableValues);
		stringTunableValues = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
		if(logcat.isDebugEnabled() && SmmConfig.isAddonPackageEnabled() )
		{
			StringBuilder strBuilder=new StringBuilder();
			strBuilder.append("Add On Package Enabled and packageId=").
			append(getPackageValuesToSCE(tunableNames, stringTunableValues));
			logcat.debug(strBuilder.toString());
		}
		int[] ipsToSend = ips;
		byte[] ipv6PrefixToSend = ipv6Prefix;  
		try {
			return api.ipv6Login(name, tunableNames, stringTunableValues, 255, 
					ipsToSend, ipv6PrefixToSend, state, !ignoreIfNotExist, 
					false, additiveMappings, vsaCode, vsaId, vsaFlag, 
					vsaType, attributeValues,redirectionProfileId);
		} catch (WrapperException e) {
			throw new InvocationException(e, "Unexpected exception type");
		}
	}
  
  
  
  /**
   * Uses the same address choice as the logons: a null ips switches to tunnel addresses, tunnel
   * masks and VPN names, and otherwise the VPN names are dropped.
   */
  private static Object internalCreateLogoutOperation(SmmSEAgentApi api, 
                                                      String name, long[] ips, 
                                                      int[] significantBits, 
                                                      long[] tunnIps, 
                                                      int[] tunnSignificantBits, 
                                                      String[] vpnNames, 
                                                      boolean removeParty) {
    long[] ipsToSend = (ips == null) ? tunnIps : ips;
    long[] masksToSend = 
          ((ips == null) ? createMasks(tunnSignificantBits) 
                         : createMasks(significantBits));
    String[] vpnsToSend = (ips == null) ? vpnNames : null;
    try {
      // The fixed true sits between removeParty and the addresses, matching the IPv6 logout call.
      return api.logout(name, removeParty, true, ipsToSend, masksToSend, 
                        vpnsToSend);
    } catch (WrapperException e) {
      throw new InvocationException(e, "Unexpected exception type");
    }
  }

  /**
   * api.pullResponse takes oldName before newName, the reverse of this helper's parameters. ips
   * are sent with masks from significantBits and the VPN slot is always null, so pull responses
   * have no tunnel fallback.
   */
  private static Object internalCreatePullResponse(SmmSEAgentApi api, 
                                                   String newName, 
                                                   String oldName, long[] ips, 
                                                   int[] significantBits, 
                                                   String[] tunableNames, 
                                                   int[] tunableValues,
                                                   byte[] state, 
                                                   boolean additiveMappings) {
    String[] stringTunableValues = createTunableValues(tunableValues);
    // A null significantBits gives null masks, and a value outside 0..32 throws
    // ArrayIndexOutOfBoundsException from the table lookup.
    long[] masks = createMasks(significantBits);
    try {
      return api.pullResponse(oldName, newName, tunableNames, 
                              stringTunableValues, null, null, 255, 
                              ips, masks, null, additiveMappings, state);
    } catch (WrapperException e) {
      throw new InvocationException(e, "Unexpected exception type");
    }
  }
	
  /**
   * Same pull response as above with the add-on append and its optional debug message done first.
   */
  private static Object internalCreatePullResponse(SmmSEAgentApi api, 
                                                   String newName, 
                                                   String oldName, long[] ips, 
                                                   int[] significantBits, 
                                                   String[] tunableNames, 
                                                   int[] tunableValues,
                                                   byte[] state, 
                                                   boolean additiveMappings,
                                                   String addOnPackages) {
	    String[] stringTunableValues = createTunableValues(tunableValues);
		stringTunableValues = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
		if(logcat.isDebugEnabled() && SmmConfig.isAddonPackageEnabled())
		{
		StringBuilder strBuilder=new StringBuilder();
		strBuilder.append("Add On Package Enabled and packageId=")
		.append(getPackageValuesToSCE(tunableNames, stringTunableValues));
		logcat.debug(strBuilder.toString());
		}
		long[] masks = createMasks(significantBits);
		try 
		{
		    return api.pullResponse(oldName, newName, tunableNames, 
		                              stringTunableValues, null, null, 255, 
		                              ips, masks, null, additiveMappings, state);    
		}
	catch (WrapperException e) 
	{
	    throw new InvocationException(e, "Unexpected exception type");
	}
}
  
  /**
   * Pull response that adds redirectionProfileId after state; otherwise identical to the first
   * helper.
   */
  private static Object internalCreatePullResponse(SmmSEAgentApi api, 
		  String newName, 
		  String oldName, long[] ips, 
		  int[] significantBits, 
		  String[] tunableNames, 
		  int[] tunableValues,
		  byte[] state, 
		  boolean additiveMappings,
		  int[] redirectionProfileId) {
	  String[] stringTunableValues = createTunableValues(tunableValues);
	  long[] masks = createMasks(significantBits);
	  try {
		  return api.pullResponse(oldName, newName, tunableNames, 
				  stringTunableValues, null, null, 255, 
				  ips, masks, null, additiveMappings, state, redirectionProfileId);
	  } catch (WrapperException e) {
		  throw new InvocationException(e, "Unexpected exception type");
	  }
  }
  
  /**
   * Pull response with redirection profiles and add-on packages; the append comes before the mask
   * conversion, though the two do not depend on each other.
   */
  private static Object internalCreatePullResponse(SmmSEAgentApi api, 
		  String newName, 
		  String oldName, long[] ips, 
		  int[] significantBits, 
		  String[] tunableNames, 
		  int[] tunableValues,
		  byte[] state, 
		  boolean additiveMappings,
		  int[] redirectionProfileId,String addOnPackages) {
	  String[] stringTunableValues = createTunableValues(tunableValues);
	  stringTunableValues = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
		if(logcat.isDebugEnabled() && SmmConfig.isAddonPackageEnabled())
		{
	   StringBuilder strBuilder=new StringBuilder();
	   strBuilder.append("Add On Package Enabled and packageId=").
		   append(getPackageValuesToSCE(tunableNames, stringTunableValues));
	   logcat.debug(strBuilder.toString());
 }
	  long[] masks = createMasks(significantBits);
	  try {
		  return api.pullResponse(oldName, newName, tunableNames, 
				  stringTunableValues, null, null, 255, 
				  ips, masks, null, additiveMappings, state, redirectionProfileId);
	  } catch (WrapperException e) {
		  throw new InvocationException(e, "Unexpected exception type");
	  }
  }


  /**
   * Vendor-attribute pull response: vsaType is sent before vsaFlag, the opposite of the logon
   * calls, even though this helper's parameters list vsaFlag first.
   */
  private static Object internalCreatePullResponse(SmmSEAgentApi api,String newName, 
                                                    String oldName, long[] ips, 
                                                    int[] significantBits,
                                                    String[] tunableNames, 
                                                    int[] tunableValues, 
                                                    byte[] state, 
                                                    boolean additiveMappings,
                                                    long[] vsaCode, long[] vsaId, 
                                                    byte[] vsaFlag, byte[] vsaType, 
                                                    String[] attributeValues) {
    String[] stringTunableValues = createTunableValues(tunableValues);
    long[] masks = createMasks(significantBits);
    try {
        // State comes right after additiveMappings and before the vendor arrays, unlike the logon
        // calls, where state precedes the inverted flag.
        return api.pullResponse(oldName, newName, tunableNames, 
                              stringTunableValues, null, null, 255, 
                              ips, masks, null, additiveMappings, state, vsaCode, 
                              vsaId, vsaType, vsaFlag, attributeValues);
      } catch (WrapperException e) {
      throw new InvocationException(e, "Unexpected exception type");
    }
  }
  
  /**
   * Vendor-attribute pull response with add-on packages; after the append the call matches the
   * helper above.
   */
  private static Object internalCreatePullResponse(SmmSEAgentApi api,String newName, 
                                                    String oldName, long[] ips, 
                                                    int[] significantBits,
                                                    String[] tunableNames, 
                                                    int[] tunableValues, 
                                                    byte[] state, 
                                                    boolean additiveMappings,
                                                    long[] vsaCode, long[] vsaId, 
                                                    byte[] vsaFlag, byte[] vsaType, 
                                                    String[] attributeValues, String addOnPackages) {
    String[] stringTunableValues = createTunableValues(tunableValues);
	stringTunableValues = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
	if(logcat.isDebugEnabled() && SmmConfig.isAddonPackageEnabled()) 
	 {
         StringBuilder strBuilder=new StringBuilder();
         strBuilder.append("Add On Package Enabled and packageId=").
          append(getPackageValuesToSCE(tunableNames, stringTunableValues));
         logcat.debug(strBuilder.toString());
	 }
    long[] masks = createMasks(significantBits);
    try {
      return api.pullResponse(oldName, newName, tunableNames, 
                              stringTunableValues, null, null, 255, 
                              ips, masks, null, additiveMappings, state, vsaCode, 
                              vsaId, vsaType, vsaFlag, attributeValues);
    } catch (WrapperException e) {
      throw new InvocationException(e, "Unexpected exception type");
    }
  }
  
  /**
   * Vendor-attribute pull response with redirectionProfileId placed after attributeValues.
   */
  private static Object internalCreatePullResponse(SmmSEAgentApi api,String newName, 
		  String oldName, long[] ips, 
		  int[] significantBits,
		  String[] tunableNames, 
		  int[] tunableValues, 
		  byte[] state, 
		  boolean additiveMappings,
		  long[] vsaCode, long[] vsaId, 
		  byte[] vsaFlag, byte[] vsaType, 
		  String[] attributeValues, int[] redirectionProfileId) {
	  String[] stringTunableValues = createTunableValues(tunableValues);
	  long[] masks = createMasks(significantBits);
	  try 
	  {
		  return api.pullResponse(oldName, newName, tunableNames, 
				  stringTunableValues, null, null, 255, 
				  ips, masks, null, additiveMappings, state, vsaCode, 
				  vsaId, vsaType, vsaFlag, attributeValues, redirectionProfileId);
	  } catch (WrapperException e) {
		  throw new InvocationException(e, "Unexpected exception type");
	  }
  }

  /**
   * Most complete pull response, combining vendor attributes, redirection profiles and add-on
   * packages.
   */
  private static Object internalCreatePullResponse(SmmSEAgentApi api,
												    	String newName, 
                                                        String oldName, long[] ips, 
                                                        int[] significantBits,
                                                        String[] tunableNames, 
                                                        int[] tunableValues, 
                                                        byte[] state, 
                                                        boolean additiveMappings,
                                                        long[] vsaCode, long[] vsaId, 
                                                        byte[] vsaFlag, byte[] vsaType, 
                                                        String[] attributeValues,
														int[] redirectionProfileId, String addOnPackages) 
  {
    String[] stringTunableValues = createTunableValues(tunableValues);
    stringTunableValues = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
	if(logcat.isDebugEnabled() && SmmConfig.isAddonPackageEnabled())
	{
	 StringBuilder strBuilder=new StringBuilder();
     strBuilder.append("Add On Package Enabled and packageId=").
                append(getPackageValuesToSCE(tunableNames, stringTunableValues));
     logcat.debug(strBuilder.toString());
	}
    long[] masks = createMasks(significantBits);
    try 
    {
      return api.pullResponse(oldName, newName, tunableNames, 
                              stringTunableValues, null, null, 255, 
                              ips, masks, null, additiveMappings, state, vsaCode, 
                              vsaId, vsaType, vsaFlag, attributeValues, redirectionProfileId);
    }
    catch (WrapperException e) {
      throw new InvocationException(e, "Unexpected exception type");
    }
  }

  /**
   * Unlike the other operations, rename calls no api; it returns a descriptor that names the
   * functionality MBean and the PRT_renameParty operation for a later invocation.
   */
  public Object createRenameOperation(String oldName, String newName) {
    return internalCreateRenameOperation(oldName, newName);
  }

  private static InvocationDescriptor internalCreateRenameOperation(String oldName, String newName) {

    // The single Arguments object carries both names and saveDB=false, and it is wrapped in a
    // one-element Object array to match ARGUMENTS_SIGNATURE.
    Arguments args = new Arguments();
    args.putArgument("oldName", oldName);
    args.putArgument("newName", newName);
    args.putArgument("saveDB", Boolean.FALSE);
    return new InvocationDescriptorImpl(MBeanNames.FUNCTIONALITY, "PRT_renameParty", new Object[] { args }, ARGUMENTS_SIGNATURE);

  }	
	
   /* IPv4 masks, the index is the number of most significant bits */
   static final long[] IP_RANGE_MASKS = new long[33];
   static {
      // A prefix length of 0 matches every address, so its mask has no bits set.
      IP_RANGE_MASKS[0] = 0;
      // Entry 1 sets the top bit of the 32-bit address word.
      IP_RANGE_MASKS[1] = 0x80000000;
      // Fills entries 2 through 32, each from the two before it, so the table must be built in
      // index order.
      for(int i = 2; i < IP_RANGE_MASKS.length; i++) {
         // Shifting the previous entry right by one extends its run of high bits by one place, and
         // the OR with entry i-2 keeps bits already set; in the low 32 bits, entry 2 is
         // 0xC0000000, entry 3 is 0xE0000000 and entry 24 is 0xFFFFFF00.
         IP_RANGE_MASKS[i] = (IP_RANGE_MASKS[i-1] >> 1) | IP_RANGE_MASKS[i-2];
      }
  }
	
   /**
    * Maps each prefix length to its table entry in a new array of the same length, so {24, 32}
    * gives the entry-24 mask and the mask whose low 32 bits are all set; null gives null, and an
    * empty array gives an empty array.
    */
   private static final long[] createMasks(int[] significantBits) {
      if(significantBits == null) { return null; }
      long[] masks = new long[significantBits.length];
      for(int i = 0; i < significantBits.length; i++) {
         masks[i] = IP_RANGE_MASKS[significantBits[i]];
      }

      return masks;
   }

   /**
    * Renders each int in decimal through string concatenation, so {5, -1} becomes {"5", "-1"}; the
    * result is a fresh array that the add-on step may change in place.
    */
   private static final String[] createTunableValues(int[] tunableValues) {
      if(tunableValues == null) { return null;}
      String[] stringValues = new String[tunableValues.length];
      for(int i = 0; i < tunableValues.length; i++) {
         stringValues[i] = tunableValues[i] + "";
      }
      return stringValues;
   }

   /**
    * Public vendor-attribute pull response; it passes vsaFlag and vsaType to the helper in the
    * helper's own order, which then swaps them for the api.
    */
   public Object createPullResponse(SmmSEAgentApi api, String newName, String oldName, 
                                    long[] ips, int[] significantBits,
                                    String[] tunableNames, int[] tunableValues,
                                    byte[] state, boolean additiveMappings, 
                                    long[] vsaCode, long[] vsaId, byte[] vsaFlag, 
                                    byte[] vsaType, String[] attributeValues) {
     return internalCreatePullResponse(api, newName, oldName, ips, 
                                        significantBits, tunableNames, 
                                        tunableValues, state, additiveMappings,
                                        vsaCode, vsaId, vsaFlag, vsaType, attributeValues);
    }
  
  /**
   * Vendor-attribute pull response with add-on packages, delegated unchanged.
   */
  public Object createPullResponse(SmmSEAgentApi api, String newName, String oldName, 
                                    long[] ips, int[] significantBits,
                                    String[] tunableNames, int[] tunableValues,
                                    byte[] state, boolean additiveMappings, long[] vsaCode, 
                                    long[] vsaId, byte[] vsaFlag, byte[] vsaType, 
                                    String[] attributeValues, String addOnPackages) {
    return internalCreatePullResponse(api, newName, oldName, ips, 
                                        significantBits, tunableNames, 
                                        tunableValues, state, additiveMappings, vsaCode, vsaId, vsaFlag, vsaType, 
                                        attributeValues, addOnPackages);
    }
  
  /**
   * Vendor-attribute pull response with redirection profiles, delegated unchanged.
   */
  public Object createPullResponse(SmmSEAgentApi api, String newName, String oldName, 
		  long[] ips, int[] significantBits,
		  String[] tunableNames, int[] tunableValues,
		  byte[] state, boolean additiveMappings, long[] vsaCode, 
		  long[] vsaId, byte[] vsaFlag, byte[] vsaType, 
		  String[] attributeValues, int[] redirectionProfileId) {
	  return internalCreatePullResponse(api, newName, oldName, ips, 
			  significantBits, tunableNames, 
			  tunableValues, state, additiveMappings, vsaCode, vsaId, vsaFlag, vsaType, 
					  attributeValues,redirectionProfileId);
  }
	
  /**
   * Vendor-attribute pull response with redirection profiles and add-on packages, delegated
   * unchanged.
   */
  public Object createPullResponse(SmmSEAgentApi api, String newName, String oldName, 
		  long[] ips, int[] significantBits,
		  String[] tunableNames, int[] tunableValues,
		  byte[] state, boolean additiveMappings, long[] vsaCode, 
		  long[] vsaId, byte[] vsaFlag, byte[] vsaType, 
		  String[] attributeValues, int[] redirectionProfileId, String addOnPackages) {
	  return internalCreatePullResponse(api, newName, oldName, ips, 
			  significantBits, tunableNames, 
			  tunableValues, state, additiveMappings, vsaCode, vsaId, vsaFlag, vsaType,attributeValues,
			  redirectionProfileId,addOnPackages);
	}

    /**
     * IPv6 pull response that calls api.pullResponseIPv6 directly: oldName comes first, ips and
     * ipv6Prefix are sent as given without masks, and vsaType precedes vsaFlag.
     */
    public Object createIPv6PullResponse(SmmSEAgentApi api, String newName, String oldName, 
                                         int[] ips, byte[] ipv6Prefix,
                                         String[] tunableNames, int[] tunableValues,
                                         byte[] state, boolean additiveMappings,
                                         long[] vsaCode, long[] vsaId, byte[] vsaFlag, 
                                         byte[] vsaType, String[] attributeValues) {
     String[] stringTunableValues = createTunableValues(tunableValues);
     try {
          return api.pullResponseIPv6(oldName, newName, tunableNames, 
                                      stringTunableValues, 255, ips, 
                                      ipv6Prefix, additiveMappings, state, vsaCode,
                                      vsaId, vsaType, vsaFlag, attributeValues);
     }
     catch (WrapperException e) {
        throw new InvocationException(e, "Unexpected exception type");
    }
   }
  
  /**
   * IPv6 pull response with add-on packages appended to packageId before the call.
   */
  public Object createIPv6PullResponse(SmmSEAgentApi api, String newName, String oldName, 
                                         int[] ips, byte[] ipv6Prefix,
                                         String[] tunableNames, int[] tunableValues,
                                         byte[] state, boolean additiveMappings,
                                         long[] vsaCode, long[] vsaId, byte[] vsaFlag, 
                                         byte[] vsaType, String[] attributeValues, 
                                         String addOnPackages) {
     String[] stringTunableValues = createTunableValues(tunableValues);
	 stringTunableValues = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
	 if(logcat.isDebugEnabled() && SmmConfig.isAddonPackageEnabled())
	 {
	  StringBuilder strBuilder=new StringBuilder();
      strBuilder.append("Add On Package Enabled and packageId=").
       append(getPackageValuesToSCE(tunableNames, stringTunableValues));
      logcat.debug(strBuilder.toString());
	 }
   try 
   {
        return api.pullResponseIPv6(oldName, newName, tunableNames, 
                                    stringTunableValues, 255, ips, 
                                    ipv6Prefix, additiveMappings, state, vsaCode,
                                    vsaId, vsaType, vsaFlag, attributeValues);
   }
   catch (WrapperException e) 
   {
     throw new InvocationException(e, "Unexpected exception type");
   }
  }
  
   /**
    * IPv6 pull response with redirectionProfileId added as the last argument.
    */
   public Object createIPv6PullResponse(SmmSEAgentApi api, String newName, String oldName, 
		   int[] ips, byte[] ipv6Prefix,
		   String[] tunableNames, int[] tunableValues,
		   byte[] state, boolean additiveMappings,
		   long[] vsaCode, long[] vsaId, byte[] vsaFlag, 
		   byte[] vsaType, String[] attributeValues,
		   int[] redirectionProfileId) {
		   String[] stringTunableValues = createTunableValues(tunableValues);
		   try 
		   {
			   return api.pullResponseIPv6(oldName, newName, tunableNames, 
			   stringTunableValues, 255, ips, 
			   ipv6Prefix, additiveMappings, state, vsaCode,
			   vsaId, vsaType, vsaFlag, attributeValues,redirectionProfileId);
		   }
		 catch (WrapperException e) 
         {
		  throw new InvocationException(e, "Unexpected exception type");
		 }
	}
   
   /**
    * IPv6 pull response with both redirection profiles and add-on packages.
    */
   public Object createIPv6PullResponse(SmmSEAgentApi api, String newName, String oldName, 
		   int[] ips, byte[] ipv6Prefix,
		   String[] tunableNames, int[] tunableValues,
		   byte[] state, boolean additiveMappings,
		   long[] vsaCode, long[] vsaId, byte[] vsaFlag, 
		   byte[] vsaType, String[] attributeValues, 
		   int[] redirectionProfileId, String addOnPackages) 
   {
	    String[] stringTunableValues = createTunableValues(tunableValues);
		stringTunableValues = setAddOnPackageValuesToSCE(addOnPackages, tunableNames, stringTunableValues);
		if(logcat.isDebugEnabled() && SmmConfig.isAddonPackageEnabled())
		{
		    StringBuilder strBuilder=new StringBuilder();
            strBuilder.append("Add On Package Enabled and packageId=").
            append(getPackageValuesToSCE(tunableNames, stringTunableValues));
            logcat.debug(strBuilder.toString());
		}
      try {
          return api.pullResponseIPv6(oldName, newName, tunableNames, 
                                      stringTunableValues, 255, ips, 
                                      ipv6Prefix, additiveMappings, state, vsaCode,
                                      vsaId, vsaType, vsaFlag, attributeValues,redirectionProfileId);
      }
      catch (WrapperException e) {
         throw new InvocationException(e, "Unexpected exception type");
      }
    }
   
   /**
    * Appends the add-on packages to the packageId tunable value, if present.
    */
   private static String[] setAddOnPackageValuesToSCE(String addOnPackages, String[] tunableNames, String[] tunableValues){
	   // A null addOnPackages leaves the array untouched and it is returned as received.
	   if(addOnPackages!=null)
	   {
	    // The -1 result means packageId is not among tunableNames, and then nothing is appended.
	    int packageIndex=ArrayUtilities.findInArray("packageId",tunableNames);
        if(packageIndex!=-1)
        {
		 String packageIdStr=tunableValues[packageIndex];
         // Joins with a comma, so value "12" with add-ons "3,4" becomes "12,3,4".
         packageIdStr=packageIdStr+","+addOnPackages;
         // Writes back into the array passed in, which callers get fresh from createTunableValues,
         // so the caller's int values stay unchanged.
         tunableValues[packageIndex]=packageIdStr;
        }
	  }
	   // Returns the same reference it was given, whether or not it was changed.
	   return tunableValues;
	}

   /**
    * Returns the packageId tunable value, or null if there is none.
    */
   private static String getPackageValuesToSCE(String[] tunableNames, String[] tunableValues){
	       String packageIdStr=null;
           // Used only to build debug text; it runs after the append, so it shows the combined
           // string.
           int packageIndex=ArrayUtilities.findInArray("packageId",tunableNames);
            if(packageIndex!=-1)
            {
               packageIdStr=tunableValues[packageIndex];
             }
		   // Stays null when packageId is absent, which the debug message then prints as "null".
		   return packageIdStr;
	}
}
