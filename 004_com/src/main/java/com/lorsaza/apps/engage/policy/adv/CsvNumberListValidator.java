/*
 * Validates a comma-separated list of port numbers: each token must parse as an int from 0 to
 * 65535, and when the plugin is running, the count may not exceed its maxPortBasedFilters
 * preference.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.cisco.scasbb.backend.servconf.ApplyContribPlugin;
import com.lorsaza.apps.engage.common.QuoteTokenizer;

import java.util.Iterator;
import java.util.List;

public class CsvNumberListValidator implements AdvancedOptionValidator {

	private static final int MIN_VALUE = 0;
	/**
	 * (1 << 16) - 1 = 65535, the largest unsigned 16-bit value.
	 */
	private static final int MAX_VALUE = (1 << 16) -1;

	public CsvNumberListValidator() {
		super();
	}

	public void validate(Object value) throws ValidationException {
		QuoteTokenizer quoteTokenizer = new QuoteTokenizer((String) value, ',');
		List list = quoteTokenizer.getRemainingAsList();
		
		// With no plugin instance the count limit is skipped and only each number is checked.
		if(ApplyContribPlugin.getDefault() != null)
		{
			if(list.size()> ApplyContribPlugin.getDefault().getPluginPreferences().
					getInt("maxPortBasedFilters"))
			{
				throw new ValidationException("Maximum "+ApplyContribPlugin.getDefault().getPluginPreferences().
						getInt("maxPortBasedFilters")+
						" ports are only allowed");
			}
		}
		
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			String token = (String) iter.next();
			try {
				// parseInt accepts a sign, so "-1" parses and then fails the range check, whose
				// ValidationException is not caught here; "8a" fails parsing instead.
				int portValue = Integer.parseInt(token);
				if(portValue < MIN_VALUE || portValue > MAX_VALUE)
					throw new ValidationException(
							"Invalid Port number, should lies between 0 to " + MAX_VALUE);
			} catch (NumberFormatException nfe) {

				throw new ValidationException(
						"expected a number, found '" + nfe.getMessage() + "'");
			}
		}

	}
}
