/*
 * Sets out how subscribers are converted to and from CSV fields: setup through an MBean server and
 * init, encoding with or without a scos string, tuneable updates from raw parts, and decoding that
 * may yield several subscribers per line.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.smm.Subscriber;

import java.util.Iterator;

import javax.management.MBeanServer;

public interface MainSubscriberEncoderDecoder {
	public void setMbeanServer(MBeanServer mbs);

	public void init(Configuration config) throws MissConfigurationException;

	public String[] csvLineFieldNames();

	public String[] subscriberToCSVLineFields(Subscriber subscriber, boolean license, String scos);

	public String[] subscriberToCSVLineFields(Subscriber subscriber, boolean license);

	public Subscriber setSubscriberTuneablesFromCSV(Subscriber subscriber, String[] parts) throws ParseException;

	public Iterator csvLineToSubscribers(CSVLine line) throws ParseException;
}
