/*
 * Static helpers that a console uses to read and change subscriber data through the subscriber
 * manager, domain management and network model APIs, each built from a SessionObject. Most methods
 * create a new API object from the session on every call and either wrap failures in
 * SmGeneralException or log them and return a fallback value. getSubscriberDomainNames fills a
 * static alias table that getDomainAlias reads later, so aliases exist only after that call. The
 * paging helpers keep asking for the next batch after the last name seen, and get resolves a
 * subscriber's package index through getComboIndiciesMapArray. getOSType reads fingerprint bits
 * from a connected device and names them using the map that readTemplateFile loads, copying the
 * template from the device first if needed.
 */
package com.lorsaza.apps.console.sm;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.upgrade.ActionUtilities;
import com.lorsaza.apps.engage.EngageMBeanNames;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SeInvoker;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.DomainManagementApiFactory;
import com.lorsaza.management.api.Exceptions;
import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.smm.LogonApi;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberManagerApiFactory;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.umserver.networkmodel.NetworkElementMediator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Category;

public final class SmUtils
{
  private static Category logcat;
  /**
   * Maps domains names to domain aliases.
   */
  private static Properties domainAliases;

  /**
   * Read once from the plugin preference store when the class loads; later store changes are seen
   * only if setPackageMapping is called. getDomainPackageNames queries devices only when it is
   * true.
   */
  private static boolean packageMapping ;

  static
  {
    logcat = Category.getInstance (SmUtils.class);
    domainAliases = new Properties ();
    packageMapping = EngagePlugin.getDefault().getPreferenceStore().getBoolean("EnablePackageIdToNameMapping");
  }

  /**
   * Returns the names of domains whose Type property is Subscriber and records an alias for each
   * of them. elems[i] is taken as the element-name array of domains[i], so both arrays must line
   * up by index. Example: domain "subs" with elements a and b gets the alias "subs [a, b]".
   */
  public static String[] getSubscriberDomainNames (SessionObject con)
    throws WrapperException
  {
    DomainManagementApi dma =
        DomainManagementApiFactory.createDomainManagementApi (con);
    String domains[] = dma.getDomainsWhichContainProperty ("Type",
        "Subscriber");

    Object elems[] = dma.getDomainsElements (domains);
    for (int i = 0; i < domains.length; i++)
    {
      String alias = domains[i] + ' ' +
        Arrays.asList ((String[])elems[i]);
      domainAliases.setProperty (domains[i], alias);
    }
    return domains;
  }

  /**
   * Falls back to the domain name itself when no alias was recorded, for example before
   * getSubscriberDomainNames has run.
   */
  public static String getDomainAlias (String domain)
  {
    return domainAliases.getProperty (domain, domain);
  }

  public static String getSubscriberDomain (SessionObject con, String name)
      throws SmGeneralException
  {
    String dname =null;
    try
    {
      dname= getSmApi (con).getSubscriberDomain (name);
    }
    catch (Exception e) {
      throw new SmGeneralException(e);
    }
    return dname;
  }
  /**
   * Removes the subscriber and then logs it in again from sd, so the subscriber is rebuilt from
   * the given data rather than merged with its old mappings. If the remove fails, the exception is
   * thrown before any login is tried.
   */
  public static void unintroduce (SessionObject con, SubscriberData sd,String domain)
      throws SmGeneralException
  {
    remove (con, sd.getName ( ));
    try {
    SmUtils.login (con, sd,domain);
    } catch (Exception e) {
      throw new SmGeneralException(e);
    }
  }

  /**
   * Sends sd to the subscriber manager in up to two passes: first with IPv4 or VLAN mappings,
   * then, in the finally block, with IPv6 mappings. The mapping kind depends on the static
   * SubscriberInfoDialog.isIPMapping flag, not on sd. Because the second pass sits in finally, it
   * runs even when the first pass threw, and an exception from it replaces the first one.
   */
  public static void login (SessionObject con, SubscriberData sd,String domain)
    throws Exception
  {

     boolean isIPv6 = sd.getMappings ().isUsingIpv6 ();
    /** Using IP v4 or VLAN mapping */
	try {
      // In IP mode the first login is additive; in VLAN mode it is not, so the VLAN mappings sent
      // replace the subscriber's existing ones.
      boolean isMappingAdditive = false;
      if (SubscriberInfoDialog.isIPMapping == true) {
        isMappingAdditive = true;
        int type=sd.getMappings ().getIpMappings ().length;
        // The type array is built with the same length as the IPv4 mapping array, so each mapping
        // has a matching "IPv4" type entry.
        getSmApi (con).login (sd.getName (), sd.getMappings ().getIpMappings (), sd.getMappings ().getIpTypeArray (type ,"IPv4"), sd.getPropertyKeys (),sd.getPropertyValues (), domain,isMappingAdditive, -1);
        if(sd.getCustomPropertyPairs()!=null)
        	getLogonApi (con).login (sd.getName (), null,null, null,sd.getCustomPropertyPairs (), domain,true, true);
       } else {
        getSmApi (con).login (sd.getName (), sd.getMappings ().getVlanMappings (), sd.getMappings ().getTypeArray (),sd.getPropertyKeys (), sd.getPropertyValues (),domain, isMappingAdditive, -1);
        if(sd.getCustomPropertyPairs()!=null) 
			getLogonApi (con).login (sd.getName (), null,null, null,sd.getCustomPropertyPairs (), domain,true, true);
       }
    } catch (Exception e) {
      throw new Exception(e);
    } finally {
      try {
        /** Using IP v6 mapping */
        boolean isMappingAdditive=true;
        if (SubscriberInfoDialog.isIPMapping == true) {
          if ( isIPv6 == true ) {
            int type=sd.getMappings ().getIpv6Mappings ().length;
            getSmApi (con).login (sd.getName (), sd.getMappings ().getIpv6Mappings (), sd.getMappings ().getIpTypeArray (type ,"IPv6"),sd.getPropertyKeys (), sd.getPropertyValues (),domain, isMappingAdditive, -1);
          }
          // In IP mode the custom property pairs are sent again here whether or not IPv6 mappings
          // were used.
          if(sd.getCustomPropertyPairs()!=null)
            getLogonApi (con).login (sd.getName (), null,null, null,sd.getCustomPropertyPairs (), domain,true, true);
          }
      } catch (Exception e) {
        throw new Exception(e);
      }
    }
  }

  private static LogonApi getLogonApi (SessionObject con)
  {
    return SmmApiFactory.createLogonApi (con);
  }

  /**
   * A return of -1 means the count could not be read; the cause is only logged.
   */
  public static int size (SessionObject con)
  {
    try
    {
      return getSmApi (con).getNumOfSubscribers ( );
    }
    catch (Exception e)
    {
    	logcat.error(e.getMessage(),e);
    }
    return -1;
  }

  /**
   * Fetches up to maxResultSize names that start with prefix, resuming after lastBulkEnd, then
   * loads each name fully through get, so every name costs several more server queries.
   */
  public static SubscriberList getSubscribers (SessionObject con,
                                               String lastBulkEnd,
                                               String prefix, int maxResultSize)
    throws SmGeneralException
  {
    try
    {
      return namesToSubscriberList (con,
                                    getSmApi (con).
                                    getSubscriberNamesWithPrefix (lastBulkEnd,
        maxResultSize, prefix));
    }
    catch (Exception e) {
    	// The root cause is logged along with the exception, while the caller receives the
    	// original exception wrapped.
    	Throwable root = Exceptions.getRoot(e);

    	logcat.error(e,root);
    	
      throw new SmGeneralException(e);
    }
  }

  /**
   * Builds SubscriberData from the formatted subscriber plus two parsed properties. pkgId stays -1
   * and monitor stays 0 when the property is missing or not a number. A packageId containing a
   * comma is looked up in the combo map, whose entries have the form key:index; for example,
   * packageId "3,5" with the entry "3,5:12" gives pkgId 12. Any other value is parsed directly.
   */
  public static SubscriberData get (SessionObject con, String name) throws
    SmGeneralException
  {
    try {
      int pkgId =-1;
      int monitor = 0;
      try {
    	  String subPkgId = getSmApi (con).getProperty (name, "packageId");
    	  String domainName = getSubscriberDomain (con, name);
          // The domain's combo map is fetched here even when packageId is null or has no comma.
          String [] retrievedMap =	getComboIndiciesMapArray(con, domainName); 
          if ( subPkgId != null ) {
    	  if (subPkgId.contains(",")){
    		  
    		  
    		  for (int i =0; i < retrievedMap.length; i++) {
    			  String[] tmpArray = retrievedMap[i].split(":");
    			  if (tmpArray[0].equals(subPkgId)){
    				  pkgId = Integer.parseInt(tmpArray[1]); 
    			  }
    		  }
    		  
    	  } else {
    		   
    		  pkgId = Integer.parseInt(subPkgId);
    		
    	  }
          }
      } catch (NumberFormatException nfe) {
    	  // Only number-format failures are absorbed here; any other error from these calls
    	  // reaches the outer catch and becomes SmGeneralException.
    	  logcat.debug (nfe.getMessage (),nfe);
      }
      try {
     // Integer.parseInt throws NumberFormatException on a null property as well, so a missing
     // monitor value leaves monitor at 0.
     monitor= Integer.parseInt(getSmApi (con).getProperty (name, "monitor"));
      } catch (NumberFormatException nfe) {
    	  logcat.debug (nfe.getMessage (),nfe);
      }

      return SubscriberData.createFromFormattedSubscriber
          (getSmApi (con).getFormattedSubscriber (name),pkgId,monitor);
      
    } catch (Exception e) {
      throw new SmGeneralException(e);
    }
  }

  public static void remove (SessionObject con, String name) throws
    SmGeneralException
  {
    try
    {
      getSmApi (con).removeSubscriber (name);
   }
    catch (Exception e)
    {
      throw new SmGeneralException(e);
    }
  }

  /**
   * Unlike most methods here, errors from the server are passed on unwrapped.
   */
  public static boolean contains (SessionObject con, String name) throws Exception
  {
    return getSmApi (con).subscriberExists (name);
  }

 

  /**
   * Validity is decided solely by whether SubscriberName.checkValidity throws
   * SubscriberIllegalName; the reason is logged only at debug level.
   */
  public static boolean isSubscriberNameLegal (String name)
  {
    try
    {
      SubscriberName.checkValidity (name);
      return true;
    }
    catch (SubscriberIllegalName sine)
    {
    	logcat.debug (sine.getMessage (),sine);
      return false;
    }
  }

  public static SubscriberManagerApi getSmApi (SessionObject con)
  {
    return SubscriberManagerApiFactory.createSubscriberManagerApi (con);
  }

  
  /**
   * Asks the ENGAGE_SM MBean for the domain's package names; if the MBean call fails or returns
   * null, it uses an array of Policy.MAX_PACKAGES empty slots instead. Each null or empty slot
   * then gets a placeholder, so slot 2 becomes "<package 2>" and every index carries a label.
   */
  public static String[] getPackageNames (SessionObject con , String domain)
  {
    String[] packages=null;
    try {
        packages = (String[]) con.invoke(EngageMBeanNames.ENGAGE_SM,
            "getSubscriberDomainPackagesNames", new Object[]{domain},
            new String[]{"java.lang.String"});
    }
    catch (InstanceNotFoundException e) {logcat.error(e.getMessage(),e);}
    catch (MBeanException e) {logcat.error(e.getMessage(),e);}
    catch (ReflectionException e) {logcat.error(e.getMessage(),e);}

    if (packages == null)
    {
      packages = new String[Policy.MAX_PACKAGES];
    }

    for (int i = 0; i < packages.length; i++)
    {
      if (packages[i] == null || packages[i].length () == 0)
      {
        packages[i] = "<package " + i + '>';
      }
    }

    return packages;
  }

  private SmUtils ()
  {
  }

  /**
   * A null names array gives an empty list. If loading any one name fails, the exception aborts
   * the whole list.
   */
  private static SubscriberList namesToSubscriberList (SessionObject con,
      String[] names)
    throws SmGeneralException
  {
    SubscriberList result = new SubscriberList ();
    if (names != null)
    {
      for (int i = 0; i < names.length; i++)
      {
        result.add (get (con, names[i]));
      }

      return result;
    }
    else
    {
      return result;
    }
  }

  /**
   * Pages through names with the prefix until at least numberOfSubs names have been gathered or
   * the server returns null or an empty batch. Each request asks for numberOfSubs names and
   * resumes after the last name of the previous batch, so the result can exceed numberOfSubs.
   * Example: with numberOfSubs 100 and batches of 60 and 60, the result has 120 names.
   */
  public static ArrayList<String> getSubscriberNames(SessionObject session, int numberOfSubs, String lastBulkEnd, String prefix)throws Exception{

        ArrayList<String> subscribersList = new ArrayList<String>();

        int NUMOFSUBSCRIBERS = numberOfSubs;
        String[] subscribers = null;
        int arraySize = 0;
        int numOfSubs = 0;
        int counter = 0;
        String lastSubStr = lastBulkEnd;

        while (arraySize < NUMOFSUBSCRIBERS) {
            subscribers = getSmApi(session).getSubscriberNamesWithPrefix(lastSubStr, numberOfSubs, prefix);

            if (subscribers == null) {
                break;
            }
            numOfSubs = subscribers.length;

            if (numOfSubs <= 0) {
                break;
            }
            for (String subscriber : subscribers) {
                counter++;
                subscribersList.add(subscriber);
            }

            lastSubStr = subscribers[numOfSubs - 1];
            arraySize = arraySize + numOfSubs;
            // An interrupt during this pause ends the call with InterruptedException, which the
            // throws clause passes on to the caller.
            Thread.sleep(10);
        }

        return subscribersList;
    }

    /**
     * Makes a single request for up to numberOfSubs names whose packageId property equals
     * packageID, starting after lastBulkEnd. Logged API errors or a null SmmApi give an empty list
     * instead of an exception.
     */
    public static ArrayList<String> getSubscriberNamesPackageID(SessionObject session, int numberOfSubs, String lastBulkEnd, String packageID) throws Exception {

        SmmApi smmapi = SmmApiFactory.createSmmApi(session);
        ArrayList<String> subscribersList = new ArrayList<String>();

        String[] subscribers = null;
        if (smmapi != null) {
            try {
                subscribers = smmapi.getSubscriberNames(lastBulkEnd, "packageId", packageID, numberOfSubs);
            } catch (WrapperException we) {
            	logcat.error(we.getMessage(),we);
            	return subscribersList;
            } catch (SubscriberIllegalName se) {
            	logcat.error(se.getMessage(),se);
            	return subscribersList;
            } catch (IOException io) {
            	logcat.error(io.getMessage(),io);
            	return subscribersList;
            }

            subscribersList.addAll(Arrays.asList(subscribers));

        } else {
            logcat.error("Failed to connect to smmapi ");
        }
        

        return subscribersList;
    }

    /**
     * Pages through names in the given domain in the same way as getSubscriberNames, so it stops
     * at the first null or empty batch and can return more than numberOfSubs names.
     */
    public static ArrayList<String> getSubscriberNamesInDomain(SessionObject session, int numberOfSubs, String lastBulkEnd, String domain) throws Exception{

        ArrayList<String> subscribersList = new ArrayList<String>();

        int NUMOFSUBSCRIBERS = numberOfSubs;
        String[] subscribers = null;
        int arraySize = 0;
        int numOfSubs = 0;
        int counter = 0;
        String lastSubStr = lastBulkEnd;

        while (arraySize < NUMOFSUBSCRIBERS) {
            subscribers = getSmApi(session).getSubscriberNamesInDomain(lastSubStr, numberOfSubs, domain);

            if (subscribers == null) {
                break;
            }
            numOfSubs = subscribers.length;

            if (numOfSubs <= 0) {
                break;
            }
            for (String subscriber : subscribers) {
                counter++;
                subscribersList.add(subscriber);
            }

            lastSubStr = subscribers[numOfSubs - 1];
            arraySize = arraySize + numOfSubs;
            Thread.sleep(10);
        }
        

        return subscribersList;
    }


    /**
     * Reads the current subscriber count and pages from the start with no prefix until that many
     * names are collected. A count of 0 skips the loop and returns an empty list.
     */
    public static ArrayList<String> getAllSubscriberNames(SessionObject session) throws Exception {

        int numOfSubs = getSmApi(session).getNumOfSubscribers();

        return getSubscriberNames(session,numOfSubs, null, null);
    }

	/**
	 * When package mapping is enabled, asks each connected device in the domain for its applied
	 * package names as a ';'-separated string and copies them into the slots starting at 0, so a
	 * later device overwrites the slots of an earlier one. Returns null if the domain has no
	 * element list. Unfilled slots get "<package i>" placeholders; with mapping disabled, every
	 * slot is a placeholder.
	 */
	public static String[] getDomainPackageNames(SessionObject session,String domain) {
		String[] names=null;
        String[] packages = new String[Policy.MAX_PACKAGES-Policy.MAX_ADD_ON_PACKAGES-1];
		if(isPackageMappingEnabled ()){
		DomainManagementApi domainApi = DomainManagementApiFactory.createDomainManagementApi(session);
     	try{
       	NetworkModelApi 	networkApi 	= NetworkModelApiFactory.createNetworkModelApi(session);
       		 Object elements[] = domainApi.getDomainsElements (new String[]{domain});
       		 if(elements==null)
       			 return null;
       		 names= (String[])elements[0];
       		 
       		 if(names!=null)
       		 for(String sceName:names){
       			 NetworkElementMediator neMediator = networkApi.getNetworkElementMediator (sceName);
       			 final boolean isConnected = neMediator.isConnected();
       			 if(isConnected==true){
	       				Object obj=neMediator.invoke(EngageMBeanNames.ENGAGE_SE,"getAppliedPackagesNames",null,null); 
	           		if(obj instanceof String) {
	           			// Example: "gold;silver" fills slots 0 and 1.
	           			String[] packagesNames = ((String)obj).split(";");
	           			for(int i=0;i<packagesNames.length;i++) {
	           				packages[i] = packagesNames[i];
	           		}
	       		 }
	       		 
       		 }
       	} 
     }
     	catch(WrapperException e) {
     		logcat.error(e.getMessage(),e);
     		}
		
		if(packages==null)
		packages = new String[Policy.MAX_PACKAGES-Policy.MAX_ADD_ON_PACKAGES];
		}
	    for (int i = 0; i < packages.length; i++)
	    {
	      if (packages[i] == null || packages[i].length () == 0)
	      {
	        packages[i] = "<package " + i + '>';
	      }
	    }
	return packages;
	}

	/**
	 * Returns the String[] from the first connected device in the domain that answers with one,
	 * null if the domain has no element list, and an empty array otherwise. get parses its entries
	 * as key:index pairs.
	 */
	public static String[] getComboIndiciesMapArray(SessionObject session,String domain) {
		String[] names=null;
		DomainManagementApi domainApi = DomainManagementApiFactory.createDomainManagementApi(session);
     	try{
       	NetworkModelApi 	networkApi 	= NetworkModelApiFactory.createNetworkModelApi(session);
       		 Object elements[] = domainApi.getDomainsElements (new String[]{domain});
       		 if(elements==null)
       			 return null;
       		 names= (String[])elements[0];
       		 if(names!=null)
       		 for(String sceName:names){
       			 NetworkElementMediator neMediator = networkApi.getNetworkElementMediator (sceName);
       			 final boolean isConnected = neMediator.isConnected();
       			 if(isConnected==true){
	       				Object obj=neMediator.invoke(EngageMBeanNames.ENGAGE_SE,"getComboIndiciesMapArray",null,null); 
	           		if(obj instanceof String[]) {
	           			return (String[])obj;
	           		}
	       		 }
       	} 
     }
     	catch(WrapperException e) {
     		logcat.error(e.getMessage(),e);
     		}

		return new String[]{};
	}
	/**
	 * Asks connected devices in the domain, in order, for the OS fingerprint of the subscriber at
	 * ip and turns the set bits into names. The first device that answers without error ends the
	 * search; a device that throws is logged and the next one is tried. Returns null if no device
	 * succeeds, otherwise an empty string or a comma-separated list of names.
	 */
	public static String getOSType(SessionObject smsession,String subscribername,String ip,String domain) {
		SessionObject scesession = null;
		long longip=0;
		String os=null;
		int k=0;

		Object object=null;
		try{
			//Domain Management api for getting the Network elements connected to the domain
			DomainManagementApi domainApi = DomainManagementApiFactory.createDomainManagementApi(smsession);
			//Network Model API to get NE Information such as status,host.. etc
			NetworkModelApi 	networkApi 	= NetworkModelApiFactory.createNetworkModelApi(smsession);

			Object elements[] = domainApi.getDomainsElements (new String[]{domain});
			if(elements==null)
				return os;
			String[] names= (String[])elements[0];

			for(String sceName:names){
				NetworkElementMediator neMediator = networkApi.getNetworkElementMediator (sceName);
				final boolean isConnected = neMediator.isConnected();
				if(isConnected==true){
					try{//get the Session with the NE using the NE mediator
						scesession=getSCESession(neMediator);
						//Convert the IP address entered by the user to a long
						longip = IPRange.valueOf(ip).getIpAddr();
						// Zero pattern used to left-pad each binary string to 32 digits, so that
						// the four parts line up into one 128-character bit string.
						String len32= "00000000000000000000000000000000";
						os="";
						// invoke NE Api to get the OSFP results for the given IP
						Arguments args = new Arguments(new String[] {"ipaddress", "partyName"},
								new Object[] {new Long(longip),subscribername });
						args = SeInvoker
								.wrappedFuncInvoke(new ProxyHandlerApiDispatcher( scesession),"OSFINGERPRINT_get_osinfo_party", args);

						Long osh_msb = null;
						Long osh_lsb = null;
						Long osl_msb = null;
						Long osl_lsb = null;

						osh_msb = args.getAsLong("osInfoH_msb");
						osh_lsb = args.getAsLong("osInfoH_lsb");
						osl_msb = args.getAsLong("osInfoL_msb");
						osl_lsb = args.getAsLong("osInfoL_lsb");

						//Get the binary equivalent of Long
						String bosh_msb=Long.toBinaryString(osh_msb);
						String bosh_lsb=Long.toBinaryString(osh_lsb);
						String bosl_msb=Long.toBinaryString(osl_msb);
						String bosl_lsb=Long.toBinaryString(osl_lsb);

						// Example: a value of 5 gives "101", which is padded to 29 zeros followed
						// by 101.
						if(bosh_msb.length()<32) {
							bosh_msb=len32.substring(0, len32.length()-bosh_msb.length())
									.concat(bosh_msb);
						}
						if(bosh_lsb.length()<32) {
							bosh_lsb=len32.substring(0, len32.length()-bosh_lsb.length())
									.concat(bosh_lsb);
						}
						if(bosl_msb.length()<32) {
							bosl_msb=len32.substring(0, len32.length()-bosl_msb.length())
									.concat(bosl_msb);
						}
						if(bosl_lsb.length()<32) {
							bosl_lsb=len32.substring(0, len32.length()-bosl_lsb.length())
									.concat(bosl_lsb);
						}

						//concat the binary values to a string
						StringBuffer osvalue = new StringBuffer();
						osvalue.append(bosh_msb + bosh_lsb + bosl_msb + bosl_lsb);
						//reverse the string
						osvalue=osvalue.reverse();

						//reading the template file from the user's home directory
						//if not exists copy the Template from  SCE
						HashMap map=readTemplateFile(scesession);
						// Walks from position 128 down to 1, so names appear in the result in
						// descending position order.
						for(k=osvalue.length()-1;k>=0;k--) {
							char j1 =osvalue.charAt(k);

							if(j1=='1') {
								// Positions 128 and 127 have fixed labels; every other set
								// position is looked up in the template map, and positions the map
								// lacks are skipped.
								if(k+1==128){
									os=os.concat("Nat Detected -");
								}
								else if(k+1==127) {
									os=os.concat("Unknown OS found,");
								}
								else {

									object= map.get(k+1);
									if(object!=null){
										os=os.concat(object.toString()+",");
									}
								}
							}
						}
						// Drops the single trailing separator; for example, "Nat Detected -N,"
						// becomes "Nat Detected -N".
						if(os.length()>0)  {
							if(os.charAt(os.length()-1)==','||os.charAt(os.length()-1)=='-')
								os=os.substring(0, os.length()-1);
						}
						// The device session is logged out only after a successful query, and the
						// break stops the search at this first device that answered.
						scesession.logout();
						break; //Getting OSType for one NE
					} catch(Exception e) {
						scesession=null;
						logcat.error(e.getMessage(),e);
					}
				}
			}
		} catch(WrapperException e) {
			logcat.error(e.getMessage(),e);
		} catch(Exception e) {
			logcat.error(e.getMessage(),e);
		}
		return os;
	}

	/**
	 * @param sessionSce session used to copy the template from the SCE if it is missing locally
	 * @return
	 * Return a HashMap with contents from OS-fingerprint template from SCE
	 * this map containing the location number and the OS name mapping
	 */

	private static HashMap readTemplateFile(SessionObject sessionSce) {
		// Loads ~/osfp_current.tpl into a map from position to OS name, first copying it from the
		// device if the local file is absent. Lines starting with # are skipped; each other line
		// is split at ':', and its first two tokens become the key and value, so "5:Name" maps 5
		// to "Name". Keys are stored as Integer, which matches getOSType's lookup by position. A
		// line that fails to parse is logged and skipped, and a missing or unreadable file gives
		// an empty or partial map.
		HashMap osfpHash = new HashMap();
		//Get the user's home directory
		String userHome = System.getProperty("user.home");

		File templateFile= new File(userHome+"/osfp_current.tpl");
		if(!templateFile.exists()){

			String userDir = "/apps/data/scos/";
			// This resolves to /apps/data/scos/osfp_current.tpl on the device.
			final String targetPath = userDir+ new File("osfp_current.tpl").getName();
			try {
				Utilities.copyDeviceToLocalRMI(sessionSce,targetPath, templateFile.getAbsolutePath());
			} catch (FileNotFoundException e) {
				logcat.error(e);
			} catch (WrapperException e) {
				logcat.error(e);
			} catch (IOException e) {
				logcat.error(e);
			}
		}

		try {
			/* Open the file */
			FileReader fstream = new FileReader(templateFile);
			BufferedReader br = new BufferedReader(fstream);

			String line = br.readLine();

			/* Read the file and parse its "key:value" lines. */
			while ( line != null) {

				if(line!=null&&!(line.startsWith("#"))){
					try{
						StringTokenizer tokenizer = new StringTokenizer(line,":");
						String key = tokenizer.nextElement().toString();
						String value=tokenizer.nextElement().toString();

						osfpHash.put(Integer.parseInt(key),value);
					} catch(Exception e) {
						logcat.error(e);
					}
				}
				// Read more from the file
				line = br.readLine();
			}

			// Closing the file.
			br.close();

		} catch (FileNotFoundException e) {
			logcat.error(e);
		} catch (IOException e) {
			logcat.error(e);
		}
		return osfpHash;

	}

  /**
   * Clears every subscriber held by the manager, wrapping any failure in SmGeneralException.
   */
  public static void removeAll (SessionObject con) throws SmGeneralException
  {

	  try
	  {
		  getSmApi (con).removeAllSubscribers ();
	  }
	  catch (Exception e)
	  {
		  throw new SmGeneralException(e);
	  }
  }

  /**
   * Opens a new session to the host reported by the mediator; the caller owns it and must log it
   * out, as getOSType does after a successful query.
   */
  public static SessionObject getSCESession(NetworkElementMediator neMediator) throws Exception {

  	SessionObject sessionSce = ActionUtilities.getSessionObject("getsession",
  			neMediator.getHost(),"admin","cisco");
  	return sessionSce;
  }

public static boolean isPackageMappingEnabled() {
	 return packageMapping ;
}
/**
 * The flag is static, so the change affects every later getDomainPackageNames call in the process.
 */
public static void setPackageMapping(boolean packageMapping) {
	SmUtils.packageMapping = packageMapping;
}
}
