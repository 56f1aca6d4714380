/*
 * A ContextCheckerMBeanServer that checks every access against a single SecurityManager it holds,
 * instead of one chosen per operation context. It uses a bypass table handed in by the caller, and
 * it does not check batch invocations recognized by ForwarderMBeanServer.isBatch.
 */
package com.lorsaza.management.framework.authorization;

import com.lorsaza.management.framework.agent.ForwarderMBeanServer;

import java.io.Serializable;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Context checker that does SessionObject specific security checking.
 */

class SessionObjectContextChecker extends ContextCheckerMBeanServer implements Serializable
{
    private static final long serialVersionUID = 1690625356200142121L;

  private SecurityManager securityManager;

    public SessionObjectContextChecker(MBeanServer mbs,
                                       SecurityManager m,
                                       Hashtable bypassOperations)
    {
        super(mbs);
        this.securityManager = m;
        // Replaces the table the superclass filled with its default entry, so only entries in the
        // given table are bypassed, and the caller's table is shared rather than copied.
        this.bypassOperations = bypassOperations;
    }

    protected void checkInvoke(String methodName, ObjectName name, 
                               String operationName,
                               Object[] params, String[] signature)
    {
        // Batch invocations skip both the bypass test and the security manager here.
        if (ForwarderMBeanServer.isBatch(name, operationName, params, signature))
        {
            // batch invocations are not checked here
        }
        else
        {
            super.checkInvoke(methodName, name, operationName, params, signature);
        }
    }

    /**
     * Returns the fixed manager, so no context lookup is made and the null-context exception
     * cannot arise; a null manager causes a NullPointerException in the callers.
     */
    protected SecurityManager getRelevantSecurityManager()
    {
      return securityManager;
    }
}
