/*
 * Decodes BER-encoded ASN.1 messages from one input stream: the constructor wraps the stream in a
 * decode buffer, and each synchronized decode call fills the given message from it.
 */
package com.lorsaza.management.framework.rpc;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.io.InputStream;

class BERDecoder implements WireToAsnDecoder
{
    Asn1BerDecodeBuffer buf;
    BERDecoder(InputStream in)
    {
        buf = new Asn1BerDecodeBuffer(in);
    }
    synchronized public void decode(Asn1Type mes) throws IOException, Asn1Exception
    {
        mes.decode(buf);
    }
}
