/*
 * Sets out how subscriber templates are converted: init, then column names, encoding of one
 * template, and decoding of a line into an iterator.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.smm.SubscriberTemplate;

import java.util.Iterator;

public interface MainSubscriberTemplateEncoderDecoder
{
	public void init(Configuration config) throws MissConfigurationException;
	
	public String[] csvLineFieldNames();

	public String[] templateToCSVLineFields(SubscriberTemplate template);

	public Iterator csvLineToTemplates(CSVLine line) throws ParseException;
}
