package com.lorsaza.install.library.skeleton;

import com.lorsaza.management.framework.jdmk.ExtendedMBean;

/**
 * Base of the module performer MBeans that a device package brings with it. The install executor
 * registers a module's performer through the loader from the package's jars and then drives it
 * through the MBean server (canPerform..., perform..., progress and result), so the performer is
 * an agent MBean like the others: the operations it declares are exposed, it reaches the agent's
 * other MBeans through its MBean server, and the agent's start/stop and information calls reach it.
 */
public abstract class BasePackageMBean extends ExtendedMBean {

	/**
	 * Each performer subclass declares the operations that the install executor calls through the
	 * MBean server.
	 */
	protected BasePackageMBean() {
		super();
	}
}
