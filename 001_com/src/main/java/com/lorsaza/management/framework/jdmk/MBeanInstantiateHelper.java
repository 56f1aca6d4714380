/*
 * Creates an MBean of a named class, registers it under a fixed ObjectName on a given MBeanServer,
 * and then calls its lifecycle operations by name. Registration goes through
 * LoaderMBean.instantiateAndRegister. The public entry points catch every failure, log it and
 * return null instead of throwing. start, postStart and postAllRegister each check that the
 * registered MBean is a StartableMBean, then invoke the matching operation with no arguments, so
 * they only work once registration has succeeded. The server, name and class are fixed at
 * construction and shared by all calls.
 */
package com.lorsaza.management.framework.jdmk;

import com.lorsaza.logger.logserver.LogServerMBean;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.framework.loader.LoaderMBean;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class MBeanInstantiateHelper
{
	private static Logger	logcat			= Logger.getLogger(MBeanInstantiateHelper.class);
	
	protected MBeanServer		mbeanServer				= null;
	protected ObjectName			objectName		= null;
	protected String				className		= null;
	protected ObjectInstance	objectInstance	= null;

	/**
	 * The name string is parsed here, so an invalid name fails at construction with
	 * MalformedObjectNameException rather than at registration.
	 */
	public MBeanInstantiateHelper(MBeanServer mbs, String registerObjectName, String className)
		throws MalformedObjectNameException
	{
		this.mbeanServer = mbs;
		this.className = className;
		this.objectName = new ObjectName(registerObjectName);
	}

	public MBeanInstantiateHelper(MBeanServer mbs, ObjectName registerObjectName, String className)
	{
		this.mbeanServer = mbs;
		this.className = className;
		this.objectName = registerObjectName;
	}

	public void start()
	{
		try
		{
			// isInstanceOf throws if nothing is registered under objectName. That exception, like
			// one from startMBean itself, is caught below and only logged, so the caller never
			// learns of it. MBeans that are not StartableMBean are skipped silently.
			if (mbeanServer.isInstanceOf(objectName, StartableMBean.class.getName()))
			{
				logcat.debug("going to call startMBean in " + objectName);
				mbeanServer.invoke(objectName, "startMBean", null, null);
				logcat.debug("finished calling startMBean in " + objectName);
			}
		} catch (Exception e)
		{
			logcat.error("Could not start " + objectName, e);
		}
	}

	public void postStart()
	{
		try
		{
			// Uses the same guard as start: only StartableMBean instances get postStartMBean, and
			// errors are logged, not thrown.
			if (mbeanServer.isInstanceOf(objectName, StartableMBean.class.getName()))
			{
				logcat.debug("going to call preStartMBean in " + objectName);
				mbeanServer.invoke(objectName, "postStartMBean", null, null);
				logcat.debug("finished calling postStartMBean in " + objectName);
			}
		} catch (Exception e)
		{
			logcat.error("Could not start " + objectName, e);
		}
	}

	public void postAllRegister()
	{
		try
		{
			if (mbeanServer.isInstanceOf(objectName, StartableMBean.class.getName()))
			{
				logcat.debug("going to call postAllRegister() in " + objectName);
				mbeanServer.invoke(objectName, "postAllRegister", null, null);
				logcat.debug("finished calling postAllRegister() in " + objectName);
			}
		} catch (Exception e)
		{
			logcat.error("Could not postAllRegister " + objectName, e);
		}
	}

	public String getObjectName()
	{
		return objectName.toString();
	}

	public String getClassName()
	{
		return this.className;
	}

	/**
	 * Same as passing null args, which reaches the two-array overload with a null signature.
	 */
	public ObjectInstance instantiateAndRegister()
	{
		return instantiateAndRegister(null);
	}

	public ObjectInstance instantiateAndRegister(Object[] args)
	{
		// The signature comes from each argument's runtime class. For example, {"a",
		// Integer.valueOf(5)} yields {"java.lang.String", "java.lang.Integer"}, never the
		// primitive name int. A null element throws NullPointerException here, which the catch
		// below handles like any other failure.
		String[] signature = null;
		if (args != null)
		{
			try
			{
				signature = new String[args.length];
				for (int i = 0; i < signature.length; i++)
					signature[i] = args[i].getClass().getName();
				return instantiateAndRegisterSub(args, signature);
			}
			catch (Exception e)
			{
				// The retry applies only when the array itself is a String[] at run time, not an
				// Object[] that happens to hold Strings. In that case the whole array becomes the
				// single argument, with signature "[Ljava.lang.String;", the JVM name of String[].
				Exception stringArrayException = null;
				// fall back to a constructor taking a single String[] argument
				if (args instanceof String[])
				{
					try
					{
						return instantiateAndRegisterSub(new Object[]
						{ args }, new String[]
						{ new String[0].getClass().getName() });
					}
					catch (Exception ex)
					{
						stringArrayException = ex;
					}
				}
				// Both failures are logged, the per-argument attempt first, and the caller gets
				// null.
				logcat.error("Can't instantiate and register " + objectName + " using " + signature.length + " Strings ctor", e);
				if (stringArrayException != null)
					logcat.error("Can't instantiate and register " + objectName + " using String[] ctor", stringArrayException);
				return null;
			}
		}
		// Reached only with null args, so signature is still null here.
		return instantiateAndRegister(args, signature);
	}

	public ObjectInstance instantiateAndRegister(Object[] args, String[] sig)
	{
		try
		{
			return instantiateAndRegisterSub(args, sig);
		}
		catch (Exception e)
		{
			// When the root cause found by Exceptions.getRoot is a LogServerExistsException, only
			// its message is logged at info level; any other failure is logged as an error with
			// its stack trace. Either way null is returned.
			Throwable root = Exceptions.getRoot(e);
			if (root instanceof LogServerMBean.LogServerExistsException)
			{
				logcat.info(root.getMessage());
			}
			else
				logcat.error("Can't instantiate and register " + objectName, e);
		}
		return null;

	}

	/**
	 * This is the only step that lets exceptions out; the public overloads depend on that to
	 * choose their fallback and logging.
	 */
	protected ObjectInstance instantiateAndRegisterSub(Object[] args, String[] sig) throws Exception
	{
		logcat.debug("going to instantiateAndRegister " + className + " as " + objectName + (args != null ? (" with " + args.length + " args ctor") : ""));
		return LoaderMBean.instantiateAndRegister(mbeanServer, className, objectName.toString(), args, sig);
	}
}
