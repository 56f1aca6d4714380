package com.lorsaza.apps.framework.batch;

/**
 * A result that may ask Batch.execute to run the same descriptor again and fetch more data.
 */
public interface RecurringResult {

	/**
	 * Answer the question of is that what the result declares.
	 * <p>
	 * Event if true, and we try to fetch more values, we might get an exception like
	 * NoMoreValuesException instead of another value in some implementations. Clients should
	 * consider the result of this method is just a hint of possibility to execute again and treat
	 * possible exceptions indicating there is really no more data to fetch.
	 * 
	 * 
	 * @return
	 */
	public boolean executeAgain();

	/**
	 * Answers the result that was returned by the recurring manager.
	 * 
	 * 
	 * @return
	 */
	public Object getResult();

	/**
	 * Answers the result's sequence number.
	 * 
	 * 
	 * @return
	 */
	public int getSequenceNumber();

}
