package com.lorsaza.management.framework.rpc;

import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes an ASN.1 message and writes the encoded bytes to the given
 * output stream
 */
interface AsnToWireEncoder
{
    /**
     * Implementations may reuse internal state between calls, so one encoder should not be shared
     * by threads encoding at the same time.
     */
    public void encode(Asn1Type mes, OutputStream out) throws IOException,
    								Asn1Exception;
}
