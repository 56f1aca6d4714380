/*
 * Runs one subscriber database command chosen by an operation code. The commands clear all
 * subscribers, one domain, subscriber states, a tunable or IP mappings; show counts or names; or
 * import, export or remove subscribers through files. run() checks topology restrictions, reads
 * every option from the shared SubsDbMngParser, validates the mapping type and dispatches to one
 * worker method, restoring the session's RPC operation timeout in a finally block. Long-running
 * workers raise that timeout in proportion to the database or file size before calling the server
 * APIs, and show progress with a spinner or a percentage line. Workers report through setResult,
 * 3000 on success and 3001 with a formatted message on failure.
 */
package com.lorsaza.management.clu.cmdl.subsdbmng;

import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.DomainManagementApiFactory;
import com.lorsaza.management.clu.cmdl.p3vpn.VpnsParser;
import com.lorsaza.management.clu.cmdl.subs.SubsOperation;
import com.lorsaza.management.clu.cmdlineutils.ProgressLine;
import com.lorsaza.management.clu.cmdlineutils.ProgressSpinner;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SmmTechnicianApi;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberManagerApiFactory;
import com.lorsaza.management.smm.database.DBUtilities;
import com.lorsaza.management.smm.ssu.SSUApi;
import com.lorsaza.management.smm.ssu.SSUApiFactory;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * An Operation run from the command line; the inherited setResult, print helpers, msgFormat and
 * setOperationTimeout carry all output and status, so no worker returns a value.
 */
public class SubsDbMngOperation extends Operation
{
    /**
     * Starting value of the subscriber count in operationFromFile; the validation pass replaces it
     * before the import or remove timeout is computed, and a failed validation returns before the
     * count is used.
     */
    private static final int MAX_NUM_OF_SUBS = 200000;
    /**
     * Intervals in milliseconds handed to each ProgressLine and ProgressSpinner constructor.
     */
    private static final int PROGRESS_LINE_TIMEOUT = 2000;
    private static final int SPINNER_TIMEOUT = 100;

    public String toString()
    {
        return super.toString();
    }

    private static Logger logcat = Logger.getLogger(SubsDbMngOperation.class);

    /**
     * Results files are written in the directory of the source or destination file under these
     * fixed names, and any earlier copy is deleted before each run.
     */
    public static final String IMPORT_FILE_NAME = "import-results.txt";
    public static final String EXPORT_FILE_NAME = "export-results.txt";
    public static final String REMOVE_FILE_NAME = "remove-results.txt";

    /**
     * Separator between name and value in a --property argument such as name=value; split treats
     * it as a regex, and '=' has no special meaning there.
     */
    public static final String EQUAL_SIGN  = "=";

    /**
     * Operation codes passed to the constructor and switched on in run(); the three show codes
     * call checkTopologyRestrictions with false, every other code with true.
     */
    public static final int OPERATION_CLEAR_ALL = 0;
    public static final int OPERATION_CLEAR_DOMAIN = 1;
    public static final int OPERATION_SHOW_SIZE = 2;
    public static final int OPERATION_SHOW_ALL = 3;
    public static final int OPERATION_SHOW_DOMAIN = 4;
    public static final int OPERATION_IMPORT = 5;
    public static final int OPERATION_EXPORT = 6;
    public static final int OPERATION_CLEAR_ALL_STATES = 7;
    public static final int OPERATION_REMOVE = 8;
    public static final int OPERATION_REMOVE_TUNABLE = 9;
    public static final int OPERATION_REMOVE_ALL_IP    =  10; 

    /**
     * Page size for listing names: a page holding exactly this many names makes the loop ask
     * again, starting after the last name.
     */
    private static final int MAX_SEARCH_NUM = 100;

    /**
     * Import/export formula is 600000 + size * 1000 / 400 ms, i.e. 2.5 ms per subscriber on top of
     * ten minutes; 200,000 subscribers give 600000 + 500000 = 1,100,000 ms.
     */
    private static final long IMPORT_EXPORT_BASIC_TIMEOUT = 600000;//10 minutes
    private static final long IMPORT_EXPORT_REF_RATE = 400;
    /**
     * Clear formula is 450000 + size * 1000 / 1000 ms, i.e. one ms per subscriber; 100,000
     * subscribers give 550,000 ms.
     */
    private static final long CLEAR_BASIC_TIMEOUT = 450000;//7.5 minutes
    private static final long CLEAR_REF_RATE = 1000;
    private static final long MILLI_TO_SEC = 1000;

    /**
     * Set by the constructor; a code matching no case in run() passes the checks and then does
     * nothing.
     */
    private int myOperationType = -1;
    private SubsDbMngParser myParser = null;
    /**
     * Failure message of the latest failed removeMappings call; a successful call leaves it
     * unchanged, so run() resets it before the two-family sequence.
     */
    private String myMappingFailure = null;

    public SubsDbMngOperation(int argOperationType, SubsDbMngParser argParser)
    {
        // Builds a default OperationExceptionHandler for callers that do not supply one.
        this(argOperationType, argParser, new OperationExceptionHandler());
    }

    public SubsDbMngOperation(int argOperationType, SubsDbMngParser argParser, 
            OperationExceptionHandler argExceptionHandler)
    {
        super(argExceptionHandler);
        myOperationType = argOperationType;
        myParser = argParser;
    }


    /**
     *  Runs the subscriber database operation selected at construction,
     *  using the options of the parser.
     */
    public void run(SessionObject argSession)
    {
        boolean verbose = myParser.getVerbose();
        // Show operations and all others differ only in the boolean passed to the topology check;
        // if the check fails, run() returns before reading any option.
        switch(myOperationType)
        {
            case OPERATION_SHOW_ALL:
            case OPERATION_SHOW_SIZE:
            case OPERATION_SHOW_DOMAIN:
                if(!SubsOperation.checkTopologyRestrictions(this, 
                        argSession, false, verbose))
                    return;
                break;
            default:
                if(!SubsOperation.checkTopologyRestrictions(this, 
                        argSession, true, verbose))
                    return;
                break;
        }

        //I am doing a try finally to ensure the operation timeout is restored
        long origTimeout = 
            ((RpcSessionObjectImpl)argSession).getOperationTimeout();
        try
        {
            // Every option is read up front whatever the operation; each worker uses only the ones
            // it needs.
            File destFile = (File)myParser.getOptionValue(SubsDbMngParser.
                    OPTION_DEST_FILE);

            String domain = (String)myParser.getOptionValue(SubsDbMngParser.
                    OPTION_DOMAIN);

            
            String prefix = (String)myParser.getOptionValue(SubsDbMngParser.
                    OPTION_PREFIX);
            String property = (String)myParser.getOptionValue(SubsDbMngParser.
                                                              OPTION_PROPERTY);

            File srcFile = (File)myParser.getOptionValue(SubsDbMngParser.
                    OPTION_SOURCE_FILE);

            Boolean dynamic = 
                (Boolean)myParser.getOptionValue(VpnsParser.OPTION_DYNAMIC);

            Boolean additiveMapping=(Boolean)myParser.getOptionValue(SubsDbMngParser.
                                                                     OPTION_ADDITIVE_MAPPING);
                                        
            String mappingType  = (String)myParser.getOptionValue(SubsDbMngParser.
                                                                  OPTION_MAPPING_TYPE);
            // The mapping type is optional; when given it must be dual, ipv4-only or ipv6-only in
            // any letter case, otherwise run() sets 3001 and returns, the finally block still
            // restoring the timeout.
            if((mappingType != null) &&(!mappingType.equalsIgnoreCase("dual") && 
                                        !mappingType.equalsIgnoreCase("ipv4-only") && 
                                        !mappingType.equalsIgnoreCase("ipv6-only")))
             {
               setResult(3001,"Invalid option value '" +
                  mappingType + "' for mapping type. Use --help for more information");
              return;                             
              }


            logcat.debug("run() called: type=" + myOperationType + " ver="+
                verbose);

            switch(myOperationType)
            {
                case OPERATION_CLEAR_ALL:
                    clearAll(argSession, verbose,origTimeout);
                    break;
                case OPERATION_CLEAR_DOMAIN:
                    clearDomain(argSession, domain, verbose);
                    break;
                case OPERATION_SHOW_SIZE:
                    // A property, when present, takes the prefix slot with isProperty true;
                    // SubscriberIllegalName is the one exception showSize rethrows, so it is
                    // turned into a result here.
                    try
                    {   if(property != null)
                            showSize(argSession, domain,mappingType,property , true, verbose);
                        else
                          showSize(argSession, domain, mappingType, prefix, false, verbose);
                    } catch (SubscriberIllegalName ex)
                    {
                        logcat.error(ex, ex);
                        setResult(3001, 
                                msgFormat.get("p3subsdb.failToGetNames", 
                                    new String[] 
                                    {Exceptions.getRoot(ex).getMessage()}));
                    }
                    break;
                case OPERATION_SHOW_ALL:
                    // Precedence is property, then mapping type (sent in the prefix slot, where
                    // showAll recognises the keyword), then domain, then prefix; a null prefix
                    // lists every subscriber.
                    if(property != null)
                        showAll(argSession, verbose, property, null , true);
                    else if(mappingType != null)
                        showAll(argSession, verbose, mappingType, null , false);
                    else if(domain != null)
                        showAll(argSession, verbose, null, domain , false);
                    else
                    showAll(argSession, verbose, prefix, null , false);
                    break;
                case OPERATION_SHOW_DOMAIN:
                    showDomain(argSession, domain,mappingType, verbose);
                    break;
                case OPERATION_IMPORT:
                    // A missing additive-mapping option means a non-additive import.
                    if(additiveMapping == null)
                        additiveMapping = false;
                    importFromFile(argSession, srcFile, verbose,additiveMapping,origTimeout);
                    break;
                case OPERATION_EXPORT:
                    exportToFile(argSession, destFile, domain, prefix, 
                        dynamic, verbose,mappingType,origTimeout);
                    break;
                case OPERATION_CLEAR_ALL_STATES:
                    clearAllSubscriberStates(argSession, verbose);
                    break;
                case OPERATION_REMOVE:
                    removeFromFile(argSession, srcFile, verbose,origTimeout);
                    break;
                case  OPERATION_REMOVE_TUNABLE:
                    removeTunableFromAllSubscribers(argSession, property,verbose);
                    break;                    
                case OPERATION_REMOVE_ALL_IP:
                    // ipv4-only selects mapping code 0 and ipv6-only code 3; any other value,
                    // including null and dual, removes both in turn.
                    if(mappingType !=null && 
                       mappingType.equalsIgnoreCase("ipv4-only"))
                        removeMappings(argSession, (short)0, verbose);
                    else if(mappingType !=null && 
                            mappingType.equalsIgnoreCase("ipv6-only"))
                      removeMappings(argSession, (short)3 , verbose);
                    else
                    {
                      // Each removeMappings call sets its own result, so a success in the second
                      // call would hide a failure in the first. The first failure text is
                      // therefore saved and re-applied when only the first call failed; when both
                      // fail, the second message stands.
                      myMappingFailure = null;
                      removeMappings(argSession, (short)0, verbose);
                      String firstFailure = myMappingFailure;
                      removeMappings(argSession, (short)3 , verbose);
                      if(firstFailure != null && myMappingFailure == null)
                          setResult(3001, firstFailure);
                    }
                    break;
            }
        }
        finally
        {
            //restore the operation timeout
            ((RpcSessionObjectImpl)argSession).setOperationTimeout(origTimeout);
        }
    }

    public void clearAll(SessionObject argSession, boolean argVerbose,long origTimeout)
    {
        if(argVerbose)
            printInNewLine("removing all of the subscribers from the database " +
                    "... ");

        // The spinner is cancelled on both the success and the failure path so it stops printing
        // before the result line.
        ProgressSpinner spinner = new ProgressSpinner(SPINNER_TIMEOUT);
        try
        {
            spinner.start();
            //try to update the operation timeout (if needed)
            SubscriberManagerApi api = 
                SubscriberManagerApiFactory.createSubscriberManagerApi(argSession);

            // The timeout grows with the current subscriber count, read before the removal starts.
            long dbSize = api.getNumOfSubscribers();
            long timeout = CLEAR_BASIC_TIMEOUT + 
                (dbSize * MILLI_TO_SEC /CLEAR_REF_RATE);

            //check if the original timeout is bigger
            if(origTimeout > timeout)
                timeout = origTimeout;

            setOperationTimeout(timeout, myParser.getVerbose(), argSession);
            api.removeAllSubscribers();

            spinner.cancel();

            setResult(3000);
            if(argVerbose)
                println("done");
        }catch(Exception e)
        {
            spinner.cancel();
            logcat.error(e, e);
            setResult(3001,
                msgFormat.get("p3subsdb.failToClear", 
                    new String[] {Exceptions.getRoot(e).getMessage()}));
        }
    }

    /**
     * Clears state data of every subscriber through SmmApi, sizing the timeout with the
     * import/export formula.
     */
    public void clearAllSubscriberStates(SessionObject argSession, boolean argVerbose)
    {
        if(argVerbose)
            printInNewLine("clearing all of the subscriber's states from the " +
                    "database ... ");

        ProgressSpinner spinner = new ProgressSpinner(SPINNER_TIMEOUT);
        try
        {
            spinner.start();
            //try to update the operation timeout (if needed)

            SmmApi api = SmmApiFactory.createSmmApi(argSession);

            long dbSize = api.getNumOfSubscribers();
            // The computed value is applied even when smaller than the original timeout; run()
            // restores the original afterwards.
            long timeout = IMPORT_EXPORT_BASIC_TIMEOUT + 
                (dbSize * MILLI_TO_SEC /IMPORT_EXPORT_REF_RATE);
            setOperationTimeout(timeout, myParser.getVerbose(), argSession);
            api.clearAllSubscribersStates();

            spinner.cancel();

            setResult(3000);
            if(argVerbose)
                println("done");
        }catch(Exception e)
        {
            spinner.cancel();
            logcat.error(e, e);
            setResult(3001,
                msgFormat.get("p3subsdb.failToClearStates", 
                    new String[] {Exceptions.getRoot(e).getMessage()}));
        }
    }
    /**
     * Removes one tunable from every subscriber; the property name is passed as given, with no
     * name=value check.
     */
    public void removeTunableFromAllSubscribers(SessionObject argSession, String property, boolean argVerbose)
      {
      if(argVerbose)
        printInNewLine("removing tunable from all subscribers... " );

      ProgressSpinner spinner = new ProgressSpinner(SPINNER_TIMEOUT);
      try
       {
        spinner.start();
        //try to update the operation timeout (if needed)

        SmmApi api = SmmApiFactory.createSmmApi(argSession);

        long dbSize = api.getNumOfSubscribers();
        long timeout = IMPORT_EXPORT_BASIC_TIMEOUT +
                (dbSize * MILLI_TO_SEC /IMPORT_EXPORT_REF_RATE);
        setOperationTimeout(timeout, myParser.getVerbose(), argSession);

        // The server does the work in a single call while the spinner runs.
        api.clearTunableFromAllSubscribers(property);

        spinner.cancel();

        setResult(3000);
        if(argVerbose)
          println("done");
      }catch(Exception e)
        {
        spinner.cancel();
        logcat.error(e, e);
        setResult(3001,
                msgFormat.get("p3subsdb.failToClearTunable",
                new String[] {Exceptions.getRoot(e).getMessage()}));
        }
     }

    /**
     * Removes every subscriber of one domain through the technician API; no spinner is shown.
     */
    public void clearDomain(SessionObject argSession, String domain,
            boolean argVerbose)
    {
        if(argVerbose)
            printInNewLine("removing all of the subscribers from the domain '" +
                    domain + "' ... ");
        try
        {
            SSUApi api = SSUApiFactory.createSSUApi(argSession);
            // The timeout is sized from the whole database reported by SSUApi, not from the domain
            // alone.
            long dbSize = api.getDBSize();

            long timeout = IMPORT_EXPORT_BASIC_TIMEOUT + 
                (dbSize * MILLI_TO_SEC /IMPORT_EXPORT_REF_RATE);
            setOperationTimeout(timeout, myParser.getVerbose(), argSession);
            SmmTechnicianApi techApi =
                SmmApiFactory.createSmmTechnicianApi(argSession);
            techApi.clearDomain(domain);
            setResult(3000);
            if(argVerbose)
                println("done");
        }catch(Exception e)
        {
            logcat.error(e, e);
            // The failure message carries the domain name ahead of the root cause text.
            setResult(3001,
                    msgFormat.get("p3subsdb.failToClearDomain", 
                        new String[] {domain, 
                            Exceptions.getRoot(e).getMessage()}));
        }

    }
 /**
  * Prints the total database size, then at most one filtered count chosen from domain, mapping
  * type, property or prefix; validation errors end as 3001 results, while SubscriberIllegalName
  * goes back to run().
  */
 public void showSize(SessionObject argSession, String domain,String mappingType,
            String prefix, boolean isProperty,  boolean argVerbose) throws SubscriberIllegalName
    {
        if(argVerbose)
            printInNewLine("retreiving the size of the domain '" + domain + 
               "' ... ");

        try
        {
            SSUApi api = SSUApiFactory.createSSUApi(argSession);
            long dbSize = api.getDBSize();
            String[] names = null;
            // -1 means not computed; only values of zero or more are printed further down.
            int domainSize = -1;
            int size = -1;
            String iter=null;
            int maxAtATime = 100;
            String []propKeyValue = null;
            String[] addnons=null;
            SmmApi smmApi =SmmApiFactory.createSmmApi(argSession);
            // With a domain, the count is by domain and optional mapping type; without one, only a
            // mapping type triggers a count, with a null domain; with neither, no count is taken
            // here.
            if(domain!=null && mappingType!=null){
              size = smmApi.getNumOfSubscribers(domain,mappingType);
            }
            else if(domain!=null && mappingType==null){
              domainSize = smmApi.getNumOfSubscribers(domain);
            }
            else if(domain==null && mappingType!=null){
              size = smmApi.getNumOfSubscribers(domain,mappingType);
            }
            // A non-null prefix selects a second count that replaces any mapping-type count in
            // size.
            if(prefix!=null){
              if(prefix.indexOf(EQUAL_SIGN) != -1 && isProperty) {
                // split drops trailing empty strings, so "speed=" gives one element and the
                // blank-value error, while "=5" gives two elements with an empty name.
                propKeyValue = prefix.split(EQUAL_SIGN);
                if(propKeyValue.length<=1) throw new IllegalArgumentException ( "Property value cannot be blank" );
                if(propKeyValue != null && propKeyValue.length == 2){
                  try {
                    // packageId values may list add-ons separated by ';', rewritten to ',' before
                    // validation. Any exception in this inner block, including a non-numeric first
                    // package, becomes the "should be unique" message.
                    if("packageId".equals(propKeyValue[0])){
                      try {
                        addnons = DBUtilities.validateAndSeparateBaseAddOnPackage(propKeyValue[1].replaceAll(";",","));
                        //Just to make sure integers are passed in for Package Ids
                        Integer.parseInt(addnons[0]);
                      }catch (Exception e) {
                        throw new IllegalArgumentException ( "Add-On Package values should be unique" );
                      }
                    }else {
                    // Every other property value must parse as an int, so "speed=abc" fails with
                    // the "cannot be String" message.
                    Integer.parseInt(propKeyValue[1]);
                  }
                }catch (NumberFormatException e) {
                  throw new IllegalArgumentException ( "Property value cannot be String : \""+ propKeyValue[1] + "\"" );
                }
                // iter is null, so the lookup starts from the first name; a null reply counts as
                // zero.
                names = smmApi.getSubscriberNames(iter,propKeyValue[0],propKeyValue[1]);
                if(names!=null){
                  size = names.length;
                }
                else {
                  size=0;
                }
              }
              // Three or more parts, as in "a=b=c", skip the branch above and are rejected here.
              if(propKeyValue.length>2 ) throw new IllegalArgumentException ( "Not a valid format(use : --property name=value)" );
            }
            else if(prefix.equalsIgnoreCase("dual") || prefix.equalsIgnoreCase("ipv4-only") || prefix.equalsIgnoreCase("ipv6-only")){
              names = smmApi.getSubscriberNamesByMapping(iter, maxAtATime, prefix);
              if(names!=null){
                size = names.length;
              }
              else {
                size=0;
              }
            }
            else {         
              names = smmApi.getSubscriberNamesWithPrefix(iter, maxAtATime,prefix);
              if(names!=null){
                size = names.length;
              }
              else {
                size=0;
              }
            }
          }
            if(argVerbose)
                println("done");
            println("Total number of subscribers: " + dbSize);
            if(domainSize >=0)
                println("Number of subscribers in domain '" + domain + "': " +
                        domainSize);
            // A prefix-based count is labelled as property or prefix; otherwise the label names
            // the mapping type, with the domain when one was given.
            if(size>=0)
              if(prefix!=null){
                if(isProperty){
                  println("Number of subscribers with property '"+prefix + "': "+size);
                }
                else
                println("Number of subscribers with prefix '"+prefix + "': "+size);
              }
              else {
                if(domain==null)
                  println("Number of subscribers with mapping type '" + mappingType + "': " + size);
                else 
                  println("Number of subscribers in domain '" + domain + "'" + 
                          " with mapping type '" + mappingType +
                          "': " + size);
              }
            setResult(3000);
        }catch(WrapperException we)
        {
            logcat.error(we, we);
            Throwable t = we.getWrappedThrowable();
            String msg = t.getMessage();
            if(!domainExists(argSession, domain))
                msg = "no such domain '" + domain + '\'';
            setResult(3001, 
                msgFormat.get("p3subsdb.failToGetNum",
                    new String[] {domain, msg}));
        }catch(SubscriberIllegalName ex)
        {
            logcat.error(ex, ex);
            throw ex;
        } catch(Exception ex)
        {
            logcat.error(ex, ex);
            setResult(3001, 
                msgFormat.get("p3subsdb.failToGetNum",
                    new String[] {domain, Exceptions.getRoot(ex).getMessage()}));
        }	
    }

    /**
     * Returns false when the domain list is null or has no exact, case-sensitive match. Any
     * failure of the lookup returns true, including a null domain against a non-empty list, where
     * domain.equals throws, so the caller keeps the server message.
     */
    private boolean domainExists(SessionObject so, String domain)
    {
        try
        {
            DomainManagementApi api = 
                DomainManagementApiFactory.createDomainManagementApi(so);
            String[] names = api.getDomainNames();
            if(names != null)
            {
                for(int i = 0; i < names.length; ++i){
                    if(domain.equals(names[i]))
                        return true;
                    }
                return false;
            }
            return false;
        }catch(Exception e)
        {
            //no choice - ignore error
            logcat.error(e, e);
        }
        return true;
    }

    /**
     * Prints every matching subscriber name page by page; at most one of prefix and domain is
     * expected, and the domain filter wins when both are set.
     */
    public void showAll(SessionObject argSession, boolean argVerbose, 
            String argPrefix,String domain, boolean isProperty)
    {
        if(argVerbose)
            printInNewLine("retreiving all of the subscriber names from the " +
                "database ... ");

        try
        {
            SmmApi api = SmmApiFactory.createSmmApi(argSession);

            // Case sensitivity is read from the SMM MBean attribute; a missing attribute fails the
            // whole listing with a 3001 result.
            Object attr = argSession.getAttribute(
                MBeanNames.SMM, "subscriberNameCaseSensitivity");

            if(attr == null)
                throw new Exception("cannot check case sensitivity mode");
            boolean subscriberNameCaseSensitivity = ((Boolean)attr).booleanValue();
            String prefix = argPrefix;
            // On a case-insensitive server the prefix is lower-cased, but property strings keep
            // their case; lower-cased mapping keywords still match through equalsIgnoreCase.
            if(!subscriberNameCaseSensitivity && !isProperty && prefix != null)
            {
                prefix = prefix.toLowerCase();
            }
            String[] addnons=null;
            String iter=null;
            boolean stop = false;
            int maxAtATime = MAX_SEARCH_NUM;
            long cnt = 0;
            String[] names = null;
            String []propKeyValue = null;
            // Paging loop: iter holds the last name of the previous full page, so 250 names arrive
            // as pages of 100, 100 and 50.
            while(!stop)
            {
              if(domain != null){
                names = api.getSubscriberNamesInDomain(iter,maxAtATime, domain);
              }
              else if(prefix == null)
                names = api.getSubscriberNamesInRange(iter, maxAtATime);
              else {
                // Property search repeats the showSize checks; its lookup takes no page-size
                // argument, yet the loop still pages only when exactly maxAtATime names come back.
                if(prefix.indexOf(EQUAL_SIGN) != -1 && isProperty) {
                  propKeyValue = prefix.split(EQUAL_SIGN);
                  if(propKeyValue.length<=1) throw new IllegalArgumentException ( "Property value cannot be blank" );
                  if(propKeyValue != null && propKeyValue.length == 2){
                    try {
                      if("packageId".equals(propKeyValue[0])){
                        try {
                          addnons = DBUtilities.validateAndSeparateBaseAddOnPackage(propKeyValue[1].replaceAll(";",","));
                          //Just to make sure integers are passed in for Package Ids
                          Integer.parseInt(addnons[0]);
                        }catch (Exception e) {
                        throw new IllegalArgumentException ( "Add-On Package values should be unique" );
                        }
                      }else {
                        Integer.parseInt(propKeyValue[1]);
                       }
                    }catch (NumberFormatException e) {
                      throw new IllegalArgumentException ( "Property value cannot be String : \"" + propKeyValue[1] + "\"" );  
                    }
                    names = api.getSubscriberNames(iter,propKeyValue[0],propKeyValue[1]);
                  }
              if(propKeyValue.length>2 ) throw new IllegalArgumentException ( "Not a valid format(use : --property name=value)" );
              }
              else if(prefix.equalsIgnoreCase("dual") || prefix.equalsIgnoreCase("ipv4-only") || prefix.equalsIgnoreCase("ipv6-only")){
                    names = api.getSubscriberNamesByMapping(iter, maxAtATime, prefix);
                  }
                  else{          
                    names = api.getSubscriberNamesWithPrefix(iter, maxAtATime, 
                                                              prefix);
                  }

              }
              // A null reply or a page shorter than maxAtATime ends the loop; with exactly 200
              // names, the third call gets an empty or null page and stops.
              if(names != null)
                {
                    for(int i = 0; i < names.length; ++i)
                    {
                        println(names[i]);
                        cnt++;
                    }
                    if(names.length != maxAtATime)
                        stop = true;
                    else
                        iter = names[maxAtATime - 1];

                }
                else
                    stop = true;
            }

            // Zero printed names, whatever the filter, give the same "No subscribers" line.
            if(cnt == 0)
                println("No subscribers in the system");

            setResult(3000);
        }catch(Exception e)
        {
            logcat.error(e, e);
            setResult(3001, 
                    (msgFormat.get("p3subsdb.failToGetNames", 
                        new String[] {Exceptions.getRoot(e).getMessage()})));
        }	
    }

    /**
     * Lists the names of one domain, optionally narrowed by mapping type, with the same paging as
     * showAll; the domain name is used as given, with no case change.
     */
    public void showDomain(SessionObject argSession, String domain, String mappingType,
            boolean argVerbose)
    {
        if(argVerbose){
          if(mappingType != null )
            printInNewLine("retreiving subscriber names of mapping type '" + mappingType +
                           "'in the domain '" + domain + "' from the database " +
                           "... ");
          else
            printInNewLine("retreiving subscriber names of the domain '" + domain + "' from the database " +
              "... ");
              }
        try
        {
            SmmApi api = SmmApiFactory.createSmmApi(argSession);
            String iter=null;
            boolean stop = false;
            int maxAtATime = MAX_SEARCH_NUM;
            long cnt = 0;
            String[] names = null;
            while(!stop)
             {
                  if(mappingType != null) {
                    names = api.getSubscriberNamesInDomainByMapping(iter,MAX_SEARCH_NUM,domain,mappingType);
                  }
                  else
                    names = api.getSubscriberNamesInDomain(iter,MAX_SEARCH_NUM, domain);
                    if(names != null)
                    {
                    for(int i = 0; i < names.length; ++i)
                    {
                        println(names[i]);
                        cnt++;
                    }
                    // Only a page of exactly MAX_SEARCH_NUM names triggers another call, which
                    // starts after that page's last name.
                    if(names.length != MAX_SEARCH_NUM)
                        stop = true;
                    else
                        iter = names[MAX_SEARCH_NUM - 1];
                }
                else
                    stop = true;
            }

            // The same message is printed when the domain or the domain and mapping combination is
            // empty.
            if(cnt == 0)
                println("No subscribers in the system");

            setResult(3000);
        }catch(Exception e)
        {
            logcat.error(e, e);
            setResult(3001, 
                (msgFormat.get("p3subsdb.failToGetNames", 
                    new String[] {Exceptions.getRoot(e).getMessage()})));
        }	

    }
  
    /**
     * Removal shares the import flow; additive mapping does not apply and is passed as false.
     */
    private  void removeFromFile(SessionObject argSession, File srcFile,boolean argVerbose, long origTimeout )
    {
        operationFromFile(argSession, srcFile, argVerbose, true, false,origTimeout);
    }


    private void importFromFile(SessionObject argSession, File srcFile, 
            boolean argVerbose, boolean additiveMapping, long origTimeout)
    {
        operationFromFile(argSession, srcFile, argVerbose, false, additiveMapping,origTimeout);
    }

    /**
     * Runs the file twice through the server: a validation pass and then the real import or
     * removal, each with its own percentage line. Both passes write to the same results file
     * beside the source file, and the count from the first pass sizes the timeout of the second.
     */
    private void operationFromFile(SessionObject argSession, File srcFile, 
            boolean argVerbose, boolean isRemove, boolean additiveMapping,long origTimeout)
    {
        // A null source file yields an empty name for the server calls and messages.
        String fileName = (srcFile!=null)?srcFile.getAbsolutePath():"";
       
        if(argVerbose)
           printInNewLine("preparing ... ");
 
        String linePattern = "Validating subscribers file ... {0,number,percent} ";
        ProgressLine progressLine = new ProgressLine(linePattern, 
            new ImportExportProgressIndicator(argSession), PROGRESS_LINE_TIMEOUT);
 
        SSUApi api = SSUApiFactory.createSSUApi(argSession);
 
        // The results file lives in the source file's directory, for example /data/subs.csv gives
        // /data/import-results.txt.
        String dir = srcFile.getAbsoluteFile().getParent();
        String resultFilename = isRemove? 
            dir + File.separator + REMOVE_FILE_NAME :
            dir + File.separator + IMPORT_FILE_NAME;
        int num = MAX_NUM_OF_SUBS;
        try
        {
            // first pass only validates the file
            progressLine.start();
            File localResultFile = new File(resultFilename);
            // A stale results file that cannot be deleted only produces a warning; the operation
            // goes on.
            if(localResultFile.exists() && !localResultFile.delete())
                println("Warning - Unable to clear results file: "+ resultFilename);
            if (isRemove)
            {
                api.removeFromFile(fileName, true, null, resultFilename, null);
            }else{
                api.importFromFile(fileName, true, null, resultFilename, null,additiveMapping);
            }
            progressLine.finish();

            // The element count of the validation pass becomes num, used for the timeout below.
            num = api.getLastImportExportTotalElements();
            println("Validation found " + num + " subscribers");
        }catch(Exception e)
        {
            logcat.error(e, e);
            // A validation failure sets 3001 with the file and results file names and returns, so
            // the real pass never runs.
            setResult(3001, 
                msgFormat.get("p3subsdb.failToValidate", new String[] 
                              {fileName, resultFilename}));
   
            return;
        }finally 
        {
            progressLine.cancel();
        }
        // A new ProgressLine is built because the first one was cancelled in the finally block
        // above.
        linePattern = isRemove? 
             "Removing subscribers ... {0,number,percent} " :
             "Importing subscribers ... {0,number,percent} ";
        progressLine = new ProgressLine(linePattern, 
            new ImportExportProgressIndicator(argSession), PROGRESS_LINE_TIMEOUT);

        try
        {
            progressLine.start();
            if(argVerbose){
                println("done");
                if(isRemove)
                    print("removing the subscribes from the file '" + 
                            fileName + "' ... ");
                else
                    print("importing the subscribes from the file '" + 
                        fileName + "' ... ");
            }
            // For example 40,000 validated subscribers give 600000 + 100000 = 700,000 ms, replaced
            // by the original timeout when that is larger.
            long timeout = IMPORT_EXPORT_BASIC_TIMEOUT + 
                (num * MILLI_TO_SEC /IMPORT_EXPORT_REF_RATE);
            //set the timeout only if needed
            if(origTimeout > timeout)
                timeout = origTimeout;

            setOperationTimeout(timeout, myParser.getVerbose(), argSession);
            if (isRemove)
            {
                api.removeFromFile(fileName, false, null, resultFilename, null);
            }else
            {
                api.importFromFile(fileName, false, null, resultFilename, null,additiveMapping);
            }
            progressLine.finish();
            // Successful rows are total elements minus errors; 1000 elements with 3 errors give
            // "Imported 997 Subscriber(s).  3 Error(s)." as a thrown message, turned into a 3001
            // result below.
            int errors = api.getLastImportExportTotalErrors();
            String totalSubs = isRemove?
                System.getProperty("line.separator") + "Removed " 
                    + (api.getLastImportExportTotalElements()-errors)
                    + " Subscriber(s). "                                         :
                System.getProperty("line.separator") + "Imported " 
                    + (api.getLastImportExportTotalElements()-errors) 
                    + " Subscriber(s). ";
            if ( errors>0) 
                throw new Exception( totalSubs+ ' ' + errors + " Error(s)." 
                    + System.getProperty("line.separator")                       
                    + "See " + resultFilename + " for detailed errors description.");
            println(totalSubs );

            if(argVerbose)
                println("done");
            setResult(3000);
        }catch(Exception e)
        {
            logcat.error(e, e);
            if(isRemove)
                setResult(3001,
                        msgFormat.get("general.failToRemove", 
                            new String[] {fileName, 
                                Exceptions.getRoot(e).getMessage()}));
            else
                setResult(3001,
                        msgFormat.get("general.failToImport", new String[] 
                            {fileName, Exceptions.getRoot(e).getMessage()}));
        }
        finally
        {
            // Cancelling in finally stops the progress line even when the server call throws.
            progressLine.cancel();
        }
    }
                     

    /**
     * Exports subscribers, optionally filtered by prefix, domain and mapping type, to destFile;
     * the destination must be non-null, since its path is read first.
     */
    private void exportToFile(SessionObject argSession, File destFile, 
            String domain, String argPrefix,Boolean dynamic, boolean argVerbose, String mappingType, long origTimeout)
    {
        String fileName = destFile.getAbsolutePath();
         
        String linePattern = "Exporting subscribers ... {0,number,percent} ";
        ProgressLine progressLine = new ProgressLine(linePattern, 
        new ImportExportProgressIndicator(argSession), PROGRESS_LINE_TIMEOUT);

        try
        {
            Object attr = argSession.getAttribute(
                MBeanNames.SMM, "subscriberNameCaseSensitivity");

            if(attr == null)
                throw new Exception("cannot check case sensitivity mode");
            boolean subscriberNameCaseSensitivity = ((Boolean)attr).booleanValue();
            String prefix = argPrefix;
            // The prefix is lower-cased when the server compares names case-insensitively, as in
            // showAll.
            if(!subscriberNameCaseSensitivity && prefix != null)
            {
                prefix = prefix.toLowerCase();
            }

            SSUApi api = SSUApiFactory.createSSUApi(argSession);

            // Export errors go to export-results.txt in the destination's directory, cleared
            // beforehand; a failed delete only prints a message.
            String resultFilename = destFile.getAbsoluteFile().getParent() + 
                File.separator + EXPORT_FILE_NAME;

            File localResultFile = new File(resultFilename);
            if(localResultFile.exists() && !localResultFile.delete())
                println("Unable to clear results file: "+ resultFilename);


            progressLine.start();
            if(argVerbose)
                printInNewLine("exporting the subscribes to the file '" + 
                    fileName + "' ... ");

            // The timeout is sized from the full database size, for example 100,000 subscribers
            // give 600000 + 250000 = 850,000 ms, unless the original timeout is larger.
            long dbSize = api.getDBSize();

            long timeout = IMPORT_EXPORT_BASIC_TIMEOUT + 
                (dbSize * MILLI_TO_SEC /IMPORT_EXPORT_REF_RATE);
            //set the timeout only if needed
            if(origTimeout > timeout)
                timeout = origTimeout;
            setOperationTimeout(timeout, myParser.getVerbose(), argSession);
            // A missing dynamic option is sent as false.
            if(dynamic == null)
                api.exportToFile(destFile.getAbsolutePath(), null, prefix, 
                    domain, resultFilename, null,false,mappingType);
            else
                api.exportToFile(destFile.getAbsolutePath(), null, prefix, 
                   domain, resultFilename, null,dynamic.booleanValue(),mappingType);

            progressLine.finish();
            int errors = api.getLastImportExportTotalErrors();
            String totalSubs = 
                System.getProperty("line.separator") + "Exported " 
                    + (api.getLastImportExportTotalElements()-errors)
                    +" Subscriber(s). ";         

            // Any row error turns the run into a 3001 result whose message holds the exported
            // count, the error count and the results file's bare name.
            if ( errors>0) 
                throw new Exception( totalSubs + ' ' + errors + " Error(s)." 
                    + System.getProperty("line.separator") 
                    + "See " + EXPORT_FILE_NAME 
                    + " for detailed errors description.");
            println(totalSubs);
 
            if(argVerbose)
                println("done");
            setResult(3000);
        }catch(Exception e)
        {
            logcat.error(e, e);
            setResult(3001,
                    msgFormat.get("general.failToExport", new String[] 
                        {fileName, Exceptions.getRoot(e).getMessage()}));
        }
        finally
        {
            progressLine.cancel();
        }
    }

    /**
     * Removes every mapping of one family code through SubscriberManagerApi, sizing the timeout
     * with the clear formula and without comparing it to the original timeout.
     */
    public void removeMappings(SessionObject argSession,short mappingType, 
                               boolean argVerbose)
      {
        if(argVerbose)
            printInNewLine("removing mappings from the database ... ");

        ProgressSpinner spinner = new ProgressSpinner(SPINNER_TIMEOUT);
        try
        {
            spinner.start();
            //try to update the operation timeout (if needed)
            SubscriberManagerApi api = 
                SubscriberManagerApiFactory.createSubscriberManagerApi(argSession);

            long dbSize = api.getNumOfSubscribers();
            long timeout = CLEAR_BASIC_TIMEOUT + 
                (dbSize * MILLI_TO_SEC /CLEAR_REF_RATE);
            setOperationTimeout(timeout, myParser.getVerbose(), argSession);
            api.removeAllMappings(mappingType);

            spinner.cancel();

            setResult(3000);
            if(argVerbose)
                println("done");
        }catch(Exception e)
            {
            spinner.cancel();
            logcat.error(e, e);
            // The failure text is kept in myMappingFailure as well as set as the result, so run()
            // can restore it after a later successful call.
            myMappingFailure = msgFormat.get("p3subsdb.failToRemovMappings", 
                                    new String[] {Exceptions.getRoot(e).
                                        getMessage()});
            setResult(3001, myMappingFailure);
        }
    }

}
