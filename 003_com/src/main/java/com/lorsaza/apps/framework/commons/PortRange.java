package com.lorsaza.apps.framework.commons;

import java.io.Serializable;

/**
 * An inclusive range of TCP/UDP port numbers (0 to 65535).
 */
public class PortRange implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final long MIN_PORT = 0;

    public static final long MAX_PORT = 65535;

    private final long minPort;

    private final long maxPort;

    /**
     * A range holding the single given port.
     */
    public PortRange(long port)
    {
        this(port, port);
    }

    /**
     * @throws IllegalArgumentException if a port is out of 0..65535 or minPort exceeds maxPort
     */
    public PortRange(long minPort, long maxPort)
    {
        checkPort(minPort);
        checkPort(maxPort);
        // Equal ends are allowed and make a single-port range.
        if (minPort > maxPort)
            throw new IllegalArgumentException("Illegal port range " + minPort + "-" + maxPort
                    + ": the minimum port is greater than the maximum port");
        this.minPort = minPort;
        this.maxPort = maxPort;
    }

    private static void checkPort(long port)
    {
        if (port < MIN_PORT || port > MAX_PORT)
            throw new IllegalArgumentException("Illegal port " + port + ": ports must be between "
                    + MIN_PORT + " and " + MAX_PORT);
    }

    /**
     * Parses the form toString gives: "port" or "min-max".
     * @throws NumberFormatException if a port does not parse
     * @throws IllegalArgumentException if the ports do not make a range
     */
    public static PortRange valueOf(String s)
    {
        String text = s.trim();
        // The search starts at index 1, so a leading minus is not taken as the separator. "-5"
        // parses as -5, and checkPort then rejects it with the port-range message.
        int dash = text.indexOf('-', 1);
        if (dash < 0)
            return new PortRange(Long.parseLong(text));
        return new PortRange(Long.parseLong(text.substring(0, dash).trim()),
                Long.parseLong(text.substring(dash + 1).trim()));
    }

    public long getMinPort()
    {
        return minPort;
    }

    public long getMaxPort()
    {
        return maxPort;
    }

    /**
     * @return maxPort - minPort, so 0 for a single port
     */
    public long getRangeSize()
    {
        // E.g. "80-81" gives 1, one less than the number of ports.
        return maxPort - minPort;
    }

    /**
     * @return true if every port of other is in this range
     */
    public boolean contains(PortRange other)
    {
        return minPort <= other.minPort && other.maxPort <= maxPort;
    }

    /**
     * @return true if the two ranges share a port
     */
    public boolean isIntersect(PortRange other)
    {
        // E.g. 10-20 and 20-30 share port 20.
        return minPort <= other.maxPort && other.minPort <= maxPort;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof PortRange))
            return false;
        PortRange other = (PortRange) obj;
        return minPort == other.minPort && maxPort == other.maxPort;
    }

    public int hashCode()
    {
        // Both ports fit in 16 bits, so every valid range gets its own 32-bit value.
        return (int) (minPort * 65536 + maxPort);
    }

    /**
     * @return "port" for a single port, else "min-max"
     */
    public String toString()
    {
        return minPort == maxPort ? String.valueOf(minPort) : minPort + "-" + maxPort;
    }
}
