package com.lorsaza.apps.engage.management;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.management.api.FileAndStreamApiFactory;
import com.lorsaza.management.api.FileAndStreamOperationsApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StreamCorruptedException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Category;

public class Utilities
{
	private static Category logcat = Category.getInstance(Utilities.class);
	/**
	 * The ordinary space is not in this set; the non-breaking space is.
	 */
	private static final String  WHITE_SPACE_CHARS="\u00A0\t\n\r\f";
    public static Pattern VALID_IPV4_PATTERN = null;
    public static Pattern VALID_IPV6_PATTERN = null;
    
    public static Pattern VALID_IPV4_PATTERN_MASK = null;
    public static Pattern VALID_IPV6_PATTERN_MASK = null;
    private static final String ipv4Pattern = "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])";
    private static final String ipv6Pattern = "([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}";
    private static final String ipv4Pattern_Mask = "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])(\\/)([012]?\\d?|3[0-2])";
    private static final String ipv6Pattern_Mask = "([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}(\\/)([0]?\\d\\d?|1[0-2][0-8])";
    
       static {
            // The patterns are compiled once here; if compilation ever failed, the fields would
            // stay null and matching on them would throw NullPointerException.
            try {
                    VALID_IPV4_PATTERN = Pattern.compile(ipv4Pattern, Pattern.CASE_INSENSITIVE);
                    VALID_IPV6_PATTERN = Pattern.compile(ipv6Pattern, Pattern.CASE_INSENSITIVE);
                    
                    VALID_IPV4_PATTERN_MASK = Pattern.compile(ipv4Pattern_Mask, Pattern.CASE_INSENSITIVE);
                    VALID_IPV6_PATTERN_MASK = Pattern.compile(ipv6Pattern_Mask, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException e) {
            		logcat.error("Invalid Ipaddress", e);
            }
	    }

    /**
     * Return a deep copy of the Object. This methods uses 
     * serialization to create the clone and, therefore, all the objects
     * in the source's reference graph must be Serializable.
    
     */
    public static Object clone(Object src)
    {	
		try
		{
	        // serialize the source object into a ByteArray
		    ByteArrayOutputStream baos = new ByteArrayOutputStream(100);
		    // The whole object graph of src must be Serializable, or writeObject throws
		    // NotSerializableException, which is rethrown as a RuntimeException. A null src yields
		    // null.
		    ObjectOutputStream oos = new ObjectOutputStream(baos);
		    oos.writeObject(src);
		    byte[] buf = baos.toByteArray();
		    oos.close();
		    
			 // de-serialize it to a new Object
		    ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		    ObjectInputStream ois = new ObjectInputStream(bais);
		    Object result = ois.readObject();
		    ois.close();
			
			return result;
		}
		catch (ClassNotFoundException cnfe){throw new RuntimeException(cnfe.toString());}
		catch (StreamCorruptedException sce){throw new RuntimeException(sce.toString());}
		catch (IOException ioe) {throw new RuntimeException(ioe.toString());}

    }

    /**
     * Copy src into dst.
    
     */
    public static void copy(Formattable src, Formattable dst) throws ImportExportException
	{
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(new BufferedOutputStream(baos));
            // dst receives src's state by an XML round trip: src is formatted into memory and then
            // parsed into dst. The "dummy" name is passed to both calls.
            ImportExportUtils.getXmlFormatterInstance().format(ps, src, "dummy");
			// Closing the PrintStream flushes the BufferedOutputStream, so baos holds the full XML
			// before it is read.
			ps.close();

			BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(baos.toByteArray())));
            ImportExportUtils.getXmlFormatterInstance().parse(br, dst, "dummy");
			br.close();
		} catch (IOException e) {
	    	throw new ImportExportException(e);
		}
	}
    
	
	public static String convertLongToIPString(long value) 
	{
		String s = ((value>>24) & 0xff) + "."
	          	+ ((value>>16) & 0xff) + "."
	          	+ ((value>>8)  & 0xff) + "."
	          	+ (value & 0xff);
	
		return s;
	}

	public static long[] convertIPv6ToLong(String s) throws NumberFormatException, NoSuchElementException{
		
		StringTokenizer token = null;
		long[] retValue = new long[2];
		
		token = new java.util.StringTokenizer(s, ":");
		// Each long packs two 16-bit hex groups, so only the first four groups are read. Fewer
		// than four groups throw NoSuchElementException. Example: "fe80:1:..." gives retValue[0] =
		// 0xfe80 << 16 | 0x1.
		retValue[0] = ((long) Integer.parseInt(token.nextToken().toString(), 16)) << 16 | Integer.parseInt(token.nextToken().toString(), 16);
		retValue[1] = ((long) Integer.parseInt(token.nextToken().toString(), 16)) << 16 | Integer.parseInt(token.nextToken().toString(), 16);
		
		return retValue;
	}
	
  	public static long convertIPStringToLong(String s)throws NumberFormatException
        {
		long address = 0L;        

        int dotPos = -1;
        int nextDotPos = -1;
        
		for (int i=0; i < 4; i++) 
		{
    		nextDotPos = s.indexOf('.', dotPos + 1);
            if (nextDotPos < 0)
            {
            	// A missing dot before the fourth part means there are fewer than four parts.
            	if (i != 3)
                {
            		throw new NumberFormatException ("Invalid IP address \n\n" + s);
    			} 
            	
            	nextDotPos = s.length();
    		}
            
			long val;
			
			try {
				// An empty part, as in "1..2.3", fails to parse here and is reported as an invalid
				// address.
				val = Long.parseLong(s.substring(dotPos + 1, nextDotPos));
			}
			catch (NumberFormatException e) {
			   val = 0;
			   throw new NumberFormatException ("Invalid IP address \n\n" + s);
			}
			         	
            if ( (val < 0) || (val > 255) )  {  
    			throw new NumberFormatException ("Invalid IP address \n\n" + s);
    		}
			
			address = address | (val << ( (3 - i) * 8)  & ( (255) << ( (3 - i) * 8)) );
			
    		dotPos = nextDotPos;    		
    	}           
    	
		// After the fourth part, nextDotPos must be the string end. A fifth part, as in
		// "1.2.3.4.5", leaves it at the fourth dot, so the address is rejected.
		if (nextDotPos != s.length()) {
			throw new NumberFormatException ("Invalid IP address \n\n" + s);		
		}
		
		return address;
    }

	/** Copy a local file to the NetExtreme
	 * 
	 * @param se
	 * @param localFilename
	 * @param deviceFilename
	 * @throws FileNotFoundException
	 * @throws WrapperException
	 * @throws IOException
	 */
	public static void copyLocalToDeviceRMI(SessionObject se, String localFilename, String deviceFilename)
	throws FileNotFoundException, WrapperException, IOException {

		File deviceFile = null;
		File parentFile = null;
        InputStream in = null;
        OutputStream out = null;
        
        FileAndStreamOperationsApi fileApi = FileAndStreamApiFactory.createApi(se);

        try {
			// verify that FlexSE can handle importing this file
			String localName = new File(deviceFilename).getName();
			String legal = Utilities.convertFilenameTo8dot3(localName);
			
			// get upper case string and compare
			logcat.debug("localName=" + localName + "; legal=" + legal);
			// The legal name is upper case, so only the case may differ. It always contains a dot,
			// so a name without an extension never matches and is always rejected.
			if (!legal.equalsIgnoreCase(localName)) {
				throw new IOException("invalid file name ('" + localName + 
									  "', expected alphanumeric name in 8.3 format, such as '" +
									  legal + "')");
			}
        	
        	// check disk available on device: must have at least 5% more than size of local file 
        	long diskSpace = Utilities.getAvailableDiskSpace(se);
        	long fileSize = new File(localFilename).length();
        	logcat.debug("local file size=" + fileSize);
        	// The 5% margin is checked with integer arithmetic, without floating point. Example: a
        	// 1000-byte file needs at least 1050 bytes free.
        	if (fileSize * 105 > diskSpace * 100) {
        		throw new IOException("insufficient disk space on target device");
        	}

        	// Create directories if necessary
			deviceFile = (File) fileApi.getAbsoluteRemoteFile(deviceFilename);
			String parent = deviceFile.getParent();
			parentFile = (File) fileApi.getAbsoluteRemoteFile(parent);
			// mkdirs returns false if the directory already exists, so the result is only logged.
			boolean mkdirSuccess = parentFile.mkdirs();	
			logcat.debug("mkdir '" + parent + "' = " + mkdirSuccess);
			
			// Create input and output streams
			OutputStream remoteStream = (OutputStream) fileApi.getAbsoluteOutputStream(deviceFilename);
			out = new BufferedOutputStream(remoteStream);        	
			in = new BufferedInputStream(new FileInputStream(localFilename));
		
			// Copy
			logcat.debug(localFilename + " --> " + deviceFilename);
			// The output stream is left open here and closed in the finally block. Closing the
			// BufferedOutputStream there pushes the last buffered bytes to the device.
			Utilities.copy(in, out, false);
        }
        finally {
        	// Clean up files and streams if necessary
        	if (deviceFile != null)
				fileApi.disposeOfRemoteFile(deviceFile);
        	if (parentFile != null)
				fileApi.disposeOfRemoteFile(parentFile);
        	// The output is closed before the input so that buffered data is flushed to the remote
        	// stream.
        	if (out != null)
        		out.close();
        	if (in != null)
        		in.close();
        }
    }

	/** Retrieve free space on NetExtreme
	 * 
	 * @param se	device access
	 * @return		available bytes
	 * @throws WrapperException
	 */
	public static long getAvailableDiskSpace(SessionObject se) 
	throws WrapperException {
		// get disk space available on device 
		Arguments args = new Arguments((Object[]) SEApiFactory.createSEApi(se).getFreeDiskSpace());
		long availableSpace = args.getAsInteger("availableSpace").longValue();
		Integer diskUnits = (Integer)args.get("diskUnits");
		// The device may report free space in units. Without diskUnits, the value is taken as
		// bytes.
		long diskSpace = (diskUnits != null ? availableSpace * diskUnits.intValue() : availableSpace);		
		logcat.debug("device available disk space=" + diskSpace); 
		return diskSpace;		
	}

	/** Copy a file on the NetExtreme to the local system
	 * 
	 * @param se				device access
	 * @param deviceFilename	file on device
	 * @param localFilename		file on local system
	 * @throws FileNotFoundException
	 * @throws WrapperException
	 * @throws IOException
	 */
	public static void copyDeviceToLocalRMI(SessionObject se, String deviceFilename, String localFilename)
	throws FileNotFoundException, WrapperException, IOException {
		File deviceFile = null;
		File parentFile = null;
        InputStream in = null;
        OutputStream out = null;
        
        FileAndStreamOperationsApi fileApi = FileAndStreamApiFactory.createApi(se);

        try {
        	// Create input and output streams
			InputStream remoteStream = (InputStream) fileApi.getAbsoluteInputStream(deviceFilename);
        	in = new BufferedInputStream(remoteStream);
        	out = new BufferedOutputStream(new FileOutputStream(localFilename));
           
			// Copy
			logcat.debug(deviceFilename + " --> " + localFilename);
			copy(in, out, false);
        }
        finally {
        	// Clean up files and streams if necessary
        	if (deviceFile != null)
				fileApi.disposeOfRemoteFile(deviceFile);
        	if (parentFile != null)
				fileApi.disposeOfRemoteFile(parentFile);
        	if (in != null)
        		in.close();
        	if (out != null)
        		out.close();
        }
    }
	
	private static void copy(InputStream in, OutputStream out, boolean doClose) throws IOException {
		final int bufSize = 32768;
		int len;
		byte[] b = new byte[bufSize];
		
		
		// read may return fewer bytes than the buffer holds, so only len bytes are written. The
		// loop ends only at end of stream (-1).
		while (( len=in.read(b) ) != -1) {
			out.write(b, 0, len);
		}
		
		// The input is always closed here. The output is closed only when doClose is set, so
		// callers must close it themselves otherwise.
		in.close();
		if (doClose) {
			out.close();
		}
	}
    
    /** Given a file name OR a complete (absolute) path name, 
     * 	convert the name to a legal 8.3 name in upper case.
     * 
     * If no dot is present between the base and extension, the name is treated as if
     * it had no extension.
     * 
     * @param filename	as described
     * @return			(copy of) name in upper case
     */
	public static String convertFilenameTo8dot3(String filename) {
    	// Not valid in SE file systems
    	final String SE_FILE_ILLEGAL_CHARS = "~!@#$%^&()+,;=[]{}.";
    	String newName, oldName, newExt, oldExt;
    	
    	// Use a File object to extract the name (last component)
    	File f = new File(filename);
    	// Only the last path component is kept, so directories never reach the 8.3 name.
    	filename = f.getName();

    	// Look for extension
    	int dotIndex = filename.lastIndexOf('.');
    	if (dotIndex == -1) {
    		oldName = filename;
    		oldExt = "";
    	} else {
    	  	oldName = filename.substring(0, dotIndex);
    	  	oldExt = filename.substring(dotIndex + 1, filename.length());
    	}
    	
    	// Remove illegal characters
    	oldName = Utilities.trim(oldName, SE_FILE_ILLEGAL_CHARS);
    	oldExt = Utilities.trim(oldExt, SE_FILE_ILLEGAL_CHARS);
    	
    	// Truncate
    	newName = Utilities.left(8, oldName).toUpperCase();
    	newExt = Utilities.left(3, oldExt).toUpperCase();
    	// The result always contains a dot, even when the extension is empty, as in "NAME.".
    	return newName + '.' + newExt;
	}
    
    static String left(int len, String text) {
		// Text no longer than len is returned unchanged.
		if (text.length() <= len) {
			return text;
		}
		return text.substring(0, len);
	}

	/** Remove all white space characters from string
	*/ 
    static String trim(String text) {
		return trim(text, Utilities.WHITE_SPACE_CHARS);
	}


	/** Remove all occurrences of the given characters from string
	*/
	static String trim(String text, String charsToTrim) {
		StringBuffer result = new StringBuffer();
		// The given characters act as delimiters, so they are dropped and the remaining pieces are
		// joined. An empty input, or one made only of these characters, yields "".
		StringTokenizer st = new StringTokenizer(text, charsToTrim);

		while (st.hasMoreTokens()) {
			result.append(st.nextToken());
		}
		
		return result.toString();
	}
}
