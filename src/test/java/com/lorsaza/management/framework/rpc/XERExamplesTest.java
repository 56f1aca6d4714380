package com.lorsaza.management.framework.rpc;

import static org.junit.Assert.assertEquals;

import com.lorsaza.management.framework.rpc.protocol.ClientMessage;
import com.lorsaza.management.framework.rpc.protocol.GetNotifications_typeFilter;
import com.lorsaza.management.framework.rpc.protocol.ServerMessage;
import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1XerEncodeBuffer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.xml.sax.helpers.XMLReaderFactory;

public class XERExamplesTest {

    /** The examples file holds eight messages; each reads back (XER) to the same message, and goes through BER unchanged. */
    @Test
    public void examplesDecodeBackToTheSameMessages() throws Exception {
        File out = File.createTempFile("xer", ".txt");
        try {
            XERExamples.main(new String[] {out.getPath()});
            String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
            List<String> docs = new ArrayList<String>();
            // Messages are separated by a line of 16 dashes, two spaces, a title, a space and 15
            // dashes. The blank text before the first separator is skipped.
            for (String part : text.split("-{16}  [^\n]* -{15}\n"))
                if (part.trim().length() > 0)
                    docs.add(part);
            assertEquals(8, docs.size());
            for (int i = 0; i < docs.size(); i++) {
                // The first seven examples are server messages and the last is a client message,
                // so reordering the examples file breaks this.
                Asn1Type decoded = i < 7 ? new ServerMessage() : new ClientMessage();
                decoded.decode(XMLReaderFactory.createXMLReader(XERDecoderClient.vendorParserClass),
                        new ByteArrayInputStream(docs.get(i).getBytes(StandardCharsets.UTF_8)));
                // Re-encoding must reproduce the example text exactly, including the document
                // start that xer writes.
                assertEquals(docs.get(i), xer(decoded));

                Asn1BerEncodeBuffer ber = new Asn1BerEncodeBuffer();
                decoded.encode(ber);
                Asn1Type again = i < 7 ? new ServerMessage() : new ClientMessage();
                // The decoded message goes through BER and back, and must still give the same XER
                // text.
                again.decode(new Asn1BerDecodeBuffer(ber.getMsgCopy()));
                assertEquals(docs.get(i), xer(again));
            }
        } finally {
            out.delete();
        }
    }

    /** An indented type filter reads back its types without the whitespace between the tags. */
    @Test
    public void indentedTypeFilterDecodesPlainTypes() throws Exception {
        String doc = "<SEQUENCE_OF>\n  <UTF8String>jmx.attribute.change</UTF8String>\n</SEQUENCE_OF>";
        GetNotifications_typeFilter filter = new GetNotifications_typeFilter();
        filter.decode(XMLReaderFactory.createXMLReader(XERDecoderClient.vendorParserClass),
                new ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8)));
        // Whitespace-only text between the tags must not become an element or part of the value.
        assertEquals("jmx.attribute.change", filter.elements[0].value);
    }

    private static String xer(Asn1Type mes) throws Exception {
        Asn1XerEncodeBuffer buf = new Asn1XerEncodeBuffer();
        buf.encodeStartDocument();
        mes.encode(buf);
        buf.encodeEndDocument();
        return buf.toString();
    }
}
