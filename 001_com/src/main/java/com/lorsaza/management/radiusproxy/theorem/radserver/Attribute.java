package com.lorsaza.management.radiusproxy.theorem.radserver;

import com.lorsaza.management.radiusproxy.theorem.misc.ByteIterator;
import com.lorsaza.management.radiusproxy.theorem.misc.Ctype;
import com.lanravo.common.BufferUtils;

/** A RADIUS attribute: type byte, length byte and payload.
 */
public class Attribute extends AttributeType {
		/**
		 * tag holds the type exactly as passed in. tunnelTag stays -1 unless the tagged
		 * constructor was used.
		 */
		protected int tunnelTag;
		protected int tag;
      protected byte[] payloadData;
      public byte[] data;
      
      public  Attribute(final int type, final byte[] attribute) {
            // The payload must stay within 253 bytes. The length byte stores length & 0xFF, so a
            // 254-byte payload gives 256, which is stored as 0. data and payloadData are separate
            // copies, so changing one leaves the other as it was.
            final int length = attribute.length + 2;
            data = new byte[length];
            data[0] = (byte) (type & 0xFF);
            data[1] = (byte) (length & 0xFF);
            tag = type;
            tunnelTag = -1;
            System.arraycopy(attribute, 0, data, 2, attribute.length);
            payloadData = new byte [attribute.length];
            System.arraycopy(attribute, 0, payloadData, 0, attribute.length);
      }
      
/** Builds a 4-byte integer attribute.
*/
      public Attribute(final int type, final int value) {
            // Six bytes in all: type, length, then the 4-byte value at offset 2.
            final int length = 6;
            data = new byte[length];
            BufferUtils.setInt(data, 2, value);
            data[0] = (byte) (type & 0xFF);
            data[1] = (byte) (length & 0xFF);
            tag = type;
            tunnelTag = -1;
            payloadData = new byte [4];
            System.arraycopy(data, 2, payloadData, 0, 4);
      }
      
/** Builds an attribute from len bytes of the array starting at offset.
*/
      public  Attribute(final int type, final byte[] attribute, final int offset, final int len) {
            final int length = len + 2;
            data = new byte[length];
            data[0] = (byte) (type & 0xFF);
            data[1] = (byte) (length & 0xFF);
            tag = type;
            tunnelTag = -1;
            System.arraycopy(attribute, offset, data, 2, len);
            payloadData = new byte [len];
            System.arraycopy(attribute, offset, payloadData, 0, len);
      }
      
/** Builds a tunnel-tagged attribute; the tag byte precedes the value.
*/
      public Attribute(final int type, final int tag, final byte[] attribute) {
            // The tag byte counts towards the length and becomes the first byte of payloadData.
            // For example, a 4-byte value gives length 7 and a 5-byte payloadData.
            final int length = attribute.length + 2 + 1;
            data = new byte[length];
            data[0] = (byte) (type & 0xFF);
            data[1] = (byte) (length & 0xFF);
            data[2] = (byte) (tag & 0xFF);
            this.tag = type;
            tunnelTag = tag;
            System.arraycopy(attribute, 0, data, 3, attribute.length);
            payloadData = new byte [attribute.length + 1];
            System.arraycopy(data, 2, payloadData, 0, attribute.length + 1);
      }
      
      /**
       * Returns the raw attribute bytes, including type and length.
       */
      public byte[] getAttribute() {
            return data;
      }
      
      /** The type of the attribute.
       */
      public int getTag() {
            // This reads the masked byte, so it always returns 0 to 255. The tag field may differ
            // if the type passed in was above 255.
            return data[0] & 0xFF;
      }
      
      /** Returns the tunnel tag, or -1 if there is none. */
      public int getTunnelTag() {
            return tunnelTag;
      }
      
      /** Returns payload byte 4, or -1 if the payload is shorter than 5 bytes. */
      public int getTunnelTagFromData() {
      	// The byte is sign-extended, so stored values of 128 or more come back negative.
      	if (payloadData.length >= 5)
      		return ((int)payloadData[4]);
      	else
      		return (-1);
      }
      
      /** The length of the entire attribute (tag byte, length byte, data). */
      public int getLength() {
            return data[1] & 0xFF;
      }
      
      /** The length of the data portion of the attribute. */
      public int getDataLength() {
            return payloadData.length;
      }
      
      /** The attribute data, without the type or length bytes. */
      public byte[] getAttributeData() {
            return payloadData;
      }
      
    public int getVendorID()
    {
		// This is only meaningful for Vendor_Specific, whose payload begins with the vendor id.
		return ByteIterator.concoctInt(getAttributeData());
    }
    
      /** Decodes a Vendor-Specific attribute from its own payload. */
      public String toString() {
      	return toString(0);
      }
      
      /** Describes the attribute; with vendorId 0 a Vendor-Specific payload
          is split into vendor id, vendor type and value.
*/
      public String toString(int vendorId) {
      	byte[] tData = payloadData;
      	int tag = getTag();
      	String tagName = "";
      	
      	if (vendorId == 0 && tag == Vendor_Specific)
      	{
				// The payload must have at least 6 bytes, or 7 for vendor 24757. A payload shorter
				// than 5 bytes fails on the read at index 4; one shorter than the offset fails
				// when tData is allocated. Example: a 10-byte payload leaves a 4-byte value.
				vendorId = BufferUtils.getInt(payloadData, 0);
				tag = payloadData[4] & 0xff;
				tagName = AttributeName.getInstance().getVendor(vendorId) + ":";
				
				int payLoad_offset = 6;
				
				// this vendor uses one extra header byte
				if (vendorId == 24757)
					payLoad_offset++;
				
				tData = new byte[payloadData.length - payLoad_offset];
				System.arraycopy(payloadData, payLoad_offset, tData, 0, payloadData.length - payLoad_offset);
      	}
      	
      	tagName += AttributeName.getInstance().lookup(vendorId, tag);
      	String s = tagName + " (" + tag + "), Length: " + data.length;
        // For a tagged attribute, the dump covers everything after the type byte, replacing any
        // vendor split made above.
        if (tunnelTag != -1)
        {
        	s += ", Tunnel Tag: " + tunnelTag;
        	tData = new byte[data.length - 1];
        	System.arraycopy(data, 1, tData, 0, tData.length);
        }
        
        s += ", Data: " + AttributeList.toHexString(tData);
        
        if (isPrintableAscii(tData, 0, tData.length))
        	s += ", [" + new String(tData) + "]";
       
        // four bytes: also show as unsigned number and IPv4 address
        if  (tData.length == 4)
        	s += ", [# " + (ByteIterator.concoctInt(tData) & 0xffffffffL) + "] / [IP " + toIPString(tData) + "]";
        
        return s;
      }
      
      public static boolean isPrintableAscii(byte[] bytes)
      {
      	return isPrintableAscii(bytes, 0, bytes.length);
      }
      
      public static boolean isPrintableAscii(byte[] bytes, int start, int length)
      {
			// length becomes an end index. The loop stops at the first non-printable byte, and an
			// empty range returns true.
			length += start;
      	int i = start;
      	while (i < length)
      	{
      		if (! Ctype.isprint(bytes[i]))
      			break;
      		i++;
      	}
      	
      	return (i == length);
      }
      
      public static String toIPString(byte[] bytes)
      {
      	return toIPString(bytes, 0);
      }
      
     public static String toIPString(byte[] bytes, int start)
     {
     	StringBuffer sb = new StringBuffer();
     	
     	// Four bytes are needed from start. Masking prints 0 to 255 instead of negatives, so byte
     	// -64 prints as 192.
     	sb.append(bytes[0+start] & 0xff).append('.');
     	sb.append(bytes[1+start] & 0xff).append('.');
     	sb.append(bytes[2+start] & 0xff).append('.');
     	sb.append(bytes[3+start] & 0xff);
     	
     	return sb.toString();
     }
      
     /** Returns the value as text, skipping the vendor header of a Vendor-Specific attribute. */
		public String getString() {
			int offset = 2;
			// The length comes from the length byte, not from the array size.
			int length = (data[1] & 0xff);
			
   		// This checks the tag field, not getTag. For Vendor_Specific the offset becomes 8, or 9
   		// for vendor 24757. Example: a 12-byte vendor attribute yields 4 characters, decoded with
   		// the platform default charset.
   		if (tag == 26)
   		{
				offset += 6; // vendor id (4 bytes), vendor type and vendor length
				if (getVendorID() == 24757)
					offset += 1; // one extra header byte
   		}
   			
			return new String (data, offset, length - offset); 
		}
}
