package com.lorsaza.management.framework.agent;

import com.lorsaza.management.api.AgentApi;
import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.sun.jdmk.ThreadContext;

import java.util.Date;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * JMX front end for a Scheduler instance it owns. Each public task method forwards to that
 * scheduler and, when the change is accepted, sends a SchedulerMBeanNotification. The scheduler
 * also calls back into this class through SchedulerEventListener.
 */
public class SchedulerMBean extends ExtendedMBean implements SchedulerEventListener {
	private static Logger logcat = Logger.getLogger(SchedulerMBean.class);

    protected static final int INTERNAL_STATE_FILE_VER = 2;
    protected static final String INTERNAL_STATE_FILE_ID = "SchedulerMBeanState";
    protected static final String INTERNAL_STATE_FILENAME = "states/tasks.dat";


	/** Constants for intervals */
	public static final int TYPE_RECURRING_INTERVALED 	= 0;
	/** Constants for intervals */
	public static final int TYPE_RECURRING_DATED 		= 1;
	/** Constants for intervals */
	public static final int TYPE_ONE_TIME_EXECUTION 	= 2;


	/**
	 * Indexed by the TYPE_* recurrence codes above, so the order must stay in step with them. The
	 * "occuranceTypes" attribute returns this array.
	 */
	public static final String [] OCCURANCE_STRINGS = {
		"Intervaled occurance",
		"Dated Occurance",
		"One time execution"
	};

	/**
	 * Unit codes for the intervalType argument of interval-based tasks. Each one indexes
	 * INTERVALED_METRIC_NAMES, so the two must change together.
	 */
	public static final int	INTERVALED_METRIC_MILLIS  	= 0;
	public static final int	INTERVALED_METRIC_SECONDS 	= 1;
	public static final int	INTERVALED_METRIC_MINUTES 	= 2;
	public static final int	INTERVALED_METRIC_HOURS   	= 3;
	public static final int	INTERVALED_METRIC_DAYS    	= 4;
	public static final int	INTERVALED_METRIC_WEEKS   	= 5;

	// types of dated execution
	public static final int DATED_INTERVAL_TYPE_DAILY 			= 0;
	/**
	 * These DATED_INTERVAL_TYPE_* codes are not the same as the type codes stored in
	 * SchedulerDatedTaskDescriptor. For example, weekly is 1 here but 3 in a descriptor.
	 */
	public static final int DATED_INTERVAL_TYPE_WEEKLY			= 1;
	public static final int DATED_INTERVAL_TYPE_MONTHLY			= 2;
	public static final int DATED_INTERVAL_TYPE_MONTH_ROLLOVER	= 3;
	public static final int DATED_INTERVAL_TYPE_HOURLY	 		= 4;

	/**
	 * Exposed as the "intervalTypes" attribute. The position of each name is the integer code a
	 * caller passes as intervalType.
	 */
	public static final String [] INTERVALED_METRIC_NAMES = {
			"Milli Seconds",
			"Seconds",
			"Minutes",
			"Hours",
			"Days",
			"Weeks",
	};

	protected static final String [] DATED_INTERVAL_TYPE_STRINGS = {
		"daily",
		"weekly",
		"monthly",
		"month roll over",
		"hourly",
	};


	/**
	 * Registers this MBean on the scheduler so the scheduler can report task results back. The
	 * scheduler field initializer runs before this constructor body, so the field is already set
	 * when it is dereferenced here.
	 */
	public SchedulerMBean(){
		scheduler.schedulerMBeanCrossRef = this;
	}


	@Override
	protected String getMBeanName(){
		return "Scheduler";
	}

	@Override
	public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
		// The server is handed to the scheduler before the superclass registration step, so the
		// scheduler already has it by the time registration completes.
		scheduler.setMBeanServer(server);
		name = super.preRegister(server, name);
		return name;
	}


	/**
	 * Subscribes to the system-time MBean so that a clock set or a time-zone change makes the
	 * scheduler recompute its timing. Only the "system.time.set" and "system.time.zonechange"
	 * types trigger this.
	 */
	@Override
	public void postAllRegister() {
		try {
			getMBeanServer().addNotificationListener(MBeanNames.SYSTEM_TIME, new NotificationListener(){
				public void handleNotification(Notification notif, Object handback) {
					if (notif.getType().equals("system.time.set") ||
							notif.getType().equals("system.time.zonechange")){
						scheduler.onSystemTimeModification();
					}
				}
			}, null, null);
		} catch (InstanceNotFoundException e) {
			// If the time MBean is not registered, the scheduler keeps running without reacting to
			// clock changes. This is logged as an error for agent types starting with "SE" or
			// "SOL", and as debug for all others.
			try {
				AgentApi api = AgentApiFactory.createAgentApi(getMBeanServer());
				if (((String)api.getAgentType()).startsWith("SE") || ((String)api.getAgentType()).startsWith("SOL")){
					logcat.error("Failed registering for listening to system time MBean. " +
							"Shceduler will not respond to system time changes!", e);
				}else{
					logcat.debug("did not register for listening to system time MBean. " +
							"Shceduler will not respond to system time changes", e);
				}
			} catch (WrapperException ex) {
				// If the agent type cannot be read, this falls back to logging at error level.
				logcat.error("Failed registering for listening to system time MBean. " +
						"Shceduler will not respond to system time changes!", e);
			}
		}
	}

	/**
	 * Add a task to this scheduler. They can be a simple
	 * invocation of an MBean method or a more complex web of executions described by a Batch
	 *
	 * @param name the name of the scheduler task
	 * @param objectName the objectName of the object on which to invoke the task
	 * @param operationName the name of the operation we're invoking
	 * @param args the arguments of the operation
	 * @param signature the signatures of the arguments
	 * @param reccurenceType the recurrence type of this operation
	 * @param descriptor the start date or dated task descriptor
	 * @param interval the interval in which the task should run
	 * @param intervalType the type of the interval (must be one of he types defined above
	 * @param overrideIfExists if true scheduler will replace old tasks with the new one
	 * @param persistent tasks that are persistent will not be lost upon scheduler or server
	 * 	restart.
	 */
	public void addTask(String name, ObjectName objectName, String operationName,
			Object[] args, String[] signature, int reccurenceType,
			Object descriptor, long interval, int intervalType,
			boolean overrideIfExists, boolean persistent){

		// Converts the descriptor into a start date. An unusable descriptor throws
		// IllegalArgumentException before anything is scheduled or any notification is sent.
		Date  startDate = createDate(descriptor, reccurenceType);

		scheduler.addTask(name, objectName, operationName, args, signature,
				reccurenceType, startDate, interval, intervalType, overrideIfExists, persistent);
		sendNotification(new SchedulerMBeanNotification(SchedulerMBeanNotification.TASK_ADDED, name, this, "Task added"));
	}

	/**
	 * Add a task to this scheduler. Task is a batch to execute.
	 * They can be a simple
	 * invocation of an MBean method or a more complex web of executions described by a Batch
	 *
	 * @param name the name of the scheduler task
	 * @param batch the Batch that should execut
	 * @param reccurenceType the recurrence type of this operation
	 * @param descriptor the start descriptor or date
	 * @param interval the interval in which the task should run
	 * @param intervalType the type of the interval (must be one of he types defined above
	 * @param overrideIfExists if true scheduler will replace old tasks with the new one
	 * @param persistent tasks that are persistent will not be lost upon scheduler or server
	 * 	restart.
	 */
	public void addTask(String name, Batch batch, int reccurenceType,
			Object descriptor, long interval, int intervalType,
			boolean overrideIfExists, boolean persistent){


		Date startDate = createDate(descriptor, reccurenceType);

		scheduler.addTask(name, batch, reccurenceType, startDate,
				interval, intervalType, overrideIfExists, persistent);
		sendNotification(new SchedulerMBeanNotification(SchedulerMBeanNotification.TASK_ADDED, name, this, "Task added"));
	}


	/**
	 * Turns a descriptor into a start date. A Date is accepted for any recurrence type and
	 * returned as is. A SchedulerDatedTaskDescriptor is accepted only with TYPE_RECURRING_DATED.
	 * Any other input, including null, throws IllegalArgumentException.
	 */
	private Date createDate(Object descriptor, int reccurenceType) {
		if (descriptor instanceof Date){
			return (Date) descriptor;
		}
		if (reccurenceType == TYPE_RECURRING_DATED && descriptor instanceof SchedulerDatedTaskDescriptor){
			return translateDescriptorToDate((SchedulerDatedTaskDescriptor)descriptor);
		}
		throw new IllegalArgumentException("Can't interpret descriptor " + descriptor);
	}


	/**
	 * Add a new recurring task to the scheduler
	 *
	 * @param name the name of the task
	 * @param objectName the object name to invoke the task on
	 * @param operationName the operation to invoke
	 * @param interval the interval in which to do that
	 * @param intervalType the type of interval (must be a constant from those defined int his clss
	 * @param overrideIfExists if true overrides old task if exists
	 */
	public void addSimpleRecurringTask(String name, ObjectName objectName,
			String operationName, long interval, int intervalType, boolean overrideIfExists){
		// Interval-based, non-persistent task with no arguments. The first run is set two seconds
		// from now; for example, a call at t=10 000 ms gets a start time of 12 000 ms.
		addTask(name, objectName, operationName, null, null,
				TYPE_RECURRING_INTERVALED, new Date(System.currentTimeMillis() + TWO_SECONDS),
				interval, intervalType, overrideIfExists, false);
	}


	/**
	 * Add a new recurring task to the scheduler
	 *
	 * @param name the name of the task
	 * @param batch the Batch to execute
	 * @param interval the interval in which to do that
	 * @param intervalType the type of interval (must be a constant from those defined int his clss
	 * @param overrideIfExists if true overrides old task if exists
	 */
	public void addSimpleRecurringTask(String name, Batch batch, long interval,
			int intervalType, boolean overrideIfExists){
		// Same behaviour as the ObjectName variant above: first run two seconds from now, and the
		// task is not persistent.
		addTask(name, batch, TYPE_RECURRING_INTERVALED,
				new Date(System.currentTimeMillis() + TWO_SECONDS),
				interval, intervalType, overrideIfExists, false);
	}


	/**
	 * Erase all tasks that start with a given prefix.
	 * @param prefix the prefix to erase. All tasks with given pefix will be erased.
	 */
	public void removeTasks(String prefix){
		// Removes every task whose name starts with the prefix. Unlike removeTask, this sends no
		// notification.
		scheduler.deleteTasks(prefix);
	}


	/**
	 * Remove a task from scheduler.
	 *
	 * @param name the name of the task to remove
	 */
	public boolean removeTask(String name){
		boolean value;
		// A TASK_REMOVED notification is sent only when the scheduler reports that a task was
		// actually deleted. An unknown name returns false and sends nothing.
		if ((value = scheduler.deleteTask(name))){
			sendNotification(new SchedulerMBeanNotification(SchedulerMBeanNotification.TASK_REMOVED, name, this, "Task added"));
		}
		return value;
	}

	/**
	 * Run a task NOW.
	 *
	 * @param name the name of the task to execute
	 */
	public void executeNow(String name){
		scheduler.executeNow(name);
	}


	@Override
	public void stopMBean() {
		// Stopping happens in reverse order to startMBean: the MBean is stopped first, then the
		// scheduler.
		super.stopMBean();
		if (scheduler != null){
			scheduler.stop();
		}
	}


	/**
	 * Public wrappers so that the "stop" and "start" operations declared in the MBean info can be
	 * invoked.
	 */
	public void stop(){
		stopMBean();
	}


	public void start(){
		startMBean();
	}



    public void postRegister(boolean registrationDone){
        if(registrationDone){
            System.out.println("123123123123");
        }
    }

	@Override
	public void startMBean() {
		// The scheduler is started before the MBean, so it is already running once the MBean
		// reports itself as started.
		if (scheduler != null){
			scheduler.start();
		}
		super.startMBean();
	}




	@Override
	protected void buildDynamicMBeanInfo() {
		// Declares the attributes, operations and notifications exposed through JMX. Every
		// attribute listed here must be handled in getAttribute, and every operation must match a
		// public method signature. The superclass is called last so it sees these arrays.
		mBeanNotifications =
            new MBeanNotificationInfo[]{SchedulerMBeanNotification.getNotificationInfo()};

        mBeanAttributes= new MBeanAttributeInfo[] {
                new MBeanAttributeInfo("currentTasks",
                		 "java.lang.String[]",
		                 "The current tasks of the Scheduler",
		                 true,	//readable
		                 false, //writable
		                 false),//isIs
                new MBeanAttributeInfo("tasksStatus",
               		 "java.lang.String[]",
		                 "The status of the tasks in the server",
		                 true,	//readable
		                 false, //writable
		                 false),//isIs
               	new MBeanAttributeInfo("state",
		                 "java.lang.String",
		                 "The state of the scheduler",
		                 true, //isReadable
		                 false, //isWriteable
		                 false), //isIs

               	new MBeanAttributeInfo("intervalTypes",
		                 "java.lang.String[]",
		                 "A mapping between interval types and their integer codes",
		                 true, //isReadable
		                 false, //isWriteable
		                 false), //isIs

		        new MBeanAttributeInfo("occuranceTypes",
		                 "java.lang.String[]",
		                 "A mapping between occurance types and their integer codes",
		                 true, //isReadable
		                 false, //isWriteable
		                 false), //isIs

		        new MBeanAttributeInfo("nextTaskExecutionTime",
						 "long",
		                 "The time of the next task execution",
		                 true, //isReadable
		                 false, //isWriteable
		                 false), //isIs
        };

        mBeanOperations= new MBeanOperationInfo[] {
        	new MBeanOperationInfo("test",
        			"Internal test method in the scheduler",
        			null, // no params
        			"void", //return type
        			MBeanOperationInfo.ACTION),

               	new MBeanOperationInfo("print",
            			"Internal test method in the scheduler", //description
            			new MBeanParameterInfo[] { // parameter array
            				new MBeanParameterInfo("integer",
                    			"int",
                    			"an arbitrary number")
                    			},
            			"void", //return type
            			MBeanOperationInfo.ACTION),

                	 new MBeanOperationInfo("stop",
            			 "Stop the scheduler",
            			 null, // no params
            			 "void", //return type
            			 MBeanOperationInfo.ACTION),

               	 new MBeanOperationInfo("start",
        						 "Starts the scheduler",
        						 null, // no params
        						 "void", //return type
        						 MBeanOperationInfo.ACTION),

               	new MBeanOperationInfo("removeTask",
			             "Removes a task from the scheduler",
			             new MBeanParameterInfo[]{new MBeanParameterInfo("name",
			         				         					"java.lang.String",
			         				         					"The name of the task"
			         				         					)
			         				         					},
			             "boolean",
			             MBeanOperationInfo.ACTION),

             	 new MBeanOperationInfo("removeTasks",
        			             "Removes tasks with the same prefix from the scheduler",
        			             new MBeanParameterInfo[]{new MBeanParameterInfo("prefix",
        			         				         					"java.lang.String",
        			         				         					"A prefix for task names"
        			         				         					)
        			         				         					},
        			             "void",
        			             MBeanOperationInfo.ACTION),


          	 	  new MBeanOperationInfo("executeNow",
  			             "Removes a task from the scheduler",
  			             new MBeanParameterInfo[]{new MBeanParameterInfo("name",
  			         				         					"java.lang.String",
  			         				         					"The name  of the task"
  			         				         					)
  			         				         					},
  			             "void",
  			             MBeanOperationInfo.ACTION),

               new MBeanOperationInfo("addTask",
            		   "Add a new task to this scheduler",
    			             new MBeanParameterInfo[]{new MBeanParameterInfo("name",
    			         				         					"java.lang.String",
    			         				         					"The name (must be unique) of the task"
    			         				         					),
    			         				         	new MBeanParameterInfo("objectName",
    			         				       						 	"javax.management.ObjectName",
    			         				        						"the objectName of the object on which to invoke a task"
    			         				        					),
    			         				        	new MBeanParameterInfo("operationName",
    			         				       						 	"java.lang.String",
    			         				        						"the operation to invoke"
    			         				        					),
    			         				        	new MBeanParameterInfo("args",
    			         				       						 	"java.lang.Object[]",
    			         				        						"the arguments to pass"
    			         				        					),
    			         				        	new MBeanParameterInfo("signature",
    			         				       						 	"java.lang.String[]",
    			         				        						"the signature of the given arguments"
    			         				        					),
    			         				        	new MBeanParameterInfo("reccurenceType",
    			         				       						 	"int",
    			         				        						"the recurrence type"
    			         				        					),
    			         				        	new MBeanParameterInfo("descriptor",
    			         				       						 	"java.lang.Object",
    			         				        						"A start desctiptor object"
    			         				        					),
    			         				        	new MBeanParameterInfo("interval",
    			         				       						 	"long",
    			         				        						"the interval in which the task should run"
    			         				        					),
    			         				        	new MBeanParameterInfo("intervalType",
    			         				       						 	"int",
    			         				        						"the interval metric"
    			         				        					),
    			         				        	new MBeanParameterInfo("overrideIfExists",
    			         				       						 	"boolean",
    			         				        						"if true then the new task overrides the existing task"
    			         				        					),
    			         				        	new MBeanParameterInfo("persistent",
    			         				       						 	"boolean",
    			         				        						"if true then the the task is persistent over reboots"
    			         				        					)
	    			         				        	},
    			             "void",
    			             MBeanOperationInfo.ACTION),


               new MBeanOperationInfo("addTask",
            		   "Add a new task to this scheduler",
    			             new MBeanParameterInfo[]{new MBeanParameterInfo("name",
    			         				         					"java.lang.String",
    			         				         					"The name (must be unique) of the task"
    			         				         					),
    			         				         	new MBeanParameterInfo("batch",
    			         				       						 	"com.lorsaza.management.framework.client.Batch",
    			         				        						"A batch to execute"
    			         				        					),
    			         				         	new MBeanParameterInfo("reccurenceType",
    			         				       						 	"int",
    			         				        						"the recurrence type"
    			         				        					),
    			         				        	new MBeanParameterInfo("descriptor",
    			         				       						 	"java.lang.Object",
    			         				        						"the start date of the task"
    			         				        					),
    			         				        	new MBeanParameterInfo("interval",
    			         				       						 	"long",
    			         				        						"the interval in which the task should run"
    			         				        					),
    			         				        	new MBeanParameterInfo("intervalType",
    			         				       						 	"int",
    			         				        						"the interval metric"
    			         				        					),
    			         				        	new MBeanParameterInfo("overrideIfExists",
    			         				       						 	"boolean",
    			         				        						"if true then the new task overrides the existing task"
    			         				        					),
    			         				        	new MBeanParameterInfo("persistent",
    			         				       						 	"boolean",
    			         				        						"if true then the the task is persistent over reboots"
    			         				        					)
	    			         				        	},
    			             "void",
    			             MBeanOperationInfo.ACTION),



               new MBeanOperationInfo("addSimpleRecurringTask",
            		   "Add a new recurring task to this scheduler",
    			             new MBeanParameterInfo[]{new MBeanParameterInfo("name",
    			         				         					"java.lang.String",
    			         				         					"The name (must be unique) of the task"
    			         				         					),
    			         				         	new MBeanParameterInfo("objectName",
    			         				       						 	"javax.management.ObjectName",
    			         				        						"the objectName of the object on which to invoke a task"
    			         				        					),
    			         				        	new MBeanParameterInfo("operationName",
    			         				       						 	"java.lang.String",
    			         				        						"the operation to invoke"
    			         				        					),
    			         				        	new MBeanParameterInfo("interval",
    			         				       						 	"long",
    			         				        						"the interval in which the task should run"
    			         				        					),
    			         				        	new MBeanParameterInfo("intervalType",
    			         				       						 	"int",
    			         				        						"the interval metric"
    			         				        					),
    			         				        	new MBeanParameterInfo("overrideIfExists",
    			         				       						 	"boolean",
    			         				        						"if true then the new task overrides the existing task"
    			         				        					)
	    			         				        	},
    			             "void",
    			             MBeanOperationInfo.ACTION),

        	new MBeanOperationInfo("addSimpleRecurringTask",
         		   "Add a new recurring task to this scheduler",
 			             new MBeanParameterInfo[]{new MBeanParameterInfo("name",
 			         				         					"java.lang.String",
 			         				         					"The name (must be unique) of the task"
 			         				         					),
 			         				         	new MBeanParameterInfo("batch",
 			         				       						 	"com.lorsaza.management.framework.client.Batch",
 			         				        						"A batch to execute"
 			         				        					),
 			         				        	new MBeanParameterInfo("interval",
 			         				       						 	"long",
 			         				        						"the interval in which the task should run"
 			         				        					),
 			         				        	new MBeanParameterInfo("intervalType",
 			         				       						 	"int",
 			         				        						"the interval metric"
 			         				        					),
 			         				        	new MBeanParameterInfo("overrideIfExists",
 			         				       						 	"boolean",
 			         				        						"if true then the new task overrides the existing task"
 			         				        					)
	    			         				        	},
 			             "void",
 			             MBeanOperationInfo.ACTION)
        };

		// Must run after the arrays above are filled in.
		super.buildDynamicMBeanInfo();
    }


	@Override
	public Object getAttribute(String attributeName)
			throws AttributeNotFoundException, MBeanException,
			ReflectionException {
		// Unknown names fall through to the superclass. The name arrays are returned directly
		// rather than as copies.
		if (attributeName.equals("currentTasks")){
			return scheduler.getCurrentTasksDescription();
		}else if (attributeName.equals("tasksStatus")){
			return scheduler.getCurrentTasksStatusStrings();
		}else if (attributeName.equals("state")){
			return scheduler.isRunning() ? "Running" : "Stopped";
		}else if (attributeName.equals("intervalTypes")){
			 return INTERVALED_METRIC_NAMES;
		}else if (attributeName.equals("occuranceTypes")){
			 return OCCURANCE_STRINGS;
		}else if (attributeName.equals("nextTaskExecutionTime")){
			 // Reported in whole seconds from the scheduler's current sleep amount, with the
			 // remainder dropped by integer division. For example, 2 500 ms becomes 1.
			 return new Long(scheduler.getCurrentSleepAmount()/1000L);
		}
		return super.getAttribute(attributeName);
	}


	public void taskCompletedSucessfuly(String taskName) {
		sendNotification(new SchedulerMBeanNotification(SchedulerMBeanNotification.TASK_RUN_SUCCESSFULLY, taskName, this, "Task completed successfuly"));
	}

	// descriptor type codes are those set by the createDescriptorFor... methods below
	static Date translateDescriptorToDate(SchedulerDatedTaskDescriptor d){
		switch (d.type){
			case 0:
				return createDateForMonthRollOverExecution();
			case 1:
				return createDateForHourlyExecution(
		        		d.minutes, d.seconds,
		        		d.millis);
			case 2:
				return createDateForDailyExecution(
		        		d.hourOfDay,
		        		d.minutes,
		        		d.seconds,
		        		d.millis);
			case 3:
				return createDateForWeeklyExecution(
		        		d.dayOfWeek,
		        		d.hourOfDay,
		        		d.minutes,
		        		d.seconds,
		        		d.millis);
			case 4:
				return createDateForMonthlyExecution(
		        		d.dayOfMonth,
		        		d.hourOfDay,
		        		d.minutes,
		        		d.seconds,
		        		d.millis);
			default:
				throw new RuntimeException("Illegal type " + d.type);
		}
	}



	// These methods return the descriptors for each type of dated execution.

	public static Object createDescriptorForMonthRollOverExecution(){
		// Type code 0 needs no time fields.
		SchedulerDatedTaskDescriptor d =  new SchedulerDatedTaskDescriptor(0);
		return d;
	}

	public static Object createDescriptorForHourlyExecution(
    		int minutes, int seconds,
    		int millis
			){
		// Each factory below records its type code, which must match the corresponding case in
		// translateDescriptorToDate. Only the fields that case reads are set.
		SchedulerDatedTaskDescriptor d =  new SchedulerDatedTaskDescriptor(1);
		d.millis = millis;
		d.seconds = seconds;
		d.minutes = minutes;
		return d;
	}

	public static Object createDescriptorForDailyExecution(
    		int hourOfDay, int minutes,
    		int seconds, int millis
			){
		SchedulerDatedTaskDescriptor d =  new SchedulerDatedTaskDescriptor(2);
		d.millis = millis;
		d.seconds = seconds;
		d.minutes = minutes;
		d.hourOfDay = hourOfDay;
		return d;
	}

	public static Object createDescriptorForWeeklyExecution(
    		int dayOfWeek,
    		int hourOfDay, int minutes,
    		int seconds, int millis
			){
		SchedulerDatedTaskDescriptor d =  new SchedulerDatedTaskDescriptor(3);
		d.millis = millis;
		d.seconds = seconds;
		d.minutes = minutes;
		d.hourOfDay = hourOfDay;
		d.dayOfWeek = dayOfWeek;
		return d;
	}

	public static Object createDescriptorForMonthlyExecution(
    		int day,
    		int hourOfDay, int minutes,
    		int seconds, int millis
			){
		SchedulerDatedTaskDescriptor d =  new SchedulerDatedTaskDescriptor(4);
		d.millis = millis;
		d.seconds = seconds;
		d.minutes = minutes;
		d.hourOfDay = hourOfDay;
		d.dayOfMonth = day;
		return d;
	}
    /**
     * These helpers pass straight through to SchedulerTask, which does the actual calendar
     * calculation.
     */
    static Date createDateForMonthRollOverExecution(){
    	return SchedulerTask.createDateForMonthRollOverExecution();
    }

    static Date createDateForHourlyExecution(
    		int minutes, int seconds,
    		int millis
			){
    	return SchedulerTask.createDateForHourlyExecution(
        		minutes, seconds,
        		millis);
    }


    static Date createDateForDailyExecution(
    		int hourOfDay, int minutes,
    		int seconds, int millis
			){
    	return SchedulerTask.createDateForDailyExecution(
        		hourOfDay, minutes,
        		seconds, millis);
    }

    static Date createDateForWeeklyExecution(
    		int dayOfWeek,
    		int hourOfDay, int minutes,
    		int seconds, int millis
			){
    	return SchedulerTask.createDateForWeeklyExecution(
        		dayOfWeek,
        		hourOfDay, minutes,
        		seconds, millis);
    }

    static Date createDateForMonthlyExecution(
    		int day,
    		int hourOfDay, int minutes,
    		int seconds, int millis
			){
    	return SchedulerTask.createDateForMonthlyExecution(
        		day,
        		hourOfDay, minutes,
        		seconds, millis);
    }


	public void taskFailed(String taskName) {
		sendNotification(new SchedulerMBeanNotification(SchedulerMBeanNotification.TASK_RUN_AND_FAILED, taskName, this, "Task failed"));
	}

	public void print(int i){
		System.out.println("+++++++++++++++ Scheduler print " + i + " has been called +++++++++++");
	}


	static int i=0;
	Scheduler scheduler = new Scheduler();


	private static final long TWO_SECONDS = 2000L;

	public void test()throws Exception{
		System.out.println("###################################3" + ThreadContext.get("operationContext"));
	}
}
