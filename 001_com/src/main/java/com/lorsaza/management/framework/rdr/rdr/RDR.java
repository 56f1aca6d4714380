package com.lorsaza.management.framework.rdr.rdr;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 *  Storage for the various fields of the RDR.  This class was designed to allow
 *  setting and getting of individual fields with RDR data, but the
 *  encoded form is also stored.  Every time a field is set the
 *  encoded byte value of the RDR, including its length, is re-calculated.
 *
 */
public class RDR implements Serializable {
   /**
     * Serial version uid
     */
    private static final long serialVersionUID = 3463547117399971251L;

/**
    *  Type code for <INT8>
    */
   public static final int INT8_TYPE = 0x0B;
   /**
    *  Type code for <INT16>
    */
   public static final int INT16_TYPE = 0x0C;
   /**
    *  Type code for <INT32>
    */
   public static final int INT32_TYPE = 0x0D;
   /**
    *  Type code for <UINT8>
    */
   public static final int UINT8_TYPE = 0x0E;
   /**
    *  Type code for <UINT16>
    */
   public static final int UINT16_TYPE = 0x0F;
   /**
    *  Type code for <UINT32>
    */
   public static final int UINT32_TYPE = 0x10;
   /**
    *  Type code for <REAL>
    */
   public static final int REAL_TYPE = 0x15;
   /**
    *  Type code for <boolean> (uses a byte in the encoding)
    */
   public static final int BOOLEAN_TYPE = 0x1F;
   /**
    *  Type code for <DISP_STR>
    */
   public static final int DISP_STR_TYPE = 0x29;

/**
 * The length of the 'length' field of the RDR
 */   
public static final int LEN_LENGTH = 4;

/**
 * The length of the fixed header portion of the RDR
 */
public static final int HEADER_LENGTH = 14;
   /**
    *  The longest encoded RDR, in bytes, that this class can produce.
    */
   public static final int MAX_RDR_LENGTH = 4096;

   // Meta Values of an RDR
   /**
    *  The PPC number that this event was originated from
    */
   private byte ppcNum;

   /**
    *  The length of the RDR
    */
   private int len;

   /**
    *  Source IP address
    */
   private byte sourceIP;

   /**
    *  Destination IP address
    */
   private byte destIP;

   /**
    *  Source port that this event originated from
    */
   private short sourcePort;

   /**
    *  Destination port that this event originated from
    */
   private short destPort;

   /**
    *  FcID that this event originated from
    */
   private int fcID;

   /**
    *  The application profile id that this value originated from
    */
   private int tag;

   /**
    *  The report field of the RDR
    */
   private Vector report;

   // Ease of use values

   /**
    *  The encoded version of this RDR
    */
   private byte[] encodedRDR;

   /**
    *  The time that this RDR was encoded
    */
   private Date timeStamp;

   /**
    *  Constructor for the RDR object
    *
    *@param  p         ppc number
    *@param  s         source ip
    *@param  d         destination ip
    *@param  sp        source port
    *@param  dp        destination port
    *@param  fcID      FcID
    *@param  tag       application profile id
    *@param  report    The report information
    *@exception  Exception  generic
    */
   public RDR(byte p,
         byte s,
         byte d,
         short sp,
         short dp,
         long fcID,
         long tag,
         Vector report)
         throws Exception {
      // The fcID and tag are truncated to their low 32 bits; the getters return them unsigned.
      this.ppcNum = p;
      this.sourceIP = s;
      this.destIP = d;
      this.sourcePort = sp;
      this.destPort = dp;
      this.fcID = (int) fcID;
      this.tag = (int) tag;
      this.report = report;
      this.timeStamp = new Date();
      encodeRdr();
   }

   /**
    *  Constructor for an empty RDR object
    *
    *@exception  Exception generic
    */
   public RDR()
         throws Exception {
      // An empty report encodes to exactly 20 bytes with a length field of "0015".
      this((byte) 0x00, (byte) 0x00, (byte) 0x00, (short) 0x00, (short) 0x00, 0, 0, new Vector());
   }

   /**
    *  Method encodes this RDR into the final encoded format that the
    *  policy engine expects.
    *
    *@exception  Exception Thrown when an unsupported type is attempted to be
    *      encoded or when the encoding exceeds MAX_RDR_LENGTH.  Currently supports
    *      Byte, Short, Integer, Long, String, Boolean and Float
    */

   private void encodeRdr()
         throws Exception {
      // The buffer is fixed at MAX_RDR_LENGTH. Overflowing it raises
      // ArrayIndexOutOfBoundsException, which is turned into an Exception below. The number of
      // params does not catch a Vector larger than 255.
      byte[] data = new byte[MAX_RDR_LENGTH];
      data[0] = ppcNum;

      // The length is written as four ASCII digits.
      String tmpLength = String.valueOf(10000 + len);
      data[1] = (byte) tmpLength.charAt(1);
      data[2] = (byte) tmpLength.charAt(2);
      data[3] = (byte) tmpLength.charAt(3);
      data[4] = (byte) tmpLength.charAt(4);
      data[5] = sourceIP;
      data[6] = destIP;
      data[7] = (byte) (sourcePort >> 8);
      data[8] = (byte) sourcePort;
      data[9] = (byte) (destPort >> 8);
      data[10] = (byte) destPort;
      data[11] = (byte) (fcID >> 24);
      data[12] = (byte) (fcID >> 16);
      data[13] = (byte) (fcID >> 8);
      data[14] = (byte) fcID;
      data[15] = (byte) (tag >> 24);
      data[16] = (byte) (tag >> 16);
      data[17] = (byte) (tag >> 8);
      data[18] = (byte) tag;
      // The number of parameters is stored in a single byte.
      data[19] = (byte) report.size();
      int current_offset = 20;
      for (int i = 0; i < report.size(); i++) {
         try {
            Object curObj = report.elementAt(i);
            if (curObj instanceof Byte) {
               Byte curEntry = (Byte) curObj;
               int intLen = 1;
               data[current_offset++] = RDR.INT8_TYPE;
               data[current_offset++] = (byte) (intLen >> 24);
               data[current_offset++] = (byte) (intLen >> 16);
               data[current_offset++] = (byte) (intLen >> 8);
               data[current_offset++] = (byte) intLen;
               data[current_offset++] = curEntry.byteValue();
            }
            else if (curObj instanceof Short) {
               Short curEntry = (Short) curObj;
               short shortValue = curEntry.shortValue();
               int intLen = 2;
               data[current_offset++] = RDR.INT16_TYPE;
               data[current_offset++] = (byte) (intLen >> 24);
               data[current_offset++] = (byte) (intLen >> 16);
               data[current_offset++] = (byte) (intLen >> 8);
               data[current_offset++] = (byte) intLen;
               data[current_offset++] = (byte) (shortValue >> 8);
               data[current_offset++] = (byte) (shortValue);
            }
            else if (curObj instanceof Integer) {
               Integer curEntry = (Integer) curObj;
               int intValue = curEntry.intValue();
               int intLen = 4;
               data[current_offset++] = RDR.INT32_TYPE;
               data[current_offset++] = (byte) (intLen >> 24);
               data[current_offset++] = (byte) (intLen >> 16);
               data[current_offset++] = (byte) (intLen >> 8);
               data[current_offset++] = (byte) intLen;
               data[current_offset++] = (byte) (intValue >> 24);
               data[current_offset++] = (byte) (intValue >> 16);
               data[current_offset++] = (byte) (intValue >> 8);
               data[current_offset++] = (byte) (intValue);
            }
            else if (curObj instanceof Long) {
               // Long values are sent as UINT32 using only their low 32 bits.
               Long curEntry = (Long) curObj;
               int intValue = (int) curEntry.longValue();
               int intLen = 4;
               data[current_offset++] = RDR.UINT32_TYPE;
               data[current_offset++] = (byte) (intLen >> 24);
               data[current_offset++] = (byte) (intLen >> 16);
               data[current_offset++] = (byte) (intLen >> 8);
               data[current_offset++] = (byte) intLen;
               data[current_offset++] = (byte) (intValue >> 24);
               data[current_offset++] = (byte) (intValue >> 16);
               data[current_offset++] = (byte) (intValue >> 8);
               data[current_offset++] = (byte) (intValue);
            }
            else if (curObj instanceof String) {
               // Each char is cut to its low byte, and the length counts chars, so a String should
               // use single-byte characters to decode the same way.
               String curEntry = (String) curObj;
               data[current_offset++] = RDR.DISP_STR_TYPE;
               int intLen = curEntry.length();
               data[current_offset++] = (byte) (intLen >> 24);
               data[current_offset++] = (byte) (intLen >> 16);
               data[current_offset++] = (byte) (intLen >> 8);
               data[current_offset++] = (byte) intLen;
               for (int j = 0; j < curEntry.length(); j++) {
                  data[current_offset++] = (byte) curEntry.charAt(j);
               }
            }
            else if (curObj instanceof Boolean) {
               Boolean curEntry = (Boolean) curObj;
               int intLen = 1;
               data[current_offset++] = RDR.BOOLEAN_TYPE;
               data[current_offset++] = (byte) (intLen >> 24);
               data[current_offset++] = (byte) (intLen >> 16);
               data[current_offset++] = (byte) (intLen >> 8);
               data[current_offset++] = (byte) intLen;
               data[current_offset++] = (byte) (curEntry.booleanValue() ? 1 : 0);
            }
            else if (curObj instanceof Float) {
               Float curEntry = (Float) curObj;
               int intValue = Float.floatToRawIntBits(curEntry.floatValue());
               int intLen = 4;
               data[current_offset++] = RDR.REAL_TYPE;
               data[current_offset++] = (byte) (intLen >> 24);
               data[current_offset++] = (byte) (intLen >> 16);
               data[current_offset++] = (byte) (intLen >> 8);
               data[current_offset++] = (byte) intLen;
               data[current_offset++] = (byte) (intValue >> 24);
               data[current_offset++] = (byte) (intValue >> 16);
               data[current_offset++] = (byte) (intValue >> 8);
               data[current_offset++] = (byte) (intValue);
            }
            else {
               throw new ClassNotFoundException("Invalid type specified for RDR report");
            }
         }
         catch (ClassNotFoundException e) {
            throw new Exception("RDR encoding error: " + e);
         }
         catch (ArrayIndexOutOfBoundsException ae) {
            throw new Exception("Max rdr length = " + MAX_RDR_LENGTH + " : " + ae);
         }
      }

      // The length excludes the PPC byte and the four length digits.
      tmpLength = String.valueOf(10000 + current_offset - 5);
      data[1] = (byte) tmpLength.charAt(1);
      data[2] = (byte) tmpLength.charAt(2);
      data[3] = (byte) tmpLength.charAt(3);
      data[4] = (byte) tmpLength.charAt(4);
      // The result is trimmed to the bytes actually written.
      encodedRDR = new byte[current_offset];
      for (int i = 0; i < current_offset; i++)
         encodedRDR[i] = data[i];
      // len is set only after a full encode, so a failed encode leaves the earlier len and
      // encodedRDR in place.
      len = Integer.parseInt(tmpLength.substring(1));
   }

   /**
    *  Get the raw bytes of the RDR
    *
    *@return    The encode value
    */
   public byte[] getEncode() {
      return encodedRDR;
   }

   /**
    *  Get the ppc number field of the RDR
    *
    *@return    The ppcNum value
    */
   public byte getPpcNum() {
      return ppcNum;
   }

   /**
    *  Sets the ppcNum
    *
    *@param  p                 The new ppcNum value
    *@exception  Exception
    */
   public void setPpcNum(byte p)
         throws Exception {
      // Every setter assigns the field and then encodes again. If encoding throws, the field keeps
      // its new value while encodedRDR keeps the earlier bytes.
      ppcNum = p;
      encodeRdr();
   }

   /**
    *  Get the size of the rdr
    *
    *@return    the length
    */
   public int getLen() {
      return len;
   }

   /**
    *  Sets the length
    *
    *@param  l  The new len value
    */
   private void setLen(int l) {
      len = l;
   }

   /**
    *  Get the sourceIP field of the RDR
    *
    *@return    The sourceIP value
    */
   public byte getSourceIP() {
      return sourceIP;
   }

   /**
    *  Sets the sourceIP
    *
    *@param  s                 The new sourceIP value
    *@exception  Exception
    */
   public void setSourceIP(byte s)
         throws Exception {
      sourceIP = s;
      encodeRdr();
   }

   /**
    *  Get the destIP field of the RDR
    *
    *@return    The destIP value
    */
   public byte getDestIP() {
      return destIP;
   }

   /**
    *  Sets the destIP
    *
    *@param  d                 The new destIP value
    *@exception  Exception
    */
   public void setDestIP(byte d)
         throws Exception {
      destIP = d;
      encodeRdr();
   }

   /**
    *  Get the sourcePort field of the RDR
    *
    *@return    The sourcePort value
    */
   public short getSourcePort() {
      return sourcePort;
   }

   /**
    *  Sets the sourcePort
    *
    *@param  s                 The new sourcePort value
    *@exception  Exception
    */
   public void setSourcePort(short s)
         throws Exception {
      sourcePort = s;
      encodeRdr();
   }

   /**
    *  Get the destPort field of the RDR
    *
    *@return    The destPort value
    */
   public short getDestPort() {
      return destPort;
   }

   /**
    *  Sets the destPort
    *
    *@param  d                 The new destPort value
    *@exception  Exception
    */
   public void setDestPort(short d)
         throws Exception {
      destPort = d;
      encodeRdr();
   }

   /**
    *  Get the fcID field of the RDR
    *
    *@return    The fcID value
    */
   public long getFcID() {
      // we need to do this funny masking jiggy because although we are storing
      // the int value in a long var the latter is now treated as signed.
      return (fcID&0x7fffffffL) | ((long)fcID&0x80000000L);
   }

   /**
    *  Sets the fcID
    *
    *@param  f                 The new fcID value
    *@exception  Exception
    */
   public void setFcID(long f)
         throws Exception {
      fcID = (int) f;
      encodeRdr();
   }

   /**
    *  Get the tag field of the RDR
    *
    *@return    The tag value
    */
   public long getTag() {
      // we need to do this funny masking jiggy because although we are storing
      // the int value in a long var the latter is now treated as signed.
      return (tag&0x7fffffffL) | ((long)tag&0x80000000L);
   }

   /**
    *  Sets the tag
    *
    *@param  t                 The new tag value
    *@exception  Exception
    */
   public void setTag(long t)
         throws Exception {
      tag = (int) t;
      encodeRdr();
   }

   /**
    *  Get the number of params in the RDR
    *
    *@return    The numParams value
    */
   public int getNumParams() {
      return report.size();
   }

   /**
    *  Get the actual report information in this RDR
    *
    *@return    The report value
    */
   public Vector getReport() {
      // This returns the live Vector, so changes made through it are not encoded until setReport
      // is called.
      return report;
   }

   /**
    *  Sets the report
    *
    *@param  r                 The new report value
    *@exception  Exception
    */
   public void setReport(Vector r)
         throws Exception {
      // The Vector is kept by reference, and only the types handled in encodeRdr are accepted.
      report = r;
      encodeRdr();
   }

   // Ease of use values

   /**
    *  Get the time that this rdr was encoded
    *
    *@return    The timeStamp value
    */
   public Date getTimeStamp() {
      return timeStamp;
   }

   /**
    *  An example to show the abstracted data.
    */
   private void dump() {
      StringBuffer w = new StringBuffer();
      w.append("ppcNum    = ");
      w.append(getPpcNum());
      w.append("   \t");
      w.append("length    = ");
      w.append(getLen());
      w.append("\n");
      w.append("source ip = ");
      w.append(getSourceIP());
      w.append("\t");
      w.append("\t");
      w.append("dest ip   = ");
      w.append(getDestIP());
      w.append("\n");
      w.append("source pt = ");
      w.append(getSourcePort());
      w.append("\t");
      w.append("dest port = ");
      w.append(getDestPort());
      w.append("\n");
      w.append("FcID      = ");
      w.append(getFcID());
      w.append("\t");
      w.append("\t");
      w.append("Tag       = ");
      w.append(getTag());
      w.append("\n");
      w.append("Report[]  = ");
      w.append(getReport());
      w.append("\n");
      w.append("timestamp  = ");
      w.append(getTimeStamp());
      w.append("\n");
      w.append("raw bytes  = ");
      w.append(getEncode().length + ":");
      byte[] b = getEncode();
      for (int i = 0; i < b.length; i++)
         w.append((char) b[i]);
      w.append("\n");
      w.append("----------------");
      System.out.println(w.toString());
   }

}
