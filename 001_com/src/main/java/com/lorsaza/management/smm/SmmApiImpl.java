/*
 * Client-side proxy for the subscriber management module: each public method turns a typed call
 * into an operation call or attribute access on a named MBean, almost always MBeanNames.SMM,
 * through the inherited invoke, getAttribute and setAttribute. Every remote operation gets an
 * argument array plus a parallel array of type names, and the target operation is chosen by that
 * name and signature pair. Failures come back as WrapperException. Depending on the method, the
 * wrapper is rethrown as is, its root cause is unwrapped by the private check helpers into a
 * declared checked exception, or it is converted into the unchecked InvocationException. The class
 * declares no instance fields; its only static state is a logger and a few shared signature
 * arrays.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.Vlan;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.appconf.ValueDoesNotMeetConstraintsException;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.MalformedObjectNameException;

import org.apache.log4j.Logger;

/**
 * Subscriber Management Module API.
 */
public class SmmApiImpl extends BaseApi implements SmmApi, SmmTechnicianApi
{
  /**
   * Delegates straight to the inherited toString and adds nothing of its own.
   */
  public String toString()
  {
  	return super.toString();
  }
	
	/**
	 * Package-private, so only code in this package can build the API; the dispatcher is handed to
	 * BaseApi, which the invoke, getAttribute and setAttribute calls below rely on.
	 */
	SmmApiImpl(Api dispatcher)
	{
		super(dispatcher);
	}
  /**
   * introduce a subscriber in a specific domain
   */
  public void introduce(SubscriberName subscriberName, String domain) throws SubscriberDoesNotExistException, DomainNotFoundException, SubscriberDomainMappingException,NotASubscriberDomainException, WrapperException
  {
    try
    {
    	// NAME_STRING_SIGNATURE names SubscriberName and then String, matching the argument order;
    	// the target picks its "introduce" overload by this signature, so the two arrays must
    	// always change together.
    	invoke(MBeanNames.SMM,"introduce",new Object[]{subscriberName,domain},NAME_STRING_SIGNATURE);
    }
  	catch(WrapperException e)
  	{
  		// Each helper throws only if the root cause has its type, otherwise it returns; when no
  		// helper matches, the original WrapperException is rethrown. Since only one root object is
  		// compared, order matters only between related exception types.
  		checkSubscriberDoesNotExistException(e);
  		checkDomainNotFoundException(e);
      checkNotASubscriberDomainException(e);
      checkSubscriberDomainMappingException(e);
  		throw e;
  	} 
  }

  public void parseIPDRMap(List<Map<String, String>> maps) throws WrapperException
  {
  	try
  	{
  		// Unlike the rest of the class this targets MBeanNames.IPDR_LEG; the whole list travels as
  		// one argument typed by List's class name, and its maps are not inspected here.
  		invoke(MBeanNames.IPDR_LEG,"parseMap",new Object[]{maps},new String[]{List.class.getName()});
  	}
  	catch(WrapperException e)
  	{
  		// No root cause is unwrapped for this call, so callers only ever see the WrapperException
  		// itself.
  		throw e;
  	}
  }
  /*** un-introduce a subscriber from a specific domain  */
  public void unIntroduce(SubscriberName subscriberName, String domain) throws SubscriberDoesNotExistException, SubscriberDomainMappingException, NotASubscriberDomainException,
                                        DomainNotFoundException, WrapperException
  {
    try
    {
    	invoke(MBeanNames.SMM,"unIntroduce",new Object[]{subscriberName,domain},NAME_STRING_SIGNATURE);
    }
    catch(WrapperException e)
    {
    	checkSubscriberDoesNotExistException(e);
    	checkSubscriberDomainMappingException(e);
      checkDomainNotFoundException(e);
      checkNotASubscriberDomainException(e);
    	throw e;
    } 
  }
  
  /** introduce a subscriber in a specific domain*/
  public void introduce(Subscriber subscriber, String domain) throws SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException,WrapperException
  {
    try
    {
    	// Same remote operation name as the SubscriberName overload, but the signature names
    	// Subscriber, so the whole object is sent; this overload does not unwrap
    	// SubscriberDoesNotExistException.
    	invoke(MBeanNames.SMM,"introduce",new Object[]{subscriber,domain},new String[]{Subscriber.class.getName(),STRING_CLASS_NAME});
    }
    catch(WrapperException e)
    {
    	checkSubscriberDomainMappingException(e);
      checkDomainNotFoundException(e);
      checkNotASubscriberDomainException(e);
    	throw e;
    } 
  }

  /** introduce subscribers in a specific domain */
  public void introduce(Subscriber[] subscribers, String domain) throws DomainNotFoundException, SubscriberDomainMappingException,NotASubscriberDomainException, WrapperException
  {
    try
    {
    	// The array parameter is named by appending "[]" to the element class name; this differs
    	// from what getName() returns for an array class (a "[L...;" form), so the two spellings
    	// are not interchangeable in this signature.
    	invoke(MBeanNames.SMM,"introduce",new Object[]{subscribers,domain},new String[]{Subscriber.class.getName()+"[]",STRING_CLASS_NAME});
    }
    catch(WrapperException e)
    {
      checkDomainNotFoundException(e);
      checkSubscriberDomainMappingException(e);
      checkNotASubscriberDomainException(e);
      throw e;
    } 
  }

  /**
   * @return the domain the subscriber is introduced in.
   */
  public String whereIsIntroduced(SubscriberName subscriberName) throws SubscriberDoesNotExistException, WrapperException
  {
    try
    {
      // Reply is cast to String; a null reply passes through as null, while a reply of another
      // type fails the cast outside the WrapperException handling.
      return (String)invoke(MBeanNames.SMM,"whereIsIntroduced",new Object[]{subscriberName},NAME_SIGNATURE);
    }
    catch(WrapperException e)
    {
    	checkSubscriberDoesNotExistException(e);
      throw e;
    } 
  }

  public Subscriber getSubscriber(SubscriberName subscriberName) throws SubscriberDoesNotExistException, WrapperException
  {
    try
    {
      // A missing subscriber arrives as a root SubscriberDoesNotExistException and is rethrown
      // directly instead of wrapped.
      return (Subscriber)invoke(MBeanNames.SMM,"getSubscriber",new Object[]{subscriberName},NAME_SIGNATURE);
    }
    catch(WrapperException e)
    {
    	checkSubscriberDoesNotExistException(e);
      throw e;
    } 
  }

  public void putSubscriber(Subscriber subscriber) throws WrapperException
  {
    // No try block: every failure reaches the caller as the raw WrapperException with no
    // root-cause unwrapping.
    invoke(MBeanNames.SMM,"putSubscriber",new Object[]{subscriber},new String[]{Subscriber.class.getName()});
  }

  public void renameSubscriber(SubscriberName oldSubscriberName, SubscriberName newSubscriberName) throws SubscriberDoesNotExistException, SubscriberAlreadyExistsException, WrapperException
  {
    try
    {
      // Both signature entries are SubscriberName, with the old name first;
      // SubscriberDoesNotExistException is tested before SubscriberAlreadyExistsException.
      invoke(MBeanNames.SMM,"renameSubscriber",new Object[]{oldSubscriberName,newSubscriberName},new String[]{SubscriberName.class.getName(),SubscriberName.class.getName()});
    }
    catch(WrapperException e)
    {
    	checkSubscriberDoesNotExistException(e);
    	checkSubscriberAlreadyExistsException(e);
      throw e;
    } 
  }
  
  public Subscriber removeSubscriber(SubscriberName subscriberName) throws SubscriberDoesNotExistException, WrapperException
  {
    try
    {
      // Returns the Subscriber object the remote removal replies with, cast without a null check.
      return (Subscriber)invoke(MBeanNames.SMM,"removeSubscriber",new Object[]{subscriberName},NAME_SIGNATURE);
    }
    catch(WrapperException e)
    {
    	checkSubscriberDoesNotExistException(e);
      throw e;
    } 
  }

  public SubscriberName getSubscriberNameByIp(IpRange ip, String domain) throws WrapperException
  {
    // Looks up the subscriber mapped to an IP range in one domain; nothing is unwrapped, only the
    // WrapperException propagates.
    return (SubscriberName)invoke(MBeanNames.SMM,"getSubscriberNameByIp",new Object[]{ip,domain},new String[]{IpRange.class.getName(),STRING_CLASS_NAME});
  }
  
  public SubscriberName getSubscriberNameByTunneledIpRange(TunneledIpRange tunnRange, String domain) throws WrapperException
  {
  	// The remote operation is "getSubscriberNameByTunneledIp", which differs from this method's
  	// name; renaming the Java method must leave this string as written.
  	return (SubscriberName)invoke(MBeanNames.SMM,"getSubscriberNameByTunneledIp",new Object[]{tunnRange,domain},new String[]{TunneledIpRange.class.getName(),STRING_CLASS_NAME});
  }

  public Object[] getFormattedSubscriber(String subscriberName) throws SubscriberIllegalName, SubscriberDoesNotExistException, IOException, WrapperException
  {
    try
    {
      // Single-argument form; the overload further down adds a boolean, and the two are told apart
      // only by signature length and types.
      return (Object[])invoke(MBeanNames.SMM,"getFormattedSubscriber",new Object[]{subscriberName},new String[]{STRING_CLASS_NAME});
    }
    catch(WrapperException e)
    {
    	checkSubscriberDoesNotExistException(e);
      // IOException is tested last; because instanceof also matches subclasses, an IOException
      // subtype root is rethrown by that helper as well.
      checkSubscriberIllegalName(e);
      checkIOException(e);
      throw e;
    } 
  }
  
  public String[] getSubscriberNames(String lastBulk, String propName, String propValue) throws SubscriberIllegalName, SubscriberDoesNotExistException, IOException, WrapperException
  {
    try
    {
      // The three strings go through as given, nulls included; their meaning is decided by the
      // remote getSubscriberNames.
      return (String[])invoke(MBeanNames.SMM,"getSubscriberNames",new Object[]{lastBulk,propName,propValue},new String[]{STRING_CLASS_NAME,STRING_CLASS_NAME,STRING_CLASS_NAME});
    }
    catch(WrapperException e)
    {
      checkSubscriberDoesNotExistException(e);
      checkSubscriberIllegalName(e);
      checkIOException(e);
    	throw e;
    } 
  }
  
  public String[] getSubscriberNames(String lastBulk, String propName, String propValue, int numOfSubs) throws SubscriberIllegalName, SubscriberDoesNotExistException, IOException, WrapperException
  {
    try
    {
      // The int is boxed into an Integer for the argument array while the signature says "int";
      // e.g. numOfSubs 100 travels as Integer 100 typed "int". Every numeric call below pairs a
      // wrapper value with a primitive type name this way.
      return (String[])invoke(MBeanNames.SMM,"getSubscriberNames",new Object[]{lastBulk,propName,propValue,new Integer(numOfSubs)},new String[]{STRING_CLASS_NAME,STRING_CLASS_NAME,STRING_CLASS_NAME,"int"});
    }
    catch(WrapperException e)
    {
      checkSubscriberDoesNotExistException(e);
      checkSubscriberIllegalName(e);
      checkIOException(e);
      throw e;
    } 
  }
  
  public String[] getSubscriberNamesByMapping(String lastBulk, int numOfSubs, String mappingType) throws InvocationException, WrapperException
  {
  	// No try block, so although InvocationException is declared, failures from invoke surface as
  	// the WrapperException without unwrapping.
  	return (String[])invoke(MBeanNames.SMM,"getSubscriberNamesByMapping",new Object[]{lastBulk,new Integer(numOfSubs),mappingType},new String[]{STRING_CLASS_NAME,"int",STRING_CLASS_NAME});
  }
  
  public Object[] getSubscriberAttributes(String subName) throws SubscriberDoesNotExistException, IOException, WrapperException
  {
  	try
  	{
  		// Reply is an Object[] whose layout is set by the remote operation.
  		return (Object[])invoke(MBeanNames.SMM,"getSubscriberAttributes",new Object[]{subName},new String[]{STRING_CLASS_NAME});
  	}
  	catch(WrapperException e)
  	{
  		checkSubscriberDoesNotExistException(e);
  		checkIOException(e);
  		throw e;
  	}
  }
  
  public Object[] getSubscriberAttributes(String subName, String[] attributeKey) throws SubscriberDoesNotExistException, IOException, WrapperException
  {
  	try
  	{
  		// The key array is typed through STRING_ARRAY_CLASS_NAME, which selects the two-argument
  		// "getSubscriberAttributes" overload.
  		return (Object[])invoke(MBeanNames.SMM,"getSubscriberAttributes",new Object[]{subName,attributeKey},new String[]{STRING_CLASS_NAME,STRING_ARRAY_CLASS_NAME});
  	}
  	catch(WrapperException e)
  	{
  		checkSubscriberDoesNotExistException(e);
  		checkIOException(e);
  		throw e;
  	}
  }
  
  public Object[] getFormattedSubscriber(String subscriberName, boolean withAttributes) throws SubscriberIllegalName, SubscriberDoesNotExistException, IOException, WrapperException
  {
  	try
  	{
  		// The flag is boxed with new Boolean and typed "boolean"; other methods use the shared
  		// Boolean.TRUE or Boolean.FALSE, which carry the same value without allocating.
  		return (Object[])invoke(MBeanNames.SMM,"getFormattedSubscriber",new Object[]{subscriberName,new Boolean(withAttributes)},new String[]{STRING_CLASS_NAME,"boolean"});
  	}
  	catch(WrapperException e)
  	{
  		checkSubscriberDoesNotExistException(e);
  		checkSubscriberIllegalName(e);
  		checkIOException(e);
  		throw e;
  	}
  }
  
  public String getStringProperty(String subscriberName, String key) throws SubscriberDoesNotExistException, WrapperException
  {
    try
    {
      // This and getProperty below both call remote "getProperty"; the first parameter type
      // (String here, SubscriberName there) decides which overload runs and whether a String or a
      // SubscriberProperty comes back.
      return (String)invoke(MBeanNames.SMM,"getProperty",new Object[]{subscriberName,key},new String[]{STRING_CLASS_NAME,STRING_CLASS_NAME});
    }
    catch(WrapperException e)
    {
    	checkSubscriberDoesNotExistException(e);
      throw e;
    } 
  }

  /**
   * Get a subscriber property.
   */
  public SubscriberProperty getProperty(SubscriberName subscriberName, String key) throws SubscriberDoesNotExistException, WrapperException
  {
    try
    {
      return (SubscriberProperty)invoke(MBeanNames.SMM,"getProperty",new Object[]{subscriberName,key},new String[]{SubscriberName.class.getName(),STRING_CLASS_NAME});
    }
    catch(WrapperException e)
    {
      checkSubscriberDoesNotExistException(e);
      throw e;
    } 
  }
  
  public SubscriberProperty setProperty(SubscriberName subscriberName, String key, SubscriberProperty value) throws SubscriberDoesNotExistException,WrapperException
  {
	try
	{
	  // Returns the SubscriberProperty the remote setter replies with; what that value holds is
	  // decided remotely.
	  return (SubscriberProperty)invoke(MBeanNames.SMM,"setProperty",new Object[]{subscriberName, key, value},new String[]{SubscriberName.class.getName(),STRING_CLASS_NAME, SubscriberProperty.class.getName()});
	}
	catch(WrapperException e)
	{
	  checkSubscriberDoesNotExistException(e);
	  throw e;
	} 
  }

  public Object getCustomProperty(SubscriberName subscriberName, String key) throws SubscriberDoesNotExistException, WrapperException 
  {
	try
	{
	  // Custom properties are untyped: the reply is returned as Object with no cast, so no
	  // ClassCastException can arise in this method.
	  return invoke(MBeanNames.SMM,"getCustomProperty",new Object[]{subscriberName,key},new String[]{SubscriberName.class.getName(),STRING_CLASS_NAME});
	}
	catch(WrapperException e)
	{
	  checkSubscriberDoesNotExistException(e);
	  throw e;
	} 
  }

  public Object setCustomProperty(SubscriberName subscriberName, String key, Object value) throws SubscriberDoesNotExistException,WrapperException
  {
	try
	{
	  // The value is typed as OBJECT_CLASS_NAME, so any object is accepted at this layer.
	  return invoke(MBeanNames.SMM,"setCustomProperty",new Object[]{subscriberName, key, value},new String[]{SubscriberName.class.getName(),STRING_CLASS_NAME, OBJECT_CLASS_NAME});
	}
	catch(WrapperException e)
	{
	  checkSubscriberDoesNotExistException(e);
	  throw e;
	} 
  }

  public Object removeCustomProperty(SubscriberName subscriberName, String key) throws SubscriberDoesNotExistException,WrapperException
  {
	try
	{
	  return invoke(MBeanNames.SMM,"removeCustomProperty",new Object[]{subscriberName, key},new String[]{SubscriberName.class.getName(),STRING_CLASS_NAME});
	}
	catch(WrapperException e)
	{
	  checkSubscriberDoesNotExistException(e);
	  throw e;
	} 
  }

  public String[] getApplicationsSubscriberPropertyNames() throws WrapperException
  {
  	// Passes null for both arguments and signature, the form this method uses for a parameterless
  	// operation; other parameterless calls use the two-argument invoke instead.
  	return (String[])invoke(MBeanNames.SMM,"getApplicationsSubscriberPropertyNames",null,null);
  }

  public void resetProperties(String subscriberName, String[] properties) throws SubscriberIllegalName, SubscriberDoesNotExistException, IOException, InterruptedException, WrapperException
  {
    try
    {
    	// Four roots are unwrapped here, illegal name first; any other root cause stays inside the
    	// rethrown WrapperException.
    	invoke(MBeanNames.SMM,"resetProperties",new Object[]{subscriberName,properties},new String[]{STRING_CLASS_NAME,STRING_ARRAY_CLASS_NAME});
    }
    catch(WrapperException e)
    {
      checkSubscriberIllegalName(e);
    	checkSubscriberDoesNotExistException(e);
    	checkIOException(e);
    	checkInterruptedException(e);
      throw e;
    } 
  }

  public void removeCustomProperties(String subscriberName, String[] customProperties) throws SubscriberIllegalName, SubscriberDoesNotExistException, IOException,InterruptedException,WrapperException
  {
	try
	{
      // Same error handling as resetProperties, but the remote operation removes custom properties
      // instead of resetting them.
      invoke(MBeanNames.SMM,"removeCustomProperties",new Object[]{subscriberName,customProperties},new String[]{STRING_CLASS_NAME,STRING_ARRAY_CLASS_NAME});
	}
	catch(WrapperException e)
	{
	  checkSubscriberIllegalName(e);
	  checkSubscriberDoesNotExistException(e);
	  checkIOException(e);
	  checkInterruptedException(e);
	  throw e;
	} 
  }

  public void resetAllProperties(String subscriberName) throws SubscriberIllegalName, SubscriberDoesNotExistException, IOException, InterruptedException, WrapperException
  {
  	try
  	{
  		// Clears every property of one subscriber; names only the subscriber, with error handling
  		// matching resetProperties.
  		invoke(MBeanNames.SMM,"resetAllProperties",new Object[]{subscriberName},new String[]{STRING_CLASS_NAME});
  	}
  	catch(WrapperException e)
  	{
  		checkSubscriberIllegalName(e);
			checkSubscriberDoesNotExistException(e);
			checkIOException(e);
			checkInterruptedException(e);
  		throw e;
  	} 
  }

  public void addIpRange(SubscriberName subscriberName, IpRange ip) throws SubscriberDoesNotExistException,SubscriberMappingException,WrapperException
  {
    try
    {
      // The add and remove methods for IP ranges, tunneled ranges and VLANs share one shape:
      // subscriber name plus mapping object, unwrapping only SubscriberDoesNotExistException and
      // SubscriberMappingException.
      invoke(MBeanNames.SMM,"addIpRange",new Object[]{subscriberName,ip},new String[]{SubscriberName.class.getName(),IpRange.class.getName()});
    }
    catch(WrapperException e)
    {
    	checkSubscriberDoesNotExistException(e);
    	checkSubscriberMappingException(e);
      throw e;
    } 
  }
  
  public void addTunneledIpRange(SubscriberName subscriberName, TunneledIpRange tunnIp) throws SubscriberDoesNotExistException,SubscriberMappingException, WrapperException
  {
    try
    {
      // The tunneled range is typed by TunneledIpRange's class name, selecting
      // "addTunneledIpRange" rather than the plain IP range operation.
      invoke(MBeanNames.SMM,"addTunneledIpRange",new Object[]{subscriberName,tunnIp},new String[]{SubscriberName.class.getName(),TunneledIpRange.class.getName()});
    }
    catch(WrapperException e)
    {
      checkSubscriberDoesNotExistException(e);
      checkSubscriberMappingException(e);
      throw e;
    } 
  }
  
  public void addVlan(SubscriberName subscriberName, Vlan vlan) throws SubscriberDoesNotExistException, SubscriberMappingException, WrapperException
  {
    try
    {
      invoke(MBeanNames.SMM,"addVlan",new Object[]{subscriberName,vlan},new String[]{SubscriberName.class.getName(),Vlan.class.getName()});
    }
    catch(WrapperException e)
    {
      checkSubscriberDoesNotExistException(e);
      checkSubscriberMappingException(e);
      throw e;
    } 
  }
  
  public void removeIpRange(SubscriberName subscriberName, IpRange ip) throws SubscriberDoesNotExistException, SubscriberMappingException, WrapperException 
  {
    try
    {
      invoke(MBeanNames.SMM,"removeIpRange",new Object[]{subscriberName,ip},new String[]{SubscriberName.class.getName(),IpRange.class.getName()});
    }
    catch(WrapperException e)
    {
    	checkSubscriberDoesNotExistException(e);
    	checkSubscriberMappingException(e);
      throw e;
    } 
  }
  
  public void removeTunneledIpRange(SubscriberName subscriberName, TunneledIpRange ip) throws SubscriberDoesNotExistException, SubscriberMappingException, WrapperException 
  {
    try
    {
      // Removal mirrors addTunneledIpRange with the same two-entry signature.
      invoke(MBeanNames.SMM,"removeTunneledIpRange",new Object[]{subscriberName,ip},new String[]{SubscriberName.class.getName(),TunneledIpRange.class.getName()});
    }
    catch(WrapperException e)
    {
      checkSubscriberDoesNotExistException(e);
      checkSubscriberMappingException(e);
      throw e;
    } 
  }
  
  public void removeVlan(SubscriberName subscriberName, Vlan vlan) throws SubscriberDoesNotExistException, SubscriberMappingException, WrapperException 
  {
    try
    {
      invoke(MBeanNames.SMM,"removeVlan",new Object[]{subscriberName,vlan},new String[]{SubscriberName.class.getName(),Vlan.class.getName()});
    }
    catch(WrapperException e)
    {
      checkSubscriberDoesNotExistException(e);
      checkSubscriberMappingException(e);
      throw e;
    } 
  }
  
  public IpRange[] getAllIpRanges(SubscriberName subscriberName)throws SubscriberDoesNotExistException,WrapperException
  {
    try
    {
      // Reply is cast to IpRange[]; an empty array or null passes through unchanged.
      return (IpRange[])invoke(MBeanNames.SMM,"getAllIpRanges",new Object[]{subscriberName},NAME_SIGNATURE);
    }
    catch(WrapperException e)
    {
    	checkSubscriberDoesNotExistException(e);
      throw e;
    } 
  }
  
  public Vlan[] getAllVlans(SubscriberName subscriberName) throws SubscriberDoesNotExistException, WrapperException
  {
	try
	{
	  // Same as getAllIpRanges but the reply is cast to Vlan[].
	  return (Vlan[])invoke(MBeanNames.SMM,"getAllVlans",new Object[]{subscriberName},NAME_SIGNATURE);
	}
	catch(WrapperException e)
	{
	  checkSubscriberDoesNotExistException(e);
	  throw e;
	} 
  }
  
  public Subscriber[] getSubscriberRange(SubscriberName firstName, int numOfSubscribers) throws WrapperException
  {
    // The range and listing queries from here down have no try block, so every failure stays
    // wrapped; the count is boxed and typed "int".
    return (Subscriber[])invoke(MBeanNames.SMM,"getSubscriberRange",new Object[]{firstName,new Integer(numOfSubscribers)},new String[]{SubscriberName.class.getName(),"int"});
  }
  
  public Subscriber[] getSubscribersInDomain(SubscriberName lastBulkEnd, int numOfSubscribers, String domain) throws WrapperException
  {
    return (Subscriber[])invoke(MBeanNames.SMM,"getSubscribersInDomain",new Object[]{lastBulkEnd,new Integer(numOfSubscribers),domain},new String[]{SubscriberName.class.getName(),"int",STRING_CLASS_NAME});
  }
  
  public Subscriber[] getSubscriberPrefix(String prefix, int maxNumOfSubscribers) throws WrapperException
  {
    return (Subscriber[])invoke(MBeanNames.SMM,"getSubscriberPrefix",new Object[]{prefix,new Integer(maxNumOfSubscribers)},new String[]{STRING_CLASS_NAME,"int"});
  }
  
  public String[] getSubscriberNamesInRange (String firstName, int numOfSubscribers) throws WrapperException, SubscriberIllegalName
  {
    // SubscriberIllegalName is declared but never unwrapped in this method; such a root cause
    // reaches the caller only inside the WrapperException.
    return (String[])invoke(MBeanNames.SMM,"getSubscriberNamesInRange",new Object[]{firstName,new Integer(numOfSubscribers)},new String[]{STRING_CLASS_NAME,"int"});
  }
  
  public String[] getSubscriberNamesWithPrefix(String lastBulkEnd, int numOfSubscribers, String prefix) throws WrapperException, SubscriberIllegalName
  {
    return (String[])invoke(MBeanNames.SMM,"getSubscriberNamesWithPrefix",new Object[]{lastBulkEnd,new Integer(numOfSubscribers),prefix},new String[]{STRING_CLASS_NAME,
          "int",STRING_CLASS_NAME});
  }
  
  public String[] getSubscriberNamesInDomain(String lastBulkEnd, int numOfSubscribers, String domain) throws WrapperException, SubscriberIllegalName
  {
  	return (String[])invoke(MBeanNames.SMM,"getSubscriberNamesInDomain",new Object[]{lastBulkEnd,new Integer(numOfSubscribers),domain},new String[]{STRING_CLASS_NAME,
        "int",STRING_CLASS_NAME});
  }
  
  public String[] getSubscriberNamesInDomainByMapping(String lastBulkEnd, int numOfSubscribers, String domain, String mappingType) throws WrapperException, SubscriberIllegalName
  {
    // Four arguments whose signature is "String, int, String, String"; the domain comes before the
    // mapping type and swapping them would still match the signature.
    return (String[])invoke(MBeanNames.SMM,"getSubscriberNamesInDomainByMapping",new Object[]{lastBulkEnd,new Integer(numOfSubscribers),domain,mappingType},new String[]{STRING_CLASS_NAME,
          "int",STRING_CLASS_NAME,STRING_CLASS_NAME});
  }
  
  // get the number of subscribers.
  public int getNumOfSubscribers() throws WrapperException
  {
    // Uses the parameterless invoke; the Integer reply is unboxed, so a null reply would throw
    // NullPointerException at intValue.
    return ((Integer)invoke(MBeanNames.SMM,"getNumOfSubscribers")).intValue();
  }

  public int getNumOfSubscribers(String domain) throws WrapperException
  {
    // Same operation name as the parameterless count; the single String in the signature selects
    // the per-domain overload.
    return ((Integer)invoke(MBeanNames.SMM,"getNumOfSubscribers",new Object[]{domain},new String[]{STRING_CLASS_NAME})).intValue();
  }
  
  public int getNumOfSubscribers(String domain, String mappingType) throws WrapperException
  {
    // Two String parameters in domain, mapping-type order select the third overload.
    return ((Integer)invoke(MBeanNames.SMM,"getNumOfSubscribers", new Object[]{domain, mappingType},new String[]{STRING_CLASS_NAME,STRING_CLASS_NAME})).intValue();
  }
  
  // get the number of VPNs.
  public int getNumOfVpns() throws WrapperException
  {
    return ((Integer)invoke(MBeanNames.SMM,"getNumOfVpns")).intValue();
  }
  
  public int getNumOfVpns(String domain) throws WrapperException
  {
    // The per-domain VPN count calls "getNumberOfVpnsInDomain", a separate operation, not an
    // overload of "getNumOfVpns" as the subscriber counts are.
    return ((Integer)invoke(MBeanNames.SMM,"getNumberOfVpnsInDomain",new Object[]{domain},new String[]{STRING_CLASS_NAME})).intValue();
  }

  public void clearDomain(String domain) throws WrapperException
  {
    invoke(MBeanNames.SMM,"clearDomain",new Object[]{domain},new String[]{STRING_CLASS_NAME});
  }

  public void setToDefault() throws WrapperException
  {
    // The remote operation is named "flushToDefaults".
    invoke(MBeanNames.SMM,"flushToDefaults");
  }
  
  public String getVersion()
  {
    try
    {
      // Reads the "version" attribute instead of invoking an operation; the method declares no
      // checked exceptions, so failures become InvocationException, which the language requires to
      // be unchecked here.
      return (String)getAttribute(MBeanNames.SMM,"version");
    }
    catch(WrapperException e)
    {
      throw new InvocationException(e);
    } 
  }
  
  public boolean exists(SubscriberName name)
  {
    try
    {
	  // The Boolean reply is unboxed; remote failures are converted to InvocationException as in
	  // getVersion.
	  return ((Boolean)invoke(MBeanNames.SMM,"exists",new Object[]{name},NAME_SIGNATURE)).booleanValue();
    }
    catch(WrapperException e)
    {
      throw new InvocationException(e);
    } 
  }
  
  public boolean exists(String subscriberName)
  {
    SubscriberName sn = null;
    try
    {
      // Any exception from the SubscriberName constructor, of any type, makes the method return
      // false without contacting the MBean.
      sn = new SubscriberName(subscriberName);
	}
    catch(Exception e)//if subscriber name is illegal the subscriber definitely does not exist
	{
       return false;
    } 
    // Only a name that parses reaches the remote check, where failures surface as
    // InvocationException.
    return exists(sn);
  }

  public void synchronizeBox(String seName, boolean immediateReturn) throws WrapperException
  {
    // The flag travels as Boolean.TRUE or Boolean.FALSE paired with "boolean"; nothing is
    // unwrapped.
    invoke(MBeanNames.SMM, "synchronizeBox", 
           new Object[] {seName, immediateReturn ? Boolean.TRUE : Boolean.FALSE},
           new String[] {STRING_CLASS_NAME, "boolean"});
  }
  
  public void synchronizeBox(String seName) throws WrapperException
  {
    // The one-argument form always passes immediateReturn as true.
    this.synchronizeBox(seName, true);
  }
  
  public String synchronizeAllBoxes(boolean immediateReturn) throws WrapperException
  {  
    // Returns the remote String reply unchanged; its content is produced by the target.
    return (String) invoke(MBeanNames.SMM, "synchronizeAllBoxes",
                           new Object[] {immediateReturn ? Boolean.TRUE : Boolean.FALSE},
                           new String[] {"boolean"});
  }

  public Arguments getSESubscribersPersistency()
  {
    try
    {
      Object reply = invoke(MBeanNames.SMM, "getSESubscribersPersistency");
      // The raw reply is turned into an Arguments object by
      // InvocationHelper.createArgumentsFromResult; getSESyncConfiguration below converts its
      // reply the same way.
      return InvocationHelper.createArgumentsFromResult(reply);
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public void setSESyncConfiguration(boolean performResyncOnReconnect, boolean performResyncOnAppAssign)
  {
    try
    {
      // Reconnect flag first, then app-assign flag; both are typed "boolean", so swapping them
      // would still compile and run but swap their effects.
      invoke(MBeanNames.SMM, "setSESyncConfiguration", 
          new Object[] {performResyncOnReconnect ? Boolean.TRUE : Boolean.FALSE,
                        performResyncOnAppAssign ? Boolean.TRUE : Boolean.FALSE},
          new String[] {"boolean", "boolean"});
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }
  
  public Arguments getSESyncConfiguration()
  {
    try
    {
      Object reply = invoke(MBeanNames.SMM, "getSESyncConfiguration");
      return InvocationHelper.createArgumentsFromResult(reply);
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }
  
  public void setToStaticSubscriberMode() throws WrapperException
  {
  	// Switches the remote subscriber mode; no arguments, and failures stay wrapped.
  	invoke(MBeanNames.SMM, "setToStaticSubscriberMode"); 
  }
  
  public void setToDynamicSubscriberMode() throws WrapperException
  {
  	invoke(MBeanNames.SMM, "setToDynamicSubscriberMode"); 
  }
  
  /**
   * If the deepest cause from Exceptions.getRoot is this type, the wrapper is logged at debug
   * level and the root instance itself is thrown; otherwise the method returns normally so the
   * caller can try the next helper.
   */
  private void checkSubscriberDoesNotExistException(Exception e) throws SubscriberDoesNotExistException
  {
    if (Exceptions.getRoot(e) instanceof SubscriberDoesNotExistException)
    {
      logcat.debug("unwarpping SubscriberDoesNotExistException from "+e, e);
      SubscriberDoesNotExistException e1 = (SubscriberDoesNotExistException)Exceptions.getRoot(e);
      // fillInStackTrace replaces the root's recorded stack with the current one, so the thrown
      // trace starts in this class; the earlier trace is only in the debug entry written just
      // before, when debug logging is on.
      e1.fillInStackTrace();
      throw e1;
    }
  }
  
  private void checkSubscriberIllegalName(Exception e) throws SubscriberIllegalName
  {
    if (Exceptions.getRoot(e) instanceof SubscriberIllegalName)
    {
      // Same pattern as the other helpers, for SubscriberIllegalName.
      logcat.debug("unwarpping SubscriberIllegalName from "+e, e);
      SubscriberIllegalName e1 = (SubscriberIllegalName)Exceptions.getRoot(e);
      e1.fillInStackTrace();
      throw e1;
    }
  }
    
  private void checkIOException(Exception e) throws IOException
  {
    if (Exceptions.getRoot(e) instanceof IOException)
    {
      // Because instanceof matches subclasses, this also rethrows FileNotFoundException and any
      // other IOException subtype.
      logcat.debug("unwarpping IOException from "+e, e);
      IOException e1 = (IOException)Exceptions.getRoot(e);
      e1.fillInStackTrace();
      throw e1;
    }
  }

  private void checkInterruptedException(Exception e) throws InterruptedException
  {
    if (Exceptions.getRoot(e) instanceof InterruptedException)
    {
      // The interrupted root is rethrown as the same instance, after its stack is refilled.
      logcat.debug("unwarpping InterruptedException from "+e, e);
      InterruptedException e1 = (InterruptedException)Exceptions.getRoot(e);
      e1.fillInStackTrace();
      throw e1;
    }
  }
  
  private void checkDomainNotFoundException(Exception e) throws DomainNotFoundException
  {
    if (Exceptions.getRoot(e) instanceof DomainNotFoundException)
    {
      // Same unwrap-and-throw pattern, for DomainNotFoundException.
      logcat.debug("unwarpping DomainNotFoundException from "+e, e);
      DomainNotFoundException e1 = (DomainNotFoundException)Exceptions.getRoot(e);
      e1.fillInStackTrace();
      throw e1;
    }
  }
  
  private void checkNotASubscriberDomainException(Exception e) throws NotASubscriberDomainException
  {
    if (Exceptions.getRoot(e) instanceof NotASubscriberDomainException)
    {
      // Same pattern, for NotASubscriberDomainException.
      logcat.debug("unwarpping NotASubscriberDomainException from "+e, e);
      NotASubscriberDomainException e1 = (NotASubscriberDomainException)Exceptions.getRoot(e);
      e1.fillInStackTrace();
      throw e1;
    }
  }
  
  private void checkSubscriberAlreadyExistsException(Exception e) throws SubscriberAlreadyExistsException
  {
    if (Exceptions.getRoot(e) instanceof SubscriberAlreadyExistsException)
    {
      // Same pattern, for SubscriberAlreadyExistsException; only renameSubscriber uses it.
      logcat.debug("unwarpping SubscriberAlreadyExistsException from "+e, e);
      SubscriberAlreadyExistsException e1 = (SubscriberAlreadyExistsException)Exceptions.getRoot(e);
      e1.fillInStackTrace();
      throw e1;
    }
  }
  
  private void checkSubscriberMappingException(Exception e) throws SubscriberMappingException
  {
    if (Exceptions.getRoot(e) instanceof SubscriberMappingException)
    {
      // Same pattern, for SubscriberMappingException, used by the mapping methods and expiration
      // logout.
      logcat.debug("unwarpping SubscriberMappingException from "+e, e);
      SubscriberMappingException e1 = (SubscriberMappingException)Exceptions.getRoot(e);
      e1.fillInStackTrace();
      throw e1;
    }
  }
  
  private void checkSubscriberDomainMappingException(Exception e) throws SubscriberDomainMappingException
  {
    if (Exceptions.getRoot(e) instanceof SubscriberDomainMappingException)
    {
      // Same pattern, for SubscriberDomainMappingException.
      logcat.debug("unwarpping SubscriberDomainMappingException from "+e, e);
      SubscriberDomainMappingException e1 = (SubscriberDomainMappingException)Exceptions.getRoot(e);
      e1.fillInStackTrace();
      throw e1;
    }
  } 
  
  public void logoutExpiredSubscribers() throws SubscriberMappingException, SubscriberDomainMappingException, WrapperException
  {
  	try
    {
      // Domain-mapping errors are tested before plain mapping errors; other causes stay wrapped.
      invoke(MBeanNames.SMM, "logoutExpiredSubscribers");
    }
    catch (WrapperException e)
    {
      checkSubscriberDomainMappingException(e);
      checkSubscriberMappingException(e);
      throw e;
    }
  }

  public long getExpirationTaskTimeInterval()
  {
    try
    {
      // The reply must be a Long; it is unboxed to a primitive with no range check.
      return ((Long) invoke(MBeanNames.SMM, "getExpirationTaskTimeInterval")).longValue();
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public void setExpirationTaskTimeInterval(long milliseconds)
  {
    try
    {
      // The interval is boxed into a Long typed "long" and passed unchanged, e.g. 60000 for one
      // minute in milliseconds.
      invoke(MBeanNames.SMM, "setExpirationTaskTimeInterval", 
                    new Object[] {new Long(milliseconds)}, 
                    new String[] {"long"});
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public int getGracePeriod()
  {
    try
    {
      // The grace period comes back as an Integer and is unboxed.
      return ((Integer) invoke(MBeanNames.SMM, "getGracePeriod")).intValue();
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public void setGracePeriod(int seconds)
  {
    try
    {
      // Seconds are boxed into an Integer typed "int"; no range check is made here.
      invoke(MBeanNames.SMM, "setGracePeriod", 
                    new Object[] {new Integer(seconds)},
                    new String[] {"int"});
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public void updateExpirationTime(long delta) throws SubscriberMappingException, SubscriberDomainMappingException, WrapperException
  {
    try
    {
      // delta is boxed into a Long typed "long"; the same two mapping errors as
      // logoutExpiredSubscribers are unwrapped.
      invoke(MBeanNames.SMM, "updateExpirationTime", 
          new Object[] {new Long(delta)},
          new String[] {"long"});
    }
    catch (WrapperException e)
    {
      checkSubscriberDomainMappingException(e);
      checkSubscriberMappingException(e);
      throw e;
    }    
  }

  public void stopExpirationLogoutTask()
  {
    try
    {
      // Stop, start and kill each invoke one parameterless operation and convert failures to
      // InvocationException.
      invoke(MBeanNames.SMM, "stopExpirationLogoutTask");
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public void startExpirationLogoutTask()
  { 
    try
    {
      invoke(MBeanNames.SMM, "startExpirationLogoutTask");
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public void killExpirationLogoutRun()
  {
    try
    {
      invoke(MBeanNames.SMM, "killExpirationLogoutRun");
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }
  
  public boolean isExpirationLogoutRunning()
  {
    try
    {
      // This state is read by invoking an operation, while isExpirationLogoutTaskScheduled below
      // reads an attribute.
      return ((Boolean)invoke(MBeanNames.SMM, "isExpirationLogoutRunning")).booleanValue();
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public boolean isExpirationLogoutTaskScheduled()
  {
    try
    {
      // Reads the "expirationLogoutTaskScheduled" attribute and unboxes the Boolean.
      return ((Boolean)getAttribute(MBeanNames.SMM, "expirationLogoutTaskScheduled")).booleanValue();
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public void setExpirationTime(SubscriberName subscriberName, long expirationTime) throws SubscriberDoesNotExistException, WrapperException
  {
    try
    {
      // NAME_LONG_SIGNATURE pairs with the argument array {subscriberName, Long}.
      invoke(MBeanNames.SMM, "setExpirationTime", new Object[] {subscriberName, new Long(expirationTime)},
             NAME_LONG_SIGNATURE);
    }
    catch (WrapperException e)
    {
      checkSubscriberDoesNotExistException(e);      
      throw e;
    }
  }

  public long getExpirationTime(SubscriberName subscriberName) throws SubscriberDoesNotExistException, ClassCastException, WrapperException
  {
    try
    {
      // The (Long) cast sits inside the try, but a ClassCastException it raises is not a
      // WrapperException and propagates directly to the caller.
      Long expirationTime = (Long) invoke(MBeanNames.SMM, "getExpirationTime", new Object[] {subscriberName}, NAME_SIGNATURE);
      return expirationTime.longValue();
    }
    catch (WrapperException e)
    {
      checkSubscriberDoesNotExistException(e);
      // A ClassCastException found as the root of a WrapperException is logged at error level and
      // turned into -1, so callers must read -1 as "no valid expiration time".
      if (Exceptions.getRoot(e) instanceof ClassCastException)
      {
        logcat.error("Invalid expiration time for subscriber "+subscriberName, e);
        return -1;
      }
      throw e;
    }
  }
  
  public SubscriberProperty[] createSubscriberPropertyArray(String[] keys, String[] values) throws ValueDoesNotMeetConstraintsException, WrapperException
  {
    try
    {
      // keys and values are parallel String arrays typed by STRING_ARRAY_CLASS_NAME twice; pairing
      // and validation happen remotely.
      return (SubscriberProperty[])invoke(MBeanNames.SMM, "createSubscriberPropertyArray", 
                                          new Object[] {keys, values}, 
                                          new String[] {STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME});
    }
    catch (WrapperException e)
    {
      // Unwraps ValueDoesNotMeetConstraintsException inline, with the same log, refill and throw
      // steps as the private helpers.
      if (Exceptions.getRoot(e) instanceof ValueDoesNotMeetConstraintsException)
      {
        logcat.debug("unwarpping ValueDoesNotMeetConstraintsException from "+e, e);
        ValueDoesNotMeetConstraintsException e1 = (ValueDoesNotMeetConstraintsException)Exceptions.getRoot(e);
        e1.fillInStackTrace();
        throw e1;
      }
      throw e;
    }
  }

  public void setDomainAlias(String domain, String alias)
  {
	try
	{
	  // Domain first, alias second; failures become InvocationException.
	  invoke(MBeanNames.SMM,"setDomainAlias",new Object[] { domain, alias }, new String[] {STRING_CLASS_NAME, STRING_CLASS_NAME});
	}
	catch (WrapperException exp)
	{
	  throw new InvocationException(exp);
	}
  }

  public String getDomainByAlias(String alias)
  {
	try
	{
	  // Reply cast to String; failures become InvocationException.
	  return (String)invoke(MBeanNames.SMM,"getDomainByAlias",new Object[] { alias }, new String[] {STRING_CLASS_NAME});
	}
	catch (WrapperException exp)
	{
	  throw new InvocationException(exp);
	}
  }

  public String[] getAllSubscriberDomains()
  {
	try
	{
	  // Parameterless call whose reply is cast to String[].
	  return (String[])invoke(MBeanNames.SMM,"getAllSubscriberDomains");
	}
	catch (WrapperException exp)
	{
	  throw new InvocationException(exp);
	}
  }
  
  public void setApplicationInterfaceMBeanName(String mbeanObjectName) throws MalformedObjectNameException
  {
    try
    {
      invoke(MBeanNames.SMM,"setApplicationInterfaceMBeanName",new Object[] { mbeanObjectName }, STRING_SIGNATURE);
    }
    catch (WrapperException e)
    {
      // Only MalformedObjectNameException is declared, so that root is unwrapped and everything
      // else becomes InvocationException instead of WrapperException.
      if (Exceptions.getRoot(e) instanceof MalformedObjectNameException)
      {
        logcat.debug("unwarpping MalformedObjectNameException from "+e, e);
        MalformedObjectNameException e1 = (MalformedObjectNameException)Exceptions.getRoot(e);
        e1.fillInStackTrace();
        throw e1;
      }
      throw new InvocationException(e);
    }
  }
  
  public String getApplicationInterfaceMBeanName()
  {
    try
    {
      // Failures become InvocationException; the reply is cast to String.
      return (String)invoke(MBeanNames.SMM,"getApplicationInterfaceMBeanName");
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public boolean isApplicationInterfaceActive()
  {
    try
    {
      return ((Boolean)invoke(MBeanNames.SMM,"isApplicationInterfaceActive")).booleanValue();
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public synchronized void useDefaultImplementation()
  {
    try
    {
      // These four methods synchronize on this instance, so they never overlap each other on one
      // object; the statistics getters are not synchronized and can run alongside them.
      invoke(MBeanNames.SMM,"useDefaultImplementation");
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }
  
  public synchronized void useApplicationInterfaceMBean()
  {
    try
    {
      invoke(MBeanNames.SMM,"useApplicationInterfaceMBean");
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public synchronized void activateApplicationInterfaceStatistics(boolean active)
  {
    try
    {
      // The remote operation is "activateStatistics", typed "boolean".
      invoke(MBeanNames.SMM,"activateStatistics", new Object[] {new Boolean(active)}, new String[] {"boolean"});
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }
  
  public synchronized void resetApplicationInterfaceStatistics()
  {
    try
    {
      // The remote operation is "resetStatistics".
      invoke(MBeanNames.SMM,"resetStatistics");
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public long getApplicationInterfaceNumberOfCalls()
  {
    try
    {
      // Each statistics getter casts to a fixed wrapper type (Long, Double, Integer), which must
      // match the type the remote operation returns.
      return ((Long)invoke(MBeanNames.SMM,"getNumberOfCalls")).longValue();
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public double getApplicationInterfaceAverageTimePerCall()
  {
    try
    {
      return ((Double)invoke(MBeanNames.SMM,"getAverageTimePerCall")).doubleValue();
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public int getApplicationInterfaceMaxCallTime()
  {
    try
    {
      return ((Integer)invoke(MBeanNames.SMM,"getMaxCallTime")).intValue();
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public void setPullMode(boolean pullMode)
  {
    try
    {
      // Writes the "pullMode" attribute through a javax.management.Attribute; getPullMode reads
      // the same name, so the two strings must stay identical.
      setAttribute(MBeanNames.SMM, new Attribute("pullMode", new Boolean(pullMode)));
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }
  
  public boolean getPullMode()
  {
    try
    {
      return ((Boolean) getAttribute(MBeanNames.SMM, "pullMode")).booleanValue();
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public void setSaveApplicativeState(boolean saveApplicativeState)
  {
    try
    {
      // The "saveApplicativeState" name is shared with the getter below.
      setAttribute(MBeanNames.SMM, 
          new Attribute("saveApplicativeState", saveApplicativeState ? Boolean.TRUE : Boolean.FALSE));
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }
  
  public boolean getSaveApplicativeState()
  {
    try
    {
      return ((Boolean) getAttribute(MBeanNames.SMM, "saveApplicativeState")).booleanValue();
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }
  
  public void loadExternalConfigurationFile() throws IOException, FileNotFoundException
  {    
    try
    {
      invoke(MBeanNames.SMM, "loadExternalConfigurationFile"); 
    }
    catch (WrapperException e)
    {
      // This branch runs first; since FileNotFoundException extends IOException, checkIOException
      // would match the same root as well.
      if (Exceptions.getRoot(e) instanceof FileNotFoundException)
      {
        logcat.debug("unwarpping FileNotFoundException from "+e, e);
        FileNotFoundException e1 = (FileNotFoundException)Exceptions.getRoot(e);
        e1.fillInStackTrace();
        throw e1;
      }
      checkIOException(e);      
      // Any other root cause is converted into InvocationException.
      throw new InvocationException(e);
    } 
  }

  public int getSELinkFailTimeout()
  { 
    // Both link-fail timeout accessors for SE always throw UnsupportedOperationException, with no
    // remote call.
    throw new UnsupportedOperationException("getSELinkFailTimeout");
  }
  
  public void setSELinkFailTimeout(int seconds)
  {
    throw new UnsupportedOperationException("setSELinkFailTimeout");
  }
  
  public void setClearMappingOnLEGLinkFail(boolean clear)
  {
		try
		{
			// The dotted attribute name "linkFail.LegSm.ClearAllMappings" is also read by
			// getClearMappingOnLEGLinkFail.
			Attribute att = new Attribute("linkFail.LegSm.ClearAllMappings",clear ? Boolean.TRUE : Boolean.FALSE);
			setAttribute(MBeanNames.SMM, att);
		}
		catch (WrapperException e)
		{
			throw new InvocationException(e);
		} 
  }
  
  public void setLEGLinkFailTimeout(int seconds)
  {
		try
		{
			// Seconds are boxed into an Integer under "linkFail.LegSm.Timeout", the attribute
			// getLEGLinkFailTimeout reads.
			Attribute att = new Attribute("linkFail.LegSm.Timeout", new Integer(seconds));
			setAttribute(MBeanNames.SMM, att);
		}
		catch (WrapperException e)
		{
			throw new InvocationException(e);
		} 
  }

  public boolean getClearMappingOnLEGLinkFail()
  {
		try
		{
			return ((Boolean)getAttribute(MBeanNames.SMM, "linkFail.LegSm.ClearAllMappings")).booleanValue();
		}
		catch (WrapperException e)
		{
			throw new InvocationException(e);
		} 
  }

  public int getLEGLinkFailTimeout()
  {
		try
		{
			return ((Integer)getAttribute(MBeanNames.SMM, "linkFail.LegSm.Timeout")).intValue();
		}
		catch (WrapperException e)
		{
			throw new InvocationException(e);
		} 
  }  
  
  public void onLEGLinkFailure(String legName)
  {
    try
    {
    	// Passes the LEG name to the remote failure handler; onLEGLinkRecover uses the same
    	// argument shape.
    	invoke(MBeanNames.SMM, "onLEGLinkFailure", new Object[] {legName}, new String[] {STRING_CLASS_NAME});
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public void onLEGLinkRecover(String legName)
  {
    try
    {
    	invoke(MBeanNames.SMM, "onLEGLinkRecover", new Object[] {legName}, new String[] {STRING_CLASS_NAME});
    }
    catch (WrapperException e)
    {
      throw new InvocationException(e);
    }
  }

  public void clearSubscriberState(SubscriberName name) throws WrapperException 
  {
    // Nothing is unwrapped; failures propagate as WrapperException.
    invoke(MBeanNames.SMM, "clearSubscriberState", new Object[] { name }, new String[] { SubscriberName.class.getName() });
  }  
  
  public void clearAllSubscribersStates() throws WrapperException
  {
    // The remote name is "clearAllSubscriberStates", without the second plural "s" of the Java
    // method name.
    invoke(MBeanNames.SMM, "clearAllSubscriberStates"); 
  }

  public void clearTunableFromAllSubscribers(String tunableName) throws WrapperException
  {
    // The remote operation is "completelyRemoveTunable", and the signature spells the String class
    // name as a literal.
    invoke(MBeanNames.SMM, "completelyRemoveTunable", new Object []{tunableName}, new String[]{"java.lang.String"});    
  }

  public Object[] getOnlineStatusInfo(String subscriberName)throws WrapperException
  {
  	// Six fixed slots: the status reply is copied from index 0, then index 5 is always set from
  	// the quota manager. E.g. a five-element reply fills 0 to 4 and quota goes in 5; a reply
  	// longer than six makes System.arraycopy throw IndexOutOfBoundsException.
  	Object[] outputArray = new Object[6];
  	Object[] result = (Object[]) invoke(MBeanNames.SMM, "getOnlineStatusInfo", new Object[]{subscriberName}, new String[]{"java.lang.String"});  	
  	System.arraycopy(result, 0, outputArray, 0, result.length);
  	try
  	{
  		// Quota comes from a second MBean, MBeanNames.QUOTA_MANAGER; any Exception here, not only
  		// WrapperException, is caught so the status part is still returned.
  		outputArray[5] = invoke(MBeanNames.QUOTA_MANAGER, "getQuotaState", new Object[]{subscriberName}, new String[]{"java.lang.String"});	
  	}
  	catch (Exception e)
  	{
			// Slot 5 is set to null even if a six-element status reply had already filled it.
			outputArray[5] = null;
  	}
  	return outputArray;
  }

  /**
   * The logger is named after the SmmApi interface, so its output is configured under that name
   * rather than this class.
   */
  private static final Logger logcat = Logger.getLogger(SmmApi.class);
  /**
   * Shared signature arrays; each entry names the parameter type at the same index of the argument
   * array passed alongside it.
   */
  private static final String[] NAME_STRING_SIGNATURE = new String[]{SubscriberName.class.getName(),STRING_CLASS_NAME};
  private static final String[] NAME_SIGNATURE = new String[]{SubscriberName.class.getName()};
  private static final String[] NAME_LONG_SIGNATURE = new String[] {SubscriberName.class.getName(), "long"};
  private static final String[] STRING_SIGNATURE = new String[] {STRING_CLASS_NAME};
}
