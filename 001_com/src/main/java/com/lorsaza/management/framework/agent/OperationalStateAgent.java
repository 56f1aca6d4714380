package com.lorsaza.management.framework.agent;

/**
 * Interface that should be implemented by objects whose operational state is monitored and changed by an agent.
 */
public interface OperationalStateAgent {

    /**
     * monitor() is expected to return one of these codes.
     */
    int OK = 0;
    int FATAL = 1;

    /**
     * Used to determine performer's status.
     * 
     * @return status of the performer.
     */
    public int monitor();

    /**
     * Used to make performer state active.
     * 
     * @return 0 on success, other value when failed to activate.
     */
    public int makeActive();

    /**
     * Used to make performer state standby.
     * 
     * @return 0 on success, other value when failed to standby.
     */
    public int makeStandby();

    /**
     * @return name of this object
     */
    public String getName();

    /**
     * @return description of this object
     */
    public String getDescription();

    /**
     * Gets current error that was reported from last operational state change (e.g. invocation of makeActive/makeStandby).
     *
     * @return current error.
     */
    public String getCurrentError();

}
