/*
 * Pairs an IPDR field key with its key type string in public mutable fields, and toString prints
 * both.
 */
package com.lorsaza.management.leg.ipdr;

public class IPDRPolicyFields {
	


    public String toString() {
        return "IPDRField - key = " + key + ", keyType = " + keyType;
    }

    public String key = null;
    public String keyType = null;

    public IPDRPolicyFields(String key, String keyType) {
        this.key = key;
        this.keyType = keyType;
    }


}
