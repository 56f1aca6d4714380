package com.lorsaza.management.clu.cmdl.p3vpn;

import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.DomainManagementApiFactory;
import com.lorsaza.management.api.OperationalStateManagementApi;
import com.lorsaza.management.api.OperationalStateManagementApiFactory;
import com.lorsaza.management.clu.cmdl.domainconf.DomainConfOperation;
import com.lorsaza.management.clu.cmdl.subsdbmng.ImportExportProgressIndicator;
import com.lorsaza.management.clu.cmdlineutils.ProgressLine;
import com.lorsaza.management.clu.cmdlineutils.ProgressSpinner;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.agent.OperationalStateManager;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberManagerApiFactory;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.VpnMappings;
import com.lorsaza.management.smm.ssu.SSUApi;
import com.lorsaza.management.smm.ssu.SSUApiFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Sets an instruction class to perform a specific operation on or using the VPN data DB.
 * Each operation has to know its task, and the utility paramaters, in order 
 * to run and get the expected results.<br><br>
 * This class supplies the functionality for adding, modifying or removing VPNs
 * and for other misc gets and shows to the VPN data DB. 
 */
public class VpnsOperation extends Operation {

   private static final int PROGRESS_LINE_TIMEOUT = 2000;
   
   private static final int MAX_NUM_OF_VPNS = 200000;
   
   private static final long IMPORT_EXPORT_BASIC_TIMEOUT = 600000L;
   private static final long IMPORT_EXPORT_REF_RATE = 400L;
   private static final long MILLI_TO_SEC = 1000L;
   
   private static final int BULK_SIZE = 1000;
   private static final int SPINNER_TIMEOUT = 100;
   private static final long CLEAR_BASIC_TIMEOUT = 450000L; // 7.5 minutes
   private static final long CLEAR_REF_RATE = 1000L;
   
   public static final String IMPORT_FILE_NAME = "import-results.txt";
   public static final String EXPORT_FILE_NAME = "export-results.txt";
   public static final String REMOVE_FILE_NAME = "remove-results.txt";

   /** Used for logging */
   private static Logger logcat = Logger.getLogger(VpnsOperation.class);

   /** {@value}: The operation type for adding a VPN */
   public static final int OPERATION_ADD = 0;

   /** {@value}: The operation type for updating a VPN */
   public static final int OPERATION_SET = 1;

   /** {@value}: The operation type for showing a VPN */
   public static final int OPERATION_SHOW = 2;

   /** {@value}: The operation type for removing a VPN */
   public static final int OPERATION_REMOVE = 3;

   /** {@value}: The operation type for showing the mappings of a VPN */
   public static final int OPERATION_SHOW_MAPPINGS = 4;

   /** {@value}: The operation type for removing one or more mappings of a VPN */
   public static final int OPERATION_REMOVE_MAPPINGS = 5;

   /** {@value}: The operation type for removing all the mappings of a VPN */
   public static final int OPERATION_REMOVE_ALL_MAPPINGS = 6;

   /** {@value}: the operation type for showing all of the assigned subscribers to a vpn */
   public static final int OPERATION_SHOW_SUBS = 7;
   
   /** {@value}: The operation type for showing all of the VPNs */
   public static final int OPERATION_SHOW_ALL = 8;
   
   /** {@value}: The operation type for removing all of the VPNs */
   public static final int OPERATION_REMOVE_ALL = 9;
   
   /** {@value}: the operation type for importing VPNs from a file */
   public static final int OPERATION_IMPORT = 10;
   
   /** {@value}: the operation type for exporting VPNs into a file */
   public static final int OPERATION_EXPORT = 11;
   
   /** {@value}: the operation type for removing VPNs from a file */
   public static final int OPERATION_REMOVE_BY_FILE = 12;
   
   /** {@value}: the operation type for removing all VPN by vlan mapping */
   public static final int OPERATION_REMOVE_ALL_VLANS = 13;
   
   /** {@value}: the operation type for removing all VPN by mpls/vpn mapping */
   public static final int OPERATION_REMOVE_ALL_MPLS_VPN = 14;

   /** {@value}: the operation type for performing initial mpls refresh and sync proceedure */
   public static final int OPERATION_MPLS_REFRESH_AND_SYNC = 15;
   
   /** {@value}: the operation type for querying the number of vpns and the optional domain */   
   public static final int OPERATION_SHOW_SIZE = 16;
   
   /** This String holds the new line character(s) according to the current environment */
   public static final String LINE_SEPERATOR = System.getProperty("line.separator");
   
   /** The type of the specific operation that this class instance handles */
   private int myOperationType = -1;

   /** The parser that holds the required parameters */
   private VpnsParser myParser = null;

/* ****************************************************************************************** */
   
   /**
    * Constructor.
    * 
    * @param argOperationType The type of the specific operation that this class instance handles 
    * @param argParser The parser that holds the required parameters
    */
   public VpnsOperation(int argOperationType, VpnsParser argParser) {
      this(argOperationType, argParser, new VpnsExceptionHandler());
   } // end constructor VPNsOperation


   /**
    * Constructor.
    * 
    * @param argOperationType The type of the specific operation that this class instance handles 
    * @param argParser The parser that holds the required parameters
    * @param argExceptionHandler The handler for the exceptions that might occur during the process
    */
   public VpnsOperation(int argOperationType, VpnsParser argParser, 
         VpnsExceptionHandler argExceptionHandler) {

      super(argExceptionHandler);

      myOperationType = argOperationType;
      myParser = argParser;
   } // end constructor VPNsOperation(int,VPNsParser,VPNsExceptionHandler)


   @Override
   public String toString() {
      return super.toString();
   }

/* ****************************************************************************************** */

   /**
    * Does the work, according to what setup by the constructor and/or the parser.
    * It runs one of the operation types mentioned above. 
    * 
    * @param argSession The session that provides the connection to the CU/CB
    */
   public void run(SessionObject argSession) throws Exception {
      
      
      ((VpnsExceptionHandler)this.getExceptionHandler()).setOperation(this);
      
      boolean verbose = myParser.getVerbose();
      ArrayList vlanList = (ArrayList) myParser.getOptionValue(VpnsParser.OPTION_VLAN);
      ArrayList mplsVpnList = (ArrayList) myParser.getOptionValue(VpnsParser.OPTION_MPLS_VPN);
      String domain = (String) myParser.getOptionValue(VpnsParser.OPTION_DOMAIN);
      String name = (String) myParser.getOptionValue(VpnsParser.OPTION_VPN);
      Boolean force = (Boolean) myParser.getOptionValue(VpnsParser.OPTION_FORCE);
      File destFile = (File) myParser.getOptionValue(VpnsParser.OPTION_DEST_FILE);
      File srcFile = (File) myParser.getOptionValue(VpnsParser.OPTION_SOURCE_FILE);
      String prefix = (String) myParser.getOptionValue(VpnsParser.OPTION_PREFIX);
      Boolean dynamic = (Boolean) myParser.getOptionValue(VpnsParser.OPTION_DYNAMIC);
      
      // Operations that change data get the stricter check, which refuses them on standby;
      // read-only ones may run on standby after a refresh.
      switch(myOperationType) {
         case OPERATION_ADD:
         case OPERATION_SET:
         case OPERATION_REMOVE:
         case OPERATION_REMOVE_MAPPINGS:
         case OPERATION_REMOVE_ALL_MAPPINGS:
         case OPERATION_REMOVE_ALL:
         case OPERATION_IMPORT:
         case OPERATION_EXPORT:
         case OPERATION_REMOVE_BY_FILE:
         case OPERATION_REMOVE_ALL_VLANS:
         case OPERATION_REMOVE_ALL_MPLS_VPN: 
         case OPERATION_MPLS_REFRESH_AND_SYNC:
            if (! checkTopologyRestrictions(this, argSession, true, verbose)) {
               return;
            }
            break;
            
         default:
            if (! checkTopologyRestrictions(this, argSession, false, verbose)) {
               return;
            }
            break;
      }
      
      logcat.debug("run() called: type="+myOperationType+" ver="+verbose);
      switch(myOperationType) {
         case OPERATION_ADD:
            addVpn(argSession, name, domain, vlanList, mplsVpnList, verbose);
         break;

         case OPERATION_SET:
            updateVpn(argSession, name, domain, vlanList, mplsVpnList, verbose);
         break;

         case OPERATION_SHOW:
            if (name!=null) {
               showVpn(argSession, name, verbose);
            } else {
               showVpn(argSession, vlanList, mplsVpnList, verbose);
            }
         break;

         case OPERATION_REMOVE:
            removeVpn(argSession, name, force, verbose);
         break;

         case OPERATION_SHOW_MAPPINGS:
            showVpnMappings(argSession, name, verbose);
         break;

         case OPERATION_REMOVE_MAPPINGS:
            removeVpnMappings(argSession, name, vlanList, mplsVpnList, verbose);
         break;

         case OPERATION_REMOVE_ALL_MAPPINGS:
            removeVpnAllMappings(argSession, name, verbose);
         break;
         
         case OPERATION_SHOW_SUBS:
            showSubs(argSession, name, verbose);
         break;

         case OPERATION_SHOW_ALL:
            showAll(argSession, domain, verbose);
         break;

         case OPERATION_REMOVE_ALL:
            removeAllVpns(argSession, name, force, verbose);
         break;
         
         case OPERATION_IMPORT:
            importFromFile(argSession, srcFile, verbose);
         break;
         
         case OPERATION_EXPORT:
            exportToFile(argSession, destFile, prefix, dynamic, verbose);
         break;
            
         case OPERATION_REMOVE_BY_FILE:
            removeFromFile(argSession, srcFile, force, verbose);
         break;
         
         case OPERATION_REMOVE_ALL_VLANS:
            removeMappings(argSession, (short) 0, verbose);
         break;
         
         case OPERATION_REMOVE_ALL_MPLS_VPN:
            removeMappings(argSession, (short) 1, verbose);
         break;
         
         case OPERATION_MPLS_REFRESH_AND_SYNC:
            mplsRefreshAndSync(argSession, verbose);
         break;
         
         case OPERATION_SHOW_SIZE:
            showSize(argSession, domain, verbose);
         break;
      } // end switch
   } // end method run


   public void showSize(SessionObject argSession, String domain, boolean argVerbose) {
      if (argVerbose) {
         printInNewLine("retreiving the size of the domain '"+domain+"' ... ");
      }
      try {
         SmmApi smmApi = SmmApiFactory.createSmmApi(argSession);
         long dbSize = smmApi.getNumOfVpns();
         String output = "Total number of vpn: " + dbSize;
         this.println(output);
         
         if (domain != null) {
            int domainSize = smmApi.getNumOfVpns(domain);
            
            println("Number of vpn in domain '" + domain + "': " + domainSize);
         }
         
         if (argVerbose) {
            println("done");
         }
         
         setResult(3000);      
      } catch (WrapperException we) {
         logcat.error(we, we);
         
         Throwable t = we.getWrappedThrowable();
         String msg = t.getMessage();
         
         // Replaces the server message with a domain-missing message only when the domain lookup
         // succeeds and the name is absent.
         if (!domainExists(argSession, domain)) {
            msg = "no such domain '" + domain + '\'';
         }
         setResult(3001,
            msgFormat.get("p3vpn.failToGetNum", new String[] { domain, msg }));
      }
   }


   /**
    * Check if a domain with the specified name exists in the sdm database
    * @param so the session object
    * @param domain the domain name
    * @return true if a domain with the same name was found, false otherwise
    */
   private boolean domainExists(SessionObject so, String domain) {
      try {
         DomainManagementApi api = 
            DomainManagementApiFactory.createDomainManagementApi(so);
         
         String[] names = api.getDomainNames();
         
         if (names != null) {
            for (int i = 0; i < names.length; i++) {
               // domain must be non-null here, otherwise equals throws and the catch above returns
               // true.
               if (domain.equals(names[i]))
                  return true; 
            }
            
            return false;
         } else {
            return false;
         }
      } catch (Exception e) {
         logcat.error(e, e);
         // If the domain list cannot be read, the domain is assumed to exist so the original error
         // message is kept.
         return true;
      }
   }


   /**
    * Formats a given ArrayList of mapping objects into String.
    * according to the given mapping type (0 for VLAN, otherwise MPLS/VPN).
    * 
    * @param list The ArrayList to format to String
    * @param mappingType The type of the Strings to create
    */
  private String[] formatToStringArray(ArrayList list, short mappingType) {
      // Returns null, not an empty array, for a null or empty list; callers pass that on as-is.
      if (list == null || list.size() == 0) {
         return null;
      } else {
         String[] listStrs = new String[list.size()];
         Iterator iter = list.iterator();
         int index = 0;

         while(iter.hasNext()) {
            if (mappingType == 0) {
               listStrs[index] = iter.next().toString();
            } else {
               listStrs[index] = ((BgpLabel)iter.next()).toString();
            }
            index++;
         }

         return listStrs;
      }
   } // end method formatToStringArray

   /**
    * Prepares arrays of the mappings and their types to be sent to and from 
    * the SMM api namelly getVpnNameByMapping(), vpnLogin() and vpnLogout()
    */
   private Object[] handleMappings(ArrayList vlanList, ArrayList mplsVpnList) {

      short[] mappingTypes = null;
      String[] mappings = null;

      // VLAN takes precedence when its list is non-empty; otherwise MPLS/VPN is used, and a null
      // or empty list gives null mappings.
      if(vlanList != null && vlanList.size() > 0) {
         // VLAN mappings
         mappingTypes = VpnMappings.ALL_VLAN_MAPPINGS;
         mappings = formatToStringArray(vlanList, (short) 0);
      } else { 
         // MPLS/VPN mappings
         mappingTypes = VpnMappings.ALL_BGP_LABLES;
         mappings = formatToStringArray(mplsVpnList, (short) 1);
      }

      return new Object[] {mappingTypes, mappings};
   }

   
   /**
    * Adds a new VPN to the VPN data DB.
    * 
    * @param argSession The session that provides the connection to the CU/CB <br>
    * @param name The name of the new VPN entry
    * @param _domain The domain that the new entry belongs to
    * @param vlanList An ArrayList that holds all the VLAN mapping objects relevant to the new entry
    * @param mplsVpnList An ArrayList that holds all the MPLS/VPN mapping objects relevant to 
    *                                                                   the new entry
    * @param argVerbose The flag that indicates whether the operation should be verbose
    */
   private void addVpn(SessionObject argSession, String name, String _domain, ArrayList vlanList, 
         ArrayList mplsVpnList, boolean argVerbose) throws Exception {
   
      // A VPN may hold either VLAN or MPLS/VPN mappings, never both in one request.
      if((vlanList != null && vlanList.size() > 0) && (mplsVpnList != null && mplsVpnList.size() > 0)) {
         setResult(3001, 
            msgFormat.get("p3vpn.mappingMultiTypes", null));
         return;
      }
      
      if(argVerbose) {
         printInNewLine("checking and preparing parameters ... ");
      }
      
      // Sanity: use def domain
      String domain = _domain;
      // A missing domain falls back to the default domain name.
      if (domain == null)
         domain = DomainConfOperation.getDefaultDomainName();
      
      Object[] retVal = handleMappings(vlanList, mplsVpnList);
      short[] mappingTypes = (short[])retVal[0];
      String[] mappings = (String[])retVal[1];

      if(argVerbose) {
         println("done");
         printInNewLine("trying to add the vpn ... ");
      }
      
      ((VpnsExceptionHandler)this.getExceptionHandler()).setPrefix("Failed to add the vpn '" + name + '\'');
      SubscriberManagerApi subApi = SmmApiFactory.createSubscriberManagerApi(argSession);
      
      // if the vpn already exist, then show warning message and exit.
      if(subApi.vpnExists(name)) {
         setResult(3001, 
            msgFormat.get("p3vpn.vpnExists", new String[] { name }));
         return;
      }
      
      subApi.vpnLogin(name, mappings, mappingTypes, domain);
      setResult(3000);
      
      if(argVerbose) {
         println("done");
      }
   } // end method addVpn

   /**
    * Updates or adds a VPN in the SMM DB.
    * 
    * @param argSession The session that provides the connection to the CU/CB
    * @param name The name of the new VPN entry
    * @param domain The domain that the new entry belongs to
    * @param vlanList An ArrayList that holds all the VLAN mapping objects relevant to the new entry
    * @param mplsVpnList An ArrayList that holds all the MPLS/VPN mapping objects relevant to 
    *                                                                   the new entry
    * @param argVerbose <code>boolean</code>, the verbosity flag
    */
   private void updateVpn(SessionObject argSession, String name, String domain,
      ArrayList vlanList, ArrayList mplsVpnList, boolean argVerbose) throws Exception {

      ((VpnsExceptionHandler)this.getExceptionHandler()).setPrefix("Failed to update the vpn '" + name + '\'');
      SubscriberManagerApi subApi =
         SmmApiFactory.createSubscriberManagerApi(argSession);
      
      // if the vpn doesn't exist, add it.
      if(!subApi.vpnExists(name))  {
         addVpn(argSession, name, domain, vlanList, mplsVpnList, argVerbose);
         return;
      }


      if(argVerbose) {      
         printInNewLine("checking and preparing parameters ... ");
      }
      
      Object[] retVal = handleMappings(vlanList, mplsVpnList);
      short[] mappingTypes = (short[])retVal[0];
      String[] mappings = (String[])retVal[1];

      
      if(argVerbose) {
         println("done");
         printInNewLine("trying to update the vpn ... ");
      }
      
      //get the types of all the existing mappings that are already defined 
      //for this vpn in the smm database
      short[] existingMappingsTypes = (short[])
         (subApi.getFormattedVpn(name)[2]);
      //A vpn may not hold both VLAN and MPLS/VPN mappings, so an update
      //with one type is refused when the vpn already holds the other type.
      if((vlanList != null && vlanList.size()>0) && 
         ArrayUtilities.findInArray((short) 1, existingMappingsTypes) != -1) {
         setResult(3001, 
            msgFormat.get("p3subs.failToUpdate", new String[] { "VLAN" }));
         return;
      }else if((mplsVpnList != null && mplsVpnList.size()>0) && 
               ArrayUtilities.findInArray((short) 0, existingMappingsTypes) != -1) {
         setResult(3001, 
            msgFormat.get("p3subs.failToUpdate", new String[] { "MPLS/VPN" }));
         return;
      }
      
      // if the flow reached here, then try to update the 
      // vpn with new mappings.
      subApi.vpnLogin(name, mappings, mappingTypes, domain);
      setResult(3000);
      if(argVerbose) {
         println("done");
      }
   } // end method updateVpn

   
   /**
    * Shows the VPN that fits the given mappings list.
    * 
    * @param argSession The session that provides the connection to the CU/CB <br>
    * @param vlanList An ArrayList that holds all the VLAN mapping objects to search by
    * @param mplsVpnList An ArrayList that holds all the MPLS/VPN mapping objects to search by
    * @param argVerbose The flag that indicates whether the operation should be verbose
    */
   private void showVpn(SessionObject argSession, ArrayList vlanList, 
         ArrayList mplsVpnList, boolean argVerbose) throws Exception {

      // Lookup by mapping accepts exactly one mapping of one type.
      if((vlanList != null && vlanList.size() > 1) || 
            (mplsVpnList != null && mplsVpnList.size() > 1)) 
      {
         setResult(3001, 
            msgFormat.get("p3vpn.tooManyMappings", null));
         return;
      }
      
      if((vlanList != null && vlanList.size() == 1) && 
         (mplsVpnList != null && mplsVpnList.size() == 1)) 
      {
         setResult(3001, 
            msgFormat.get("p3vpn.mappingMultiTypes", null));
         return;
      }

      if(argVerbose) {
         printInNewLine("checking and preparing parameters ... ");
      }
      
      short mappingType;
      String[] mappings;

      // A non-null VLAN list selects VLAN even if empty; mappings[0] below then fails when no
      // mapping is given.
      if(vlanList != null) {
         mappingType = 0;
         mappings = formatToStringArray(vlanList, mappingType);
      } else {
         mappingType = 1;
         mappings = formatToStringArray(mplsVpnList, mappingType);
      }

      if(argVerbose) {
         println("done");
         printInNewLine("trying to resolve the vpn's name based on the mappings ... ");
      }
      
      ((VpnsExceptionHandler)this.getExceptionHandler())
         .setPrefix("Failed to resolve the VPN's name based on the mappings");
      SubscriberManagerApi api = SmmApiFactory.createSubscriberManagerApi(argSession);
      
      String name = api.getVpnNameByMapping(mappings[0], mappingType);
      if(argVerbose) {
         println("done");
      }

      if(name != null) {
         showVpn(argSession, name, argVerbose);
      } else {
         setResult(3001, 
             msgFormat.get("p3vpn.noVpnWithMapping", null));
      }
   } // end method showVpn

   /**
    * Shows a VPN and all the VLAN and MPLS/VPN mapping objects that are relevant to it.
    * 
    * @param argSession The session that provides the connection to the CU/CB <br>
    * @param name The name of the VPN
    * @param argVerbose The flag that indicates whether the operation should be verbose
    */
   private void showVpn(SessionObject argSession, String name, boolean argVerbose) {

      if(argVerbose) {
         printInNewLine("retreiving the VPN info ... ");
      }
      
      try {
         SubscriberManagerApi subApi = SmmApiFactory.createSubscriberManagerApi(argSession);
         
         Object[] vpn = subApi.getFormattedVpn(name);
   
         if(argVerbose) {
            println("done");
         }
         
         // The format of SMM API getFormattedVpn() returns an array
         // of Object[name, mappings[], mappingTypes[], domain ]
         // display the vpn by the right order and format.
         
         println("Name:\t\t" + (String)vpn[0]);
         println("Domain:\t\t" + (String)vpn[3]);
         
         String[] mappings = (String[])vpn[1];
   
         // if there are mappings, then they should be shown
         // otherwise do nothing.
         if(mappings.length > 0) {
            println("Mappings:");
            short[] mappingTypes = (short[])vpn[2];
            internalShowMappings(mappings, mappingTypes);
         }
         
         setResult(3000);
      } catch(VpnDoesNotExistException except) {
         setResult(3001, 
            msgFormat.get("p3vpn.vpnDoesNotExist", new String[] { name }) );
      } catch (Throwable t) {
         String message = Exceptions.getRootMessage(t);
         logcat.error("Error while getting vpn " + name + ": " + message, t);
         setResult(3001, 
            msgFormat.get("p3vpn.failToGetEx", 
              new String[] { name, Exceptions.getRoot(t).getMessage() }));
      }
   } // end method showVpn

   /**
    * Removes a VPN and all its associated information.
    * 
    * @param argSession The session that provides the connection to the CU/CB <br>
    * @param name The name of the VPN to remove
    * @param argVerbose The flag that indicates whether the operation should be verbose
    */
   private void removeVpn(SessionObject argSession, String name, 
      Boolean force, boolean argVerbose) throws Exception {

      if(argVerbose) {
         printInNewLine("removing the vpn '" + name + "' ... ");
      }
      
      ((VpnsExceptionHandler)this.getExceptionHandler())
         .setPrefix("Failed to remove the vpn '" + name + '\'');
      SubscriberManagerApi subApi = SmmApiFactory.createSubscriberManagerApi(argSession);
      
      //check if there are subscribers with the specified vpn. (don't use the scs api, 
      //since this implies that the relevant scs must be up and running)
      int bulkSize = 1; //no need to get the actual number, just to see if any exist. 
      String[] subscribers = 
         subApi.getSubscriberNamesOfVpn(name, null, bulkSize);
      String[] commSubscribers = 
         subApi.getCommunitySubscriberNamesOfVpn(name, null, bulkSize);
      
      if((subscribers!=null && subscribers.length>0) || 
            (commSubscribers!=null && commSubscribers.length>0)) {
         
         // Removal with subscribers attached requires an explicit force; a null force counts as
         // not set.
         if(force == null || !force) {
            this.println("Warning: There are subscribers that belong to this VPN.");
            this.println("Specify --force to remove the VPN and all its subscribers' mappings.");
            setResult(3001);
            
            return;
         }
      }
      
      subApi.removeVpn(name);
      setResult(3000);
      if(argVerbose) {
         println("done");
      }
   } // end method removeVpn

   /**
    * Removes all of the VPNs and all their associated information.
    * 
    * @param argSession The session that provides the connection to the CU/CB <br>
    * @param name The name of the VPN to remove
    * @param argVerbose The flag that indicates whether the operation should be verbose
    */
   private void removeAllVpns(SessionObject argSession, String name, 
         Boolean force, boolean argVerbose) throws Exception {
      if(argVerbose) {
         printInNewLine("removing all VPNs");
      }
      
      SmmApi smmApi = SmmApiFactory.createSmmApi(argSession);
      
      long dbSize = smmApi.getNumOfVpns();
      
      // Same clear timeout rule: 450000 ms plus dbSize * 1000 / 1000 ms, so 10000 VPNs add 10000
      // ms for 460000 ms in total.
      long timeout = CLEAR_BASIC_TIMEOUT + ((dbSize * CLEAR_REF_RATE) / MILLI_TO_SEC);
      

      setOperationTimeout(timeout, argVerbose, argSession);
      

      ((VpnsExceptionHandler)this.getExceptionHandler())
         .setPrefix("Failed to remove all VPNs");
      SubscriberManagerApi subApi = 
         SmmApiFactory.createSubscriberManagerApi(argSession);
      
      //if there are any subscribers with vpns, don't remove them unless
      //explicitly specified. 
      int count = subApi.getNumOfTunneledMappings() + 
               subApi.getNumOfCommunitiesMappings();

      // Counts tunneled and community mappings; any non-zero count blocks removal unless forced.
      if(count > 0 && (force == null || !force)) {
         this.println("Warning: VPN based subscribers exist in the SM database.");
         this.println("Specify --force to remove all VPNs and all their subscribers' mappings.");
         setResult(3001);
         
         return;
      }
      
      //other wise, do perform the operation
      subApi.removeAllVpns();      
      setResult(3000);
      if(argVerbose) {
         println("done");
      }
   } // end method removeAllVPNs

   /**
    * Shows all the mapping objects that are relevant to a VPN.
    * 
    * @param argSession The session that provides the connection to the CU/CB <br>
    * @param name The name of the VPN
    * @param argVerbose The flag that indicates whether the operation should be verbose
    */
   private void showVpnMappings(SessionObject argSession, String name, boolean argVerbose) {

      if(argVerbose) {
         printInNewLine("retreiving the vpn info ... ");
      }
      
      try {
         SubscriberManagerApi subApi = SmmApiFactory.createSubscriberManagerApi(argSession);
         Object[] vpn = subApi.getFormattedVpn(name);

         if(argVerbose) {
            println("done");
         }
         
         // The format of SMM API getFormattedVpn() returns an array
         // of Object[name, mappings[], mappingTypes[], domain ]
         // display the vpn's mappings by the right order and format.
   
         
         String[] mappings = (String[])vpn[1];
   
         if(mappings.length == 0) {
            println("VPN '" + name + "' has no mappings");            
         } else {
            short[] mappingTypes = (short[])vpn[2];
            
            internalShowMappings(mappings, mappingTypes);
         }
         setResult(3000);
      } catch (VpnDoesNotExistException e) {
         // A missing VPN is reported but still gives result 3000 here, unlike showVpn.
         println(e.getMessage());
         setResult(3000);
      } catch (Exception e) {
         String message = Exceptions.getRootMessage(e);
         logcat.error("Error while getting vpn " + name + " mappings: " + message, e);
         
         setResult(3001, 
            msgFormat.get("p3vpn.failToGetEx", 
              new String[] { name, Exceptions.getRoot(e).getMessage() }));
      }
   } // end method showVpnMappings


   /**
    * Shows all the mapping objects that are relevant to a VPN.
    * 
    * @param mappings - list of mappings
    * @param mappingTypes - the type of each mapping
    */
   public void internalShowMappings(String[] mappings, short[] mappingTypes) {
      
      ArrayList mplsVpnMappings = new ArrayList();
      for(int i=0;i<mappings.length;i++) {
         // Every type other than 1 is printed immediately by its label; type 1 entries are
         // collected for the sorted pass below.
         if(mappingTypes[i] != 1)  {
            println('\t' + VpnMappings.TYPE_LABELS[mappingTypes[i]] + ": " + mappings[i]);
         } else {
            mplsVpnMappings.add(mappings[i]);
         }
      }
      
      // Handle mpls/vpn's mappings:
      // a mapping without a label is skipped when the next sorted mapping
      // has the same VPN Id and the same PE.
      
      Collections.sort(mplsVpnMappings);
      int mplsVpnMappingsSize = mplsVpnMappings.size();
      for(int i = 0; i < mplsVpnMappingsSize; i++) {
         BgpLabel cur = new BgpLabel((String)mplsVpnMappings.get(i));
         // Mappings were sorted as strings, so a label-less mapping is skipped when the following
         // entry has the same PE and VPN Id; the labelled entry is shown instead.
         if(cur.getLabel() == null && i + 1 < mplsVpnMappings.size()) {
            BgpLabel next = 
               new BgpLabel((String)mplsVpnMappings.get(i + 1));
            // These compare with ==, so the result depends on what getPEIp and getVpnId return.
            if (cur.getPEIp() == next.getPEIp() &&
               cur.getVpnId() == next.getVpnId()) {
               continue;
            }
         }
          // if no BGP information, show this mapping without a label and continue.
          if(cur.getLabel() == null) {
             println('\t' + VpnMappings.TYPE_LABELS[1] +
                      ": " + cur + "\t(no BGP information)");
             continue;
          }
          // Rebuilt without the label so the label and IP range are printed separately after it.
          BgpLabel curNoLabel = new BgpLabel(cur.getVpnId(), cur.getPEIp());
          println('\t' + VpnMappings.TYPE_LABELS[1] +
                  ": " + curNoLabel + "\tlabel: " + cur.getLabel() + 
                  " IP range: " + cur.getBgpIpRange());
      }
      
   }


   /**
    * Removes one or more of the VPN's mappings.
    * 
    * @param argSession The session that provides the connection to the CU/CB <br>
    * @param name The name of the VPN
    * @param vlanList An ArrayList that holds all the VLAN mapping objects to remove
    * @param mplsVpnList An ArrayList that holds all the MPLS/VPN mapping objects to remove
    * @param argVerbose The flag that indicates whether the operation should be verbose
    */
   private void removeVpnMappings(SessionObject argSession, String name, 
         ArrayList vlanList, ArrayList mplsVpnList, boolean argVerbose) throws Exception {

      // Only one mapping at a time may be removed, and only of one type.
      if((vlanList != null && vlanList.size() > 1) || 
            (mplsVpnList != null && mplsVpnList.size() > 1)) {
         setResult(3001, 
            msgFormat.get("p3vpn.tooManyMappings", null));
         return;
      }
      
      if((vlanList != null && vlanList.size() == 1) && 
            (mplsVpnList != null && mplsVpnList.size() == 1))  {
         setResult(3001, 
            msgFormat.get("p3vpn.mappingMultiTypes", null));
         return;
      }

      if(argVerbose) {
         printInNewLine("checking and preparing parameters ... ");
      }
      
      ((VpnsExceptionHandler)this.getExceptionHandler())
         .setPrefix("Failed to remove some of the VPN '" + name +"' mappings");
      SubscriberManagerApi subApi = SmmApiFactory.createSubscriberManagerApi(argSession);
      
      if(!subApi.vpnExists(name)) {
         setResult(3001, 
            msgFormat.get("p3vpn.vpnDoesNotExist", new String[] { name }));
         return;
      }
      
      //get the existing mappings that are already defined for this vpn in the smm database
      String[] existingMappings = 
         (String[])subApi.getFormattedVpn(name)[1];
      
      short[] mappingTypes;
      String[] mappings;
      // vlanList is checked only for null here; a non-null empty VLAN list selects the VLAN branch
      // and yields null mappings.
      if(vlanList != null) {
         mappingTypes = VpnMappings.ALL_VLAN_MAPPINGS;
         mappings = formatToStringArray(vlanList, (short) 0);
      } else {
         mappingTypes = VpnMappings.ALL_BGP_LABLES; //get the MPLS/VPN mappings types
         mappings = formatToStringArray(mplsVpnList, (short) 1);
      }
      
      //verify that the specified mappings that r going to be removed from the vpn
      //really exist in the vpn. 
      for(int i=0;i<mappings.length;i++) {
         // An exact match is accepted straight away; otherwise only a type 1 mapping can still
         // pass by prefix match.
         int pos = ArrayUtilities.findInArray(mappings[i], existingMappings);
         if(pos == -1) {
            //Check on MplsVpn, might be common IP range: a mapping with the
            //same PE and VPN Id as an existing one is accepted.
            boolean valid = false;
            // Indexes mappingTypes by the position in mappings, so the type array must be at least
            // as long as the requested mappings.
            if (mappingTypes[i] == 1) {
               pos = ArrayUtilities.findPrefixInArray(mappings[i], existingMappings);
               if (pos != -1) {
                  BgpLabel existingBgpLabel = new BgpLabel(existingMappings[pos]);
                  BgpLabel newBgpLabel = new BgpLabel(mappings[i]);
                  // A prefix match alone is not enough; PE and VPN Id must also agree before the
                  // removal is allowed.
                  if (existingBgpLabel.getPEIp() == newBgpLabel.getPEIp() &&
                     existingBgpLabel.getVpnId() == newBgpLabel.getVpnId()) {
                     valid = true;
                  }
               }
            }
            if (!valid) {
               setResult(3001, 
                  msgFormat.get("p3vpn.mappingDoesNotExistForVpn", new String[] {mappings[i],name}));
               
               return;
            }
         }
      }
      
      subApi.vpnLogout(name, mappings, mappingTypes);
      setResult(3000);
      if(argVerbose) {
         println("done");
      }
   } // end method removeVpnMappings

   /**
    * Removes all of VPN's mappings.
    * 
    * @param argSession The session that provides the connection to the CU/CB <br>
    * @param name The name of the VPN
    * @param argVerbose The flag that indicates whether the operation should be verbose
    */
   private void removeVpnAllMappings
         (SessionObject argSession, String name, boolean argVerbose) throws Exception {
      if(argVerbose) {
         printInNewLine("trying to remove all of the VPN's mappings ... ");
      }
      
      ((VpnsExceptionHandler)this.getExceptionHandler())
         .setPrefix("Failed remove VPN '" + name + "' mappings");
      SubscriberManagerApi subApi = SmmApiFactory.createSubscriberManagerApi(argSession);
      
      if(!subApi.vpnExists(name)) {
         setResult(3001, 
            msgFormat.get("p3vpn.vpnDoesNotExist", new String[] { name }));
         return;
      }
      // Null mappings and types ask the API to log out every mapping of the VPN.
      subApi.vpnLogout(name, null, null);
      setResult(3000);

      if(argVerbose) {
         println("done");
      }
   } // end method removeVpnAllMappings

   /**
    * Fetches the subscribers of a specified VPN and shows 
    * them under iter.getHeaderDescription().
    * 
    * @param iter the interface that defines the way 
    *           the subscriber names are fetched from the SM API.
    * @param name The name of the VPN that its subscribres are to be shown.
    * @param subApi the smm api object
    */
   boolean internalShowSubs(SubNamesIterator iter, 
            String name, SubscriberManagerApi subApi) throws Exception {
      String lastBulkEnd = null;
      
      int bulkSize;
      bulkSize = BULK_SIZE;
      
      boolean foundSubscribers = false;
      // Pages through subscriber names in bulks of BULK_SIZE, each bulk starting after the last
      // name of the previous one.
      while(true ) {
         String[] subscribers = iter.getSubscriberNamesOfVpn(
            name, lastBulkEnd, bulkSize);
         if(subscribers == null || subscribers.length == 0) {
            break;
         }
         
         // The header is printed only once, on the first non-empty bulk.
         if(lastBulkEnd == null) {
            foundSubscribers = true;
            println(iter.getHeaderDescription());
         }
         for(int i=0;i<subscribers.length;i++) {
            String subName = subscribers[i];
            
            Object[] sub = subApi.getFormattedSubscriber(subName);

            // check if the subscriber is not null since its name appeared
            // when displaying all the subscribers names of the vpn, then
            // it's like a warning that the subscriber was erased while or
            // after this methods first called subApi.getSubscriberNamesOfVpn(...)
            if(sub != null) {
               String[] mappings = (String[])sub[1];
               short[] mappingTypes = (short[])sub[2];
               
               if(mappings != null) {
                  for(int cnt = 0; cnt < mappings.length; cnt++) {
                     // Only mappings of this iterator's type are shown, and only those whose text
                     // ends with "@" plus the VPN name, compared case-insensitively.
                     if(mappingTypes[cnt] == iter.getMappingType()) {
                        if(mappings[cnt].toLowerCase().endsWith('@' 
                                 + name.toLowerCase())) 
                           println(subName + ": " + mappings[cnt]);
                     }
                  }
               }
            }
         }
         // that means we reach the end
         if(subscribers.length < bulkSize) {
            break;
         }
         // save the last subscriber name to continue from -- the previous
         lastBulkEnd = subscribers[bulkSize - 1];
      } // end while

      if (foundSubscribers)
         println("");
      
      return foundSubscribers;
   }

   /**
    * Shows all the subscribers that are defined with the specified VPN.
    * 
    * @param argSession The session to use for communicating with the CU/CB
    * @param name The name of the VPN
    * @param argVerbose The flag that indicates whether the operation should be verbose
    */
   private void showSubs(SessionObject argSession, String name, boolean argVerbose) 
                           throws Exception {
      if(argVerbose) {
         printInNewLine("trying to show subscribers of a VPN... ");
      }
      ((VpnsExceptionHandler)this.getExceptionHandler())
         .setPrefix("Failed to show the subscribers of the VPN " + name);

      SubscriberManagerApi subApi = SmmApiFactory.createSubscriberManagerApi(argSession);
      SubNamesIterator ipsIterator = this.new IpSubNamesIterator(subApi);
      SubNamesIterator communitiesIterator = this.new CommunitySubNamesIterator(subApi);
      
      boolean foundIpsSubscribers = internalShowSubs(ipsIterator, name, subApi);
      boolean foundCommunitySubscribers = internalShowSubs(communitiesIterator, name, subApi);
      
      if (!(foundIpsSubscribers || foundCommunitySubscribers))
         println("No subscribers are defined for VPN " + name);
                  
      setResult(3000);
      if(argVerbose) {
         println("done");
      }
   } // end method showSubs
   
   /**
    * Lets internalShowSubs page through one kind of subscriber, with its header and the mapping
    * type to filter by.
    */
   interface SubNamesIterator {
      /** Use this method to get smm to pull the subscribers */
      public String[] getSubscriberNamesOfVpn(String vpnName, String lastBulkEnd, int numOfSubscribers) throws Exception;

      /** Gets the descriptive header for that list */
      public String getHeaderDescription();      
      
      
      public short getMappingType();
   }
   
   class IpSubNamesIterator implements VpnsOperation.SubNamesIterator {
      SubscriberManagerApi api;

      @Override
      public String toString() {
         return super.toString();
      }

      IpSubNamesIterator(SubscriberManagerApi subApi) {
         api = subApi;
      }
      
      public String[] getSubscriberNamesOfVpn(String vpnName, String lastBulkEnd, int numOfSubscribers) throws Exception {
         return api.getSubscriberNamesOfVpn(vpnName, lastBulkEnd, numOfSubscribers);
      }

      public String getHeaderDescription() {
         return "Tunneled IPs" + System.getProperty("line.separator") + "------------";
      }
      
      public short getMappingType() {
         // Type 0 selects the tunneled IP mappings of each subscriber.
         return 0;
      }      
   }
   
   class CommunitySubNamesIterator implements VpnsOperation.SubNamesIterator {
      SubscriberManagerApi api;

      @Override
      public String toString() {
         return super.toString();
      }

      CommunitySubNamesIterator(SubscriberManagerApi subApi) {
         api = subApi;
      }
      
      public String[] getSubscriberNamesOfVpn(String vpnName, String lastBulkEnd, int numOfSubscribers) throws Exception {
         return api.getCommunitySubscriberNamesOfVpn(vpnName, lastBulkEnd, numOfSubscribers);
      }

      public String getHeaderDescription() {
         return "Communities" + System.getProperty("line.separator") + "-----------";
      }

      public short getMappingType() {
         // Type 2 selects the community mappings of each subscriber.
         return 2;
      }      
   }
   
   
   /**
    * Shows the names of all the defined VPNs.<br>
    * NOTE: A show command of all the mappings of all the VPNs is not being supported
    * 
    * @param argSession The session that provides the connection to the CU/CB <br>
    * @param argVerbose The flag that indicates whether the operation should be verbose
    */
   private void showAll(SessionObject argSession, String domain, 
      boolean argVerbose) throws Exception {

      if(argVerbose) {
         printInNewLine("trying to show VPNs... ");
      }
      ((VpnsExceptionHandler)this.getExceptionHandler()).setPrefix("Failed to show VPNs");
   
      SubscriberManagerApi subApi = SmmApiFactory.createSubscriberManagerApi(argSession);
      
      boolean foundVpns = false;
      String lastBulkEnd = null;
      int bulkSize = BULK_SIZE;
      // Same paging scheme as internalShowSubs: bulks of 1000 names continue after the last name
      // of each full bulk.
      while(true) {
         String[] vpns = subApi.getVpnNames(lastBulkEnd, bulkSize, domain);
         if(vpns == null || vpns.length == 0) {
            break;
         }
         
         for(int i=0;i<vpns.length;i++) {
            foundVpns = true;
            println(vpns[i]);
         }
         // if the array length is less than bulkSize, then we reached to the end.
         if(vpns.length < bulkSize) {
            break;
         }
         // save the last vpn name to continue from -- the previous
         lastBulkEnd = vpns[bulkSize - 1];
      }

      if(!foundVpns) {
         println("No VPNs are defined");
      }
      setResult(3000);
      if (argVerbose) {
         println("done");
      }
   } // end method showAll

   
   private void removeFromFile (SessionObject argSession, File srcFile, Boolean isForce,
         boolean argVerbose) {
      // A null force is treated as not forced; import always passes force as true.
      if (isForce != null && isForce) {
         operationFromFile(argSession, srcFile, argVerbose, true, true);
      } else {
         operationFromFile(argSession, srcFile, argVerbose, true, false);
      }
   }
   
   private void importFromFile (SessionObject argSession, File srcFile, 
         boolean argVerbose) {
      operationFromFile(argSession, srcFile, argVerbose, false, true);
   }

   private void operationFromFile (SessionObject argSession, File srcFile, 
         boolean argVerbose, boolean isRemove, boolean isForce) {
      String fileName = (srcFile != null) ? srcFile.getAbsolutePath() : "";
   
      if(argVerbose) {
         printInNewLine("preparing ... ");
      }

      String linePattern = "Validating VPNs file ... {0,number,percent} ";
      ProgressLine progressLine = new ProgressLine(linePattern,
         new ImportExportProgressIndicator(argSession), PROGRESS_LINE_TIMEOUT);
      
      SSUApi api = SSUApiFactory.createSSUApi(argSession);
      // srcFile is dereferenced here, so the null guard on fileName above does not prevent a
      // failure for a null file.
      String dir = srcFile.getAbsoluteFile().getParent();
      //TODO: put the results file name into something like StcConstant
      String resultFilename = isRemove ? dir + File.separator +
         REMOVE_FILE_NAME : dir + File.separator + IMPORT_FILE_NAME;

      // Falls back to the maximum so the timeout stays generous if the element count cannot be
      // read.
      int num = MAX_NUM_OF_VPNS;
            
      try {
         progressLine.start();
         
         // clears the previous results file if exists
         File localResultFile = new File(resultFilename);
         // A stale results file is removed first so errors from an earlier run are not mistaken
         // for this run's; failure to delete only warns.
         if (localResultFile.exists() && !localResultFile.delete()) {
            println("Warning - Unable to clear results file: " + resultFilename);
         }
         
         // The first call passes true, which this method treats as a validation pass; the second
         // call below passes false to apply the file.
         if (isRemove) {
            api.removeVpnFromFile(fileName, true, null, resultFilename, null, isForce);
         } else {
            api.importVpnFromFile(fileName, true, null, resultFilename, null);
         }
         
         progressLine.finish();
         
         num = api.getLastImportExportTotalElements();
         println("Validation found " + num + " VPNs");
                  
      } catch (Exception e) {
         logcat.error(e, e);
         setResult(3001, 
            msgFormat.get("p3vpn.failToValidate", 
               new String[] { fileName, resultFilename }));
         
         return;
      } finally {
         progressLine.cancel();
      }      

      linePattern = isRemove ? "Removing VPNs ... {0,number,percent} " :
                               "Importing VPNs ... {0,number,percent} ";
      
      progressLine = new ProgressLine(linePattern,
         new ImportExportProgressIndicator(argSession), PROGRESS_LINE_TIMEOUT);
      
      try {
         progressLine.start();
         
         if (argVerbose) {
            println("done");
            
            if (isRemove)
               print("removing the VPNs from the file '" + fileName
                        + "' ... ");
            else
               print("importing the VPNs from the file '" + fileName
                        + "' ... ");
         }
         
         // Allows 600000 ms plus 2.5 ms per VPN; for example 200000 VPNs give 600000 + 500000 =
         // 1100000 ms. If validation fails before num is read, this step is never reached.
         long operationTimeout = IMPORT_EXPORT_BASIC_TIMEOUT + ((num * 
            MILLI_TO_SEC) / IMPORT_EXPORT_REF_RATE);

         setOperationTimeout(operationTimeout, argVerbose, argSession);
         
         if (isRemove)
            api.removeVpnFromFile(fileName, false, null, resultFilename, null, isForce);
         else
            api.importVpnFromFile(fileName, false, null, resultFilename, null);
         
         progressLine.finish();
         
         int errors = api.getLastImportExportTotalErrors();
         
         // Reported count is total elements minus errors, e.g. 100 elements with 3 errors reports
         // 97.
         String totalVpns = isRemove ? System.getProperty(
            "line.separator")
            + "Removed "
            + (api.getLastImportExportTotalElements() - errors)
            + " VPN(s). "
            : LINE_SEPERATOR
               + "Imported "
               + (api.getLastImportExportTotalElements() - errors)
               + " VPN(s). ";
         
         // Any error turns into an exception so the catch below sets result 3001, even though some
         // VPNs may already have been applied.
         if (errors > 0) {
            throw new Exception(totalVpns + ' ' + errors + " Error(s)." + 
                     LINE_SEPERATOR + "See " + resultFilename + " for detailed errors description.");
         } else {
            println(totalVpns);
         }
         
         if (argVerbose)
            println("done");
         
         setResult(3000);
      } catch (Exception e) {
         logcat.error(e, e);
         if (isRemove) {
            setResult(3001, msgFormat.get(
               "general.failToRemove", new String[] { fileName,
                  Exceptions.getRoot(e).getMessage() }));
         } else {
            setResult(3001, msgFormat.get(
               "general.failToImport", new String[] { fileName,
                  Exceptions.getRoot(e).getMessage() }));
         }
         return;
      } finally {
         progressLine.cancel();
      }
   }

   private void exportToFile (SessionObject argSession, File destFile,
      String prefix, final Boolean dynamic, boolean argVerbose) {

      String fileName = destFile.getAbsolutePath();

      String linePattern = "Exporting VPNs ... {0,number,percent} ";

      ProgressLine progressLine = new ProgressLine(linePattern,
         new ImportExportProgressIndicator(argSession), PROGRESS_LINE_TIMEOUT);
      
      try {
         SSUApi api = SSUApiFactory.createSSUApi(argSession);
         String dir = destFile.getAbsoluteFile().getParent();
         String resultFilename = dir + File.separator +
            EXPORT_FILE_NAME;
         
         // clears the previous results file if exists
         File localResultFile = new File(resultFilename);
         if (localResultFile.exists() && !localResultFile.delete()) {
            println("Unable to clear results file: " + resultFilename);
         }
         
         progressLine.start();
         
         if (argVerbose)
            printInNewLine("exporting the VPNs to the file '" + fileName
                     + "' ... ");
         
         long dbSize = api.getNumOfVpns();
         // Same import/export rule: 600000 ms plus 2.5 ms per VPN.
         long timeout = IMPORT_EXPORT_BASIC_TIMEOUT + 
            ((dbSize * MILLI_TO_SEC) / IMPORT_EXPORT_REF_RATE);

         setOperationTimeout(timeout, argVerbose, argSession);
         
         // A missing dynamic option is passed as false.
         if (dynamic == null) {
            api.exportVpnToFile(destFile.getAbsolutePath(), null, prefix, resultFilename, null, false);
         } else {
            api.exportVpnToFile(destFile.getAbsolutePath(), null, prefix, resultFilename, null, dynamic);
         }
         
         progressLine.finish();
         
         int errors = api.getLastImportExportTotalErrors();
         
         String totalSubs = LINE_SEPERATOR + "Exported "
                        + (api.getLastImportExportTotalElements() - errors)
                        + " Vpn(s). ";
         
         // Any export error ends as result 3001 with the partial count in the message.
         if (errors > 0) {
            throw new Exception(totalSubs + ' ' + errors + " Error(s)." + 
               LINE_SEPERATOR + "See " + "export-results.txt" + " for detailed errors description.");
         } else {
            println(totalSubs);
         }
         
         if (argVerbose)
            println("done");
         
         setResult(3000);
      } catch (Exception e) {
         logcat.error(e, e);
         setResult(3001, 
            msgFormat.get("general.failToExport", 
              new String[] { fileName, Exceptions.getRoot(e).getMessage() }));
         
         return;
      } finally {
         progressLine.cancel();
      }
   }

   public void removeMappings(SessionObject argSession, short mappingType, 
         boolean argVerbose) {
      if(argVerbose) {
         printInNewLine("removing mappings from the database ... ");
      }
      
      ProgressSpinner spinner = new ProgressSpinner(SPINNER_TIMEOUT);
      
      try {
         spinner.start();
         SubscriberManagerApi api = SubscriberManagerApiFactory.createSubscriberManagerApi(argSession);
         long dbSize = api.getNumOfVpns();
         
         // Timeout grows by one second per VPN on top of the 7.5 minute base.
         long timeout = CLEAR_BASIC_TIMEOUT + ((dbSize * CLEAR_REF_RATE) / MILLI_TO_SEC);
         
         setOperationTimeout(timeout, argVerbose, argSession);
         api.removeAllVpnMappings(mappingType);
         spinner.cancel();
         setResult(3000);
         if (argVerbose) {
            println("done");
         }
      } catch (Exception e) {
         spinner.cancel();
         
         logcat.error(e, e);
         
         setResult(3001, 
              msgFormat.get("p3vpn.failToRemovMappings", 
                 new String[] { Exceptions.getRoot(e).getMessage() }));
      }
   }
   
   public void mplsRefreshAndSync(SessionObject argSession, boolean argVerbose) {
      String root;
      ProgressSpinner spinner = new ProgressSpinner(SPINNER_TIMEOUT);
      
      try {
         /* adjust the timeout to the number of VPNs */
         SubscriberManagerApi api = SubscriberManagerApiFactory.createSubscriberManagerApi(argSession);
         long dbSize = api.getNumOfVpns();
         // Timeout is 450000 ms plus one second per VPN; for example 20000 VPNs gives 450000 +
         // 20000 = 470000 ms.
         long timeout = CLEAR_BASIC_TIMEOUT + ((dbSize * CLEAR_REF_RATE) / MILLI_TO_SEC);
         setOperationTimeout(timeout, argVerbose, argSession);
         
         /* first of all run the removeAllMappings */
         printInNewLine("Performing initialization ... ");
         // Clears every mapping of type 1 (MPLS/VPN) before the route refresh, so the refresh
         // repopulates them from the routers rather than merging with stale labels.
         argSession.invoke(MBeanNames.SMM, "removeAllVpnMappings", new Object[] {
                 new Short((short) 1), Boolean.FALSE },
                 new String[] {"java.lang.Short", "java.lang.Boolean"});
         
         printInNewLine("Performing route refresh with all the routers ... ");
         /* first get the root directory */
         root = (String)argSession.getAttribute(MBeanNames.FILE_MANAGER, "root");
         // The helper path is built from the file manager root by plain concatenation, so the root
         // is expected to end with a separator; a non-zero exit aborts before waiting or
         // synchronizing.
         Process leg = Runtime.getRuntime().exec(root + "../addons/bgpleg/bgpleg -refresh all");
         int result = leg.waitFor();
         if (result != 0) {
            logcat.error("bgpleg returned exit code " + result);
            setResult(3001, "Could not refresh routes");
            return;
         }
         
         /* now we wait for the refresh to end */
         printInNewLine("Waiting for refresh to end ... ");
         spinner.start();
         // A null or false reply is treated as failure; the spinner is then left to the finally
         // block to cancel.
         Boolean isOk = (Boolean)argSession.invoke(MBeanNames.BGP_LEG,
            "waitForRefreshEnd", new Object[] {}, new String[] {});
         if (isOk == null || isOk.booleanValue() == false) {
            logcat.error("wautForRefresh failed");
            setResult(3001, "Could not wait for refresh to end");
            return;
         }
         spinner.cancel();
         
         /* finally synchronize all boxes */
         printInNewLine("Synchronizing all SCE boxes... ");
         // A fresh spinner is created for the sync step after the previous one was cancelled.
         spinner = new ProgressSpinner(SPINNER_TIMEOUT);
         spinner.start();
         argSession.invoke(MBeanNames.SMM, "synchronizeAllBoxes", new Object[] {
              Boolean.FALSE }, new String[] {"java.lang.Boolean"});
         spinner.cancel();

         setResult(3000);
      } catch (Exception ex) {
         logcat.error(ex, ex);
         
         setResult(3001, "Refersh procedure failed: " + 
                 Exceptions.getRoot(ex).getMessage());
      } finally {
         // Cancels whichever spinner is current, covering the early returns and exceptions above.
         spinner.cancel();
      }
   }
   
   public static boolean checkTopologyRestrictions
            (Operation op, SessionObject argSession, 
             boolean opChangesSubs, boolean argVerbose) {
      try {
         int state = 0;

         if (argVerbose) {
            printInNewLine("Getting operational state info ... ");
         }

         OperationalStateManagementApi api =
            OperationalStateManagementApiFactory.createOperationalStateManagementApi(argSession);

         state = api.getOperationalState();
         
         if (argVerbose) {
            println("done");
         }
         
         // State 1 allows any operation; state 2 allows only read-only operations, after
         // refreshing the database; any other state refuses.
         if (state == 1) {
            // OK to work
            
         } else if (state == 2) {
            if (opChangesSubs) {
               op.setResult(3001,
                op.msgFormat.get("p3vpn.opOnStandby", null));
               return false;
            }
            
            // But need to refresh first
            if (argVerbose) {
               printInNewLine("Refreshing the DB ... ");
            }
            
            // Refreshes the database before a read on standby so the shown data is current.
            argSession.invoke(MBeanNames.SMM, "refreshDatabase", null, null);
            
            if (argVerbose) {
               println("done");
            }
         } else {
            op.setResult(3001, op.msgFormat.get("p3vpn.opOnNonActive", 
               new String[] {OperationalStateManager.stateToString(state)}));
            return false;
         }
         
         return true;
      } catch (Throwable t) {
         logcat.error(t, t);
         
         op.setResult(3001, 
            op.msgFormat.get("p3subs.failCheckState", null));
         
         return false;
      }
   }
}
