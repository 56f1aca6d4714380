package com.lorsaza.apps.console.quota.utils;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * 
 * This class is used to restrict text field related to label entry be
 * digits & alphabets and '_' and ' '
 *
 */
public class TextOnlyLabelVerifier implements VerifyListener{
	public void verifyText(VerifyEvent e) {
		int character = e.character;
		// Control characters are let through so Backspace, Delete and similar editing keys keep
		// working; only the single typed character is checked.
		if(!Character.isDigit(character) && !Character.isLetter(character) && !Character.isISOControl(character) && character != ' ' && character != '_')
			e.doit = false;
	}
}
