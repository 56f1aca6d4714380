package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.InvocationDescriptor;

/**
 * this interface specifies code that should handle replies. The handler will be called when replies arrive. this should be used when the user client code wishes to make
 * remote calls from the invoking thread and handle the results from another one.
 *
 * Failures to operate the call result in a connectionDownException
 *
 * If a session dies between a call and and timely-proper reply a MissedReplyException gets passed as "result"
 */
public interface StreamReplyHandler {

    /**
     * handles a reply to an operations operated on this object
     *
     * @param desc     - the descriptor of the original invocation
     * @param result   - attention: maybe this is an exception
     * @param handback - what was passed originally to the invoke
     */
    void handleReply(InvocationDescriptor desc, Object result, Object handback);
}
