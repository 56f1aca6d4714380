/*
 * Stand-in for the JClass field library's JCTextField (not served on Maven Central): a Swing text field that
 * takes only what the validator of its DataProperties allows; a rejected entry is dropped (with a beep when the
 * invalid info asks for one).
 */
package com.klg.jclass.field;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class JCTextField extends JTextField {
	private DataProperties dataProperties;

	public JCTextField() {
		((AbstractDocument) getDocument()).setDocumentFilter(new ValidatingFilter());
	}

	public DataProperties getDataProperties() {
		return dataProperties;
	}

	public void setDataProperties(DataProperties dataProperties) {
		this.dataProperties = dataProperties;
	}

	private boolean accepts(String text) {
		if (dataProperties == null || dataProperties.getValidator() == null || text.length() == 0)
			return true;
		if (dataProperties.getValidator().isValid(text))
			return true;
		JCInvalidInfo info = dataProperties.getInvalidInfo();
		if (info != null && info.isBeepOnInvalid())
			Toolkit.getDefaultToolkit().beep();
		return false;
	}

	private void stored(String text) {
		if (dataProperties != null && dataProperties.getValueModel() != null)
			dataProperties.getValueModel().setValue(text);
	}

	private class ValidatingFilter extends DocumentFilter {
		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
				throws BadLocationException {
			replace(fb, offset, 0, string, attr);
		}

		public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
			replace(fb, offset, length, "", null);
		}

		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
				throws BadLocationException {
			String old = fb.getDocument().getText(0, fb.getDocument().getLength());
			String next = old.substring(0, offset) + (text == null ? "" : text) + old.substring(offset + length);
			if (!accepts(next))
				return;
			fb.replace(offset, length, text, attrs);
			stored(next);
		}
	}
}
