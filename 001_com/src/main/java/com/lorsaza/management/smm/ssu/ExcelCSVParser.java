package com.lorsaza.management.smm.ssu;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Excel CSV parser of the import: the served com.Ostermiller.util parser behind CSVParse.
 * As a ProgressProvider it tells the size of its input and how much of it was read.
 */
public class ExcelCSVParser extends com.Ostermiller.util.ExcelCSVParser implements CSVParse, ProgressProvider {

    private final ByteCountingInputStream counted;
    private final long size;

    public ExcelCSVParser(InputStream in) throws IOException {
        // The size is available() before any read; it is exact for files, possibly smaller for
        // other streams.
        this(new ByteCountingInputStream(in), in.available());
    }

    private ExcelCSVParser(ByteCountingInputStream counted, long size) {
        // Reads go through the counting stream, so getProgress follows them.
        super(counted);
        this.counted = counted;
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public long getProgress() {
        return counted.getConsumedBytesCount();
    }
}
