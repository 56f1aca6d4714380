package com.lorsaza.management.smm.ssu;

import java.io.InputStream;

/**
 * The Excel CSV parser of the import: the served com.Ostermiller.util parser behind CSVParse.
 */
public class ExcelCSVParser extends com.Ostermiller.util.ExcelCSVParser implements CSVParse {

    public ExcelCSVParser(InputStream in) {
        super(in);
    }
}
