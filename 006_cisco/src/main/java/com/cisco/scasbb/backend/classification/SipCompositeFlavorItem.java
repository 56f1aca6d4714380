package com.cisco.scasbb.backend.classification;

/**
 * Composite item referring to a source domain flavor and a destination domain flavor.
 */
public interface SipCompositeFlavorItem extends FlavorItem {

	Flavor getSipSourceDomain();

	void setSipSourceDomain(Flavor value);

	Flavor getSipDestinationDomain();

	void setSipDestinationDomain(Flavor value);
}
