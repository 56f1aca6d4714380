package com.lorsaza.management.common.userlog;

import com.lorsaza.management.common.FormattedFileLoader;
import com.lorsaza.management.common.FormattedObjectLoader;
import com.lorsaza.management.common.FormattedResourceLoader;

import org.apache.log4j.Logger;

/**
 * This class is used for simple management of user log messages for modules also having a module-specific
 * resource file.
 * The class of the module is used to find the path for the resource; if it cannot be loaded,
 * the file is looked up under the default file manager path.
 * 
 */
public class CustomUserLogMessages
{
	/**
	 * Category name of Management System Module
	 */
	public static final String SMM = "SM";
	
	/**
	 * Category name of Service Engine Module.
	 */
	public static final String SE = "EM Agent";
	
	/**
	 * This is the same category string as SE.
	 */
	public static final String SCE = "EM Agent";

	/**
	 * Category name of DHCP Sniff Module.
	 */
	public static final String DHCP_SNIFF = "DHCP";
	
	/**
	 * Category name of DHCPv6 Sniff Module.
	 */
	public static final String DHCPv6_SNIFF = "DHCPv6";
			
	protected static Logger logcat = Logger.getLogger(CustomUserLogMessages.class);
	
	private void init(Class cls, String propertyResource) 
	{
		// "propertyResource" sepcifies the name of the resource file.
		// "cls" is used to find the path for the resource file.
		
		logcat.debug("in CustomUserLogMessages ctor, propertyResource = " + propertyResource);
	
		_loader = null;
		try {
			// The resource is looked up relative to cls. Any Throwable is caught so that the code
			// falls back to a file.
			_loader = new FormattedResourceLoader(cls, propertyResource);
		} catch(Throwable err) { 
			// continue, without _loader
			logcat.info("could not load resource - trying to load file instead");
			}
		if (_loader == null)
		{
			// The fallback path is the system property value joined to the resource name with
			// nothing in between, so the property must end with a separator.
			String smRoot = System.getProperty("com.lorsaza.filemanager.defaultPath");
			if (smRoot != null)
			{
				String propertyFile = smRoot + propertyResource; 
				// A failure here is not caught and propagates out of the constructor.
				_loader = new FormattedFileLoader(propertyFile);
				logcat.debug("CustomUserLogMessage OK");
			}
			else
			{
				// With no loader, every get() returns an empty string.
				logcat.error("could not construct CustomUserLogMessages - using empty messages");
			}
		}
	}
	
	/**
	 * creates an instance of CustomUserLogMessage
	 * 
	 * @param cls Class used for finding the path for the resource file
	 * @param propertyResource name of resource file
	 */
	public CustomUserLogMessages(Class cls, String propertyResource)
	{
		init(cls, propertyResource);
	}

	/**
	 * creates an instance of CustomUserLogMessage
	 * 
	 * @param propertyResource name of resource file
	 */
	public CustomUserLogMessages(String propertyResource) 
	{
		// getClass() is the runtime class, so a subclass changes where the resource is looked up.
		init(getClass(), propertyResource);
	}

	/**
	 * gets a user log message
	 * @param key key to user log message
	 * @return a message
	 */
	public String get(String key)
	{
		if (_loader != null) {
			return _loader.getResourceString(key);
		} else {
			return "";
		}
	}
	
	/**
	 * gets a user log message
	 * @param key key to user log message
	 * @param args arguments used for replacing place holders in the message
	 * @return a message
	 */
	public String get(String key, String[] args)
	{
		if (_loader != null) {
			return _loader.getResourceString(key, args);
		} else {
			return "";
		}
	}
	
	private FormattedObjectLoader _loader = null;
}
