package com.lorsaza.management.framework.jdmk;

/**
 * MBeanInstantiateHelper invokes startMBean, postStartMBean and postAllRegister by these exact
 * names through the MBean server. Renaming any of them silently breaks those calls.
 */
public interface StartableMBean
{
	/**
	 * Executed after the startMBean() method has been executed
	 */
	public void postStartMBean();

	/**
	 * Executed after the mbean has been registered. This is a convenient place to perform initialization
	 */
	public void startMBean();
	
	/**
	 * Will be executed before mbeans are about to shutdown.
	 * This is a convenient place to perform last actions before mbeans are stopped
	 */
	public void preStopMBean();

	/**
	 * Will be executed when mbeans are stopped.
	 */
	public void stopMBean();

	/**
	 * After all mbeans registered. This is the place to perform post-registration operations
	 */
	public void postAllRegister();
}
