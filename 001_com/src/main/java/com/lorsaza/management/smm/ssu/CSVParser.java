package com.lorsaza.management.smm.ssu;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The classic CSV parser of the import: the served com.Ostermiller.util parser behind CSVParse.
 */
public class CSVParser extends com.Ostermiller.util.CSVParser implements CSVParse {

    public CSVParser(InputStream in) {
        super(in);
    }

    /**
     * Parses the named file.
     */
    public CSVParser(String fileName) throws IOException {
        super(new FileInputStream(fileName));
    }
}
