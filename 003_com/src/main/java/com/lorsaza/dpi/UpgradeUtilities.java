package com.lorsaza.dpi;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ContentCategory;
import com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem;
import com.cisco.scasbb.backend.classification.HostNameFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCookiesFlavorItem;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.IPProtocol;
import com.cisco.scasbb.backend.classification.IndexedObject;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.RtspCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.SipCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.SmtpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.TosFlavorItem;
import com.cisco.scasbb.backend.classification.UserAgentFlavorItem;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.ZoneList;
import com.cisco.scasbb.backend.classification.mng.ProtocolsManager;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;
import com.lorsaza.apps.engage.EngageVersion;
import com.lorsaza.apps.engage.GeneralCaseClassLoader;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.foundations.FullCollectionException;
import com.lorsaza.apps.engage.policy.AccountingScope;
import com.lorsaza.apps.engage.policy.DssImporter;
import com.lorsaza.apps.engage.policy.DynamicSignaturesScript;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicyInconsistencyException;
import com.lorsaza.apps.engage.policy.ProtocolFamily;
import com.lorsaza.apps.engage.policy.ProtocolFamilyArray;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceArray;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.NamedObject;
import com.lorsaza.apps.framework.commons.PortRange;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.sun.corba.se.impl.io.TypeMismatchException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Category;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

import sun.net.util.IPAddressUtil;

public abstract class UpgradeUtilities
{
    /**
     * Shared record of failure texts, appended before most throws and false returns in this class.
     * getLastErrorMessage reads the tail, getErrorMessages joins all of it, and probing callers
     * remove the tail after catching ItemNotFoundException. It is a raw list, and every add here
     * passes a String, which the cast and toString in the readers rely on.
     */
    static ArrayList errorMessages = new ArrayList();

    /** Indicated whether the upgrade should be "dry", just generating a description of changes to be made */
    static boolean descriptionOnly = false;
    
    /** Indicates whether the dss was removed by the upgrade */
    static boolean removedDSS = false;
    
    /** Used to collect the description of the upgrade */
    static UpgradeDescription upgradeDescription = new UpgradeDescription();
    
    /**
     * Class name that must load from the jar for it to count as valid; both validateDpiJar
     * overloads load it, and getDpiUpgradeClassName hands it to callers for reflective use.
     */
    private static final String DPI_UPGRADE_CLASS = "com.lorsaza.dpi.UpgradeApi";
    private static Category logcat = Category.getInstance(UpgradeUtilities.class);
    /**
     * Exclusive bound for flavor index candidates from createIndexMap, so the addFlavor overloads
     * that pick an index choose from 1 to 999.
     */
    private static final int MAX_FLAVORS_FLAVORS = 1000;
    /**
     * Exclusive bound for protocol index candidates, so addProtocol(policy, name) picks from 1 to
     * 6999 and fails once all of them are taken.
     */
    private static final int MAX_PROTOCOLS = 7000;
    /**
     * Inclusive ceiling of the zone index probe in the IP-based zone adds, which try 1, 2 and so
     * on through 100.
     */
    private static final int MAX_ZONEINDEX = 100;
    private static final int STARTIPV6_PREFIXLENGTH = 8;
    /**
     * Exclusive bound of the prefix-length loop in isValidPrefixLengthEnding, so the longest
     * ending accepted is /128.
     */
    private static final int ENDIPV6_PREFIXLENGTH = 129;
    /**
     * Family IDs that addSignaturesToFamiliesFilter marks hidden; any other ID passed to it gets
     * its hidden flag cleared.
     */
    private static final int BUNDLED_FAMILY_HIDDEN = 6;
    private static final int RTCP_FAMILY_HIDDEN = 8;
    private static final int SPAM_FAMILY_HIDDEN = 9;
    private static final int GENERIC_FAMILY_HIDDEN = 13;
    
    //new families 20 - 23
    public static final int APPSTORES_FAMILYID = 20;
    public static final int WHATSAPP_FAMILYID = 21;
    public static final int IMESSAGE_FAMILYID = 22;
    public static final int VIDEOMONITORING_FAMILYID = 23;
    
    // Flavor types
    public static final int  HTTP_COMPOSITE_FLAVOR_TYPE                 = 0;
    /**
     * Type codes callers pass to the flavor methods. createFlavor maps each to a FlavorType
     * literal, while createFlavorItem and removeFlavorItem switch on that literal's getValue()
     * using these same constants, so each code must equal its literal's value for items to be
     * built or found.
     */
    public static final int  HTTP_USER_AGENT_FLAVOR_TYPE                = 1;
    public static final int  HTTP_URL_FLAVOR_TYPE                       = 2;
    public static final int  HTTP_COOKIE_FLAVOR_TYPE                    = 3;
    public static final int  HTTP_REFERER_FLAVOR_TYPE                   = 4;
    public static final int  HTTP_CONTENT_CATEGORY_FLAVOR_TYPE          = 6;
    public static final int  RTSP_COMPOSITE_FLAVOR_TYPE                 = 16;
    public static final int  RTSP_USER_AGENT_FLAVOR_TYPE                = 17;
    public static final int  RTSP_HOST_NAME_FLAVOR_TYPE                 = 19;
    public static final int  SIP_COMPOSITE_FLAVOR_TYPE                  = 32;
    public static final int  SIP_SOURCE_DOMAIN_FLAVOR_TYPE              = 36;
    public static final int  SIP_DESTINATION_DOMAIN_FLAVOR_TYPE         = 37;
    public static final int  SMTP_COMPOSITE_FLAVOR_TYPE                 = 48;
    public static final int  SMTP_HOST_NAME_FLAVOR_TYPE                 = 51;
    public static final int  TOS_FLAVOR_TYPE                            = 70;
       			
    // Service Element initiating side
    public static final int SERVICE_ELEMENT_INITIATING_SIDE_BOTH        = 3001;
    /**
     * Caller-facing codes for a service element's initiating side. setFieldsOfServiceElement turns
     * them into InitiatingSide literals, the finders and removeServiceElement compare them with
     * those literals, and any other number makes those methods throw IllegalArgumentException.
     */
    public static final int SERVICE_ELEMENT_INITIATING_SIDE_NETWORK     = 3002;  
    public static final int SERVICE_ELEMENT_INITIATING_SIDE_SUBSCRIBER  = 3003;
    
    private static final String ipv4Pattern = "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])";
    
    /**
     * Generate a File object for the file where the upgrade will write/read the upgrade jar.
     * 
     * @return
     */
    public static File getUpgradeDpiJarFile()
    {
        // The jar name embeds the running system version number, so each installed version reads
        // and writes its own jar and a jar left by another version is not picked up.
        String engageVersion = EngageVersion.getVersionInfo().getEngageSysVersion().getVersionNumber();
        // The directory comes from a custom system property; if it is unset, string concatenation
        // puts the text null in front of the separator, giving a relative path.
        return new File(System.getProperty("user.home.lorsaza") +
                          File.separator +
                          "dpi" + "-" + engageVersion + ".jar");
    }
    
    /**
     * Returns whether a dpi jar file exists
     * 
     * @return
     */
    public static boolean dpiJarExists()
    {
        // Existence is the only test here; validateDpiJar() additionally checks that the upgrade
        // class loads from the jar.
        File f = getUpgradeDpiJarFile();
        
        if (f != null && f.exists())
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Validate a dpi jar file by loading the upgrade entry point.
     * 
     * @return
     */
    public static boolean validateDpiJar()
    {
        // Returns false for a missing file or a jar without the upgrade class and never throws;
        // the File overload reports the same failures as IllegalArgumentException instead.
        File f = getUpgradeDpiJarFile();
        
        if (f != null && f.exists())
        {
            String path = f.getAbsolutePath();
            
            GeneralCaseClassLoader eticl =
                new GeneralCaseClassLoader(path,
                                           Thread.currentThread().getContextClassLoader());
            try
            {
                // loadClass finds and defines the class without initializing it, so no code from
                // the jar runs here; success alone marks the jar valid.
                eticl.loadClass(DPI_UPGRADE_CLASS);
                return true;
            }
            catch (ClassNotFoundException e)
            {
                // A load failure is logged at debug level only and not added to errorMessages, so
                // callers learn of it only from the false result.
                logcat.debug("Failed to load upgrade class",
                             e);
            }
        }
        
        return false;
    }
   
    /**
     * Return the name of the dpi upgrade class - used for reflection based invocation.
     * 
     * @return
     */
    public static String getDpiUpgradeClassName()
    {
        return DPI_UPGRADE_CLASS;
    }
    
    /**
     * Returns null when nothing has been recorded since the last clear; otherwise the newest
     * entry, which is the message of the most recent failure unless a probing caller popped it.
     */
    public static String getLastErrorMessage()
    {
        int length = errorMessages.size();
        if( length == 0 )
        {
            return null;
        }
        else
        {
            Object obj = errorMessages.get(length-1);
            return (String)obj; 
        }
    }
    
    /**
     * Joins every entry in insertion order, each followed by "; ", so entries a and b give "a; b;
     * " and an empty list gives an empty string.
     */
    public static String getErrorMessages()
    {
        StringBuilder returnStr = new StringBuilder();
        for(int i=0 ; i < errorMessages.size() ; i++)
        {
            Object obj = errorMessages.get(i);
            returnStr.append(obj.toString());
            returnStr.append("; ");
            
        }    
        return returnStr.toString(); 
    }
    
    /**
     * The list is static and otherwise shrinks only by single tail removals after failed probes,
     * so clear it between runs to keep older failures out of the two readers.
     */
    public static void clearErrorMessages()
    {
        errorMessages.clear();
    }
    
    /**
     * Validate a DPI upgrade file.
     * 
     * @param file
     * 
     * @throws IllegalArgumentException - if file is not a valid DPI Jar file
     */
    public static void validateDpiJar(File file)
        throws IllegalArgumentException
    {
        // A null or missing file and a jar lacking the upgrade class throw
        // IllegalArgumentException with different messages, and neither case is added to
        // errorMessages.
        if (file != null && file.exists())
        {
            String path = file.getAbsolutePath();
            
            GeneralCaseClassLoader eticl =
                new GeneralCaseClassLoader(path,
                                           Thread.currentThread().getContextClassLoader());
            try
            {
                // Uses a fresh class loader over the given path with the context class loader as
                // parent, as the no-argument overload does.
                eticl.loadClass(DPI_UPGRADE_CLASS);
            }
            catch (ClassNotFoundException e)
            {
                logcat.debug("Failed to load upgrade class",
                             e);
                
                throw new IllegalArgumentException("Failed to load upgrade class");
            }
        }
        else
        {
            throw new IllegalArgumentException("File does not exist");
        }
    }
    
    /**
     * Move a validate DPI upgrade File to the home directory.
     * 
     * @param file
     * 
     * @return
     */
    public static boolean setUpgradeDpiJarFile(File file)
        throws IllegalArgumentException
    {
        // Validation runs first, so a file that is missing or lacks the upgrade class throws
        // before the installed jar is touched.
        validateDpiJar(file);
        
        // The installed jar is deleted ahead of the move so the target name is free, since
        // File.renameTo behaves differently across platforms when the target exists; the delete
        // result is not checked.
        if (dpiJarExists())
        {
            File f = getUpgradeDpiJarFile();
            f.delete();
        }
        
        // renameTo moves the file, so on success the caller's path no longer exists; it returns
        // false when the move cannot be done, for example across file systems.
        return file.renameTo(getUpgradeDpiJarFile());
    }
    
    public static void setDescriptionVersion(String description)
    {
        // Adds a heading to the shared description whether or not description mode is on.
        upgradeDescription.addTitle(description);
    }
    
    /**
     * Set the flag which indicates whether only a description of the upgrade is generated.
     * 
     * @param onlyDescription
     */
    public static void setDescriptionOnly(boolean onlyDescription)
    {
        // The flag is static and stays in force for every later call until reset. Most mutators
        // read it on entry, while the finders, the buddy-based element adds, element edits and
        // removals, counters, tunables, lookup tables and family filters ignore it.
        descriptionOnly = onlyDescription;
    }
    
    public static boolean addSignature(Policy policy, String name, int index) throws DuplicateItemException
    {
        // In description mode the policy is never read, so the sentence is recorded even when the
        // name or ID would clash.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added signature \"" + name + "\" (ID " + index + ").");
            return true;
        }
        
        // Signatures live in the classification configuration's signature list, where both names
        // and IDs must stay unique; the two checks below enforce that in this order.
        SignatureList sigList = policy.getClassificationCfg().getSignatureList();

        // A duplicate name is reported before the ID is checked, so a call clashing on both shows
        // only the name message.
        NamedObject oldSig = sigList.findByName(name);
        if(oldSig != null) 
        {
            //should fail
            errorMessages.add("Signature named "+ name +" exists");
            throw new DuplicateItemException("Signature named "+ name +" exists"); 
        }
        
        IndexedObject oldSigByI = sigList.findByIndex(index);
        if(oldSigByI != null) 
        {
            //should fail
            errorMessages.add("Signature id "+ index +" exists");
            throw new DuplicateItemException("Signature id "+ index +" exists");
        }
        
        // A new EMF object from the classification factory with only name and index set; it is not
        // assigned to any protocol until addProtocolElement runs.
        Signature sig = ClassificationFactory.eINSTANCE.createSignature();
        
        sig.setName(name);
        sig.setIndex(index);

        // Adding to the containment list is what places the signature in the policy.
        sigList.getSignatures().add(sig);
        
        return true;
    }

    
    /**
     * Delete a DPI signature by name, no longer referenced by services and protocols
     * 
     * @param policy
     * @param name
     * 
     * @return
     */
    public static boolean safeDeleteSignature(Policy policy, String name)
    {
        // Returns true in description mode without checking that the signature exists.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Deleted signature \"" + name + "\".");
            return true;
        }
        
        SignatureList sigList = policy.getClassificationCfg().getSignatureList();
        
        // An unknown name returns false with a recorded and logged message rather than throwing,
        // unlike the add methods.
        NamedObject signature = sigList.findByName(name);
        
        if(signature == null)
        {
            errorMessages.add("No signature named " + name );
            logcat.error("No signature named " + name);
            return false;
        }
        else
        {   
            // remove all references to signature beforehand, or exception is thrown.
            // signature -> usedSignatures -> referrer : feature group
            // signature -> usedSignatures -> protocolElement : protocol
            
            removeReferences((EObject) signature);
            
            // Returns the list's own remove result, which reports whether the signature was still
            // present.
            return sigList.getSignatures().remove(signature);
        }
    }
    
    /**
     * Remove References of an object to itself.
     * 
     * @param aggregator
     */
    private static void removeReferences(EObject aggregator)
    {
        // get classification config object 
        // aggregator may be a signature (instantiating EObject is a Signature) ...
        EObject cfgAggregator = aggregator;
        
        // ... or a protocol element (instantiating EObject is a protocol element)
        while (cfgAggregator != null && !(cfgAggregator instanceof ClassificationConfiguration))
            cfgAggregator = cfgAggregator.eContainer();
            
        
        // Climbs eContainer() from the object to its enclosing ClassificationConfiguration, then
        // asks EMF's UsageCrossReferencer for every setting in that configuration's content tree
        // that points at the object, and passes those settings to
        // ClassificationModelHelper.removeReferrers. The deletions call this before removing the
        // object from its list, as their comments require. If no ancestor is a configuration, the
        // walk ends at null and that null becomes the search root.
        ClassificationModelHelper.removeReferrers(EcoreUtil.UsageCrossReferencer.find(aggregator, cfgAggregator));
    }
    
    /**
     * Delete a DPI signature by index , no longer referenced by services and protocols
     * 
     * @param policy
     * @param index
     *        The index of the signature.
     * 
     * @return
     */
    public static boolean safeDeleteSignature(Policy policy, int index)
    {
        // In description mode the ID is not checked against the policy.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Deleted signature with ID " + index + ".");
            return true;
        }
        
        SignatureList sigList = policy.getClassificationCfg().getSignatureList();
        
        // use findByIndex for IndexedObject
        IndexedObject signature = sigList.findByIndex(index);
        
        // A missing ID is recorded, logged and returned as false, matching the by-name overload.
        if(signature == null)
        {
            errorMessages.add("No signature with index " + index);
            logcat.error("No signature with index " + index);
            return false;
        }
        
        // remove all references to signature beforehand, or exception is thrown.
        // a list of objects of type Signature implicitly allows satisfying this request 
        
        removeReferences(signature);
           
        // Same removal as the by-name overload, after the same reference cleanup.
        return sigList.getSignatures().remove(signature);
    }
    
    /** Remove and add the same Signature with different protocol. */
    public static boolean changeProtocolOfElement(Policy policy, String originalProtName, String newProtName,
                                                  String sigName) throws ItemNotFoundException, DuplicateItemException
    {
        // The sentence names the signature and both protocols without checking any of them.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Changed the protocol of signature \"" + sigName +
                                              "\" from \"" + originalProtName +
                                              "\" to \"" + newProtName +
                                              "\".");
            return true;
        }
        
        // Protocols are looked up through policy.getProtocolList() here, while the signature comes
        // from the classification configuration's signature list.
        ProtocolList protocolList = policy.getProtocolList();
        List protocolItems = protocolList.getProtocols();
        Object oldProt = protocolList.findByName(originalProtName);
        // A missing source or target protocol throws ItemNotFoundException before anything
        // changes.
        if(oldProt == null)  //should fail
        {
            errorMessages.add("Protocol named " + originalProtName  +" dose not exists");
            throw new ItemNotFoundException("Protocol named "+ originalProtName+ " does not exists"); 
        }
         
        // The variable is reused for the target protocol; only its existence matters, since
        // addProtocolElement looks it up again by name.
        oldProt = protocolList.findByName(newProtName);
        if(oldProt == null)  //should fail
        {
            errorMessages.add("Protocol named " + newProtName + " dose not exists");
            throw new ItemNotFoundException("Protocol named "+ newProtName+ " does not exists"); 
        }

        // remove all existing instances of Signature in Protocol

        // use findByName for NamedObject
        SignatureList sigList = policy.getClassificationCfg().getSignatureList();
        // The signature is resolved only after both protocols check out, so a bad protocol name is
        // reported ahead of a bad signature name.
        NamedObject signature = sigList.findByName(sigName);
        if(signature == null)
        {
            errorMessages.add("No signature named " + sigName);
            logcat.error("No signature named " + sigName);
            // A missing signature returns false instead of throwing, and the policy is still
            // unchanged at this point.
            return false;
        }
        else {
            // remove all references to signature beforehand, or exception is thrown.
            // a list of objects of type Signature implicitly allows satisfying this request 

            removeReferences((EObject) signature);
        }
        
        // removeReferences above detaches every reference to the signature in the configuration,
        // not only those coming from originalProtName, so this new assignment is the only one left
        // afterwards; a DuplicateItemException from addProtocolElement propagates if its lookups
        // fail.
        addProtocolElement(policy, newProtName, sigName);

        return true;
    }
    
    /**
     * Helper method which creates new object of type Signature and protocol element with new prot and assigns it to the protocol
     */
    public static boolean addNewSignatureToProtocol(Policy policy, String sigName, int sigIndex, String newProt) throws DuplicateItemException  {
        // The signature must exist before addProtocolElement looks it up by name; if that second
        // call throws, the new signature stays in the list with no protocol.
        addSignature(policy,sigName,sigIndex);
        addProtocolElement(policy,newProt,sigName);
        return true;
    }
    
    /**
     * Rename a DPI signature by name, referenced by services and protocols
     * 
     * @param policy  - New Signature name must be unique. Mapping to protocol is preserved
     * @param name
     * @param newName
     * 
     * @return
     */
    public static boolean safeRenameSignature(Policy policy, String name, String newName)
    {
        // Description mode records the rename without checking whether either name is present or
        // free.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Renamed signature from \"" + name + "\" to \"" + newName + "\".");
            return true;
        }
        
        SignatureList sigList = policy.getClassificationCfg().getSignatureList();
        
        NamedObject signature = sigList.findByName(name);
        
        if(signature == null)
        {
            errorMessages.add("No signature named " + name );
            logcat.error("No signature named " + name);
            return false;
        }
        else
        {   
            // Checked before renaming so names stay unique; renaming a signature to its own name
            // also lands here, since findByName finds the signature itself, and returns false.
            if (sigList.findByName(newName) != null)
            {
                //signature by new name exists already. keep it as is
                errorMessages.add("Signature by the name " + newName + " exists" );
                logcat.error("Signature by the name " + newName + " exists");
                return false;
            }
            
            ((Signature) signature).setName(newName);
            // Only the name changes, so the index and every protocol assignment stay as they were.
            return true;
        }
    }
     
    
    /**
     * check if a DPI signature by name is existing
     * 
     * @param policy
     * @param name
     * 
     * @return
     */
    public static boolean doesSignatureExist(Policy policy, String name)
    {
        // No description-mode branch: this reads the real policy even in a dry run, and an absent
        // name records nothing.
        SignatureList sigList = policy.getClassificationCfg().getSignatureList();
        NamedObject signature = sigList.findByName(name);
        
        if(signature == null)
        {
            return false;
        }
        return true;
    }
    
    /**
     * check if a DPI signature by Id is existing
     * 
     * @param policy
     * @param id
     * 
     * @return
     */
    public static boolean doesSignatureExist(Policy policy, int id)
    {
        // Same check as the by-name overload, done with findByIndex.
        SignatureList sigList = policy.getClassificationCfg().getSignatureList();
        IndexedObject signature = sigList.findByIndex(id);
        
        if(signature == null)
        {
            return false;
        }
        return true;
    }
 
    
    /**
     * Delete a DPI protocol by index , no longer referenced by services and protocols
     * 
     * @param policy
     * @param index
     *        The index of the protocol.
     * 
     * @return
     */
    public static boolean safeDeleteProtocol(Policy policy, int index)
    {
        // Description mode records the deletion without checking that the ID exists.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Deleted protocol with ID " + index + ".");
            return true;
        }
        
        ProtocolList protocolList = policy.getClassificationCfg().getProtocolList();
        
        IndexedObject protocol = protocolList.findByIndex(index);
        
        // A missing ID is recorded, logged and returned as false.
        if(protocol == null)
        { 
            errorMessages.add("No protocol with index " + index);
            logcat.error("No protocol with index " + index);
            return false;
        }
        
               
        // remove references to signature from Protocol elements
        // The only referenced is from protocols via a protocol element, further into signature list
        removeReferences(protocol);
           
        // After the referrers named above are detached, the protocol is removed from its
        // containment list.
        return protocolList.getProtocols().remove(protocol);
    }
    
     /**
     * Rename a DPI protocol by name, referenced by services and protocols
     * 
     * @param policy  - New protocol name must be unique. Mapping to protocol is preserved
     * @param name
     * @param newName
     * 
     * @return
     */
    public static boolean safeRenameProtocol(Policy policy, String name, String newName)
    {
        // No existence or uniqueness checks run in description mode.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Renamed protocol from \"" + name + "\" to \"" + newName + "\".");
            return true;
        }
        
        ProtocolList protocolList = policy.getClassificationCfg().getProtocolList();
        
        NamedObject protocol = protocolList.findByName(name);
 
       
        if(protocol == null)
        {
            errorMessages.add("No protocol named " +  name );
            logcat.error("No protocol named " + name);
            return false;
        }
        else
        {   
            // Same uniqueness rule as for signatures: a taken new name, including the protocol's
            // own current name, returns false and leaves it unchanged.
            if (protocolList.findByName(newName) != null)
            {
                //protocol by new name exists already. keep it as is
                
                errorMessages.add("protocol by the name " +  newName +  " exists" );
                logcat.error("protocol by the name " + newName + " exists");
                return false;
            }
            
            ((Protocol) protocol).setName(newName);
            return true;
        }
    }
    
    /**
     * Add Protocol to policy. Protocol must be unique in name. Index will be the lowest free 
     * implicitly.
     * 
     * @param policy
     * @param name
     * 
     * @return
     */
    public static boolean addProtocol(Policy policy, String name) throws DuplicateItemException
    {
        // No index is chosen in description mode, so the sentence carries no ID.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added protocol \"" + name + "\".");
            return true;
        }
        // The used-index scan reads the classification configuration's list, while the indexed
        // overload checks name and index again through policy.getProtocolList().
        ProtocolList protocolList = policy.getClassificationCfg().getProtocolList();
        
        List protocolItems = protocolList.getProtocols();

        // candidate indices; the taken ones are removed below
        HashMap indexMap = createIndexMap(MAX_PROTOCOLS);
      
        // Each protocol's index is struck from the candidates; an index outside 1..6999 is absent
        // from the map, so its removal does nothing.
        for (Iterator iter = protocolItems.iterator(); iter.hasNext();)
        {
            Protocol protocol = (Protocol) iter.next();
            
            int index = protocol.getIndex();
            indexMap.remove(new Integer(index));
       }
        
        // The map is empty only when all 6999 candidates are used; IndexOutOfBoundsException is
        // unchecked, which is why it is absent from the throws clause.
        if(indexMap.isEmpty())
        {
            errorMessages.add("No protocol index available");
            throw new IndexOutOfBoundsException("No protocol index available");
        }
        // Takes the first value the HashMap's values iterator yields as the free index, e.g. with
        // 1 and 2 used the remaining candidates are 3 to 6999.
        Collection values = indexMap.values();
        Iterator it = values.iterator();
        int freeProtoclIndex = ((Integer)it.next()).intValue();
        
        // The indexed overload repeats the description check, then rejects a name that already
        // exists with DuplicateItemException.
        return addProtocol(policy, name, freeProtoclIndex);
    }

    /**
     * Map which contains all valid indexes lower than maxIndex
     * @param maxIndex
     * @return
     */
    private static HashMap  createIndexMap(int maxIndex)
    {
        // Keys and values are the same Integer, from 1 to maxIndex - 1, so 0 is never offered; for
        // maxIndex 4 the map holds 1, 2 and 3.
        HashMap indexMap = new HashMap();
        for(int i=1 ; i<maxIndex ; i++)
        {
            Integer intVal = new Integer(i);
            indexMap.put(intVal, intVal);
        }
        return indexMap;
    }
    
    /**
     * Add Protocol to policy. Protocol must be unique in name and index.
     * 
     * @param policy
     * @param name
     * @param index
     * 
     * @return
     */
    public static boolean addProtocol(Policy policy, String name, int index) throws DuplicateItemException
    {
        // Description mode records the ID without checking it.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added protocol \"" + name + "\" (ID " + index + ").");
            return true;
        }
        // use findByName for NamedObject
        ProtocolList protocolList = policy.getProtocolList();
 
        List protocolItems = protocolList.getProtocols();
        // Name uniqueness is checked before the index, so a call clashing on both shows the name
        // message.
        NamedObject toBeAdded = protocolList.findByName(name);
        if(toBeAdded != null) 
        {
            //should fail
            errorMessages.add("Protocol named " + name + " exists");
            throw new DuplicateItemException("Protocol named "+ name+ " exists"); 
        }

        // use findByIndex for IndexedObject
        IndexedObject addByIndex = protocolList.findByIndex(index);
        // Both duplicate checks record their message and throw DuplicateItemException before
        // anything is added.
        if(addByIndex != null)
        {
            //should fail
            errorMessages.add("Protocol index " + index + " exists");
            throw new DuplicateItemException("Protocol index "+ index+ " exists");
        }
      
        // The new protocol has no elements; addProtocolElement and the port-based helpers attach
        // them.
        Protocol newProt = ClassificationFactory.eINSTANCE.createProtocol();
        newProt.setIndex(index);
        newProt.setName(name);
        
        protocolItems.add(newProt);
        return true;
    }
    
    /**
     * Delete a DPI protocol by name, no longer referenced by services and protocols
     * 
     * @param policy
     * @param name
     * 
     * @return
     */
    public static boolean safeDeleteProtocol(Policy policy, String name)
    {
        // Description mode returns true without looking the protocol up.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Deleted protocol \"" + name + "\".");
            return true;
        }
        
        ProtocolList protocolList = policy.getClassificationCfg().getProtocolList();
        
        // Lookup by name in the configuration's protocol list; a miss returns false with the
        // message recorded and logged.
        NamedObject protocol = protocolList.findByName(name);
        
        if(protocol == null)
        {
            errorMessages.add("No protocol named " + name);
            logcat.error("No protocol named " + name);
            return false;
        }
        else
        {   
            // remove references to signature from Protocol elements
            // The only referenced is from protocols via a protocol element, further into
            // signature list
            
            removeReferences((EObject) protocol);

            // Removal follows the reference cleanup, as in the by-index overload.
            return protocolList.getProtocols().remove(protocol);
        }
    }
    /**
     * Delete a DPI Zone by name
     * 
     * @param policy
     * @param name
     * 
     * @return
     * @throws ItemNotFoundException 
     */
    public static boolean safeDeleteZone(Policy policy, String name) throws ItemNotFoundException
    {
        // Description mode returns true without looking the zone up, so no ItemNotFoundException
        // can arise then.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Deleted zone \"" + name + "\".");
            return true;
        }
                
        ZoneList zoneList = policy.getClassificationCfg().getZoneList();
        
        NamedObject zone = zoneList.findByName(name);
        
        // Unlike the signature and protocol deletes, a missing zone throws rather than returning
        // false.
        if(zone == null)
        {
            
           errorMessages.add("No Zone named " + name );
           logcat.error("No Zone named " + name);
            //should fail
           throw new ItemNotFoundException("Zone named "+ name+ " does not exists");
        }
        else
        {
            // Detaches every reference to the zone in the configuration, such as service elements
            // that name it, before removing it from the zone list.
            removeReferences((EObject) zone);
            return zoneList.getZones().remove(zone);
        }
    }
    
    /** Add element to existing protocol goven by protocol name. */
    public static boolean addProtocolElement(Policy policy, String protocolName, String signatureName) throws DuplicateItemException
    {
        // Description mode records the pairing without checking either name.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added signature \"" + signatureName +
                                              "\" to protocol \"" + protocolName +
                                              "\".");
            return true;
        }

        ProtocolList protocolList = policy.getProtocolList();
        List protocolItems = protocolList.getProtocols();

        // Both a missing protocol and a missing signature are signalled with
        // DuplicateItemException after the message is recorded.
        Object oldProt = protocolList.findByName(protocolName);
        if(oldProt == null)  //should fail
        {
            errorMessages.add("Protocol named " + protocolName + " does not exists");
            throw new DuplicateItemException("Protocol named "+ protocolName + " does not exists"); 
        }

        // The signature comes from the classification configuration's list, the protocol from
        // policy.getProtocolList().
        SignatureList sigList = policy.getClassificationCfg().getSignatureList();
        NamedObject signature = sigList.findByName(signatureName);

        if(signature == null) //should fail
        {
            errorMessages.add("Signature named " + signatureName + " does not  exists");
            throw new DuplicateItemException("Signature named " + signatureName + " does not exists"); 
        }

        // The assignment is delegated to a ProtocolsManager built over the classification
        // configuration; nothing here checks whether the signature is already assigned to this
        // protocol.
        ProtocolsManager pManager;
        pManager = new ProtocolsManager(policy.getClassificationCfg());
        pManager.assignSignatureToProtocol((Signature)signature,(Protocol)oldProt);
        
        return true;
    }

    /** Add TCP port based element to existing protocol 
     * @throws ItemNotFoundException 
     * @throws DuplicateItemException */
    public static boolean addTcpPortBasedProtocolElement(Policy policy, String protocolName, long port) throws DuplicateItemException, ItemNotFoundException
    {
        // This overload records its own sentence and returns before delegating, so a dry run
        // writes exactly one sentence; the other delegating port overloads work the same way.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added Generic TCP signature with port " + port +
                                              " to protocol \"" + protocolName +
                                              "\".");
            return true;
        }

        // A null signature name makes the four-argument overload build an element with no
        // signature.
        return addTcpPortBasedProtocolElement(policy, protocolName, port, null);
    }     
    
    /** Add TCP port based element for a given signature to existing protocol 
     * @throws ItemNotFoundException 
     * @throws DuplicateItemException */
    public static boolean addTcpPortBasedProtocolElement(Policy policy, String protocolName, long port, String signatureName) throws DuplicateItemException, ItemNotFoundException
    {
        // With signatureName null, string concatenation makes the sentence quote the word null.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added \"" + signatureName +
                                              "\" TCP signature with port " + port +
                                              " to protocol \"" + protocolName +
                                              "\".");
            return true;
        }

        ProtocolList protocolList = policy.getProtocolList();
        List protocolItems = protocolList.getProtocols();

        // A missing protocol is reported with DuplicateItemException, while a missing signature
        // below throws ItemNotFoundException.
        Object oldProt = protocolList.findByName(protocolName);
        if(oldProt == null)  //should fail
        {
            errorMessages.add("Protocol named " + protocolName + " does not exists");
            throw new DuplicateItemException("Protocol named "+ protocolName + " does not exists"); 
        }

        // The element comes from ProtocolsManager but is attached only after the duplicate check
        // passes, so a rejected call leaves the protocol unchanged.
        ProtocolsManager pManager = new ProtocolsManager(policy.getClassificationCfg());
        ProtocolElement element = pManager.createTCPPortBaseElement(new PortRange(port));
        // Port 0 means no port: the range is cleared, so the element, and therefore the duplicate
        // comparison below, carries a null port range.
        if (port == 0) element.setPortRange(null);
        Object signature = null;
        // The signature is optional; when named it must exist, and it is set on the element before
        // the comparison so it takes part in the duplicate check.
        if (signatureName != null)
        {
            SignatureList sigList = policy.getClassificationCfg().getSignatureList();
            signature = sigList.findByName(signatureName);

            if(signature == null) //should fail
            {
                errorMessages.add("Signature named " + signatureName + " does not exists");
                throw new ItemNotFoundException("Signature named " + signatureName + " does not exists"); 
            }
            element.setSignature((Signature)signature);
        }
        
        Iterator i = ((Protocol)oldProt).getProtocolElements().iterator();
        while (i.hasNext()) {
            ProtocolElement elem = (ProtocolElement)i.next();
            // An existing element counts as a duplicate only if its IP protocol is set and its
            // signature, IP protocol and port range each match by isMatch, where two nulls match;
            // e.g. for port 0 with no signature, an existing element with the same IP protocol, no
            // signature and no range is a duplicate.
            if ((elem.getIpProtocol() != null) && isMatch(elem.getSignature(), element.getSignature()) && 
                           isMatch(elem.getIpProtocol(), element.getIpProtocol()) && isMatch(elem.getPortRange(), element.getPortRange())) {
                errorMessages.add("Protocol element with the given parameters: signature- " + signatureName + ", IP protocol - TCP, port -" + port + " is already exists in protocol " + protocolName + ".");
                throw new DuplicateItemException("Protocol element with the given parameters: signature- " + signatureName + ", IP protocol - TCP, port -" + port + " is already exists in protocol " + protocolName + ".");
            }
        }
        
        ((Protocol)oldProt).getProtocolElements().add(element);

        return true;
    }     

    /** Add TCP port based element to existing protocol 
     * @throws ItemNotFoundException 
     * @throws DuplicateItemException */
    public static boolean addTcpPortBasedProtocolElement(Policy policy, String protocolName,
                                                         long portMin, long portMax) throws DuplicateItemException, ItemNotFoundException
    {
        // Records a range sentence and returns before delegating, so only this sentence is written
        // in a dry run.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added Generic TCP signature with port range " + portMin + "-" + portMax +
                                              " to protocol \"" + protocolName +
                                              "\".");
            return true;
        }

        
        // Delegates with no signature name, producing an element without a signature.
        return addTcpPortBasedProtocolElement(policy, protocolName, portMin, portMax, null);
    }     
    
    /** Add TCP port based element for a given signature to existing protocol 
     * @throws ItemNotFoundException 
     * @throws DuplicateItemException */
    public static boolean addTcpPortBasedProtocolElement(Policy policy, String protocolName,
                                                         long portMin, long portMax,
                                                         String signatureName) throws DuplicateItemException, ItemNotFoundException
    {
        // Description mode skips every lookup, so neither the protocol nor the signature needs to
        // exist yet.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added \"" + signatureName +
                                              "\" TCP signature with port range " + portMin + "-" + portMax +
                                              " to protocol \"" + protocolName +
                                              "\".");
            return true;
        }

        ProtocolList protocolList = policy.getProtocolList();
        List protocolItems = protocolList.getProtocols();

        Object oldProt = protocolList.findByName(protocolName);
        if(oldProt == null)  //should fail
        {
            errorMessages.add("Protocol named " + protocolName + " does not exists");
            throw new DuplicateItemException("Protocol named "+ protocolName + " does not exists"); 
        }

        // Range elements keep their PortRange even for 0 to 0; only the single-port overloads
        // clear a zero port.
        ProtocolsManager pManager = new ProtocolsManager(policy.getClassificationCfg());
        ProtocolElement element = pManager.createTCPPortBaseElement(new PortRange(portMin, portMax));
        Object signature = null;
        if (signatureName != null)
        {
            SignatureList sigList = policy.getClassificationCfg().getSignatureList();
            signature = sigList.findByName(signatureName);

            if(signature == null) //should fail
            {
                errorMessages.add("Signature named " + signatureName + " does not exists");
                throw new ItemNotFoundException("Signature named " + signatureName + " does not exists"); 
            }
            element.setSignature((Signature)signature);
        }

        Iterator i = ((Protocol)oldProt).getProtocolElements().iterator();
        while (i.hasNext()) {
            ProtocolElement elem = (ProtocolElement)i.next();
            // Unlike the single-port TCP overload, this test does not require the existing element
            // to have an IP protocol, so an element without one can match when the new element's
            // IP protocol is also null.
            if (isMatch(elem.getSignature(), element.getSignature()) && 
                           isMatch(elem.getIpProtocol(), element.getIpProtocol()) && isMatch(elem.getPortRange(), element.getPortRange())) {
                errorMessages.add("Protocol element with the given parameters: signature- " + signatureName + ", IP protocol - TCP, port range " + portMin + "-" + portMax + " is already exists in protocol " + protocolName + ".");
                throw new DuplicateItemException("Protocol element with the given parameters: signature- " + signatureName + ", IP protocol - TCP, port range " + portMin + "-" + portMax + " is already exists in protocol " + protocolName + ".");
            }
        }
        
        ((Protocol)oldProt).getProtocolElements().add(element);
        
        return true;
    }     
    
       /** Add UDP port based element to existing protocol 
     * @throws ItemNotFoundException 
     * @throws DuplicateItemException */
    public static boolean addUdpPortBasedProtocolElement(Policy policy, String protocolName, long port) throws DuplicateItemException, ItemNotFoundException
{
    // Records a UDP sentence and returns before delegating, so the delegate does not write a
    // second one.
    if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added Generic UDP signature with port " + port +
                                              " to protocol \"" + protocolName +
                                              "\".");
            return true;
        }

        // A null signature name gives an element with no signature.
        return addUdpPortBasedProtocolElement(policy, protocolName, port, null);
    }     
    
    /** Add UDP port based element for a given signature to existing protocol 
     * @throws ItemNotFoundException 
     * @throws DuplicateItemException */
    public static boolean addUdpPortBasedProtocolElement(Policy policy, String protocolName, long port, String signatureName) throws DuplicateItemException, ItemNotFoundException
{
        
        // Description mode skips the protocol and signature lookups entirely.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added \"" + signatureName +
                                              "\" UDP signature with port " + port +
                                              " to protocol \"" + protocolName +
                                              "\".");
            return true;
        }

        ProtocolList protocolList = policy.getProtocolList();
        List protocolItems = protocolList.getProtocols();

        Object oldProt = protocolList.findByName(protocolName);
        if(oldProt == null)  //should fail
        {
            errorMessages.add("Protocol named " + protocolName + " does not exists");
            throw new DuplicateItemException("Protocol named "+ protocolName + " does not exists"); 
        }

        // Built like the TCP element but through createUDPPortBaseElement; port 0 again clears the
        // range.
        ProtocolsManager pManager = new ProtocolsManager(policy.getClassificationCfg());
        ProtocolElement element = pManager.createUDPPortBaseElement(new PortRange(port));
        if (port == 0) element.setPortRange(null);
        Object signature = null;
        if (signatureName != null)
        {
            SignatureList sigList = policy.getClassificationCfg().getSignatureList();
            signature = sigList.findByName(signatureName);

            if(signature == null) //should fail
            {
                errorMessages.add("Signature named " + signatureName + " does not exists");
                throw new ItemNotFoundException("Signature named " + signatureName + " does not exists"); 
            }
            element.setSignature((Signature)signature);
        }
        
        // This duplicate test matches the range overloads: signature, IP protocol and port range
        // must all match by isMatch, with no requirement that the existing element's IP protocol
        // be set.
        Iterator i = ((Protocol)oldProt).getProtocolElements().iterator();
        while (i.hasNext()) {
            ProtocolElement elem = (ProtocolElement)i.next();
            if (isMatch(elem.getSignature(), element.getSignature()) && 
                           isMatch(elem.getIpProtocol(), element.getIpProtocol()) && isMatch(elem.getPortRange(), element.getPortRange())) {
                errorMessages.add("Protocol element with the given parameters: signature- " + signatureName + ", IP protocol - UDP, port -" + port + " is already exists in protocol " + protocolName + ".");
                throw new DuplicateItemException("Protocol element with the given parameters: signature- " + signatureName + ", IP protocol - UDP, port -" + port + " is already exists in protocol " + protocolName + ".");
            }
        }
        
        ((Protocol)oldProt).getProtocolElements().add(element);

        return true;
    }     

    /** Add UDP port based element to existing protocol 
     * @throws ItemNotFoundException 
     * @throws DuplicateItemException */
    public static boolean addUdpPortBasedProtocolElement(Policy policy, String protocolName,
                                                         long portMin, long portMax) throws DuplicateItemException, ItemNotFoundException
{
    // Records a UDP range sentence and returns, so the five-argument overload is not reached in a
    // dry run.
    if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added Generic UDP signature with port range " + portMin + "-" + portMax +
                                              " to protocol \"" + protocolName +
                                              "\".");
            return true;
        }

        
        // No signature name, so the new element carries none.
        return addUdpPortBasedProtocolElement(policy, protocolName, portMin, portMax, null);
    }     
    
    /** Add UDP port based element for a given signature to existing protocol 
     * @throws ItemNotFoundException 
     * @throws DuplicateItemException */
    public static boolean addUdpPortBasedProtocolElement(Policy policy, String protocolName,
                                                         long portMin, long portMax,
                                                         String signatureName) throws DuplicateItemException, ItemNotFoundException
{
        
        // Description mode skips every lookup, so the sentence may name things that do not exist.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added \"" + signatureName +
                                              "\" UDP signature with port range " + portMin + "-" + portMax +
                                              " to protocol \"" + protocolName +
                                              "\".");
            return true;
        }

        ProtocolList protocolList = policy.getProtocolList();
        List protocolItems = protocolList.getProtocols();

        Object oldProt = protocolList.findByName(protocolName);
        if(oldProt == null)  //should fail
        {
            errorMessages.add("Protocol named " + protocolName + " does not exists");
            throw new DuplicateItemException("Protocol named "+ protocolName + " does not exists"); 
        }

        // The UDP range element keeps its PortRange whatever its bounds.
        ProtocolsManager pManager = new ProtocolsManager(policy.getClassificationCfg());
        ProtocolElement element = pManager.createUDPPortBaseElement(new PortRange(portMin, portMax));
        Object signature = null;
        if (signatureName != null)
        {
            SignatureList sigList = policy.getClassificationCfg().getSignatureList();
            signature = sigList.findByName(signatureName);

            if(signature == null) //should fail
            {
                errorMessages.add("Signature named " + signatureName + " does not exists");
                throw new ItemNotFoundException("Signature named " + signatureName + " does not exists"); 
            }
            element.setSignature((Signature)signature);
        }

        // Same duplicate rule as the TCP range overload; the element is attached only after no
        // existing element matches.
        Iterator i = ((Protocol)oldProt).getProtocolElements().iterator();
        while (i.hasNext()) {
            ProtocolElement elem = (ProtocolElement)i.next();
            if (isMatch(elem.getSignature(), element.getSignature()) && 
                           isMatch(elem.getIpProtocol(), element.getIpProtocol()) && isMatch(elem.getPortRange(), element.getPortRange())) {
                errorMessages.add("Protocol element with the given parameters: signature- " + signatureName + ", IP protocol - UDP, port range " + portMin + "-" + portMax + " is already exists in protocol " + protocolName + ".");
                throw new DuplicateItemException("Protocol element with the given parameters: signature- " + signatureName + ", IP protocol - UDP, port range " + portMin + "-" + portMax + " is already exists in protocol " + protocolName + ".");
            }
        }
        
        ((Protocol)oldProt).getProtocolElements().add(element);
        
        return true;
    }    
    
    /** Remove port based element from existing protocol
     * 
     * @param policy
     * @param protocolName
     * @param portMin
     * @param portMax
     * @param signatureName - (optional - must to pass null in order to ignore)
     * @param ipProtocolName
     * @return
     * @throws ItemNotFoundException
     */
    public static boolean removePortBasedProtocolElement(Policy policy, String protocolName,
                                                         long portMin, long portMax,
                                                         String signatureName,
                                                         String ipProtocolName) throws ItemNotFoundException
{    
        // The sentence is recorded without checking the protocol, signature or range.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Removed \"" + signatureName +
                                              "\" signature with port range " + portMin + "-" + portMax +
                                              " \"" + " and ip protocol \"" + ipProtocolName +
                                              "\" from protocol \"" + protocolName + "\".");
            return true;
        }

        ProtocolList protocolList = policy.getProtocolList();
        List protocolItems = protocolList.getProtocols();

        // A missing protocol throws ItemNotFoundException here, unlike the add helpers, which use
        // DuplicateItemException.
        Object oldProt = protocolList.findByName(protocolName);
        if(oldProt == null)  //should fail
        {
            errorMessages.add("Protocol named " + protocolName + " does not exists");
            throw new ItemNotFoundException("Protocol named "+ protocolName + " does not exists"); 
        }
        

        // A named signature must exist in the policy, although the match below compares only
        // names.
        if (signatureName != null)
        {
            SignatureList sigList = policy.getClassificationCfg().getSignatureList();
            if(sigList.findByName(signatureName) == null)  //should fail
            {
                errorMessages.add("Signature named " + signatureName + " does not exists");
                throw new ItemNotFoundException("Signature named "+ signatureName + " does not exists");
            }
        }
        
        // The element is removed through the list, not the iterator, and the method returns right
        // away, so the iterator is never advanced after the change; only the first match is
        // removed.
        for (Iterator i = ((Protocol)oldProt).getProtocolElements().iterator(); i.hasNext();) {
            ProtocolElement elem = (ProtocolElement)i.next();
            Signature sig = elem.getSignature();
            PortRange range = elem.getPortRange();
            IPProtocol proto = elem.getIpProtocol();
            
            // A null signatureName matches only elements without a signature. The IP protocol name
            // must equal ipProtocolName and both range ends must equal the arguments, so portMin
            // 1000 with portMax 2000 removes an element of exactly 1000-2000 but not one of
            // 1000-3000.
            if (((signatureName != null && sig != null && sig.getName().equals(signatureName)) || 
                (signatureName == null && sig == null)) && 
                proto != null && proto.getName().equals(ipProtocolName) &&
                range != null && elem.getPortRange().getMinPort() == portMin &&
                elem.getPortRange().getMaxPort() == portMax) {
                //remove element
                
                ((Protocol)oldProt).getProtocolElements().remove(elem);
                return true;
            }
        }
        
        // No match leaves the protocol unchanged and returns false without recording a message.
        return false;
    }     

    /** Remove port based element from existing protocol
     * 
     * @param policy
     * @param protocolName
     * @param port
     * @param signatureName - (optional - must to pass null in order to ignore)
     * @param ipProtocolName
     * @return
     * @throws ItemNotFoundException
     */
    public static boolean removePortBasedProtocolElement(Policy policy, String protocolName,
                                                         long port,
                                                         String signatureName,
                                                         String ipProtocolName) throws ItemNotFoundException
{    
        // Recorded without any lookup; the sentence shows a single port.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Removed \"" + signatureName +
                                              "\" signature with port  "+ port +
                                              " \"" + " and ip protocol \"" + ipProtocolName +
                                              "\" from protocol \"" + protocolName + "\".");
            return true;
        }

        ProtocolList protocolList = policy.getProtocolList();
        List protocolItems = protocolList.getProtocols();

        // A missing protocol and a missing named signature both throw ItemNotFoundException, as in
        // the range overload.
        Object oldProt = protocolList.findByName(protocolName);
        if(oldProt == null)  //should fail
        {
            errorMessages.add("Protocol named " + protocolName + " does not exists");
            throw new ItemNotFoundException("Protocol named "+ protocolName + " does not exists"); 
        }
        

        if (signatureName != null)
        {
            SignatureList sigList = policy.getClassificationCfg().getSignatureList();
            if(sigList.findByName(signatureName) == null)  //should fail
            {
                errorMessages.add("Signature named " + signatureName + " does not exists");
                throw new ItemNotFoundException("Signature named "+ signatureName + " does not exists");
            }
        }
        
        // Removes at most one element and returns at once, so the loop's iterator is not used
        // after the list changes.
        for (Iterator i = ((Protocol)oldProt).getProtocolElements().iterator(); i.hasNext();) {
            ProtocolElement elem = (ProtocolElement)i.next();
            Signature sig = elem.getSignature();
            PortRange range = elem.getPortRange();
            IPProtocol proto = elem.getIpProtocol();
            
            // Only the minimum port is compared, so a range element whose lower bound equals port
            // also matches. Elements without a port range are skipped.
            if (((signatureName != null && sig != null && sig.getName().equals(signatureName)) || 
                (signatureName == null && sig == null)) && 
                proto.getName().equals(ipProtocolName) &&
                range != null && elem.getPortRange().getMinPort() == port) {
                //remove element
                
                ((Protocol)oldProt).getProtocolElements().remove(elem);
                return true;
            }
        }
        
        // False means no element matched; nothing was recorded in errorMessages.
        return false;
    }     
    
    /** Update signature of Protocol element
     * 
     * @param policy
     * @param protocolName
     * @param port
     * @param ipProtocolName
     * @param signatureName
     * @param  newSignatureName
     * @return
     * @throws ItemNotFoundException
     */
    public static boolean updateSignatureOnPortBasedProtocolElement(Policy policy, 
                                                         String protocolName,
                                                         long port,
                                                         String signatureName,
                                                         String ipProtocolName,
                                                         String newSignatureName) throws ItemNotFoundException
{    
        // Description mode returns true before the protocol or either signature is looked up.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Removed \"" + signatureName +
                                              "\" signature with port  "+ port +
                                              " \"" + " and ip protocol \"" + ipProtocolName +
                                              "\" from protocol \"" + protocolName + "\".");
            return true;
        }

        ProtocolList protocolList = policy.getProtocolList();
        List protocolItems = protocolList.getProtocols();

        Object oldProt = protocolList.findByName(protocolName);
        if(oldProt == null)  //should fail
        {
            errorMessages.add("Protocol named " + protocolName + " does not exists");
            throw new ItemNotFoundException("Protocol named "+ protocolName + " does not exists"); 
        }
        
        // Holds the replacement signature; it stays null when newSignatureName is null, which
        // clears the matching element's signature.
        NamedObject newSignature = null;
        if (signatureName != null && policy.getClassificationCfg().getSignatureList().findByName(signatureName) == null)  //should fail
        {
            errorMessages.add("Signature named " + signatureName + " does not exists");
            throw new ItemNotFoundException("Signature named "+ signatureName + " does not exists");
        }
        // The replacement must exist when named; the old name is checked just above, and both
        // checks run before any element is touched.
        if (newSignatureName != null) {
            newSignature = policy.getClassificationCfg().getSignatureList().findByName(newSignatureName);
            if (newSignature == null) //should fail
            {
                errorMessages.add("Signature named " + newSignatureName + " does not exists");
                throw new ItemNotFoundException("Signature named "+ newSignatureName + " does not exists");
            }
        }

        // Scans the protocol's elements in list order and stops at the first match.
        for (Iterator i = ((Protocol)oldProt).getProtocolElements().iterator(); i.hasNext();) {
            ProtocolElement elem = (ProtocolElement)i.next();
            Signature sig = elem.getSignature();
            PortRange range = elem.getPortRange();
            IPProtocol proto = elem.getIpProtocol();
            
            // A nonzero port is compared with the range's minimum only, and elements without a
            // range never match it; port 0 matches any element whatever its range, e.g. port 0
            // with signature X and IP protocol P updates the first element carrying X over P. The
            // element's IP protocol must be set.
            if (((signatureName != null && sig != null && sig.getName().equals(signatureName)) || 
                (signatureName == null && sig == null)) && 
                proto != null && proto.getName().equals(ipProtocolName) &&
                (range != null && elem.getPortRange().getMinPort() == port  || port == 0)) {
                //update the signature of the element
                elem.setSignature((Signature)newSignature);
                return true;
            }
        }
        
        // No match returns false and records nothing.
        return false;
    }     

    /** Update IPProtocol of Protocol element
     * 
     * @param policy
     * @param protocolName
     * @param port
     * @param signatureName
     * @param ipProtocolName
     * @param newIpProtocolName
     * @return
     * @throws ItemNotFoundException
     */
    public static boolean updateIPProtocolOnPortBasedProtocolElement(Policy policy, 
                                                         String protocolName,
                                                         long port,
                                                         String signatureName,
                                                         String ipProtocolName,
                                                         String newIpProtocolName) throws ItemNotFoundException
{    
        // Description mode returns before the protocol, signature or IP protocol is looked up.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Removed \"" + signatureName +
                                              "\" signature with port  "+ port +
                                              " \"" + " and ip protocol \"" + ipProtocolName +
                                              "\" from protocol \"" + protocolName + "\".");
            return true;
        }

        ProtocolList protocolList = policy.getProtocolList();
        List protocolItems = protocolList.getProtocols();

        Object oldProt = protocolList.findByName(protocolName);
        if(oldProt == null)  //should fail
        {
            errorMessages.add("Protocol named " + protocolName + " does not exists");
            throw new ItemNotFoundException("Protocol named "+ protocolName + " does not exists"); 
        }
        
        // Only a named signature is checked; null asks for elements without a signature.
        if (signatureName != null && policy.getClassificationCfg().getSignatureList().findByName(signatureName) == null)  //should fail
        {
            errorMessages.add("Signature named " + signatureName + " does not exists");
            throw new ItemNotFoundException("Signature named "+ signatureName + " does not exists");
        }
        // The replacement IP protocol, or null to clear the element's IP protocol when
        // newIpProtocolName is null.
        Object newIpProtocol = null;
        if (newIpProtocolName != null) {
            // IP protocols are looked up by name in the classification configuration's IP protocol
            // list; a miss records a message and throws ItemNotFoundException.
            newIpProtocol = policy.getClassificationCfg().getIpProtocolList().findByName(newIpProtocolName);
            if (newIpProtocol == null) //should fail
            {
                errorMessages.add("IPProtocol named " + newIpProtocolName + " does not exists");
                throw new ItemNotFoundException("IPProtocol named "+ newIpProtocolName + " does not exists");
            }
        }

        for (Iterator i = ((Protocol)oldProt).getProtocolElements().iterator(); i.hasNext();) {
            ProtocolElement elem = (ProtocolElement)i.next();
            Signature sig = elem.getSignature();
            PortRange range = elem.getPortRange();
            IPProtocol proto = elem.getIpProtocol();
            
            // Same rules as the signature update, except that a null ipProtocolName here matches
            // elements whose IP protocol is null.
            if (((signatureName != null && sig != null && sig.getName().equals(signatureName)) || 
                (signatureName == null && sig == null)) && 
                (proto != null && proto.getName().equals(ipProtocolName) || (ipProtocolName == null && proto == null)) &&
                (range != null && elem.getPortRange().getMinPort() == port  || port == 0)) {
                //update the IP protocol of the element
                elem.setIpProtocol((IPProtocol)newIpProtocol);
                return true;
            }
         }
        
        return false;
    }   
    
    /** Add a new service. Index is greater of 0 and lowest free value implicitly.*/
    public static boolean addService(Policy policy, String name) throws ApplyException, DuplicateItemException, ItemNotFoundException {
        // Description mode records the name without checking for a duplicate or choosing an index.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added service \"" + name + "\".");
            return true;
        }
        ServiceArray serviceList = policy.getServiceList();

        int takenIndex = -1;

        // The name is checked first, so a duplicate throws without scanning indices.
        if (!serviceList.contains(name)) {
            // Find first available index
            for(int i=1 ; i < Policy.MAX_SERVICES ; i++){
                // Index 0 is never used; the scan takes the lowest free index from 1 to
                // Policy.MAX_SERVICES - 1, e.g. with 1 and 2 used and 3 free it takes 3.
                if(!serviceList.isServiceIndexUsed(i)){
                    takenIndex = i;
                    break;
                }
            }   

            // -1 survives the scan only when every index in that range is used.
            if (takenIndex == -1) {
                errorMessages.add("Cannot add service - all service indices are taken");
                throw new IndexOutOfBoundsException("Cannot add service - all service indices are taken");
            }

            // The chosen index is free, so the -1 replace index is never consulted; the called
            // overload re-checks the name and repeats the description test, which is off here.
            addService(policy, name, takenIndex, -1);
        }
        else {
            // The duplicate is recorded and logged as well as thrown.
            errorMessages.add("Service by the name " + name + " exists" );
            logcat.error("Service by the name " + name + " exists");
            throw new DuplicateItemException("Service by the name " + name + " exists");
        }

        return true;
    }  
    
    /** Set service parent. Parent service must exists in policy.*/
    public static boolean setServiceParent(Policy policy, String name, String parentName) throws ItemNotFoundException {
        // Description mode records the link without checking either service.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Set parent of service \"" + name + "\" to \"" + parentName + "\".");
            return true;
        }
        ServiceArray serviceList = policy.getServiceList();

        // Both services must exist; each miss records a message and throws ItemNotFoundException.
        if (!serviceList.contains(name)) {
            //should fail
            errorMessages.add("Service " + name + " does not exists");
            throw new ItemNotFoundException("Service "+ name + " does not exists"); 
        }

        if (!serviceList.contains(parentName)) {
            //should fail
            errorMessages.add("Parent Service " + parentName + " does not exists");
            throw new ItemNotFoundException("Parent Service "+ parentName + " does not exists"); 
        }

        // The parent is linked by name through the service object, after both names were
        // confirmed.
        Service service = serviceList.getService(name);
        service.setParentServiceByName(parentName);
        return true;
    }  

    /**
     * Rename existing service. New name must be unique and must not be null.
     * 
     * @param policy
     * @param name
     * @param newName
     * 
     * @return
     * @throws DuplicateItemException 
     * @throws ItemNotFoundException 
     */
    public static boolean renameService(Policy policy, String name, String newName) throws ItemNotFoundException, DuplicateItemException {
        // Description mode skips both name checks.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Renamed service from \"" + name + "\" to \"" + newName + "\".");
            return true;
        }
        ServiceArray serviceList = policy.getServiceList();

        // A missing service throws, while a taken new name below only returns false.
        if (!serviceList.contains(name)) {
            errorMessages.add("No service named " + name );
            throw new ItemNotFoundException("No service named " + name);
        }
        // A taken new name, including the service's own current name, leaves the service unchanged
        // and returns false.
        if (serviceList.contains(newName)) {
            //keep as is, let the user know
            errorMessages.add("Service by the name " + newName + " exists" );
            logcat.error("Service by the name " + newName + " exists");
            return false;
        }
        // The service object keeps its index and elements; only its name changes.
        Service service = serviceList.getService(name);
        service.setName(newName);
        return true;
    }


    /**
     * Delete a DPI service , no longer referenced by services and protocols
     * 
     * @param policy
     * @param name
     * @return
     * @throws ItemNotFoundException 
     */
    public static boolean safeDeleteService(Policy policy, String name) throws ItemNotFoundException
    {
        // Description mode returns true without checking that the service exists.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Deleted service \"" + name + "\".");
            return true;
        }
        ServiceArray serviceList = policy.getServiceList();
        
        // Removal is left entirely to ServiceArray.remove; unlike the signature and protocol
        // deletes, no reference cleanup runs here.
        if (serviceList.contains(name)) {
            serviceList.remove(name);
            return true;
        }
        else
        {
            errorMessages.add("No service named " + name );
            logcat.error("No service named " + name);
            return false;
        }
    }
    
    /** Add a service named name at the given index. 
     * If the index is taken, the service holding it is moved to replaceIndex
     * (a negative replaceIndex disables the move).
     **/
    public static boolean addService(Policy policy, String name, int index, int replaceIndex)
        throws ApplyException, DuplicateItemException, ItemNotFoundException
    {
        // Description mode records the ID without checking name, index or replace index.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added service \"" + name + "\" (ID " + index + ").");
            return true;
        }
        ServiceArray serviceList = policy.getServiceList();

            // validate input
        if (serviceList.contains(name)) {
            // The name must be new; it is checked before the index, so a clash on both reports the
            // name.
            errorMessages.add("Service named " + name + " exists");
            throw new DuplicateItemException("Service named "+ name + " exists");
        }
        // A taken index is freed by moving its holder to replaceIndex, which must be non-negative
        // and free, otherwise DuplicateItemException. E.g. index 5 held by service A with
        // replaceIndex 40 free: A moves to 40 and the new service takes 5.
        if (serviceList.isServiceIndexUsed(index)) {
            if ((replaceIndex < 0) || serviceList.isServiceIndexUsed(replaceIndex)) {
                errorMessages.add("Service index " + index +
                                  " is taken and so is the replace index " + replaceIndex);
                throw new DuplicateItemException("Service index "+ index + 
                                                 " is taken and so is the replace index " + replaceIndex);
            }
            // The holder is identified by name and moved before the new service is created.
            String replacedName = serviceList.getAt(index).getName();
            serviceList.setServiceIndex(replacedName, replaceIndex);
        }
        
        // The service is added to the array first and then given its index by name.
        Service service = new Service(policy);
        service.setName(name);
        serviceList.add(service);
        // From here on the index belongs to the new service.
        serviceList.setServiceIndex(name, index);

        return true;
    }
    
    /** set service global (persistent) counter with specified value. */
    public static boolean setServiceGlobalCounter(Policy policy, String serviceName, int newCountValue)
            throws ApplyException, IllegalArgumentException,
                   ItemNotFoundException, FullCollectionException, DuplicateItemException
    {
        // Counter in the global accounting scope, set through setServiceCounter.
        return setServiceCounter(policy, AccountingScope.GLOBAL, serviceName, newCountValue);
    }

    /** set service per subscriber counter with specified value. */
    public static boolean setServiceSubscriberCounter(Policy policy, String serviceName, int newCountValue)
            throws ApplyException, IllegalArgumentException,
                   ItemNotFoundException, FullCollectionException, DuplicateItemException
    {
        // Counter in the per-subscriber accounting scope, set through setServiceCounter.
        return setServiceCounter(policy, AccountingScope.SUBSCRIBER, serviceName, newCountValue);
    }
    
    /**
     * No description-mode branch, so both counter setters act on the policy even in a dry run. A
     * missing service is signalled with IllegalArgumentException, not ItemNotFoundException.
     */
    private static boolean setServiceCounter(Policy policy, AccountingScope accountingScope, 
                                             String serviceName, int newCountValue)
            throws ApplyException, IllegalArgumentException,
                   ItemNotFoundException, FullCollectionException, DuplicateItemException
    {
        String scopeType = (accountingScope == AccountingScope.GLOBAL) ? "Global" : "Subscriber";
        ServiceArray serviceList = policy.getServiceList();
        if(!serviceList.contains(serviceName))
        {
            errorMessages.add("Service named " + serviceName + " does not exist");  
            throw new IllegalArgumentException("Service named "+ serviceName + " does not exist");
        }
        Service serviceObj = serviceList.getService(serviceName);
        
        // A counter is allocated in the scope before being moved to newCountValue; exceptions from
        // either call, such as FullCollectionException, propagate with nothing recorded.
        serviceObj.allocateCounter(accountingScope);
        serviceObj.moveCounter(accountingScope,newCountValue);
        return true;
    }

/**
 * Add a new service elements to list of services which include buddyProtocol
 * 
 * @param policy
 * @param newProtocolName
 * @param buddyProtocolName
 * @return 
 */
public static boolean addServiceElementsByBuddyProtocol(Policy policy, String newProtocolName, String buddyProtocolName)
        throws ApplyException, ItemNotFoundException, DuplicateItemException, IllegalArgumentException{
    
    // No description-mode branch, so this always edits the policy. For each element of a used
    // service that names the buddy protocol, it adds to that service a copy carrying the new
    // protocol and the element's flavor, zone and side.
    ProtocolList protocolList = policy.getProtocolList();
    List protocolItems = protocolList.getProtocols();
    int initSide;
    String flavorName = null;
    String zoneName = null;
    
    // Find buddy protocol object
    NamedObject namedBuddyProto= protocolList.findByName(buddyProtocolName);
    // Both protocols must exist; each miss records a message and throws ItemNotFoundException.
    if (namedBuddyProto == null) {  //should fail
            errorMessages.add("Protocol " + buddyProtocolName + " does not exists");
            throw new ItemNotFoundException("Protocol "+ buddyProtocolName + " does not exists"); 
    }

    // Find new protocol object
    NamedObject namedNewPoto= protocolList.findByName(newProtocolName);
    
    if (namedNewPoto == null) {  //should fail
            errorMessages.add("Protocol " + newProtocolName + " does not exists");
            throw new ItemNotFoundException("Protocol "+newProtocolName + " does not exists"); 
    }
    
    // The same Protocol object is set on every new element.
    Protocol newProto = ((Protocol)namedNewPoto);
    ClassificationFactory CLASSIFICATION = ClassificationFactory.eINSTANCE;
    // For all Services
    for(Iterator iter = policy.getServiceList().iterator(); iter.hasNext();)
    {
        // Null entries and services whose isUsed() is false are skipped.
        Service serv = (Service) iter.next();
        if(serv != null && serv.isUsed())
        {
            
            // New elements are collected here and added after this service's scan, since adding to
            // the element list while iterating it would disturb the iterator.
            List<ServiceElement> servElem = new ArrayList();
            ServiceElement newSE;
            // Get service elements list
            List serviceElements = serv.getServiceElements();
            
            // Each element naming the buddy protocol yields at most one new element.
            for(Iterator iter2 = serviceElements.iterator(); iter2.hasNext();)
            {
                ServiceElement elem = (ServiceElement) iter2.next();
                Protocol currentProt = elem.getProtocol();
                
                // Find the relevant service elements that contain the buddy protocol
                if (((currentProt != null && currentProt.getName().equals(buddyProtocolName)) || 
                        (currentProt == null && buddyProtocolName == null))) {
                      
                    //ServiceElement detected                    
                    try {
                    
                        // Turns the buddy element's side literal back into the integer code the
                        // finder takes; any side other than either or network becomes the
                        // subscriber code.
                        InitiatingSide initSideObject = elem.getInitiatingSide();
                        int initSideValue = initSideObject.getValue();
                        if (initSideValue == InitiatingSide.EITHER_SIDE_LITERAL.getValue()) {
                            initSide = SERVICE_ELEMENT_INITIATING_SIDE_BOTH;
                        }
                        else if (initSideValue == InitiatingSide.NETWORK_SIDE_LITERAL.getValue()) {
                            initSide = SERVICE_ELEMENT_INITIATING_SIDE_NETWORK;
                        }
                        else {
                            initSide = SERVICE_ELEMENT_INITIATING_SIDE_SUBSCRIBER;
                        }
                        // Reset for each element so names from an earlier element do not leak into
                        // this one; a null flavor or zone is passed on as a null name.
                        flavorName = null;
                        zoneName = null;
                        if (elem.getFlavor() != null) flavorName = elem.getFlavor().getName();
                        if (elem.getZone() != null) zoneName = elem.getZone().getName();
    
                        //Some Service Element is detected
                        Service serviceObj = findServiceByServiceElements(policy, newProtocolName, flavorName, zoneName, initSide);
                        // Reaching this line means some used service already holds an element with
                        // the new protocol and this element's flavor, zone and side, so the call
                        // ends with DuplicateItemException. Elements prepared for services scanned
                        // earlier were already added, because additions happen per service.
                        errorMessages.add("The service element with the following parameters is already exists at service " + serviceObj.getName() + ".protocol: " + newProtocolName + " flavor: " + flavorName + " zone: " + zoneName + " init side: " + initSide);
                        logcat.error("The service element is already exists at service " + serviceObj.getName() + ".protocol: " + newProtocolName + " flavor: " + flavorName + " zone: " + zoneName + " init side: " + initSide);
                        throw new DuplicateItemException("The service element is already exists at service " + serviceObj.getName() + ".protocol: " + newProtocolName + " flavor: " + flavorName + " zone: " + zoneName + " init side: " + initSide);   
                    
                    }
                    
                    catch (ItemNotFoundException ex) {
                        //detect the service element with new protocol
                        errorMessages.remove(errorMessages.size() - 1);
                        // The normal path: no twin exists, so the finder's message has been popped
                        // and a copy is prepared that shares the buddy element's flavor, side and
                        // zone but names the new protocol.
                        newSE = CLASSIFICATION.createServiceElement();
                        newSE.setProtocol(newProto);
                        newSE.setFlavor(elem.getFlavor());
                        newSE.setInitiatingSide(elem.getInitiatingSide());
                        newSE.setZone(elem.getZone());
                        servElem.add(newSE);
                    }
            
                }
                                    
            }
            // Add new service elements
            for (int i=0; i<servElem.size(); i++){
                // Appends the new elements after the existing ones of the same service.
                serviceElements.add(servElem.get(i));
            }

        }    
    }
    
    // True even when no service used the buddy protocol and nothing was added.
    return true;
}

/**
 * Add a new service elements to list of services which include buddyProtocol
 * 
 * @param policy
 * @param newProtocolName
 * @param newFlavorName
 * @param newZoneName
 * @param newInitiatingSide
 * @param buddyProtocolName
 * @param buddyFlavorName
 * @param buddyZoneName
 * @param buddyInitiatingSide
 * @return 
 */
public static boolean addServiceElementsByBuddyProtocol(Policy policy, String newProtocolName, String newFlavorName,
        String newZoneName, int newInitiatingSide, String buddyProtocolName, String buddyFlavorName, 
        String buddyZoneName, int buddyInitiatingSide) throws ApplyException, ItemNotFoundException, DuplicateItemException{
    
    // No description-mode branch. The buddy element is found by all four of its fields, and the
    // new element goes into the service that owns it.
    Service serviceObj;
    
    Service serviceBuddyObj;
    ServiceElement serviceElementObj;
    
    // A hit means the new element already exists, so DuplicateItemException is thrown; it escapes
    // the try because only ItemNotFoundException is caught.
    try{
    // Find new service element
    serviceObj = findServiceByServiceElements(policy, newProtocolName, newFlavorName, 
            newZoneName, newInitiatingSide); 
    
    errorMessages.add("The service element with the following parameters is already exists at service " + serviceObj.getName() + ".protocol: " + newProtocolName + " flavor: " + newFlavorName + " zone: " + newZoneName + " init side: " + newInitiatingSide);
    logcat.error("The service element is already exists at service " + serviceObj.getName() + ".protocol: " + newProtocolName + " flavor: " + newFlavorName + " zone: " + newZoneName + " init side: " + newInitiatingSide);
    throw new DuplicateItemException("The service element is already exists at service " + serviceObj.getName() + ".protocol: " + newProtocolName + " flavor: " + newFlavorName + " zone: " + newZoneName + " init side: " + newInitiatingSide);   
    }
    catch (ItemNotFoundException ex){
        
        // Pops the not-found message the probe recorded, since a miss is the expected outcome.
        errorMessages.remove(errorMessages.size() - 1); 
    
    }
    
    // Find buddy service element
    serviceBuddyObj = findServiceByServiceElements(policy, buddyProtocolName, buddyFlavorName,
            buddyZoneName, buddyInitiatingSide);
    
    // Add new service element
    serviceElementObj = ClassificationFactory.eINSTANCE.createServiceElement();
     
    // The new element is attached before its fields are set. If the buddy lookup above fails,
    // ItemNotFoundException propagates with its message left in errorMessages.
    serviceBuddyObj.getServiceElements().add(serviceElementObj);
            
    // Field setting is guarded so that a failure can undo the attach.
    try {
        // Set fields
        setFieldsOfServiceElement(policy, serviceElementObj, newProtocolName, newFlavorName, 
                newZoneName, newInitiatingSide);
    }
    
    catch (Exception e) {
        // Any failure, such as an unknown flavor, protocol, zone or side code, detaches the
        // element again and returns false; the failure's message stays in errorMessages.
        serviceBuddyObj.getServiceElements().remove(serviceElementObj);
        return false;      
    }   
    
    // True once the element is attached with all four fields set.
    return true;
}

/**
 * Edit service element
 * 
 * @param policy
 * @param oldProtocolName
 * @param oldFlavorName
 * @param oldZoneName
 * @param oldInitiatingSide
 * @param newProtocolName
 * @param newFlavorName
 * @param newZoneName
 * @param newInitiatingSide
 * @param buddyProtocolName
 * @param buddyFlavorName
 * @param buddyZoneName
 * @param buddyInitiatingSide
 * @return 
 */
public static boolean editServiceElementsByBuddyProtocol(Policy policy, String oldProtocolName, String oldFlavorName,
        String oldZoneName, int oldInitiatingSide, String newProtocolName, String newFlavorName, 
        String newZoneName, int newInitiatingSide,String buddyProtocolName, String buddyFlavorName,
        String buddyZoneName, int buddyInitiatingSide) 
        throws ApplyException, ItemNotFoundException, DuplicateItemException{
    
    // No description-mode branch. Edits in place when an element with the old fields exists in any
    // used service; otherwise falls back to adding a new element beside the buddy element.
    try {
        // Edit service element
        editServiceElement(policy, oldProtocolName, oldFlavorName, oldZoneName, oldInitiatingSide, 
                newProtocolName, newFlavorName, newZoneName, newInitiatingSide);
        
    }
    
    catch (ItemNotFoundException e) {
       
        // The not-found message is popped before the add, whose result becomes this method's
        // result; an IllegalArgumentException from the edit is not caught and propagates.
        errorMessages.remove(errorMessages.size() - 1);
       // Add new service element
       return addServiceElementsByBuddyProtocol(policy, newProtocolName, newFlavorName,
               newZoneName, newInitiatingSide, buddyProtocolName, 
               buddyFlavorName, buddyZoneName, buddyInitiatingSide);
                 
    }
    
    return true;    
}

/**
 * Find Services by services elements
 * 
 * @param policy
 * @param protocolName
 * @param flavorName
 * @param zoneName
 * @param initiatingSide
 * @return current Service
 * @throws ApplyException
 * @throws ItemNotFoundException 
 */
public static Service findServiceByServiceElements(Policy policy, String protocolName, 
        String flavorName, String zoneName, int initiatingSide) 
        throws ApplyException, ItemNotFoundException, IllegalArgumentException{
    
    // Returns the first used service, in service list order, holding an element whose protocol,
    // flavor and zone names and side all match; null names match only null fields.
    ArrayList<Service> sameServElem;
    
    // Find list of services that contain the same service elements
    for(Iterator iter1 = policy.getServiceList().iterator(); iter1.hasNext();)
        {        
            // Null entries and services whose isUsed() is false are skipped.
            Service serv = (Service) iter1.next();
            if(serv != null && serv.isUsed())
            {
                sameServElem = new ArrayList<Service>();
                // Get service elements list
                List serviceElements1 = serv.getServiceElements();
                
                // Detect relative services
                for(Iterator iter2 = serviceElements1.iterator(); iter2.hasNext();)
                {
                    ServiceElement elem1 = (ServiceElement) iter2.next();
                    Protocol proto1 = elem1.getProtocol();
                    Flavor flavor1 = elem1.getFlavor();
                    Zone zone1 = elem1.getZone();
                    boolean initSide1=true;
                // The side code is checked per element inside the loop, so an unknown code throws
                // IllegalArgumentException only when some used service has an element; otherwise
                // the method ends with ItemNotFoundException.
                int initSideValue1 = elem1.getInitiatingSide().getValue();
                switch(initiatingSide){
                    case SERVICE_ELEMENT_INITIATING_SIDE_BOTH:
                        if(!(initSideValue1 == InitiatingSide.EITHER_SIDE_LITERAL.getValue()))
                            initSide1=false;
                        break;
                    case SERVICE_ELEMENT_INITIATING_SIDE_NETWORK:
                        if(!(initSideValue1 == InitiatingSide.NETWORK_SIDE_LITERAL.getValue()))
                            initSide1=false;
                        break;
                    case SERVICE_ELEMENT_INITIATING_SIDE_SUBSCRIBER:
                        if(!(initSideValue1 == InitiatingSide.SUBSCRIBER_SIDE_LITERAL.getValue()))
                            initSide1=false;
                        break;
                    // The unknown-code message is recorded before the throw, like the not-found
                    // message.
                    default:
                        errorMessages.add("Initiating side type " + initiatingSide + " is unknown");
                        throw new IllegalArgumentException("Initiating side type " + initiatingSide + " is unknown");
                }
                    
                    // Names are compared with equals; e.g. protocolName null with flavorName F
                    // finds only an element with no protocol and flavor F. The first match wins,
                    // so if two services hold matching elements the one listed first is returned.
                    if (((proto1 == null && protocolName == null) ||(proto1 != null && proto1.getName().equals(protocolName))) && 
                                ((flavor1 == null && flavorName == null) || (flavor1 != null && flavor1.getName().equals(flavorName))) && 
                                ((zone1 == null && zoneName == null) ||	(zone1 != null && zone1.getName().equals(zoneName))) && 
                                (initSide1==true)) {

                       return serv; 
                    }              
                }

            }    
        }
    
    // Probing callers pop this message after catching the exception.
    errorMessages.add("Service with the following service element was not found. protocol: " + protocolName + " flavor: " + flavorName + " zone: " + zoneName + " init side: " + initiatingSide);
    throw new ItemNotFoundException("Service with the following service element was not found. protocol: " + protocolName + " flavor: " + flavorName + " zone: " + zoneName + " init side: " + initiatingSide);
}

/**
 * Find Services elements by services elements
 * 
 * @param policy
 * @param protocolName
 * @param flavorName
 * @param zoneName
 * @param initiatingSide
 * @return current Service
 * @throws ApplyException
 * @throws ItemNotFoundException 
 */
public static ServiceElement findServiceElementByServiceElements(Policy policy, String protocolName, 
        String flavorName, String zoneName, int initiatingSide) 
        throws ApplyException, ItemNotFoundException{
    
    // Same search as findServiceByServiceElements but returns the matching element instead of its
    // service; both walk the same lists in the same order, so for the same arguments they land on
    // the same element.
    ArrayList<Service> sameServElem;
    
    // Find list of services that contain the same service elements
    for(Iterator iter1 = policy.getServiceList().iterator(); iter1.hasNext();)
        {        
            Service serv = (Service) iter1.next();
            if(serv != null && serv.isUsed())
            {
                sameServElem = new ArrayList<Service>();
                // Get service elements list
                List serviceElements1 = serv.getServiceElements();
                
                // Detect relative services
                for(Iterator iter2 = serviceElements1.iterator(); iter2.hasNext();)
                {
                    ServiceElement elem1 = (ServiceElement) iter2.next();
                    Protocol proto1 = elem1.getProtocol();
                    Flavor flavor1 = elem1.getFlavor();
                    Zone zone1 = elem1.getZone();
                    boolean initSide1=true;
                // The side check works as in the service finder, including the case where an
                // unknown code throws.
                int initSideValue1 = elem1.getInitiatingSide().getValue();
                switch(initiatingSide){
                    case SERVICE_ELEMENT_INITIATING_SIDE_BOTH:
                        if(!(initSideValue1 == InitiatingSide.EITHER_SIDE_LITERAL.getValue()))
                            initSide1=false;
                        break;
                    case SERVICE_ELEMENT_INITIATING_SIDE_NETWORK:
                        if(!(initSideValue1 == InitiatingSide.NETWORK_SIDE_LITERAL.getValue()))
                            initSide1=false;
                        break;
                    case SERVICE_ELEMENT_INITIATING_SIDE_SUBSCRIBER:
                        if(!(initSideValue1 == InitiatingSide.SUBSCRIBER_SIDE_LITERAL.getValue()))
                            initSide1=false;
                        break;
                    default:
                        errorMessages.add("Initiating side type " + initiatingSide + " is unknown");
                        throw new IllegalArgumentException("Initiating side type " + initiatingSide + " is unknown");
                }
                    
                    // Same matching rule as the service finder.
                    if (((proto1 == null && protocolName == null) ||(proto1 != null && proto1.getName().equals(protocolName))) && 
                                ((flavor1 == null && flavorName == null) || (flavor1 != null && flavor1.getName().equals(flavorName))) && 
                                ((zone1 == null && zoneName == null) ||	(zone1 != null && zone1.getName().equals(zoneName))) && 
                                (initSide1==true)) {

                       return elem1; 
                    }              
                }

            }    
        }
    
    // Callers such as editServiceElementsByBuddyProtocol pop this message when a miss is expected.
    errorMessages.add("Service Element with the following parameters was not found. protocol: " + protocolName + " flavor: " + flavorName + " zone: " + zoneName + " init side: " + initiatingSide);
    throw new ItemNotFoundException("Service Element with the following parameters was not found. protocol: " + protocolName + " flavor: " + flavorName + " zone: " + zoneName + " init side: " + initiatingSide);
}

    /** Add a service element to a service, creating the service if it does not exist. */
     public static boolean addServiceElement(Policy policy, String serviceName, String protocolName, 
             String flavorName, String zoneName, int initiatingSide) 
             throws ItemNotFoundException, 
                                                                     IndexOutOfBoundsException,
                                                                     ApplyException,DuplicateItemException,
                                                                     IllegalArgumentException {
            
         // Description mode records the element without checking the names or creating the
         // service.
         if (descriptionOnly)
         {
             upgradeDescription.addDescription("Added service element with protocol \"" + protocolName +
                                               "\" to service \"" + serviceName + "\".");
             return true;
         }

         ServiceArray serviceList = policy.getServiceList();
         ServiceElement serviceElement = ClassificationFactory.eINSTANCE.createServiceElement();

         // Set all the fields, before the service is created or the element attached, so an
         // unknown name or an invalid side throws with the policy unchanged
         setFieldsOfServiceElement(policy, serviceElement, protocolName, flavorName, zoneName, initiatingSide);

         // A missing service is created at the lowest free index from 1 upward, as
         // addService(policy, name) does.
         if (!serviceList.contains(serviceName)) {
             //If the service was not found , automatic add the service to list
             int takenIndex = -1;

             // Find first available index
             for(int i=1 ; i < Policy.MAX_SERVICES ; i++){
                 // Stops at the first unused index.
                 if(!serviceList.isServiceIndexUsed(i)){
                     takenIndex = i;
                     break;
                 }
             }   

             // If there is not available index -> return new IndexOutOfBoundsException
             if (takenIndex == -1) {
                 // Every index is used, so the element is dropped and the policy is unchanged.
                 errorMessages.add("Cannot add service - all service indices are taken");
                 throw new IndexOutOfBoundsException("Cannot add service - all service indices are taken");
             }

             // The index is free, so the -1 replace index is never used; descriptionOnly is
             // already known to be false, so the service is really created.
             addService(policy, serviceName, takenIndex, -1);
         }

         // The service exists now, either found or just created.
         Service service = serviceList.getService(serviceName);
         List serviceElements = service.getServiceElements();
         
         // Appended without checking for an identical element already in the service.
         serviceElements.add(serviceElement);

         return true;
     }  
    
    
    /**
     * No description-mode branch. Overwrites the four fields of the first element that matches the
     * old ones, in any used service; a miss throws ItemNotFoundException with its message
     * recorded.
     */
    public static boolean editServiceElement(Policy policy, String oldProtocolName, String oldFlavorName, String oldZoneName, 
            int oldInitSide, String newProtocolName,String newFlavorName, 
            String newZoneName, int newInitSide) 
            throws ItemNotFoundException, IndexOutOfBoundsException, 
            ApplyException, IllegalArgumentException {
        // Get service element
        ServiceElement serviceElementTemp = findServiceElementByServiceElements(policy, oldProtocolName, 
            oldFlavorName, oldZoneName, oldInitSide);
        
        // Edit all the fields
        setFieldsOfServiceElement(policy, serviceElementTemp, newProtocolName, newFlavorName, newZoneName, newInitSide);
        
        // True once every field has been set; a failing field throws instead.
        return true;
    }
    
    /**
     * Set field to service element
     * 
     * @param serviceElement
     * @param protocolName
     * @param flavorName
     * @param zoneName
     * @param initiatingSide
     * @throws ItemNotFoundException
     * @throws IllegalArgumentException 
     */
      public static void setFieldsOfServiceElement (Policy policy, ServiceElement serviceElement, 
      String protocolName, String flavorName, String zoneName, int initiatingSide
      ) throws ItemNotFoundException, IllegalArgumentException{
          
         // Set Flavor object to new Service Element
         Flavor flavors = null;
         // Fields are written in the order flavor, protocol, zone, side, each as soon as it is
         // validated, so a bad later field throws after earlier ones have changed on the element.
         // Unknown names throw IllegalArgumentException, not ItemNotFoundException.
         if (flavorName != null) {
             
             // Flavor lookup by name in the configuration's flavor list; a miss records a message
             // before throwing.
             flavors = (Flavor)policy.getClassificationCfg().getFlavorList().findByName(flavorName);
             
             if (flavors == null) {  //should fail
                 errorMessages.add("Flavor " + flavorName + " does not exist");
                 throw new IllegalArgumentException("Flavor "+ flavorName + " does not exist"); 
             }
             serviceElement.setFlavor(flavors);
         }
         else {
                 // A null name clears the field rather than keeping the old value, which matters
                 // when editing an existing element.
                 serviceElement.setFlavor(null);
         }
         // Set protocol object to new Service Element
         Protocol protocol = null;
         // The protocol comes from the configuration's protocol list; a null name clears it.
         if (protocolName!= null) {
             protocol = policy.getClassificationCfg().getProtocolList().findByName(protocolName);
              
             if (protocol == null) {  // should fail
                 errorMessages.add("Protocol " + protocolName + " does not exist");
                 throw new IllegalArgumentException("Protocol "+ protocolName + " does not exist"); 
             }
             serviceElement.setProtocol(protocol);
         }
         else { 
            serviceElement.setProtocol(null);
         }
         // Set Zone object to new Service Element
         Zone zone = null;
         // Zones come from the configuration's zone list; a null name clears the zone.
         if (zoneName!= null) {
             zone = (Zone)policy.getClassificationCfg().getZoneList().findByName(zoneName);
              
             if (zone == null) {  // should fail
                 errorMessages.add("Zone " + zoneName + " does not exist");
                 throw new IllegalArgumentException("Zone "+ zoneName + " does not exist"); 
             }
             serviceElement.setZone(zone);
         }
         else {
                      serviceElement.setZone(null);
         }
         // Set initialize side enum object to new Service Element
         switch(initiatingSide){
             // Maps each caller code to its InitiatingSide literal; the finders compare against
             // the same literals.
             case SERVICE_ELEMENT_INITIATING_SIDE_BOTH:
                  serviceElement.setInitiatingSide(InitiatingSide.EITHER_SIDE_LITERAL);
                  break;
             case SERVICE_ELEMENT_INITIATING_SIDE_NETWORK:
                  serviceElement.setInitiatingSide(InitiatingSide.NETWORK_SIDE_LITERAL);
                  break;
             case SERVICE_ELEMENT_INITIATING_SIDE_SUBSCRIBER:
                  serviceElement.setInitiatingSide(InitiatingSide.SUBSCRIBER_SIDE_LITERAL);
                  break;
             // An unknown code throws after the other three fields are already set.
             default:
                 errorMessages.add("Initiating side type " + initiatingSide + " is unknown");
                 throw new IllegalArgumentException("Initiating side type " + initiatingSide + " is unknown");
         }
      }
      
    public static boolean removeServiceElement(Policy policy, String serviceName, String protocolName, String flavorName, 
            String zoneName, int initiatingSide) 
            throws ItemNotFoundException,
            IndexOutOfBoundsException, ApplyException, IllegalArgumentException{
        
        // No description-mode branch. Removes the first element of the named service that matches
        // all four fields.
        ServiceArray serviceList = policy.getServiceList();

        // An unknown service throws, while an absent element below only returns false.
        if (!serviceList.contains(serviceName)) {
            errorMessages.add("Service " + serviceName + " does not exist");
            throw new ItemNotFoundException("Service "+ serviceName + " does not exist"); 
        }

        Service servObj = serviceList.getService(serviceName);
        // Works on the service's live element list, so removal takes effect in the policy.
        List serviceElements = servObj.getServiceElements();
        Iterator iter = serviceElements.iterator();
        while (iter.hasNext()) {
                ServiceElement servElem = (ServiceElement)iter.next();
                Protocol currProt = servElem.getProtocol();
                Flavor currFlavor = servElem.getFlavor();
                Zone currZone = servElem.getZone();
                
                //scan service elements for the specified service element
                if ((currProt == null && protocolName == null || (currProt != null && currProt.getName().equals(protocolName))) &&
                    (currFlavor == null && flavorName == null || (currFlavor != null && currFlavor.getName().equals(flavorName))) &&
                    (currZone == null && zoneName == null || (currZone != null && currZone.getName().equals(zoneName)))) {
                        // The side is checked only after protocol, flavor and zone match, so an
                        // unknown side code throws only when such an element exists.
                        boolean initSide1=true;
                        int initSideValue1 = servElem.getInitiatingSide().getValue();
                        switch(initiatingSide){
                            case SERVICE_ELEMENT_INITIATING_SIDE_BOTH:
			            if(!(initSideValue1 == InitiatingSide.EITHER_SIDE_LITERAL.getValue()))
                                        initSide1=false;
			            break;
			        case SERVICE_ELEMENT_INITIATING_SIDE_NETWORK:
			            if(!(initSideValue1 == InitiatingSide.NETWORK_SIDE_LITERAL.getValue()))
			                initSide1=false;
			            break;
			        case SERVICE_ELEMENT_INITIATING_SIDE_SUBSCRIBER:
			            if(!(initSideValue1 == InitiatingSide.SUBSCRIBER_SIDE_LITERAL.getValue()))
			                initSide1=false;
			            break;
			        default:
                                    errorMessages.add("Initiating side type " + initiatingSide + " is unknown");
                                    throw new IllegalArgumentException("Initiating side type " + initiatingSide + " is unknown");
                        }
                                
                        // The remove follows this match and the method returns, so the iterator is
                        // not advanced after the change.
                        if (initSide1 == true) {
                            //remove the service element
                            return serviceElements.remove(servElem);
                        }
                }
        }
       // A miss is logged as a warning and not added to errorMessages.
       logcat.warn("Service element with the given fields does not exist");
       return false;
            
    }
    
    public static boolean removeServiceElement(Policy policy, 
        String protocolName, String flavorName, String zoneName, int initiatingSide) 
        throws ItemNotFoundException,
        IndexOutOfBoundsException, ApplyException, IllegalArgumentException{
        
        // Finds the element and its owning service with the same search, so the element belongs to
        // the service returned and no service name is needed.
        try
        {
            // Get service element object
            ServiceElement serviceElementObj = findServiceElementByServiceElements(policy, protocolName, flavorName, zoneName, initiatingSide);
            // Get service object
            Service serviceObj = findServiceByServiceElements(policy, protocolName, flavorName, zoneName, initiatingSide);
            
            // Returns the list's remove result, true when the element was still in that service.
            return serviceObj.getServiceElements().remove(serviceElementObj);
        }
        
        catch (Exception ex){
            // Both finders record a message before throwing; this drops that entry and turns the
            // failure, an unknown side code included, into false.
            errorMessages.remove(errorMessages.size() - 1);
            logcat.warn("Service element with the given fields does not exist");
            return false;  
        }
    
    }


    /**
     * Picks a free flavor index and delegates; the indexed overloads handle placement and item
     * creation.
     */
    public static boolean addFlavor(Policy policy, String flavorName, int flavorType, Object[] params)
                                             throws IndexOutOfBoundsException,
                                                    ApplyException,
                                                    DuplicateItemException,
                                                    IllegalArgumentException
    {
        // When the system topological mode is 1, every public flavor method here returns false, or
        // null for getFlavor, before description mode is checked and without recording anything.
        int systemTopoMode = policy.getPolicySettings().getSystemTopologicalMode();
        
        if (systemTopoMode == 1)
        {
            return false;
        }
        
        if (descriptionOnly)
        {
            // The type name is resolved even in description mode, so an unknown type code throws
            // IllegalArgumentException in a dry run too.
            String flavorTypeName = convertTypeToString(flavorType);
            
            upgradeDescription.addDescription("Added flavor \"" + flavorName + "\" with type \"" + flavorTypeName + "\".");
            return true;
        }
            // The live flavor list of the classification configuration.
            List flavors = policy.getClassificationCfg().getFlavorList().getFlavors();

            int takenIndex = -1;
            
            // candidate indices; the taken ones are removed below
            HashMap indexMap = createIndexMap(MAX_FLAVORS_FLAVORS);
            
            // Every used index is struck from the 1..999 candidates.
            for(Iterator i = flavors.iterator(); i.hasNext();)
            {
                Flavor f = (Flavor) i.next();
           
                int ind = f.getIndex();
                
                indexMap.remove(new Integer(ind));
            }
            
            // Empty only when all 999 candidates are used.
            if(indexMap.isEmpty())
            {
                errorMessages.add("No flavor index available");
                throw new IndexOutOfBoundsException("No flavor index available");
            }

            // Takes the first value the HashMap's values iterator yields as the new flavor's
            // index.
            Collection values = indexMap.values();
            Iterator it = values.iterator();
            int freeFlavorIndex = ((Integer)it.next()).intValue();
            
            
            // That index is free, so the next overload finds it untaken and passes -1 as the
            // replace index, which then plays no part.
            return addFlavor(policy, flavorName, flavorType, freeFlavorIndex, params);
    }
  
    
    
    /** Add a flavor at index, recover if taken. */
    public static boolean addFlavor(Policy policy, String flavorName, int flavorType, int index,
                                    Object[] params)
                                             throws IndexOutOfBoundsException,
                                                    ApplyException,
                                                    DuplicateItemException,
                                                    IllegalArgumentException
    {
        // Places the flavor at the given index; if it is taken, its current holder is moved to a
        // free index chosen here.
        int systemTopoMode = policy.getPolicySettings().getSystemTopologicalMode();
        
        if (systemTopoMode == 1)
        {
            return false;
        }
        
        if (descriptionOnly)
        {
            // The sentence shows the numeric type code rather than its display name, and the code
            // is not checked here.
            upgradeDescription.addDescription("Added flavor \"" + flavorName +
                                              "\" with type \"" + flavorType +
                                              "\" and index \"" + index +
                                              "\".");
            return true;
        }
            // The live flavor list, scanned once below.
            List flavors = policy.getClassificationCfg().getFlavorList().getFlavors();
            boolean  taken = false;

            // candidate replace indices; the taken ones are removed below
            HashMap indexMap = createIndexMap(MAX_FLAVORS_FLAVORS);
            // make sure the index is not taken
            for(Iterator i = flavors.iterator(); i.hasNext();)
            {
                Flavor f = (Flavor) i.next();
           
                int ind = f.getIndex();

                indexMap.remove(new Integer(ind));

                // The same pass strikes used indices from the candidates and notes whether the
                // wanted index is held.
                if(ind == index)
                    taken = true;  
            }
            
            int replaceIndex = -1;
            // A replace index is drawn only when needed; otherwise -1 is passed, and the next
            // overload ignores it because no flavor holds the index.
            if(taken)
            {
                if(indexMap.isEmpty())
                {
                    errorMessages.add("No flavor index available");
                    throw new IndexOutOfBoundsException("No flavor index available");
                }
                Collection values = indexMap.values();
                Iterator it = values.iterator();
                replaceIndex = ((Integer)it.next()).intValue();
           }
            
            // E.g. index 7 held and 12 the first free candidate: the holder of 7 will move to 12
            // and the new flavor takes 7.
            return addFlavor(policy, flavorName, flavorType, index, replaceIndex,
                                    params);
    }
    
    /**
     * Add a flavor at index, recover using replaceIndex 
     * if taken then params is a list of flavor items of given flavor type
     * 
     * @param policy
     * @param flavorName
     * @param flavorType
     * @param index
     * @param replaceIndex
     * @param params
     * 
     * @return
     */
    public static boolean addFlavor(Policy policy, String flavorName, int flavorType, 
                                    int index, int replaceIndex, Object[] params)
                                        throws ApplyException,
                                               DuplicateItemException,
                                               IllegalArgumentException
    {
        // Low-level add: index and replaceIndex are used as given, and params supply the first
        // item for the flavor's type.
        int systemTopoMode = policy.getPolicySettings().getSystemTopologicalMode();
        
        if (systemTopoMode == 1)
        {
            return false;
        }
       
            if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added flavor \"" + flavorName +
                                              "\" with type \"" + flavorType +
                                              "\".");
            return true;
        }
        
        // Nothing changes until the loop has finished, so a name clash found anywhere leaves the
        // list as it was.
        List flavors = policy.getClassificationCfg().getFlavorList().getFlavors();
        Flavor flavor = null;
        boolean flavorReplaced = false;

        // make sure the index is not taken
        for(Iterator i = flavors.iterator(); i.hasNext();)
        {
            Flavor f = (Flavor) i.next();
           
            // Names must be unique across all flavors, whatever their index.
            if (f.getName().equals(flavorName))
            {
                errorMessages.add("Flavor " + f.getName() + " already exists");                
                throw new DuplicateItemException("Flavor " + f.getName() + " already exists");
            }
            
            int ind = f.getIndex();

            // Remembers the flavor currently holding the wanted index.
            if (index == ind)
            {
                flavor = f;
            }
            
            // Notes whether replaceIndex is held, in which case the holder cannot move there.
            if (replaceIndex == ind)
            {
                flavorReplaced = true;
            }
        }
        
        // With index 7 held and replaceIndex 12 free, the holder becomes 12 and the new flavor
        // takes 7; with 12 also held, DuplicateItemException leaves everything unchanged.
        if(flavor != null)
        {
            // replace flavor
            if(flavorReplaced)
            {
                //take it at replaceIndex if possible
                errorMessages.add("Replace Index "+ replaceIndex +" is taken");
                throw new DuplicateItemException("Replace Index "+ replaceIndex +" is taken");
            }
            
            // Moving the holder frees the index for the new flavor created just below.
            flavor.setIndex(replaceIndex);
        }
        
        // create empty flavor of flavorType
        Flavor newFlavor = createFlavor(flavorName,flavorType,index, flavors);
        // add and populate with flavor items
        createFlavorItem(newFlavor, params);

        return true;
    }
    
    /**
     * Maps the caller's type code to a FlavorType literal, creates the flavor through the
     * classification factory, names and indexes it, and appends it to the given list.
     */
    private static Flavor createFlavor(String name, int flavorType, int index,  List flavors)
        throws IndexOutOfBoundsException, ApplyException, DuplicateItemException, IllegalArgumentException
    {
        ClassificationFactory CLASSIFICATION = ClassificationFactory.eINSTANCE;    
        Flavor newFlavor = null;
    	
        // An unknown code reaches default and throws before anything is created or added.
        switch(flavorType) {
    	case HTTP_COMPOSITE_FLAVOR_TYPE:
            newFlavor = CLASSIFICATION.createFlavor(FlavorType.HTTP_COMPOSITE_LITERAL);
            break;
    	case HTTP_USER_AGENT_FLAVOR_TYPE:
            newFlavor = CLASSIFICATION.createFlavor(FlavorType.HTTP_USER_AGENT_LITERAL);
            break;
    	case HTTP_URL_FLAVOR_TYPE:
            newFlavor = CLASSIFICATION.createFlavor(FlavorType.HTTP_URL_LITERAL);
            break;
    	case HTTP_COOKIE_FLAVOR_TYPE:
            newFlavor = CLASSIFICATION.createFlavor(FlavorType.HTTP_COOKIE_LITERAL);
            break;
    	case HTTP_REFERER_FLAVOR_TYPE:
            newFlavor = CLASSIFICATION.createFlavor(FlavorType.HTTP_REFERER_LITERAL);
            break;
    	case HTTP_CONTENT_CATEGORY_FLAVOR_TYPE:
            newFlavor = CLASSIFICATION.createFlavor(FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);
            break;
    	case RTSP_COMPOSITE_FLAVOR_TYPE:
            newFlavor = CLASSIFICATION.createFlavor(FlavorType.RTSP_COMPOSITE_LITERAL);
            break;
    	case RTSP_USER_AGENT_FLAVOR_TYPE:
            newFlavor = CLASSIFICATION.createFlavor(FlavorType.RTSP_USER_AGENT_LITERAL);
            break;
    	case RTSP_HOST_NAME_FLAVOR_TYPE:
            newFlavor = CLASSIFICATION.createFlavor(FlavorType.RTSP_HOST_NAME_LITERAL);
            break;
    	case SIP_COMPOSITE_FLAVOR_TYPE:
            newFlavor = CLASSIFICATION.createFlavor(FlavorType.SIP_COMPOSITE_LITERAL);
            break;
    	case SIP_SOURCE_DOMAIN_FLAVOR_TYPE:
            newFlavor = CLASSIFICATION.createFlavor(FlavorType.SIP_SOURCE_DOMAIN_LITERAL);
            break;
    	case SIP_DESTINATION_DOMAIN_FLAVOR_TYPE:
            newFlavor =CLASSIFICATION.createFlavor(FlavorType.SIP_DESTINATION_DOMAIN_LITERAL);
            break;
    	case SMTP_COMPOSITE_FLAVOR_TYPE:
            newFlavor = CLASSIFICATION.createFlavor(FlavorType.SMTP_COMPOSITE_LITERAL);
            break;
    	case SMTP_HOST_NAME_FLAVOR_TYPE:
            newFlavor = CLASSIFICATION.createFlavor(FlavorType.SMTP_HOST_NAME_LITERAL);
            break;
                        
	case TOS_FLAVOR_TYPE:
            newFlavor = CLASSIFICATION.createFlavor(FlavorType.TOS_LITERAL);
            break;

        default:
            errorMessages.add("Illegal flavor type " + flavorType);
            throw new IllegalArgumentException("Illegal flavor type "+flavorType);
        };

        // Appending to the live list passed by addFlavor puts the flavor in the policy; it has no
        // items yet.
        newFlavor.setName(name);
        newFlavor.setIndex(index);
        flavors.add(newFlavor);

        return newFlavor;
    }
     
    /**
     * Builds one item of the flavor's own type from params, rejects it if an equal item exists,
     * and appends it. Each case first demands an exact params length and throws
     * IllegalArgumentException otherwise; a duplicate throws DuplicateItemException, and both are
     * recorded and logged.
     */
    private static void createFlavorItem(Flavor flavor, Object[] params)
    throws IndexOutOfBoundsException, ApplyException, DuplicateItemException, IllegalArgumentException
    {             
       ClassificationFactory CLASSIFICATION = ClassificationFactory.eINSTANCE;    
     
       // The item kind follows the flavor's stored type, not a caller code; the single iterator
       // over its items serves the duplicate scan of whichever case runs.
       FlavorType flavorType = flavor.getFlavorType();
       List flavoritems = flavor.getFlavorItems();
       Iterator iter = flavoritems.iterator();
        
	        // Cases use the public type constants, which must equal the FlavorType values.
	        switch(flavorType.getValue())
	        {
	        // Params are four Flavor objects in the order user agent, URL, cookie, referer.
	        case HTTP_COMPOSITE_FLAVOR_TYPE:
	            //params: HTTP UserAgent Flavor object, HTTP Url Flavor object,
                   //HTTP Cookie Flavor object, HTTP Referer Flavor object
                   if(params.length != 4) {
                       errorMessages.add("HTTP COMPOSITE Flavor requires 4 params and not "+ params.length);
                       logcat.error("HTTP COMPOSITE Flavor requires 4 params and not "+ params.length);
                       throw new IllegalArgumentException("HTTP COMPOSITE Flavor requires 4 params and not "+ params.length);
                   }
                   HttpCompositeFlavorItem compositeItem = (HttpCompositeFlavorItem)
                                             CLASSIFICATION.createFlavorItem(FlavorType.HTTP_COMPOSITE_LITERAL);
                   // set the params
                   compositeItem.setHttpUserAgent((Flavor)params[0]);
                   compositeItem.setHttpUrl((Flavor)params[1]);
                   compositeItem.setHttpCookie((Flavor)params[2]);
                   compositeItem.setHttpReferer((Flavor)params[3]);

                 // Existing items are compared part by part with equals; a duplicate needs all
                 // four to be equal.
                 for(; iter.hasNext(); )
	           {
	              HttpCompositeFlavorItem httpCompositeItem = (HttpCompositeFlavorItem)iter.next();

                 if(httpCompositeItem.getHttpUserAgent().equals((Flavor)params[0]) &&
                       httpCompositeItem.getHttpUrl().equals((Flavor)params[1]) &&
                       httpCompositeItem.getHttpCookie().equals((Flavor)params[2]) &&
                       httpCompositeItem.getHttpReferer().equals((Flavor)params[3]) )
                       {
                         errorMessages.add("HTTP COMPOSITE Flavor with the given parameters "+ params[0] + params[1] + params[2] + params[3] + " is already exists"); 
                         logcat.error("HTTP COMPOSITE Flavor with the given parameters "+ params[0] + params[1] + params[2] + params[3] + " is already exists");
                         throw new DuplicateItemException("HTTP COMPOSITE Flavor with the given parameters "+ params[0] + params[1] + params[2] + params[3] + " is already exists");
	               }
	           }
                 flavor.getFlavorItems().add(compositeItem);
	            break;          
	        
	        // One String param, the user agent text; an item whose text equals it is a duplicate.
	        case HTTP_USER_AGENT_FLAVOR_TYPE:
	            //params: String UserAgent
                 if(params.length != 1) {
                       errorMessages.add("HTTP USER AGENT Flavor requires 1 params and not "+ params.length);
                       logcat.error("HTTP USER AGENT Flavor requires 1 params and not "+ params.length);
                       throw new IllegalArgumentException("HTTP USER AGENT Flavor requires 1 params and not "+ params.length);
                   }
                   UserAgentFlavorItem userAgentItem = (UserAgentFlavorItem)
                                             CLASSIFICATION.createFlavorItem(FlavorType.HTTP_USER_AGENT_LITERAL);
                   // set the params
                   userAgentItem.setUserAgent((String)params[0]);
                   for(;iter.hasNext();)
	           {
	              UserAgentFlavorItem httpUserAgentItem = (UserAgentFlavorItem)iter.next();
	              if(httpUserAgentItem.getUserAgent().equals((String)params[0]))
	              {
                         errorMessages.add("HTTP USER AGENT Flavor with the given parameters "+ params[0] + " is already exists");
                         logcat.error("HTTP USER AGENT Flavor with the given parameters "+ params[0] + " is already exists");
                         throw new DuplicateItemException("HTTP USER AGENT Flavor with the given parameters"+ params[0] + " is already exists");
	              }
	           }
                 flavor.getFlavorItems().add(userAgentItem);
	            break;
 
	        // Four String params in the order host suffix, URI prefix, URI suffix, params prefix.
	        case HTTP_URL_FLAVOR_TYPE:
	           //params:HostSuffix, UriPrefix, UriSuffix,  ParamsPrefix
                 if(params.length != 4) {
                       errorMessages.add("HTTP URL Flavor requires 4 params and not "+ params.length);
                       logcat.error("HTTP URL Flavor requires 4 params and not "+ params.length);
                       throw new IllegalArgumentException("HTTP URL Flavor requires 4 params and not "+ params.length);
                   }
                   HttpUrlFlavorItem urlItem = (HttpUrlFlavorItem)
                                             CLASSIFICATION.createFlavorItem(FlavorType.HTTP_URL_LITERAL);
                   // set the params
                   urlItem.setHostSuffix((String)params[0]);
                   urlItem.setUriPrefix((String)params[1]);
                   urlItem.setUriSuffix((String)params[2]);
                   urlItem.setParamsPrefix((String)params[3]);

                   for(;iter.hasNext();)
	           {
	              HttpUrlFlavorItem httpUrlItem = (HttpUrlFlavorItem)iter.next();
	              // All four must be equal for a duplicate, e.g. an item with the same host suffix
	              // but another URI prefix is allowed.
	              if(httpUrlItem.getHostSuffix().equals((String)params[0]) &&
                         httpUrlItem.getUriPrefix().equals((String)params[1]) &&
	   	         httpUrlItem.getUriSuffix().equals((String)params[2]) &&
	                 httpUrlItem.getParamsPrefix().equals((String)params[3]) )
	              {
                         errorMessages.add("HTTP URL Flavor with the given parameters "+ params[0] + params[1] + params[2] + params[3] + " is already exists");
                         logcat.error("HTTP URL Flavor with the given parameters "+ params[0] + params[1] + params[2] + params[3] + " is already exists");
                         throw new DuplicateItemException("HTTP URL Flavor with the given parameters "+ params[0] + params[1] + params[2] + params[3] + " is already exists");
	              }
	           }
                 flavor.getFlavorItems().add(urlItem);
	            break;
	            
	        // Two String params, prefix then suffix; both must be equal for a duplicate.
	        case HTTP_COOKIE_FLAVOR_TYPE:
	            // Params: String prefix, String suffix
                 if(params.length != 2) {
                       errorMessages.add("HTTP COOKIE Flavor requires 2 params and not "+ params.length);
                       logcat.error("HTTP COOKIE Flavor requires 2 params and not "+ params.length);
                       throw new IllegalArgumentException("HTTP COOKIE Flavor requires 2 params and not "+ params.length);
                   }
                   HttpCookiesFlavorItem cookieItem = (HttpCookiesFlavorItem)
                                             CLASSIFICATION.createFlavorItem(FlavorType.HTTP_COOKIE_LITERAL);
                   // set the params
                   cookieItem.setPrefix((String)params[0]);
                   cookieItem.setSuffix((String)params[1]);

                   for(;iter.hasNext();)
                   {
                      HttpCookiesFlavorItem httpCookieItem = (HttpCookiesFlavorItem)iter.next();
                      if(httpCookieItem.getPrefix().equals((String)params[0]) &&
                         httpCookieItem.getSuffix().equals((String)params[1]))
                         {
                              errorMessages.add("HTTP COOKIE Flavor with the given parameters "+ params[0] + params[1] + " is already exists");
                              logcat.error("HTTP COOKIE Flavor with the given parameters "+ params[0] + params[1] + " is already exists");
                              throw new DuplicateItemException("HTTP COOKIE Flavor with the given parameters "+ params[0] + params[1] + " is already exists");
                         }
                   }
                 flavor.getFlavorItems().add(cookieItem);
	        	 break;
	        	 
	         // Four String params in the same order as the URL case, compared the same way.
	         case HTTP_REFERER_FLAVOR_TYPE:
                   // Params: HostSuffix, UriPrefix, UriSuffix, UriParamsPrefix
                    if(params.length != 4) {
                       errorMessages.add("HTTP REFERER Flavor requires 4 params and not "+ params.length);
                       logcat.error("HTTP REFERER Flavor requires 4 params and not "+ params.length);
                       throw new IllegalArgumentException("HTTP REFERER Flavor requires 4 params and not "+ params.length);
                   }
                   HTTPRefererFlavorItem refererItem = (HTTPRefererFlavorItem)
                                             CLASSIFICATION.createFlavorItem(FlavorType.HTTP_REFERER_LITERAL);
                   // set the params
                   refererItem.setHostSuffix((String)params[0]);
                   refererItem.setUriPrefix((String)params[1]);
                   refererItem.setUriSuffix((String)params[2]);
                   refererItem.setParamsPrefix((String)params[3]);
                   
                   for(;iter.hasNext();)
                   {
                      HTTPRefererFlavorItem httpRefererItem = (HTTPRefererFlavorItem)iter.next();
                      if(httpRefererItem.getHostSuffix().equals((String)params[0]) &&
                         httpRefererItem.getUriPrefix().equals((String)params[1]) &&
                         httpRefererItem.getUriSuffix().equals((String)params[2]) &&
                         httpRefererItem.getParamsPrefix().equals((String)params[3]) )
                         {
                              errorMessages.add("HTTP REFERER Flavor with the given parameters "+ params[0]  + params[1]  + params[2]  + params[3] + " is already exists");
                              logcat.error("HTTP REFERER Flavor with the given parameters "+ params[0]  + params[1]  + params[2] + params[3]  + " is already exists");
                              throw new DuplicateItemException("HTTP REFERER Flavor with the given parameters "+ params[0]  + params[1]  + params[2]  + params[3] + " is already exists");
                         }
                   }
                 flavor.getFlavorItems().add(refererItem);
	        	 break;
	        	 
	         // One ContentCategory param, compared with equals against each item's category.
	         case HTTP_CONTENT_CATEGORY_FLAVOR_TYPE:
                   // Params: ContentCategory
	        	 if(params.length != 1) {
                       errorMessages.add("HTTP CONTENT CATEGORY Flavor requires 1 params and not "+ params.length);
                       logcat.error("HTTP CONTENT CATEGORY Flavor requires 1 params and not "+ params.length);
                       throw new IllegalArgumentException("HTTP CONTENT CATEGORY Flavor requires 1 params and not "+ params.length);
                   }
                   ContentCategoryFlavorItem contentCatItem = (ContentCategoryFlavorItem)
                                             CLASSIFICATION.createFlavorItem(FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);
                   // set the params
	        	 contentCatItem.setContentCategory((ContentCategory)params[0]);
	        	 
	        	 for(;iter.hasNext();)
	        	 {
	        	   ContentCategoryFlavorItem httpCatItem = (ContentCategoryFlavorItem)iter.next();
	    	        if(httpCatItem.getContentCategory().equals((ContentCategory)params[0]))
	    	        {
	    	        	errorMessages.add("HTTP CONTENT CATEGORY Flavor with the given parameters "+ params[0] + " is already exists");
	                     logcat.error("HTTP CONTENT CATEGORY Flavor with the given parameters "+ params[0] + " is already exists");
	                     throw new DuplicateItemException("HTTP CONTENT CATEGORY Flavor with the given parameters"+ params[0] + " is already exists");
	    	        }
	        	 }
                 flavor.getFlavorItems().add(contentCatItem);
                 break;
	         
	         // Two Flavor params, user agent then host name.
	         case RTSP_COMPOSITE_FLAVOR_TYPE:
                   // Params: RtspUserAgent, RtspHostName
                    if(params.length != 2) {
                       errorMessages.add("RTSP COMPOSITE Flavor requires 2 params and not "+ params.length);
                       logcat.error("RTSP COMPOSITE Flavor requires 2 params and not "+ params.length);
                       throw new IllegalArgumentException("RTSP COMPOSITE Flavor requires 2 params and not "+ params.length);
                   }
                   RtspCompositeFlavorItem rtspcompositeItem = (RtspCompositeFlavorItem)
                                               CLASSIFICATION.createFlavorItem(FlavorType.RTSP_COMPOSITE_LITERAL);
                   // set the params
                   rtspcompositeItem.setRtspUserAgent((Flavor)params[0]);
                   rtspcompositeItem.setRstpHostName((Flavor)params[1]);
                   
                   for(;iter.hasNext();)
                   {
                      RtspCompositeFlavorItem rtspCompositeItemTemp = (RtspCompositeFlavorItem)iter.next();
                      // isMatch is used here, so a null part matches a null part in an existing
                      // item.
                      if(isMatch(rtspCompositeItemTemp.getRtspUserAgent(),(Flavor)params[0]) &&
                         isMatch(rtspCompositeItemTemp.getRstpHostName(),(Flavor)params[1]) )
                         {
                              errorMessages.add("RTSP COMPOSITE Flavor with the given parameters "+ params[0]  + params[1] + " is already exists");
                              logcat.error("RTSP COMPOSITE Flavor with the given parameters "+ params[0]  + params[1]  + " is already exists");
                              throw new DuplicateItemException("RTSP COMPOSITE Flavor with the given parameters "+ params[0]  + params[1] + " is already exists");
                         }
                   }
                 flavor.getFlavorItems().add(rtspcompositeItem);
                 break;
                 
	         // Same as the HTTP user agent case but builds an RTSP user agent item.
	         case RTSP_USER_AGENT_FLAVOR_TYPE:
                    //params: String UserAgent
                    if(params.length != 1) {
                       errorMessages.add("RTSP USER AGENT Flavor requires 1 params and not "+ params.length);
                       logcat.error("RTSP USER AGENT Flavor requires 1 params and not "+ params.length);
                       throw new IllegalArgumentException("RTSP USER AGENT Flavor requires 1 params and not "+ params.length);
                   }
                   UserAgentFlavorItem rtspuserAgentItem = (UserAgentFlavorItem)
                                              CLASSIFICATION.createFlavorItem(FlavorType.RTSP_USER_AGENT_LITERAL);
                   // set the params
                   rtspuserAgentItem.setUserAgent((String)params[0]);
                   for(;iter.hasNext();)
                   {
                      UserAgentFlavorItem rtspuserAgentItemTemp = (UserAgentFlavorItem)iter.next();
                      if(rtspuserAgentItemTemp.getUserAgent().equals((String)params[0]))
                      {
                          errorMessages.add("RTSP USER AGENT Flavor with the given parameters "+ params[0] + " is already exists");
                          logcat.error("RTSP USER AGENT Flavor with the given parameters "+ params[0] + " is already exists");
                          throw new DuplicateItemException("RTSP USER AGENT Flavor with the given parameters"+ params[0] + " is already exists");
                      }
                   }
                 flavor.getFlavorItems().add(rtspuserAgentItem);
                 break;
                 
                 // One String param stored as the host suffix.
                 case RTSP_HOST_NAME_FLAVOR_TYPE:
                   //params: HostSuffix
                    if(params.length != 1) {
                       errorMessages.add("RTSP HOST NAME Flavor requires 1 params and not "+ params.length);
                       logcat.error("RTSP HOST NAME Flavor requires 1 params and not "+ params.length);
                       throw new IllegalArgumentException("RTSP HOST NAME Flavor requires 1 params and not "+ params.length);
                   }
                   HostNameFlavorItem rtspHostNameItem = (HostNameFlavorItem)
                                             CLASSIFICATION.createFlavorItem(FlavorType.RTSP_HOST_NAME_LITERAL);
                   // set the params
                   rtspHostNameItem.setHostSuffix((String)params[0]);
                   for(;iter.hasNext();)
                   {
                      HostNameFlavorItem rtspHostNameItemTemp = (HostNameFlavorItem)iter.next();
                      if(rtspHostNameItemTemp.getHostSuffix().equals((String)params[0]))
                      {
                          errorMessages.add("RTSP HOST NAME Flavor with the given parameters "+ params[0] + " is already exists");
                          logcat.error("RTSP HOST NAME Flavor with the given parameters "+ params[0] + " is already exists");
                          throw new DuplicateItemException("RTSP HOST NAME Flavor with the given parameters"+ params[0] + " is already exists");
                      }
                   }
                 flavor.getFlavorItems().add(rtspHostNameItem);
                 break;
                 
	         // Two Flavor params, source domain then destination domain.
	         case SIP_COMPOSITE_FLAVOR_TYPE:
                   // Params: SipSourceDomain flavor, SipDestinationDomain flavor
                   if(params.length != 2) {
                       errorMessages.add("SIP COMPOSITE Flavor requires 2 params and not "+ params.length);
                       logcat.error("SIP COMPOSITE Flavor requires 2 params and not "+ params.length);
                       throw new IllegalArgumentException("SIP COMPOSITE Flavor requires 2 params and not "+ params.length);
                   }
                   SipCompositeFlavorItem sipCompositeFlavorItem = (SipCompositeFlavorItem)
                                             CLASSIFICATION.createFlavorItem(FlavorType.SIP_COMPOSITE_LITERAL);
                   // set the params
                   sipCompositeFlavorItem.setSipSourceDomain((Flavor) params[0]);
                   sipCompositeFlavorItem.setSipDestinationDomain((Flavor)params[1]);
                 
                   for(;iter.hasNext();)
                   {
                      SipCompositeFlavorItem sipCompositeItem = (SipCompositeFlavorItem)iter.next();
                      // Both domains are compared with equals; a duplicate needs both equal.
                      if(sipCompositeItem.getSipSourceDomain().equals((Flavor)params[0]) &&
                         sipCompositeItem.getSipDestinationDomain().equals((Flavor)params[1]) )
                         {
                              errorMessages.add("SIP COMPOSITE Flavor with the given parameters "+ params[0]  + params[1] + " is already exists");
                              logcat.error("SIP COMPOSITE Flavor with the given parameters "+ params[0]  + params[1]  + " is already exists");
                              throw new DuplicateItemException("SIP COMPOSITE Flavor with the given parameters "+ params[0]  + params[1] + " is already exists");
                         }
                   }
                   flavor.getFlavorItems().add(sipCompositeFlavorItem);
                   break;
	        
	        // One String param stored as the host suffix of a SIP source domain item.
	        case SIP_SOURCE_DOMAIN_FLAVOR_TYPE:
	            //params: sip source domain
                   if(params.length != 1) {
                       errorMessages.add("SIP SOURCE DOMAIN Flavor requires 1 params and not "+ params.length);
                       logcat.error("SIP SOURCE DOMAIN Flavor requires 1 params and not "+ params.length);
                       throw new IllegalArgumentException("SIP SOURCE DOMAIN Flavor requires 1 params and not "+ params.length);
                   }
                   HostNameFlavorItem sipSDFParamsFlavorItem = (HostNameFlavorItem)
                                             CLASSIFICATION.createFlavorItem(FlavorType.SIP_SOURCE_DOMAIN_LITERAL);
                   // set the params
                   sipSDFParamsFlavorItem.setHostSuffix((String)params[0]);
                   for(;iter.hasNext();)
                   {
                      HostNameFlavorItem sipSDFItem = (HostNameFlavorItem)iter.next();
                      if(sipSDFItem.getHostSuffix().equals((String)params[0]))
                      {
                          errorMessages.add("SIP SOURCE DOMAIN Flavor with the given parameters "+ params[0] + " is already exists");
                          logcat.error("SIP SOURCE DOMAIN Flavor with the given parameters "+ params[0] + " is already exists");
                          throw new DuplicateItemException("SIP SOURCE DOMAIN Flavor with the given parameters"+ params[0] + " is already exists");
                      }
                   }
                 flavor.getFlavorItems().add(sipSDFParamsFlavorItem);
                 break;
	        
	        // As the source domain case, for the destination domain.
	        case SIP_DESTINATION_DOMAIN_FLAVOR_TYPE:
                   //params: sip destination domain
	           if(params.length != 1) {
                       errorMessages.add("SIP DESTINATION DOMAIN Flavor requires 1 params and not "+ params.length);
                       logcat.error("SIP DESTINATION DOMAIN Flavor requires 1 params and not "+ params.length);
                       throw new IllegalArgumentException("SIP DESTINATION DOMAIN Flavor requires 1 params and not "+ params.length);
                   }
                   HostNameFlavorItem sipDDFParamsFlavorItem = (HostNameFlavorItem)
                                             CLASSIFICATION.createFlavorItem(FlavorType.SIP_DESTINATION_DOMAIN_LITERAL);
                   // set the params
                   sipDDFParamsFlavorItem.setHostSuffix((String)params[0]);
                   for(;iter.hasNext();)
                   {
                      HostNameFlavorItem sipDDFItem = (HostNameFlavorItem)iter.next();
                      if(sipDDFItem.getHostSuffix().equals((String)params[0]))
                      {
                          errorMessages.add("SIP DESTINATION DOMAIN Flavor with the given parameters "+ params[0] + " is already exists");
                          logcat.error("SIP DESTINATION DOMAIN Flavor with the given parameters "+ params[0] + " is already exists");
                          throw new DuplicateItemException("SIP DESTINATION DOMAIN Flavor with the given parameters"+ params[0] + " is already exists");
                      }
                   }
                 flavor.getFlavorItems().add(sipDDFParamsFlavorItem);
                 break;
	         
	         case SMTP_COMPOSITE_FLAVOR_TYPE:
                   if(params.length != 1) {
                       errorMessages.add("SMTP COMPOSITE Flavor requires 1 params and not "+ params.length);
                       logcat.error("SMTP COMPOSITE Flavor requires 1 params and not "+ params.length);
                       throw new IllegalArgumentException("SMTP COMPOSITE Flavor requires 1 params and not "+ params.length);
                   }
                   SmtpCompositeFlavorItem smtpCompositeFlavorItem = (SmtpCompositeFlavorItem)
                                               CLASSIFICATION.createFlavorItem(FlavorType.SMTP_COMPOSITE_LITERAL);
                   flavor.getFlavorItems().add(smtpCompositeFlavorItem);
                   break;
                 
	        // One String param stored as the SMTP host suffix.
	        case SMTP_HOST_NAME_FLAVOR_TYPE:
	            // params: SmtpHostName
	           if(params.length != 1) {
                       errorMessages.add("SMTP HOST NAME Flavor requires 1 params and not "+ params.length);
                       logcat.error("SMTP HOST NAME Flavor requires 1 params and not "+ params.length);
                       throw new IllegalArgumentException("SMTP HOST NAME Flavor requires 1 params and not "+ params.length);
                   }
                   HostNameFlavorItem smtpHostNameFlavorItem = (HostNameFlavorItem)
                                             CLASSIFICATION.createFlavorItem(FlavorType.SMTP_HOST_NAME_LITERAL);
                   // set the params 
                   smtpHostNameFlavorItem.setHostSuffix((String)params[0]);
                   for(;iter.hasNext();)
                   {
                      HostNameFlavorItem smtpHostNameItem = (HostNameFlavorItem)iter.next();
                      if(smtpHostNameItem.getHostSuffix().equals((String)params[0]))
                      {
                          errorMessages.add("SMTP HOST NAME Flavor with the given parameters "+ params[0] + " is already exists");
                          logcat.error("SMTP HOST NAME Flavor with the given parameters "+ params[0] + " is already exists");
                          throw new DuplicateItemException("SMTP HOST NAMET Flavor with the given parameters" + params[0] + " is already exists");
                      }
                   }
                 flavor.getFlavorItems().add(smtpHostNameFlavorItem);
                 break;
                 
               // One Integer param, the ToS value.
               case TOS_FLAVOR_TYPE:
                   // params: TOS
                   if(params.length != 1) {
                       errorMessages.add("TOS Flavor requires 1 params and not "+ params.length);
                       logcat.error("TOS Flavor requires 1 params and not "+ params.length);
                       throw new IllegalArgumentException("TOS Flavor requires 1 params and not "+ params.length);
                   }
                   TosFlavorItem tosFlavorItem = (TosFlavorItem)
                                            CLASSIFICATION.createFlavorItem(FlavorType.TOS_LITERAL);
                   // set the params
                   tosFlavorItem.setTosValue((Integer)params[0]);
                   for(;iter.hasNext();)
                   {
                      TosFlavorItem tosFlavor = (TosFlavorItem)iter.next();
                      // Compared as an int with each item's value, so repeating a value throws
                      // DuplicateItemException.
                      if(tosFlavor.getTosValue() == ((Integer)params[0]).intValue())
                      {
                          errorMessages.add("TOS Flavor with the given parameters "+ params[0] + " is already exists");
                          logcat.error("TOS Flavor with the given parameters "+ params[0] + " is already exists");
                          throw new DuplicateItemException("TOS Flavor with the given parameters"+ params[0] + " is already exists");
                      }
                   }
                 flavor.getFlavorItems().add(tosFlavorItem);
                 break;
                 
	        // Reached only for a flavor whose stored type has no case here.
	        default:
                          errorMessages.add("Illegal flavor type " + flavorType);
                          throw new IllegalArgumentException("Illegal flavor type "+flavorType); 
	        }
    }
    
    /** Get flavor by name, return null if flavor is not existing in policy.
     * 
     * @param policy
     * @param name
     * 
     * @return
     */
    public static Flavor getFlavor(Policy policy, String name)
    {
        // Returns the flavor or null; null can mean not found, topological mode 1 or description
        // mode.
        int systemTopoMode = policy.getPolicySettings().getSystemTopologicalMode();
        
        if (systemTopoMode == 1)
        { 
            return null;
        }
        
        // The flavor methods in this class return before calling this in description mode, so only
        // outside callers see this null.
        if (descriptionOnly)
        {
            // nothing to do
            return null;
        }
        
        // Lookup by name in the classification configuration's flavor list.
        NamedObject flavor = policy.getClassificationCfg().getFlavorList().findByName(name);
         
        // these flavor names are not reported when missing
        if((flavor == null) 
        		&& !"SkyGo".equals(name) && !"GooglePlayUserAgent".equals(name) && !"GooglePlayDownloadUserAgent".equals(name) && !"OneDrive".equals(name)
        		&& !"Windows Update".equals(name) && !"Appstore".equals(name))
        {
            // Six fixed names are exempt from the record and log when missing; every missing name
            // still returns null.
            errorMessages.add("No Flavor named " + name);
            logcat.error("No flavor named " + name);
            return null;
        }
        
        // The cast holds because the flavor list holds Flavor objects.
        return (Flavor) flavor;
    }
    
    /**
     * Remove flavor item from given flavor name with flavorType contains params
     *  
     * @param policy
     * @param flavorName
     * @param flavorType
     * @param params
     *
     * @return
     * @throws TypeMismatchException 
     * @throws IllegalArgumentException 
     * @throws DuplicateItemException 
     * @throws ApplyException 
     * @throws IndexOutOfBoundsException 
     */
    public static boolean removeFlavorItem(Policy policy, String flavorName, int flavorType, Object[] params)
    throws IndexOutOfBoundsException, ApplyException, DuplicateItemException,
    IllegalArgumentException, TypeMismatchException
    {
        // Removes the first item of the named flavor that matches params, after checking that the
        // flavor's stored type equals the given code.
        int systemTopoMode = policy.getPolicySettings().getSystemTopologicalMode();
        
        if (systemTopoMode == 1)
        {
            return false;
        }
        
        if (descriptionOnly)
        {
            String flavorTypeName = convertTypeToString(flavorType);
            
            upgradeDescription.addDescription("remove flavor item from flavor \"" + flavorName + "\" with type \"" + flavorTypeName + "\".");
            return true;
        }
        
        // For a missing name getFlavor has already recorded a message, unless the name is exempt,
        // and this adds another before throwing DuplicateItemException.
        Flavor flavor = getFlavor(policy,flavorName);
        
        if(flavor == null)
        {
            errorMessages.add("Flavor named " + flavorName + " does not exists");
            throw new DuplicateItemException("Flavor named "+ flavorName + " does not exists"); 
        }
        else
        {
            // The stored type's value is compared with the caller's code; a mismatch throws the
            // CORBA TypeMismatchException imported here.
            int oldFlavorType = flavor.getFlavorType().getValue();
            if(oldFlavorType != flavorType)
            {
                errorMessages.add("The type of Flavor "+ flavorName +" is "+ oldFlavorType +" and not "+ flavorType +".");
                throw new TypeMismatchException("The type of Flavor "+ flavorName +" is "+ oldFlavorType +" and not "+ flavorType +".");
            }
            // remove flavor
            removeFlavorItem(flavor, params);
        
        }

        // True even when no item matched params, since the helper returns without error when
        // nothing matches.
        return true;
    }
    
    /**
     * update flavor item in given flavor name with flavorType contains params
     * must flavor item by the name of params must exists
     * 
     * @param policy
     * @param flavorName
     * @param flavorType
     * @param params
     * @param newParams
     * @return
     * @throws TypeMismatchException 
     * @throws IllegalArgumentException 
     * @throws DuplicateItemException 
     * @throws ApplyException 
     * @throws IndexOutOfBoundsException 
     */
    public static boolean updateFlavorItem(Policy policy, String flavorName, int flavorType, Object[] params, 
    		    Object[] newParams)
            throws IndexOutOfBoundsException, ApplyException,
            DuplicateItemException, IllegalArgumentException, TypeMismatchException
    {
        // No description-mode branch of its own; in a dry run each of the two calls below records
        // its own sentence.
        int systemTopoMode = policy.getPolicySettings().getSystemTopologicalMode();
        
        if (systemTopoMode == 1)
        {
            return false;
        }
        
        // Runs first; if it throws, nothing has changed and the add is not tried.
        removeFlavorItem(policy,flavorName,flavorType,params);
        
        // Runs after the removal has already changed the flavor, so if it throws, for instance on
        // a duplicate, the old item stays removed.
        addFlavorItem(policy,flavorName,flavorType,newParams);

        return true;
    }
    
    /**
     * Add flavor item to given flavor name with flavorType contains params
     *  
     * @param policy
     * @param flavorName
     * @param flavorType
     * @param params
     *
     * @return
     * @throws TypeMismatchException 
     * @throws IllegalArgumentException 
     * @throws DuplicateItemException 
     * @throws ApplyException 
     * @throws IndexOutOfBoundsException 
     */
    public static boolean addFlavorItem(Policy policy, String flavorName, int flavorType, Object[] params)
    throws IndexOutOfBoundsException, ApplyException, DuplicateItemException,
    IllegalArgumentException, TypeMismatchException
    {
        // Appends one item built from params to the named flavor after checking its type.
        int systemTopoMode = policy.getPolicySettings().getSystemTopologicalMode();
        
        if (systemTopoMode == 1)
        {
            return false;
        }
        
        if (descriptionOnly)
        {
            String flavorTypeName = convertTypeToString(flavorType);
            
            upgradeDescription.addDescription("Added flavor item to flavor \"" + flavorName + "\" with type \"" + flavorTypeName + "\".");
            return true;
        }
        
        // A missing flavor leaves two messages, one from getFlavor and one here, and throws
        // DuplicateItemException.
        Flavor flavor = getFlavor(policy,flavorName);
        
        if(flavor == null)
        {
            errorMessages.add("Flavor named " + flavorName + " does not exists");
            throw new DuplicateItemException("Flavor named "+ flavorName + " does not exists"); 
        }
        else
        {
            // The stored type must equal the caller's code before createFlavorItem picks the item
            // kind from that stored type.
            int oldFlavorType = flavor.getFlavorType().getValue();
            if(oldFlavorType != flavorType)
            {
                errorMessages.add("The type of Flavor "+ flavorName +" is "+ oldFlavorType +" and not "+ flavorType +".");
                throw new TypeMismatchException("The type of Flavor "+ flavorName +" is "+ oldFlavorType +" and not "+ flavorType +".");
            }
            // add flavor
            createFlavorItem(flavor, params);
        }

        return true;
    }
    
    /**
     * Display names for description sentences, one per public type constant.
     */
    private static String convertTypeToString(int flavorType) 
    {
        String flavorTypeName = null;
        
        // An unknown code throws IllegalArgumentException after recording a message, even in
        // description mode.
        switch(flavorType) {
        case HTTP_COMPOSITE_FLAVOR_TYPE:
            flavorTypeName = "HTTP Composite";
            break;
        case HTTP_USER_AGENT_FLAVOR_TYPE:
            flavorTypeName = "HTTP User Agent";
            break;
        case HTTP_URL_FLAVOR_TYPE:
            flavorTypeName = "HTTP URL";
            break;
        case HTTP_COOKIE_FLAVOR_TYPE:
            flavorTypeName = "HTTP Cookie";
            break;
        case HTTP_REFERER_FLAVOR_TYPE:
            flavorTypeName = "HTTP Referer";
            break;
        case HTTP_CONTENT_CATEGORY_FLAVOR_TYPE:
            flavorTypeName = "HTTP Content Category";
            break;
        case RTSP_COMPOSITE_FLAVOR_TYPE:
            flavorTypeName = "RTSP Composite";
            break;
        case RTSP_USER_AGENT_FLAVOR_TYPE:
            flavorTypeName = "RTSP User Agent";
            break;
        case RTSP_HOST_NAME_FLAVOR_TYPE:
            flavorTypeName = "RTSP Host Name";
            break;
        case SIP_COMPOSITE_FLAVOR_TYPE:
            flavorTypeName = "SIP Composite";
            break;
        case SIP_SOURCE_DOMAIN_FLAVOR_TYPE:
            flavorTypeName = "SIP Source Domain";
            break;
        case SIP_DESTINATION_DOMAIN_FLAVOR_TYPE:
            flavorTypeName = "SIP Destination Domain";
            break;
        case SMTP_COMPOSITE_FLAVOR_TYPE:
            flavorTypeName = "SMTP Composite";
            break;
        case SMTP_HOST_NAME_FLAVOR_TYPE:
            flavorTypeName = "SMTP Host Name";
            break;
        case TOS_FLAVOR_TYPE:
            flavorTypeName = "ToS";
            break;
        default:
            errorMessages.add("Illegal flavor type " + flavorType);
            throw new IllegalArgumentException("Illegal flavor type "+flavorType);                
        };
        
        return flavorTypeName;
    }

    
    //return true if both elements exist and are equal, or both are null
    //otherwise return false
    private static boolean isMatch(Object o1, Object o2)
    {
        // Null-tolerant equality: isMatch(null, null) is true, isMatch("a", null) and
        // isMatch(null, "a") are false, and two non-null values defer to o1.equals(o2).
        if (o1==null && o2==null)
        {
            return true;
        }
        
        if (o1!=null && o2!=null && o1.equals(o2))
        {
            return true;
        }
        
        return false;
    }
    
    private static void removeFlavorItem(Flavor flavor, Object[] params)
    throws IndexOutOfBoundsException, ApplyException, DuplicateItemException, IllegalArgumentException
    {           
	   
	    // Removes the first item equal to params and returns; if none matches, it falls out of the
	    // switch without any record. Parameter counts are checked per type as in createFlavorItem.
	    FlavorType flavorType = flavor.getFlavorType();
        List flavorItems = flavor.getFlavorItems();
        Iterator iter = flavorItems.iterator();
        
	        // Switches on the flavor's stored type value, with the same constants as
	        // createFlavorItem.
	        switch(flavorType.getValue())
	        {
	        // Four Flavor params: user agent, URL, cookie, referer.
	        case HTTP_COMPOSITE_FLAVOR_TYPE:
	            //params: HTTP UserAgent Flavor object, HTTP Url Flavor object,
	            //HTTP Cookie Flavor object, HTTP Referer Flavor object
	            if(params.length != 4) {
	                errorMessages.add("HTTP COMPOSITE Flavor requires 4 params and not "+ params.length);
	                logcat.error("HTTP COMPOSITE Flavor requires 4 params and not "+ params.length);
	                throw new IllegalArgumentException("HTTP COMPOSITE Flavor requires 4 params and not "+ params.length);
	            }
	            for(; iter.hasNext(); )
                {
	            	HttpCompositeFlavorItem httpCompositeItem = (HttpCompositeFlavorItem)iter.next();
		            
	            	// Each part uses isMatch, so a null param matches only an item whose part is
	            	// null.
	            	if(isMatch(httpCompositeItem.getHttpUserAgent(),(Flavor)params[0]) &&
		                isMatch(httpCompositeItem.getHttpUrl(),(Flavor)params[1]) &&
		                isMatch(httpCompositeItem.getHttpCookie(),(Flavor)params[2]) &&
		                isMatch(httpCompositeItem.getHttpReferer(),(Flavor)params[3]) )
		            {
                	    // Removing through the list and returning at once keeps the iterator from
                	    // being advanced after the change.
                	    flavorItems.remove(httpCompositeItem);
		                return;
		            }
		         }
                 break;          

	        case HTTP_USER_AGENT_FLAVOR_TYPE:
	            //params: String UserAgent
                if(params.length != 1) {
	                errorMessages.add("HTTP USER AGENT Flavor requires 1 params and not "+ params.length);
	                logcat.error("HTTP USER AGENT Flavor requires 1 params and not "+ params.length);
	                throw new IllegalArgumentException("HTTP USER AGENT Flavor requires 1 params and not "+ params.length);
	            }
                for(;iter.hasNext();)
                {
	            	UserAgentFlavorItem httpUserAgentItem = (UserAgentFlavorItem)iter.next();
                	// One String param, the user agent text.
                	if(isMatch(httpUserAgentItem.getUserAgent(),(String)params[0]))
	                {
	                	flavorItems.remove(httpUserAgentItem);
		                return;
	                }
		         }
	            break;
	            
	        case HTTP_URL_FLAVOR_TYPE:
	            //params: HostSuffix, UriPrefix, UriSuffix, ParamsPrefix
	            if(params.length != 4) {
	                errorMessages.add("HTTP URL Flavor requires 4 params and not "+ params.length);
	                logcat.error("HTTP URL Flavor requires 4 params and not "+ params.length);
	                throw new IllegalArgumentException("HTTP URL Flavor requires 4 params and not "+ params.length);
	            }
	            for(;iter.hasNext();)
	            {
	            	HttpUrlFlavorItem httpUrlItem = (HttpUrlFlavorItem)iter.next();
	            	// All four parts must match, in the order host suffix, URI prefix, URI suffix,
	            	// params prefix.
	            	if(isMatch(httpUrlItem.getHostSuffix(),(String)params[0]) &&
		                isMatch(httpUrlItem.getUriPrefix(),(String)params[1]) &&
		                isMatch(httpUrlItem.getUriSuffix(),(String)params[2]) &&
	                    isMatch(httpUrlItem.getParamsPrefix(),(String)params[3]) )
	                {
	                	flavorItems.remove(httpUrlItem);
		                return;
	                }
		         }
	            break;
	            
	        case HTTP_COOKIE_FLAVOR_TYPE:
	            //params:  String prefix, String suffix
                if(params.length != 2) {
	                errorMessages.add("HTTP COOKIE Flavor requires 2 params and not "+ params.length);
	                logcat.error("HTTP COOKIE Flavor requires 2 params and not "+ params.length);
	                throw new IllegalArgumentException("HTTP COOKIE Flavor requires 2 params and not "+ params.length);
	            }
                for(;iter.hasNext();)
                {
	               	HttpCookiesFlavorItem httpCookieItem = (HttpCookiesFlavorItem)iter.next();
	            	// Prefix and suffix must both match.
	            	if(isMatch(httpCookieItem.getPrefix(),(String) params[0]) &&
		                isMatch(httpCookieItem.getSuffix(),(String) params[1]))
	                {
	                	flavorItems.remove(httpCookieItem);
		                return;
	                }
                 }
                break;
	            
	        case HTTP_REFERER_FLAVOR_TYPE:
	            //params: HostSuffix, UriPrefix, UriSuffix, ParamsPrefix
                if(params.length != 4) {
	                errorMessages.add("HTTP REFERER Flavor requires 4 params and not "+ params.length);
	                logcat.error("HTTP REFERER Flavor requires 4 params and not "+ params.length);
	                throw new IllegalArgumentException("HTTP REFERER Flavor requires 4 params and not "+ params.length);
	            }
                for(;iter.hasNext();)
                {
	            	HTTPRefererFlavorItem httpRefererItem = (HTTPRefererFlavorItem)iter.next();
                	// Same four-part order as the URL case.
                	if(isMatch(httpRefererItem.getHostSuffix(),(String)params[0]) &&
		                isMatch(httpRefererItem.getUriPrefix(),(String)params[1]) &&
		                isMatch(httpRefererItem.getUriSuffix(),(String)params[2]) &&
                        isMatch(httpRefererItem.getParamsPrefix(),(String)params[3]) )
                    {
                		flavorItems.remove(httpRefererItem);
                		return;
                	}
                 }
                break;
                	        	 
	        case HTTP_CONTENT_CATEGORY_FLAVOR_TYPE:
	            //params: ContentCategory
                if(params.length != 1) {
	                errorMessages.add("HTTP CONTENT CATEGORY Flavor requires 1 params and not "+ params.length);
	                logcat.error("HTTP CONTENT CATEGORY Flavor requires 1 params and not "+ params.length);
	                throw new IllegalArgumentException("HTTP CONTENT CATEGORY Flavor requires 1 params and not "+ params.length);
	            }
                for(;iter.hasNext();)
                {
	            	ContentCategoryFlavorItem httpCategoryItem = (ContentCategoryFlavorItem)iter.next();
		            // One ContentCategory param.
		            if(isMatch(httpCategoryItem.getContentCategory(),(ContentCategory)params[0]))
		            {
		            	flavorItems.remove(httpCategoryItem);
		                return;
	                }
                }
                break;
	            
                 
	        case RTSP_COMPOSITE_FLAVOR_TYPE:
	            //params: RtspUserAgent, RtspHostName
                if(params.length != 2) {
	                errorMessages.add("RTSP COMPOSITE Flavor requires 2 params and not "+ params.length);
	                logcat.error("RTSP COMPOSITE Flavor requires 2 params and not "+ params.length);
	                throw new IllegalArgumentException("RTSP COMPOSITE Flavor requires 2 params and not "+ params.length);
	            }
                for(;iter.hasNext();)
                {
	                RtspCompositeFlavorItem rtspCompositeItem = (RtspCompositeFlavorItem)iter.next();
		            // User agent and host name flavors must both match.
		            if(isMatch(rtspCompositeItem.getRtspUserAgent(),(Flavor)params[0]) &&
		               isMatch(rtspCompositeItem.getRstpHostName(),(Flavor)params[1]))
		            {
		            	flavorItems.remove(rtspCompositeItem);
		                return;
		            }
                 }
                 break;
                 
	        case RTSP_USER_AGENT_FLAVOR_TYPE:
	            //params: UserAgent
                if(params.length != 1) {
	                errorMessages.add("RTSP USER AGENT Flavor requires 1 params and not "+ params.length);
	                logcat.error("RTSP USER AGENT Flavor requires 1 params and not "+ params.length);
	                throw new IllegalArgumentException("RTSP USER AGENT Flavor requires 1 params and not "+ params.length);
	            }
                for(;iter.hasNext();)
                {                 
		            UserAgentFlavorItem rtspUserAgentItem = (UserAgentFlavorItem)iter.next();
		            // RTSP user agent text.
		            if(isMatch(rtspUserAgentItem.getUserAgent(), (String)params[0]))
		            {
		            	flavorItems.remove(rtspUserAgentItem);
		                return;
		            }
	             }
	             break;
	             
	        case RTSP_HOST_NAME_FLAVOR_TYPE:
	            //params: HostNameSuffix
                if(params.length != 1) {
	                errorMessages.add("RTSP HOST NAME Flavor requires 1 params and not "+ params.length);
	                logcat.error("RTSP HOST NAME Flavor requires 1 params and not "+ params.length);
	                throw new IllegalArgumentException("RTSP HOST NAME Flavor requires 1 params and not "+ params.length);
	            }
                for(;iter.hasNext();)
                {	            
		            HostNameFlavorItem rtspHostNameItem = (HostNameFlavorItem)iter.next();
		            // RTSP host suffix.
		            if(isMatch(rtspHostNameItem.getHostSuffix(),(String) params[0]))
	                {
		            	flavorItems.remove(rtspHostNameItem);
		                return;
	                }
		         }
                 break;
                 
	        case SIP_COMPOSITE_FLAVOR_TYPE:
	            //params: SipSourceDomain flavor, SipDestinationDomain flavor
                if(params.length != 2) {
	                errorMessages.add("SIP COMPOSITE Flavor requires 2 params and not "+ params.length);
	                logcat.error("SIP COMPOSITE Flavor requires 2 params and not "+ params.length);
	                throw new IllegalArgumentException("SIP COMPOSITE Flavor requires 2 params and not "+ params.length);
	            }
                for(;iter.hasNext();)
                {
		            SipCompositeFlavorItem sipCompositeItem = (SipCompositeFlavorItem)iter.next();
		            // Source and destination domain flavors must both match.
		            if(isMatch(sipCompositeItem.getSipSourceDomain(),(Flavor)params[0]) &&
		               isMatch(sipCompositeItem.getSipDestinationDomain(),(Flavor)params[1]))
		            {
		            	flavorItems.remove(sipCompositeItem);
		                return;
		            }
                }
                break;
                	        	        
	        case SIP_SOURCE_DOMAIN_FLAVOR_TYPE:
	            // Params: sipHostnameFlavor
                if(params.length != 1) {
	                errorMessages.add("SIP SOURCE DOMAIN Flavor requires 1 params and not "+ params.length);
	                logcat.error("SIP SOURCE DOMAIN Flavor requires 1 params and not "+ params.length);
	                throw new IllegalArgumentException("SIP SOURCE DOMAIN Flavor requires 1 params and not "+ params.length);
	            }
                for(;iter.hasNext();)
                {
		            HostNameFlavorItem hostItem = (HostNameFlavorItem)iter.next();
		            // SIP source domain host suffix.
		            if(isMatch(hostItem.getHostSuffix(), (String) params[0]))
	                {
		            	flavorItems.remove(hostItem);
		                return;
	                }
		         }
                 break;
	        
	        case SIP_DESTINATION_DOMAIN_FLAVOR_TYPE:
	            // Params: sipHostnameFlavor
                if(params.length != 1) {
	                errorMessages.add("SIP DESTINATION DOMAIN Flavor requires 1 params and not "+ params.length);
	                logcat.error("SIP DESTINATION DOMAIN Flavor requires 1 params and not "+ params.length);
	                throw new IllegalArgumentException("SIP DESTINATION DOMAIN Flavor requires 1 params and not "+ params.length);
	            }
                for(;iter.hasNext();)
                {
		            HostNameFlavorItem hostItem = (HostNameFlavorItem)iter.next();
		            // SIP destination domain host suffix.
		            if(isMatch(hostItem.getHostSuffix(),(String) params[0]))
	                {
		            	flavorItems.remove(hostItem);
		                return;
	                }
		         }
                 break;
	         
	        case SMTP_COMPOSITE_FLAVOR_TYPE:
                if(params.length != 1) {
	                errorMessages.add("SMTP COMPOSITE Flavor requires 1 params and not "+ params.length);
	                logcat.error("SMTP COMPOSITE Flavor requires 1 params and not "+ params.length);
	                throw new IllegalArgumentException("SMTP COMPOSITE Flavor requires 1 params and not "+ params.length);
	            }
                for(;iter.hasNext();)
                {
                	SmtpCompositeFlavorItem smtpCompositeItem = (SmtpCompositeFlavorItem)iter.next();
	              }
                 break;
                 
	        case SMTP_HOST_NAME_FLAVOR_TYPE:
	            // params: SmtpHostName
                if(params.length != 1) {
	                errorMessages.add("SMTP HOST NAME Flavor requires 1 params and not "+ params.length);
	                logcat.error("SMTP HOST NAME Flavor requires 1 params and not "+ params.length);
	                throw new IllegalArgumentException("SMTP HOST NAME Flavor requires 1 params and not "+ params.length);
	            }
                for(;iter.hasNext();)
                {
                	HostNameFlavorItem smtpHostNameItem = (HostNameFlavorItem)iter.next();
	        	    // SMTP host suffix.
	        	    if(isMatch(smtpHostNameItem.getHostSuffix(),(String)params[0]))
                    {
	        	    	flavorItems.remove(smtpHostNameItem);
		                return;
	                }
		         }
                 break;
                 
                 case TOS_FLAVOR_TYPE:
                    // params: TosItemFlavor
                    if(params.length != 1) {
                           errorMessages.add("TOS Flavor requires 1 params and not "+ params.length);
                           logcat.error("TOS Flavor requires 1 params and not "+ params.length);
                           throw new IllegalArgumentException("TOS Flavor requires 1 params and not "+ params.length);
                    }
                    for(;iter.hasNext();)
                    {
                            TosFlavorItem tosHostNameItem = (TosFlavorItem)iter.next();
                            // The item's value is matched with isMatch against the Integer param.
                            if(isMatch(tosHostNameItem.getTosValue(),(Integer)params[0]))
                    {
                            flavorItems.remove(tosHostNameItem);
                        return;
                    }
                     }
                     break;
                 
	        // The message records both the literal and its numeric value.
	        default:
                          errorMessages.add("Illegal flavor type " + flavorType +" " + flavorType.getValue());
                          throw new IllegalArgumentException("Illegal flavor type "+flavorType); 
	        }
    }
    
    /** Add zone, recover with replace. With specific index */
    public static boolean addZone(Policy policy, String zoneName, int uniqueIndex, int replaceIndex)
        throws DuplicateItemException
    {
        // Description mode records only the zone name; the indices are not checked.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added zone \"" + zoneName + "\".");
            return true;
        }
        
        // Live zone list of the classification configuration.
        List zones = policy.getClassificationCfg().getZoneList().getZones();
        Zone zone = null;
        boolean zoneReplaced = false;
        // make sure the index is not taken
        for(Iterator i = zones.iterator(); i.hasNext();)
        {
            Zone existingZone = (Zone) i.next();
           
            // Nothing changes until the scan ends, so a name clash anywhere leaves the zones as
            // they were.
            if (existingZone.getName().equals(zoneName))
            {
                errorMessages.add("Zone " + existingZone.getName() + " already exists");
                throw new DuplicateItemException("Zone " + existingZone.getName() + " already exists");                  
            }
            
            int ind = existingZone.getIndex();

            if (uniqueIndex == ind)
            {
                zone = existingZone;
            }
            
            if (replaceIndex == ind)
            {
                zoneReplaced = true;
            }
        }

        // E.g. uniqueIndex 4 held by zone Z with replaceIndex 9 free: Z moves to 9 and the new
        // zone takes 4; with 9 also held, DuplicateItemException and no change.
        if(zone != null)
        {
            // zone taken
            if(zoneReplaced)
            {
                //take it at replaceIndex if possible
                errorMessages.add("Replace Index "+ replaceIndex +" is taken");
                throw new DuplicateItemException("Replace Index "+ replaceIndex +" is taken");                  
            }
            
            // Frees uniqueIndex for the new zone.
            zone.setIndex(replaceIndex);
        }

        // Create new zone elements.
        ClassificationFactory CLASSIFICATION =
                 ClassificationFactory.eINSTANCE;    
    
        // The new zone has no items; addZoneItem and addIPv6ZoneItem add them.
        Zone newZone = CLASSIFICATION.createZone();
        
        newZone.setName(zoneName);
        newZone.setIndex(uniqueIndex);

        zones.add(newZone);
        
        return true;
    }
    


    /** Add zone from given IP range, recover if taken. */
    public static boolean addZone(Policy policy, String zoneName,
                                  String ipRange)
        throws DuplicateItemException, DuplicateItemException
    {
        // Description mode records the range text without parsing it.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added zone \"" + zoneName + "\" with ip \"" + ipRange + "\".");
            return true;
        }
            ZoneList zoneList = policy.getClassificationCfg().getZoneList();
            List zones = zoneList.getZones();
            int takeIndex = 0;
            IndexedObject ind = null; 
            boolean stopLoop = false;

            // Probes 1, 2 and so on through 100, stopping at the first free index; e.g. with zones
            // at 1 and 2 only, takeIndex ends at 3. ind stays non-null only when all 100 are held.
            while(!stopLoop && takeIndex < MAX_ZONEINDEX)  {
                takeIndex ++;
                ind = zoneList.findByIndex(takeIndex);
                if(ind == null) {
                    stopLoop = true;
                }
            }
            // Every probed index is held, so no zone is added.
            if(ind != null) {
                //should fail
                errorMessages.add("All zones indices 0 - 100 are taken");
                throw new IndexOutOfBoundsException("All zones indices 0 - 100 are taken");
            }

            // make sure same name is not duplicated
            for(Iterator i = zones.iterator(); i.hasNext();)
            {
                Zone zone = (Zone) i.next();
           
                // Name uniqueness is checked after the index probe; neither step changes anything.
                if(zone.getName().equals(zoneName) )
                {
                    errorMessages.add("Zone "+ zone.getName() +" already exists");
                    throw new DuplicateItemException("Zone "+ zone.getName() +" already exists");
                }
            }

            // Create new zone elements.
            ClassificationFactory CLASSIFICATION =
                 ClassificationFactory.eINSTANCE;    
     
            // The range text is parsed before the zone is built, so anything valueOf throws for
            // bad text escapes with nothing added.
            IPRange insertIPRange = IPRange.valueOf(ipRange);
            
            Zone newZone = CLASSIFICATION.createZone();
        
            newZone.setName(zoneName);
            newZone.setIndex(takeIndex);
        
            // The zone gets exactly one item, holding the parsed range.
            ZoneItem zoneItem = CLASSIFICATION.createZoneItem();
        
            zoneItem.setIpRange(insertIPRange);
            newZone.getZoneItems().add(zoneItem);
            zones.add(newZone);
        
            return true;
    }
    
    /** Add a prioritized zone from given IP range. */
    public static boolean addZonePriorityonFirstPacketIPv4(Policy policy, String zoneName,
                                  String ipRange)
        throws DuplicateItemException, DuplicateItemException
    {
        // Same as addZone(policy, name, ipRange) except that the new zone is marked prioritized.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added zone \"" + zoneName + "\" with ip \"" + ipRange + "\".");
            return true;
        }
            ZoneList zoneList = policy.getClassificationCfg().getZoneList();
            List zones = zoneList.getZones();
            int takeIndex = 0;
            IndexedObject ind = null; 
            boolean stopLoop = false;

            while(!stopLoop && takeIndex < MAX_ZONEINDEX)  {
                takeIndex ++;
                ind = zoneList.findByIndex(takeIndex);
                if(ind == null) {
                    stopLoop = true;
                }
            }
            if(ind != null) {
                //should fail
                errorMessages.add("All zones indices 0 - 100 are taken");
                throw new IndexOutOfBoundsException("All zones indices 0 - 100 are taken");
            }

            // make sure same name is not duplicated
            for(Iterator i = zones.iterator(); i.hasNext();)
            {
                Zone zone = (Zone) i.next();
           
                if(zone.getName().equals(zoneName) )
                {
                    errorMessages.add("Zone "+ zone.getName() +" already exists");
                    throw new DuplicateItemException("Zone "+ zone.getName() +" already exists");
                }
            }

            // Create new zone elements.
            ClassificationFactory CLASSIFICATION =
                 ClassificationFactory.eINSTANCE;    
     
            IPRange insertIPRange = IPRange.valueOf(ipRange);
            
            Zone newZone = CLASSIFICATION.createZone();
        
            newZone.setName(zoneName);
            newZone.setIndex(takeIndex);
            // The only difference from the plain range-based addZone.
            newZone.setZone_is_prioritized(true);
        
            ZoneItem zoneItem = CLASSIFICATION.createZoneItem();
        
            zoneItem.setIpRange(insertIPRange);
            newZone.getZoneItems().add(zoneItem);
            zones.add(newZone);
        
            return true;
    }
    
    /**
     * Set tuneable, get error code from it.
     */
    public static boolean setTunables(SessionObject session, String[] tuneables, Object[] values) 
        throws ApplyException, WrapperException {
       
        // No description-mode branch, so tunables are pushed even in a dry run; a fresh API object
        // is made from the session on each call.
        SEApi api = SEApiFactory.createSEApi(session);
        
        try {
            // Set the Tunables
            api.setTuneables(tuneables, values);
        }
        catch(WrapperException e) {
            // Builds colon-prefixed lists of names and values for the messages, up to the shorter
            // array; names a and b with values 1 and 2 give ":a:b" and ":1:2".
            String name = "";
            String value = "";
            for (int i=0;i < tuneables.length && i < values.length; i++){
                name += ":" + tuneables[i];
                value += ":" + values[i];
            }
            logcat.error("Failed to set tunable \"" + name + "\" with value " + value,
                         e);
                    
            // Recorded and logged, then rethrown as ApplyException carrying the wrapped cause's
            // message.
            errorMessages.add("Failed to set tunable \"" + name + "\" with value " + value);
            
            //In case of transaction rollback, rethrows the exception after logging
            throw new ApplyException("Failed to set tunable \"" + name + "\" with value " + value + ": " +e.getWrappedThrowable().getMessage());
        }
        finally {
        }
        
        // True only when every tunable was set without error.
        return true;
    }
    
    /**
     * Add the given LUT to the list of Look up tables in Engage if it doesn't exist
     * and update it with the specified Key and Values. 
     */
    public static boolean addAndReplaceLookupTable(SessionObject session, String lutName, String[] keys, String[] values) 
        throws ApplyException {
       
        // No description-mode branch; a fresh API object is made from the session.
        SEApi api = SEApiFactory.createSEApi(session);
        
        try {
            // Create and set the look up table
            api.setLookupEntries(lutName, keys, values);
        }
        catch(WrapperException e) {
            // A WrapperException is logged with its cause, recorded, and rethrown as
            // ApplyException without the cause's message.
            logcat.error("Failed to set LUT \"" + lutName + "\" ", e);
                    
            errorMessages.add("Failed to set LUT \"" + lutName + "\"");
            
            //In case of transaction rollback, rethrows the exception after logging
            throw new ApplyException("Failed to set LUT \"" + lutName + "\"");
        }
        
        return true;
    }
    
    /**
     * In case the specified look up table already exists on Engage
     * Check the content of the look up table.
     * remove the entries with the specified Keys. 
     */
    public static boolean removeEntriesFromLookupTable(SessionObject session, String lutName, String[] keys) 
        throws ApplyException {
       
        // No description-mode branch; a fresh API object is made from the session.
        SEApi api = SEApiFactory.createSEApi(session);
        
        // Reading the whole table acts as an existence check: if it fails, the method records a
        // message and throws ApplyException before anything is removed.
        try {
            // Check the contents of the LUT
            api.getAllLookupEntries(lutName);
            // delete the required entries
            for(String key : keys) {
                // Each key is looked up before removal, so a missing key fails its lookup and is
                // skipped.
                try {
                    api.getLookupValue(lutName, key);
                    api.removeLookupEntries(lutName , new String[] { key });
                }
                catch(WrapperException e) {
                    // A failure for one key is only a warning; the loop goes on with the next key
                    // and true is still returned.
                    logcat.warn("Failed to remove key \"" + key + "\" from LUT \"" + lutName + "\" ", e);                          
                }
            }
        }
        catch(WrapperException e) {
            // Only the initial read can fail the whole call.
            logcat.error("Failed to get all entries from LUT \"" + lutName + "\" ", e);
                    
            errorMessages.add("Failed to get all entries from LUT \"" + lutName + "\"");
            
            //In case of transaction rollback, rethrows the exception after logging
            throw new ApplyException("Failed to get all entries from LUT \"" + lutName + "\"");
        }
        
        return true;
    }
    
    /**
     * In case the specified look up table already exists on Engage
     * Check the content of the look up table.
     * remove all of its entries. 
     */
    public static boolean removeAllEntriesFromLookupTable(SessionObject session, String lutName) 
        throws ApplyException {
       
        // No description-mode branch; uses the same existence read as
        // removeEntriesFromLookupTable.
        SEApi api = SEApiFactory.createSEApi(session);
        
        try {
            // Check the contents of the LUT
            api.getAllLookupEntries(lutName);
            // delete all the entries
            try {
                // A failure to clear is only logged as a warning, and true is still returned.
                api.removeAllLookupValues(lutName);
            }
            catch(WrapperException e) {
                logcat.warn("Failed to remove all entries from LUT \"" + lutName + "\" ", e);                          
            }
        }
        catch(WrapperException e) {
            // A failed initial read is recorded and becomes ApplyException.
            logcat.error("Failed to get all entries from LUT \"" + lutName + "\" ", e);
                    
            errorMessages.add("Failed to get all entries from LUT \"" + lutName + "\"");
            
            //In case of transaction rollback, rethrows the exception after logging
            throw new ApplyException("Failed to get all entries from LUT \"" + lutName + "\"");
        }
        
        return true;
    }
    
    /**
     * Parses params[0] as an IP range and appends one zone item holding it to the zone.
     */
    private static void createZoneItem(Zone zone, Object[] params)
        throws IndexOutOfBoundsException, ApplyException, DuplicateItemException, IllegalArgumentException
    {
        ClassificationFactory CLASSIFICATION = ClassificationFactory.eINSTANCE;    
       
        IPRange insertIPRange = IPRange.valueOf((String)params[0]);
        
        // An item with an equal range is recorded and logged, but the new item is still added
        // after the scan.
        Iterator iter = zone.getZoneItems().iterator();
        while(iter.hasNext()){
            ZoneItem zoneItemtemp = (ZoneItem)iter.next();
            if(zoneItemtemp.getIpRange().equals(insertIPRange)){
                errorMessages.add("Zone Item with ip " + (String)params[0] + "+already exist.");
                logcat.error("Zone Item with ip " + (String)params[0] + " already exist.");
            }                      
        }
        // Create new zoneItem elements.
        ZoneItem zoneItemNew = CLASSIFICATION.createZoneItem();  
        zoneItemNew.setIpRange(insertIPRange);
        // Appends to the zone's live item list.
        zone.getZoneItems().add(zoneItemNew);
    }

    public static boolean addZoneItem(Policy policy, String zoneName, Object[] params)
            throws IndexOutOfBoundsException, ApplyException, DuplicateItemException, 
                   IllegalArgumentException, TypeMismatchException{

        // Description mode records the zone name without looking it up.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added Zone item to Zone \"" + zoneName + "\".");
            return true;
        }
        
        // getZone records a message for a miss, and the branch below adds a second one.
        Zone newZone = getZone(policy,zoneName);
        
        // A missing zone throws ApplyException rather than ItemNotFoundException.
        if(newZone == null)
        {
            //should fail
            errorMessages.add("Zone named " + zoneName + " does not exists");
            throw new ApplyException("Zone named "+ zoneName + " does not exists"); 
        }
        else {
            // add zone item
            createZoneItem(newZone, params);
        }
        return true;
    }
    
    /** Get zone by name, return null if does not exists. */
    public static Zone getZone(Policy policy, String name)
    {
        // use findByName for NamedObject
        NamedObject zone = policy.getClassificationCfg().getZoneList().findByName(name);
         
        // A miss is recorded and logged as well as returned as null.
        if(zone == null)
        {
            errorMessages.add("No Zone named " + name);
            logcat.error("No Zone named " + name);
            return null;
        }
        
        return (Zone) zone;
    }
        
    /**
     * Removed DSS function.
     */
    public static boolean RemoveDSS(Policy policy)
        throws ItemNotFoundException, ImportExportException, PolicyInconsistencyException
    {
        // Description mode returns false without adding any sentence, so the description never
        // mentions script removal.
        if (descriptionOnly)
        {
            // nothing to do
            return false;
        }
        
        // removedDSS is static and nothing in this class resets it, so after one successful
        // removal later calls return false at once.
        if (removedDSS)
        {
            // The DSS was already removed
            return false;
        }
        
        // The script attached to the policy; a missing one records a message and throws
        // ItemNotFoundException.
        DynamicSignaturesScript dss = policy.getDynamicSignatureScript();
        
        if (dss == null)
        {
            errorMessages.add("DSS dose not exists");
            throw new ItemNotFoundException("DSS does not exists");
        }
        else 
        {
            boolean dssInstalled = false;
            
            String version = dss.getScriptVersion();
            String description = dss.getDescription();
        
            // All tests are substring checks: the version text must contain one of the listed
            // version strings, and the description must contain the fixed phrase and either of the
            // two numbers; otherwise the script is left alone and false is returned.
            if ((    version.contains("3.1.1")
                  || version.contains("3.1.5")
                  || version.contains("3.1.6")
                  || version.contains("3.1.6S")
                  || version.contains("3.1.7"))
                && description.contains("Dynamic Signatures interface for ")
                && (    description.contains("17")
                     || description.contains("16")))
            {
                dssInstalled = true;
            }
            
            if (dssInstalled)
            {
                // Both checked exceptions from the importer are rethrown unchanged.
                try
                {
                    (new DssImporter(policy)).removeDynamicSignatureScript(true);
                    // Set only after removal succeeds, so a failed attempt can be retried by a
                    // later call.
                    removedDSS = true;
                }
                catch (ImportExportException e)
                {
                    throw e;
                }
                catch (PolicyInconsistencyException e)
                {
                    throw e;
                }
            }
            else
            {
                // The DSS was not installed
                return false;
            }
        }
        
        return true;        
    }
    
      
    /** Change flavor's name domain policy/service. New name must be unique. */      
    public static boolean renameFlavor(Policy policy, String flavorName, String flavorNewName) 
        throws ItemNotFoundException, DuplicateItemException
    {
        // Renames a flavor when the new name is free; returns false in topological mode 1 or on a
        // name clash.
        int systemTopoMode = policy.getPolicySettings().getSystemTopologicalMode();
        
        if (systemTopoMode == 1)
        {
            return false;
        }
        
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Renamed flavor from \"" + flavorName + "\" to \"" + flavorNewName + "\".");
            return true;
        }
        
        // A miss leaves two messages, one from getFlavor and one here, and throws
        // ItemNotFoundException.
        Flavor flavor = getFlavor(policy, flavorName);
              
        if(flavor == null)
        {
            errorMessages.add("Flavor named "+ flavorName +" does not exists");
            throw new ItemNotFoundException("Flavor named "+ flavorName +" does not exists");
        }
        else
        {   Flavor newNamedFlavor = getFlavor(policy, flavorNewName);
            // Probing the new name through getFlavor records a "No Flavor named" entry for it on
            // the normal path where the name is free, unless it is exempt, and that entry stays in
            // errorMessages after a successful rename.
            if(newNamedFlavor != null)
            {
                //flavor by new name exists already. keep it as is
                errorMessages.add("Flavor by the name " + flavorNewName + " exists" );
                logcat.error("Flavor by the name " + flavorNewName + " exists");
                return false;
            }
            if(newNamedFlavor == null)
                flavor.setName(flavorNewName);
        }

        return true;     
        
    }
    
    
    /**
     * Assign signatures to family filter which must be contained in policy, 
     * together with the given protocol.
     * Not existing protocol would lead to an exception. 
     * 
     * @param policy
     * @param protocolName
     * @param signatureNames
     * @param familyId
     * @return
     * @throws DuplicateItemException 
     */             
    public static boolean addSignaturesToFamiliesFilter(Policy policy, String protocolName,
            String[] signatureNames, int familyId) 
            throws DuplicateItemException
    {
        //take the family with the specified familyId
        
        ProtocolFamilyArray pfa = policy.getProtocolFamiliesManager().getProtocolFamilies();
        // No topological or description check here.
        ProtocolFamily oldFamily = pfa.getById(familyId);
        // A missing family is signalled with DuplicateItemException.
        if (oldFamily == null)
        {
            errorMessages.add("ProtocolFamily id "+ familyId +" does not exists");
            throw new DuplicateItemException("ProtocolFamily id "+ familyId +" does not exists");
        }
        // The family is taken out of pfa and added back at the end once updated; if the protocol
        // check below throws, it is not added back to pfa.
        pfa.remove(oldFamily);
        
        // Check input protocol name
        ProtocolList protocolList = policy.getProtocolList();
        List protocolItems = protocolList.getProtocols();
        
        // A missing protocol records a message and throws DuplicateItemException.
        if (protocolList.findByName(protocolName) == null)
        {
            errorMessages.add("Protocol named " + protocolName  +" does not exists");
            throw new DuplicateItemException("Protocol named "+ protocolName + " does not exists"); 
        }
        
        // In any case perform add protocol 
        oldFamily.addProtocol(protocolName);
        
        // Add signatures
        SignatureList sigList = policy.getClassificationCfg().getSignatureList();
        // Every listed name is added to the family, including names with no signature in the
        // policy.
        for(int i=0 ; i<signatureNames.length ; i++){
            if(sigList.findByName(signatureNames[i]) == null){
            }
            oldFamily.addSignature(signatureNames[i]);
        }
              
        // Hidden for the four listed family IDs, visible for all others.
        if(familyId == BUNDLED_FAMILY_HIDDEN || 
            familyId == SPAM_FAMILY_HIDDEN ||
            familyId == RTCP_FAMILY_HIDDEN ||  
            familyId == GENERIC_FAMILY_HIDDEN)
        {
            oldFamily.setHidden(true);
        }
        else{
            oldFamily.setHidden(false);
        }
        
       // The updated family is re-added, and the array is stored back on the manager.
       pfa.add(oldFamily); 
       policy.getProtocolFamiliesManager().setProtocolFamilies(pfa);
        
       return true;
    }
    
    
    /** Add a prioritized zone from given IP address with prefix length. */
    public static boolean addZonePriorityonFirstPacketIPv6(Policy policy, String zoneName,
                                  String ipRange)
        throws ApplyException, DuplicateItemException, Exception
    {
        // Description mode records the address without validating it.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added zone \"" + zoneName + "\" with ip \"" + ipRange + "\".");
            return true;
        }
            // isValidIPv6v4Address throws ApplyException itself for a bad prefix ending and
            // returns false for a bad address, which throws ApplyException here; either way
            // nothing has changed.
            if (!isValidIPv6v4Address(ipRange)){
                 errorMessages.add("Added zone with ip " + ipRange + " not valid");
                 throw new ApplyException("Added zone with ip " + ipRange + "not valid");
            }
            ZoneList zoneList = policy.getClassificationCfg().getZoneList();
            List zones = zoneList.getZones();
            int takeIndex = 0;
            IndexedObject ind = null; 
            boolean stopLoop = false;

            // Same index probe as the IPv4 variants: 1 through 100, first free index wins.
            while(!stopLoop && takeIndex < MAX_ZONEINDEX)  {
                takeIndex ++;
                ind = zoneList.findByIndex(takeIndex);
                if(ind == null) {
                    stopLoop = true;
                }
            }
            if(ind != null) {
                //should fail
                errorMessages.add("All zones indices 0 - 100 are taken");
                throw new IndexOutOfBoundsException("All zones indices 0 - 100 are taken");
            }

            // make sure same name is not duplicated
            for(Iterator i = zones.iterator(); i.hasNext();)
            {
                Zone zone = (Zone) i.next();
           
                if(zone.getName().equals(zoneName) )
                {
                    errorMessages.add("Zone "+ zone.getName() +" already exists");
                    throw new DuplicateItemException("Zone "+ zone.getName() +" already exists");
                }
                
                 // Besides name clashes, rejects an address already stored as an IPv6 item in any
                 // zone. The match is exact text, so 2001:db8::/32 and 2001:0db8::/32 count as
                 // different.
                 for(Iterator iter = zone.getZoneItems().iterator(); iter.hasNext();){ 
                    ZoneItem zoneItem = (ZoneItem) iter.next();
                    if(zoneItem.getIpv6Address() != null && zoneItem.getIpv6Address().equals(ipRange) )
                    {
                       errorMessages.add("Zone Item with ip " + ipRange + " already exist." + zone.getName());
                       logcat.error("Zone Item with ip " + ipRange + " already exist.in " + zone.getName());
                       throw new DuplicateItemException("Zone Item with ip " + ipRange + " already exist in " + zone.getName());
                    }
                }
                
            }

            // Create new zone elements.
            ClassificationFactory CLASSIFICATION =
                 ClassificationFactory.eINSTANCE;    
     
            
            // The new zone gets the probed index and is marked prioritized.
            Zone newZone = CLASSIFICATION.createZone();
        
            newZone.setName(zoneName);
            newZone.setIndex(takeIndex);
            // prioritize the zone on first packet
            newZone.setZone_is_prioritized(true);
        
            
            ZoneItem zoneItem = CLASSIFICATION.createZoneItem();
            
            // The text is stored as given, prefix length included, in the item's IPv6 address
            // field rather than as a parsed IPRange.
            zoneItem.setIpv6Address(ipRange);
            newZone.getZoneItems().add(zoneItem);
            zones.add(newZone);
        
            return true;
    }
    
    /** Add zone from given IP address with prefix length. */
    public static boolean addIPv6Zone(Policy policy, String zoneName,
                                  String ipRange)
        throws ApplyException, DuplicateItemException, Exception
    {
        // Same as the prioritized IPv6 variant but without the priority flag.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added zone \"" + zoneName + "\" with ip \"" + ipRange + "\".");
            return true;
        }
            // Validation runs before any lookup, so a bad address throws with nothing changed.
            if (!isValidIPv6v4Address(ipRange)){
                 errorMessages.add("Added zone with ip " + ipRange + " not valid");
                 throw new ApplyException("Added zone with ip " + ipRange + "not valid");
            }
            ZoneList zoneList = policy.getClassificationCfg().getZoneList();
            List zones = zoneList.getZones();
            int takeIndex = 0;
            IndexedObject ind = null; 
            boolean stopLoop = false;

            while(!stopLoop && takeIndex < MAX_ZONEINDEX)  {
                takeIndex ++;
                ind = zoneList.findByIndex(takeIndex);
                if(ind == null) {
                    stopLoop = true;
                }
            }
            if(ind != null) {
                //should fail
                errorMessages.add("All zones indices 0 - 100 are taken");
                throw new IndexOutOfBoundsException("All zones indices 0 - 100 are taken");
            }

            // make sure same name is not duplicated
            for(Iterator i = zones.iterator(); i.hasNext();)
            {
                Zone zone = (Zone) i.next();
           
                if(zone.getName().equals(zoneName) )
                {
                    errorMessages.add("Zone "+ zone.getName() +" already exists");
                    throw new DuplicateItemException("Zone "+ zone.getName() +" already exists");
                }
                
                 // Rejects an address already stored verbatim as an IPv6 item in any zone.
                 for(Iterator iter = zone.getZoneItems().iterator(); iter.hasNext();){ 
                    ZoneItem zoneItem = (ZoneItem) iter.next();
                    if(zoneItem.getIpv6Address() != null && zoneItem.getIpv6Address().equals(ipRange) )
                    {
                       errorMessages.add("Zone Item with ip " + ipRange + " already exist." + zone.getName());
                       logcat.error("Zone Item with ip " + ipRange + " already exist.in " + zone.getName());
                       throw new DuplicateItemException("Zone Item with ip " + ipRange + " already exist in " + zone.getName());
                    }
                }
                
            }

            // Create new zone elements.
            ClassificationFactory CLASSIFICATION =
                 ClassificationFactory.eINSTANCE;    
     
            
            Zone newZone = CLASSIFICATION.createZone();
        
            newZone.setName(zoneName);
            newZone.setIndex(takeIndex);
        
            ZoneItem zoneItem = CLASSIFICATION.createZoneItem();
            
            // Stored as text with its prefix length.
            zoneItem.setIpv6Address(ipRange);
            newZone.getZoneItems().add(zoneItem);
            zones.add(newZone);
        
            return true;
    }

     public static boolean addIPv6ZoneItem(Policy policy, String zoneName, String[] ipAddresses)
            throws IndexOutOfBoundsException, ApplyException, DuplicateItemException, 
                   IllegalArgumentException, TypeMismatchException, Exception{

        // Description mode records the zone name without validating the addresses.
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Added Zone item to Zone \"" + zoneName + "\".");
            return true;
        }
        
        ZoneList zoneList = policy.getClassificationCfg().getZoneList();
         // Every address is checked against the IPv6 items of every zone, the target included,
         // before anything is added; an exact text match throws DuplicateItemException.
         for(int i=0 ; i<ipAddresses.length ; i++){
               for (Iterator iter = zoneList.getZones().iterator(); iter.hasNext();){
                   Zone zone = (Zone)iter.next();   
                   for(Iterator iterZoneItems = zone.getZoneItems().iterator(); iterZoneItems.hasNext();){ 
                       ZoneItem zoneItem = (ZoneItem) iterZoneItems.next();
                       if(zoneItem.getIpv6Address() != null && zoneItem.getIpv6Address().equals(ipAddresses[i]) )
                       {
                           errorMessages.add("Zone Item with ip " + ipAddresses[i] + " already exist." + zone.getName());
                           logcat.error("Zone Item with ip " + ipAddresses[i] + " already exist.in " + zone.getName());
                           throw new DuplicateItemException("Zone Item with ip " + ipAddresses[i] + " already exist in " + zone.getName());
                       }
                   }
               }
         }
        
        // getZone records a message for a missing zone; another follows below and ApplyException
        // is thrown.
        Zone newZone = getZone(policy,zoneName);
        
        if(newZone == null)
        {
            //should fail
            errorMessages.add("Zone named " + zoneName + " does not exists");
            throw new ApplyException("Zone named "+ zoneName + " does not exists"); 
        }
        else {
            // add zone item
            createIPv6ZoneItem(newZone, ipAddresses);
        }
        return true;
    }

     private static void createIPv6ZoneItem(Zone zone, String[] ipAddresses)
        throws IndexOutOfBoundsException, ApplyException, DuplicateItemException, IllegalArgumentException, Exception
    {
        // Each address is validated just before it is added, so an invalid address later in the
        // array throws after earlier ones have been added to the zone.
        for(int i=0 ; i<ipAddresses.length ; i++) {
            if (!isValidIPv6v4Address(ipAddresses[i])){
                 errorMessages.add("Added zone with ip " + ipAddresses[i] + " not valid");
                 throw new ApplyException("Added zone with ip " + ipAddresses[i] + " not valid");
            }
        
              ClassificationFactory CLASSIFICATION = ClassificationFactory.eINSTANCE;            
              for(Iterator iter = zone.getZoneItems().iterator(); iter.hasNext();){
                    ZoneItem zoneItemtemp = (ZoneItem)iter.next();
                    // Items without an IPv6 address never match; a repeat is reported but
                    // still added.
                    if(ipAddresses[i].equals(zoneItemtemp.getIpv6Address())){
                        errorMessages.add("Zone Item with ip " + ipAddresses[i] + "+already exist.");
                        logcat.error("Zone Item with ip " + ipAddresses[i] + " already exist.");
                    }                      
              }
              
                    // Create new zoneItem elements.
                    ZoneItem zoneItemNew = CLASSIFICATION.createZoneItem();  
                    // Stored as text with its prefix length, one item per address.
                    zoneItemNew.setIpv6Address(ipAddresses[i]);
                    zone.getZoneItems().add(zoneItemNew);
       }
    }
    
     /**
 * check valid IPv6 and IPv4 address with prefix length (ipAddr/prefixLength)
 * @param ipAddrWithPrefixLength
 * @return
 */
    public static boolean isValidIPv6v4Address(String ipAddrWithPrefixLength) throws ApplyException{
        //Check ip address validity with prefix length ending
        if (!isValidPrefixLengthEnding(ipAddrWithPrefixLength))  {
            // A bad or missing prefix ending throws ApplyException instead of returning false.
            errorMessages.add("Added ip " + ipAddrWithPrefixLength + " not having proper valid prefix length");
            throw new ApplyException("Added ip " + ipAddrWithPrefixLength + " not having proper valid prefix length");
        }
        
        Pattern ipv4Pat = Pattern.compile(ipv4Pattern, Pattern.CASE_INSENSITIVE);
        Matcher matchIPv4 = ipv4Pat.matcher(ipAddrWithPrefixLength.substring(0, ipAddrWithPrefixLength.lastIndexOf("/")));
        if (!IPAddressUtil.isIPv6LiteralAddress(ipAddrWithPrefixLength.substring(0, ipAddrWithPrefixLength.lastIndexOf("/"))) && !matchIPv4.matches())
            return false;
           
        return true;
    }
   
        
        /**
         * Accepts strings ending in a slash followed by a prefix length from 8 to 128 written
         * without leading zeros.
         */
        public static boolean isValidPrefixLengthEnding(String ipAddrWithPrefixLength){
        //check valid Ending: prefix length from 8 to 128
            boolean validEnding = false;
            
         // Tries each ending as a plain suffix: "::/64" passes on "/64", while "::/7", "::/129",
         // "::/064" and a string with no slash all fail. The loop stops at the first hit.
         for(int prefixLength = 8 ; !validEnding && prefixLength < ENDIPV6_PREFIXLENGTH ;prefixLength++) {
            if (ipAddrWithPrefixLength.endsWith("/" + prefixLength))
                validEnding = true;
        }
         return validEnding;
    }
    /**
     * Delete a DPI flavor  by name
     * 
     * @param policy
     * @param name
     * @return
     */
    public static boolean safeDeleteFlavor(Policy policy, String name) throws ItemNotFoundException
    {
        // Deletes a flavor after detaching its references; a missing name throws rather than
        // returning false.
        int systemTopoMode = policy.getPolicySettings().getSystemTopologicalMode();
        
        if (systemTopoMode == 1)
        {
            return false;
        }
        
        if (descriptionOnly)
        {
            upgradeDescription.addDescription("Deleted flavor \"" + name + "\".");
            return true;
        }
        
        FlavorList flavorList = policy.getClassificationCfg().getFlavorList();
            
        NamedObject flavor = flavorList.findByName(name);
            
        // A miss is logged and recorded, then thrown as ItemNotFoundException.
        if(flavor == null)
        {
            logcat.error("No Flavor named "+ name);
            errorMessages.add("Flavor named " + name + " does not exists");
            throw new ItemNotFoundException("Flavor named "+ name + " does not exists"); 
        }
        else
        {   
            // remove all references to flavor instance beforehand, or exception is thrown.

            // flavor -> flavorItem -> flavorFeatureGroup
            // flavor -> flavorItem -> serviceElement    
            // flavor -> flavorItem -> rtspCompositeFlavorItem
            removeReferences((EObject) flavor);
            
            return flavorList.getFlavors().remove(flavor);
        }
    }
    
    /** Add familyfilter (id+name), raise exception would not replace or rename. */
     public static void addFamilyFilter(Policy policy, String name, int id)
            throws DuplicateItemException {
           // No topological or description check. The new family starts visible with no protocols
           // or signatures.
           ProtocolFamilyArray pfa = policy.getProtocolFamiliesManager().getProtocolFamilies();
           ProtocolFamily newPf=new ProtocolFamily();
           
            newPf.setName(name);
            newPf.setHidden(false);
            newPf.setId(id);
            
            //this might throw exception    
            pfa.add(newPf);
                
           // Stores the array back on the manager after the add.
           policy.getProtocolFamiliesManager().setProtocolFamilies(pfa);
    }
     
 /** Remove existing familyfilter and all its signatures. Exception if non existing.*/
 	public static boolean deleteFamilyFilter(Policy policy, int id) throws ItemNotFoundException {
            // In topological mode 1 the family is left alone and false is returned.
            int systemTopoMode = policy.getPolicySettings().getSystemTopologicalMode();

            if (systemTopoMode == 1)
            {
                return false;
            }
            
     		ProtocolFamilyArray pfa = policy.getProtocolFamiliesManager().getProtocolFamilies();
     		// A missing ID is logged, recorded and thrown as ItemNotFoundException.
     		ProtocolFamily pf = pfa.getById(id);

     		if (pf == null) {
     			logcat.error("No Familyfilter with " + id);
     			errorMessages.add("Familyfilter with " + id + " does not exists");
     			throw new ItemNotFoundException("Familyfilter with " + id
     					+ " does not exists");
     		}

     		// Removed from the array the manager returned.
     		pfa.remove(pf);

     		return true;
     	}
 	
     /** Rename existing family filter. Exception if non existing.*/
         public static boolean renameFamilyFilter(Policy policy, int id, String name, String newName)
           throws ItemNotFoundException, DuplicateItemException {
           
        	// In topological mode 1 nothing is renamed and false is returned.
        	int systemTopoMode = policy.getPolicySettings().getSystemTopologicalMode();
        
           	if (systemTopoMode == 1)
           	{
           		return false;
           	}
	           
	        ProtocolFamilyArray pfa = policy.getProtocolFamiliesManager().getProtocolFamilies();
	        ProtocolFamily pf = new ProtocolFamily();
	        // Looked up by its current name; a miss is logged, recorded and thrown as
	        // ItemNotFoundException.
	        pf = pfa.getByName(name);
	        
	        if (pf == null) {
	          logcat.error("No Familyfilter with " + name);
	          errorMessages.add("Familyfilter with "+name+" does not exists");
	          throw new ItemNotFoundException("Familyfilter with "+name+" does not exists"); 
	        }
	        // A taken new name, including the family's current name, returns false with the family
	        // unchanged.
	        if (pfa.getByName(newName) != null) {
	                errorMessages.add("Signature by the name " + newName + " exists" );
	                logcat.error("Signature by the name " + newName + " exists");
	                return false;
	        }
	        // Renamed in place on the object the array returned.
	        pf.setName(newName);
	                   
	        return true;
          
         }
}
