/*
 * Links a CLI script to a file on disk and moves its contents through a Formatter stream. On
 * export, a character count is written and then the raw text; on import, that count is read back
 * and exactly that many characters are copied into the file. The size field is shared by both
 * directions and holds whichever count was handled last.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.management.common.BufferedInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.Writer;

import org.apache.log4j.Category;

/**
 * The encapsulation class for CLI scripts.
 */
public class CLIScript implements Formattable, Serializable
{
    /**
     * Wraps a script file; the size written out is the character count of the file content.
     */
    private static Category logcat =
        Category.getInstance(CLIScript.class);

    final File scriptFile;
    /**
     * Starts as the file's byte length at construction; it is replaced by the parsed count on
     * import and by the character count on export.
     */
    long size;

    public CLIScript(File file)
    {
        scriptFile = file;
        size = scriptFile.length();
    }

    /**
     * Overwrites scriptFile, so the file must be writable; the size must come first in the stream,
     * because it says how many raw characters follow.
     */
    public void fromStream(BufferedReader in, Formatter formatter) throws ImportExportException
    {
        size = BasicObject.parseLongValue(in,formatter,"size");
        int bytesCount = 0;
        long scriptLength = size;
        Writer out = null;

        try {
            out = new OutputStreamWriter(new FileOutputStream(scriptFile));
        } catch (FileNotFoundException fnfe) {
            logcat.error("Error opening temp file ", fnfe);
            throw new ImportExportException("Failed to read CLI-Script from pqb");
        }

        try {
            // The comparison uses the counter before it is incremented, so the loop runs exactly
            // size times; for example, a size of 3 reads three characters, and reaching end of
            // stream earlier throws ImportExportException.
            while(bytesCount++ < scriptLength) {
                int c = in.read();
                if(c != -1)
                    out.write(c);
                else
                    throw new ImportExportException("Failed to read CLI-Script from pqb. " +
                                                "Configuration file is too short!");
            }

            // Closing flushes the writer; without it, the copied characters could stay buffered
            // and never reach the file.
            out.close();
        } catch (IOException e) {
            logcat.error("Error writing temp script file ");
            throw new ImportExportException("Failed to read CLI-Script from pqb");
        }

    }

    public File getFile() {
        return scriptFile;
    }

    /**
     * Opens a new stream on every call, and the caller is responsible for closing it.
     */
    public BufferedInputStream getContents() throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(getFile()));
    }

    /**
     * Reads the whole file into memory first, because the size header has to be written before the
     * body.
     */
    public void toStream(PrintStream out, Formatter f) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(scriptFile));
            StringBuffer body = new StringBuffer();
            int c;
            while((c=reader.read()) != -1)
                body.append((char) c);
            reader.close();
            size = body.length();
            BasicObject.formatValue(out,size, "size");
            out.print(body.toString());
        } catch (FileNotFoundException fnfe) {
            logcat.error("Failed to open script file ", fnfe);
            // A missing file is exported as size 0 with no body, which makes fromStream copy zero
            // characters.
            size = 0;
            BasicObject.formatValue(out,size, "size");
        } catch (IOException ioe) {
            logcat.error("Error reading script file ", ioe);
        }
    }

}
