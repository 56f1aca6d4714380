package com.lorsaza.apps.console.quota.utils;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * 
 * This class is used to restrict text field related to name entry be
 * digits & alphabets
 *
 */
public class TextOnlyPrintableVerifier implements VerifyListener{
	public void verifyText(VerifyEvent e) {
		int character = e.character;
		// isLetterOrDigit already covers isDigit, so letters, digits and control keys pass and all
		// else is dropped.
		if(!Character.isDigit(character) && !Character.isISOControl(character) && !Character.isLetterOrDigit(character))
			e.doit = false;
	}
}
