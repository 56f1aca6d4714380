/*
 * Contract for decoding wire input into a given ASN.1 message object in place.
 */
package com.lorsaza.management.framework.rpc;

import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Type;

import java.io.IOException;

import org.xml.sax.SAXException;

interface WireToAsnDecoder {

    void decode(Asn1Type mes) throws IOException, Asn1Exception, SAXException;
}
