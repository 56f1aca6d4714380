// Stand-in (com.objsys.asn1j.runtime): what the XER encoders of the types write to.
package com.objsys.asn1j.runtime;

import java.io.IOException;

public interface Asn1XerEncoder {
    void encodeStartElement(String elemName) throws IOException;

    void encodeEndElement(String elemName) throws IOException;

    /** An empty element: <elemName/>. */
    void encodeEmptyElement(String elemName) throws IOException;

    /** A value written as an empty element inside the element: <elemName><value/></elemName>. */
    void encodeNamedValue(String value, String elemName) throws IOException;

    /** A text value: <elemName>text</elemName>, the text escaped. */
    void encodeValue(String text, String elemName) throws IOException;

    void incrLevel();

    void decrLevel();
}
