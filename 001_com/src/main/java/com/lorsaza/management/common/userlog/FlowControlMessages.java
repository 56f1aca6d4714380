package com.lorsaza.management.common.userlog;

import com.lorsaza.management.common.Cache;

import org.apache.log4j.Logger;

/**
 * this class disable the flooding of certain messages. it has a mechanism that if a message is
 * printed to the log it will no be printed again for a predefined period. the message is said to be
 * duplicated.
 * 
 * it is important to note that except the first message of its type, other messages may or may not be
 * printed to the log, due to a skip message mechanism. the assumption is that it is better to still
 * see that something is happening by not flooding the log.
 * 
 * the number of skipped messages can be set through the constructor.
 * 
 *
 */
public class FlowControlMessages extends FlowControlMessagesBase
{
	/** number of message types to track */
	public static final int DEFAULT_MESSAGE_TYPE_COUNT = 200;
	
	/** skips 200 messages */
	public static final int DEFAULT_SKIP_MSG_BETWEEN_TWO_DUPLICATED_MSG = 200;
	
	/** five seconds between duplicated messages */
	public static final long DEFAULT_MIN_TIME_BETWEEN_MESSAGES = 5000; // 5 sec
	
	/** if this time has passed since last message of the same type was printed than message
	 * printed, otherwise message is dropped.*/
	private long waitingTimeBetweenDuplicateMessages;
	
	/**
	 * number of messages to skip until printing a message to the log.
	 */
	private int numOfSkippedMessages ;	
	
	@Override
	public String toString() {
		return super.toString();
	}

	// messagesCache is a cache of types of messages. the purpose of cache is to 
	// see how many messages of the same type were printed and how many were skipped 
	private Cache messagesCache = null;
		
	/**
	 * default constructor
	 * @param _logCat logCat
	 * @param _myLogLogger the category name provided to UserLog
	 */
	public FlowControlMessages(Logger _logCat, String _myLogLogger)
	{
		this (_logCat, _myLogLogger, DEFAULT_MIN_TIME_BETWEEN_MESSAGES, DEFAULT_SKIP_MSG_BETWEEN_TWO_DUPLICATED_MSG, DEFAULT_MESSAGE_TYPE_COUNT);
	}
	
	/**
	 * constructor that allow the caller to set the time between two duplicated messages.
	 * @param _logCat logCat
	 * @param _myLogLogger the category name provided to UserLog
	 * @param _waitingTimeBetweenDuplicateMessages if this time has passed since the last message of that type than the current message will be printed
	 */
	public FlowControlMessages(Logger _logCat, String _myLogLogger, long _waitingTimeBetweenDuplicateMessages)
	{
		this (_logCat, _myLogLogger, _waitingTimeBetweenDuplicateMessages, DEFAULT_SKIP_MSG_BETWEEN_TWO_DUPLICATED_MSG, DEFAULT_MESSAGE_TYPE_COUNT);
	}

	/**
	 * constructor that allow the caller to set the waitingTimeBetweenDuplicateMessages and the number of
	 * skipped messages, and the number of type-messages to hold.
	 * @param _logCat logCat
	 * @param _myLogLogger the category name provided to UserLog
	 * @param _waitingTimeBetweenDuplicateMessages if this time has passed since the last message of the same type than the current message will be printed
	 * @param _numOfDelayedMessages if _numOfDelayedMessages messages were skipped, after this, the message will be printed to the log
	 * @param messageTypeCount number of types-messages to track
	 */
	public FlowControlMessages(Logger _logCat, String _myLogLogger, long _waitingTimeBetweenDuplicateMessages, int _numOfDelayedMessages, int messageTypeCount)
	{
		super(_logCat, _myLogLogger);

		waitingTimeBetweenDuplicateMessages = _waitingTimeBetweenDuplicateMessages;
		numOfSkippedMessages = _numOfDelayedMessages;
		messagesCache = new Cache(messageTypeCount);
	}
	
	@Override
	protected void setMessage(String message, boolean force, short messageType)
	{
		long currentTime = System.currentTimeMillis();
		MsgData data = (MsgData)messagesCache.get(message);
		
		if (data != null) {
			data.count++;
			// The count wraps modulo numOfSkippedMessages, so with 200 every 200th repeat reads as
			// zero and is printed. A value of zero throws ArithmeticException.
			data.count %= numOfSkippedMessages;
		}
		
		// The first occurrence, forced messages and debug-enabled logging always print and reset
		// the print time.
		if (force || logCat.isDebugEnabled() || (data == null)) {
			if (data == null) {
				data = new MsgData();
			}
			
			data.printedTime = currentTime;
			messagesCache.put(message, data);
			
			writeMessage(message, true, messageType);
		}
		else
		{
			// A repeat prints if the wait time has passed since the last print, or if the count
			// has wrapped to zero.
			if (currentTime - data.printedTime > waitingTimeBetweenDuplicateMessages || data.count == 0) {
				writeMessage(message, true, messageType);
				data.printedTime = currentTime;
			}
			// The entry is put back even when nothing is printed, so the updated count is kept.
			messagesCache.put(message, data);
		}
	}

	/**
	 * Holds the last print time and a count that wraps modulo the skip count, per message text.
	 */
	static class MsgData{
		public long printedTime;
		public int count = 0;
	}
}
