/*
 * Writes Formattable objects as nested XML-style tags and reads them back from a BufferedReader
 * that must support mark and reset. format and parse wrap each object's toStream or fromStream,
 * which call back into formatValue, parseValue and nested format or parse; the level counter lets
 * only the outermost call write or read the pqb format header. The format id read from that header
 * is kept in properties and mirrored to a system property. tagNameStack holds the names of open
 * elements, innermost first.
 */
package com.lorsaza.apps.engage.common;

import com.lorsaza.management.common.Properties;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Category;

/**
 * Writes and parses Formattable objects as nested XML tags, preceded by a pqb format header.
 */
public class XMLFormatter implements Formatter {
  private static final Category logcat = Category.getInstance(XMLFormatter.class);

  public final static String PQB_FORMAT_KEY = "pqb.format";
  /**
   * As a float the id concatenates to "420000.0", so the header written is <?pqb
   * format="420000.0"?> and the system property below holds that same text.
   */
  private static final float CURRENT_PQB_FORMAT_ID = 420000L;

  static {
    System.setProperty("com.lorsaza.engage.current.pqb.format", CURRENT_PQB_FORMAT_ID + "");
  }

  private final static String headerPattern = "<?pqb format=\"{0}\"";

  /**
   * Depth of nested format or parse calls on this instance; only depth 0 handles the header. init
   * resets it but not tagNameStack.
   */
  private int level = 0;
  private Properties properties = new Properties();
  private LinkedList tagNameStack = new LinkedList();

  private static final char TAG_OPEN_CHAR = '<';
  private static final char TAG_CLOSING_CHAR = '>';
  private static final char SLASH = '/';

  public XMLFormatter() {
  }

  public void clearProperties() {
    properties.clear();
  }

  /**
   * Takes toConsume.length() chars in one read and needs an exact match; a shorter read, -1 at end
   * of stream or any differing char raises ImportExportException.
   */
  public void consumeString(BufferedReader in, String toConsume) throws ImportExportException {
    int len = toConsume.length();
    char[] cbuf = new char[len];
    int actualLen;

    try {
      actualLen = in.read(cbuf, 0, len);
    } catch (java.io.IOException e) {
      logcat.error(e.getMessage(), e);
      throw new ImportExportException("IO error: " + e.getMessage());
    }

    if (actualLen != len) {
      throw new ImportExportException(len + " chars expected, found " + actualLen);
    }

    String actualString = new String(cbuf, 0, actualLen);

    if (!toConsume.equals(actualString)) {
      throw new ImportExportException("'" + toConsume + "' expected, found '" + actualString + "'");
    }
  }

  /**
   * Keeps name on top of tagNameStack while toStream runs so nested calls see their ancestors; a
   * top-level call first writes the header, giving <?pqb format="420000.0"?>, a newline, then
   * <name>content</name>.
   */
  public void format(PrintStream out, Formattable t, String name) {

    if (level == 0) {
      printHeader(out);
    }

    level++;
    tagNameStack.addFirst(name);

    // start
    out.println();
    String openTag = TAG_OPEN_CHAR + name + TAG_CLOSING_CHAR;
    out.print(openTag);
    t.toStream(out, this);

    // end
    tagNameStack.removeFirst();
    String closeTag = "</" + name + TAG_CLOSING_CHAR;
    out.print(closeTag);

    level--;
  }

  public void formatValue(PrintStream out, Object value) {
    out.print(escape(value.toString()));
  }

  public float getPqbFormat() {
    return Float.parseFloat(getProperty(PQB_FORMAT_KEY));
  }

  public String getProperty(String key) {
    return properties.getProperty(key);
  }

  public void init() {
    level = 0;
  }

  /**
   * After optional whitespace the exact <name> must come next, fromStream reads the content, then
   * the exact </name> must follow; on a mismatch the exception is thrown before level and
   * tagNameStack are restored.
   */
  public void parse(BufferedReader in, Formattable t, String name) throws ImportExportException {
    if (level == 0) {
      readHeader(in);
    }

    level++;
    tagNameStack.addFirst(name);

    // start
    readOpenningTag(in, name);
    t.fromStream(in, this);

    // end
    readClosingTag(in, name);

    tagNameStack.removeFirst();

    level--;

  }

  /**
   * Returns unescaped text up to the next '<', leaving that char unread: "a &amp; b</v>" gives "a
   * & b" with "</v>" still pending.
   */
  public String parseValue(BufferedReader in) throws ImportExportException {
    return readUntil(in, '<');
  }

  public void readChildSeparator(BufferedReader in) {
    // do nothing
  }

  /**
   * Skips an element without parsing it: each pass reads to the next '<', skips two chars and
   * reads a name up to '>', until that name equals tagName. For <a><b>1</b></a> and "a", the
   * passes read "" (after skipping "<b"), then "b", then "a".
   */
  public void readElement(BufferedReader in, String tagName) throws ImportExportException {

    try {
      readOpenningTag(in, tagName);

      String closingTagName;
      do {
        this.readUntil(in, TAG_OPEN_CHAR);
        in.skip(2);
        closingTagName = this.readUntil(in, TAG_CLOSING_CHAR);
        in.skip(1);
      } while (!tagName.equals(closingTagName.toString()));

    } catch (IOException ioe) {
      throw new ImportExportException(ioe);
    }
  }

  /**
   * Each value is also set as a system property named com.lorsaza.engage.lastseen. plus the key,
   * visible JVM-wide.
   */
  public synchronized Object setProperty(String key, String value) {

    if (logcat.isDebugEnabled()) {
      logcat.debug("setProperty key=" + key + "; value=" + value);
    }

    System.setProperty("com.lorsaza.engage.lastseen." + key, value);
    return properties.setProperty(key, value);

  }

  public void writeChildSeparator(PrintStream out) {
    // do nothing
  }

  private void printHeader(PrintStream out) {
    out.print(MessageFormat.format(headerPattern, new Object[] {CURRENT_PQB_FORMAT_ID + ""}));
    out.print("?>");
  }

  public static float getCurrentXMLFormatId() {
    return CURRENT_PQB_FORMAT_ID;
  }

  private void readClosingTag(BufferedReader in, String name) throws ImportExportException {
    consumeWhiteSpaces(in);

    // consume closing tag name and '>' char.
    StringBuffer buf = new StringBuffer(4);
    buf.append(TAG_OPEN_CHAR).append(SLASH).append(name).append(TAG_CLOSING_CHAR);
    this.consumeString(in, buf.toString());
  }

  /**
   * Reads up to 128 chars under a 512-char mark; if they start with "<?", headerPattern parses the
   * format and parsePosition ends just past its closing quote. For <?pqb format="420000.0"?> that
   * index is 23, so the reader is reset, skips 23 chars and, as 420000.0 is at least 360001,
   * consumes "?" before ">". Without "<?" the format is "0" and the reader goes back to the start.
   */
  private void readHeader(BufferedReader in) throws ImportExportException {
    try {
      in.mark(512);

      char[] buf = new char[128];
      int len = in.read(buf);
      if (len < 0) {
        throw new EOFException("while reading header");
      }

      String header = new String(buf);

      if (header.startsWith("<?")) {
        MessageFormat headerFormat = new MessageFormat(headerPattern);
        ParsePosition parsePosition = new ParsePosition(0);
        Object[] parsedObjects = headerFormat.parse(header, parsePosition);

        if (parsedObjects == null || parsedObjects.length == 0) {
          throw new ImportExportException("failed to parse header: " + header);
        }

        String pqbFormat = parsedObjects[0].toString();

        setProperty(PQB_FORMAT_KEY, pqbFormat);
        int actualHeaderLength = parsePosition.getIndex();
        in.reset();
        in.skip(actualHeaderLength);

        if (this.getPqbFormat() >= 360001L) {
          consumeString(in, "?");
        }

        consumeString(in, ">");
      } else {

        // no header: assume format 0
        setProperty(PQB_FORMAT_KEY, "0");
        in.reset();
      }

      logcat.info("PQB Format: " + getProperty(PQB_FORMAT_KEY));

    } catch (java.io.IOException e) {
      logcat.error(e.getMessage(), e);
      throw new ImportExportException(e.getMessage());
    }

  }

  private void readOpenningTag(BufferedReader in, String name) throws ImportExportException {
    consumeWhiteSpaces(in);

    // consume opening tag name and '<' char.
    consumeString(in, TAG_OPEN_CHAR + name + TAG_CLOSING_CHAR);
  }

  /**
   * Marks before every read, so reset returns to the first char that is not CR, LF, space or tab.
   */
  private void consumeWhiteSpaces(BufferedReader in) throws ImportExportException {
    try {
      int c;
      do {
        in.mark(1);
      } while ((c = in.read()) == '\r' || c == '\n' || c == ' ' || c == '\t');

      in.reset();
    } catch (IOException e) {
      throw new ImportExportException(e);
    }
  }

  /**
   * Reads 8-char chunks, marking each, until charUntil appears, then resets to that chunk and
   * skips to charUntil, leaving it unread. With "abcdefghij<x>" left, chunk one adds "abcdefgh",
   * chunk two finds '<' at index 2 and adds "ij", giving "abcdefghij". End of stream first throws.
   */
  public String readUntil(BufferedReader in, int charUntil) throws ImportExportException {
    int bufSize = 8; // TODO figure out what is the best value
    StringBuffer stringBuffer = new StringBuffer(bufSize);
    char[] cbuf = new char[bufSize];
    int lenthRead = -1;
    int indexOfCharUntil = -1;
    boolean charUntilNotFound = true; // charUntil wasn't found within the current cbuf

    try {
      do {
        in.mark(bufSize);
        lenthRead = in.read(cbuf);
        if (lenthRead < 0) {
          throw new ImportExportException("unexpected end of file, while looking for '"
            + (char)charUntil + "', buffer=" + stringBuffer.toString());
        }
        indexOfCharUntil = indexOfChar(cbuf, charUntil);
        charUntilNotFound = indexOfCharUntil < 0;
        stringBuffer.append(cbuf, 0, charUntilNotFound ? lenthRead : indexOfCharUntil);

      } while (charUntilNotFound);

      in.reset();
      in.skip(indexOfCharUntil);
    } catch (IOException e) {
      logcat.error(e.getMessage(), e);
      throw new ImportExportException("IO error: " + e.getMessage());
    }

    return unescape(stringBuffer.toString());
  }

  private int indexOfChar(char[] cbuf, int charUntil) {
    for (int chrIdx = 0; chrIdx < cbuf.length; chrIdx++) {
      if (cbuf[chrIdx] == charUntil) {
        return chrIdx;
      }
    }
    return -1;
  }

  public List getTagNameStack() {
    return Collections.unmodifiableList(tagNameStack);
  }
  
  /**
   * Streams one element from where reader stands and returns -1 once depth is 0 right after a '>'.
   * A char after '<' adds a level, or drops one if it is '/'; '>' after '/' drops one, so <b/>
   * nets zero. For <a><b/></a>x depth goes 1, 2, 1, 0 and 'x' stays unread. Chars from 0x80 up go
   * out as UTF-8 bytes via pending, with a high surrogate joined to its low one.
   */
  public InputStream createXMLSubSectionInputStream(final BufferedReader reader) {
    InputStream inStream = new InputStream() {
      int prev = -1;
      int level = 0;
      byte[] pending = null;
      int pendingPos = 0;

      public int read() throws IOException {
        if (pending != null && pendingPos < pending.length) {
          return pending[pendingPos++] & 0xFF;
        }
        // check closing tag
        if (level == 0 && prev == '>') {
          return -1;
        }
        
        int c = reader.read();

        switch(prev) {
        case '<':
          level += c == '/' ? -1 : 1;
          break;
          
        case '/':
          level += c == '>' ? -1 : 0;
          break;
        }

        prev = c;
        if (c < 0x80) {
          return c;
        }
        char[] chars = Character.isHighSurrogate((char) c)
          ? new char[] {(char) c, (char) reader.read()} : new char[] {(char) c};
        pending = new String(chars).getBytes("UTF-8");
        pendingPos = 1;
        return pending[0] & 0xFF;
      }
    };

    return inStream;
  }
  
  public static String escape(String s) {
    return StringEscapeUtils.escapeXml(s);
  }
  
  public static String unescape(String s) {
    return StringEscapeUtils.unescapeXml(s);
  }
}
