package com.lorsaza.management.umserver.networkmodel;

import java.io.Serializable;

/**
 * Objects of this class are passed to connectors that perform invocations. When
 * these invocations return results, the results are passed to the inspector and
 * the consequent return value of auch a connector looks like:
 * <p/>
 * <BR><BR>Network Model -> Results Inspector -> > Network Connector -> > customer
 * <p/>
 * makeNetworkInvocation (mediators, invocationData, Inspector(optional))
 */
public interface InvocationResultInspector extends Serializable {
    /**
     * Notifies this inspector that an element should be skipped from the invocation
     * operation. Why we need this method?
     * <p/>
     * When we think of every result as an object, this objecr may need to have a
     * status of INITIAL mode, INSPECTED (approved), SKIPPED etc. On SKIPPED, the
     * results should not include anything from this state.
     *
     * @param mediator
     * @param index
     * @param logicalName
     */
    boolean skip(NetworkElement mediator, int index, String logicalName);

    /**
     * This method is called by the method implemented in NetworkModelImpl so the
     * invoker can approve or not approve the result. Re-writing this method allows
     * changing the default behaviour.
     *
     * @param result     Inspected result.
     * @param index      Result index
     * @param logicalName The name of the element that is related to the result
     * @throws ResultNotApprovedException When approve should not be granted to this element.
     * @return
     */
    boolean approve(Object result, int index, String logicalName)
            throws ResultNotApprovedException;


    /**
     * When an element is (or elements are) not approved, a reason or cause is
     * given in order to understand why the element was not approved.
     *
     * @param result
     * @param index
     * @param logicalName
     */
    Throwable nonApprovalCause(Object result, int index, String logicalName);

    /**
     * Transforms non approved results that were approved. For example, an error
     * message is received instead of result on an invocation of setAdminState.
     *
     * @param result      Inspected result.
     * @param index      Result index
     * @param logicalName The name of the element that is related to the result
     * @return
     */
    Object transform(Object result, int index, String logicalName);

    /**
     * Called after the per-result calls, turning the collected results into the final return
     * value.
     */
    Object transform(Object[] results);

    /**
     * Clears state gathered during one invocation so the inspector can be reused.
     */
    void reset();
}
