package com.cisco.scasbb.backend.classification;

/**
 * Item holding one TOS value as an int.
 */
public interface TosFlavorItem extends FlavorItem {

	int getTosValue();

	void setTosValue(int value);
}
