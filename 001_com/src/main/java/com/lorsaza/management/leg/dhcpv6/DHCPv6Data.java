/*
 * Holds the values collected for one DHCPv6 subscriber record (delegated prefix, IA_NA address,
 * their lease times, subscriber name, DUID, relay agent and box address) together with an array of
 * options, and renders them as multi-line text. The nested DHCPv6Option names an option either by
 * plain code or by vendor code plus sub-type; its equality looks only at those identity fields, so
 * isDHCPv6OptionExists can find a stored option using a key that carries no data.
 * checkAndCreateDHCPv6Option builds such a key from a configured string, accepting only option 37
 * or the vendor form "17:sub".
 */
package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.management.dhcpv6.util.Util;
import com.lorsaza.management.leg.LegUtils;

import java.util.Arrays;

public class DHCPv6Data {
    public String ipv6Prefix = null;

    /**
     * Printed with Arrays.toString, so a null array shows as "null" rather than failing.
     */
    public long[] leaseTime;

    public String subscriberName = null;

    public String seBoxIPAsString = null;

    /**
     * When null or empty, toString prints " none" after "Options:".
     */
    DHCPv6Option[] dhcpv6Options = null;

    final static String lineSeparator = Util.LINE_SEPARATOR;

    public String duId = null;

    public String relayAgentIp = null;

    public String iaNAPrefix = null;

    public long[] iaNaLeaseTime;

    /**
     * Check that given DHCPv6Option is exits in this object
     * 
     * @return reference to DHCPv6Option object if exists otherwise null
     */
    public DHCPv6Option isDHCPv6OptionExists(DHCPv6Option dhcpv6Option) {
        // Returns the stored instance rather than the argument, so the caller gets the stored
        // data; a null argument or a null options array yields null.
        if (dhcpv6Options != null)
            for (int i = 0; i < dhcpv6Options.length; i++)
                if (dhcpv6Option != null && dhcpv6Options[i].equals(dhcpv6Option))
                    return dhcpv6Options[i];

        return null;
    }

    public String toString() {
        StringBuilder res = new StringBuilder();

        res.append("IPv6Prefix: ");
        res.append(this.ipv6Prefix);
        res.append(lineSeparator);

        res.append("Prefix_LeaseTime: ");
        res.append(Arrays.toString(this.leaseTime));
        res.append(lineSeparator);
        
        // The IA_NA prefix and its lease time are printed only when iaNAPrefix is set.
        if (this.iaNAPrefix != null) {
            res.append("IANAPrefix: ");
            res.append(this.iaNAPrefix);
            res.append(lineSeparator);
            
            res.append("IANA_LeaseTime: ");
            res.append(Arrays.toString(this.iaNaLeaseTime));
        }

        res.append("Options:");
        if (this.dhcpv6Options != null && this.dhcpv6Options.length > 0) {
            for (int i = 0; i < this.dhcpv6Options.length; i++) {
                res.append(lineSeparator);
                res.append('\t');
                res.append(this.dhcpv6Options[i].toString());

            }
        } else {
            res.append(" none");
        }

        return res.toString();
    }

    /**
     * Identity is code, vendor option code and vendor sub-type; data and enterpriseNumber are
     * payload only.
     */
    public static class DHCPv6Option {
        public short code;

        public byte[] data;

        public short vendorSpecificOptionCode;

        public long enterpriseNumber;

        public static final short NO_SUB_TYPE = -1;

        /**
         * Constructors that do not take a sub-type keep -1, e.g. new DHCPv6Option((short) 37) has
         * vendor code 0 and sub-type -1.
         */
        public short vendorSpecificSubType = NO_SUB_TYPE;

        public DHCPv6Option(short code) {
            this.code = code;
        }

        public DHCPv6Option(short code, byte[] data) {
            this.code = code;
            this.data = data;
        }

        public DHCPv6Option(long enterpriseNumber, short vendorSpecificCode,
                short vendorSpecificSubType, byte[] data) {
            this.enterpriseNumber = enterpriseNumber;
            this.vendorSpecificOptionCode = vendorSpecificCode;
            this.vendorSpecificSubType = vendorSpecificSubType;

            this.data = data;
        }

        /**
         * Used by the parser for "17:5": vendorSpecificOptionCode 17, sub-type 5, while code stays
         * 0.
         */
        public DHCPv6Option(short vendorSpecificType, short vendorSpecificSubType) {
            this.vendorSpecificOptionCode = vendorSpecificType;
            this.vendorSpecificSubType = vendorSpecificSubType;
        }

        public DHCPv6Option(short code, long enterpriseNumber,
                short vendorSpecificCode, short vendorSpecificSubType,
                byte[] data) {
            this.code = code;
            this.enterpriseNumber = enterpriseNumber;
            this.vendorSpecificOptionCode = vendorSpecificCode;
            this.vendorSpecificSubType = vendorSpecificSubType;

            this.data = data;
        }

        /**
         * Copies each field; the data array reference is shared, not cloned, so changes to its
         * bytes show in both objects.
         */
        public DHCPv6Option(DHCPv6Option option) {
            this(option.code, option.enterpriseNumber,
                    option.vendorSpecificOptionCode,
                    option.vendorSpecificSubType, option.data);
        }

        /**
         * Code and data are appended with no separator between them, e.g. "Code: 37Data: "
         * followed by the hex text.
         */
        public String toString() {
            StringBuilder res = new StringBuilder();
            String code = this.getCodeAsString();
            if (code != null) {
                res.append("Code: ");
                res.append(code);
            }

            if (this.data != null) {
                res.append("Data: ");

                res.append(LegUtils.byteArrayToHexString(this.data));
            }

            return res.toString();
        }

        public String getOptionValue() {
            StringBuilder res = new StringBuilder();

            String code = this.getCodeAsString();
            if (code != null) {
                res.append(code);
            }

            return res.toString();
        }

        /**
         * Data and enterpriseNumber are ignored, so a key built as new DHCPv6Option((short) 37)
         * matches any stored option 37 whatever its payload.
         */
        public boolean equals(Object other) {
            if (other instanceof DHCPv6Option)
                return ((DHCPv6Option) other).code == this.code
                        && ((DHCPv6Option) other).vendorSpecificOptionCode == this.vendorSpecificOptionCode
                        && ((DHCPv6Option) other).vendorSpecificSubType == this.vendorSpecificSubType;
            else
                return false;
        }

        /**
         * The vendor form is used only when both vendor fields are non-zero: vendor 17 with
         * sub-type 5 gives "17:5", while a plain option 37 (vendor code 0) gives "37".
         */
        public String getCodeAsString() {
            if (this.vendorSpecificOptionCode != 0
                    && this.vendorSpecificSubType != 0)
                return (this.vendorSpecificOptionCode + ":" + this.vendorSpecificSubType);
            else
                return String.valueOf(this.code);
        }
    };

    /**
     * Examples: "37" yields a plain option 37; "17:3" yields vendor code 17, sub-type 3; "12" or
     * "abc" throw IllegalArgumentException carrying the context. In the colon branch a non-numeric
     * part such as "17:x" makes Short.parseShort throw NumberFormatException, itself an
     * IllegalArgumentException, without the context prefix.
     */
    public static DHCPv6Option checkAndCreateDHCPv6Option(String option,
            String errMessageContext) throws IllegalArgumentException {
        if (option == null)
            throw new IllegalArgumentException('(' + errMessageContext
                    + ") Option cannot be null");

        // search for colon if exists if not exists is not vendor option
        // otherwise of specific vendor specific sub option
        int colonPos = option.indexOf(":");

        if (colonPos < 0) {
            try {
                short opt = Short.parseShort(option);

                if (opt < 0)
                    throw new IllegalArgumentException('(' + errMessageContext
                            + ") Option cannot be negative");

                if (opt != 37) {
                    throw new IllegalArgumentException('(' + errMessageContext
                            + ") is not accepted."
                            + " Subscriber ID should be REMOTE_ID(37) or Vendor specific 17:xx");
                }

                return new DHCPv6Option(opt);
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException('(' + errMessageContext
                        + ") Invalid option defenition: " + option);
            }
        } else {
            short opt = Short.parseShort(option.substring(0, colonPos));
            short subopt = Short.parseShort(option.substring(colonPos + 1));

            if (opt < 0)
                throw new IllegalArgumentException('(' + errMessageContext
                        + ") Option cannot be negative");

            if (opt != 17)
                throw new IllegalArgumentException('(' + errMessageContext
                        + ") Vendor specific option can be only 17");
            else
                return new DHCPv6Option(opt, subopt);
        }
    }

}
