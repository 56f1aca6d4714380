/*
 * Adapts a session-bound subscriber management service to the SubscriberControl,
 * SubscriberApplicationControl and technician interfaces by forwarding each call to one of two
 * delegates built from a ProxyHandler session. setProxyHandler creates both delegates and must run
 * before any other method, since every delegating method reads them. Most methods turn plain
 * String names into SubscriberName objects, call the delegate, and on failure take the root cause,
 * reset its stack trace and rethrow it under one of their declared exception types. Anything left
 * over falls back to WrapperException or InvocationException. Some technician operations report
 * failure as false or null instead of throwing.
 */
package com.lorsaza.management.smm.api;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.Vlan;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.smm.SmmTechnicianApi;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.smm.SubscriberProperty;
import com.lorsaza.management.smm.SubscriberRepositoryGeneralException;
import com.lorsaza.management.smm.common.SubscriberApplicationControl;
import com.lorsaza.management.smm.common.SubscriberControl;
import com.lorsaza.management.smm.common.SubscriberUtils;
import com.sun.jdmk.ProxyHandler;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Each public method converts its arguments, makes one delegate call and applies a fixed exception
 * mapping. No state is held beyond the two delegates and the logger, so any behaviour that carries
 * over between calls lives in the delegates.
 */
public class SmmApi implements SubscriberControl, SubscriberApplicationControl,SmmTechnicianAPI
{
	/**
	 * Delegate for subscriber operations. It is fully qualified because this class has the same
	 * simple name, SmmApi.
	 */
	private com.lorsaza.management.smm.SmmApi api;
	/**
	 * Delegate for domain clearing, resetting and box synchronisation, built from the same session
	 * as api.
	 */
	private SmmTechnicianApi technicianApi;
	
	/**
	 * Only the introduce methods, setProperty and the two SE sync methods write to this logger;
	 * the other methods rethrow without logging.
	 */
	private static final Logger logcat = Logger.getLogger(SmmApi.class);
	
	/**
	 * Leaves both delegates null, so an instance is usable only after setProxyHandler has been
	 * called.
	 */
	protected SmmApi()
	{
		
	}
	
	/**
	 * Both delegates come from the same session, so replacing the session replaces both together.
	 * A call made before this method reaches a null field. The resulting NullPointerException then
	 * takes that method's usual catch path: introduce wraps it in WrapperException, for example,
	 * while clearDomain turns it into false.
	 */
	protected void setProxyHandler(ProxyHandler session)
	{
		api = com.lorsaza.management.smm.SmmApiFactory.createSmmApi(session);
		technicianApi = com.lorsaza.management.smm.SmmApiFactory.createSmmTechnicianApi(session);
	}
	
	/**
	 * Introduces an existing subscriber, found by name, into targetDomain and returns true.
	 * Failure is never reported as false; it always surfaces as an exception.
	 */
	public boolean introduce(String subscriberName, String targetDomain)
	throws SubscriberDoesNotExistException,
		SubscriberRepositoryGeneralException,
		SubscriberIllegalName,
		IOException, SecurityException, WrapperException {
		// Holds the exception that is actually classified: the root cause when the caught one is a
		// wrapper, otherwise the caught exception itself.
		Throwable e1;
		try
		{
			// The SubscriberName is built inside the try, so any exception from converting the
			// name goes through the same mapping as a delegate failure.
			api.introduce(new SubscriberName(subscriberName),targetDomain);
			return true;
		}
		catch(Exception e){
			// The log entry is written before unwrapping, so it shows the full wrapper chain
			// exactly as it was received.
			logcat.debug("Error caught in introduce("+subscriberName+","+targetDomain+")", e);
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			// fillInStackTrace replaces the recorded stack with the current one, so the rethrown
			// exception's trace points into this catch block rather than into the delegate.
			e1.fillInStackTrace();
			// The checks run in order and the first matching type is rethrown unchanged. For
			// example, a SubscriberDoesNotExistException found as the root under two wrappers
			// reaches the caller on its own.
			if (e1 instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e1;
			else if (e1 instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e1;
			else if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else if (e1 instanceof WrapperException)
				throw (com.lorsaza.management.common.WrapperException)e1;
			else if (e1 instanceof SubscriberIllegalName)
				throw (SubscriberIllegalName)e1;
			else {
				// Any other root, including a checked exception absent from the throws clause, is
				// wrapped so that it can leave the method.
				throw new WrapperException(e1);
			}
		}
	}


	/**
	 * Sets the name on the caller's own Subscriber object and then introduces that object into
	 * domain. The argument stays renamed even if the introduce call then fails.
	 */
	public boolean introduce(String username, String domain, Subscriber subscriberApi)
	throws SecurityException, IOException, SubscriberIllegalName, WrapperException
	{
		Throwable e1;
		try
		{
			subscriberApi.setName(new SubscriberName(username));
			api.introduce(subscriberApi, domain);
			return true;
		}
		catch(Exception e){
			logcat.debug("Error caught in introduce("+username+","+domain+")", e);
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			// Only I/O, security, wrapper and illegal-name roots pass through unchanged here. A
			// missing-subscriber or repository root ends up inside a new WrapperException.
			if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else if (e1 instanceof WrapperException)
				throw (com.lorsaza.management.common.WrapperException)e1;
			else if (e1 instanceof SubscriberIllegalName)
				throw (SubscriberIllegalName)e1;
			else {
				throw new WrapperException(e1);
			}
		}
	}

	/**
	 * Batch form that makes one delegate call for the whole array and returns the array length on
	 * success, so three subscribers give 3. The count comes from the input array, not from
	 * anything the delegate reports.
	 */
	public int introduce(Subscriber[] subscribers, String domainName)
	throws SecurityException, IOException, SubscriberIllegalName, WrapperException
	{
		Throwable e1;
		try
		{
			api.introduce(subscribers, domainName);
			 
			return subscribers.length;
		}
		catch(Exception e){
			// The debug message records only how many subscribers there were, not their names.
			logcat.debug("Error caught in introduce("+subscribers.length+" subscribers,"+domainName+")", e);
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else if (e1 instanceof WrapperException)
				throw (com.lorsaza.management.common.WrapperException)e1;
			else if (e1 instanceof SubscriberIllegalName)
				throw (SubscriberIllegalName)e1;
			else {
				throw new WrapperException(e1);
			}
		}
	}



	/**
	 * Reverses introduce for one subscriber and domain. It returns true or throws, never false.
	 */
	public boolean unIntroduce(String username,String domain)
	throws SubscriberDoesNotExistException,
		SubscriberRepositoryGeneralException,
		IOException, WrapperException
	{
		Throwable e1;
		try
		{
			api.unIntroduce(new SubscriberName(username),domain);
			return true;
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e1;
			else if (e1 instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e1;
			else if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else if (e1 instanceof WrapperException)
				throw (com.lorsaza.management.common.WrapperException)e1;
			else {
				throw new WrapperException(e1);
			}
		}
	}

	/**
	 * Wraps the single domain name from the delegate into a one-element array, so "d1" becomes
	 * {"d1"}. A null from the delegate is returned as null, not as an empty array.
	 */
	public String[] whereIsIntroduced(String subscriberName)
	throws SubscriberDoesNotExistException,
		SubscriberRepositoryGeneralException,
		IOException, SecurityException
	{
		Throwable e1;
		try
		{
			String d = api.whereIsIntroduced(new SubscriberName(subscriberName));
			if(d == null) return null;
			else
				return new String[]{d};
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e1;
			else if (e1 instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e1;
			else if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else {
				// InvocationException is not in this throws clause, so it is unchecked and can
				// escape without a declaration. Methods that do not declare WrapperException use
				// it as their fallback.
				throw new InvocationException(e1);
			}
		}
	}

	/**
	 * Stores the subscriber, then strips all domains from that same object before returning it, so
	 * the caller gets back its own instance without domains. The domains are removed only after
	 * the put call has succeeded.
	 */
	public Subscriber putSubscriber(Subscriber newSubscriber)
	throws IOException, SubscriberIllegalName, SecurityException
	{
		Throwable e1;
		try
		{			
			api.putSubscriber(newSubscriber);
			
			SubscriberUtils.removeAllDomains(newSubscriber);
			
			return newSubscriber;
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else if (e1 instanceof SubscriberIllegalName)
				throw (SubscriberIllegalName)e1;
			else {
				throw new InvocationException(e1);
			}
		}
	}

	 
	/**
	 * Renames the subscriber, then reads it back under the new name, so the result reflects the
	 * delegate's stored state after the rename. One SubscriberName built from newName serves both
	 * calls.
	 */
	public Subscriber renameSubscriber(String oldName, String newName)
	throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException, SubscriberAlreadyExistsException, IOException, SecurityException, WrapperException
	{
		Throwable e1;
		try
		{ 
		    SubscriberName newName_ = new SubscriberName(newName);
			api.renameSubscriber(new SubscriberName(oldName),newName_);
			
			return api.getSubscriber(newName_);
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			// SubscriberAlreadyExistsException is in this chain only here, since a rename is the
			// one operation in this class that declares a name clash.
			if (e1 instanceof SubscriberAlreadyExistsException)
				throw (SubscriberAlreadyExistsException)e1;
			else if (e1 instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e1;
			else if (e1 instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e1;
			else if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else if (e1 instanceof WrapperException)
				throw (com.lorsaza.management.common.WrapperException)e1;
			else {
				throw new WrapperException(e1);
			}
		}
	}

	public Subscriber getSubscriber(String name)
	throws SubscriberDoesNotExistException,
		SubscriberRepositoryGeneralException,
		IOException, SecurityException
	{

		Throwable e1;
		try
		{
			return api.getSubscriber(new SubscriberName(name));
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e1;
			else if (e1 instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e1;
			else if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else {
				throw new InvocationException(e1);
			}
		}
	}

	/**
	 * Looks up which subscriber holds ip within domain. A null name from the delegate becomes an
	 * empty string, so callers must test for "" rather than null.
	 */
	public String getSubscriberNameByIp(IpRange ip, String domain)
		throws WrapperException
	{
		Throwable e1;
		try
		{
			SubscriberName subName= api.getSubscriberNameByIp(ip,domain);
			if (subName==null) return "";
			return subName.toString();
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			// Only WrapperException is declared, so every other root, checked or unchecked, is
			// wrapped.
			if (e1 instanceof WrapperException)
				throw (com.lorsaza.management.common.WrapperException)e1;
			else {
				throw new WrapperException(e1);
			}
		}
	}
	
	
	/**
	 * Works like getSubscriberNameByIp but is keyed by a tunneled range; a null name likewise
	 * becomes an empty string.
	 */
	public String getSubscriberNameTunneledIpRange(TunneledIpRange tunneledIp, String domain)
	throws com.lorsaza.management.common.WrapperException
	{
		Throwable e1;
		try
		{
			SubscriberName subName=api.getSubscriberNameByTunneledIpRange(tunneledIp,domain);
			if (subName==null) return "";
			return subName.toString();
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof com.lorsaza.management.common.WrapperException)
				throw (com.lorsaza.management.common.WrapperException)e1;
			else {
				throw new com.lorsaza.management.common.WrapperException(e1);
			}
		}
	}

	/**
	 * Returns whatever the delegate returns for the removed subscriber.
	 */
	public Subscriber removeSubscriber(String name)
	throws SubscriberDoesNotExistException,
		SubscriberRepositoryGeneralException,
		SecurityException, IOException, WrapperException
	{
		// A null name is rejected before any SubscriberName is built, with the literal text null
		// as the message, so the delegate is not called.
		if(name == null)
			throw new SubscriberDoesNotExistException("null");

		Throwable e1;
		try
		{
			return api.removeSubscriber(new SubscriberName(name));
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e1;
			else if (e1 instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e1;
			else if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else if (e1 instanceof WrapperException)
				throw (com.lorsaza.management.common.WrapperException)e1;
			else {
				throw new WrapperException(e1);
			}
		}
	}

	/**
	 * Adds ipr to the named subscriber through the delegate. A SubscriberMappingException root
	 * passes through unchanged; removeIpRange does not list that type.
	 */
	public void addIpRange(String subScriberName, IpRange ipr ,  boolean bApply)
	throws SubscriberDoesNotExistException,
		SubscriberRepositoryGeneralException,
		IOException, SecurityException, SubscriberMappingException, WrapperException

	{
		Throwable e1;
		try
		{
			api.addIpRange(new SubscriberName(subScriberName), ipr);
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e1;
			else if (e1 instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e1;
			else if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else if (e1 instanceof SubscriberMappingException)
				throw (SubscriberMappingException)e1;
			else if (e1 instanceof WrapperException)
				throw(com.lorsaza.management.common.WrapperException)e1;
			else{
				throw new WrapperException(e1);
			}
		}
	}

	/**
	 * VLAN counterpart of addIpRange, with the same exception mapping, including
	 * SubscriberMappingException.
	 */
	public void addVlan(String subScriberName, Vlan vlan , boolean bApply)
	throws SubscriberDoesNotExistException,
			SubscriberRepositoryGeneralException,
			IOException, SecurityException, SubscriberMappingException, WrapperException
	{
		Throwable e1;
		try
		{
			api.addVlan(new SubscriberName(subScriberName),vlan);
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e1;
			else if (e1 instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e1;
			else if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else if (e1 instanceof SubscriberMappingException)
				throw(SubscriberMappingException)e1;
			else if (e1 instanceof WrapperException)
				throw(com.lorsaza.management.common.WrapperException)e1;
			else{
				throw new WrapperException(e1);
			}
		}
	}


	/**
	 * Removal counterpart of addIpRange. SubscriberMappingException is not in its chain, so such a
	 * root ends up inside a new WrapperException.
	 */
	public void removeIpRange(String subScriberName, IpRange ipr ,  boolean bApply)
	throws SubscriberDoesNotExistException,
		SubscriberRepositoryGeneralException,
		IOException, SecurityException, WrapperException

	{
		Throwable e1;
		try
		{
			api.removeIpRange(new SubscriberName(subScriberName), ipr);
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e1;
			else if (e1 instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e1;
			else if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else if (e1 instanceof WrapperException)
				throw (com.lorsaza.management.common.WrapperException)e1;
			else {
				throw new WrapperException(e1);
			}
		}
	}


	/**
	 * Removal counterpart of addVlan.
	 */
	public void removeVlan(String subScriberName, Vlan vlan , boolean bApply)
	throws SubscriberDoesNotExistException,
		SubscriberRepositoryGeneralException,
		IOException, SecurityException, WrapperException

	{
		try
		{
			api.removeVlan(new SubscriberName(subScriberName), vlan);
		}
		catch(Exception e){
			// Here the caught exception is classified directly, without taking its root. A failure
			// that arrives inside a wrapper is therefore matched as the wrapper type: rethrown as
			// is if it is a WrapperException, otherwise wrapped in a new one.
			e.fillInStackTrace();
			if (e instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e;
			else if (e instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e;
			else if (e instanceof IOException)
				throw (IOException)e;
			else if (e instanceof SecurityException)
				throw (SecurityException)e;
			else if (e instanceof WrapperException)
				throw(com.lorsaza.management.common.WrapperException)e;
			else{
				throw new WrapperException(e);
			}
		}
	}


	/**
	 * Returns the delegate's array as is, with no copying or null handling.
	 */
	public IpRange[] getAllIpRanges(String subName)
	throws SubscriberDoesNotExistException,
		SubscriberRepositoryGeneralException,
		SecurityException, IOException
	{
		Throwable e1;
		try
		{
			return api.getAllIpRanges(new SubscriberName(subName));
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e1;
			else if (e1 instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e1;
			else if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else {
				throw new InvocationException(e1);
			}
		}
	}


	/**
	 * VLAN counterpart of getAllIpRanges, with the same exception mapping.
	 */
	public Vlan[] getAllVlans(String subName)
	throws SubscriberDoesNotExistException,
		SubscriberRepositoryGeneralException,
		SecurityException, IOException
	{
		Throwable e1;
		try
		{
			return api.getAllVlans(new SubscriberName(subName));
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e1;
			else if (e1 instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e1;
			else if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else {
				throw new InvocationException(e1);
			}

		}
	}

	/**
	 * Sets a standard property and returns the previous value as the delegate reports it.
	 */
	public SubscriberProperty setProperty(
			String userName,
			String propertyName,
			SubscriberProperty value, boolean bApply)
	throws SubscriberDoesNotExistException,
		SubscriberRepositoryGeneralException,
		SecurityException,
		IOException, WrapperException
	{
		Throwable e1;
		try
		{
			SubscriberProperty oldProperty = api.setProperty(new SubscriberName(userName),propertyName, value);
			return oldProperty;
		}
		catch(Exception e){
			// The debug entry names the user and the property but not the value being set.
			logcat.debug("Error caught in setProperty("+userName+","+propertyName+")", e);
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else {
				e1 = e;
			}
			e1.fillInStackTrace();
			if (e1 instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e1;
			else if (e1 instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e1;
			else if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else if (e1 instanceof WrapperException)
				throw (com.lorsaza.management.common.WrapperException)e1;
			else {
				throw new WrapperException(e1);
			}
		}
	}

	/**
	 * Custom-property form of setProperty that accepts any Object and returns the delegate's
	 * result unchanged.
	 */
	public Object setCustomProperty(
		String userName, String propertyName, Object value, boolean bApply)
	throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
		SecurityException, IOException, WrapperException {
		Throwable e1;
		try
		{
			return api.setCustomProperty(new SubscriberName(userName),propertyName, value);
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e1;
			else if (e1 instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e1;
			else if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else if (e1 instanceof WrapperException)
				throw (com.lorsaza.management.common.WrapperException)e1;
			else {
				throw new WrapperException(e1);
			}
		}
	}

	/**
	 * Reads a standard property of the named subscriber. Leftover failures become
	 * InvocationException, since WrapperException is not declared.
	 */
	public Object getProperty(String userName, String propertyName)
	throws SubscriberDoesNotExistException,
		SubscriberRepositoryGeneralException,
		SecurityException,IOException
	{

		Throwable e1;
		try
		{
			return api.getProperty(new SubscriberName(userName),propertyName);
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e1;
			else if (e1 instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e1;
			else if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else {
				throw new InvocationException(e1);
			}
		}

	}

	public Object getCustomProperty(String userName, String propertyName)
	throws SubscriberDoesNotExistException,
		SubscriberRepositoryGeneralException,
		SecurityException,IOException
	{

		Throwable e1;
		try
		{

			return api.getCustomProperty(new SubscriberName(userName),propertyName);
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e1;
			else if (e1 instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e1;
			else if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else {
				throw new InvocationException(e1);
			}
		}

	}


	/**
	 * Reads a range of subscribers starting from a given name, with number passed to the delegate
	 * unchanged as the size limit.
	 */
	public Subscriber[] getSubscriberRange(String nameStarting, int number)
	throws SubscriberDoesNotExistException,
		SubscriberRepositoryGeneralException,
		IOException, SecurityException
	{
		Throwable e1;
		try
		{
			SubscriberName subscriberName = null;
			// A null or empty start name becomes a null SubscriberName, so "" and null both pass
			// null while "ab" passes SubscriberName("ab"). The delegate never receives a name
			// built from an empty string.
			if(nameStarting != null && nameStarting.length()>0)
				subscriberName = new SubscriberName(nameStarting);
			return api.getSubscriberRange(subscriberName, number);
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e1;
			else if (e1 instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e1;
			else if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else {
				throw new InvocationException(e1);
			}
		}
	}

	/**
	 * Unlike getSubscriberRange, the prefix goes to the delegate as a raw String without any
	 * conversion, so null and empty values are passed straight through.
	 */
	public Subscriber[] getSubscriberPrefix(String nameStarting,int numOfItems)
	throws SubscriberDoesNotExistException,
		SubscriberRepositoryGeneralException,
		IOException, SecurityException
	{
		Throwable e1;
		try
		{
			return api.getSubscriberPrefix(nameStarting,numOfItems);
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof SubscriberDoesNotExistException)
				throw (SubscriberDoesNotExistException)e1;
			else if (e1 instanceof SubscriberRepositoryGeneralException)
				throw (SubscriberRepositoryGeneralException)e1;
			else if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else {
				throw new InvocationException(e1);
			}
		}
	}

	/**
	 * Total subscriber count as reported by the delegate.
	 */
	public int getNumOfSubscribers()
	throws IOException, SecurityException
	{
		Throwable e1;
		try
		{
			return api.getNumOfSubscribers();
		}
		catch(Exception e){
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof IOException)
				throw (IOException)e1;
			else if (e1 instanceof SecurityException)
				throw (SecurityException)e1;
			else {
				throw new InvocationException(e1);
			}
		}
	}

	/**
	 * Clears one domain through the technician delegate. Any exception is swallowed without
	 * logging and reported only as false.
	 */
	public boolean clearDomain(String domainId)
	{
		try
		{
			technicianApi.clearDomain(domainId);
			return true;
		}
		catch(Exception e){			
			return false;
		}
	}	

	/**
	 * Resets through the technician delegate. It returns true on success and false on any
	 * exception, which is not logged.
	 */
	public boolean setToDefault(String[] domainIds)
	{
		try
		{
			technicianApi.setToDefault();
			return true;
		}
		catch(Exception e){			
			return false;
		}
	}
	
	/**
	 * Any failure, wrapped or not, becomes an InvocationException with the caught exception as its
	 * cause; no root is extracted.
	 */
	public String getVersion() {
		try {
			return api.getVersion();
		} catch (Exception e) {
			throw new InvocationException(e);
		}
	}

	/**
	 * Always returns this fixed text without consulting either delegate.
	 */
	public String getConfiguration()
	{
		return "SmmApi.getConfiguration() - operation is not supported";
	}
	
	
	/**
	 * Returns the delegate's answer for the name. Failures surface as InvocationException rather
	 * than as false.
	 */
	public boolean exists(String username) {
		try {
			return api.exists(new SubscriberName(username));
		} catch (Exception e) {
			throw new InvocationException(e);
		}
	}
	
	
	/**
	 * Synchronises the box named seName and returns true, or throws. Only WrapperException roots
	 * pass through unchanged; anything else is wrapped.
	 */
	public boolean syncronizeBox(String seName)
		throws WrapperException
	{
		try {
			technicianApi.synchronizeBox(seName);
			return true;
		}
		catch (Exception e) {
			Throwable e1;
			if (Exceptions.isWrapper(e))
				e1 = Exceptions.getRoot(e);
			else
				e1 = e;
			e1.fillInStackTrace();
			if (e1 instanceof WrapperException)
				throw (com.lorsaza.management.common.WrapperException)e1;
			else {
				throw new WrapperException(e1);
			}
		}
	}
	
	/**
	 * The single flag is passed for both of the delegate's boolean parameters. Failures are logged
	 * at error level and not rethrown, so the caller cannot tell whether the setting took effect.
	 */
	public void setSESyncConfiguration(boolean performResyncOnReconnect) {
		try {
			technicianApi.setSESyncConfiguration(performResyncOnReconnect, performResyncOnReconnect);
		}catch (Exception e) {
			logcat.error("Eror in setSESyncConfiguration", e);
		}
	}
	
	
	  /**
	   * Returns the delegate's configuration, or null after logging if the call fails, so callers
	   * must treat null as a failed read.
	   */
	  public Arguments getSESyncConfiguration() {
		  try {
			  return technicianApi.getSESyncConfiguration();
		  }catch (Exception e) {
			  logcat.error("Eror in getSESyncConfiguration", e);
		  }
		  return null;
	  }


}
