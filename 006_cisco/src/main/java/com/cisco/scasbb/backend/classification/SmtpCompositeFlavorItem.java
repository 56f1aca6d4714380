package com.cisco.scasbb.backend.classification;

/**
 * Composite item referring to one SMTP host name flavor.
 */
public interface SmtpCompositeFlavorItem extends FlavorItem {

	Flavor getSmtpHostName();

	void setSmtpHostName(Flavor value);
}
