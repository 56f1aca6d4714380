/*
 * Pairs a RemoteMBeanServer with its HeartBeatClientHandler so both can be returned from one call.
 */
package com.lorsaza.management.framework.authorization;

import com.sun.jdmk.comm.HeartBeatClientHandler;
import com.sun.jdmk.comm.RemoteMBeanServer;

/**
 * This class is used for returning both the remoteMBeanServer and the 
 * HeartBeatClientHandler together
 */
class EncapsulatedConnector
{
    private RemoteMBeanServer remoteMBeanServer;
    private HeartBeatClientHandler heartBeatClientHandler;

    /**
     * Both references are stored as given, with no null check, and the getters hand back the same
     * objects; the class offers no setters, so the pair cannot be changed after construction.
     */
    protected EncapsulatedConnector(RemoteMBeanServer remoteMBeanServer,
                                    HeartBeatClientHandler heartBeatClientHandler)
    {
        super();
        this.remoteMBeanServer = remoteMBeanServer;
        this.heartBeatClientHandler = heartBeatClientHandler;
    }

    public RemoteMBeanServer getRemoteMBeanServer()
    {
        return this.remoteMBeanServer;
    }

    public HeartBeatClientHandler getHeartBeatClientHandler()
    {
        return this.heartBeatClientHandler;
    }
}
