package com.lorsaza.management.radiusproxy.theorem.radserver;

import java.net.DatagramPacket;

/**
 * <p/>
 * This class is to be implemented and used via a SnoopImplFactory
 * as an argument to the RADIUSServer constructor.  An implementation
 * of this class will be able to receive log entries and unprocessed
 * packets.
 * <p/>
 * As these methods are executed for all RADIUSServers instanced, and in several
 * cases before the incoming packet has been filtered or processed, DDOS's have the
 * ability to crush a RADIUSServer with this interface.  It is recommended that
 * you either reduce this interface to just logging the address and source-port
 * for DDOS attacks and/or flavor logging into two groups: a ManagementLog for
 * things like loading of clients and starting / stopping of the server(s) and
 * another AuthenticationLog which logs packets that are otherwise filtered
 * for processing by the server.
 */
public abstract class SnoopImpl {
    /**
     * This is passed the RadiusManagement and Authentication logs as they are generated.
     *
     * @param mLog Log entry class for management
     * @param aLog Log entry for authorization
     */
    public abstract void logs(LogImpl mLog, LogImpl aLog);

    /**
     * This is passed the raw RADIUS datagram packet before any processing or verification.
     *
     * @param port   Port of interest (1812 for UDP/RADIUS, 1813 for UDP/Accounting, etc, etc)
     * @param packet Raw incoming datagram packet (before verification)
     */
    public abstract void packet(int port, DatagramPacket packet);
}
