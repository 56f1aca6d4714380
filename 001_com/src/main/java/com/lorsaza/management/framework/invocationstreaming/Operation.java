package com.lorsaza.management.framework.invocationstreaming;

import java.io.Serializable;

import javax.management.MBeanServer;

/**
 * this is the interface definition for invocation operations.
 */
public interface Operation extends Serializable {
	/**
	 * Runs the request against the given server; the result becomes the reply.
	 */
	public Object execute(MBeanServer mbeanServer) throws Exception;
}
