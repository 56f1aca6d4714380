/*
 * Checks a comma-separated list of "name:value" pairs and throws ValidationException with the
 * message of the first pair that fails.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.lorsaza.apps.engage.common.QuoteTokenizer;

import java.util.Iterator;
import java.util.List;

public class NameValuePairsValidator implements AdvancedOptionValidator {
	public void validate(Object value) throws ValidationException {
		QuoteTokenizer quoteTokenizer = new QuoteTokenizer((String) value, ',');
		List list = quoteTokenizer.getRemainingAsList();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			String pair = (String) iter.next();
			String valMsg = validateNameValuePair(pair.trim());
			if (valMsg != null)
				throw new ValidationException(valMsg);
		}
	}

	/**
	 * Returns an error message or null; the shape rules match LutApplyExecutor.parseNameValuePair,
	 * and a well-formed pair is passed on with name and value trimmed.
	 */
	protected String validateNameValuePair(String pair) {
		if ((pair == null) || (pair.length() == 0)) {
			return "Invalid name value pair: empty string";
		}
		int delimiterPos = pair.indexOf(':');
		if ((delimiterPos <= 0) || (delimiterPos == pair.length() - 1)) {
			return "Expecting name & value delimited by ':', found " + pair;
		}
		String key = pair.substring(0, delimiterPos);
		String value = pair.substring(delimiterPos + 1);
		return validateNameValuePair(key.trim(), value.trim());
	}

	/**
	 * Hook for subclasses to check the parsed name and value; this base accepts every pair.
	 */
	protected String validateNameValuePair(String key, String value) {
		return null;
	}
}
