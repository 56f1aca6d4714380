package com.lorsaza.management.common;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * 
 * Returns information about the caller site.
 * The constructor deals with throwing and trapping internal exceptions
 * and hides them from the caller, leaving the data elements unset
 * in that case.
 * 
 * The format string is a string where parameter sequences are replaced with the following data:
 * 
 * <table>
 * <tr>
 * <td>
 *file-name
 * </td>
 * <td>
 *%f
 * </td>
 * </tr>
 * <tr>
 * <td>
 *line-number
 * </td>
 * <td>
 *%l
 * </td>
 * </tr>
 * <tr>
 * <td>
 *method-name
 * </td>
 * <td>
 *%m
 * </td>
 * </tr>
 * </table>
 *
 */
  
public class SourceInformation 
{
  /**
   * The name of the method at the traced stack frame.
   */   
  protected String method = null;
  
  /**
   * The name of the file at the traced stack frame.
   */ 
  protected String filename = null;
  /**
   * The line number at the traced stack frame.
   */ 
  protected int lineNumber = 0;

  /**
   * Retrieves the method-name, line-number and file-name from a trace-back
   * of the position in the source file.
   *
   * @param traceBackSteps The number of stack frames to skip.
   */
  public SourceInformation(int traceBackSteps)
  {
    Exception e;
    String line = "";

    try
    {
      // The exception is thrown and caught only to capture the current stack trace.
      throw new Exception();

    } catch (Exception e1)
    {
      e = e1;
    }
    
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    BufferedReader br = new BufferedReader(new StringReader(sw.toString()));

    try
    {
      // The first line of the printed trace is the exception header, not a frame.
      br.readLine();
    
      // Skips frames below the target; 0 reads this constructor's own frame.
      for (int i=0; i<traceBackSteps; i++)
      {
        br.readLine();
      }

      line = br.readLine();
      // Assumes a line like "\tat pkg.Cls.meth(File.java:12)"; the method name is taken between
      // the last space and "(".
      method = line.substring(line.lastIndexOf(" ")+1, line.indexOf("("));
      
      // Frames without ":" give no file or line, so filename stays null and lineNumber stays 0.
      if (line.indexOf(":")!=-1)
      {
        filename = line.substring(line.indexOf("(")+1, line.indexOf(":"));
        lineNumber = Integer.parseInt(line.substring(line.indexOf(":")+1, line.indexOf(")")));
      }
      else
      {
        // lineNumber and filename are not set, because there isn't any information available.
      }
    }
    catch (Exception e2)
    {
      // Frames not available.
    }
  }
  
  /**
   * @return The name of the method at the traced stack frame.
   */
  public String getMethod()
  {
    return method;
  }
  
  /**
   * @return The name of the file at the traced stack frame.
   */
  public String getFilename()
  {
    return filename;
  }

  /**
   * @return The line number at the traced stack frame.
   */
  public int getLineNumber()
  {
    return lineNumber;
  }

  static public final String JB_FORMAT="\tat %m(%f:%l)";
  static public final String VS_FORMAT="%f:%l \t%m";
  /**
   * Formats the source information. The first occurrence of each control
   * sequence is replaced with its data.
   *
   * @param format The format string contains a mixture of characters that will be put in the string argument and control sequences that will cause data to be retrieved. Refer to the class JavaDoc for the list of control sequences.
   * @return The formatted string.
   */
  public String toString(String format)
  {
    String result = format;

    result = replace(result,"%m", method);
    result = replace(result,"%f", filename);
    result = replace(result,"%l", lineNumber + "");

    return result;    
  }

  /**
   * Formats the source information as {filename}:{line-number} followed by the method name.
   *
   * @return The formatted string.
   */
  public String toString()
  {
    return toString("%f:%l \t%m");
  }


  private static String replace(String text, String find, String replace)
  {
    // Unset fields are rendered as empty text rather than "null".
    if (replace == null)
    {
      replace = "";
    }
    
    int beginIndex = text.indexOf(find);
    if (beginIndex < 0)
    {
      return text;
    }
    int endIndex = beginIndex + find.length();

    // Only the first occurrence is replaced, so "%m %m" keeps the second "%m" as it is.
    return text.substring(0, beginIndex) + replace + text.substring(endIndex);
  }
}
