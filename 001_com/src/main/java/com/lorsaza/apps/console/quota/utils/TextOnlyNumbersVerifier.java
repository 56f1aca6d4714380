package com.lorsaza.apps.console.quota.utils;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * 
 * This class is used to restrict text field related to name entry be
 * digits.
 *
 */
public class TextOnlyNumbersVerifier implements VerifyListener{
	public void verifyText(VerifyEvent e) {
		int character = e.character;
		// Control characters pass so that editing keys still work; every other non-digit keystroke
		// is dropped.
		if(!Character.isDigit(character) && !Character.isISOControl(character))
			e.doit = false;
	}
}
