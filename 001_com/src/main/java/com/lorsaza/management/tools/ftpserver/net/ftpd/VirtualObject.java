package com.lorsaza.management.tools.ftpserver.net.ftpd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

/**
  * A base class for virtual objects which may be manipulated by the
  * FTP server daemon.
  */

public class VirtualObject {

  /** Constructor has protected scope so it is only used by subclasses and this package */
  protected VirtualObject() { }

//---------------------------------------------------------------------------------
//--- Interface: LIST  ------------------------------------------------------------
//---------------------------------------------------------------------------------

  /** Returns true if this object is listable */
  public boolean canList() { return false; }

  /** List the contents of this object matching the given pattern.
    *
    * @param ps A stream to which the listing should be dumped
    * @param cmd The pattern to list
    * @param verbose Whether a long listing is wanted
    */
  public void list(PrintWriter ps, String cmd, boolean verbose) throws FTPDException {
    // Subclasses that report canList() true are expected to override this.
    throw new FTPDException("list: not implemented");
  }

//---------------------------------------------------------------------------------
//--- Interface: READING  ---------------------------------------------------------
//---------------------------------------------------------------------------------

  /** Returns true if this object is readable */
  public boolean canRead() { return false; }

  /** Writes the data of this object to the given stream, starting at the given offset.
    *
    * <p><tt>mode</tt> is the transfer mode.
    */
  public void read(OutputStream os, int mode, long skip) throws IOException, FTPDException { }

//---------------------------------------------------------------------------------
//--- Interface: WRITING  ---------------------------------------------------------
//---------------------------------------------------------------------------------

  /** Return true if this object can be written to */
  public boolean canWrite() { return false; }

  /** Write data to this file object.
    *
    * <p><tt>mode</tt> is the transfer mode.
    */
  public void write(InputStream os, int mode, long skip) throws IOException, FTPDException { }

//---------------------------------------------------------------------------------
//--- Interface: INFORMATION ------------------------------------------------------
//---------------------------------------------------------------------------------

  /** Returns size of this object in bytes */
  public long size() throws FTPDException { return 0; }

  /** Returns the time at which this object was last modified.
    *
    * @returns The number of milliseconds which have elapsed since the epoch.
    */
  public long lastModified() throws FTPDException { return System.currentTimeMillis(); }

  /** Returns the Internet Media Type of this object.
    */
  public String getMimeType() { return "unknown/unknown"; }

  /** Returns a Reader object from which annotations may be read.
    *
    * @returns null If this object may not be annotated
    */
  public Reader getAnnotationReader() { return null; }

//---------------------------------------------------------------------------------
//--- Interface: MODIFICATION -----------------------------------------------------
//---------------------------------------------------------------------------------

  /** Create a "directory" in the virtual file system for this object */
  public void mkdir() throws FTPDException { throw new FTPDException(getClass().getName() + ": mkdir not implemented"); }

  /** Delete this "file" in the virtual file system */
  public void delete() throws FTPDException { throw new FTPDException(getClass().getName() + ": delete not implemented"); }

  /** Rename this object to dest */
  public void renameTo(VirtualObject dest) throws FTPDException { throw new FTPDException(getClass().getName() + ": rename not implemented"); }

//---------------------------------------------------------------------------------
//--- Uncategorized  --------------------------------------------------------------
//---------------------------------------------------------------------------------

  static String uniformMonth[] = {
    "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
  };

  /** Format a string representing this object in the style of the <b>/bin/ls</b>
    * command.
    *
    * <p>The date may be a <code>Date</code> or a <code>Long</code>; if it is
    * anything else, the current date is used.
    */
  public static String formatLsString(boolean isDirectory, String rw,
                                      String owner, Object rawDate, long sz, String name) {
    // The owner is right-aligned in a 20-column field and the size in a 14-column field; longer
    // values are not truncated, so the columns shift instead.
    StringBuffer sbuf = new StringBuffer();

    if (owner == null) owner = "unknown";
    int padding = 20 - owner.length();
    for (int i=0; i < padding; i++) sbuf.append(' ');
    sbuf.append(owner);

    StringBuffer sbuf2 = new StringBuffer();
    String szs = Long.toString(sz);

    padding = 14 - szs.length();
    for (int i=0; i < padding; i++) sbuf2.append(' ');
    sbuf2.append(szs);

    Calendar cal = Calendar.getInstance();

    // Day, hour and minute are zero-padded to two digits without grouping, e.g. 5 becomes "05".
    NumberFormat nf2 = NumberFormat.getInstance();
    nf2.setGroupingUsed(false);
    nf2.setMinimumIntegerDigits(2);

    Date date;

    // Anything other than a Date or Long, including null, falls back to the current time.
    if (rawDate instanceof Date) date = (Date)rawDate;
    else {
      if (rawDate instanceof Long) date = new Date(((Long)rawDate).longValue());
      else date = new Date();
    }

    cal.setTime(date);

    String ds;
    // Entries older than 330 days show the year in place of the time, as ls does for old files;
    // the long literal keeps 330 * 24 * 3600 * 1000 from overflowing int.
    if (System.currentTimeMillis() - date.getTime() > 330 * 24 * 3600 * 1000l) {
      // Two spaces before the year keep the date field the same width as "HH:MM", e.g. "Mar 05
      // 2001" versus "Mar 05 14:07".
      ds = uniformMonth[cal.get(Calendar.MONTH)] + " " + nf2.format(cal.get(Calendar.DAY_OF_MONTH))
        + "  " + cal.get(Calendar.YEAR);
    } else {
      ds = uniformMonth[cal.get(Calendar.MONTH)] + " " + nf2.format(cal.get(Calendar.DAY_OF_MONTH))
        + " " + nf2.format(cal.get(Calendar.HOUR_OF_DAY)) + ":" + nf2.format(cal.get(Calendar.MINUTE));
    }

    // The same rw triple is repeated for owner, group and other, so "rw-" yields "-rw-rw-rw-"; the
    // link count is fixed at 3 for directories and 1 for files.
    String res = (isDirectory ? "d" : "-") + rw + rw + rw + "  " + (isDirectory ? "3 " : "1 ") +
      sbuf + " " + sbuf2 + " " + ds + " " + name;

    return res;
  }

  /** Guesses the content type from the file name's extension.
    */
  public static String getMimeType(String path) {
    // Matching is case-insensitive, so "A.GIF" and "a.gif" map alike.
    path = path.toLowerCase();

    if (path.endsWith(".ps"))
      return "application/postscript";

    if (path.endsWith(".pcl"))
      return "application/x-pcl";

    if (path.endsWith(".tif") || path.endsWith(".tiff"))
      return "image/tiff";

    if (path.endsWith(".etx"))
      return "image/tiff";

    if (path.endsWith(".gif"))
      return "image/gif";

    if (path.endsWith(".jpg") || path.endsWith(".jpeg"))
      return "image/jpeg";

    if (path.endsWith(".htm") || path.endsWith(".html"))
      return "text/html";

    if (path.endsWith(".txt"))
      return "text/plain";

    // Any other extension is treated as binary, while a name with no dot at all counts as plain
    // text; a dot in a directory part also counts here.
    if (path.indexOf('.') >= 0)
      return "application/octet-stream";

    return "text/plain";
  }

//---------------------------------------------------------------------------------
};
