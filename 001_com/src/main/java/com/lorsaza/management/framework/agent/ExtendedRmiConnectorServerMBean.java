/*
 * Extends the JDMK RMI connector server's MBean interface with lifecycle calls, RMI registry
 * startup, agent boot, socket counters, a port range and flags for restart or boot after
 * sequential start or stop failures. It also joins the information-provider, configuration and CLI
 * participant interfaces, so an implementation must meet all of them.
 */
package com.lorsaza.management.framework.agent;

import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.framework.jdmk.InformationProviderMBean;
import com.lorsaza.management.se.cli.CliParticipant;
import com.sun.jdmk.comm.RmiConnectorServerMBean;

public interface ExtendedRmiConnectorServerMBean extends RmiConnectorServerMBean, InformationProviderMBean,
ConfigurationParticipant, CliParticipant
{
	public String[] getRegistryEntries() throws Exception;

    public void startMBean();
    public void postStartMBean();
    public void preStopMBean();
	public void postAllRegister();
    public void stopMBean();


    /**
     * Starts an RMI Registry on the local host.
     */
        public void startRMIRegistry();
        public void bootAgent(String reason);
    public long getActiveRMISockets();
    public long getSocketsCreateCount();
    public long getSocketsCloseCount();
    public long getSocketsFinalizeCloseCount();
    public int getPortRangeStart();
    public int getPortRangeEnd();
    public int getFailedRestartCount();
    public int getContextMappedSockets();
    /**
     * Under standard MBean naming, this getter and setter pair exposes a read-write attribute.
     */
    public boolean getRestartOnSequentialStartFailures();
    public void setRestartOnSequentialStartFailures(boolean flag);
    public boolean getBootOnSequentialStopFailures();
    public void setBootOnSequentialStopFailures(boolean flag);
    public void printSocketMappings();
    public boolean setPortAndRestart(int port);
}
