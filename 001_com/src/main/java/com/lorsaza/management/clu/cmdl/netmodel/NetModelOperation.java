/*
 * Implements the network-model command-line operations: listing network elements as plain names or
 * as a table, showing one element's details, and connecting elements. The constructor fixes an
 * operation type, one of the OPERATION_ constants, and a parser. run reads the verbose flag,
 * element name and detail option from that parser and dispatches to one handler. Each handler
 * queries the server through the session, either by invoking MBean operations by name or through a
 * NetworkModelProxy, and prints text. It records result 3000 on success or 3001 with a formatted
 * message on failure, and its server work sits in a try block that logs any exception and reports
 * its root cause.
 */
package com.lorsaza.management.clu.cmdl.netmodel;

import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.DomainManagementApiFactory;
import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.umserver.networkmodel.NetworkModelMBean;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.Logger;

public class NetModelOperation extends Operation
{
  public String toString(){   return super.toString();  }

private static Logger logcat = Logger.getLogger(NetModelOperation.class);
 /**
  * Operation type codes passed to the constructor and matched in run; a value other than these
  * three makes run do nothing and set no result.
  */
 public static final int OPERATION_SHOW_ALL = 1;  
  public static final int OPERATION_SHOW_NE = 2;
  public static final int OPERATION_CONNECT = 4;

  public static final String EMS_NAME = "Element Manager Server";  
  public static final String DONE = "done";
  public static final String GETTING_SCE_NAMES = "getting the Network Elements Names...";
 
  /**
   * Message keys looked up through msgFormat to build the text of 3001 results.
   */
  public static final String NO_SUCH_NE_ERROR = "p3net.noSuchNe";  
  public static final String FAILED_TO_GET_NAMES_ERROR = "p3net.failToGetNames";
  public static final String FAILED_TO_GET_NAMES_EX_ERROR = "p3net.failToGetNamesEx";

  public static final String ACTIVE = "Active";  
  public static final String STRING_CLASS = "java.lang.String";  
  public static final String NOT_AVAILABLE = "N/A";
  public static final String NO_NETWORK_ELEMENTS_CONFIGURED = "There are no network elements configured";

  /**
   * Chosen once by the constructor and read only by run's switch.
   */
  private int myOperationType = -1;
  private NetModelParser myParser = null;

  /** A line separator */
  public static final String NEWLINE = System.getProperty("line.separator");

  /** A Net Model operation */
  public NetModelOperation(int argOperationType, NetModelParser argParser) 
  {
    // Uses a fresh default OperationExceptionHandler when the caller supplies none.
    this(argOperationType,argParser,new OperationExceptionHandler());
  }

  public NetModelOperation(int argOperationType, NetModelParser argParser, OperationExceptionHandler argExceptionHandler) 
  {
    super(argExceptionHandler);
    myOperationType = argOperationType;
    myParser=argParser;
  }

  public void run(SessionObject argSession) 
  {
    boolean verbose=myParser.getVerbose();
    // The name option is only used by the show-one and connect cases; for the list cases it may be
    // absent.
    String neName=(String)myParser.getOptionValue(myParser.OPTION_NE_NAME);
    Boolean detail = (Boolean)myParser.getOptionValue(myParser.OPTION_DETAIL);

    logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);

    switch (myOperationType) 
    {
      case OPERATION_SHOW_ALL:
        // A missing detail option comes back as null and is treated as false, so the plain name
        // list is shown.
        if((detail!=null) && (detail.booleanValue()) )
          showAllTable(argSession,verbose);
        else
          showAll(argSession,verbose);
        break;
      case OPERATION_SHOW_NE: 
        showNe(argSession,neName,verbose); 
        break;
      case OPERATION_CONNECT: 
        connectNe(argSession,neName,verbose); 
        break;
    }
  }
  
  private boolean connectNe(SessionObject argSession,String _argNeName,boolean argVerbose) 
  {
    try 
    {     
      // The given name may resolve to several element names, and each one is connected in turn
      // below.
      String[] seNames = getNetworkElementNames(argSession,_argNeName,argVerbose);
      if(seNames == null || seNames.length==0) {
        // A null or empty lookup is reported with a fixed reason rather than an exception message,
        // and nothing is connected.
        setResult(3001, msgFormat.get("p3net.failToConnect",new String[] {_argNeName, "SCE does not exist" }));
        return false;
      }
      int numOfSces = seNames.length;
      for (int i=0; i < numOfSces; i++) {
        // A state other than 0 means the element is quarantined (1) or post-quarantine (2); such
        // elements get a connection reset instead of a connect call.
        int quarantineState = getQuarantineState(argSession,seNames[i],argVerbose);
        if(quarantineState != 0)
        {
          printInNewLine("Moving network element '"+ seNames[i]+
                         "' out of " + ((quarantineState == 1) ? "in-quarantine state" : "post-quarantine state"));
          // Invoked by operation name, so the signature array must list one String type to match
          // the single element-name argument.
          argSession.invoke(MBeanNames.NETWORK_MODEL,"resetConnection",new Object[]{seNames[i]},new String[]{STRING_CLASS});            
        } else {
          if (argVerbose)  printInNewLine("connecting a network element '"+ seNames[i]+"'  ... ");          
          NetworkModelApi api = NetworkModelApiFactory.createNetworkModelApi(argSession);
          NetworkModelProxy proxy = api.getNetworkModelProxy();
          try 
          {
            proxy.connectNetworkElement(seNames[i]);
            String conStatus = proxy.getNetworkElementConnectionString(seNames[i]);
            // After connecting, if the connection string does not contain the first entry of
            // SessionObject.CONNECTION_STATE_STRINGS, the connection is reset.
            if (conStatus.indexOf(SessionObject.CONNECTION_STATE_STRINGS[0])<0)
            {
                proxy.resetConnection(seNames[i]);
            }        
          }catch( Exception exp)
          {
            // When the root cause is IllegalStateException the connect is retried once, outside
            // this try, so a second failure falls to the outer catch; any other exception is
            // rethrown there directly.
            if(Exceptions.getRoot(exp)instanceof IllegalStateException)
            {
                proxy.connectNetworkElement(seNames[i]);            
            }else
                throw exp;
          }  
        }
      }
      // Reached only if every name was handled; a failure on one element stops the loop, leaving
      // earlier elements already connected or reset.
      setResult(3000);
      if(argVerbose) 
        println(DONE);
      return true;
    }
    catch (Exception e)
    {
      logcat.error(e,e);
      // The message carries the root cause's text, found through Exceptions.getRoot, not the
      // wrapper's.
      setResult(3001, msgFormat.get("p3net.failToConnect",new String[] {_argNeName, Exceptions.getRoot(e).getMessage() }));
      return false;
    }
  }
  
  private boolean showNe(SessionObject argSession, String argNeName,boolean argVerbose) 
  {
    if (argVerbose)
      printInNewLine("getting network element '"+ argNeName +"' info ... ");
    try 
    {
      NetworkModelApi api = NetworkModelApiFactory.createNetworkModelApi(argSession);
      NetworkModelProxy proxy = api.getNetworkModelProxy();      
      String[] sceNames= null;
      // Names ending in _cascade1 or _cascade2 are used as they are; any other name is resolved by
      // the proxy, which may return several element names.
      if(argNeName.endsWith("_cascade1") || argNeName.endsWith("_cascade2") )
      {
          sceNames = new String[]{argNeName}; // for cascade 
      }else
            sceNames = proxy.getNetworkElementName(argNeName);

      if(sceNames==null || sceNames.length < 1)
      {
          setResult(3001, msgFormat.get("p3net.noSuchNe",new String[] {argNeName}));    
          return false;
      }
      DomainManagementApi domainApi = DomainManagementApiFactory.createDomainManagementApi(argSession);      
      for (int sceIndex=0; sceIndex < sceNames.length; sceIndex++) 
      {
        // Attributes come back in the order requested, so index 0 is the logical name, 1 host, 2
        // IP, 3 port, 4 description, 5 type and 6 the CM list, as read below.
        Object[] att = proxy.getNetworkElementAttributes(new String[] { sceNames[sceIndex] }, 
                                                         new String[] { "Logical Name", "Host Name", "IP", "Port", "Description", "Type", "CM List" });
        if (argVerbose)
          println(DONE);
        String conStatus = null;
        try 
        {
          // A failure to read the connection string is not fatal; its exception message is printed
          // as the status instead.
          conStatus = proxy.getNetworkElementConnectionString(sceNames[sceIndex]);
        }catch(Exception exp)
        {
          conStatus = exp.getMessage();
        }
        // These server queries run before the attribute array is checked, so any of them throwing
        // ends the whole command with a 3001 result.
        int syncFailuresPercentage = getSmSynchronizationFailuresPercentage(argSession,sceNames[sceIndex],argVerbose);
        String domain = getDomain(domainApi,sceNames[sceIndex]);
        boolean isRedundancyStatusActive = isRedundancyStatusActive(argSession,sceNames[sceIndex],argVerbose);
        boolean isCascadeSyncSupported = isCascadeSyncSupported(argSession,sceNames[sceIndex],argVerbose);
        
        int quarantineState = getQuarantineState(argSession,sceNames[sceIndex],argVerbose);
        Date quarantineDate = null;
        // State 1 shows the quarantine end time and state 2 the post-quarantine end time; any
        // other state leaves the date null, printed as N/A.
        if (quarantineState == 1) {
            quarantineDate = getQuarantineEndDate(argSession,sceNames[sceIndex],argVerbose);
        } else if (quarantineState == 2) {
            quarantineDate = getPostQuarantineEndDate(argSession,sceNames[sceIndex],argVerbose);
        }

        if (att == null) 
        {
          // Returning here mid-loop leaves details of earlier elements already printed while
          // reporting failure.
          setResult(3001, msgFormat.get("p3net.failToGetInfo",new String[] {argNeName}));
          return false;
        } else if (att.length < 1 || ((Object[])att[0]) == null) 
        {
          setResult(3001, msgFormat.get("p3net.noSuchNe",new String[] {sceNames[sceIndex]}));
          return false;
        } else {        
          String redundancyStatus = NOT_AVAILABLE;
          println("Network Element Information:");
          println("============================");   
          String sceName = ((String)((Object[])att[0])[0]);
          println("Name:        "+NetworkModelMBean.extractSceLogicalName(sceName));
          // The description line is skipped when the description is blank after trimming.
          if(((Object[])att[0])[4].toString().trim().length()>0)
            println("Description: "+ ((Object[])att[0])[4]);              
          println("Host:        "+ ((Object[])att[0])[1]);
          println("Ip:          "+ ((Object[])att[0])[2]);
          println("Port:        "+ ((Object[])att[0])[3]);          
          println("Status:      "+conStatus);
          // When the status starts with the second connection-state string, reconnection times are
          // printed if positive, and the redundancy status stays N/A.
          if (conStatus.startsWith(SessionObject.CONNECTION_STATE_STRINGS[1]))
          {
              long time=proxy.getLastReconnectionTryTime(sceNames[sceIndex]);
              if(time>0)
                println("Last Try:    "+new Date(time));

              time=proxy.getNextReconnectionTryTime(sceNames[sceIndex]);
              if(time>0) 
                println("Next Try:    "+new Date(time));

          } else if(isCascadeSyncSupported )
          {
            // For cascade-sync elements, only cascade names get Active or Standby; that text ends
            // with a line separator, so an extra blank line follows it.
            if(sceName.endsWith("_cascade1") || sceName.endsWith("_cascade2") )
                redundancyStatus = (isRedundancyStatusActive ? "Active": "Standby")+NEWLINE;
            else
               redundancyStatus = "Standalone";
          }else
            redundancyStatus = "Standalone";

          String type = ((Object[])att[0])[5].toString();
          // A "Data collector" element prints its list as SCE List and skips the domain,
          // synchronization, redundancy and quarantine lines.
          boolean isPump = type.equals("Data collector");
          println("Type:        "+ convertSceNames(type));
          if(!isPump)
                println("Domain:      "+ domain);
          String cmList = (String)((Object[])att[0])[6];
          if(isPump)
          {
              if((cmList!=null)&&(cmList.length()>0))
                 println("SCE List:    "+ cmList);
          }else
              if((cmList!=null)&&(cmList.length()>0))  println("CM List:     "+cmList);

          if(!isPump)
          {
            // The failure percentage maps as 0 to done, -1 to N/A, and any other value, for
            // example 25, to "Not-done(25% failures)".
            if(syncFailuresPercentage == 0)
                   println("Synchronization Status: done");
            else if(syncFailuresPercentage == -1)
                println("Synchronization Status: "+NOT_AVAILABLE);
            else
                println("Synchronization Status: Not-done("+syncFailuresPercentage+"% failures)");
            println("Redundancy Status: "+redundancyStatus);
            if(quarantineState == 0)
            {
                println("Quarantine Status: ok");
            }
            else
                println("Quarantine Status: " +
                            ((quarantineState == 1) ? "in-quarantine" : "post-quarantine")
                            + " till " + ((quarantineDate == null) ? NOT_AVAILABLE : quarantineDate.toString()));
          }          
        }
      }//for
      setResult(3000);
      return true;
    }catch (Exception e) 
    {
      logcat.error(e,e);
      setResult(3001, msgFormat.get("p3net.failToGetInfoEx", new String[] {argNeName, Exceptions.getRoot(e).getMessage() }));
      return false;
    }
  }  
 /** Maps internal element type names to their displayed product names. */
 public static  String convertSceNames(String seType)
 {
    if(seType.startsWith("SE") && seType.length()> 2)
        return  "SCE"+seType.substring(2);
    

    if(seType.compareTo("SOL10000")==0)
        return "SCE10000";
    if(seType.compareTo("SOL8000")==0)
        return "SCE8000";
    if(seType.compareTo("SOLNME_APA")==0)
        return "NME-APA";
    if(seType.compareTo("Data collector")==0)
        return "Collection Manager";

     return seType;       
 }
 
  /**
   * Returns whatever the NETWORK_MODEL MBean's getNetworkElementName returns for the name,
   * possibly null or several names; unlike the helpers below it prints no done marker.
   */
  String[] getNetworkElementNames(SessionObject argSession,String seName,boolean argVerbose) throws Exception
  {
    if (argVerbose)
      printInNewLine("getting the Network Element's name(s) ... ");
    String[] names = (String[])argSession.invoke(MBeanNames.NETWORK_MODEL,"getNetworkElementName",
                                                                new Object[]{seName},new String[]{STRING_CLASS});
    return names;
  }

  private int getQuarantineState(SessionObject argSession,String seName,boolean argVerbose) throws Exception
  {
    if (argVerbose)
      printInNewLine("getting the Network Element's quarantine state ... ");
    // The invoke result is cast to Integer and unboxed, so the MBean must return a non-null
    // Integer or this throws.
    int state = ((Integer) (argSession.invoke(MBeanNames.NETWORK_MODEL, "getQuarantineState",
                                              new Object[] { seName }, new String[] { STRING_CLASS })))
                .intValue();
    if (argVerbose)
      println(DONE);
    return state;
  }

  private Date getQuarantineEndDate(SessionObject argSession,String seName,boolean argVerbose) throws Exception
  {
    if (argVerbose)
      printInNewLine("getting the Network Element's quarantine end date ... ");
    long timestamp = ((Long) (argSession.invoke(MBeanNames.NETWORK_MODEL, "getQuarantineEndTime",
                                                new Object[] { seName }, new String[] { STRING_CLASS }))).longValue();
    if (argVerbose)
      println(DONE);
    // The returned long is taken as milliseconds since the epoch, as Date(long) expects.
    return new Date(timestamp);
  }

  private Date getPostQuarantineEndDate(SessionObject argSession,String seName,boolean argVerbose) throws Exception
  {
    if (argVerbose)
      printInNewLine("getting the Network Element's quarantine end date ... ");
    long timestamp = ((Long) (argSession.invoke(MBeanNames.NETWORK_MODEL, "getPostQuarantineEndTime",
                                                new Object[] { seName }, new String[] { STRING_CLASS }))).longValue();
    if (argVerbose)
      println(DONE);
    return new Date(timestamp);
  }

  private boolean isSmSynchronizationDone(SessionObject argSession,String seName,boolean argVerbose) throws Exception
  {
    if (argVerbose)
      printInNewLine("getting the Network Element's SM connection status ... ");   
    // Queries the SMM MBean rather than the network model; the Boolean result is unboxed and must
    // not be null.
    boolean isSmSynchronizationDone = ((Boolean)(argSession.invoke(MBeanNames.SMM,"getSmSynchronizationDoneForSE",
                                                          new Object[]{seName},new String[]{STRING_CLASS}))).booleanValue();    
    if(argVerbose)
      println(DONE);

    return isSmSynchronizationDone;
  }
  
  private int getSmSynchronizationFailuresPercentage(SessionObject argSession,String seName,boolean argVerbose) throws Exception
  {
    if (argVerbose)
      printInNewLine("getting the Network Element's SM sync status ... ");   
    
    // The returned value is read by callers as a failure percentage, with 0 meaning done and -1
    // meaning not available.
    int smSynchronizationFailuresPercentage = 
      ((Integer)(argSession.invoke(MBeanNames.SMM,"getSmSynchronizationFailuresForSE",
                                                          new Object[]{seName},new String[]{STRING_CLASS}))).intValue();    
    if(argVerbose)
      println(DONE);

    return smSynchronizationFailuresPercentage;
  }  

  private boolean isRedundancyStatusActive(SessionObject argSession,String seName,boolean argVerbose) throws Exception
  {
      if (argVerbose)
        printInNewLine("getting the Network Element's redundancy status ... ");   
      // Callers print the result as the Active or Standby role of a cascade element, or mark it
      // with an asterisk in the table.
      boolean isActive = ((Boolean)(argSession.invoke(MBeanNames.SMM, "isSceRedundancyStatusActive",
                                                                        new Object[] {seName}, new String[] { STRING_CLASS }))).booleanValue();    
      if(argVerbose)
        println(DONE);
  
      return isActive;
  } 
    private boolean isCascadeSyncSupported(SessionObject argSession,String seName,boolean argVerbose) throws Exception
  {
      if (argVerbose)    
        printInNewLine("getting the Network Element's cascade sync support status ... ");   
      boolean value = ((Boolean)(argSession.invoke(MBeanNames.SMM, "isCascadeSyncSupported",
                                                                        new Object[] { seName }, new String[] { STRING_CLASS }))).booleanValue();    
      if(argVerbose)        
        println(DONE);
  
      return value;
  }
  private boolean showAll(SessionObject argSession ,boolean argVerbose) 
  {
    if (argVerbose)
      printInNewLine("getting the Network Elements Names ... ");
    try 
    {
      NetworkModelApi api = NetworkModelApiFactory.createNetworkModelApi(argSession);
      NetworkModelProxy proxy = api.getNetworkModelProxy();
      // Names are fetched once through the proxy; a null array is a failure, while an empty one is
      // a success with a message.
      String[] names  = proxy.getNetworkElementsNames();          
      if (argVerbose)
        println(DONE);

      if (names == null) 
      {
        setResult(3001, msgFormat.get(FAILED_TO_GET_NAMES_ERROR, null));
            return false;        
      } else 
      {
        // Sorting puts names with the same logical name next to each other, which the duplicate
        // check below relies on.
        Arrays.sort(names);
        int length = names.length;
        if (length > 0) 
        {
          println("Network Element name list:");
          println("==========================");
          for(int i=0; i < length; i++)
          {
            // The element manager server entry is never listed.
            if (! names[i].equals(EMS_NAME)) 
            {
              String sceLogicalName = NetworkModelMBean.extractSceLogicalName(names[i]);
              // If the next sorted name yields the same logical name, this one is skipped, so each
              // run of equal neighbours prints only its last entry; the last name has no neighbour
              // and always prints unless it is EMS_NAME.
              if((i<length-1))
              {
                String nextSceLogicalName =  NetworkModelMBean.extractSceLogicalName(names[i+1]);
                if(sceLogicalName.equals(nextSceLogicalName))
                  continue;                
              }
              println(sceLogicalName);
            }
          }
        } 
        else
          println(NO_NETWORK_ELEMENTS_CONFIGURED);

        setResult(3000);
                return true;
          }
        }
        catch (Exception e) 
        {
          logcat.error(e,e);
          setResult(3001, msgFormat.get(FAILED_TO_GET_NAMES_EX_ERROR,new String[] {Exceptions.getRoot(e).getMessage() }));
            return false;  
        }    
  }
  
  /**
   * Column widths for the table; longer names, hosts and domains are cut to these lengths.
   */
  private static final int BANNER_NAME_LEN = 16;
  private static final int BANNER_HOST_LEN = 16;
  private static final int BANNER_DOMAIN_LEN = 15;
  private static final char WHITESPACE=' ';

  /**
   * Returns "none" when the element is in no domain or no subscriber-type domain exists, N/A when
   * they share no domain, and otherwise a shared domain name.
   */
  private String getDomain(DomainManagementApi domainApi,String seName) throws Exception
  {
    String[] domains = domainApi.getDomainsThatContainElement(seName); 
    String[] subscriberDomains = domainApi.getDomainsWhichContainProperty("Type","Subscriber");
    String domain = NOT_AVAILABLE;
    if((domains==null)|| (domains.length==0)||(subscriberDomains==null)|| (subscriberDomains.length==0))
        domain = "none";
    else
    {
        for(int i=0 ; i < domains.length;i++ )
        {
            for(int j=0 ;j < subscriberDomains.length;j++)
            {
                // The break leaves only the inner loop, so when several of the element's domains
                // are subscriber domains the last one in domains order wins.
                if(subscriberDomains[j].compareTo(domains[i])==0)
                {
                    domain=domains[i];
                    break;
                }          
            }
        }
    }
    return domain;        
  }

  /**
   * Pads with the given number of spaces, then adds the " | " separator; zero or a negative count
   * adds no padding, for example 16 - 3 = 13 spaces after a three-letter name.
   */
  private StringBuffer addColomn(int spaces)
  {
    StringBuffer str = new StringBuffer();
    if(spaces>0)
        for(int i=0;i<spaces;i++)
          str.append(WHITESPACE);
    return str.append(" | ");   
  }

  private boolean showAllTable(SessionObject argSession ,boolean argVerbose) 
  {
    if (argVerbose)
        printInNewLine(GETTING_SCE_NAMES);
    try 
    {
      NetworkModelApi api = NetworkModelApiFactory.createNetworkModelApi(argSession);
      NetworkModelProxy proxy = api.getNetworkModelProxy();
      String[] names = proxy.getNetworkElementsNames();
      if (argVerbose)
        println(DONE);
          
      if (names== null) 
      {
        setResult(3001, msgFormat.get(FAILED_TO_GET_NAMES_ERROR, null));
        return false;        
      } else {
         if (names.length > 0) 
         {
            int nameLen = BANNER_NAME_LEN;
            int hostLen = BANNER_HOST_LEN;
            int rpcLen=8;
            int smLen=8;
            int domainLen=BANNER_DOMAIN_LEN;         
            // The whole table is built in this buffer and printed once at the end, so an exception
            // partway through prints no rows and reports 3001.
            StringBuffer banner = new StringBuffer();

            DomainManagementApi domainApi = DomainManagementApiFactory.createDomainManagementApi(argSession);            
            Arrays.sort(names);
            banner.append(" =============================================================================="+NEWLINE);
            banner.append(" | Name             | Host             | Conn-    | Sync-    | Domain          |"+NEWLINE);
            banner.append(" |                  |                  | Status   | Status   |                 |"+NEWLINE);
            banner.append(" ==============================================================================="+NEWLINE);

            for(int i=0; i < names.length; i++) 
            {
                if (! names[i].equals(EMS_NAME)) 
                {                
                    banner.append(addColomn(0));
                    String sceLogicalName = NetworkModelMBean.extractSceLogicalName(names[i]);
                    // Names longer than 16 characters are cut to 16, so two long names sharing
                    // that prefix look alike in the table.
                    String name = (sceLogicalName.length() > nameLen ? sceLogicalName.substring(0,nameLen) : sceLogicalName);
                    banner.append(name);
                    banner.append(addColomn(BANNER_NAME_LEN - name.length()));
                    Object[] att = proxy.getNetworkElementAttributes(new String[] { names[i] }, 
                                                                      new String[] { "Host Name","Type"});
                    String host=NOT_AVAILABLE;
                    // The host is only read when exactly one attribute row comes back; otherwise
                    // the column shows N/A.
                    if ((att != null) && (att.length == 1)) 
                    {
                        host = ((Object[]) (att[0])) [0].toString();
                        if  (host.length() > BANNER_HOST_LEN) 
                          host=host.substring(0,hostLen);
                    }
                    banner.append(host);

                    // One marker character follows the host: an asterisk for a cascade element
                    // whose redundancy status is active, otherwise a space.
                    if(names[i].endsWith("_cascade1") || names[i].endsWith("_cascade2") )
                    {
                        String isRedundancyStatusActive = (isRedundancyStatusActive(argSession,names[i],argVerbose)? "*" : " "); 
                        banner.append(isRedundancyStatusActive);
                    }else
                        banner.append(WHITESPACE);
                    // The marker takes one column, so padding is 16 minus host length minus one; a
                    // 10-character host gets 5 spaces, and a full 16-character host gets none.
                    banner.append(addColomn(BANNER_HOST_LEN - (host.length()+1)));
                                        
                    String conStatus=null;
                    try 
                    {
                      conStatus = proxy.getNetworkElementConnectionString(names[i]);
                    } catch (Exception exp) 
                    {
                      conStatus = exp.getMessage();
                    }

                    String rpcStatus = "up";   
                    // The connection column is "up" only when the status contains the first
                    // connection-state string; a status replaced by an exception message usually
                    // reads "down".
                    if (conStatus.indexOf(SessionObject.CONNECTION_STATE_STRINGS[0])<0)
                                  rpcStatus = "down";
                    banner.append(rpcStatus);
                    banner.append(addColomn(rpcLen-rpcStatus.length()));
                    String type = ((Object[]) (att[0]))[1].toString();
                    String smConStatus=null;
                    if (type.equals("Data collector"))
                        smConStatus = "N/A";
                    else
                    {
                        // Only non-collector elements query the SMM; the table collapses any
                        // positive percentage to "not-done" without the number.
                        int smSyncFailurePercentage = getSmSynchronizationFailuresPercentage(argSession, names[i], argVerbose);
                        if(smSyncFailurePercentage == -1)
                            smConStatus = "N/A";
                        else if (smSyncFailurePercentage == 0)
                            smConStatus = "done";
                        else
                            smConStatus = "not-done";
                    }

                    banner.append(smConStatus);
                    banner.append(addColomn(smLen - smConStatus.length()));
                    // The domain cell uses the same lookup as the detail view, cut to 15
                    // characters.
                    String domain = getDomain(domainApi,names[i]);
                    if(domain.length()>BANNER_DOMAIN_LEN)
                        domain=domain.substring(0,BANNER_DOMAIN_LEN);

                    banner.append(domain);
                    banner.append(addColomn(domainLen - domain.length()));
                    banner.append(NEWLINE);
                }//if
                           
            }//for
            print(banner.toString());
          } else
            println(NO_NETWORK_ELEMENTS_CONFIGURED);

          // An empty name list is still a success, after printing the no-elements message.
          setResult(3000);
          return true;
        }//else
      } catch (Exception e) 
      {
        logcat.error(e,e);
        // Uses the same failure key as the plain list, with the root cause's message as its only
        // argument.
        setResult(3001, msgFormat.get(FAILED_TO_GET_NAMES_EX_ERROR,new String[] {Exceptions.getRoot(e).getMessage() }));
        return false;
      }
  }
}
