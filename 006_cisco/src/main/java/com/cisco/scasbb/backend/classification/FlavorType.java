package com.cisco.scasbb.backend.classification;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Kind of a flavor, as an EMF enumerator with an int value and a name.
 */
public final class FlavorType extends AbstractEnumerator {

	/**
	 * Values are not contiguous (0 to 6, 16 to 19, 32 to 37, 48 to 51, 70), so never use one as a
	 * position in VALUES or VALUES_ARRAY.
	 */
	public static final int HTTP_COMPOSITE = 0;
	public static final int HTTP_USER_AGENT = 1;
	public static final int HTTP_URL = 2;
	public static final int HTTP_COOKIE = 3;
	public static final int HTTP_REFERER = 4;
	public static final int HTTP_CONTENT_CATEGORY = 6;
	public static final int RTSP_COMPOSITE = 16;
	public static final int RTSP_USER_AGENT = 17;
	public static final int RTSP_HOST_NAME = 19;
	public static final int SIP_COMPOSITE = 32;
	public static final int SIP_SOURCE_DOMAIN = 36;
	public static final int SIP_DESTINATION_DOMAIN = 37;
	public static final int SMTP_COMPOSITE = 48;
	public static final int SMTP_HOST_NAME = 51;
	public static final int TOS = 70;

	public static final FlavorType HTTP_COMPOSITE_LITERAL = new FlavorType(HTTP_COMPOSITE, "HttpComposite");
	public static final FlavorType HTTP_USER_AGENT_LITERAL = new FlavorType(HTTP_USER_AGENT, "HttpUserAgent");
	public static final FlavorType HTTP_URL_LITERAL = new FlavorType(HTTP_URL, "HttpUrl");
	public static final FlavorType HTTP_COOKIE_LITERAL = new FlavorType(HTTP_COOKIE, "HttpCookie");
	public static final FlavorType HTTP_REFERER_LITERAL = new FlavorType(HTTP_REFERER, "HttpReferer");
	public static final FlavorType HTTP_CONTENT_CATEGORY_LITERAL = new FlavorType(HTTP_CONTENT_CATEGORY, "HttpContentCategory");
	public static final FlavorType RTSP_COMPOSITE_LITERAL = new FlavorType(RTSP_COMPOSITE, "RtspComposite");
	public static final FlavorType RTSP_USER_AGENT_LITERAL = new FlavorType(RTSP_USER_AGENT, "RtspUserAgent");
	public static final FlavorType RTSP_HOST_NAME_LITERAL = new FlavorType(RTSP_HOST_NAME, "RtspHostName");
	public static final FlavorType SIP_COMPOSITE_LITERAL = new FlavorType(SIP_COMPOSITE, "SipComposite");
	public static final FlavorType SIP_SOURCE_DOMAIN_LITERAL = new FlavorType(SIP_SOURCE_DOMAIN, "SipSourceDomain");
	public static final FlavorType SIP_DESTINATION_DOMAIN_LITERAL = new FlavorType(SIP_DESTINATION_DOMAIN, "SipDestinationDomain");
	public static final FlavorType SMTP_COMPOSITE_LITERAL = new FlavorType(SMTP_COMPOSITE, "SmtpComposite");
	public static final FlavorType SMTP_HOST_NAME_LITERAL = new FlavorType(SMTP_HOST_NAME, "SmtpHostName");
	public static final FlavorType TOS_LITERAL = new FlavorType(TOS, "Tos");

	/**
	 * A new literal must be added here and to the switch in get(int), or the lookups miss it.
	 */
	private static final FlavorType[] VALUES_ARRAY = new FlavorType[] { HTTP_COMPOSITE_LITERAL, HTTP_USER_AGENT_LITERAL, HTTP_URL_LITERAL, HTTP_COOKIE_LITERAL, HTTP_REFERER_LITERAL, HTTP_CONTENT_CATEGORY_LITERAL, RTSP_COMPOSITE_LITERAL, RTSP_USER_AGENT_LITERAL, RTSP_HOST_NAME_LITERAL, SIP_COMPOSITE_LITERAL, SIP_SOURCE_DOMAIN_LITERAL, SIP_DESTINATION_DOMAIN_LITERAL, SMTP_COMPOSITE_LITERAL, SMTP_HOST_NAME_LITERAL, TOS_LITERAL };

	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/** The literal with the given name, or null. */
	public static FlavorType get(String name) {
		// The name match is exact and case-sensitive; a null name returns null rather than
		// throwing.
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			if (VALUES_ARRAY[i].getName().equals(name)) {
				return VALUES_ARRAY[i];
			}
		}
		return null;
	}

	/** The literal with the given value, or null. */
	public static FlavorType get(int value) {
		// Gaps such as 5 or 20 return null, as does any value not listed.
		switch (value) {
			case HTTP_COMPOSITE: return HTTP_COMPOSITE_LITERAL;
			case HTTP_USER_AGENT: return HTTP_USER_AGENT_LITERAL;
			case HTTP_URL: return HTTP_URL_LITERAL;
			case HTTP_COOKIE: return HTTP_COOKIE_LITERAL;
			case HTTP_REFERER: return HTTP_REFERER_LITERAL;
			case HTTP_CONTENT_CATEGORY: return HTTP_CONTENT_CATEGORY_LITERAL;
			case RTSP_COMPOSITE: return RTSP_COMPOSITE_LITERAL;
			case RTSP_USER_AGENT: return RTSP_USER_AGENT_LITERAL;
			case RTSP_HOST_NAME: return RTSP_HOST_NAME_LITERAL;
			case SIP_COMPOSITE: return SIP_COMPOSITE_LITERAL;
			case SIP_SOURCE_DOMAIN: return SIP_SOURCE_DOMAIN_LITERAL;
			case SIP_DESTINATION_DOMAIN: return SIP_DESTINATION_DOMAIN_LITERAL;
			case SMTP_COMPOSITE: return SMTP_COMPOSITE_LITERAL;
			case SMTP_HOST_NAME: return SMTP_HOST_NAME_LITERAL;
			case TOS: return TOS_LITERAL;
		}
		return null;
	}

	/**
	 * Private, so the literals are the only instances and can be compared with ==.
	 */
	private FlavorType(int value, String name) {
		super(value, name);
	}
}
