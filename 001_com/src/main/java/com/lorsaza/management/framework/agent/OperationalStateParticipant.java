package com.lorsaza.management.framework.agent;

/**
 * Implemented by MBeans that supply operational state agents.
 */
public interface OperationalStateParticipant
{
    /**
     * Returns the agents to register; a null return adds nothing.
     */
    public OperationalStateAgent[] getOperationalStateAgents();
}
