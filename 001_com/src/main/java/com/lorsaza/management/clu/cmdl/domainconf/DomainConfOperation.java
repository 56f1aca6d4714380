/*
 * Answers four queries that print domain information: one domain's details, the list of all
 * domains, chosen property values, and property names. run binds the exception handler to this
 * operation, reads the domain and property options from the DomainConfParser, and dispatches on
 * the type code. Each query creates a DomainManagementApi from the session, prints through the
 * inherited print methods and reports 3000 or 3001 via setResult. The show methods return booleans
 * that run ignores, so the outcome travels only through setResult.
 */
package com.lorsaza.management.clu.cmdl.domainconf;

import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.DomainManagementApiFactory;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.framework.client.SessionObject;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * An operation of P3 domain.
 * 
 *  
 */
public class DomainConfOperation extends Operation {
  private static Logger logcat = Logger.getLogger(DomainConfOperation.class);

  // possible operations
  public static final int OPERATION_SHOW = 4;
  public static final int OPERATION_SHOW_ALL = 5;
  public static final int OPERATION_SHOW_PROPERTY = 6;
  public static final int OPERATION_SHOW_PROPERTY_NAMES = 7;
  
  /**
   * showPropertyNames falls back to this name when no domain is given, and isDefaultDomain matches
   * it.
   */
  public static final String DEFAULT_DOMAIN = "subscribers";
  /**
   * showDomain, showProperty and showPropertyNames refuse this reserved name through the
   * case-insensitive isDomainLess test.
   */
  public static final String NO_DOMAIN = "none";
  
  private int myOperationType = -1;
  private DomainConfParser myParser = null;

  public DomainConfOperation(int argOperationType, DomainConfParser argParser) {
    this(argOperationType, argParser, new DomainConfExceptionHandler());
  }

  public DomainConfOperation(int argOperationType, DomainConfParser argParser,
      DomainConfExceptionHandler argExceptionHandler) {
    super(argExceptionHandler);
    myOperationType = argOperationType;
    myParser = argParser;
  }

  /**
   * The handler is bound before any query because the short constructor builds it without an
   * operation, and its handle method writes the result through that operation. The cast holds
   * because both constructors only accept a DomainConfExceptionHandler.
   */
  public void run(SessionObject argSession) throws Exception {
    
    ((DomainConfExceptionHandler)getExceptionHandler()).setOperation(this);      
    
    // Now let's see what was requested
    boolean verbose = myParser.getVerbose();
    Object[] neObj = ((Object[])myParser.getOptionValue(DomainConfParser.OPTION_NE));
    String neName = (String)myParser.getOptionValue(DomainConfParser.OPTION_NE_NAME);
    String domain = (String)myParser.getOptionValue(DomainConfParser.OPTION_DOMAIN);
    Properties property = (Properties)myParser.getOptionValue(DomainConfParser.OPTION_PROPERTY);

    logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);

    switch (myOperationType) {
      case OPERATION_SHOW:
        showDomain(argSession, domain, verbose);
        break;
      case OPERATION_SHOW_ALL:
        showAll(argSession, verbose);
        break;
      case OPERATION_SHOW_PROPERTY:
        showProperty(argSession, domain, property, verbose);
        break;
      case OPERATION_SHOW_PROPERTY_NAMES:
        showPropertyNames(argSession, domain, verbose);
        break;
      default:
        break;
    }
  }

  
  private boolean showDomain(SessionObject argSession, String argDomain,
      boolean argVerbose) throws Exception {

    if (argVerbose) {
      printInNewLine("getting domain '" + argDomain + "' info ... ");
    }

    // The reserved name is rejected before any API object is created.
    if (isDomainLess(argDomain)) {
      setResult(3001, msgFormat.get("p3domain.reservedName",new String[] {argDomain,"be used"}));
      return false;
    }
    
    DomainManagementApi api = DomainManagementApiFactory.createDomainManagementApi(argSession);
  
    NameValuePair[] nvp = api.getDomainProperties(argDomain, null);
    

    if (argVerbose)
      println("done");
    
    if (nvp != null) {
      if (nvp.length>0) {
        println("Domain '"+argDomain+"' information:");
        int i;
        String bar="";
        // The bar matches the header width. The fixed text around the name is 22 characters, so
        // for "subscribers" (11 characters) the header and the bar are both 33 characters.
        for (i=0; i<argDomain.length()+22; i++) {
          bar+='=';
        }
        println(bar);
        for (i=0; i<nvp.length; i++) {
          println(nvp[i].getName() + ": " + nvp[i].getValue());
        }
      }
      else {
        println("Domain '"+argDomain+"' has no properties");
      }
      
      // Allowed element types are fetched and printed only in verbose mode.
      if (argVerbose) {
        printInNewLine("getting domain '" + argDomain + "' allowed element types ... ");
        String[] types = api.getAllowedNetworkElements(argDomain);
        println("done");      

        if (types != null) {
          if (types.length>0) {
            println("allowed element types:");
            println("======================");
            for (int i = 0; i<types.length; i++) {
              println(types[i]);
            }
          } 
          else {
            println("no elements are allowed in this domain");
          }
        }        
      }
      
      if (argVerbose) printInNewLine("getting domain '" + argDomain + "' elements ... ");
      // Only one name is passed, so slot 0 of the result holds that domain's String[] of element
      // names. A null slot is reported as no such domain, while a null or empty result is reported
      // as a failed lookup.
      Object[] nameArray = api.getDomainsElements(new String[] {argDomain}); 
      if (argVerbose) println("done");

      if (nameArray != null && nameArray.length>0) {    
        if (nameArray[0] != null) {
          if (((String[])nameArray[0]).length == 0)
            println("There are no elemenets in the domain");
          else {
            println("Elemenets in the domain:");
            for (int i = 0; i<((String[])nameArray[0]).length; i++) {
              println(((String[])nameArray[0])[i]);
            }
          }
          // Success is recorded only after both the properties and the elements have been read.
          setResult(3000);   
        } else {
          setResult(3001, msgFormat.get("p3domain.noSuchDomain",new String[] {argDomain}));
          return false;
        }
      } else {
        setResult(3001, msgFormat.get("p3domain.failToGetInfo",new String[] {argDomain}));
        return false;
      }
    } else {
      setResult(3001, msgFormat.get("p3domain.failToGetInfo",new String[] {argDomain}));
      return false;
    }
        
    return true;
  }

  private boolean showAll(SessionObject argSession, boolean argVerbose)
      throws Exception {

    if (argVerbose) {
      printInNewLine("getting domain info ... ");
    }

    DomainManagementApi api = DomainManagementApiFactory.createDomainManagementApi(argSession);
    
    String[] names=api.getDomainNames();

    if (argVerbose) {
      println("done");
    }
    
    // An empty list still counts as success, and only a null array is a failure.
    if (names != null) {
      if (names.length>0) {
        println("Domain list:");
        println("============");
        for (int i = 0; i<names.length; i++) {
          println(names[i]);
        }
      } 
      else {
        println("there are no domains in the system");
      }     
      setResult(3000);
    } 
    else {
      setResult(3001, msgFormat.get("p3domain.failToGetNames",null));
      return false;
    }

    return true;
  }

  private boolean showProperty(SessionObject argSession, String argDomain, Properties argProperties, boolean argVerbose)
      throws Exception {

    DomainManagementApi api = DomainManagementApiFactory.createDomainManagementApi(argSession);
    
    String key;
    // argProperties must not be null. With no keys the loop is skipped, nothing is printed and the
    // result is 3000, even for the reserved domain, because that check sits inside the loop.
    Enumeration propertyKeys = argProperties.keys();
    
    while (propertyKeys.hasMoreElements()) {
        if (isDomainLess(argDomain)) {
          setResult(3001, msgFormat.get("p3domain.noPropsAllowed",new String[] {argDomain}));
          return false;        
        }
        key=propertyKeys.nextElement().toString();
        if (argVerbose) {
          printInNewLine("getting domain '" + argDomain + "' property "+key+" ... ");
        }

        String value=null;
        try {
          // A failed lookup is caught and leaves value null, so it is reported below as
          // failToGetProp. The exception text is printed only in verbose mode.
          value = api.getDomainProperty(argDomain, key);
        } catch (Exception e) {
          if (argVerbose) {
            println("ERROR - operation getProperty("+key+") failed");
            println(Exceptions.getRoot(e).getMessage());
            e.printStackTrace();
          } 
        } 
        
        // Processing stops at the first key without a value, and lines already printed stay on the
        // output. For example, with keys a and b where b fails, the line for a is printed and then
        // 3001 is set for b.
        if (value==null) {
          setResult(3001, msgFormat.get("p3domain.failToGetProp",new String[] {key}));
          return false;
        } 
        else {
          if (argVerbose) println("done");
          println(key+" = "+value);
        }
    }
    
    setResult(3000);
    
    return true;
  }

  private boolean showPropertyNames(SessionObject argSession, String argDomain, boolean argVerbose)
      throws Exception {

    DomainManagementApi api = DomainManagementApiFactory.createDomainManagementApi(argSession);
    
    // A missing domain option falls back to "subscribers", which is then checked like any other
    // name.
    if (argDomain==null) argDomain=DEFAULT_DOMAIN;
    
    if (isDomainLess(argDomain)) {
      setResult(3001, msgFormat.get("p3domain.noPropsAllowed",new String[] {argDomain}));
      return false;
    }
    
    if (argVerbose) {
      printInNewLine("getting domain-properties of the domain '" + argDomain + "' ... ");
    }

    String[] names=api.getDomainPropertyNames(argDomain,null);

    if (argVerbose) {
      println("done");
    }
    
    if (names != null) {
      if (names.length>0) {
        println("Property list:");
        println("==============");
        for (int i = 0; i<names.length; i++) {
          println(names[i]);
        }
      } 
      else {
        println("there are no domain properties in the system");
      }     
      setResult(3000);
    } 
    else {
      setResult(3001, msgFormat.get("p3domain.failToGetProp",new String[] {argDomain}));
      return false;
    }

    return true;
  }


  public static boolean isDefaultDomain(String domain) {
    // A null name counts as the default, and the comparison ignores case, so "Subscribers" also
    // matches.
    if (domain==null) return true;
    
    return DEFAULT_DOMAIN.compareToIgnoreCase(domain)==0;
  }
  
  public static String getDefaultDomainName() {
    return DEFAULT_DOMAIN;
  }
  
  public static boolean isDomainLess(String domain) {
    // Unlike isDefaultDomain, a null name is not domain-less here, while "NONE" and "none" both
    // are.
    if (domain==null) return false;
    
    return NO_DOMAIN.compareToIgnoreCase(domain)==0;
  }
  
  public static String getDomainLessName() {
    return NO_DOMAIN;
  }  
}
