/*
 * Holds an IP range and a port range, each as a from/to pair of items, plus one inverse flag per
 * range. The two constructors that take values, and each setter that changes an IP address or port
 * number, check that the "to" value is not below the "from" value. On failure they log and throw
 * IllegalArgumentException before any field changes. Mask and transport setters skip that check,
 * because only getIp and getPortNumber are compared. fromStream and toStream handle the same six
 * fields in the same order through a Formatter, so they must change together.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

import org.apache.log4j.Category;

/**
 * Range Identifier.
 * 
 */

public class RangeIdentifier implements Cloneable, Serializable, Formattable {

	/*
	 * Note! Assumption that "to" Values-ranges are greater than or equal to
	 * their respective "from" counterpart.
	 * 
	 * Therefore this assumption is constantly verified in the constructors
	 * and setters.
	 */

	private static Category logcat = Category
			.getInstance(RangeIdentifier.class);

	/**
	 * Applied to both inverseIPs and inversePorts by the no-argument constructor.
	 */
	static final boolean DEFAULT_RANGE_IDENTIFIER_INVERSE = false;

	static final boolean DEFAULT_RANGE_IDENTIFIER_IS_RANGE = false;

	/**
	 * Lower end of the IP range; the order check requires ipTo.getIp() to be greater than or equal
	 * to this item's getIp().
	 */
	private IPListItem ipFrom;

	private IPListItem ipTo;

	/**
	 * Lower end of the port range; the order check compares only getPortNumber() against portTo,
	 * not the transport type.
	 */
	private PortListItem portFrom;

	private PortListItem portTo;

	/**
	 * Stored, copied and serialized as given; nothing in this class reads the two flags except
	 * their getters.
	 */
	private boolean inverseIPs;

	private boolean inversePorts;

	/**
	 * Builds default items that fromStream later fills in place; no order check runs here, so the
	 * from/to order rests on the items' own defaults.
	 */
	public RangeIdentifier() {

		ipFrom = new IPListItem();
		ipTo = new IPListItem();

		portFrom = new PortListItem();
		portTo = new PortListItem();

		inverseIPs = DEFAULT_RANGE_IDENTIFIER_INVERSE;

		inversePorts = DEFAULT_RANGE_IDENTIFIER_INVERSE;
	}

    /**
     * Keeps the passed item objects themselves rather than copies, so a caller that later mutates
     * them changes this range without passing the order check.
     */
    public RangeIdentifier(final IPListItem ipFrom, final IPListItem ipTo,
            final PortListItem portFrom, final PortListItem portTo, final boolean inverseIps,
            final boolean inversePorts) {
        // contract programming
        final long longIpTo = ipTo.getIp();
        final long longIpFrom = ipFrom.getIp();
        // Example: ipFrom 10 and ipTo 5 throws, while equal values are accepted and give a
        // single-address range; the port check below works the same way.
        if (longIpTo < longIpFrom) {
            logcat.error("ipTo value is smaller than ipFrom ("
                    + longIpTo
                    + " < " + longIpFrom + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            throw new IllegalArgumentException(
                    "ipTo value is smaller than ipFrom (" + longIpTo + " < " + longIpFrom + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }

        final long longPortTo = portTo.getPortNumber();
        final long longPortFrom = portFrom.getPortNumber();
        if (longPortTo < longPortFrom) {
            logcat.error("portTo value is smaller than portFrom ("
                    + longPortTo
                    + " < " + longPortFrom + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            throw new IllegalArgumentException("portTo value is smaller than portFrom (" + longPortTo
                    + " < " + longPortFrom + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }

        this.ipFrom = ipFrom;

        this.ipTo = ipTo;

        this.portFrom = portFrom;

        this.portTo = portTo;

        this.inverseIPs = inverseIps;

        this.inversePorts = inversePorts;
    }

	/**
	 * Checks the raw longs first and only then builds fresh items, so a rejected call creates no
	 * items.
	 */
	public RangeIdentifier(long ipFrom, byte ipFromMask, long ipTo,
			byte ipToMask, long portFrom, int portFromTransport, long portTo,
			int portToTransport, boolean inverseIps, boolean inversePorts) {

		if (ipTo < ipFrom) {
			logcat.error("ipTo value is smaller than ipFrom (" + ipTo + " < "
					+ ipFrom +")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			throw new IllegalArgumentException(
					"ipTo value is smaller than ipFrom (" + ipTo + " < "
							+ ipFrom +")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		if (portTo < portFrom) {
			logcat.error("portTo value is smaller than portFrom (" + portTo
					+ " < " + portFrom +")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			throw new IllegalArgumentException(
					"portTo value is smaller than portFrom (" + portTo + " < "
							+ portFrom +")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		this.ipFrom = new IPListItem(ipFrom, ipFromMask);

		this.ipTo = new IPListItem(ipTo, ipToMask);

		this.portFrom = new PortListItem(portFrom, portFromTransport);

		this.portTo = new PortListItem(portTo, portToTransport);

		this.inverseIPs = inverseIps;

		this.inversePorts = inversePorts;
	}

	/**
	 * Copy-Constructor.
	 * 
	 * @param other
	 */
	public RangeIdentifier(RangeIdentifier other) {

		// Rebuilds each item from its value and its mask or transport, so the copy shares no item
		// objects with other; order is not re-checked because other already had to pass it.
		this.ipFrom = new IPListItem(other.ipFrom.getIp(), other.ipFrom
				.getMask());

		this.ipTo = new IPListItem(other.ipTo.getIp(), other.ipTo.getMask());

		this.portFrom = new PortListItem(other.portFrom.getPortNumber(),
				other.portFrom.getTransportType());

		this.portTo = new PortListItem(other.portTo.getPortNumber(),
				other.portTo.getTransportType());

		this.inverseIPs = other.inverseIPs;

		this.inversePorts = other.inversePorts;
	}

	/**
	 * Goes through the primitive constructor, so both order checks run again and every item is
	 * new; super.clone is not used.
	 */
	public Object clone() {
		RangeIdentifier obj = new RangeIdentifier(ipFrom.getIp(), ipFrom
				.getMask(), ipTo.getIp(), ipTo.getMask(), portFrom
				.getPortNumber(), portFrom.getTransportType(), portTo
				.getPortNumber(), portTo.getTransportType(), inverseIPs,
				inversePorts);

		return obj;
	}

	/**
	 * Parses into the existing item objects in the order toStream writes them: child separator,
	 * ip_from, ip_to, port_from, port_to, then the two flags. No order check runs on values read
	 * here.
	 */
	public void fromStream(BufferedReader in, Formatter f)
			throws ImportExportException {

		f.readChildSeparator(in);

		f.parse(in, ipFrom, "ip_from"); //$NON-NLS-1$

		f.parse(in, ipTo, "ip_to"); //$NON-NLS-1$

		f.parse(in, portFrom, "port_from"); //$NON-NLS-1$

		f.parse(in, portTo, "port_to"); //$NON-NLS-1$

		inverseIPs = BasicObject.parseBooleanValue(in, f, "inverse_ips"); //$NON-NLS-1$

		inversePorts = BasicObject.parseBooleanValue(in, f, "inverse_ports"); //$NON-NLS-1$
	}

	/**
	 * Returns the live item, so changes made through it bypass the order check that the setters
	 * enforce.
	 */
	public IPListItem getIpFrom() {
		return ipFrom;
	}

	public IPListItem getIpTo() {
		return ipTo;
	}

	public PortListItem getPortFrom() {
		return portFrom;
	}

	public PortListItem getPortTo() {
		return portTo;
	}

	public boolean isInverseIPs() {
		return inverseIPs;
	}

	public boolean isInversePorts() {
		return inversePorts;
	}

	/**
	 * Decided by the items' own compareTo, so a range counts as a single address exactly when
	 * compareTo returns 0.
	 */
	public boolean isIPRange() {
		if (ipFrom.compareTo(ipTo) != 0) {
			return true;
		}

		return false;
	}

	public boolean isPortRange() {
		if (portFrom.compareTo(portTo) != 0) {
			return true;
		}

		return false;
	}

	public void setInverseIPs(boolean newInverseIPs) {
		inverseIPs = newInverseIPs;
	}

	public void setInversePorts(boolean newInversePorts) {
		inversePorts = newInversePorts;
	}

    /**
     * Set the ipFrom parameter.
     * 
     * @param newIpFrom
     * @throws IllegalArgumentException
     *             if ipTo<ipFrom after set.
     */
    public void setIpFrom(final IPListItem newIpFrom) {

        final long longIpTo = ipTo.getIp();
        final long longIpFrom = newIpFrom.getIp();
        // The new from value is compared against the current to value. Example: with ipTo at 100,
        // a new ipFrom of 101 throws and 100 is accepted.
        if (longIpTo < longIpFrom) {
            logcat.error("ipTo value is smaller than ipFrom ("
                    + longIpTo
                    + " < " + longIpFrom + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            throw new IllegalArgumentException(
                    "ipTo value is smaller than ipFrom (" + longIpTo + " < " + longIpFrom + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }

        // Updates the existing ipFrom object through set instead of replacing the field, so
        // callers that hold the item from getIpFrom keep seeing the current value.
        ipFrom.set(newIpFrom);
    }

	/**
	 * @throws IllegalArgumentException
	 *             if ipTo<ipFrom after set.
	 * 
	 */
	public void setIpFromIpAddress(long newIp) throws DuplicateItemException {
		// contract programming
		long longIpTo = ipTo.getIp();

		long longIpFrom = newIp;

		if (longIpTo < longIpFrom) {
			logcat.error("ipTo value is smaller than ipFrom (" + longIpTo
					+ " < " + longIpFrom +")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			throw new IllegalArgumentException(
					"ipTo value is smaller than ipFrom (" + longIpTo + " < "
							+ longIpFrom +")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		ipFrom.setIp(newIp);
	}

	/**
	 * The mask is not part of the order check, so this setter always forwards to the item.
	 */
	public void setIpFromMask(byte newMask) throws DuplicateItemException {
		ipFrom.setMask(newMask);
	}

    /**
     * Set the ipTo parameter.
     * 
     * @param newIpTo
     * @throws IllegalArgumentException
     *             if ipTo<ipFrom after set.
     */
	public void setIpTo(final IPListItem newIpTo) {

		final long longIpTo = newIpTo.getIp();
        final long longIpFrom = ipFrom.getIp();
        // Here the new to value is compared against the current from value, the mirror of
        // setIpFrom.
        if (longIpTo < longIpFrom) {
			logcat.error("ipTo value is smaller than ipFrom ("
					+ longIpTo
					+ " < " + longIpFrom + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			throw new IllegalArgumentException(
					"ipTo value is smaller than ipFrom (" + longIpTo + " < " + longIpFrom + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		ipTo.set(newIpTo);
	}

	/**
	 * @throws IllegalArgumentException
	 *             if ipTo<ipFrom after set.
	 * 
	 */
	public void setIpToIpAddress(long newIp) throws DuplicateItemException {

		long longIpTo = newIp;

		long longIpFrom = ipFrom.getIp();

		if (longIpTo < longIpFrom) {
			logcat.error("ipTo value is smaller than ipFrom (" + longIpTo
					+ " < " + longIpFrom +")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			throw new IllegalArgumentException(
					"ipTo value is smaller than ipFrom (" + longIpTo + " < "
							+ longIpFrom +")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		// Only reached once the new address is at least ipFrom.getIp().
		ipTo.setIp(newIp);
	}

	public void setIpToMask(byte newMask) throws DuplicateItemException {
		ipTo.setMask(newMask);
	}

    /**
     * Set the portFrom parameter.
     * 
     * @param newPortFrom
     * @throws IllegalArgumentException
     *             if portTo<portFrom after set.
     */
    public void setPortFrom(final PortListItem newPortFrom) {
        final long longPortTo = portTo.getPortNumber();
        final long longPortFrom = newPortFrom.getPortNumber();
        // Example: with portTo at 80, a new portFrom of 443 throws and 80 is accepted.
        if (longPortTo < longPortFrom) {
            logcat.error("portTo value is smaller than portFrom ("
                    + longPortTo
                    + " < " + longPortFrom + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            throw new IllegalArgumentException(
                    "portTo value is smaller than portFrom (" + longPortTo + " < " + longPortFrom + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }

        portFrom.set(newPortFrom);
    }

    /**
     * @throws IllegalArgumentException
     *             if portTo<portFrom after set.
     * 
     */
	public void setPortFromPortNumber(long newPort) {
		// contract programming
		long longPortTo = portTo.getPortNumber();

		long longPortFrom = newPort;

		if (longPortTo < longPortFrom) {
			logcat.error("portTo value is smaller than portFrom ("
					+ longPortTo
					+ " < " + longPortFrom + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			throw new IllegalArgumentException(
					"portTo value is smaller than portFrom (" + longPortTo
							+ " < " + longPortFrom + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		portFrom.setPortNumber(newPort);
	}

	/**
	 * The transport type is not part of the order check, so this setter always forwards to the
	 * item.
	 */
	public void setPortFromTransportType(int transport) {
		portFrom.setTransportType(transport);
	}

    /**
     * Set the portTo parameter.
     * 
     * @param newPortTo
     * @throws IllegalArgumentException
     *             if portTo<portFrom after set.
     */
	public void setPortTo(final PortListItem newPortTo) {
        final long longPortTo = newPortTo.getPortNumber();
        final long longPortFrom = portFrom.getPortNumber();
        if (longPortTo < longPortFrom) {
			logcat.error("portTo value is smaller than portFrom ("
					+ longPortTo
					+ " < " + longPortFrom + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            throw new IllegalArgumentException(
                    "portTo value is smaller than portFrom (" + longPortTo + " < " + longPortFrom + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		portTo.set(newPortTo);
	}

    /**
     * @throws IllegalArgumentException
     *             if portTo<portFrom after set.
     * 
     */
	public void setPortToPortNumber(long newPort) {
        final long longPortTo = newPort;
        final long longPortFrom = portFrom.getPortNumber();
        // Raw long compared against the current portFrom number; equal values make isPortRange
        // depend only on compareTo.
        if (longPortTo < longPortFrom) {
			logcat.error("portTo value is smaller than portFrom ("
					+ longPortTo
					+ " < " + longPortFrom + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            throw new IllegalArgumentException(
                    "portTo value is smaller than portFrom (" + longPortTo + " < " + longPortFrom + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		portTo.setPortNumber(newPort);
	}

	public void setPortToTransportType(int transport) {
		portTo.setTransportType(transport);
	}

	/**
	 * Writes in the exact order fromStream reads, starting with the child separator that
	 * fromStream expects first.
	 */
	public void toStream(PrintStream out, Formatter f) {

		f.writeChildSeparator(out);

		f.format(out, ipFrom, "ip_from"); //$NON-NLS-1$

		f.format(out, ipTo, "ip_to"); //$NON-NLS-1$

		f.format(out, portFrom, "port_from"); //$NON-NLS-1$

		f.format(out, portTo, "port_to"); //$NON-NLS-1$

		BasicObject.formatValue(out, inverseIPs, "inverse_ips"); //$NON-NLS-1$

		BasicObject.formatValue(out, inversePorts, "inverse_ports"); //$NON-NLS-1$
	}
}
