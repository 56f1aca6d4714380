package com.cisco.scasbb.client.ui.redirection;

import org.apache.log4j.Category;

/**
 * Holds one redirect set as edited in the GUI, separate from the policy's own parameter model;
 * values reach the policy only when the list copies them over.
 */
public class RedirectSetGUIModel {
	/**
	   * The logcat of this class.
	   */
	  private static Category logcat = Category.getInstance(RedirectSetGUIModel.class);
	  
	/**
	 * Applied by resetRedirectSetParamsToDefault to every new set, so a fresh set always starts
	 * with a URL that passes the java.net.URL check in verifyUrlFormatOfAllSets.
	 */
	private static final String HTTP_BROWSING_DEFAULT_URL = "http://www.my-http-server.com/redirect.cgi"; 


	private static final String HTTP_STREAMING_DEFAULT_URL = "http://www.my-streaming-server.com/redirect.cgi";

	/**
	 * Under that check the rtsp scheme is rewritten to http, so this default is accepted as a URL.
	 */
	private static final String RTSP_DEFAULT_URL = "rtsp://www.my-streaming-server.com/redirect.rm";

	/**
	 * One shared default for all the boolean parameter flags, so a new set starts with every
	 * parameter switched off.
	 */
	private static final boolean REDIRECT_PARAMETERS_DEFAULT_VAL = false;

	/**
	 * Empty rather than null, so callers that read the cookie and fixed strings of a new set never
	 * get null.
	 */
	private static final String REDIRECT_PARAMETERS_STRING_DEFAULT_VAL = "";

	/**
	 * Stored as an int that the list passes straight to the policy parameter model; the shown code
	 * never checks its range.
	 */
	private static final int REDIRECT_RETURN_CODE_DEFAULT_VAL = 1;

	/**
	 * Minus one means the set is not yet in the policy; the list then adds it as a new entry on
	 * save instead of overwriting an existing index.
	 */
	private int originalIndexInPolicy;
	
	private String setName;

	private boolean serviceIDParam;

	private boolean subscriberIDParam;

	private boolean ppcNumParam;

	private boolean timeStampParam;

	private boolean fixStringParam;

	/**
	 * The capital R is only in the field name; the getter and setter use referrerParam.
	 */
	private boolean ReferrerParam;

	private boolean cookieParam;

	private boolean originalHostParam;

	private boolean originalUrlParam;

	private boolean originalParametersParam;

	private boolean originalPortParam;

	/**
	 * Set only through setRedirectReason and copied to and from the policy like the other flags.
	 */
	private boolean redirectReason;
	
	private int redirectReturnCode;

	private String redirectSetCookieString;

	private String redirectSetFixedString;

	private String httpUrl;

	private String rtspUrl;

	private String streamingURL;
    
	protected String getHttpUrl() {
		return this.httpUrl;
	}

	/**
	 * Getter of the property <tt>redirectReturnCode</tt>
	 * @return  Returns the redirectReturnCode.
	 * @uml.property  name="redirectReturnCode"
	 */
	protected int getRedirectReturnCode() {
		return this.redirectReturnCode;
	}


	/**
	 * Getter of the property <tt>redirectSetCookieString</tt>
	 * @return  Returns the redirectSetCookieString.
	 * @uml.property  name="redirectSetCookieString"
	 */
	protected String getRedirectSetCookieString() {
		return this.redirectSetCookieString;
	}

	/**
	 * Getter of the property <tt>redirectSetFixedString</tt>
	 * @return  Returns the redirectSetFixedString.
	 * @uml.property  name="redirectSetFixedString"
	 */
	protected String getRedirectSetFixedString() {
		return this.redirectSetFixedString;
	}

	/**
	 * Getter of the property <tt>rtspUrl</tt>
	 * @return  Returns the rtspUrl.
	 * @uml.property  name="rtspUrl"
	 */
	protected String getRtspUrl() {
		return this.rtspUrl;
	}
	
	/**
	 * Getter of the property <tt>setName</tt>
	 * @return  Returns the setName.
	 * @uml.property  name="setName"
	 */
	protected String getSetName() {
		return this.setName;
	}

	/**
	 * Getter of the property <tt>streamingURL</tt>
	 * @return  Returns the streamingURL.
	 * @uml.property  name="streamingURL"
	 */
	protected String getStreamingURL() {
		return this.streamingURL;
	}


	/**
	 * Getter of the property <tt>cookieParam</tt>
	 * @return  Returns the cookieParam.
	 * @uml.property  name="cookieParam"
	 */
	protected boolean isCookieParam() {
		return this.cookieParam;
	}


	/**
	 * Getter of the property <tt>fixStringParam</tt>
	 * @return  Returns the fixStringParam.
	 * @uml.property  name="fixStringParam"
	 */
	protected boolean isFixStringParam() {
		return this.fixStringParam;
	}


	/**
	 * Getter of the property <tt>originalHostParam</tt>
	 * @return  Returns the originalHostParam.
	 * @uml.property  name="originalHostParam"
	 */
	protected boolean isOriginalHostParam() {
		return this.originalHostParam;
	}


	/**
	 * Getter of the property <tt>originalParametersParam</tt>
	 * @return  Returns the originalParametersParam.
	 * @uml.property  name="originalParametersParam"
	 */
	protected boolean isOriginalParametersParam() {
		return this.originalParametersParam;
	}

	/**
	 * Getter of the property <tt>originalPortParam</tt>
	 * @return  Returns the originalPortParam.
	 * @uml.property  name="originalPortParam"
	 */
	protected boolean isOriginalPortParam() {
		return this.originalPortParam;
	}


	/**
	 * Getter of the property <tt>originalUrlParam</tt>
	 * @return  Returns the originalUrlParam.
	 * @uml.property  name="originalUrlParam"
	 */
	protected boolean isOriginalUrlParam() {
		return this.originalUrlParam;
	}


	/**
	 * Getter of the property <tt>ppcNumParam</tt>
	 * @return  Returns the ppcNumParam.
	 * @uml.property  name="ppcNumParam"
	 */
	protected boolean isPpcNumParam() {
		return this.ppcNumParam;
	}


	/**
	 * Getter of the property <tt>referrerParam</tt>
	 * @return  Returns the referrerParam.
	 * @uml.property  name="referrerParam"
	 */
	protected boolean isReferrerParam() {
		return this.ReferrerParam;
	}


	/**
	 * Getter of the property <tt>serviceIDParam</tt>
	 * @return  Returns the serviceIDParam.
	 * @uml.property  name="serviceIDParam"
	 */
	protected boolean isServiceIDParam() {
		return this.serviceIDParam;
	}

	/**
	 * Getter of the property <tt>subscriberIDParam</tt>
	 * @return  Returns the subscriberIDParam.
	 * @uml.property  name="subscriberIDParam"
	 */
	protected boolean isSubscriberIDParam() {
		return this.subscriberIDParam;
	}


	/**
	 * Getter of the property <tt>timeStampParam</tt>
	 * @return  Returns the timeStampParam.
	 * @uml.property  name="timeStampParam"
	 */
	protected boolean isTimeStampParam() {
		return this.timeStampParam;
	}

	/**
	 * resets the values of the current redirect set parameters to be the default.
	 */
	public void resetRedirectSetParamsToDefault(){
		// Runs when the list adds a set to the GUI, before the name is set, so every field
		// including the name and index is overwritten here.
		logcat.debug("reseting redirect set parameters to default");
		// Marks the set as new, so a copy to the policy adds it rather than overwriting an
		// existing entry.
		this.originalIndexInPolicy= -1;
		// The caller sets the real name right after the reset; until then the empty name is what
		// containsSet and getIndex compare against.
		setName = "";
    	this.httpUrl = HTTP_BROWSING_DEFAULT_URL; 
		this.rtspUrl = RTSP_DEFAULT_URL; 
		this.streamingURL = HTTP_STREAMING_DEFAULT_URL;
		this.redirectSetCookieString = REDIRECT_PARAMETERS_STRING_DEFAULT_VAL;
		this.redirectSetFixedString = REDIRECT_PARAMETERS_STRING_DEFAULT_VAL;
		this.redirectReturnCode = REDIRECT_RETURN_CODE_DEFAULT_VAL;
		this.redirectReason = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.serviceIDParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.subscriberIDParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.ppcNumParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.timeStampParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.fixStringParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.ReferrerParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.cookieParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.originalHostParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.originalUrlParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.originalParametersParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
		this.originalPortParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
	}

	/**
	 * Setter of the property <tt>cookieParam</tt>
	 * @param cookieParam  The cookieParam to set.
	 * @uml.property  name="cookieParam"
	 */
	protected void setCookieParam(boolean cookieParam) {
		this.cookieParam = cookieParam;
	}

	/**
	 * Setter of the property <tt>fixStringParam</tt>
	 * @param fixStringParam  The fixStringParam to set.
	 * @uml.property  name="fixStringParam"
	 */
	protected void setFixStringParam(boolean fixStringParam) {
		this.fixStringParam = fixStringParam;
	}


	/**
	 * Setter of the property <tt>httpUrl</tt>
	 * @param httpUrl  The httpUrl to set.
	 * @uml.property  name="httpUrl"
	 */
	protected void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	/**
	 * Setter of the property <tt>originalHostParam</tt>
	 * @param originalHostParam  The originalHostParam to set.
	 * @uml.property  name="originalHostParam"
	 */
	protected void setOriginalHostParam(boolean originalHostParam) {
		this.originalHostParam = originalHostParam;
	}

	/**
	 * Setter of the property <tt>originalParametersParam</tt>
	 * @param originalParametersParam  The originalParametersParam to set.
	 * @uml.property  name="originalParametersParam"
	 */
	protected void setOriginalParametersParam(boolean originalParametersParam) {
		this.originalParametersParam = originalParametersParam;
	}


	/**
	 * Setter of the property <tt>originalPortParam</tt>
	 * @param originalPortParam  The originalPortParam to set.
	 * @uml.property  name="originalPortParam"
	 */
	protected void setOriginalPortParam(boolean originalPortParam) {
		this.originalPortParam = originalPortParam;
	}

	/**
	 * Setter of the property <tt>originalUrlParam</tt>
	 * @param originalUrlParam  The originalUrlParam to set.
	 * @uml.property  name="originalUrlParam"
	 */
	protected void setOriginalUrlParam(boolean originalUrlParam) {
		this.originalUrlParam = originalUrlParam;
	}


	/**
	 * Setter of the property <tt>ppcNumParam</tt>
	 * @param ppcNumParam  The ppcNumParam to set.
	 * @uml.property  name="ppcNumParam"
	 */
	protected void setPpcNumParam(boolean ppcNumParam) {
		this.ppcNumParam = ppcNumParam;
	}

	/**
	 * Setter of the property <tt>redirectReturnCode</tt>
	 * @param redirectReturnCode  The redirectReturnCode to set.
	 * @uml.property  name="redirectReturnCode"
	 */
	protected void setRedirectReturnCode(int redirectReturnCode) {
		this.redirectReturnCode = redirectReturnCode;
	}

	/**
	 * Setter of the property <tt>redirectSetCookieString</tt>
	 * @param redirectSetCookieString  The redirectSetCookieString to set.
	 * @uml.property  name="redirectSetCookieString"
	 */
	protected void setRedirectSetCookieString(String redirectSetCookieString) {
		this.redirectSetCookieString = redirectSetCookieString;
	}

	/**
	 * Setter of the property <tt>redirectSetFixedString</tt>
	 * @param redirectSetFixedString  The redirectSetFixedString to set.
	 * @uml.property  name="redirectSetFixedString"
	 */
	protected void setRedirectSetFixedString(String redirectSetFixedString) {
		this.redirectSetFixedString = redirectSetFixedString;
	}


	/**
	 * Setter of the property <tt>referrerParam</tt>
	 * @param referrerParam  The referrerParam to set.
	 * @uml.property  name="referrerParam"
	 */
	protected void setReferrerParam(boolean referrerParam) {
		this.ReferrerParam = referrerParam;
	}


	/**
	 * Setter of the property <tt>rtspUrl</tt>
	 * @param rtspUrl  The rtspUrl to set.
	 * @uml.property  name="rtspUrl"
	 */
	protected void setRtspUrl(String rtspUrl) {
		this.rtspUrl = rtspUrl;
	}

	/**
	 * Setter of the property <tt>serviceIDParam</tt>
	 * @param serviceIDParam  The serviceIDParam to set.
	 * @uml.property  name="serviceIDParam"
	 */
	protected void setServiceIDParam(boolean serviceIDParam) {
		this.serviceIDParam = serviceIDParam;
	}

	/**
	 * Setter of the property <tt>setName</tt>
	 * @param setName  The setName to set.
	 * @uml.property  name="setName"
	 */
	protected void setSetName(String setName) {
		this.setName = setName;
	}

	/**
	 * Setter of the property <tt>streamingURL</tt>
	 * @param streamingURL  The streamingURL to set.
	 * @uml.property  name="streamingURL"
	 */
	protected void setStreamingURL(String streamingURL) {
		this.streamingURL = streamingURL;
	}

	/**
	 * Setter of the property <tt>subscriberIDParam</tt>
	 * @param subscriberIDParam  The subscriberIDParam to set.
	 * @uml.property  name="subscriberIDParam"
	 */
	protected void setSubscriberIDParam(boolean subscriberIDParam) {
		this.subscriberIDParam = subscriberIDParam;
	}

	/**
	 * Setter of the property <tt>timeStampParam</tt>
	 * @param timeStampParam  The timeStampParam to set.
	 * @uml.property  name="timeStampParam"
	 */
	protected void setTimeStampParam(boolean timeStampParam) {
		this.timeStampParam = timeStampParam;
	}

	/**
	 *@see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Gives only the default Object text, so the set name does not appear in logs or lists
		// that print this object.
		return super.toString();
	}

	/**
	 * Setter of the property <tt>originalIndexInPolicy</tt>
	 * @param originalIndexInPolicy  The originalIndexInPolicy to set.
	 * @uml.property  name="originalIndexInPolicy"
	 */
	public void setOriginalIndexInPolicy(int originalIndexInPolicy) {
		this.originalIndexInPolicy=originalIndexInPolicy;
	}

	/**
	 * Getter of the property <tt>originalIndexInPolicy</tt>
	 * @return  Returns the originalIndexInPolicy.
	 * @uml.property  name="originalIndexInPolicy"
	 */
	public int getOriginalIndexInPolicy() {
		return this.originalIndexInPolicy;
	}

	/**
	 * Returns the same field as isOriginalPortParam.
	 */
	public boolean getOriginalPortParam() {
		return originalPortParam;
	}
	
	public void setRedirectReason(boolean redirectReason) {
		this.redirectReason = redirectReason;
	}

	public boolean isRedirectReason() {
		return redirectReason;
	}
}
