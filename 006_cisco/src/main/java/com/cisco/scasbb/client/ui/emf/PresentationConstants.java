/*
 * Shared size values for button widths, margins, spacing and three text field widths.
 */
package com.cisco.scasbb.client.ui.emf;

public interface PresentationConstants {
	final int BUTTON_WIDTH = 75;
	final int MARGIN_WIDTH = 5;
	final int MARGIN_HEIGHT = 5;
	final int SPACING = 0;
	final int TEXT_WIDTH = 75;
	final int TEXT_MED_WIDTH = 150;
	final int TEXT_LONG_WIDTH = 350;

}
