package com.lorsaza.management.smm.ssu;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The classic CSV parser of the import: the served com.Ostermiller.util parser behind CSVParse.
 * As a ProgressProvider it tells the size of its input and how much of it was read.
 */
public class CSVParser extends com.Ostermiller.util.CSVParser implements CSVParse, ProgressProvider {

    private final ByteCountingInputStream counted;
    private final long size;

    public CSVParser(InputStream in) throws IOException {
        // The size is taken from available() before any read; it is the file length for a file,
        // but other streams may report less.
        this(new ByteCountingInputStream(in), in.available());
    }

    /**
     * Parses the named file.
     */
    public CSVParser(String fileName) throws IOException {
        this(new FileInputStream(fileName));
    }

    private CSVParser(ByteCountingInputStream counted, long size) {
        // The parser reads through the counting stream, so getProgress counts every byte pulled
        // in.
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
