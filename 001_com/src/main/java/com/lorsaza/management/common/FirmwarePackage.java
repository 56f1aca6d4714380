/*
 * Reads a package file's header when the object is built and caches what it finds. Parsing checks
 * that the file starts with the title text, skips 11 bytes, reads a 4-byte big-endian length and
 * then reads that many bytes as the header text. That text is lowercased and kept, and the
 * platform, version, build and type values are cut out of it into a Properties cache. Later calls
 * read the cache, and getProperty scans the stored header for any key not yet cached.
 */
package com.lorsaza.management.common;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

public class FirmwarePackage {

	private static final String PACKAGE_TITLE = "Lorsaza-Package-File";

	private static int PACKAGE_TITLE_OFFSET = 0;
	private static int PACKAGE_TITLE_SIZE = PACKAGE_TITLE.length();
	/**
	 * The title is 20 characters, so the size field starts at byte 20 + 11 = 31.
	 */
	private static int HEADER_EXTENSION_SIZE_OFFSET = PACKAGE_TITLE_OFFSET + PACKAGE_TITLE_SIZE + 11;
	private static int HEADER_EXTENSION_BEGIN = HEADER_EXTENSION_SIZE_OFFSET + 4;

	public static final String PLATFORM = "platform";
	public static final String VERSION = "version";
	public static final String BUILD = "build";
	public static final String TYPE = "type";

	public static final String PLATFORM_ALL = "*";
	public static final String PLATFORM_1000_OLD = "sanity1000";
	public static final String PLATFORM_100_OLD = "sanity100";
	public static final String PLATFORM_1000 = "se1000";
	public static final String PLATFORM_100 = "se100";
	public static final String PLATFORM_2000 = "se2000";
	public static final String PLATFORM_200 = "se200";
        
        /**
         * Compared against the lowercased header value, so these must stay lowercase.
         */
        public static final String FIRMWARE_PACKAGE_TYPE = "system-image";
        public static final String UM_PACKAGE_TYPE = "management-image";

	private InputStream inStream;
	private Properties firmwareProperties;
	private String packageHeader;

	private FirmwarePackage() {

		firmwareProperties = new Properties();
	}

	/**
	 * @param fullFilePath path of the package file
	 * @throws IOException if the file cannot be read or is not a package file
	 */
	public FirmwarePackage(String fullFilePath) throws IOException {

		this(new File(fullFilePath));
	}

	/**
	 * @param packageFile the package file
	 * @throws IOException if the file cannot be read or is not a package file
	 */
	public FirmwarePackage(File packageFile) throws IOException {

		// Creates the properties cache before parsing fills it.
		this();

		inStream = new FileInputStream(packageFile);

		// The stream is closed whether parsing succeeds or throws, so a failed package never holds
		// the file open.
		try {
			parseFirmwareFile();
		} finally {
			inStream.close();
		}
	}

	/**
	 * @param type platform name to look for
	 * @return true if the comma separated platform list contains the given type
	 */
	public boolean isOfType(String type) {

		String types = firmwareProperties.getProperty(PLATFORM);
		// Tokens are split on commas and not trimmed, and the header was lowercased. So "se1000"
		// matches "se100,se1000", but "SE1000" never matches, and neither does a value written as
		// "se100, se1000".
		StringTokenizer tok = new StringTokenizer(types, ",");
		String tmp;

		while (tok.hasMoreTokens()) {
			tmp = tok.nextToken();
			if (tmp.equals(type)) {
				return true;
			}
		}

		return false;
	}

	public boolean isManagementPackage(){
            String type  = firmwareProperties.getProperty(TYPE);
            return type != null && type.toLowerCase().equals(UM_PACKAGE_TYPE);
        }
        
        public boolean isFirmwarePackage(){
            String type  = firmwareProperties.getProperty(TYPE);
            return type != null && type.toLowerCase().equals(FIRMWARE_PACKAGE_TYPE);
        }
        
	public String getVersionLabel() {
		return firmwareProperties.getProperty(VERSION);
	}

	public String getBuildLabel() {

		return firmwareProperties.getProperty(BUILD);
	}

	/**
	 * Returns the cached property, or extracts it from the header and caches it.
	 */
	public String getProperty(String property) {

		// The header is lowercased, so only lowercase keys can be found on the fallback path.
		String res = firmwareProperties.getProperty(property);
		if (res == null) {
			res = extractPropertyFromHeader(property);
			if (res != null)
				firmwareProperties.setProperty(property, res);
		}
		return res;
	}

	private void parseFirmwareFile() throws IOException 
        {
            byte[] title;

            title = new byte[PACKAGE_TITLE.length()];

            try 
            {
               
                inStream.read(title);
                String s = new String(title);
                if (!s.equals(PACKAGE_TITLE)) 
                {
                    
                    throw new IOException("Not a package file");
                }
            } 
            catch (IOException e) 
            {
                
                // Any read failure is reported with the same message as a title mismatch,
                // including the exception thrown just above.
                throw new IOException("Not a package file");
            }

            DataInputStream dataInputStream = new DataInputStream(inStream);
            // Skips the 11 bytes between the title and the size field.
            dataInputStream.skipBytes(HEADER_EXTENSION_SIZE_OFFSET- PACKAGE_TITLE.length());

            // readInt is big-endian, so the header's declared length must be stored in that byte
            // order.
            int headerExtensionSize = dataInputStream.readInt();

            byte[] headerExtension = new byte[headerExtensionSize];

            dataInputStream.read(headerExtension);

	    // Lowercasing makes the lookups below match keys written in any case.
	    packageHeader = new String(headerExtension).toLowerCase();
	    String platform = extractPropertyFromHeader(PLATFORM);
	    String version = extractPropertyFromHeader(VERSION);
	    String build = extractPropertyFromHeader(BUILD);
            String packageType = extractPropertyFromHeader(TYPE);
	    // Only keys found in the header are cached. Missing ones stay absent, so getProperty can
	    // still try the header again later.
	    if (platform != null)
	    	firmwareProperties.setProperty(PLATFORM, platform);
	    if (version != null)
		firmwareProperties.setProperty(VERSION, version);
	    if (build != null)
                firmwareProperties.setProperty(BUILD, build);
            if (packageType != null)
                firmwareProperties.setProperty(TYPE, packageType);
	}

	/**
	 * Extracts the value following "property" and one separator character,
	 * ending at the next ';' or the terminating NUL character.
	 */
	private String extractPropertyFromHeader(String property) {

		// This finds the first occurrence of the key anywhere in the header, including inside
		// another key's value.
		int propertyBeginIndex = packageHeader.indexOf(property);
		if (propertyBeginIndex == -1)
			return null;
		// Searches for the NUL character (code 0), which marks the end of the header text.
		int headerEnd = packageHeader.indexOf(0, propertyBeginIndex);
		int semicolumn = packageHeader.indexOf(";", propertyBeginIndex);
		// A ';' ends the value only if it comes before the NUL. Otherwise the value runs to the
		// NUL.
		int endOfProperty = (semicolumn != -1 && semicolumn <= headerEnd) ? semicolumn : headerEnd;

		// The value starts after the key and one separator character. For
		// "platform=se100;version=3.1" followed by NUL, "version" starts at 15, and the value is
		// substring(23, 26), which is "3.1".
		return packageHeader.substring(propertyBeginIndex + property.length() + 1, endOfProperty);
	}
}
