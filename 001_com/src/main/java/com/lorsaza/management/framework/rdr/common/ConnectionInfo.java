package com.lorsaza.management.framework.rdr.common;

import java.io.Serializable;

/**
 * Class to aggregate information to be exchanged between a client and the server
 * about an open connection.
 *
 */
public class ConnectionInfo implements Serializable {
	private static final long serialVersionUID = -3312036895943680114L;
	
	/// The IP address where RDRs are sent to
    private String ipAddress;
    /// The destination port
    private int    portNumber;
    /// The RDR rate from the client point of view
    private double rdrRate;
    /// The peak rate in the sampling window
    private double peakRate;
    /**
     * Constructor for class ConnectionInfo
     * @param ipAddress The IP address to where the information is sent to
     * @param portNumber  The port number to send this information to
     * @param rdrRate  The rate at which RDR are sent/received from the opposite entity
     * @param peakRate  The instantaneous peak rate in RDR/sec
     */
    public ConnectionInfo( String ipAddress, int portNumber, double rdrRate, double peakRate ) {
        // Values are stored as given; nothing checks the port range or that the rates are
        // non-negative.
        this.ipAddress  = ipAddress;
        this.portNumber = portNumber;
        this.rdrRate    = rdrRate;
        this.peakRate   = peakRate;
    }
    /**
     * Method to retrieve the IP address value
     * @return The IP address
     */
    public String getIpAddress() {
        return ipAddress;
    }
    /**
     * Method to retrieve the port of the connection
     * @return The port number
     */
    public int getPortNumber() {
        return portNumber;
    }
    
    /**
     * Method to retrieve the rate in the last sampling interval
     * @return The rate of received RDR in RDR/sec
     */
    public double getRdrRate() {
        return rdrRate;
    }
    /**
     * Method to retrieve the instantaneous peak rate of reception during the last sampling interval
     * @return The peak rate in RDR/sec
     */
    public double getPeakRate() {
        return peakRate;
    } 

}
