/*
 * Holds the settings of one redirect set: three strings, a return code and thirteen boolean flags
 * that choose which values go into a redirect. calculateParametersVal folds the flags into one
 * integer bitmask. toStream and fromStream write and read every field in a fixed order through
 * BasicObject, and fromStream skips fields that are gated on a lower pqb format number. The
 * constructor calls one of the two reset methods, and each reset method sets all seventeen fields,
 * so a field skipped by fromStream keeps the value it already had, which is its default on a fresh
 * instance.
 */
package com.lorsaza.apps.engage.management;

import com.lorsaza.apps.engage.common.ArrayElement;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.policy.SePlatformData;

import java.io.BufferedReader;
import java.io.PrintStream;

import org.apache.log4j.Category;

/**
 * One entry of a list of redirect sets; as a Formattable it must stay readable by its own
 * fromStream after toStream writes it.
 */
public class RedirectSetParametersModel  extends ArrayElement implements Formattable
{
	/*logger*/
	private static Category logcat =  Category.getInstance(RedirectSetParametersModel.class);

	/**
	 * Upper bound, inclusive, for the cookie string; a 255-character string is accepted and a
	 * 256-character one is rejected.
	 */
	public static final int MAXIMAL_STRING_SIZE = 255 ;
	/**
	 * Inclusive upper bound for the fixed string, checked in setRedirectSetFixedString.
	 */
	public static final int MAXIMUM_FIXED_STRING_SIZE = 128 ;
	public static final int MAXIMAL_ENCRYPTION_KEY_STRING_SIZE = 32;


	// Default values
	public static final boolean REDIRECT_PARAMETERS_DEFAULT_VAL = false;
	/**
	 * Used by both reset methods for the cookie, fixed and encryption key strings, so none of them
	 * is null after construction.
	 */
	public static final String REDIRECT_PARAMETERS_STRING_DEFAULT_VAL = "";

	/**
	 * Both reset methods restore this return code; only setRedirectReturnCode,
	 * setRedirectReturnCOde and fromStream change it.
	 */
	public static final int REDIRECT_RETURN_CODE_DEFAULT_VAL = 1 ;

	//Tunables
	private static final String TUNABLE_REDIRECT_FIX_STRING 				= "GT_GLB_redirectFixString" ;
	private static final String TUNABLE_REDIRECT_PARAMETERS 				= "GT_GLB_redirectParameters" ;
	private static final String TUNABLE_REDIRECT_SET_COOKIE 				= "GT_GLB_redirectSetCookie" ;
	private static final String TUNABLE_REDIRECT_STRING_INDEX 				= "GT_GLB_redirectStringIndex" ;
	private static final String TUNABLE_REDIRECT_ENCRYTION_KEY_STRING 		= "GT_GLB_redirect_AES_Encryption_Key_Hex_String" ;


	/**
	 * These static getters hand out the tunable key names, so callers can look the tunables up
	 * without copying the literals.
	 */
	static public String getTunableRedirectFixStringName()
	{
		return TUNABLE_REDIRECT_FIX_STRING;
	}

	static public String getTunableRedirectParametersName()
	{
		return TUNABLE_REDIRECT_PARAMETERS;
	}

	static public String getTunableRedirectSetCookieName()
	{
		return TUNABLE_REDIRECT_SET_COOKIE;
	}

	static public String getTunableRedirectStringIndexName()
	{
		return TUNABLE_REDIRECT_STRING_INDEX;
	}

	static public String getTunableRedirectEncryptKeyStringName()
	{
		return TUNABLE_REDIRECT_ENCRYTION_KEY_STRING;
	}

	/**
	 * After this call every flag is false, so calculateParametersVal on a new instance returns 0.
	 */
	public RedirectSetParametersModel()
	{
		resetRedirectSetParamsToDefault();
	}

	//redirectParameters compute
	public int calculateParametersVal(SePlatformData sePlatformData)
	{
      // Builds a bitmask with one power of two per enabled flag. Because each flag adds a distinct
      // bit, the sum equals a bitwise OR. Value 4096 is never added here.
      int value = 0;
      // The encryption bit, 8192, is tested only inside this branch. If encryptSubsIdParam is true
      // but subscriberIDParam is false, the encryption bit stays clear.
      if (subscriberIDParam){value+=1;
		// getPlatformType is called only when the subscriber ID flag is set. The bit is added only
		// when the platform type string matches this literal exactly, compared case-sensitively.
		if(sePlatformData.getPlatformType().equals("SCE8000") &&  encryptSubsIdParam){value+=8192;}
		}

      if (serviceIDParam){value+=2;}

      if (ppcNumParam){value+=4;}

      if (timeStampParam){value+=8;}

      if (fixStringParam){value+=16;}

      if (ReferrerParam){value+=32;}

      if (cookieParam){value+=64;}

      if (originalHostParam){value+=128;}

      if (originalUrlParam){value+=256;}

      if (originalParametersParam){value+=512;}

      if (redirectReason){value+=1024;}

      // When every flag is set, bits 1 through 2048 sum to 4095; adding the encryption bit gives
      // 12287.
      if (originalPortParam){value+=2048;}


      // Example: with the subscriber ID, service ID and time stamp flags set, the sum is 1 + 2 + 8
      // = 11. If encryption is also on and the platform matches, the sum is 1 + 8192 + 2 + 8 =
      // 8203.
      return value;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return null;
	}



	/**
	 * Setters and getters
	 *
	 */

	public int getRedirectReturnCode()
	{
		return redirectReturnCode;
	}
	/**
	 * This alternate spelling reads and returns the same field as getRedirectReturnCode.
	 */
	public int getRedirectReturnCOde()
	{
		return redirectReturnCode;
	}

	public String getRedirectsetCookieString()
	{
		return redirectsetCookieString;
	}
	public String getRedirectSetFixedString()
	{
		return redirectSetFixedString;
	}
	public String getRedirectSetEncryptKeyString()
	{
		return redirectSetEncryptKeyString;
	}



	public boolean isCookieParam()
	{
		return cookieParam;
	}
	public boolean isFixStringParam()
	{
		return fixStringParam;
	}
	public boolean isOriginalHostParam()
	{
		return originalHostParam;
	}
	public boolean isOriginalParametersParam()
	{
		return originalParametersParam;
	}
	public boolean isOriginalPortParam()
	{
		return originalPortParam;
	}
	public boolean isOriginalUrlParam()
	{
		return originalUrlParam;
	}
	public boolean isPpcNumParam()
	{
		return ppcNumParam;
	}

	public boolean isReferrerParam()
	{
		return ReferrerParam;
	}
	public boolean isServiceIDParam()
	{
		return serviceIDParam;
	}
	public boolean isSubscriberIDParam()
	{
		return subscriberIDParam;
	}
	public boolean isTimeStampParam()
	{
		return timeStampParam;
	}
	public boolean isEncryptSubsIdParam()
	{
		return encryptSubsIdParam;
	}

	/**
	 * Restores the state that the constructor sets up: empty strings, return code 1 and every flag
	 * false.
	 */
	public void resetRedirectSetParamsToDefault()
	{
		this.redirectsetCookieString = REDIRECT_PARAMETERS_STRING_DEFAULT_VAL ;
		this.redirectSetFixedString = REDIRECT_PARAMETERS_STRING_DEFAULT_VAL ;
		this.redirectSetEncryptKeyString = REDIRECT_PARAMETERS_STRING_DEFAULT_VAL ;

		this.redirectReturnCode = REDIRECT_RETURN_CODE_DEFAULT_VAL;

		this.serviceIDParam 			 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.subscriberIDParam 			 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.ppcNumParam 				 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.timeStampParam 			 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.fixStringParam 			 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.ReferrerParam 				 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.cookieParam 				 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.originalHostParam 			 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.originalUrlParam	 		 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.originalParametersParam	 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.originalPortParam	 		 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.redirectReason	 		 	 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.encryptSubsIdParam		     = REDIRECT_PARAMETERS_DEFAULT_VAL;
	}
	// used when converting an old pqb: service ID and subscriber ID are turned on by default.
	public void resetRedirectSetParamsWhenConvertingOldPqb()
	{
		this.redirectsetCookieString    = REDIRECT_PARAMETERS_STRING_DEFAULT_VAL ;
		this.redirectSetFixedString     = REDIRECT_PARAMETERS_STRING_DEFAULT_VAL ;
		this.redirectSetEncryptKeyString= REDIRECT_PARAMETERS_STRING_DEFAULT_VAL ;

		this.redirectReturnCode = REDIRECT_RETURN_CODE_DEFAULT_VAL;

		// This method differs from resetRedirectSetParamsToDefault only in these two flags. With
		// them set, calculateParametersVal returns 1 + 2 = 3.
		this.serviceIDParam 			 = true;
		this.subscriberIDParam 			 = true;
		this.ppcNumParam 				 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.timeStampParam 			 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.fixStringParam 			 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.ReferrerParam 				 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.cookieParam 				 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.originalHostParam 			 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.originalUrlParam	 		 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.originalParametersParam	 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.originalPortParam			 = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.redirectReason              = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.encryptSubsIdParam		     = REDIRECT_PARAMETERS_DEFAULT_VAL;
	}

	public void setCookieParam(boolean cookieParam)
	{
		this.cookieParam = cookieParam;
	}
	public void setFixStringParam(boolean fixStringParam)
	{
		this.fixStringParam = fixStringParam;
	}
	public void setOriginalHostParam(boolean originalHostParam)
	{
		this.originalHostParam = originalHostParam;
	}
	public void setOriginalParametersParam(boolean originalParametersParam)
	{
		this.originalParametersParam = originalParametersParam;
	}
	public void setOriginalPortParam(boolean originalPortParam)
	{
		this.originalPortParam = originalPortParam;
	}
	public void setOriginalUrlParam(boolean originalUrlParam)
	{
		this.originalUrlParam = originalUrlParam;
	}
	public void setPpcNumParam(boolean ppcNumParam)
	{
		this.ppcNumParam = ppcNumParam;
	}


	public void setRedirectReturnCode(int redirectReturnCode)
	{
		this.redirectReturnCode = redirectReturnCode;
	}
	/**
	 * This alternate spelling writes the same field as setRedirectReturnCode.
	 */
	public void setRedirectReturnCOde(int redirectReturnCOde)
	{
		this.redirectReturnCode = redirectReturnCOde;
	}

	public void setRedirectsetCookieString(String redirectCookie)
	{
		// The check is inclusive, and an empty string passes. A null argument fails on the
		// length() call before any assignment.
		if (redirectCookie.length() <= MAXIMAL_STRING_SIZE)
		this.redirectsetCookieString = redirectCookie;
		else
		{
			// On rejection, the message is logged and then thrown, and the field keeps its
			// previous value.
			String msg = "The redirect coockie string size is illegal "+redirectCookie.length()+" String size should be longer then 0 and no longer then " + MAXIMAL_STRING_SIZE;
			logcat.error(msg);
			throw new IllegalArgumentException(msg);
		}
	}
	public void setRedirectSetFixedString(String redirectFixedString)
	{
		// For example, a 128-character string is stored, while a 129-character one is logged and
		// rejected without changing the field.
		if (redirectFixedString.length() <= MAXIMUM_FIXED_STRING_SIZE)
		this.redirectSetFixedString = redirectFixedString;
		else
		{
			String msg = "The redirect Fixed String string size is illegal "+redirectFixedString.length()+" String size should be longer then 0 and no longer then " + MAXIMUM_FIXED_STRING_SIZE;
			logcat.error(msg);
			throw new IllegalArgumentException(msg);
		}
	}
	public void setRedirectSetEncryptKeyString(String redirectEncryptKeyString)
	{
		this.redirectSetEncryptKeyString = redirectEncryptKeyString;
	}

	public void setReferrerParam(boolean referrerParam)
	{
		ReferrerParam = referrerParam;
	}
	public void setServiceIDParam(boolean serviceIDParam)
	{
		this.serviceIDParam = serviceIDParam;
	}
	public void setSubscriberIDParam(boolean subscriberIDParam)
	{
		this.subscriberIDParam = subscriberIDParam;
	}
	public void setTimeStampParam(boolean timeStampParam)
	{
		this.timeStampParam = timeStampParam;
	}

	public void setRedirectReason(boolean redirectReason)
	{
		this.redirectReason = redirectReason;
	}
	public boolean isRedirectReason()
	{
		return redirectReason;
	}

	public void setEncryptSubsIdParam(boolean encryptSubsIdParam)
	{
		this.encryptSubsIdParam = encryptSubsIdParam;
	}


	/**
	 * Mutable state shared by the setters, both reset methods, calculateParametersVal, toStream
	 * and fromStream. A field added here must also be added to both reset methods and to both
	 * stream methods, in the same order in each.
	 */
	private String redirectsetCookieString;
	private String redirectSetFixedString ;
	private String redirectSetEncryptKeyString ;
	private int redirectReturnCode;
	private boolean cookieParam;
	private boolean fixStringParam;
	private boolean originalHostParam;
	private boolean originalParametersParam;
	private boolean originalPortParam ;
	private boolean originalUrlParam;
	private boolean ppcNumParam ;
	private boolean ReferrerParam;
	private boolean serviceIDParam ;
	private boolean subscriberIDParam ;
	private boolean timeStampParam;
	private boolean redirectReason;
	private boolean encryptSubsIdParam;


	/* (non-Javadoc)
	 * @see com.lorsaza.apps.engage.common.Formattable#toStream(java.io.PrintStream,
	 *      com.lorsaza.apps.engage.common.Formatter)
	 */
	@Override
	public void toStream(PrintStream out, Formatter f)
	{
		// A child separator is written first, which matches the readChildSeparator call at the
		// start of fromStream. After that, each value is written in the same order that fromStream
		// reads them.
		f.writeChildSeparator(out);
		BasicObject.formatValue(out, redirectsetCookieString,"redirectsetCookieString" );
		BasicObject.formatValue(out, redirectSetFixedString, "redirectSetFixedString");
		BasicObject.formatValue(out, redirectSetEncryptKeyString, "redirectSetEncryptKeyString");

		// Encrypt option must be before the redirect reason !!!!
		BasicObject.formatValue(out, encryptSubsIdParam , "encryptSubsIdParam");
		BasicObject.formatValue(out, redirectReason, "redirectReason");

		// These eleven flags are written in the order that fromStream reads them unconditionally,
		// except originalPortParam, which fromStream reads only at format 365001 or above.
		BasicObject.formatValue(out, serviceIDParam,     	"serviceIDParam");
		BasicObject.formatValue(out, subscriberIDParam,     "subscriberIDParam");
		BasicObject.formatValue(out, ppcNumParam,     		"ppcNumParam");
		BasicObject.formatValue(out, timeStampParam,     	"timeStampParam");
		BasicObject.formatValue(out, fixStringParam,     	"fixStringParam");
		BasicObject.formatValue(out, ReferrerParam,     	"ReferrerParam");
		BasicObject.formatValue(out, cookieParam,     		"cookieParam");
		BasicObject.formatValue(out, originalHostParam,     "originalHostParam");
		BasicObject.formatValue(out, originalUrlParam,      "originalUrlParam");
		BasicObject.formatValue(out, originalParametersParam,"originalParametersParam");
		BasicObject.formatValue(out, originalPortParam,    	"originalPortParam");
		// The return code is written last, and fromStream reads it last whatever the format
		// number.
		BasicObject.formatValue(out, redirectReturnCode,    "redirectReturnCode");

	}

	/* (non-Javadoc)
	 * @see com.lorsaza.apps.engage.common.Formattable#fromStream(java.io.BufferedReader,
	 *      com.lorsaza.apps.engage.common.Formatter)
	 */
	@Override
	public void fromStream(BufferedReader in, Formatter f) throws ImportExportException
	{
		// The separator must be consumed before the first value; otherwise every later parse would
		// be misaligned.
		f.readChildSeparator(in);
		redirectsetCookieString 	= BasicObject.parseStringValue(in, f, "redirectsetCookieString");
		redirectSetFixedString  	= BasicObject.parseStringValue(in, f, "redirectSetFixedString");
		// The key string and the encryption flag are read only at format 400000 or above. For
		// example, at format 360000 both are skipped and keep their current values, redirectReason
		// is read, and originalPortParam is skipped.
		if (f.getPqbFormat() >= 400000.0F)
		{
			redirectSetEncryptKeyString	= BasicObject.parseStringValue(in, f, "redirectSetEncryptKeyString");// string with the Hex Key for Encryption
			encryptSubsIdParam	   	    = BasicObject.parseBooleanValue(in, f, "encryptSubsIdParam");// boolean to set if Subs ID encrypted
		}

		// Formats from 350337 up carry redirectReason. Below that, the field keeps its current
		// value.
		if (f.getPqbFormat() >= 350337.0F)
			redirectReason				= BasicObject.parseBooleanValue(in, f, "redirectReason");

		// These ten flags are read at every format number, in the same order that toStream writes
		// them.
		serviceIDParam     		    = BasicObject.parseBooleanValue(in, f, "serviceIDParam");
		subscriberIDParam     	    = BasicObject.parseBooleanValue(in, f, "subscriberIDParam");
		ppcNumParam     		    = BasicObject.parseBooleanValue(in, f, "ppcNumParam");
		timeStampParam     		    = BasicObject.parseBooleanValue(in, f, "timeStampParam");
		fixStringParam     		    = BasicObject.parseBooleanValue(in, f, "fixStringParam");
		ReferrerParam     		    = BasicObject.parseBooleanValue(in, f, "ReferrerParam");
		cookieParam     		    = BasicObject.parseBooleanValue(in, f, "cookieParam");
		originalHostParam     	    = BasicObject.parseBooleanValue(in, f, "originalHostParam");
		originalUrlParam     	    = BasicObject.parseBooleanValue(in, f, "originalUrlParam");
		originalParametersParam     = BasicObject.parseBooleanValue(in, f, "originalParametersParam");

		// older formats do not carry the port parameter
		if (f.getPqbFormat() >= 365001.0F)
			originalPortParam     	    	= BasicObject.parseBooleanValue(in, f, "originalPortParam");
		// The return code is parsed as an int whatever the format number, and it closes this
		// child's data.
		redirectReturnCode 		= BasicObject.parseIntValue(in, f, "redirectReturnCode");

	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Delegates to the inherited toString, so no field values appear in the result.
		return super.toString();
	}

}
