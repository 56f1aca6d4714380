/*
 * Writes a TableData as comma-separated text: three '#' lines with the table name, version and
 * current date, then a row of encoded column names, then one line per data row. Each cell passes
 * through encode, which applies Properties value escaping (skipped for text matching the IPv6
 * pattern), doubles every double quote and wraps the cell in quotes when it holds a comma.
 * CSVParser.decode reverses these steps and skips the '#' lines as comments. The formatter wraps
 * the given stream once in the constructor and writes through it on every format call.
 */
package com.lorsaza.apps.engage.management;

import com.lorsaza.apps.engage.common.CSVParserException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;

import org.apache.log4j.Category;

/**
 * Formats a table in CSV format. To be used with a TableData.
 */

public class CSVFormatter
{

  /**
   * Working value of encode, overwritten on each call.
   */
  String result ;
    private static Category logcat
        = Category.getInstance(CSVFormatter.class);

    /**
     * Creates a new <code>CSVFormatter</code> instance.
     */
    public CSVFormatter(OutputStream out)
    {
        this.out = new PrintStream(out);
    }

    public void format(TableData table)
    {
        int maxCol = table.getColumnCount();
        int maxRow = table.getRowCount();
        out.println("#Table: " + table.getName());
        out.println("#Version: " + table.getVersion());
        // Date.toString form of the current time; CSVParser reads this line as a comment.
        out.println("#" + new Date());
        for (int col = 0; col < maxCol; col++)
        {
            out.print(encode(table.getColumnName(col)));
            // Commas go only between cells, never after the last one.
            if (col < maxCol - 1)
                out.print(",");
           
        }
        out.println();
        for (int row = 0; row < maxRow; row++)
        {
            for (int col = 0; col < maxCol; col++)
            {
                Object value = table.getValueAt(row, col);
                if (logcat.isDebugEnabled())
                    logcat.debug(table.getColumnName(col)
                                 + "=" + value);
                // String.valueOf turns a null cell into the text null.
                String encodedValue = encode(String.valueOf(value));
                out.print(encodedValue);
                if (col < maxCol - 1)
                    out.print(",");
              
            }
            out.println();
        }
    }

    /**
     * Encodes a value as a <code>Properties</code> value and quotes
     * it for CSV output. IPv6 addresses are written unescaped.
     *
     * @param s a <code>String</code> value
     * @return the encoded <code>String</code> value
     */
    private String encode(String s)
    {
        // Properties.store writes a date comment line and then key=escaped-value; the substring
        // keeps what follows key= and drops the trailing line separator. Example: the value a:b is
        // stored as key=a\:b, so the cell becomes a\:b.
        try
        {
            Properties p = new Properties();
            p.setProperty("key", s);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            p.store(baos, null); // throws IOException
            baos.close();
            String systemEOL = System.getProperty("line.separator");
            
            // IPv6 text is kept as given, because store would escape each ':' as '\:'; IPv4 and
            // other text take the escaped form.
            String type=getIpType(s.trim());
                
             if(type.equals("Ipv6")) result=s;
             else
             
            result = baos.toString().substring(
                baos.toString().indexOf("key=") + 4,
                baos.toString().length() - systemEOL.length());
            
           
            // A second quote is inserted before each quote and i skips past the pair, e.g. say
            // "hi" becomes say ""hi"".
            for (int i = 0; i < result.length(); i++)
                {
               
                if (result.charAt(i) == '\"')
                {   
                    result = result.substring(0,i)+"\"" + result.substring(i,result.length());// double the quote
                    i++;
               }
                
                }
            // Only cells containing a comma are quoted; a cell with just doubled quotes stays
            // bare, and CSVParser.decode still undoes the doubling.
            if (result.indexOf(',') >= 0){
            result = "\"" + result + "\"";
            }
            return result;
        }
        catch (IOException ioe)
        {
            // An IOException from the in-memory store is logged, and the raw input is returned
            // unencoded.
            logcat.error(ioe.getMessage(), ioe);
        }
        return s;
    }
    
    
     /**
      * Tests the IPv6 pattern before the IPv4 one and returns "Ipv6", "Ipv4" or "Invalid"; only
      * "Ipv6" changes what encode does.
      */
     public String getIpType(String str)
    {
        Matcher m1 = Utilities.VALID_IPV4_PATTERN_MASK.matcher(str);
        Matcher m2 = Utilities.VALID_IPV6_PATTERN_MASK.matcher(str);
       if (m2.matches()) return "Ipv6";
       if (m1.matches()) return "Ipv4";
      return "Invalid";
    }

    /**
     * Reads test1.csv from the working directory and writes it back to standard output; parse
     * errors are printed with their line number, while I/O errors propagate.
     */
    public static void main(String[] args) throws Exception
    {
        CSVParser parser = new CSVParser(new FileInputStream("test1.csv"));
        CSVFormatter formatter = new CSVFormatter(System.out);
        try
        {
            formatter.format(parser.parse());
        }
        catch (CSVParserException cpe)
        {
            System.err.println("error: " + cpe.getMessage() + " at line "
                               + cpe.getLineNumber());
        }

    }

    /**
     * Wraps the stream given to the constructor.
     */
    PrintStream out;

}// CSVFormatter
