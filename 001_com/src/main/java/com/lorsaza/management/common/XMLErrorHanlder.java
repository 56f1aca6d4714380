package com.lorsaza.management.common;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Every severity is escalated to an exception, so the document must be fully valid with no
 * warnings.
 */
public class XMLErrorHanlder implements ErrorHandler {
    /**
     * Rethrowing the parser's own exception keeps its line and column for the caller.
     */
    public void warning(SAXParseException excp) throws SAXException {
        throw excp;
    }

    public void error(SAXParseException excp) throws SAXException {
        throw excp;
    }

    public void fatalError(SAXParseException excp) throws SAXException {
        throw excp;
    }
}
