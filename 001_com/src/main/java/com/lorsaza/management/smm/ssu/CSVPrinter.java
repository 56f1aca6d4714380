package com.lorsaza.management.smm.ssu;

import java.io.OutputStream;

/**
 * The classic CSV printer of the export: the served com.Ostermiller.util printer behind CSVPrint.
 */
public class CSVPrinter extends com.Ostermiller.util.CSVPrinter implements CSVPrint {

    public CSVPrinter(OutputStream out) {
        // Quoting and line ends are those of the com.Ostermiller.util superclass.
        super(out);
    }
}
