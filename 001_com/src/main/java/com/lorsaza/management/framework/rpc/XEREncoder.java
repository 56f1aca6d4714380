/*
 * Writes an ASN.1 message to a stream as one complete XER document, reusing a single encode
 * buffer.
 */
package com.lorsaza.management.framework.rpc;

import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1XerEncodeBuffer;

import java.io.IOException;
import java.io.OutputStream;

class XEREncoder implements AsnToWireEncoder {

    Asn1XerEncodeBuffer buf;

    XEREncoder() {
        buf = new Asn1XerEncodeBuffer();
    }


    public void encode(Asn1Type mes, OutputStream out) throws IOException, Asn1Exception {
        // Reset first so bytes from the previous message are not written again.
        buf.reset();
        buf.encodeStartDocument();
        mes.encode(buf);
        buf.encodeEndDocument();
        buf.write(out);
    }
}
