// Stand-in (com.objsys.asn1j.runtime): what every ASN.1 value can do.
package com.objsys.asn1j.runtime;

import java.io.PrintStream;

public interface Asn1TypeIF {
    void print(PrintStream out, String varName, int level);
}
