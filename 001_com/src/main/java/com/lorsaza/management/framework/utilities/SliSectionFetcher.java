package com.lorsaza.management.framework.utilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Reads a list of sections user request from a SLI file.
 */

public class SliSectionFetcher {
  public static final int PLATFORM_1000 = 0;
  public static final int PLATFORM_100 = 1;
  protected static final int MAX_BYTES = Integer.MAX_VALUE; // 2GB max

  private int currentSliStreamPos = 0; // used to track current reader position

  BufferedInputStream sliStream;
  SliHeader header;
  boolean zipResults = false;

  /**
   * Creates a SLI Section Fetcher on the SLI picked out of the <code>InputStream</code>
   * @param in the <code>InputStream</code>
   */
  public SliSectionFetcher(InputStream in) throws IOException {
    sliStream = new BufferedInputStream(in);
    header = new SliHeader(sliStream);
    // The header has already consumed its bytes, so absolute offsets are measured from the start
    // of the stream by adding this count.
    currentSliStreamPos = header.readBytes;
  }

  /**
   * <code>zipResults</code> commands the returned list of sections to be
   * zipped.
   */
  public void zipResult() {
  	zipResults = true;
  }

  /**
   * Creates a SLI Section Fetcher on SLI picked out of the file specified by <code>filename</code>.
   * @param filename the name of the SLI file
   */
  public SliSectionFetcher(String filename) throws IOException {
    this(new FileInputStream(filename));
  }

  /**
   * Closes the SLI file.
   */
  public void close() throws IOException {
    if (sliStream != null) {
      sliStream.close();
      sliStream = null;
    }
  }

  /**
   * Returns the platform type.
   * @return either PLATFORM_1000 or PLATFORM_100
   */
  public int getSliPlatform() throws IOException {
    // Expected to hold PLATFORM_1000 (0) or PLATFORM_100 (1), but the value is returned without
    // checking.
    return header.headerFields[12]; // this is PlatformType
  }

   /**
   * Gets the node memory.
   * @return the node memory
   */
  public byte[] getNodesMemory() throws IOException {
    return getBytesFromSliStream(header.getNodesMemoryStartOffset(), header.headerFields[8]);
  }

  /**
   * Gets the const memory.
   * @return the const memory
   */
  public byte[] getConstMemory() throws IOException {
    return getBytesFromSliStream(header.getConstMemoryStartOffset(), header.headerFields[9]);
  }

  /**
   * Gets the flow filter rules.
   * @return the flow filter rules
   */
  public byte[] getFlowFilterRules() throws IOException {
    return getBytesFromSliStream(header.getFlowFilterFulesStartOffset(), header.headerFields[13]);
  }

  /**
   * Gets the tunables binary table.
   * @return the tunables binary table
   */
  public byte[] getTunablesBinaryTable() throws IOException {
    return getBytesFromSliStream(header.getTunablesBinaryTableStartOffset(), header.headerFields[14]);
  }

  /**
   * Gets the tunables text configuration.
   * @return the tunables text configuration
   */
  public byte[] getTunablesTextConfiguration() throws IOException {
    return getBytesFromSliStream(header.getTunablesTextConfigurationStartOffset(), header.headerFields[15]);
  }

  /**
   * Gets the SLI info section.
   * @return the SLI info section
   */
  public byte[] getInfoSection() throws IOException {
    return getBytesFromSliStream(header.getInfoSectionStartOffset(), header.headerFields[16]);
  }

  public String[] getInfoSectionStrings() throws IOException {
    byte[] bytes = getInfoSection();
    if (bytes == null) {
      return null;
    }
    DataInputStream data = new DataInputStream(new ByteArrayInputStream(bytes));
    // Layout after the leading int: five int lengths, then the five strings back to back in that
    // order.
    data.readInt(); // skip the leading int
    int[] sizes = new int[5];
    int sum = 0;
    for (int i = 0; i < sizes.length; i++) {
      sizes[i] = data.readInt();
      // Lengths are swapped only when the header says the file has the opposite byte order.
      if(header.inverse) {
        sizes[i] = SliHeader.inverseInteger(sizes[i]);
      }
      sum += sizes[i];
    }
    String[] strings = new String[5];
    for (int i = 0; i < strings.length; i++) {
      if (sizes[i] != 0) {
        // A negative length or one longer than the remaining data means a corrupt section, so it
        // fails here rather than allocating or reading past the end.
        if (sizes[i] < 0 || sizes[i] > data.available()) {
          throw new IOException("Unexpected read error");
        }
        byte[] tmp = new byte[sizes[i]];
        if (data.read(tmp) != tmp.length) {
          throw new IOException("Unexpected read error");
        }
        strings[i] = new String(tmp);
      } else {
        strings[i] = "";
      }
    }
    return strings;
  }

  /**
   * <code>getBytesFromSliStream</code> seeks to the absolute offset of
   * <code>soffset</code> and reads <code>numBytes</code> bytes from
   * the SLI stream.
   *
   * @param soffset the absolute offset into the stream to read from.
   * @param numBytes the number of bytes to read.
   * @return a byte buffer containing the requested stream section or
   * null if it fails.
   * @throws IOException
   */
  protected byte[] getBytesFromSliStream(int soffset, int numBytes) throws IOException {
    return getBytesFromSliStream(soffset, numBytes, zipResults);
  }

  protected byte[] getBytesFromSliStream(int soffset, int numBytes, boolean zipped) throws IOException {
    // storage used to hold the stream section
    byte b[] = null;
    int off = 0;

    // do a quick return if there's no size
    if (numBytes <= 0 || soffset <= 0) {
      return null;
    }

    // check to see where the current read pointer is, and adjust
    if (soffset < currentSliStreamPos) {
      //
      // If you properly closed and re-opened the SliSectionfetcher object
      // then this wont happen.
      //
      throw new RuntimeException("SliSectionFetcher must be reinitialized before out-of-order read is performed");
    }

    // calculate the difference between where we are, and where we should skip to
    // then skip to it
    long offset = soffset - currentSliStreamPos;
    if(offset > 0) {
      long tmp;
      // skip may move fewer bytes than asked, so the loop adds each partial skip to the position
      // and retries only the remainder; a return of zero or less is treated as end of stream,
      // otherwise the loop would never end.
      while ((tmp = sliStream.skip(offset)) != offset) {
        if (tmp <= 0) {
          throw new IOException("Could not skip " + soffset + " bytes in sliStream (" +
                                offset + " bytes left).");
        }
        currentSliStreamPos += tmp;
        offset -= tmp;
      }
      // Reached once skip covers the whole remainder, so the position lands exactly on soffset.
      currentSliStreamPos += offset;
    }

    //
    // If the zipResults option was set in the Object, then zip the
    // result stream while fetching it.
    //
    int count = 0;
    if (!zipped) {
      // collect the section in chunks, so the buffer grows with the data actually read
      ByteArrayOutputStream bout = new ByteArrayOutputStream(Math.min(numBytes, 8192));
      byte[] buf = new byte[8192];

      // read the stream into the buffer
      while (off < numBytes) {
        // Each read asks for at most the bytes still missing, so the stream is never consumed past
        // the end of the section and later offsets stay correct.
        count = sliStream.read(buf, 0, Math.min(buf.length, numBytes - off));

        // A short stream fails here instead of returning a truncated section; a read of zero bytes
        // simply loops again.
        if (count < 0) {
          throw new IOException("Could not read " + numBytes + " bytes from sliStream.");
        }

        bout.write(buf, 0, count);
        off += count;
        currentSliStreamPos += count;
      }
      b = bout.toByteArray();
    } else {
      // I need a place to dump the zipped results.
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      ZipOutputStream zout = new ZipOutputStream(bout);

      // single entry holding the section data
      zout.putNextEntry(new ZipEntry("1"));

      // loop until the entire thing has been zipped
      b = new byte[1024];
      while (off != numBytes)
      {
        int count2;
        count = numBytes-off;
        // clamp the buffer size
        if (count > b.length) {
          count = b.length;
        }

        // read the packet stream
        if ((count2 = sliStream.read(b,0,count)) < 0) {
          throw new IOException("Could not read " + b.length + " bytes from sliStream.");
        }

        // update offsets
        off += count2;
        currentSliStreamPos += count2;

        // zip this packet
        zout.write(b, 0, count2);
      }

      // close the output stream
      zout.close();

      // remap the buffer so that upper layers
      // already understand it
      b = bout.toByteArray();
    }
    return b;
  }

}
