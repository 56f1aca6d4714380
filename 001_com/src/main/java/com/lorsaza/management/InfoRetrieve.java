/*
 * Writes a diagnostic report as preformatted HTML text. main targets test.html in the user's home
 * directory, and buildInformationFile writes a header and a timestamp, then calls printInformation
 * for the sorted system properties and the Web Start dump. The Web Start section is reached only
 * through reflection, so nothing here refers to javax.jnlp directly and a missing class shows up
 * as a caught exception printed into the report. extractVersion is a standalone helper that turns
 * a version keyword string into a short label of at most 29 characters.
 */
package com.lorsaza.management;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.HashUtilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class InfoRetrieve {

    public InfoRetrieve() {

    }


    public static void main(String[] args) {
        
        // The report always goes to test.html under user.home, and its absolute path is printed
        // first so it can be found afterwards.
        File f = new File(System.getProperty("user.home"), "test.html");
        System.out.println("Retrieve info into: " +f.getAbsoluteFile() );
        
        try {
            InfoRetrieve me = new InfoRetrieve();
            me.buildInformationFile(f.getAbsoluteFile().toString());
        } catch(Throwable e) {
            System.out.println(Exceptions.getExceptionDumpString(e,false));
        }
        
    }

    /**
     * builds the information into the target file
     * @param filename
     */
    public void buildInformationFile(String filename)
    throws FileNotFoundException, IOException {
        // A null name fails fast with its own message, before any file is opened.
        if(filename == null) {
            throw new NullPointerException("no filename specified");
        }

        OutputStream stream = null;
        try {
            stream = new BufferedOutputStream(new FileOutputStream(filename));
            // Auto-flush pushes every println through the buffered stream to the file. This
            // matters because only the byte stream is closed later, never this writer.
            PrintWriter out = new PrintWriter(stream, /*autoFlush=*/true);
            out.println("<pre>");
            out.println("<b>Cisco Service Control - Information File</b>");
            DateFormat datetime = DateFormat.getDateTimeInstance();

            out.println(datetime.format(new Date()));

            out.println("please provide this file to Cisco Systems TAC");
            out.println("");        

            printInformation(out,true); // call the generic separated methods
            // END OF LIST
            out.println("--- end of info file ---");
            out.println("</pre>");
        } finally {
            // A failure to close is printed rather than thrown, so it cannot replace an exception
            // already leaving the try block.
            if (stream != null) {
                try {stream.close();
                System.out.println("closed"); // stdout for debug
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }

    /**
     * Prints information.
     * Basically a big collection of calls
     *
     * @param out
     * @param verbose
     */
    public void printInformation(PrintWriter out, boolean verbose) {
        out.println("");
        // Sys Props
        out.println("<b>System Properties:");
        out.println("-------------------</b>");
        HashUtilities.printSorted(System.getProperties(), out,0 );

        // Web start info
        out.println("");
        out.println("<b>Web Start Info:");
        out.println("-------------------</b>");
        dumpWebStartInfo(out);
    }

    /**
     * Strips the $ signs and the Revision:/Date: keywords from a version
     * keyword string and truncates the result to 29 characters.
     *
     * @param lsIn  version keyword string
     *
     * @return the formatted version
     */

    protected static String extractVersion(String lsIn)
    {
        // Example: "$Revision: 1.4 $" becomes "Revision: 1.4 " once the $ signs are dropped. The
        // keyword token "Revision:" is then skipped, leaving "1.4".
        final String REVISION = "Revision:";
        final String DATE = "Date:";
        final String SPACE = " ";
        final String NEWLINE = System.getProperty("line.separator");

        String lsOut = "";
        String lsFormatted = "";
        String lsTmp;
        // Concatenating the tokens split on "$" removes every $ sign and keeps the text between
        // them.
        StringTokenizer loStrTok = new StringTokenizer(lsIn,"$");

        while( loStrTok.hasMoreTokens()==true  ) // filter on $ sign
            lsOut += loStrTok.nextToken();

        loStrTok = new StringTokenizer(lsOut," ");
        lsOut = "";

        lsTmp=null;
        while( loStrTok.hasMoreTokens()==true )
        {
            lsTmp = loStrTok.nextToken();
            lsTmp = lsTmp.trim();
            // Only whole tokens equal to the keywords are dropped, so "Revision:1.4" with no space
            // is kept as a single token.
            if( true==lsTmp.equals(REVISION) || true==lsTmp.equals(DATE)) continue;
            if( lsTmp.equals(NEWLINE) ) break; // we reached newline, we finish the filter here
            lsOut += lsTmp + SPACE;
        }

        lsOut = lsOut.trim();

        // A string of 30 or more characters is cut to indices 0 to 28, which is 29 characters; a
        // shorter string is returned unchanged.
        if(lsOut.length()>=30) // keep at most 29 characters
            lsFormatted = lsOut.substring(0,29);
        else
            lsFormatted = lsOut;

        return lsFormatted;
    }

    protected void dumpWebStartInfo(PrintWriter out) {
        try {
            // If the class cannot be found, the catch below prints the failure into the report
            // instead of breaking it.
            Class c = Class.forName("javax.jnlp.ServiceManager");
            Method lookup = c.getMethod("lookup",new Class[]{String.class});

            // lookup is static, hence the null receiver. One try covers both lookups, so if the
            // first throws, the second service is never dumped.
            Object service = lookup.invoke(null,new Object[]{"javax.jnlp.BasicService"});
            dumpObjectAttributes(service,out);

            service = lookup.invoke(null,new Object[]{"javax.jnlp.ExtensionInstallerService"});
            dumpObjectAttributes(service,out);

        } catch(Exception e) {
            out.println("WebStart attribute dumper failed: " + e);
            out.println(Exceptions.getExceptionDumpString(e,true));
        }
    }

    protected void dumpObjectAttributes(Object o, PrintWriter out) {
        try {
            Method[] methods = o.getClass().getMethods();

            out.println("Dumping attributes of " + o.getClass());
            out.println("");
            for(int i = 0 ; i < methods.length ; i++) {
                Method m = methods[i];

                // getMethods also returns inherited public methods, so getClass from Object is
                // listed alongside the service's own no-argument getters and is-methods.
                if((m.getName().startsWith("get") || m.getName().startsWith("is")) && (m.getParameterTypes().length == 0)) {
                    try {
                        Object r = m.invoke(o,(Object[])null);
                        out.println(m.getName() + " = " + r);
                    } catch(Exception e) {
                        out.println(m.getName() + " : " + e);
                        out.println(Exceptions.getExceptionDumpString(e,true));
                    }
                }
            }
        } catch(Exception e) {
            // A null object reaches this catch through the getClass call, and the message then
            // prints "null" in place of a class name.
            out.println("Failed investigating " +
                (o == null ? ""+o : ""+o.getClass()) + " attributes : " + e);
            out.println(Exceptions.getExceptionDumpString(e,true));
        }
    }


    protected static void setInstallSuccess() {
    }

}
