package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.Batch;

public interface SchedulerApi  {

 	
		/**
		 * The interval occurance type. specifies an occurance for intervaled occurances.
		 */
	static final int		TYPE_RECURRING_INTERVALED = 0;
		/**
		 * The dated occuracnce type. specifies a special occurance for dated occurances within a cyclic time period.
		 */		
	static final int		TYPE_RECURRING_DATED = 1;		
		/**
		 * The once occuracnce type. specifies a one time execution. 
		 */
	static final int		TYPE_ONE_TIME_EXECUTION = 2;		
   
		/**
		 * Available occurance types list
		 */
	static final String[] 	OCCURANCE_STRINGS = {"Intervaled occurance", "Dated Occurance", "One time execution"};

		/**
		 * Time interval in milliseconds.
		 */
	static final int		INTERVALED_METRIC_MILLIS = 0;
		/**
		 * Time interval in seconds.
		 */
	static final int		INTERVALED_METRIC_SECONDS = 1;
	 	/**
		 * Time interval in minutes.
		 */
	static final int		INTERVALED_METRIC_MINUTES = 2;
	 	/**
		 * Time interval in hours
		 */
	static final int		INTERVALED_METRIC_HOURS = 3;
	 	/**
		 * Time interval in days
		 */
	static final int		INTERVALED_METRIC_DAYS = 4;
	 	/**
		 * Time interval in weeks
		 */
	static final int		INTERVALED_METRIC_WEEKS = 5;
	 	/**
		 * Represents a Daily execution.
		 */
	static final int		DATED_INTERVAL_TYPE_DAILY = 0;
	
		/**
		 * Represents a Weekly execution.
		 */
	static final int		DATED_INTERVAL_TYPE_WEEKLY = 1;
		/**
		 * Represents a Monthly execution.
		 */
	static final int		DATED_INTERVAL_TYPE_MONTHLY = 2;
		/**
		 * Represents a Month Roll Over execution.
		 */
	static final int		DATED_INTERVAL_TYPE_MONTH_ROLLOVER = 3;
		/**
		 * Represents a Hourly execution.
		 */	
	static final int		DATED_INTERVAL_TYPE_HOURLY = 4;
	
	
	
	/**Adds a dispatching task to the Batch object.
	 * 
	 * @param	taskName		the name of the new task
	 * @param	targetName		the inner class name of the target
	 * @param	methodName		the method to invoke
	 * @param	params			an array of the parameters of the method invoked
	 * @param	signature		an array of strings of the signatures of the parameters - each string represents the class name of the parameter. 
	 * @param	occurenceType	the type of occurance for task execution
	 * @param	descriptor		the occurance descriptor
	 * @param	timeout			Timeout in milliseconds.
	 * @param	priority		List execution priority.
	 * @param	parallel		Can tasks be executed in this list in parallel
	 * @param	executeOnce
	 * @throws	WrapperException
	 * 
	 */
	Object addTask(	String 	taskName, 
							String	targetName, 
							String 	methodName, 
							Object[] 	params,
							String[]	signature,
							int occurenceType, 
							Object descriptor,
							long timeout,
							int priority,
							boolean parallel,
							boolean executeOnce)	throws WrapperException ;
										    
	
	/** Adds a batch of tasks in the form of a sub-batch to this batch instance
	 * 
	 * @param	taskName		the name of the new task
	 * @param	childBatch		the target batch
	 * @param	occurenceType	the type of occurance for task execution
	 * @param	descriptor		the occurance descriptor
	 * @param	timeout			Timeout in milliseconds.
	 * @param	priority		List execution priority.
	 * @param	parallel		Can tasks be executed in this list in parallel
	 * @param	executeOnce
	 * @throws	WrapperException
	 */
	Object addTask(	String 	taskName, 
							Batch	childBatch, 
							int occurenceType, 
							Object descriptor,
							long timeout,
							int priority,
							boolean parallel,
							boolean executeOnce)	throws WrapperException ;
										    
	
	
		/** Removes a task with specified name from this batch. 
		 * 
		 * @param	taskName	the name of the task
		 * @throws	WrapperException
		 */
	Object removeTask(String taskName) throws WrapperException ;	
		
	
		/** Remove tasks specified name from this batch.
		 *  
		 * @param	taskName	the taskName that identifies batch tasks to remove.
		 * @throws	WrapperException
		 */
	Object removeTasks(String taskName) throws WrapperException ;	


	
		/** Executes the specified task now - external to the normal execution cycle.
		 * @param 	taskName	name of task to execute. 
		 * @throws	WrapperException
		 */	
	Object executeNow(String taskName) throws WrapperException ;	

	
	
	// --------------------------------------------------
	// Helper methods to create suitable descriptors.
	// --------------------------------------------------

		/**Creates a descriptor for daily execution - every interval days at time.
		 * 
		 * @param 	hour			The hour of the day to execute the targeted task (24H)
		 * @param	minute			The minute of hour (within the hour) to execute
		 * @param	second			The second of the minute (within the minute) to execute
		 * @param	interval		daily recurrence. 
		 */
	Object createDescriptorForDailyExecution(int hour, int minute, int second, int interval) throws WrapperException ;
	
		/**Creates a descriptor for weekly execution - every interval weeks at day of week.
		 *
		 * @param 	dayOfWeek		The day of week.
		 * @param 	hour			The hour of the day to execute the targeted task (24H)
		 * @param	minute			The minute of hour (within the hour) to execute
		 * @param	second			The second of the minute (within the minute) to execute
		 * @param	interval		weekly recurrence. 
		 */
	Object createDescriptorForWeeklyExecution(int dayOfWeek, int hour, int minute, int second, int interval) throws WrapperException;
	
		/**Creates a descriptor for monthly execution - every interval months at day of month.
		 *
		 * @param 	dayOfMonth		The day of month.
		 * @param 	hour			The hour of the day to execute the targeted task (24H)
		 * @param	minute			The minute of hour (within the hour) to execute
		 * @param	second			The second of the minute (within the minute) to execute
		 * @param	interval		monthly recurrence. 
		 */
	Object createDescriptorForMonthlyExecution(int dayOfMonth, int hour, int minute, int second, int interval) throws WrapperException ;


		/**Creates a descriptor for hourly execution - every interval hours at requested minute and second.
		 *
		 * @param 	minute			The minute of the hour to execute
		 * @param	second			The second of the minute to execute
		 * @param	interval		hourly recurrence. 
		 */	
	Object createDescriptorForHourlyExecution(int minute, int second, int interval)throws WrapperException ;


		/**Creates a descriptor for month roll over execution.
		 * 
		 */
	Object createDescriptorForMonthRollOverExecution() throws WrapperException ;

			
			
}
