/*
 * Decodes a buffer of native notifications, read through a DirectMemoryInputStream, into
 * NotificationData objects. init reads a leading unsigned 32-bit count and resets the cursor.
 * hasNext and getNextNotification then walk the records one at a time. Each record holds a code, a
 * length-prefixed description, a status byte and a list of typed parameters, which are copied into
 * a NativeMethodCallOutputParametersImpl. All the private read helpers consume the same stream in
 * order, so a record must be read completely before the next one begins.
 */
package com.lorsaza.management.framework.functionality.jni;

import java.io.IOException;

public class NotificationsParser {
	private static org.apache.log4j.Logger logcat = org.apache.log4j.Logger.getLogger(NotificationsParser.class);
	
	/**
	 * Type tags, taken from the first byte of each parameter header. The switch in
	 * getNextNotification maps each tag to a setter; STATUS and any unlisted tag stop parsing with
	 * an IOException.
	 */
	private static final int PARAM_TYPE_INT                   = 0; 
 	private static final int PARAM_TYPE_UINT                  = 1;  
 	private static final int PARAM_TYPE_UINT32                = 2;
 	private static final int PARAM_TYPE_STRING                = 3;
 	private static final int PARAM_TYPE_CHARSTRING            = 4;
 	private static final int PARAM_TYPE_ERROR_DATA_CODE       = 5;
 	private static final int PARAM_TYPE_ERROR_DATA_TEXT       = 6;
 	private static final int PARAM_TYPE_ERROR_DATA_DESC       = 7;
 	private static final int PARAM_TYPE_STATUS                = 8;
 	private static final int PARAM_TYPE_BOOLEAN               = 9;
 	private static final int PARAM_TYPE_UINT8                 = 10;
 	private static final int PARAM_TYPE_UINT16                = 11;

    private DirectMemoryInputStream in;
    private long numberOfNotifications;
    private int currentNotificationIndex;

    
    public NotificationsParser(DirectMemoryInputStream in) {
        this.in = in;
    }
    
    /**
     * Call this for each new buffer before hasNext or getNextNotification, because the count and
     * index still describe the previous buffer until it runs.
     */
    public void init(DirectMemoryInputStream in) throws IOException {
    	this.in = in;
    	init();
    }
    
    public void init() throws IOException {
        currentNotificationIndex = 0;
        // The count is read as unsigned, so a header of 0xFFFFFFFF becomes 4294967295 rather than
        // -1, and hasNext compares the int index against this long.
        numberOfNotifications = readUint32();
        logcat.debug("init:: number of notifications in the buffer=" + numberOfNotifications);
    }
    
    public long getNumberOfNotifications() {
    	return numberOfNotifications;
    }
    
    public int getCurrentNotificationIndex() {
    	return currentNotificationIndex;
    }
    
    public boolean hasNext() 
    {   	
        return currentNotificationIndex < numberOfNotifications;
    }
    
    /**
     * Returns null once the index equals the count. The index is advanced before the record body
     * is read, so if a parameter throws, the record is still counted as consumed and the stream is
     * left partway through it.
     */
    public final NotificationData getNextNotification() throws IOException {
        if (currentNotificationIndex == numberOfNotifications)
            return null;
        
        NativeMethodCallOutputParametersImpl params = new NativeMethodCallOutputParametersImpl();
        currentNotificationIndex++;
        int code = in.readInt();
        in.readInt(); // unused field, skipped
        // The code handed to NotificationData is this third int of the record header; the value
        // first read into code is replaced here.
        code = in.readInt();
        String description = readDescription();
        params.setStatus(readBoolean());
        // Each parameter is laid out as a type byte, an element-count int, a target-index int and
        // an array-flag byte, followed by its value.
        int numberOfParameters = in.readInt();
        for (int i=0; i < numberOfParameters; i++)
        {
            int paramType = in.read();
            // The element count only sizes the array branches; scalar values read it and then
            // ignore it.
            int paramNumElements = in.readInt();
            int paramIndex = in.readInt();
            boolean paramIsArray = readBoolean();
            switch (paramType)
            {
	            // The three error tags ignore the array flag and the index, and fill named fields
	            // on params instead of indexed slots.
	            case PARAM_TYPE_ERROR_DATA_CODE:
	            	params.errorCode = in.readInt();
	            	break;
	            case PARAM_TYPE_ERROR_DATA_DESC:
	            	params.detailedErrorDescription = readString();
	            	break;
	            case PARAM_TYPE_ERROR_DATA_TEXT:
	            	params.errorDescription = readString();
	            	break;
	            case PARAM_TYPE_STRING:
	            case PARAM_TYPE_CHARSTRING:
	            	if (paramIsArray)
	            	{
		            	String [] arr = readStringArray(paramNumElements);
		                params.setStringArrayOutputParameter(arr, paramIndex);
	            	}
	            	else
	            	{
		            	params.setStringOutputParameter(readString(), paramIndex);
	            	}
	            	break;
	            case PARAM_TYPE_INT:
	            	if (paramIsArray)
	            	{
		            	int [] arr = readInt32Array(paramNumElements);
		            	params.setInt32ArrayOutputParameter(arr, paramIndex);
	            	}
	            	else
	            	{
		            	params.setInt32OutputParameter(in.readInt(), paramIndex);
	            	}
	            	break;
	            case PARAM_TYPE_UINT32:
	            case PARAM_TYPE_UINT:
	            	if (paramIsArray)
	            	{
		            	long [] arr = readUint32Array(paramNumElements);
		                params.setUint32ArrayOutputParameter(arr, paramIndex);
	            	}
	            	else
	            	{
	            		params.setUint32OutputParameter(readUint32(), paramIndex);
	            	}
	        		break;
	            case PARAM_TYPE_BOOLEAN:
	            	if (paramIsArray)
	            	{
		            	boolean [] arr = readBooleanArray(paramNumElements);
		                params.setBooleanArrayOutputParameter(arr, paramIndex);
	            	}
	            	else
	            	{
	            		params.setBooleanOutputParameter(readBoolean(), paramIndex);
	            	}
	            	break;
	            case PARAM_TYPE_STATUS:
	            	throw new IOException("status parameter type - not supoorted "); 
	            case PARAM_TYPE_UINT8:
	            	if (paramIsArray)
	            	{
		            	byte [] arr = readUint8Array(paramNumElements);
		                params.setUint8ArrayOutputParameter(arr, paramIndex);
	            	}
	            	else
	            	{
	            		// A single byte is stored as the int that read returned, without masking.
	            		params.setUint8OutputParameter(in.read(), paramIndex);
	            	}
	            	break;
	            case PARAM_TYPE_UINT16:
	            	if (paramIsArray)
	            	{
		            	int [] arr = readUint16Array(paramNumElements);
		                params.setUint16ArrayOutputParameter(arr, paramIndex);
	            	}
	            	else
	            	{
	            		// Masking to 16 bits keeps the value readShort() returned as unsigned.
	            		params.setUint16OutputParameter(in.readShort() & 0xFFFF, paramIndex);
	            	}
	            	break;
	            	default:
	            		throw new IOException("unknown parameter type " + paramType); 
	            	}
        }
        
        return new NotificationData(code, description, params);
    }
    
    /**
     * Reads an int length followed by exactly that many bytes, each widened to a char. Unlike
     * readString, it does not look for a terminator.
     */
    private final String readDescription() throws IOException
    {
        int len = in.readInt();
        StringBuffer buf = new StringBuffer(len);
        for (int i=0; i < len; i++)
        {
        	buf.append((char)in.read());
        }
        return buf.toString();
    }
    
    /**
     * Reads bytes until it reaches a zero byte. The zero is consumed but not appended, so a
     * leading zero yields "".
     */
    private final String readString() throws IOException
    {
        int c = in.read();
        StringBuffer buf = new StringBuffer(20);
        while (c != 0) {
            buf.append((char)c);
            c = in.read();
        }
        return buf.toString();
    }

    private final String[] readStringArray(int size) throws IOException
    {
    	String[] strings = new String[size];
    	for (int i=0; i < size; i++)
    	{
    		strings[i] = readString();
    	}
    	return strings;
    }

    /**
     * Any nonzero byte counts as true.
     */
    private final boolean readBoolean() throws IOException
    {
        int val = in.read();
        if (val == 0)
        	return false;
        return true;
    }
    /**
     * Reads all the bytes in one block. Here only a byte equal to exactly 1 is true, so a 2 gives
     * false even though readBoolean would read it as true.
     */
    private final boolean[] readBooleanArray(int size) throws IOException
    {
    	boolean[] booleans = new boolean[size];
    	byte [] bytes = readUint8Array(size);
    	for (int i=0; i < size; i++)
    	{
    		booleans[i] = (bytes[i] == 1);
    	}
    	return booleans;
    }

    private final static long MASK32 = 0xFFFFFFFFL;
    private final long readUint32() throws IOException
    {
        // The mask removes sign extension: if readInt returns -1, the result is 0xFFFFFFFF
        // (4294967295).
        return MASK32 & (long)in.readInt();
    }
    
    private final byte[] readUint8Array(int size) throws IOException
    {
    	byte[] bytes = new byte[size];
    	// A single read call must fill the whole array; a short read throws rather than retrying.
    	if (in.read(bytes) < size)
    	{
    		throw new IOException("could not fill buffer");
    	}
    	return bytes;
    }
 
    private final int[] readUint16Array(int size) throws IOException
    {
    	int[] ints = new int[size];
    	for (int i=0; i < size; i++)
    	{
    		// The mask turns the signed short into its unsigned value; for example, -2 becomes
    		// 65534.
    		ints[i] = (in.readShort() & 0xFFFF);
    	}
    	return ints;
    }
        
    private final int[] readInt32Array(int size) throws IOException
    {
    	int[] ints = new int[size];
    	for (int i=0; i < size; i++)
    	{
    		ints[i] = in.readInt();
    	}
    	return ints;
    }
        
    private final long[] readUint32Array(int size) throws IOException
    {
    	long[] longs = new long[size];
    	for (int i=0; i < size; i++)
    	{
    		longs[i] = readUint32();
    	}
    	return longs;
    }
        
}
