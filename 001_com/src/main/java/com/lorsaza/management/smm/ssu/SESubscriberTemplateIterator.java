package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.api.se.PartyApi;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.smm.SubscriberTemplate;

import java.util.Iterator;

import org.apache.log4j.Logger;

class SESubscriberTemplateIterator implements Iterator, ProgressProvider
{
	// the current template. call next to advance
  private SubscriberTemplate currentTemplate;

  // the entity we are getting the information from
  private PartyApi partyApi;
	private SESubscriberEntityImpl seSubscriberEntity;
	private String[] tuneableNames;

  private int nextTid;
  private long size;

	/**
	 * Since this class returns SubscriberTemplate one by one, it keeps track
	 * of the tid of the next template to get when next() is called.
	 * Default templates are skipped.
	 *
	 * @param seSubscriberEntity the entity that provides subscriber information
	 */
	SESubscriberTemplateIterator(
						 PartyApi partyApi, SESubscriberEntityImpl seSubscriberEntity)
		 throws SystemException
	{
		logcat.debug("SESubscriberTemplateIterator() called");
		this.partyApi = partyApi;
		this.seSubscriberEntity = seSubscriberEntity;
		size = seSubscriberEntity.getNumSubscriberTemplates();
		tuneableNames = seSubscriberEntity.getPartyTuneablesNames();
		// tids run densely from 0 to size-1, unlike the pid and gid scans.
		nextTid = 0;
		currentTemplate = null;

        // This prefetch leaves currentTemplate null if every template is a default one.
        nextImpl(); // prefetch the first template

		logcat.debug("SESubscriberTemplateIterator() Done"
				+ ", tunable names=["
				+ ArrayUtilities.stringArrayToString(tuneableNames, ",")
				+ "]");
	}

	public boolean hasNext() {
		return (currentTemplate != null);
	}

	public Object next() throws SystemException {

		// When every tid has been consumed, the held template is returned once and iteration ends.
		if (nextTid == size) {
			logcat.debug("next(): nextTid == size =" + nextTid);
			SubscriberTemplate tmp = currentTemplate;
			currentTemplate = null;
			return tmp;
		}
		logcat.debug("next(): returning nextImpl()");
		count++;
		return nextImpl();
	}

	private Object nextImpl() throws SystemException {

		SubscriberTemplate returnValue = currentTemplate;
		boolean isDefault = true;

		// Default templates are skipped, so progress may count fewer than size.
		while (nextTid < size && isDefault) {
			logcat.debug("nextImpl: getting template tid=" + nextTid);
			if (!this.seSubscriberEntity.isTemplateDefault(nextTid)) {
				currentTemplate = this.seSubscriberEntity.getSubscriberTemplate(nextTid,
										this.tuneableNames);
				isDefault = false;
			}
			nextTid++;
			logcat.debug("nextImpl: next tid=" + nextTid + ", isDefault=" + isDefault);
		}

		// If the scan ended without finding a non-default template, there is nothing further to
		// return.
		if (isDefault)
			currentTemplate = null;

		return returnValue;
	}

	public void remove() {
		throw new UnsupportedOperationException("Remove subscriber template is not supported");
	}

	public long getSize() {
		return size;
	}

	public long getProgress() {
		return count;
	}

	private long count = 0L;
	private static Logger logcat = Logger.getLogger(SESubscriberTemplateIterator.class);
}
