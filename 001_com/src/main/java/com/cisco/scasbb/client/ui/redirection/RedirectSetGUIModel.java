/*
 * Holds the editable settings of one redirect set: a name, three target URLs (HTTP browsing, HTTP
 * streaming and RTSP), a return code, cookie, fixed and encryption-key strings, and boolean flags
 * that choose which request values go along as redirect parameters. No constructor sets anything,
 * so on a new instance the strings are null, the flags false and the index 0.
 * resetRedirectSetParamsToDefault must run before the getters give meaningful values. After that,
 * the setters overwrite single fields independently. Most accessors are protected, so only this
 * package and subclasses can read or change them.
 */
package com.cisco.scasbb.client.ui.redirection;

import org.apache.log4j.Category;

public class RedirectSetGUIModel {

	/**
	 * Used only for the debug message written on reset.
	 */
	private static Category logcat = Category
			.getInstance(RedirectSetGUIModel.class);

	/**
	 * The constants below are read only by resetRedirectSetParamsToDefault. The single boolean
	 * default covers every flag, including redirectReason.
	 */
	private static final String HTTP_BROWSING_DEFAULT_URL = "http://www.my-http-server.com/redirect.cgi";

	private static final String HTTP_STREAMING_DEFAULT_URL = "http://www.my-streaming-server.com/redirect.cgi";

	private static final String RTSP_DEFAULT_URL = "rtsp://www.my-streaming-server.com/redirect.rm";

	private static final boolean REDIRECT_PARAMETERS_DEFAULT_VAL = false;

	private static final String REDIRECT_PARAMETERS_STRING_DEFAULT_VAL = "";

	/**
	 * The return code starts at 1 after a reset, not 0.
	 */
	private static final int REDIRECT_RETURN_CODE_DEFAULT_VAL = 1;

	/**
	 * Reset sets this to -1, a value that is never a valid array index. The accessors are public,
	 * unlike most others here.
	 */
	private int originalIndexInPolicy;

	private String setName;

	private boolean serviceIDParam;

	private boolean subscriberIDParam;

	private boolean ppcNumParam;

	private boolean timeStampParam;

	private boolean fixStringParam;

	/**
	 * The capital R breaks the naming pattern, so setReferrerParam can assign it without "this."
	 * because its parameter name differs in case.
	 */
	private boolean ReferrerParam;

	private boolean cookieParam;

	private boolean originalHostParam;

	private boolean originalUrlParam;

	private boolean originalParametersParam;

    private boolean originalPortParam;
    
    /**
     * Set by reset and by the public setRedirectReason, and read by the public isRedirectReason.
     */
    private boolean redirectReason;
    /**
     * Written through a protected setter but read through the public isEncryptSubsIdParam.
     */
    private boolean encryptSubsIdParam;
	private int redirectReturnCode;

	private String redirectSetCookieString;

	private String redirectSetFixedString;

	private String redirectSetEncryptKeyString;

	private String httpUrl;

	private String rtspUrl;

	private String streamingURL;

	protected String getHttpUrl() {
		return httpUrl;
	}

	protected int getRedirectReturnCode() {
		return redirectReturnCode;
	}

	protected String getRedirectSetCookieString() {
		return redirectSetCookieString;
	}

	protected String getRedirectSetFixedString() {
		return redirectSetFixedString;
	}

	protected String getRedirectSetEncryptKeyString() {
		return redirectSetEncryptKeyString;
	}

	protected String getRtspUrl() {
		return rtspUrl;
	}

	protected String getSetName() {
		return setName;
	}

	protected String getStreamingURL() {
		return streamingURL;
	}

	protected boolean isCookieParam() {
		return cookieParam;
	}

	protected boolean isFixStringParam() {
		return fixStringParam;
	}

	protected boolean isOriginalHostParam() {
		return originalHostParam;
	}

	protected boolean isOriginalParametersParam() {
		return originalParametersParam;
	}

	protected boolean isOriginalPortParam() {
		return originalPortParam;
	}

	protected boolean isOriginalUrlParam() {
		return originalUrlParam;
	}

	protected boolean isPpcNumParam() {
		return ppcNumParam;
	}

	protected boolean isReferrerParam() {
		return ReferrerParam;
	}

	protected boolean isServiceIDParam() {
		return serviceIDParam;
	}

	protected boolean isSubscriberIDParam() {
		return subscriberIDParam;
	}

	protected boolean isTimeStampParam() {
		return timeStampParam;
	}

	/**
	 * Writes every field of the class: the index becomes -1, the name and the three parameter
	 * strings become empty, the URLs take the default constants, the return code becomes 1 and all
	 * flags become false. Each assignment stands alone, so their order does not matter. Calling it
	 * again wipes any values a setter stored.
	 */
	public void resetRedirectSetParamsToDefault() {
		logcat.debug("reseting redirect set parameters to default");
		this.originalIndexInPolicy = -1;
		this.setName = "";
		this.httpUrl = HTTP_BROWSING_DEFAULT_URL;
		this.rtspUrl = RTSP_DEFAULT_URL;
		this.streamingURL = HTTP_STREAMING_DEFAULT_URL;
		// Empty strings rather than null, so code reading these after a reset never meets null
		// unless a setter later passes one.
		this.redirectSetCookieString = REDIRECT_PARAMETERS_STRING_DEFAULT_VAL;
		this.redirectSetFixedString = REDIRECT_PARAMETERS_STRING_DEFAULT_VAL;
		this.redirectSetEncryptKeyString = REDIRECT_PARAMETERS_STRING_DEFAULT_VAL;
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
        this.encryptSubsIdParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
	}

	protected void setCookieParam(boolean cookieParam) {
		this.cookieParam = cookieParam;
	}

	protected void setFixStringParam(boolean fixStringParam) {
		this.fixStringParam = fixStringParam;
	}

	protected void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	protected void setOriginalHostParam(boolean originalHostParam) {
		this.originalHostParam = originalHostParam;
	}

	protected void setOriginalParametersParam(boolean originalParametersParam) {
		this.originalParametersParam = originalParametersParam;
	}

	protected void setOriginalPortParam(boolean originalPortParam) {
		this.originalPortParam = originalPortParam;
	}

	protected void setEncryptSubsIdParam(boolean encryptSubsIdParam) {
		this.encryptSubsIdParam = encryptSubsIdParam;
	}

	protected void setOriginalUrlParam(boolean originalUrlParam) {
		this.originalUrlParam = originalUrlParam;
	}

	protected void setPpcNumParam(boolean ppcNumParam) {
		this.ppcNumParam = ppcNumParam;
	}

	protected void setRedirectReturnCode(int redirectReturnCode) {
		this.redirectReturnCode = redirectReturnCode;
	}

	/**
	 * @param redirectSetCookieString
	 *            The redirectSetCookieString to set.
	 */
	protected void setRedirectSetCookieString(String redirectSetCookieString) {
		this.redirectSetCookieString = redirectSetCookieString;
	}

	protected void setRedirectSetFixedString(String redirectSetFixedString) {
		this.redirectSetFixedString = redirectSetFixedString;
	}

	protected void setRedirectSetEncryptKeyString(
			String redirectSetEncryptKeyString) {
		this.redirectSetEncryptKeyString = redirectSetEncryptKeyString;
	}

	protected void setReferrerParam(boolean referrerParam) {
		ReferrerParam = referrerParam;
	}

	protected void setRtspUrl(String rtspUrl) {
		this.rtspUrl = rtspUrl;
	}

	protected void setServiceIDParam(boolean serviceIDParam) {
		this.serviceIDParam = serviceIDParam;
	}

	protected void setSetName(String setName) {
		this.setName = setName;
	}

	protected void setStreamingURL(String streamingURL) {
		this.streamingURL = streamingURL;
	}

	protected void setSubscriberIDParam(boolean subscriberIDParam) {
		this.subscriberIDParam = subscriberIDParam;
	}

	protected void setTimeStampParam(boolean timeStampParam) {
		this.timeStampParam = timeStampParam;
	}

	/**
	 * Calls Object's version, so the result is the class name and hash code, not the set name or
	 * any setting.
	 */
	@Override
	public String toString() {
		return super.toString();
	}

	public void setOriginalIndexInPolicy(int originalIndexInPolicy) {
		this.originalIndexInPolicy = originalIndexInPolicy;
	}

	public int getOriginalIndexInPolicy() {
		return originalIndexInPolicy;
	}

	/**
	 * Returns the same field as isOriginalPortParam, but publicly, so code outside the package can
	 * read it.
	 */
	public boolean getOriginalPortParam() {
		return originalPortParam;
	}

	// whether redirection is on the basis of redirection reason : true
	// otherwise false.
	public void setRedirectReason(boolean redirectReason) {
		this.redirectReason = redirectReason;
	}

	public boolean isRedirectReason() {
		return redirectReason;
	}

	public boolean isEncryptSubsIdParam() {
		return encryptSubsIdParam;
	}
}
