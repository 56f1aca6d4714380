package com.lorsaza.management.framework.rpc;

import com.objsys.asn1j.runtime.Asn1Type;
import com.lorsaza.management.framework.rpc.protocol.KeepAlive;

/**
 * An object that provides keep alive messages.
 */
interface KeepAliveProvider {

    /**
     * Return the keep-alive ASN.1 data.
     * @param keepAlive a keep-alive ASN.1 object to be used
     * @return the given ASN.1 structure filled with keep alive data
     */
	Asn1Type createKeepAlive(KeepAlive keepAlive);
}
