/*
 * Builds zip archives on top of ZipOutputStream. Every addToZip overload ends in the stream-based
 * one, which opens an entry, copies the input into it in 8 KB chunks, closes the entry and then
 * closes the input stream even on failure. The file-name constructor writes through a 32 KB
 * buffer. Callers must call close() to finish the archive.
 */
package com.lorsaza.management.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/** A base class for building zip files. */
public class ZipFileWriter extends ZipOutputStream
{
  	private static Logger logcat = Logger.getLogger(ZipFileWriter.class);

    public ZipFileWriter(OutputStream stream)
    {
		super(stream);
    }

    public ZipFileWriter(String zipFileName) 
    throws FileNotFoundException, IOException
    {
        // FileOutputStream creates or truncates the named file, and the buffer collects 32 KB
        // before each disk write.
        super(new BufferedOutputStream(new FileOutputStream(zipFileName), 32*1024));
    }

    public void addToZip(InputStream stream, String asZipEntryName) 
    throws IOException
    {
  		logcat.debug("addToZip("+asZipEntryName+") start");
    	// The caller's stream is owned from here on: the finally block closes it whether the copy
    	// succeeds or throws.
    	BufferedInputStream in = new BufferedInputStream(stream, 32*1024);
    	try
    	{
    	    ZipEntry ze = new ZipEntry(asZipEntryName);
    	    // putNextEntry closes any entry still open, and ZipOutputStream rejects a name already
    	    // used in this archive with a ZipException.
    	    this.putNextEntry(ze);
    	    byte buf[] = new byte[8192];
    	    int c = 0;
    	    // read returns -1 only at end of input, so the loop writes every chunk of c bytes, 1
    	    // to 8192, into the current entry.
    	    while( (c = in.read(buf, 0, buf.length)) >= 0 )
    	    {
    	    	write(buf, 0, c);
    	    }
    	    this.closeEntry();
  		    logcat.debug("addToZip("+asZipEntryName+") finished");
    	}
    	finally
    	{
    		in.close();
    	}
    }

    public void addToZip(InputStream[] streams, String[] filenames) 
    throws IOException
    {
    	// Streams and names are paired by index, so filenames must be at least as long as streams;
    	// entries added before a failure stay in the archive.
    	for(int i=0; i<streams.length; i++)
    		addToZip(streams[i], filenames[i]);
    }

    public void addToZip(String[] filenames) 
    throws FileNotFoundException, IOException
    {
    	for(int i=0; i<filenames.length; i++)
    		addToZip(filenames[i]);
    }

    public void addToZip(String filename) 
    throws FileNotFoundException, IOException
    {
    	// The path as given becomes the entry name, so "dir/a.txt" is stored under that path.
    	addToZip(filename, filename);
    }

    public void addToZip(String filename, String asZipEntryName) 
    throws FileNotFoundException, IOException
    {
    	InputStream in = new FileInputStream(filename);
    	addToZip(in, asZipEntryName);
    }

    /**
     * Closing writes the archive's central directory and closes the underlying stream; without it
     * the zip cannot be read.
     */
    public void close() throws IOException
    {
    	super.close();
    }
}
