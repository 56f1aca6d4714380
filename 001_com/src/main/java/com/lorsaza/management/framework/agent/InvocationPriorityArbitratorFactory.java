package com.lorsaza.management.framework.agent;

/**
 *
 * This class is used for planting the correct instance of the <code>InvocationPriorityArbitrator</code> interface.
 * 
 */

public class InvocationPriorityArbitratorFactory {

    /**
     * Returns instance of the correct <code>InvocationPriorityArbitrator</code> interface.
     * 
     * @param elementType
     *            Type of the element for which instance of the
     *            <code>InvocationPriorityArbitrator</code> interface is
     *            requested.
     * 
     * @return Correct instance of the <code>InvocationPriorityArbitrator</code>. Instance will be
     *         <code>SEInvocationPriorityArbitrator</code> only if element type starts with "SE", else it will be
     *         <code>EmptyInvocationPriorityArbitrator</code>.
     * 
     */
    public static InvocationPriorityArbitrator getInvocationPriorityArbitrator(String elementType) {
        // The match is case-sensitive and on the prefix only, so "SEx" also gets the SE
        // arbitrator. A null type throws NullPointerException.
        if (elementType.startsWith("SE")) {
            return new SEInvocationPriorityArbitrator();
        }
        return new EmptyInvocationPriorityArbitrator();
    }
}
