package com.lorsaza.management.clu.util;

import com.lorsaza.management.common.FormattedFileLoader;
import com.lorsaza.management.common.FormattedObjectLoader;
import com.lorsaza.management.common.FormattedResourceLoader;

import org.apache.log4j.Logger;

/**
 * An encapsulated alternative to strings to be used by
 * visualization or presentation
 */
public class CustomResultMessages {
	
    /**
     * The logger for this class
     */
    protected static Logger logcat = Logger.getLogger(CustomResultMessages.class);

 
    /**
     * A default property file containing messages for the "result" command.
     * If you do not supply a property file, this file is attempted. See the
     * property file for details.
     */
    public static final String DEFULT_CLU_RESULT_FORMATS =
			       "com.lorsaza.management.clu.util.CluResultFormat";
    
    /** Create an instance of CustomResultMessages with default resource */
    public CustomResultMessages() {
        this(DEFULT_CLU_RESULT_FORMATS);
    }
    
    /** 
     * Create an instance of CustomResultMessages 
     * @param propertyResource the resource name of the CluResultFormat property
     * file to be used by this object.
     */
    public CustomResultMessages (String propertyResource) {
	// try the resource first, then fall back to a file under the file manager root

	logcat.debug("in CustomResultMessages ctor, propertyResource = " + propertyResource);
        // Null means every lookup returns an empty string rather than throwing.
        _loader = null;

	try {
	    // Throwable is caught so that a missing bundle, which may surface as an Error, falls
	    // through to the file lookup.
	    _loader = new FormattedResourceLoader(propertyResource);
	}
	catch (Throwable t) {
	    logcat.info("could not load resource - trying to load file instead");
	}
	if (_loader == null) {
	    String smRoot = System.getProperty("com.lorsaza.filemanager.defaultPath");
	    if (smRoot != null) {
		// Plain concatenation: the resource name must carry whatever separator the root path
		// lacks.
		String propertyFile = smRoot + propertyResource;
		_loader = new FormattedFileLoader(propertyFile);
		
		logcat.debug("CustomResultMessages OK");
	    }
	    else {
		logcat.error("could not construct CustomResultMessages - using empty messages");
	    }
	}
    }
    
    /** Look up the given key and return the associated string
     * @param key the key to get the string from.
     * @return the string associated with the key
     */
    public String get(String key) {
        // With no loader every key maps to "", so callers cannot tell a missing key from an empty
        // message.
        if(_loader != null) {
	    return _loader.getResourceString(key);
        } else {
	    return "";
        }
    }
    
    /** Look up the given key and return the associated string,
     * formatted with the given arguments.
     * @param key the key to get the string from.
     * @param args the array of strings to use for replacement.
     * @return the string associated with the key
     */
    public String get(String key, String[] args) {
        if(_loader != null) {
	    return _loader.getResourceString(key,args);
        } else {
            return "";
        }
    }

    /**
     * The underlying resource used for strings.
     */
    private FormattedObjectLoader _loader = null;
    
}
