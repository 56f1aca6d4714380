package com.lorsaza.apps.console.sm;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.management.framework.client.SessionObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 *         This class is used to manage the paging functionalities and
 *         subscribers caching
 * 
 *         The SmPagingManager provides functionalities for Interactive
 *         Paging.Retrieve subscribers in pages of size X from SM Load and get
 *         methods to list subscribers next prev first and last pages
 *         according to the page size
 * 
 */
public class SmPagingManager {

	public enum FilterTypes {
		Domain, Prefix, None, PackageID;
	}

	/**
	 * Past this many pages, new pages are fetched again every time instead of being cached.
	 */
	private static final int MAX_NUM_OF_CACHED_PAGES = 50;
	/**
	 * Names are fetched from the device in bulks of this size, and paging works only inside the
	 * current bulk.
	 */
	public static final int SUBSCRIBERS_BULK_SIZE = 1000;
	public static final int DEFAULT_PAGE_SIZE = 20;

	private int pageSize;
	private int currentPageNumber;
	private int currentBulkNumber;

	private int numberOfPages;
	private HashMap<Integer, SubscriberList> pagesCache = null;
	protected SessionObject session = null;

	public ArrayList<String> subscribersNames = null;
	private String filterType;
	private String filterValue;
	/**
	 * Entry i holds the last name of bulk i+1, which is the cursor for loading the bulk after it.
	 */
	public ArrayList<String> subscriberdBulkEndNames = null;

	public SmPagingManager(SessionObject sessionObject, int size, String type, String value) throws Exception {
		pageSize = DEFAULT_PAGE_SIZE;
		currentPageNumber = 1;
		currentBulkNumber = 1;
		numberOfPages = 1;
		filterType = FilterTypes.None.name();
		session = sessionObject;
		// The size argument overrides the default, and must be positive, since
		// computeNumberOfPages divides by it.
		pageSize = size;
		pagesCache = new HashMap<Integer, SubscriberList>();
		subscribersNames = new ArrayList<String>();
		subscriberdBulkEndNames = new ArrayList<String>();
		filterType = type;
		filterValue = value;
		initSubscribers(type, value, null);
		computeNumberOfPages();
	}

	/**
	 * Initialize the bulk subscribers list
	 * 
	 * @param type
	 * @param value
	 * @param lastbulkString
	 * @return
	 * @throws Exception
	 */
	public synchronized int initSubscribers(String type, String value, String lastbulkString) throws Exception {
		ArrayList<String> tempNames = new ArrayList<String>();
		if (value == null || value.length() == 0) {
			// All Domain is chosen , or filter text is empty
			tempNames = SmUtils.getSubscriberNames(session, SUBSCRIBERS_BULK_SIZE, lastbulkString, null);
		} else {
			if (type.equals(FilterTypes.Domain.name())) {
				tempNames = SmUtils.getSubscriberNamesInDomain(session, SUBSCRIBERS_BULK_SIZE, lastbulkString, value);
			} else if (type.equals(FilterTypes.Prefix.name())) {
				tempNames = SmUtils.getSubscriberNames(session, SUBSCRIBERS_BULK_SIZE, lastbulkString, value);
			}
			else if(type.equals(FilterTypes.PackageID.name())){		
				tempNames = SmUtils.getSubscriberNamesPackageID(session, SUBSCRIBERS_BULK_SIZE, lastbulkString, value);
			}
			else {
				tempNames = SmUtils.getSubscriberNames(session, SUBSCRIBERS_BULK_SIZE, lastbulkString, null);
			}
		}

		// An empty result leaves the current names and page count untouched, so callers can stay
		// on the bulk they already have.
		if (tempNames.size() == 0) {
			return 0;
		}
		subscribersNames = tempNames;

		// Only the first bulk's end is recorded here; later bulk ends are kept by the bulk
		// navigation methods.
		if (subscriberdBulkEndNames.size() == 0)
			subscriberdBulkEndNames.add(subscribersNames.get(subscribersNames.size() - 1));

		computeNumberOfPages();
		return subscribersNames.size();
	}

	/**
	 * Initialize the subscribers list
	 * 
	 * @throws Exception
	 */
	public synchronized void initSubscribers(String value) throws Exception {
		filterValue = value;
		int numOfSubs = initSubscribers(filterType, value, null);

		// A filter that matches nothing sets both counters to zero, and getSubscribersInPage
		// treats that as having no pages.
		if (numOfSubs == 0) {
			numberOfPages = 0;
			currentPageNumber = 0;
		}
	}

	/**
	 * Reset subscribers paging
	 * 
	 */
	public void reset() {
		clearCache();
		subscribersNames.clear();
		subscriberdBulkEndNames.clear();
		currentPageNumber = 1;
		currentBulkNumber = 1;
	}

	/**
	 * Get subscribers in page
	 * 
	 * @param pageNumber
	 * @param size
	 * @return
	 * @throws Exception
	 */
	public synchronized SubscriberList getSubscribersInPage(int pageNumber, int size) throws Exception {
		ArrayList<String> removeSubslist = new ArrayList<String>();

		// If there is no matching subscribers
		if (numberOfPages == 0) {
			reset();
			return null;
		}

		// A page out of range falls back to the current page; if the current page is also out of
		// range it is first moved to the nearest page that exists.
		if (pageNumber > numberOfPages || pageNumber <= 0) {
			if (currentPageNumber > numberOfPages || currentPageNumber <= 0)
				currentPageNumber = currentPageNumber <= 0 ? 1 : numberOfPages;
			return getSubscribersInPage(currentPageNumber);
		}

		// If the page is already in page cache
		if (pagesCache.containsKey(pageNumber)) {
			currentPageNumber = pageNumber;
			return pagesCache.get(pageNumber);
		}

		// Determine subscribers for specified page
		SubscriberList subscriberList = new SubscriberList();
		// Example: page 3 with size 20 covers indices 40 to 59 of the current bulk.
		int firstSubscriberIndex = (pageNumber - 1) * size;
		int count = 0;

		int numOfSubs = subscribersNames.size();

		// retrieve required subscribers
		for (int i = firstSubscriberIndex; i < firstSubscriberIndex + size; i++) {
			if (i >= numOfSubs)
				break;
			String subscriberName = subscribersNames.get(i);

			// Names listed but already gone from the device are skipped, so a page may hold fewer
			// than size entries.
			boolean isSubsFound = SmUtils.contains(session, subscriberName);
			// Add subscribers that is not available in device, so it can be removed from subscribers list
			if(!isSubsFound){
				removeSubslist.add(subscriberName);
			}
			if (isSubsFound) {
				SubscriberData subscriberData = SmUtils.get(session, subscriberName);
				subscriberList.add(subscriberData);
				count++;
			}
		}

		// Cache the page only if below the max
		if (pagesCache.size() < MAX_NUM_OF_CACHED_PAGES)
			pagesCache.put(pageNumber, subscriberList);

		currentPageNumber = pageNumber;

		// Remove all subscriber names that is not available in device
		if (removeSubslist.size() != 0) {
			// Removing stale names shifts the indices of later pages, yet numberOfPages is not
			// recomputed here.
			subscribersNames.removeAll(removeSubslist);
			removeSubslist.clear();
		}

		return subscriberList;
	}

	/**
	 * Get subscribers in page
	 * 
	 * @param pageNumber
	 * @return
	 * @throws Exception
	 */
	public SubscriberList getSubscribersInPage(int pageNumber) throws Exception {
		return getSubscribersInPage(pageNumber, pageSize);
	}

	/**
	 * Get next page subscribers
	 * 
	 * @return
	 * @throws Exception
	 */
	public SubscriberList getNextPageSubscribers() throws Exception {
		// If last page go to last page
		if (currentPageNumber == numberOfPages) {
			return getSubscribersInPage(currentPageNumber, pageSize);
		}
		currentPageNumber++;
		return getSubscribersInPage(currentPageNumber, pageSize);
	}

	/**
	 * Go to the next bulk
	 * 
	 * @return
	 * @throws Exception
	 */
	public synchronized SubscriberList getNextBulkSubscribers() throws Exception {
		// Case there is no subscribers
		if (subscriberdBulkEndNames.size() == 0) {
			return null;
		}
		// The end of the current bulk is the starting cursor for the next bulk.
		String lastBulkEnd = subscriberdBulkEndNames.get(currentBulkNumber - 1);

		int numOfSubs = initSubscribers(filterType, filterValue, lastBulkEnd);

		// With no further subscribers the position stays where it is and the current page is shown
		// again.
		if (numOfSubs == 0) {
			return getSubscribersInPage(currentPageNumber);
		}

		// A bulk end is added the first time a bulk is reached and overwritten on later visits,
		// keeping the list in step with the device.
		if (currentBulkNumber == subscriberdBulkEndNames.size())
			subscriberdBulkEndNames.add(currentBulkNumber, subscribersNames.get(subscribersNames.size() - 1));
		else if (currentBulkNumber < subscriberdBulkEndNames.size())
			subscriberdBulkEndNames.set(currentBulkNumber, subscribersNames.get(subscribersNames.size() - 1));

		currentBulkNumber++;
		computeNumberOfPages();
		clearCache();

		setCurrentPageNumber(1);
		return getSubscribersInPage(1);
	}

	public synchronized SubscriberList getPreviousBulkSubscribers() throws Exception {
		String lastBulkEnd = null;
		// If this is the first bulk .. reload from position 1
		if (currentBulkNumber == 1) {
			return getSubscribersInPage(1);
		} else if (currentBulkNumber == 2) {
			lastBulkEnd = null;
		} else {
			// To reload bulk N, the cursor is the end of bulk N-2; bulk 2 goes back to the start
			// with a null cursor.
			lastBulkEnd = subscriberdBulkEndNames.get(currentBulkNumber - 3);
		}

		initSubscribers(filterType, filterValue, lastBulkEnd);
		subscriberdBulkEndNames.set(currentBulkNumber - 2, subscribersNames.get(subscribersNames.size() - 1));
		currentBulkNumber--;
		computeNumberOfPages();
		clearCache();
		setCurrentPageNumber(1);
		return getSubscribersInPage(1);
	}

	/**
	 * Go to the previous page
	 * 
	 * @return
	 * @throws Exception
	 */
	public SubscriberList getPreviousPageSubscribers() throws Exception {
		if (currentPageNumber == 1) {
			return getSubscribersInPage(currentPageNumber, pageSize);
		}
		currentPageNumber--;
		return getSubscribersInPage(currentPageNumber, pageSize);
	}

	/**
	 * Go to the first page
	 * 
	 * @return
	 * @throws Exception
	 */
	public SubscriberList getFirstPageSubscribers() throws Exception {
		currentPageNumber = 1;
		return getSubscribersInPage(1, pageSize);
	}

	/**
	 * Go to the last page
	 * 
	 * @return
	 * @throws Exception
	 */
	public SubscriberList getLastPageSubscribers() throws Exception {
		currentPageNumber = numberOfPages;
		return getSubscribersInPage(numberOfPages, pageSize);
	}

	/**
	 * Refresh the current page
	 * 
	 * @throws Exception
	 */
	public synchronized SubscriberList refreshPage(int pageNumber) throws Exception {

		if (pagesCache.containsKey(pageNumber)) {
			pagesCache.remove(pageNumber);
		}

		return getSubscribersInPage(pageNumber, pageSize);
	}

	public synchronized SubscriberList refreshCurrentBulk(int bulkNumber) throws Exception {

		int pageNumber = 1;
		int tempbulkNumber = 0;
		SubscriberList subscriberList = null;

		pageNumber = getCurrentPageNumber();
		tempbulkNumber = bulkNumber;

		reset();

		// The bulks are walked forward from the start again, because each bulk's cursor depends on
		// the one before it.
		for (int i = 1; i <= tempbulkNumber; i++) {
			if (i == 1) {
				initSubscribers(filterType, filterValue, null);
			} else {
				subscriberList = getNextBulkSubscribers();
				if(subscriberList == null){
					// Setting the page past the end leaves getLastPageSubscribers to move it back
					// to the last page that exists.
					setCurrentPageNumber(getNumberOfPages() + 1);
					subscriberList = getLastPageSubscribers();
					return subscriberList;
				}
			}
		}

		if (pageNumber <= getNumberOfPages()) {
			setCurrentPageNumber(pageNumber);
			subscriberList = getSubscribersInPage(pageNumber, getPageSize());
		} else {
			setCurrentPageNumber(getNumberOfPages() + 1);
			subscriberList = getLastPageSubscribers();
		}
		return subscriberList;
	}

	/**
	 * Reload the list
	 * 
	 * @throws Exception
	 */
	public SubscriberList reload() throws Exception {
		reset();
		initSubscribers(filterType, filterValue, null);

		return getSubscribersInPage(1);
	}

	/**
	 * Init the filter
	 * @param type
	 * @param value
	 */
	public void initFilter(String type, String value) {
		filterType = type;
		filterValue = value;

	}

	/**
	 * Find the page of subscriber
	 * @param subscriberName
	 * @return
	 */
	public int findSubscriberPage(String subscriberName) {
		int subscriberIndex = subscribersNames.indexOf(subscriberName);
		// The page number is 1-based and rounded up: with pageSize 20, index 19 is page 1 and
		// index 20 is page 2. A name that is not found (index -1) gives page 0.
		int subscriberPage = ((subscriberIndex + 1) % pageSize) > 0 ? ((subscriberIndex + 1) / pageSize) + 1 : (subscriberIndex + 1)
				/ pageSize;

		return subscriberPage;
	}

	/**
	 * Clear the cache
	 */
	public void clearCache() {
		pagesCache.clear();

	}

	/**
	 * Return page size 
	 * @return
	 */
	public final int getPageSize() {
		return pageSize;
	}

	/**
	 * Set page size
	 * @param size
	 */
	public final void setPageSize(int size) {
		pageSize = size;
	}

	/**
	 * Return current page number
	 * @return
	 */
	public final int getCurrentPageNumber() {
		return currentPageNumber;
	}

	/**
	 * Set current page number
	 * @param pageNumber
	 */
	public final void setCurrentPageNumber(int pageNumber) {
		currentPageNumber = pageNumber;
	}

	/**
	 * Return session object
	 * @return
	 */
	public final SessionObject getSession() {
		return session;
	}

	/**
	 * Set session object
	 * @param sessionObject
	 */
	public final void setSession(SessionObject sessionObject) {
		this.session = sessionObject;
	}

	/**
	 *Return number of pages
	 * @return
	 */
	public final int getNumberOfPages() {
		return numberOfPages;
	}

	/**
	 * Set number of pages
	 * @param numOfPages
	 */
	public final void setNumberOfPages(int numOfPages) {
		numberOfPages = numOfPages;
	}

	/**
	 * Return subscribers names
	 * @return
	 */
	public final ArrayList<String> getSubscribersNames() {
		return subscribersNames;
	}

	/**
	 * Set subscribers names
	 * @param subNames
	 */
	public final void setSubscribersNames(ArrayList<String> subNames) {
		subscribersNames = subNames;
	}

	/**
	 * Return filter type
	 * @return
	 */
	public final String getFilterType() {
		return filterType;
	}

	/**
	 * Set filter type
	 * @param type
	 */
	public final void setFilterType(String type) {
		filterType = type;
	}

	/**
	 *Return filter value
	 * @return
	 */
	public final String getFilterValue() {
		return filterValue;
	}

	/**
	 *Set filter value 
	 * @param value
	 */
	public final void setFilterValue(String value) {
		filterValue = value;
	}

	/**
	 * Return current bulk number
	 * @return
	 */
	public final int getCurrentBulkNumber() {
		return currentBulkNumber;
	}

	/**
	 * Set current bulk number
	 * @param bulkNumber
	 */
	public final void setCurrentBulkNumber(int bulkNumber) {
		currentBulkNumber = bulkNumber;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * utility function used to compute number of pages
	 */
	private void computeNumberOfPages() {
		// Ceiling division: 41 names with pageSize 20 give 3 pages, and an empty list gives 0.
		if (subscribersNames.size() % pageSize == 0)
			numberOfPages = subscribersNames.size() / pageSize;
		else
			numberOfPages = subscribersNames.size() / pageSize + 1;
	}

	/**
	 * Only used for internal testing
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {

		SessionObject sessionObject = Engage.login("203.0.113.10", "<username>", "<password>", (byte) 2).getSessionObject();
		
		SmPagingManager mgr = new SmPagingManager(sessionObject, DEFAULT_PAGE_SIZE, FilterTypes.Domain.name(),"smgui");
		SubscriberList subscriberList =  mgr.getNextBulkSubscribers();
		System.out.println(subscriberList.list.get(0).getName());

		

	}
}
