/*
 * Maps one traffic class, an IP protocol range plus a port range, to a server group id, and
 * serializes the three through the Formattable stream format. Negative INDICATOR_* values held in
 * a single-value protocol range stand for catch-all classes. Non-negative protocol values are real
 * protocol numbers, such as 6 for TCP and 17 for UDP. The static factories build the IntegerRange
 * values that other code compares against with IntegerRange.equals.
 */
package com.lorsaza.apps.engage.policy.vas;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;

import org.apache.log4j.Category;

public class TrafficForwardingTableEntry implements Formattable
{
    
    /**
     * A range indicator matching all non TCP/UDP traffic 
     */
    public static final int INDICATOR_NON_TCP_UDP = -1;
    /**
     * A range indicator matching all traffic
     */
    public static final int INDICATOR_ALL = -2;
    /**
     * A range indicator matching only TCP traffic
     */
    public static final int INDICATOR_ALL_TCP = -3;
    /**
     * A range indicator matching only UDP traffic
     */
    public static final int INDICATOR_ALL_UDP = -4;    

    /**
     * Each indicator factory returns a new non-inverted range with min and max both set to the
     * indicator, so equals matches it only against a range built the same way.
     */
    public static final IntegerRange createAllInstance()
    {
        return IntegerRange.createSingleIntRange(INDICATOR_ALL);
    }
    
    public static final IntegerRange createAllTcpInstance()
    {
        return IntegerRange.createSingleIntRange(INDICATOR_ALL_TCP);
    }

    public static final IntegerRange createAllUdpInstance()
    {
        return IntegerRange.createSingleIntRange(INDICATOR_ALL_UDP);
    }

    public static final IntegerRange createNonTcpUdpInstance()
    {
        return IntegerRange.createSingleIntRange(INDICATOR_NON_TCP_UDP);
    }
    
    /**
     * Builds a TCP entry for one port; for example, port 443 and group 2 give protocol 6-6, port
     * 443-443, group 2.
     */
    public static TrafficForwardingTableEntry createSingleTcpPortEntry(
            int port, 
            int serverGroupId)
    {
        return new TrafficForwardingTableEntry(
                createTcpInstance(), 
                IntegerRange.createSingleIntRange(port), 
                serverGroupId);
    }
    
    public static final IntegerRange createTcpInstance()
    {
        // 6 and 17 are the IP protocol numbers for TCP and UDP.
        return IntegerRange.createSingleIntRange(6);
    }
    
    public static final IntegerRange createUdpInstance()
    {
        return IntegerRange.createSingleIntRange(17);
    }
    
    // True if the range holds real protocol numbers rather than one of the
    // INDICATOR_* values
    public static boolean isIpProtocolOfSingularEntry(IntegerRange ipProtocol)
    {
    	boolean result = false;
        // Only min is checked: INDICATOR_ALL (-2) gives false, while a TCP range (6) gives true.
        if (ipProtocol.getMin() >= 0)
        {
        	result = true;
        }
    	
    	return result;     
    }
    
    public TrafficForwardingTableEntry()
    {
        // A default entry routes TCP port 80 to server group 0.
        this(createTcpInstance(), 
             IntegerRange.createSingleIntRange(80), 
             0);
    }

    public TrafficForwardingTableEntry(
            IntegerRange ipProtocol,
            IntegerRange port,
            int serverGroupId)
    {
        this.ipProtocol = ipProtocol;
        this.port = port;
        this.serverGroupId = serverGroupId; 
        
        // The log message comes from toString, which reads the fields, so it has to follow the
        // assignments.
        logcat.info("entry created: " + this);
    }

    public void fromStream(BufferedReader in, Formatter f)
            throws ImportExportException
    {
        // The protocol and port ranges are parsed into the IntegerRange objects already held, so
        // the fields keep the same objects. The order ip_protocol, port, server_group_id matches
        // toStream.
        f.parse(in, ipProtocol, "ip_protocol");
        logcat.info("============ parsed ipProtocol " + ipProtocol);
        f.parse(in, port, "port");
        this.serverGroupId = BasicObject.parseIntValue(in, f, "server_group_id");
    }

    /**
     * @return the ipProtocol
     */
    public IntegerRange getIpProtocol()
    {
        return ipProtocol;
    }

    /**
     * @return the port
     */
    public IntegerRange getPort()
    {
        return port;
    }

    /**
     * @return the serverGroupId
     */
    public int getServerGroupId()
    {
        return serverGroupId;
    }

    /**
     * @param serverGroupId
     *            the serverGroupId to set
     */
    public void setServerGroupId(int serverGroupId)
    {
        this.serverGroupId = serverGroupId;
    }

    public void toStream(PrintStream out, Formatter f)
    {
        f.format(out, ipProtocol, "ip_protocol");
        f.format(out, port, "port");
        BasicObject.formatValue(out, serverGroupId, "server_group_id");
    }
    
    @Override
    public String toString()
    {
        // Gives, for example, "ip-protocol=6; port=80; group=0" for the default entry.
        return new StringBuilder()
        .append("ip-protocol=")
        .append(ipProtocol)
        .append("; port=")
        .append(port)
        .append("; group=")
        .append(serverGroupId)
        .toString();
    }
    
    private static Category logcat = Category.getInstance(TrafficForwardingTableEntry.class);

    /**
     * Both ranges are shared by reference with callers of the getters, so changing a returned
     * range changes this entry.
     */
    private IntegerRange ipProtocol;
    private IntegerRange port;
    private int serverGroupId;

}
