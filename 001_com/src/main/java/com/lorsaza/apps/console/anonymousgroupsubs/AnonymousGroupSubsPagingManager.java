package com.lorsaza.apps.console.anonymousgroupsubs;

import com.lorsaza.management.framework.client.SessionObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages over one loaded bulk of subscriber names; bulk end names give the start key for each
 * further bulk, and the current bulk and page numbers are 1-based.
 */
public class AnonymousGroupSubsPagingManager {

	/**
	 * This class handles paging for the SusbcriberView. Pages are cached, so
	 * next time the same page is requested we don't have to query SDB.
	 * 
	 */

	private static final int MAX_NUM_OF_CACHED_PAGES = 50;
	// should be set to a number that is larger than page size
	public static final int SUBSCRIBERS_BULK_SIZE = 1000;
	public static final int DEFAULT_PAGE_SIZE = 20;
	
	public enum FilterTypes {
		Name, None, PackageID, Monitor
	}

	private int pageSize = DEFAULT_PAGE_SIZE;
	private int currentPageNumber = 1;
	private int currentBulkNumber = 1;
	private int numberOfPages = 1;
	private HashMap<Integer, AnonymousGroupSubsList> pagesCache = null;
	protected SessionObject session = null;
	public ArrayList<String> subscribersNames = null;
	private String filterType = FilterTypes.None.name();
	private String filterValue = null;
	public ArrayList<String> subscriberdBulkEndNames = null;

	public AnonymousGroupSubsPagingManager(
			SessionObject sessionObject, int size, String type, String value) throws Exception {
		session = sessionObject;
		pageSize = size;
		pagesCache = new HashMap<Integer, AnonymousGroupSubsList>();
		subscribersNames = new ArrayList<String>();
		subscriberdBulkEndNames = new ArrayList<String>();

		filterType = type;
		filterValue = value;

		// load the first bulk of subscribers
		initSubscribers(type, value, null);
		computeNumberOfPages();
	}

	public synchronized int initSubscribers(String type, String value,
			String lastbulkString) throws Exception {

		// no bulk is fetched from the server, so the list stays empty
		ArrayList<String> tempNames = new ArrayList<String>();
		
		// tempNames is never filled, so this always returns 0 and leaves the names list and bulk
		// end names unchanged.
		if (tempNames.size() == 0)
			// do not change the subscriberNames list
			return 0;

		subscribersNames = tempNames;

		// at init time, we have only one bulk loaded, which, in case of no
		// filtering, is very first bulk
		// so no need to check and append at index like we do, in case of
		// moveToNexBulk

		if (subscriberdBulkEndNames.size() == 0) {
			// Records the last name of the first bulk as the start key for loading the next bulk.
			subscriberdBulkEndNames.add(subscribersNames.get(subscribersNames
					.size() - 1));
		}

		computeNumberOfPages();

		return subscribersNames.size();
	}

	public synchronized void initSubscribers(String value) throws Exception {

		filterValue = value;

		int numOfSubs = initSubscribers(filterType, value, null);
		if (numOfSubs == 0) {
			// there are no subscribers matching this filter value
			// let's reset the number of pages to zero
			numberOfPages = 0;
			currentPageNumber = 0;
		}
	}

	public void reset() {
		clearCache();
		subscribersNames.clear();
		subscriberdBulkEndNames.clear();
		currentPageNumber = 1;
		currentBulkNumber = 1;
	}

	public synchronized AnonymousGroupSubsList getSubscribersInPage(
			int pageNumber, int size) throws Exception {

		AnonymousGroupSubsList anonymousGroupSubsList = null;
		ArrayList<String> removeSubslist = new ArrayList<String>();

		// With no subscribers, state is reset and callers get null, not an empty list.
		if (numberOfPages == 0) {
			// numberofpages will be zero only if there are no subscribers
			reset();
			return null;
		}

		// A page outside 1..numberOfPages falls back to the current page instead of failing.
		if (pageNumber > numberOfPages || pageNumber <= 0)
			return getSubscribersInPage(currentPageNumber);

		if (pagesCache.containsKey(pageNumber)) {
			currentPageNumber = pageNumber;
			return pagesCache.get(pageNumber);
		}

		anonymousGroupSubsList = new AnonymousGroupSubsList();

		// Pages are 1-based; with size 20, page 3 covers indexes 40 to 59.
		int firstSubscriberIndex = (pageNumber - 1) * size;
		int numOfSubs = subscribersNames.size();
		for (int i = firstSubscriberIndex; i < firstSubscriberIndex + size
				&& i < numOfSubs; i++) {
			String s = subscribersNames.get(i);
		}

		// cache the page while the cache is not full
		if (pagesCache.size() < MAX_NUM_OF_CACHED_PAGES)

			pagesCache.put(pageNumber, anonymousGroupSubsList);

		// update the current page
		currentPageNumber = pageNumber;

		if (removeSubslist.size() != 0) {
			subscribersNames.removeAll(removeSubslist);
			removeSubslist.clear();
		}

		return anonymousGroupSubsList;
	}

	public AnonymousGroupSubsList getSubscribersInPage(int pageNumber)
			throws Exception {
		return getSubscribersInPage(pageNumber, pageSize);
	}

	public AnonymousGroupSubsList getNextPageSubscribers() throws Exception {
		if (currentPageNumber == numberOfPages)
			return getSubscribersInPage(currentPageNumber, pageSize);

		// update current page number
		int newPageNumber = currentPageNumber + 1;
		// update current page number
		currentPageNumber = newPageNumber;

		return getSubscribersInPage(currentPageNumber, pageSize);
	}

	public synchronized AnonymousGroupSubsList getNextBulkSubscribers()
			throws Exception {

		// if no bulk is loaded, we cannot go next
		if (subscriberdBulkEndNames.size() == 0)
			return null;

		// last subscriber of last bulk
		String lastbulkstring = subscriberdBulkEndNames
				.get((currentBulkNumber - 1));

		int numOfSubs = initSubscribers(filterType, filterValue, lastbulkstring);
		if (numOfSubs == 0) {
			// no more subscribers, show the current page
			return getSubscribersInPage(currentPageNumber);
		}

		// append the last subscriber
		if (currentBulkNumber == subscriberdBulkEndNames.size())
			subscriberdBulkEndNames.add(currentBulkNumber, subscribersNames
					.get(subscribersNames.size() - 1));
		else if (currentBulkNumber < subscriberdBulkEndNames.size())
			subscriberdBulkEndNames.set(currentBulkNumber, subscribersNames
					.get(subscribersNames.size() - 1));

		currentBulkNumber += 1;

		// recompute new number of pages
		computeNumberOfPages();
		// reset pages cache, because we have new bulk of entries here
		clearCache();

		setCurrentPageNumber(1);

		return getSubscribersInPage(1);

	}

	public synchronized AnonymousGroupSubsList getPreviousBulkSubscribers()
			throws Exception {

		String lastbulkstring = null;

		// we are at the first bulk, load page 1
		if (currentBulkNumber == 1)
			return getSubscribersInPage(1);

		// Bulk 1 is loaded from the beginning (null key); bulk k starts after the end name at
		// index k-2, so moving back to bulk currentBulkNumber-1 uses index currentBulkNumber-3.
		if (currentBulkNumber == 2) {
			lastbulkstring = null;
		} else {
			lastbulkstring = subscriberdBulkEndNames
					.get((currentBulkNumber - 3));
		}

		initSubscribers(filterType, filterValue, lastbulkstring);

		// store the last subscriber of the previous bulk
		subscriberdBulkEndNames.set((currentBulkNumber - 2), subscribersNames
				.get(subscribersNames.size() - 1));

		currentBulkNumber -= 1;
		// recompute new number of pages
		computeNumberOfPages();

		// all previous and next pages are wrapping the previous bulk
		clearCache();

		setCurrentPageNumber(1);

		return getSubscribersInPage(1);

	}

	public AnonymousGroupSubsList getPreviousPageSubscribers() throws Exception {
		if (currentPageNumber == 1)
			return getSubscribersInPage(currentPageNumber, pageSize);

		// update current page number
		int newPageNumber = currentPageNumber - 1;
		// update current page number
		currentPageNumber = newPageNumber;

		return getSubscribersInPage(currentPageNumber, pageSize);
	}

	public AnonymousGroupSubsList getFirstPageSubscribers() throws Exception {
		currentPageNumber = 1;
		return getSubscribersInPage(1, pageSize);
	}

	public AnonymousGroupSubsList getLastPageSubscribers() throws Exception {
		currentPageNumber = numberOfPages;
		return getSubscribersInPage(numberOfPages, pageSize);
	}

	public synchronized AnonymousGroupSubsList refreshPage(int pageNumber)
			throws Exception {

		// remove only current page
		if (pagesCache.containsKey(pageNumber)) {
			pagesCache.remove(pageNumber);
		}

		AnonymousGroupSubsList tempAnonymousGroupSubsList = getSubscribersInPage(
				pageNumber, pageSize);

		return tempAnonymousGroupSubsList;

	}

	public AnonymousGroupSubsList reload() throws Exception {
		// Reset must come first; it empties the bulk end names, so initSubscribers records the
		// first bulk end again.
		reset(); // TODO: experiment here: see if we don't have to reset and
					// just query page number 1
		initSubscribers(filterType, filterValue, null); // TODO: this will load
														// the first bulk even
														// if in the middle
														// (need to get back to
														// this)
		return getSubscribersInPage(1);
	}

	public void initFilter(String type, String value) {
		this.filterType = type;
		this.filterValue = value;
	}

	public int findSubscriberPage(String subscriberName) {
		int subscriberIndex = subscribersNames.indexOf(subscriberName);
		// Ceiling of (index+1)/pageSize; with size 20, index 19 is page 1 and index 20 is page 2.
		// A missing name gives index -1 and page 0.
		int subscriberPage = (((subscriberIndex + 1) % pageSize) > 0) ? ((subscriberIndex + 1) / pageSize) + 1
				: (subscriberIndex + 1) / pageSize;
		return subscriberPage;
	}

	public void clearCache() {
		pagesCache.clear();
	}

	final public int getPageSize() {
		return pageSize;
	}

	final public void setPageSize(int size) {
		pageSize = size;
	}

	final public int getCurrentPageNumber() {
		return currentPageNumber;
	}

	final public void setCurrentPageNumber(int pageNumber) {
		currentPageNumber = pageNumber;
	}

	final public SessionObject getSession() {
		return session;
	}

	final public void setSession(SessionObject sessionObject) {
		session = sessionObject;
	}

	final public int getNumberOfPages() {
		return numberOfPages;
	}

	final public void setNumberOfPages(int numOfPages) {
		numberOfPages = numOfPages;
	}

	final public ArrayList<String> getSubscribersNames() {
		return subscribersNames;
	}

	final public void setSubscribersNames(ArrayList<String> subNames) {
		subscribersNames = subNames;
	}

	final public String getFilterType() {
		return filterType;
	}

	final public void setFilterType(String type) {
		filterType = type;
	}

	final public String getFilterValue() {
		return filterValue;
	}

	final public void setFilterValue(String value) {
		filterValue = value;
	}

	final public int getCurrentBulkNumber() {
		return currentBulkNumber;
	}

	final public void setCurrentBulkNumber(int bulkNumber) {
		currentBulkNumber = bulkNumber;
	}

	public String toString() {
		return super.toString();
	}

	private void computeNumberOfPages() {
		// Rounds up, e.g. 41 names at size 20 make 3 pages; no names make 0. A page size of 0
		// throws here.
		if (subscribersNames.size() % pageSize == 0)
			numberOfPages = subscribersNames.size() / pageSize;
		else
			numberOfPages = (subscribersNames.size() / pageSize) + 1;
	}

}
