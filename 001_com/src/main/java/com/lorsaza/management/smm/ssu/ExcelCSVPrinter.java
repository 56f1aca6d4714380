package com.lorsaza.management.smm.ssu;

import java.io.OutputStream;

/**
 * The Excel CSV printer of the export: the served com.Ostermiller.util printer behind CSVPrint.
 */
public class ExcelCSVPrinter extends com.Ostermiller.util.ExcelCSVPrinter implements CSVPrint {

    public ExcelCSVPrinter(OutputStream out) {
        // Quoting and line ends are those of the com.Ostermiller.util superclass.
        super(out);
    }
}
