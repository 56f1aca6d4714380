/*
 * Loads a configuration file into an SMCompleteConf and checks it against the keys a participant
 * declares. It also creates plug-in objects by class name, either from a given JAR or from a
 * default class loader, and converts big-endian byte arrays into int, long and uppercase hex text.
 * The helpers share no state beyond the logger and the colon separator. Loading reports every file
 * problem as IllegalArgumentException, while the plug-in factories log their failures and return
 * null, so callers must check the result for null.
 */
package com.lorsaza.management.leg;

import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.loader.JarClassLoader;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lanravo.leg.QueryPerformer;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Utility methods for LEG configuration loading, plug-in class creation and byte array conversion
 *
 */
public class LegUtils {

	protected static Logger logcat = Logger.getLogger(LegUtils.class);
	  
	/**
	 * Put between each group of four hex digits by byteArrayToHexStringWithColon.
	 */
	private static String COLON_SEPARATOR = ":";

	/**
	 * The path is used as given, or resolved through MBeanConfigurationManager when underConfigDir
	 * is true. A null path, a FileNotFoundException and any other IOException all surface as
	 * IllegalArgumentException, so callers handle one unchecked failure type.
	 */
	public static SMCompleteConf loadConfigFile(String configFileName, boolean underConfigDir) throws IllegalArgumentException{
		try {
			String configFilePath = configFileName;
			if(underConfigDir) {
				configFilePath = MBeanConfigurationManager.getConfigurationFileFullPath(configFileName);
			}
			if( configFilePath == null){
				throw new IllegalArgumentException("Failed to load " + configFileName + "  - file was not found");
			}
			SMCompleteConf cfg = new SMCompleteConf();
			cfg.readConfFile(configFilePath);
			// This is reached only after readConfFile returns normally, so a file that fails to
			// read is never passed to AgentDelegate.
			AgentDelegate.addSupportAbsoluteFile(configFilePath);
			return cfg;
		} catch(FileNotFoundException fnf){
			throw new IllegalArgumentException(configFileName + " file was not found");
		} catch (IOException ioe){
			throw new IllegalArgumentException("Failed to load " + configFileName + " file: " + ioe.getMessage());
		}
	}

	/**
	 * A fresh SMCompleteConf is filled by the participant with its expected keys, then compared
	 * with the loaded file by generalValidateConfiguration, which is handed the caller's
	 * validation object.
	 */
	public static void validateLegConfigurationFile(ConfigurationParticipant participant, SMCompleteConf confFile, String configFileName, ValidationResult validation){
		CompleteConfiguration cfgKeys = new SMCompleteConf();
		participant.getConfigurationKeys(cfgKeys);
		MBeanConfigurationManager.generalValidateConfiguration(confFile, cfgKeys, configFileName, validation);
	}
	
	/**
	 * Passing a null jarPath makes the two-argument form use the system class loader.
	 */
	public static SubscriberLogonCustomizer createSubscriberLogonCustomizer(String className){
		return createSubscriberLogonCustomizer( className, null );
	}
	/**
	 * With a jarPath, a new JarClassLoader is built with that JAR added on every call; otherwise
	 * the system class loader is used. Class.forName initialises the class, and newInstance calls
	 * its no-argument constructor. JAR, lookup, instantiation and access failures are logged and
	 * give null.
	 */
	public static SubscriberLogonCustomizer createSubscriberLogonCustomizer(String className, String jarPath){
		ClassLoader classLoader = null;
		if( jarPath != null ){
			try{
				JarClassLoader jarCL = new JarClassLoader();
				jarCL.addJarFile(jarPath);
				
				classLoader = jarCL;
			} catch(IOException ioe){
				logcat.error("JAR "+ jarPath+ " not loaded: "+ioe.getMessage(), ioe);
				return null;
			}
		} else {
			classLoader = ClassLoader.getSystemClassLoader();
		}
		try{
			return (SubscriberLogonCustomizer)Class.forName(className, true, classLoader).newInstance();
		} catch(ClassNotFoundException cnfe){
			logcat.error("Class " + className+ " not found: "+cnfe, cnfe);
			return null;
		} catch(InstantiationException ie){
			logcat.error("Class " + className+ " not instantiated: "+ie, ie);
			return null;
		} catch(IllegalAccessException iae){
			logcat.error("Class " + className+ " accessed illegally: "+iae, iae);
			return null;
		}
	}
	/**
	 * Creates the query performer from jarPath when given, else the class is resolved through
	 * Class.forName from this class's loader. Failures are logged and return null.
	 */
	public static QueryPerformer createQueryPerformer(String className, String jarPath) {
		try {
			ClassLoader classLoader = LegUtils.class.getClassLoader();
			if( jarPath != null ){
				JarClassLoader jarCL = new JarClassLoader();
				jarCL.addJarFile(jarPath);
				classLoader = jarCL;
			}
			// The single try covers both adding the JAR and creating the instance, so an
			// IOException from addJarFile ends in the same null result as a missing class.
			return (QueryPerformer)Class.forName(className, true, classLoader).newInstance();
		} catch(IOException ioe){
			logcat.error("JAR "+ jarPath+ " not loaded: "+ioe.getMessage(), ioe);
			return null;
		} catch(ClassNotFoundException cnfe){
			logcat.error("Class " + className+ " not found: "+cnfe, cnfe);
			return null;
		} catch(InstantiationException ie){
			logcat.error("Class " + className+ " not instantiated: "+ie, ie);
			return null;
		} catch(IllegalAccessException iae){
			logcat.error("Class " + className+ " accessed illegally: "+iae, iae);
			return null;
		}
	}

	/**
	 * Big-endian: in[0] is the most significant byte. Each byte is masked with 0xFF so a negative
	 * byte does not sign-extend into the higher bits. Example: {0x00,0x00,0x01,0x02} gives 258.
	 * Only the first four bytes are read, and a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int byteArrayToInt(byte[] in){
		return ((in[0]&0xFF)<<24) |
		            ((in[1]&0xFF)<<16) |
		            ((in[2]&0xFF)<< 8) |
		             (in[3]&0xFF) ;
	}
	public static long byteArrayToLong(byte in[]){
		  return byteArrayToLong(in, 0);		  
	}
	/**
	 * The check requires offset+7 to be a valid index. A length-8 array accepts only offset 0, and
	 * a length-10 array accepts offsets 0 to 2.
	 */
	public static long byteArrayToLong(byte in[], int offset){
		long retVal=0L;
		if( offset < 0 || ((offset+7)  >= in.length)){
			throw new IndexOutOfBoundsException("offset " + offset + " is out of bounds " + in.length);
		}
		// Each byte is widened to long before shifting, because shifting an int by 56 would use
		// only the low five bits of the distance and give a wrong value.
		retVal |= (((long) (in[offset+0] & 0xFF)) << 56);
		retVal |= (((long) (in[offset+1] & 0xFF)) << 48);
		retVal |= (((long) (in[offset+2] & 0xFF)) << 40);
		retVal |= (((long) (in[offset+3] & 0xFF)) << 32);
		retVal |= (((long) (in[offset+4] & 0xFF)) << 24);
		retVal |= (((long) (in[offset+5] & 0xFF)) << 16);
		retVal |= (((long) (in[offset+6] & 0xFF)) << 8);
		retVal |= (((long) (in[offset+7] & 0xFF)) << 0);

		return retVal;
	}
	
	/**
	 * Returns null for null or empty input; otherwise two uppercase digits per byte, high nibble
	 * first. Example: {0x0A,(byte)0xF3} gives "0AF3".
	 */
	public static String byteArrayToHexString(byte[] in) {
		byte ch = 0x00;
		int i = 0; 
		if (in == null || in.length <= 0)
			return null;

		String pseudo[] = {"0", "1", "2","3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

		StringBuffer out = new StringBuffer(in.length * 2);
		while (i < in.length) {
			ch = (byte) (in[i] & 0xF0); // Strip off high nibble
			// Trace for 0xF3: masking leaves 0xF0, which as a byte is -16. Promoted to int it is
			// 0xFFFFFFF0, and >>>4 gives 0x0FFFFFFF. Cast back to byte that is -1, and only the
			// following &0x0F turns it into index 15, "F".
			ch = (byte) (ch >>> 4);
			// shift the bits down
			ch = (byte) (ch & 0x0F);
			// must do this is high order bit is on!
			out.append(pseudo[(int) ch]); // convert the nibble to a String
			// Character
			ch = (byte) (in[i] & 0x0F); // Strip off low nibble
			out.append(pseudo[(int) ch]); // convert the nibble to a String
			// Character
			i++;
		}
		return new String(out);
	}

	/**
	 * Writes eight colon-separated groups of four hex digits, so it needs at least 16 bytes, and
	 * bytes after the sixteenth are dropped. A shorter array throws
	 * StringIndexOutOfBoundsException. Null or empty input throws NullPointerException, because
	 * byteArrayToHexString returns null for them.
	 */
	public static String byteArrayToHexStringWithColon(byte[] in) {
		String str = byteArrayToHexString(in);
		StringBuilder sb = new StringBuilder();
		sb.append(str.substring(0,4)).append(COLON_SEPARATOR).
		append(str.substring(4,8)).append(COLON_SEPARATOR).
		append(str.substring(8,12)).append(COLON_SEPARATOR).
		append(str.substring(12,16)).append(COLON_SEPARATOR).
		append(str.substring(16,20)).append(COLON_SEPARATOR).
		append(str.substring(20,24)).append(COLON_SEPARATOR).
		append(str.substring(24,28)).append(COLON_SEPARATOR).
		append(str.substring(28,32));
	    return new String(sb);
	}
}
