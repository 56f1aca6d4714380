/*
 * Decodes ServerMessage objects from the peer's input, read through a stream that separates
 * documents at the "</ServerMessage>" end tag; each decode builds a fresh Xerces SAX reader with
 * external entity and DTD loading turned off and decodes through it.
 */
package com.lorsaza.management.framework.rpc;

import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Type;
import com.lorsaza.management.framework.rpc.protocol.ServerMessage;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

class XERDecoderClient implements WireToAsnDecoder {

    final static String vendorParserClass = "org.apache.xerces.parsers.SAXParser";
    XMLDocumentSeparatorInputStream xmlin;

    XERDecoderClient(InputStream in) {
        xmlin = new XMLDocumentSeparatorInputStream(in, "</ServerMessage>");
    }

    /**
     * Synchronized so concurrent callers cannot interleave on the shared separator stream; mes
     * must be a ServerMessage or the cast fails.
     */
    public synchronized void decode(Asn1Type mes) throws IOException, Asn1Exception, SAXException {
        XMLReader reader = XMLReaderFactory.createXMLReader(vendorParserClass);
        // messages come from the peer, so external entities and DTDs are not resolved
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        xmlin.release();
        ((ServerMessage) mes).decode(reader, xmlin);
    }
}
