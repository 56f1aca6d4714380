/*
 * Adapts a JDMK RemoteMBeanServer to the javax.management.MBeanServer interface, so callers typed
 * against MBeanServer reach a remote server. MBean creation, unregistration, queries, attribute
 * access, invoke, MBeanInfo and isInstanceOf pass straight to the wrapped server with the same
 * arguments and return its result or exception. Passing a local object, instantiating,
 * deserializing and ObjectName-based listeners instead log and throw an unchecked
 * InvocationException. The class-loader and domain queries return null without contacting the
 * remote side. The only state is the wrapped server, fixed at construction.
 */
package com.lorsaza.management.framework.jdmk;

import com.lorsaza.management.common.InvocationException;
import com.sun.jdmk.comm.RemoteMBeanServer;

import java.io.ObjectInputStream;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.loading.ClassLoaderRepository;

import org.apache.log4j.Logger;

public class RemoteMBeanServerWrapper implements MBeanServer
{
	private static Logger logcat = Logger.getLogger(RemoteMBeanServerWrapper.class);
	
	/**
	 * Every delegating method dereferences this field, so a wrapper built with null fails with
	 * NullPointerException on its first forwarded call.
	 */
	private RemoteMBeanServer	remoteServer	= null;

	public RemoteMBeanServerWrapper(RemoteMBeanServer remoteServer)
	{
		this.remoteServer = remoteServer;
	}

	/**
	 * Returns the same instance passed to the constructor, for features the MBeanServer interface
	 * does not expose.
	 */
	public RemoteMBeanServer getWrappedMBeanServer()
	{
		return this.remoteServer;
	}

	public Object instantiate(String className) throws ReflectionException, MBeanException
	{
		// InvocationException is assigned to a RuntimeException, so it is unchecked and escapes
		// past the declared ReflectionException and MBeanException; callers catching only those
		// will not see it. The logger receives the exception as both message and throwable, so its
		// stack trace is written before the throw. All four instantiate forms behave this way.
		RuntimeException rte = new InvocationException("Not implemented");
		logcat.error(rte,rte);
		throw rte;
	}

	public Object instantiate(String className, ObjectName loaderName) throws ReflectionException, MBeanException, InstanceNotFoundException
	{
		RuntimeException rte = new InvocationException("Not implemented");
		logcat.error(rte,rte);
		throw rte;
	}

	public Object instantiate(String className, Object[] params, String[] signature) throws ReflectionException, MBeanException
	{
		RuntimeException rte = new InvocationException("Not implemented");
		logcat.error(rte,rte);
		throw rte;
	}

	public Object instantiate(String className, ObjectName loaderName, Object[] params, String[] signature) throws ReflectionException, MBeanException, InstanceNotFoundException
	{
		RuntimeException rte = new InvocationException("Not implemented");
		logcat.error(rte,rte);
		throw rte;
	}

	/**
	 * The remote agent creates and registers the MBean. The returned ObjectInstance describes that
	 * remote registration, and checked JMX exceptions from the remote side propagate unchanged
	 * because nothing here catches them.
	 */
	public ObjectInstance createMBean(String className, ObjectName name) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException
	{
		return this.remoteServer.createMBean(className, name);
	}

	public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
			NotCompliantMBeanException, InstanceNotFoundException
	{
		return this.remoteServer.createMBean(className, name, loaderName);
	}

	public ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException,
			MBeanException, NotCompliantMBeanException
	{
		return this.remoteServer.createMBean(className, name, params, signature);
	}

	public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object[] params, String[] signature) throws ReflectionException, InstanceAlreadyExistsException,
			MBeanRegistrationException, MBeanException, NotCompliantMBeanException, InstanceNotFoundException
	{
		return this.remoteServer.createMBean(className, name, loaderName, params, signature);
	}

	/**
	 * A local object cannot be registered through this wrapper; like instantiate, it throws the
	 * logged unchecked InvocationException.
	 */
	public ObjectInstance registerMBean(Object object, ObjectName name) throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException
	{
		RuntimeException rte = new InvocationException("Not implemented");
		logcat.error(rte,rte);
		throw rte;
	}

	/**
	 * Removal happens on the remote agent, and InstanceNotFoundException from there reaches the
	 * caller directly.
	 */
	public void unregisterMBean(ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException
	{
		this.remoteServer.unregisterMBean(name);
	}

	public ObjectInstance getObjectInstance(ObjectName name) throws InstanceNotFoundException
	{
		return this.remoteServer.getObjectInstance(name);
	}

	/**
	 * The raw Set comes straight from the remote server. Under the MBeanServer contract,
	 * queryMBeans yields ObjectInstance elements and queryNames yields ObjectName elements.
	 */
	public Set queryMBeans(ObjectName name, QueryExp query)
	{
		return this.remoteServer.queryMBeans(name, query);
	}

	public Set queryNames(ObjectName name, QueryExp query)
	{
		return this.remoteServer.queryNames(name, query);
	}

	public boolean isRegistered(ObjectName name)
	{
		return this.remoteServer.isRegistered(name);
	}

	public Integer getMBeanCount()
	{
		return this.remoteServer.getMBeanCount();
	}

	/**
	 * Attribute reads and writes, single or batched, run on the remote MBean; the returned values
	 * and AttributeLists are whatever the remote server produced.
	 */
	public Object getAttribute(ObjectName name, String attribute) throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException
	{
		return remoteServer.getAttribute(name, attribute);
	}

	public AttributeList getAttributes(ObjectName name, String[] attributes) throws InstanceNotFoundException, ReflectionException
	{
		return remoteServer.getAttributes(name, attributes);
	}

	public void setAttribute(ObjectName name, Attribute attribute) throws InstanceNotFoundException, AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
	{
		remoteServer.setAttribute(name, attribute);
	}

	public AttributeList setAttributes(ObjectName name, AttributeList attributes) throws InstanceNotFoundException, ReflectionException
	{
		return remoteServer.setAttributes(name, attributes);
	}

	/**
	 * params and signature pass through untouched; null for both is what MBeanInstantiateHelper
	 * sends for its no-argument lifecycle calls.
	 */
	public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature) throws InstanceNotFoundException, MBeanException, ReflectionException
	{
		return remoteServer.invoke(name, operationName, params, signature);
	}

	public String getDefaultDomain()
	{
		return this.remoteServer.getDefaultDomain();
	}

	/**
	 * Only the form taking a NotificationListener object is forwarded here; the
	 * ObjectName-listener form below throws.
	 */
	public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException
	{
		remoteServer.addNotificationListener(name, listener, filter, handback);
	}

	public void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException
	{
		RuntimeException rte = new InvocationException("Not implemented");
		logcat.error(rte,rte);
		throw rte;
	}

	public void removeNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter) throws InstanceNotFoundException, ListenerNotFoundException
	{
		remoteServer.removeNotificationListener(name, listener);
	}

	/**
	 * The four-argument and two-argument removal forms, and both ObjectName-listener removal
	 * forms, throw the logged InvocationException. Only the three-argument form above reaches the
	 * remote server.
	 */
	public void removeNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException, ListenerNotFoundException
	{
		RuntimeException rte = new InvocationException("Not implemented");
		logcat.error(rte,rte);
		throw rte;
	}

	public void removeNotificationListener(ObjectName name, NotificationListener listener) throws InstanceNotFoundException, ListenerNotFoundException
	{
		RuntimeException rte = new InvocationException("Not implemented");
		logcat.error(rte,rte);
		throw rte;
	}

	public void removeNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException, ListenerNotFoundException
	{
		RuntimeException rte = new InvocationException("Not implemented");
		logcat.error(rte,rte);
		throw rte;
	}

	public void removeNotificationListener(ObjectName name, ObjectName listener) throws InstanceNotFoundException, ListenerNotFoundException
	{
		RuntimeException rte = new InvocationException("Not implemented");
		logcat.error(rte,rte);
		throw rte;
	}

	/**
	 * Both the MBeanInfo and the isInstanceOf answer are computed by the remote agent against the
	 * MBean registered there.
	 */
	public MBeanInfo getMBeanInfo(ObjectName name) throws InstanceNotFoundException, IntrospectionException, ReflectionException
	{
		return remoteServer.getMBeanInfo(name);
	}

	public boolean isInstanceOf(ObjectName name, String className) throws InstanceNotFoundException
	{
		return remoteServer.isInstanceOf(name, className);
	}

	/**
	 * All three deserialize forms throw the logged InvocationException instead of returning a
	 * stream.
	 */
	public ObjectInputStream deserialize(ObjectName name, byte[] data) throws InstanceNotFoundException, OperationsException
	{
		RuntimeException rte = new InvocationException("Not implemented");
		logcat.error(rte,rte);
		throw rte;
	}

	public ObjectInputStream deserialize(String className, byte[] data) throws OperationsException, ReflectionException
	{
		RuntimeException rte = new InvocationException("Not implemented");
		logcat.error(rte,rte);
		throw rte;
	}

	public ObjectInputStream deserialize(String className, ObjectName loaderName, byte[] data) throws InstanceNotFoundException, OperationsException, ReflectionException
	{
		RuntimeException rte = new InvocationException("Not implemented");
		logcat.error(rte,rte);
		throw rte;
	}

	/**
	 * Returns null without asking the remote server, as do getClassLoaderFor,
	 * getClassLoaderRepository and getDomains below. Callers must therefore handle null rather
	 * than an exception.
	 */
	public ClassLoader getClassLoader(ObjectName loaderName) throws InstanceNotFoundException
	{
		return null;
	}

	public ClassLoader getClassLoaderFor(ObjectName mbeanName) throws InstanceNotFoundException
	{
		return null;
	}

	public ClassLoaderRepository getClassLoaderRepository()
	{
		return null;
	}

	public String[] getDomains()
	{
		return null;
	}

}
