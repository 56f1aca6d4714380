/*
 * Declares, as package-private abstract methods, the operations on subscribers, VPNs, subscriber
 * templates and anonymous groups that a concrete subclass must supply. Import and export hooks
 * have empty default bodies. A shared invoke helper calls an MBean through a ProxyHandler and
 * turns lookup and reflection failures into SystemException. Static constant arrays supply
 * ready-made parameter and signature arrays for such calls.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.IpAddress;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.WrappedExceptionsSet;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.smm.AnonymousGroup;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberTemplate;
import com.lorsaza.management.smm.Vpn;
import com.sun.jdmk.ProxyHandler;

import java.util.Iterator;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * The class is public, but its abstract methods have package access, so only a subclass in this
 * same package can implement them and be concrete.
 */
public abstract class SubscriberEntityAbstraction {

	/*
	 * VPNs
	 */
	abstract String[] getSubscriberNamesOfVpn(String vpnName, String domain,
			int maxNumberOfSubscribers) throws UserException, SystemException;

	abstract void removeVpn(String vpnName) throws UserException,
			SystemException;

	abstract void vpnLogin(Vpn vpn) throws UserException, SystemException,
			WrappedExceptionsSet;

	/**
	 * Returns a raw Iterator with no declared element type, so callers must cast each element.
	 */
	abstract Iterator getVpns(VpnFilter filter) throws SystemException;

	abstract long getNumOfVpns() throws SystemException;

	/*
	 * Subscribers
	 */
	abstract void setupSubscriber(Subscriber subscriber) throws UserException,
			SystemException, WrappedExceptionsSet;

	/**
	 * Adds the validateOnly and additiveMapping flags to the plain setupSubscriber, while
	 * declaring the same three exception types.
	 */
	abstract void setupSubscriber(Subscriber subscriber, boolean validateOnly,
			boolean additiveMapping) throws UserException, SystemException,
			WrappedExceptionsSet;

	abstract void setupSubscriber(Subscriber subscriber, String mapping)
			throws UserException, SystemException, WrappedExceptionsSet;

	abstract boolean setDomain(String subscriberName, String domain)
			throws UserException, SystemException;

	abstract void clearMappings(Subscriber subscriber) throws UserException,
			SystemException;

	abstract void removeSubscriber(String name) throws UserException,
			SystemException;

	abstract Iterator getSubscribers(SubscriberFilter filter)
			throws SystemException;

	abstract Iterator getSubscribers(SubscriberFilter filter, String domain)
			throws SystemException;

	abstract void clearAllSubscribers() throws SystemException;

	abstract void clearAllSubscribers(String domain) throws SystemException;

	abstract long getDBSize() throws SystemException;

	abstract long getDBCapacity() throws SystemException;

	abstract Subscriber getSubscriber(String name) throws UserException,
			SystemException;

	/**
	 * The domain-less lookups by IpRange and IpAddress declare only SystemException, while their
	 * domain variants may also throw UserException.
	 */
	abstract Subscriber getSubscriber(IpRange range) throws SystemException;

	abstract Subscriber getSubscriber(IpRange range, String domain)
			throws UserException, SystemException;

	abstract Subscriber getSubscriber(IpAddress address) throws SystemException;

	abstract Subscriber getSubscriber(IpAddress address, String domain)
			throws UserException, SystemException;

	abstract Subscriber getSubscriber(TunneledIpRange tunneledRange)
			throws UserException, SystemException;

	abstract Subscriber getSubscriber(TunneledIpRange tunneledRange,
			String domain) throws UserException, SystemException;

	/*
	 * Templates
	 */

	abstract void setupTemplate(SubscriberTemplate template)
			throws UserException, SystemException, WrappedExceptionsSet;

	abstract Iterator getSubscriberTemplates() throws SystemException;

	abstract void clearAllSubscriberTemplates() throws SystemException;

	abstract long getNumSubscriberTemplates() throws SystemException;

	/*
	 * Groups
	 */

	abstract void setupAnonymousGroup(AnonymousGroup group)
			throws UserException, SystemException, WrappedExceptionsSet;

	abstract Iterator getAnonymousGroups() throws SystemException;

	abstract Iterator getIpv6AnonymousGroups() throws SystemException;

	abstract void clearAllAnonymousGroups() throws SystemException;

	abstract long getNumAnonymousGroups() throws SystemException;

	/*
	 * Import-Export
	 */

	void preImport() throws SystemException {}
	/**
	 * These hooks, like preImport above, have empty default bodies, so a subclass overrides only
	 * the ones it needs.
	 */
	void postImport() throws SystemException {}
	void preExport() throws SystemException {}
	void postExport() throws SystemException {}

	/*
	 * Invoke
	 */

	Object invoke(ProxyHandler proxy, ObjectName name, String operationName,
			Object params[], String signature[]) throws MBeanException,
			SystemException {
		try {
			// MBeanException from the target operation is not caught and propagates to the caller;
			// only InstanceNotFoundException and ReflectionException are converted to
			// SystemException, keeping the original as the cause.
			return proxy.invoke(name, operationName, params, signature);

		} catch (InstanceNotFoundException infe) {
			throw new SystemException(infe);
		} catch (ReflectionException re) {
			throw new SystemException(re);
		}
	}

	/*
	 * Internal Constants
	 */

	static final Object EMPTY_ARGUMENTS[] = { new Arguments() };

	/**
	 * Zero-length arrays for operations with no parameters, usable as params and signature;
	 * EMPTY_ARGUMENTS above is not empty but holds one default Arguments object.
	 */
	static final String EMPTY_STRING_ARRAY[] = {};

	static final Object EMPTY_OBJECT_ARRAY[] = {};

	/**
	 * A single-element signature naming the Arguments class by its full name; it lines up by
	 * position with the one Arguments object in EMPTY_ARGUMENTS.
	 */
	static final String ARGUMENTS_CLASS_NAME[] = { "com.lorsaza.management.framework.functionality.Arguments" };
}
