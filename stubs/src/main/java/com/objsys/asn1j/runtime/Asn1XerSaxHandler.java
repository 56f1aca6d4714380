// Stand-in (com.objsys.asn1j.runtime): base of the SAX handlers that decode XER. mLevel is the
// element nesting depth, mCurrState the state of the current component (1 opened, 2 text read,
// 3 done) and mCurrElemID the component being read.
package com.objsys.asn1j.runtime;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class Asn1XerSaxHandler extends DefaultHandler {
    protected int mLevel;
    protected int mCurrState;
    protected int mCurrElemID;
    private int mStartLevel;

    /** Starts a decode whose outer element is at the given level. */
    public void init(int level) {
        mLevel = level;
        mStartLevel = level;
        mCurrState = 0;
        mCurrElemID = 0;
    }

    /** True when every element this handler saw opened has been closed. */
    public boolean isComplete() {
        return mLevel == mStartLevel;
    }

    public void error(SAXParseException e) throws SAXException {
        throw e;
    }
}
