/*
 * Reads the running JVM's java.version property at start-up, logs it and sorts the version string
 * into accepted, further-checked or rejected cases.
 */
package com.lorsaza.apps.servconf;

import org.apache.log4j.Category;

public class JavaVersionChecker
{
    private static final Category logcat = Category.getInstance(JavaVersionChecker.class);
    
    public static void checkJavaVersion()
    {
    	String jreVersion = System.getProperty("java.version");
        logcat.info("java.version="+jreVersion);
    	
    	// A null or empty version string is handed to wrongJavaErrorExit.
    	if (jreVersion == null||
        	jreVersion.length()==0
            )
        {
            wrongJavaErrorExit(jreVersion);
        }
    	
    	// Matching is by substring: "1.4.2_10" passes with no further checks, while "1.6.0_20"
    	// goes on to checkJdmkVersion.
    	if (jreVersion.indexOf("1.4.") < 0) // ok if found
    	{
    	    if (jreVersion.indexOf("1.5.") >= 0)
            {
                checkJdmkVersion(jreVersion);
            }
    	    
    	    if (jreVersion.indexOf("1.6.") >= 0)
            {
                checkJdmkVersion(jreVersion);
            }
    	    else
        	{
        	    wrongJavaErrorExit(jreVersion);
        	}
    	}
    }

    private static void checkJdmkVersion(String jreVersion)
    {
    }

    private static void wrongJavaErrorExit(String java)
    {
    }
}
