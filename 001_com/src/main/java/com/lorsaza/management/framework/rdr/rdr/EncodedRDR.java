package com.lorsaza.management.framework.rdr.rdr;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.Vector;

/**
 * <p>Abstraction for a single RDR.  Internally, this is implemented in terms of byte arrays
 * for efficiency.
 *
 * <p>An RDR is defined as:
 *
 * <pre>
 * +-------+-------+-------+-------+-------+-------+-------+-------+
 * |                               |                       |       |
 * |  PPC   |        length         |   source IP   |   dest IP     |
 * |                               |                       |       |
 * |   1    |          4            |       1       |      1        |
 * +-------+-------+-------+-------+-------+-------+-------+-------+
 * |               |                               |               |
 * |  source port  |                               |   dest port   |
 * | ------------- |                               |   ------------|
 * |      2        |                               |       2       |
 * +-------+-------+-------+-------+-------+-------+-------+-------+
 * |                               |                               |
 * |   FcID                        |   tag (app profile ID)        |
 * | ------------------------------|-------------------------------|
 * |       4                       |        4                      |
 * +-------+-------+-------+-------+-------+-------+-------+-------+
 * |               |                               |               |
 * |number of para.|            Report             |  , , ,        |
 * |---------------|                               |-------------- |
 * |     1         |                               |      var      |
 * +-------+-------+-------+-------+-------+-------+-------+-------+
 * </pre>
 *
 *
 * <p>The report field is a variable length field.  Since the type of the data being
 * sent has to be described, the report is defined as a set of tuples of:
 * type, length and parameter data where there is an instance of each tuple per
 * report field.
 *
 * <p>Fields are decoded on demand from the original encoded packet.  This class also
 * supports the java.io.Externalizable interface such that these objects can be written
 * in binary format.
 */
public class EncodedRDR implements Externalizable {
/**
* The common Unique ID of this EncodedRDR.  Used to implement Externalizable.
*/
static final long serialVersionUID = -2275888371673290127L;

/**
 * 8 bit, signed integer
 */
public static final int INT8_TYPE = 11;

/**
 * 16 bit, signed integers
 */
public static final int INT16_TYPE = 12;

/**
 * 32 bit signed integers
 */
public static final int INT32_TYPE = 13;

/**
 * 8 bit unsigned integers
 */
public static final int UINT8_TYPE = 14;

/**
 * 16 bit unsigned integers
 */
public static final int UINT16_TYPE = 15;

/**
 * 32 bit unsigned integers
 */
public static final int UINT32_TYPE = 16;

/**
 * 32 bit real numbers.
 */
public static final int REAL_TYPE = 21;

/**
 * 8-bit boolean.  Any non-zero value is true.
 */
public static final int BOOLEAN_TYPE = 31;

/**
 * Display strings, one byte per character.
 */
public static final int DISP_STR_TYPE = 41;

/**
 * The length of the 'length' field of the RDR
 */
public static final int LEN_LENGTH = 4;

/**
 * The lenght of the header section in bytes
 */
public static final int HEADER_LENGTH = 14;

/**
 * Reads the four bytes at offset as a big-endian int and reinterprets its bits as an IEEE 754
 * float, so a REAL field needs four bytes starting at offset.
 */
static private final float byteArrayToFloat(byte []b, int offset) 
{
   return Float.intBitsToFloat(signedIntToInt(b, offset));
}

/**
 * Each byte becomes one char as a signed value, so bytes 0x80 to 0xFF map to chars U+FF80 to
 * U+FFFF rather than Latin-1. Negative or oversized lengths are rejected before allocating.
 */
static private final String byteArrayToString(byte []b, int offset, int len) 
{
   if(len < 0 || offset < 0 || len > b.length - offset)
      throw new ArrayIndexOutOfBoundsException("string field of length " + len + " at offset " + offset);
   char[] tmp = new char[len];
   for(int i=0; i < len; i++) 
      tmp[i] = (char)b[offset + i]; 
   return String.valueOf(tmp);
}

/**
 * The mask and re-extend give the same result as the plain byte value; for example 0xFE yields -2.
 */
static public final int signedByteToInt(byte []b, int offset) 
{
   int ans = b[offset];
   ans &= 0xff;
   if((ans&0x80) == 0) 
      return ans;
   else 
      return ans | 0xffffff00;
}

/**
 * Big-endian: b[offset] is the high byte. Only the top byte is left unmasked, so its sign carries
 * into the result. Reads four bytes, so offset+3 must be inside the array.
 */
static public int signedIntToInt(byte[] b, int offset)
{
    return (b[offset+3]&0xff) << 0 |
           (b[offset+2]&0xff) << 8 |
           (b[offset+1]&0xff) << 16 |
            b[offset+0] << 24;
}

/**
 * Big-endian 16-bit read, sign-extended by hand; for example bytes 0xFF 0x38 give 0xFF38, which
 * becomes -200.
 */
static private final int signedShortToInt(byte[] b, int offset) 
{
   int ans = (((b[offset]<<8)&0xff00) | (b[offset+1]&0xff));
   if((ans&0x8000) == 0) 
      return ans;
   else 
      return ans | 0xffff0000;
}

static private final boolean unsignedByteToBoolean(byte []b, int offset) 
{
   return (b[offset] == 0)?false:true;
}

static public final int unsignedByteToInt(byte []b, int offset) 
{
   return (((int)b[offset])&0xff);
}

/**
 * Returns the four bytes as a value from 0 to 4294967295; for example 0xFFFFFFFF gives 4294967295L
 * rather than -1.
 */
static public final long unsignedIntToLong(byte[] b, int offset)
{
    // we need to do this funny masking jiggy because although we are storing
    // the int value in a long var the latter is now treated as signed.
    int value = signedIntToInt(b, offset);
    return (value&0x7fffffffL) | ((long)value&0x80000000L);
}

/**
 * Big-endian 16-bit read with no sign extension, so the result is always in the range 0 to 65535.
 */
static public final int unsignedShortToInt(byte[] b, int offset) 
{
   return (((b[offset]<<8)&0xff00) | (b[offset+1]&0xff));
}

/**
 * Must read fields in exactly the order writeExternal writes them; the cookie check rejects
 * streams that do not start with ERDR_COOKIE.
 */
public synchronized void readExternal(ObjectInput in)
       throws ClassNotFoundException, IOException
{
   if(in.readLong() != ERDR_COOKIE) 
      throw new IOException("bad, bad cookie!");

   length = in.readInt();  // just overhead, no important
   tag = in.readInt();
   int i = in.readInt();
   // The length prefix comes from the stream, so readBytes checks it before any allocation.
   rawData = readBytes(in, i);
   msecTime = in.readLong();
   i = in.readInt();
   seBoxIP = readBytes(in, i);
}

/**
 * Reads in chunks of at most 8192 bytes, so a large declared length costs memory only as data
 * actually arrives. A short stream ends in EOFException rather than a truncated array. A length of
 * 0 returns an empty array.
 */
private static byte[] readBytes(ObjectInput in, int n) throws IOException
{
   if(n < 0)
      throw new IOException("invalid array length " + n);
   byte[] chunk = new byte[Math.min(n, 8192)];
   ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
   int remaining = n;
   while(remaining > 0) {
      int r = in.read(chunk, 0, Math.min(remaining, chunk.length));
      if(r < 0)
         throw new EOFException();
      buf.write(chunk, 0, r);
      remaining -= r;
   }
   return buf.toByteArray();
}

/**
 * The layout is cookie, length, tag, raw length, raw bytes, time, IP length, IP bytes. Any change
 * here must be mirrored in readExternal.
 */
public synchronized void writeExternal(ObjectOutput out)
       throws IOException
{
   out.writeLong(ERDR_COOKIE);
   out.writeInt(length);  // just overhead, not important
   out.writeInt(tag);
   out.writeInt(rawData.length);
   out.write(rawData);
   out.writeLong(msecTime);
   out.writeInt(seBoxIP.length);
   out.write(seBoxIP);
}

/**
 * This constructor is required by the Externalizable interface.  It creates
 * a <code>EncodedRDR</code> instance but does not initialize the rawData byte array.
 * Note that this <code>EncodedRDR</code> is not functional in that none of the
 * internal fields have meaningfull values yet.  They are filled in
 * when <code>readExternal(ObjectInput in)</code> is called.
 * <p>
 */
public EncodedRDR()
{
}

/**
 *  This method gets the length of a given raw RDR, without having to
 *  instantiate it as a ERDR.
 */
public static final int getLengthFromHeader(byte[] rawdata) {
   // Arrays shorter than the PPC byte plus four length digits report length 0.
   if(rawdata.length < LEN_LENGTH + 1) 
      return 0;
   int iPtr = 1;
   int i = 0;
   int ii = 0;
   // Parses bytes 1 to 4 as decimal ASCII digits; for example "0123" gives 123. A non-digit throws
   // NumberFormatException.
   do {
      ii = rawdata[iPtr]-'0';
      if(ii < 0 || ii > 9) 
         throw new NumberFormatException(String.valueOf((char) rawdata[iPtr]));
      i *= 10;
      i += ii;
   } while(++iPtr < LEN_LENGTH + 1);
   return i;
}

/**
 * Build a default RDR. Will always have 4 byte IP field for the sender.
 */
public EncodedRDR(byte[] rdr) 
{
   rawData = rdr;
   length = getLengthFromHeader(rawData);
   tag = getTagFromByteArray(rawData);
   seBoxIP = new byte[4];
   msecTime = System.currentTimeMillis();
}

public EncodedRDR(byte[] sebox, byte[] rdr) 
{
   rawData = rdr;
   // Unlike the one-argument constructor, this parses with Integer.parseInt, which also accepts a
   // leading sign.
   length = getLengthFromByteArray(rawData);
   tag = getTagFromByteArray(rawData);
   setSeBoxIP(sebox);
   msecTime = System.currentTimeMillis();
}

/**
 * An unknown type code returns an explanatory String instead of throwing, so callers see it as a
 * field value. Only DISP_STR_TYPE uses len; the other types read their fixed width.
 */
public Object parseField(int offset, int type, int len) 
{
   switch (type) {
     case INT8_TYPE:
         return new Integer(signedByteToInt(rawData, offset));
     case INT16_TYPE:
         return new Integer(signedShortToInt(rawData, offset));
     case INT32_TYPE:
         return new Integer(signedIntToInt(rawData, offset));
     case UINT8_TYPE:
         return new Integer(unsignedByteToInt(rawData, offset));
     case UINT16_TYPE:
         return new Integer(unsignedShortToInt(rawData, offset));
     case UINT32_TYPE:
         return new Long(unsignedIntToLong(rawData, offset));
     case REAL_TYPE:
         return new Float(byteArrayToFloat(rawData, offset));
     case BOOLEAN_TYPE:
         return new Boolean(unsignedByteToBoolean(rawData, offset));
     case DISP_STR_TYPE:
         return byteArrayToString(rawData, offset, len);
     default:
         return "RDR: couldn't decode type " + type;
   }
}

/**
 * The parameters start at byte 20, right after the count byte at 19. Each one is a 1-byte type, a
 * 4-byte big-endian length, then len bytes of data. The offset advances by the declared length,
 * not by the width of the type.
 */
public final Object[] getFieldArray() 
{
   final int np = getNumParams();
   Object ans [] = new Object[np];
   int iptr = 20;
   int type;
   int len;
   int pnum;
   for(pnum=0; pnum < np; pnum++) {
      type = unsignedByteToInt(rawData, iptr++);
      len = signedIntToInt(rawData, iptr); 
      iptr += LEN_LENGTH;
      ans[pnum] = parseField(iptr, type, len);
      iptr += len;
   }
   return ans;
}

/**
 *  Return the size of the RDR in bytes
 *@return    The size value
 */
public final int size() {
   // Adds back the PPC byte and the four length digits that the length field excludes; for example
   // a length of 100 gives a size of 105.
   return length + LEN_LENGTH + 1;
}

/**
 *  Get the raw bytes of the RDR
 *
 *@return    The encode value
 */
public final byte[] getEncode() {
   return rawData;
}

/**
 *  Get the size of the rdr
 *
 *@return    the whole len
 */
public final int getLen() {
   return length;
}

/**
 *  Get the size of the encoded portion of the rdr
 *
 *@return    the encoded len
 */
private final int getLengthFromByteArray(byte[] len) {
   int ans = 0;
   if(len.length < LEN_LENGTH + 1) {
      ans = 0;
   }
   else {
      char[] tmp = new char[LEN_LENGTH];
      for(int i = 0; i < tmp.length; i++)
         tmp[i] = (char) len[i+1]; 
      ans = Integer.parseInt(String.valueOf(tmp));
   }
   return ans;
}

public final byte[] getSeBoxIP() 
{
   return seBoxIP;
}

/**
 *  Get the sender's IP address
 *
 *@return    The seBoxIPAsInt value
 */
public final int getSeBoxIPAsInt() {
   return signedIntToInt(seBoxIP, 0);
}

/**
 *  Get the sender's IP address
 *
 *@return    The seBoxIPAsString value
 */

public final String getSeBoxIPAsString()
{
    Integer ip0 = new Integer(seBoxIP[0]&0xff);
    Integer ip1 = new Integer(seBoxIP[1]&0xff);
    Integer ip2 = new Integer(seBoxIP[2]&0xff);
    Integer ip3 = new Integer(seBoxIP[3]&0xff);
    return ip0 + "." + ip1 + "." + ip2 + "." + ip3;
}
 
/**
 *  Sets the seBoxIP - sender's IP byte array
 *
 *@param  ip  The new seBoxIP value
 */
public final void setSeBoxIP(byte[] ip) {
   if (ip.length<4)
       seBoxIP = new byte[4];
   else
   seBoxIP = ip;
}

/**
 * Sets the seBoxIP - sender's IP as an integer
 *
 * @param ip The new seBoxIP value
 */
public final void setSeBoxIP(int ip) {
    // Stores the address big-endian, so getSeBoxIPAsInt returns the same int.
    seBoxIP = new byte[4];
    seBoxIP[0] = (byte)((ip >> 24)&0xff);
    seBoxIP[1] = (byte)((ip >> 16)&0xff);
    seBoxIP[2] = (byte)((ip >> 8)&0xff);
    seBoxIP[3] = (byte)(ip&0xff);
}

/**
 *  Get the time that this rdr was encoded
 *
 *@return    The time Stamp value
 */
public final Date getTimeStamp() {
   return new Date(msecTime);
}

public final long getTimeStampAsLong()
{
   return msecTime;
}

public final Double getTimeStampAsDouble()
{
   return new Double(msecTime);
}

/**
 *  Get the ppc number field of the RDR
 *
 *@return    The ppcNum value
 */
public final int getPpcNum() {
   return unsignedByteToInt(rawData, 0);
}

/**
 *  Get the sourceIP field of the RDR
 *
 *@return    The sourceIP value
 */
public final int getSourceIP() {
   // A single byte per the layout; this is not a full IPv4 address.
   return unsignedByteToInt(rawData, 5);
}

/**
 *  Get the destIP field of the RDR
 *
 *@return    The destIP value
 */
public final int getDestIP() {
   return unsignedByteToInt(rawData, 6);
}

/**
 *  Get the sourcePort field of the RDR
 *
 *@return    The sourcePort value
 */
public final int getSourcePort() {
   return unsignedShortToInt(rawData, 7);
}

/**
 *  Get the destPort field of the RDR
 *
 *@return    The destPort value
 */
public final int getDestPort() {
   return unsignedShortToInt(rawData, 9);
}

/**
 *  Get the fcID field of the RDR
 *
 *@return    The fcID value
 */
public final long getFcID() {
   // The FcID is the four bytes at offset 11.
   return unsignedIntToLong(rawData, 11);
}

/**
 *  Get the tag field of the RDR
 *
 *@return    The tag value
 */
public final long getTag() {
   // we need to do this funny masking jiggy because although we are storing
   // the int value in a long var the latter is now treated as signed.
   return (tag&0x7fffffffL) | ((long)tag&0x80000000L);
}

/**
 *  Get the number of params in the RDR
 *
 *@return    The numParams value
 */
public final int getNumParams() {
   // Reads the count at byte 19, which is also the first byte after the bytes that
   // getTagFromByteArray reads at 15 to 18.
   return unsignedByteToInt(rawData, 19);
}

/**
 *  Get the actual report information in this RDR
 *
 *@return    The report Vector
 */
public final Vector getReport() {
   final int np = getNumParams();
   Vector report = new Vector(np);
   int current_offset = 20;
   Object tmp;
   int type;
   int len;
   int pnum;
   for(pnum = 0; pnum < np; pnum++) {
      // This decodes the same way as getFieldArray/parseField, so changes to the format must be
      // made in both places.
      type = unsignedByteToInt(rawData, current_offset++);
      len = signedIntToInt(rawData, current_offset); 
      current_offset += LEN_LENGTH;
      tmp = null;
      switch (type) {
        case INT8_TYPE:
            tmp = new Integer(signedByteToInt(rawData, current_offset));
            break;
        case INT16_TYPE:
            tmp = new Integer(signedShortToInt(rawData, current_offset));
            break;
        case INT32_TYPE:
            tmp = new Integer(signedIntToInt(rawData, current_offset));
            break;
        case UINT8_TYPE:
            tmp = new Integer(unsignedByteToInt(rawData, current_offset));
            break;
        case UINT16_TYPE:
            tmp = new Integer(unsignedShortToInt(rawData, current_offset));
            break;
        case UINT32_TYPE:
            tmp = new Long(unsignedIntToLong(rawData, current_offset));
            break;
        case REAL_TYPE:
            tmp = new Float(byteArrayToFloat(rawData, current_offset));
            break;
        case BOOLEAN_TYPE:
            tmp = new Boolean(unsignedByteToBoolean(rawData, current_offset));
            break;
        case DISP_STR_TYPE:
            tmp = byteArrayToString(rawData, current_offset, len);
            break;
        default:
            tmp = "RDR: couldn't decode type " + type;
            break;
      }
      current_offset += len;
      report.add(tmp);
   }
   return report;
}

// ====================
// Private methods
// ====================

private int getTagFromByteArray(byte[] raw) {
    // Reads bytes 15 to 18 as a big-endian int. The raw bytes hold FcID at 11 to 14 and the tag at
    // 15 to 18.
    return signedIntToInt(raw, 15);
}

/**
 *  Reverses the byte order of an int.
 *
 *@param  v  the value to swap
 *@return    the value with its bytes reversed
*/
private static final int swapEndian(int v) { return (v>>>24)|(v<<24)|((v<<8)&0x00FF0000)|((v>>8)&0x0000FF00); }

/**
 *  An example to show the abstracted data.
 */
private final void dump() {
   // Prints to stdout, and each getFieldArray call decodes the whole report again.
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
   w.append("Tag      = ");
   w.append(getTag());
   w.append("\n");
   w.append("num params= ");
   w.append(getNumParams()+" of "+getFieldArray().length);
   w.append("\r");
   w.append("Report[]  = ");
   w.append(getFieldArray());
   w.append("\n");
   w.append("timestamp  = ");
   w.append(getTimeStamp());
   w.append("\t");
   w.append("long = ");
   w.append(getTimeStampAsLong());
   w.append("\t");
   w.append("double = ");
   w.append(getTimeStampAsDouble());
   w.append("\n");
   w.append("sender IP  = ");
   w.append(getSeBoxIPAsString());
   w.append("\t");
   w.append("encoding = ");
   w.append(getEncode().length+":");
   byte[] b = getEncode();
   for(int i=0; i<b.length; i++)
      w.append((char)b[i]);
   w.append("\n");
   w.append("----------------");
   System.out.println(w.toString());
}

/**
 * This is a unique cookie that prefixes all serialized EncodedRDRs
 */
private static final long ERDR_COOKIE = 0xDD4FF3E2L;

/**
 *  This is the byte array that stores the RDR information but in its raw encoded form.
 */
private byte[] rawData;

/**
 * The length of the encoded portion
*/
private int length;

/**
 * the appprofile index on the sender box
*/
private int tag;

/**
 * the time in milliseconds at which this EncodedRDR was created
*/
private long msecTime;

/**
 * the IP address of the sender of the encoded RDR
*/
private byte[] seBoxIP;
}
