/*
 * Encodes ASN.1 messages as BER and writes them to a stream, reusing one encode buffer that is
 * reset before each message so earlier bytes are not written again.
 */
package com.lorsaza.management.framework.rpc;

import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.io.OutputStream;

class BEREncoder implements AsnToWireEncoder
{
    Asn1BerEncodeBuffer buf = new Asn1BerEncodeBuffer();

    public void encode(Asn1Type mes, OutputStream out) throws IOException,
    														Asn1Exception
    {
        buf.reset();
        mes.encode(buf);
        buf.write(out);
    }
}
