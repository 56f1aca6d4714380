/*
 * Runs one IPDR leg management command from the command line against a remote JMX MBean and prints
 * the outcome. The constructor fixes an operation code and a parser. run() reads the parsed device
 * list and the verbose flag, then dispatches on the code to one private handler. Each handler
 * checks through the session that the leg is started, then calls MBean attributes or operations.
 * Handlers set a prefix on the shared exception handler, print the text the MBean returns, and set
 * the result code 3000 or 3001. Most handlers catch JMX and connection failures, log them and
 * still finish with 3000.
 */
package com.lorsaza.management.clu.cmdl.p3ipdr;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.radiusproxy.InterimAgingTimeOut;
import com.lanravo.vlink.device.DeviceDoesNotExistException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Category;

/**
 * One instance carries out exactly one command, chosen by the operation code given at
 * construction; the parser it holds supplies every option value run() and the handlers read.
 */
public class P3IpdrOperation extends Operation {

	private static Category logcat = Category
			.getInstance(P3IpdrOperation.class);

	/**
	 * Operation codes checked by the switch in run(); the codes named OPTION_ are dispatched the
	 * same way as the ones named OPERATION_, so every code from 1 to 12 selects one handler.
	 */
	public static final int OPERATION_SHOW = 1;
	public static final int OPERATION_SET = 2;
	public static final int OPERATION_SHOW_STAT = 3;
	public static final int OPERATION_RESET_STAT = 4;
	public static final int OPERATION_SHOW_EXPORT = 5;
	public static final int OPTION_RESET_SNMP_QUEUE = 6;
	public static final int OPTION_SHOW_QUEUE_STATISTICS = 7;
	public static final int OPTION_RESET_QUEUE_STATISTICS = 8;
	public static final int OPERATION_SET_DEBUG_SNMP_BG = 9;
	public static final int OPERATION_RESET_DEBUG_SNMP_BG = 10;
	/**
	 * Fully qualified class names placed in the JMX signature arrays passed to invoke(), so the
	 * MBean server can match the remote operation by its parameter types.
	 */
	public static final String STRING_CLASS_NAME = String.class.getName();
	public static final String ARRAY_LIST_CLASS_NAME = ArrayList.class.getName();
	/**
	 * Primitive type name for the signature of setDebugSnmpBg; the boxed Boolean argument is
	 * matched against a primitive boolean parameter.
	 */
	public static final String BOOLEAN_NAME = "boolean";
	public static final int OPERATION_SET_LOGGING_FOR_DEVICE = 11;
	public static final int OPTION_SHOW_LOGGER_LEVEL = 12;
	
	
	/**
	 * Logging level names accepted by -a/--add-level and -r/--remove-level; input is uppercased
	 * before lookup, so "debug" matches "DEBUG" and "[wrn,err]" matches "[WRN,ERR]".
	 */
	private static final String[] LEVEL_STRING = { "NOLOGGING", "INFO",
		"DEBUG", "WARN", "ERROR", "[WRN,ERR]", "PRINTALL" };
/**
 * List view over LEVEL_STRING, so contains() can be used for validation.
 */
private static final List LOGGING_LEVEL_LST = Arrays
			.asList(LEVEL_STRING);

	
	/**
	 * Stays -1 only if never assigned; no case in run() matches -1, so such an instance would do
	 * nothing.
	 */
	private int myOperationType = -1;
	private P3IpdrParser myParser = null;

	/**
	 * Object name string that MBeanNames.getObjectName turns into the leg's ObjectName; several
	 * handlers use the MBeanNames.IPDR_LEG constant instead.
	 */
	public static final String IPDR_LEG_NAME = "LEG:name=IPDRLeg";
	
	/**
	 * Creates a fresh P3IpdrExceptionHandler for this operation alone.
	 */
	public P3IpdrOperation(int argOperationType, P3IpdrParser argParser) {
		this(argOperationType, argParser, new P3IpdrExceptionHandler());
	}

	public P3IpdrOperation(int argOperationType, P3IpdrParser argParser,
			P3IpdrExceptionHandler argExceptionHandler) {
		// The handler goes to the base class, and run() and the handlers later cast
		// getExceptionHandler() back to P3IpdrExceptionHandler, so any handler passed here must be
		// of that type.
		super(argExceptionHandler);

		myOperationType = argOperationType;
		myParser = argParser;
	}


	@Override
	public void run(SessionObject argSession) throws Exception {
		((P3IpdrExceptionHandler) getExceptionHandler()).setOperation(this);
		// Null when no device option was given; the statistics handlers then act on the whole leg,
		// and the queue handlers switch to their overloads without a device argument.
		ArrayList device = (ArrayList) myParser.getOptionValue(P3IpdrParser.OPTION_DEVICE);
		boolean verbose = myParser.getVerbose();
		logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);
		
		// A code with no case falls through the switch, so run() returns without printing or
		// setting a result.
		switch (myOperationType) {
		case OPERATION_SHOW:
			show(argSession, verbose);
			break;
		case OPERATION_SET:
			setQos(argSession, verbose);
			break;
		case OPERATION_SHOW_STAT:
			showStatistics(argSession, device, verbose);
			break;
		case OPERATION_RESET_STAT:
			resetStatistics(argSession,device,verbose);
			break;
		case OPERATION_SHOW_EXPORT:
			showExporter(argSession, verbose);
			break;
		case OPTION_RESET_SNMP_QUEUE:
			clearSnmpQueue(argSession, verbose);
			break;
		case OPTION_SHOW_QUEUE_STATISTICS:
			// The overload without a device list invokes the MBean operation with an empty
			// signature, which covers the whole leg.
			if(device != null){
			   getQueueStatistics(argSession,device,verbose);
			}else{
			   getQueueStatistics(argSession,verbose);
			}
			break;
		case OPTION_RESET_QUEUE_STATISTICS:
			if(device != null){
			   resetQueueStatistics(argSession,device,verbose);
			}else{
			   resetQueueStatistics(argSession,verbose);
			}
			break;			
		case OPERATION_SET_DEBUG_SNMP_BG:
			setDebugSnmpBg(argSession, device, true, verbose);
			break;
		case OPERATION_RESET_DEBUG_SNMP_BG:
			setDebugSnmpBg(argSession, device, false, verbose);
			break;	
		case OPERATION_SET_LOGGING_FOR_DEVICE:
			// Passes false for the verbose flag whatever the parser holds.
			setLoggingLevelOnDevice(argSession,device,false);
			break;
		case OPTION_SHOW_LOGGER_LEVEL:
			
			showLoggingPerdevice(argSession, device);
			break;
		}	
	}

	
	
	/**
	 * Checks the isStarted attribute directly rather than through isStarted(), so a stopped leg
	 * prints a notice and returns without setting any result.
	 */
	private void showLoggingPerdevice(SessionObject argSession,ArrayList devices) throws Exception{
		AttributeList atts = argSession.getAttributes(MBeanNames
				.getObjectName(IPDR_LEG_NAME),
				new String[] { "isStarted"});
		boolean ipdrStart_value = false;
		// A null attribute list, or a list without isStarted, leaves the flag false, and the leg
		// is then reported as not running.
		if (atts != null) {
			for (Iterator i = atts.iterator(); i.hasNext();) {
				Attribute attr = (Attribute) i.next();
				String name = attr.getName();
				if (name.equals("isStarted")) {
					ipdrStart_value = (Boolean) attr.getValue();
				}
			}
		}
		if(!ipdrStart_value){
			printInNewLine("IDPR Leg Is Not Running.");
			return;
		}
		
		// The device list, which may be null, is sent as one ArrayList argument, and the returned
		// string is printed unchanged.
		String data = (String) argSession.invoke(MBeanNames.IPDR_LEG,
				"showLoggingPerDevice", new Object[]{devices},
				new String[]{ARRAY_LIST_CLASS_NAME});
		print(data);
		setResult(3000);	
	}
	
	
	/**
	 * Steps run in a fixed order: started check, reading the add and remove lists, validation of
	 * both, then one MBean call. A failed step returns before the MBean call, so no level is
	 * changed.
	 */
	private void setLoggingLevelOnDevice(SessionObject argSession,ArrayList devices,boolean argVerbose) throws Exception {
		AttributeList atts = argSession.getAttributes(MBeanNames
				.getObjectName(IPDR_LEG_NAME),
				new String[] { "isStarted"});
		boolean ipdrStart_value = false;
		if (atts != null) {
			for (Iterator i = atts.iterator(); i.hasNext();) {
				Attribute attr = (Attribute) i.next();
				String name = attr.getName();
				if (name.equals("isStarted")) {
					ipdrStart_value = (Boolean) attr.getValue();
				}
			}
		}
		if(!ipdrStart_value){
			printInNewLine("IDPR Leg Is Not Running.");
			return;
		}
		ArrayList addlogger=(ArrayList) myParser.getOptionValue(P3IpdrParser.OPTION_ADD_LEVEL);
		ArrayList removelogger = (ArrayList) myParser.getOptionValue(P3IpdrParser.OPTION_REMOVE_LEVEL);
		// 3000 is set before validation so that any path reaching the MBean call keeps it; each
		// validation failure below replaces it with 3001.
		setResult(3000);	
		// At least one of the two lists must hold an entry; a missing or empty list counts as
		// absent.
		if((addlogger ==null || addlogger.size()==0) && (removelogger == null || removelogger.size()==0)){
			printInNewLine("Option missing, Add or remove option is required.");
			setResult(3001);
			return; 
		}
		
		String str = "";
		// The add list is checked before the remove list, and the first bad entry stops the
		// command. For example, "trace" becomes "TRACE", is not in the list, and gives 3001 with
		// "trace is invalid Logging Option in -a/--add-level ".
		if (addlogger != null && addlogger.size() > 0) {
			for (int i = 0; i < addlogger.size(); i++) {
				str = addlogger.get(i).toString();
				if (!LOGGING_LEVEL_LST.contains(str.toUpperCase())) {
					setResult(3001,
							str+" is invalid Logging Option in -a/--add-level ");
					return;
				}		
			}
		}

		if (removelogger != null && removelogger.size() > 0) {
			for (int i = 0; i < removelogger.size(); i++) {
				str = removelogger.get(i).toString();
				if (!LOGGING_LEVEL_LST.contains(str.toUpperCase())) {
					setResult(3001,
							str+" is invalid Logging Option in -r/--remove-level ");
					return;
				}
			}
		}
		StringBuffer sb = new StringBuffer();
		// Either list may still be null here when only the other was given; all three arguments
		// are declared as ArrayList in the signature.
		Object obj =  argSession.invoke(MBeanNames.IPDR_LEG,
				"setLoggingLevelForDevice", new Object[]{devices,addlogger,removelogger},
				new String[]{ARRAY_LIST_CLASS_NAME,ARRAY_LIST_CLASS_NAME,ARRAY_LIST_CLASS_NAME});
		// The reply is printed only when its text is not empty.
		sb.append(obj.toString());
		if(sb.length() > 0){
			print(sb.toString());
		}
	}	
	
	/**
	 * Builds the status report in two reads: isStarted and version first, and the large attribute
	 * set only when the leg is started.
	 */
	private void show(SessionObject argSession, boolean argVerbose)
			throws Exception {
		if (argVerbose) {
			printInNewLine("Getting start info ... ");
		}

		((P3IpdrExceptionHandler) getExceptionHandler())
				.setPrefix("Failed to retreive the operational state ");
		// Read once and matched by name, so the order of the returned attributes does not matter;
		// any attribute missing from the reply leaves its variable null.
		AttributeList atts = argSession.getAttributes(MBeanNames
				.getObjectName(IPDR_LEG_NAME),
				new String[] { "isStarted", "version" });
		if (argVerbose)
			println("done");
		Boolean ipdrStart = null;
		Boolean cmMode = null;
		String version = null;
		String template = "";
		Vector tempType = null;
		String subId = null;
		String pkgId = null;
		// Collects PackageID, upVlinkID and downVlinkID with no separator, in the order the
		// attributes come back, skipping null or empty values; for example "P1", "" and "D2" give
		// "P1D2".
		StringBuilder pkgid = new StringBuilder();
		String _temp = null;
		Boolean snmpMode = null;
		Boolean dll = null;
		Boolean enable_traps = false;
		String timeInterval = null ;
		String aggregatedRetryTimeInterval = null;
		String collectorMode = null;
		String snmpBGqueuesize = null;
		Integer aggregatedQueryQueueSize = null;
		Long nextExpectedSnmpQueryOperation = null;
		Long nextExpectedSnmpRetryQueryOperation = null;
		Integer snmpTrapPort = null;
		Boolean enable_bulk_query = null;
		Integer bulk_query_size = null;
		Long bulk_query_time_interval = null;
		Long retry_query_data_wait_time = null;
		Boolean log_subs_details = null;
		Boolean log_mapping_table = null;
		Boolean log_login_partial_subs = null;
		Integer subscriber_aging_timeout = null;
		Boolean enable_bg_query_on_cpe = null;
		Boolean enable_subscriber_zone = null;
		if (atts != null) {

			for (Iterator i = atts.iterator(); i.hasNext();) {

				Attribute attr = (Attribute) i.next();
				String name = attr.getName();

				if (name.equals("isStarted")) {
					ipdrStart = (Boolean) attr.getValue();

				} else if (name.equals("version")) {
					version = (String) attr.getValue();
				}

			}
			if (ipdrStart) {

				// Each name asked for here has a matching branch below; a name the server leaves
				// out of the reply keeps its variable at null, or false for enable_traps.
				atts = argSession.getAttributes(MBeanNames
						.getObjectName(IPDR_LEG_NAME), new String[] { "cmMode",
						"templateType", "SubscriberID", "PackageID",
						"upVlinkID", "downVlinkID",
						"snmp_mode_for_BG", "enable_logging_by_level",
						"time_interval_for_aggregated_query",
						"time_interval_for_retry_query","collector_mode",
						"snmpBGqueuesize",
						"nextExpectedSnmpQueryOperation",
						"nextExpectedSnmpRetryQueryOperation",
						"aggregated_query_queue_size","enable_traps",
						 "snmpTrapPort","enable_bulk_query",
						 "bulk_query_size", "bulk_query_time_interval", "retry_query_data_wait_time",
						 "log_subs_details", "log_mapping_table",
						 "log_login_partial_subs","subscriber_aging_timeout",
						 "enable_bg_query_on_cpe",
						 "enable_subscriber_zone"});
				
				if (atts != null) {
					for (Iterator i = atts.iterator(); i.hasNext();) {
						Attribute attr = (Attribute) i.next();
						String name = attr.getName();

						if (name.equals("cmMode")) {
							cmMode = (Boolean) attr.getValue();

						} else if (name.equals("templateType")) {
							tempType = (Vector) attr.getValue();

						} else if (name.equals("SubscriberID")) {
							subId = (String) attr.getValue();

						} else if (name.equals("PackageID")) {
							_temp = (String) attr.getValue();

							if (_temp != null && _temp.length() > 0) {
								pkgid.append(_temp);
							}
							_temp = null;

						} else if (name.equals("upVlinkID")) {
							_temp = (String) attr.getValue();

							if (_temp != null && _temp.length() > 0) {
								pkgid.append(_temp);
							}
							_temp = null;
						} else if (name.equals("downVlinkID")) {

							_temp = (String) attr.getValue();

							if (_temp != null && _temp.length() > 0) {
								pkgid.append(_temp);
							}
							_temp = null;
						}

						else if (name.equals("snmp_mode_for_BG")) {
							snmpMode = (Boolean) attr.getValue();

						} else if (name.equals("enable_logging_by_level")) {
							dll = (Boolean) attr.getValue();

						}else  if("time_interval_for_aggregated_query".equals(name)){
							timeInterval = (String) attr.getValue();
						}else  if("time_interval_for_retry_query".equals(name)){
							aggregatedRetryTimeInterval= (String) attr.getValue();
						}else if(name.equals("collector_mode")){
							collectorMode = (String) attr.getValue();
						}else if(name.equals("snmpBGqueuesize")){
							snmpBGqueuesize = (String) attr.getValue();
						}else if(name.equals("aggregated_query_queue_size")){
							aggregatedQueryQueueSize = (Integer) attr.getValue();
						}else  if("nextExpectedSnmpQueryOperation".equals(name)){
							nextExpectedSnmpQueryOperation = (Long) attr.getValue();
						}else  if("nextExpectedSnmpRetryQueryOperation".equals(name)){
							nextExpectedSnmpRetryQueryOperation = (Long) attr.getValue();
						}else if("enable_traps".equals(name)){
							enable_traps = (Boolean) attr.getValue();
						}else if("snmpTrapPort".equals(name)){
							snmpTrapPort = (Integer) attr.getValue();
						}else if("enable_bulk_query".equals(name)){
							enable_bulk_query = (Boolean) attr.getValue();
							
						}else if("bulk_query_size".equals(name)){
							bulk_query_size = (Integer) attr.getValue();
							
						}else if("bulk_query_time_interval".equals(name)){
							bulk_query_time_interval = (Long) attr.getValue();
							
						}else if("retry_query_data_wait_time".equals(name)){
							retry_query_data_wait_time = (Long) attr.getValue();
							
						}else if("log_subs_details".equals(name)){
							log_subs_details = (Boolean) attr.getValue();
							
						}else if("log_mapping_table".equals(name)){
							log_mapping_table = (Boolean) attr.getValue();
							
						}else if("log_login_partial_subs".equals(name)){
							log_login_partial_subs = (Boolean) attr.getValue();
							
						}else if("subscriber_aging_timeout".equals(name)){
							subscriber_aging_timeout = (Integer) attr.getValue();
						}else if("enable_bg_query_on_cpe".equals(name)){
							enable_bg_query_on_cpe = (Boolean) attr.getValue();
						}else if("enable_subscriber_zone".equals(name)){
							enable_subscriber_zone = (Boolean) attr.getValue();
						}

					}// end of for loop

				}// end of if condition
				// Joins the template vector with " , "; for example ["A","B","C"] gives "A , B ,
				// C", and an empty vector leaves template "".
				Iterator itr = tempType.iterator();
				while (itr.hasNext()) {

					template = template + itr.next();

					if (itr.hasNext()) {

						template = template + " , ";

					}

				}

			}// end of if condition

			if (ipdrStart == null)
				setResult(3001, msgFormat.get(
						"p3ipdr.invalidState", null));

			// Labels are padded with spaces to one width so the values line up in a single column.
			StringBuilder sb = new StringBuilder();

			sb.append("\nIPDR LEG");
			sb.append("\n==============");
			sb.append("\nVersion                                                : "
					+ version);
			sb.append("\nActive                                                 : "
					+ ipdrStart.toString().toUpperCase());

			// A stopped leg shows only the Version and Active lines; every line below needs the
			// second attribute read.
			if (ipdrStart) {
				sb.append("\nCable Mode                                             : "
						+ cmMode.toString().toUpperCase());
					
				// SNMP-related lines appear only when collector_mode equals "ipdr_snmp"; other
				// collector modes skip them.
				if (collectorMode.equals("ipdr_snmp")) {
				sb.append("\nSNMP Mode For BG                                       : "
						+ snmpMode.toString().toUpperCase());
				}
				sb.append("\nEnable Device Level Logging                            : "
						+ dll.toString().toUpperCase());
				if (collectorMode.equals("ipdr_snmp")) {
					
					sb
							.append("\nTime Interval For Aggregated Query                     : "
									+ timeInterval.toString());
					sb
					.append("\nTime Interval For Retry Query                          : "
							+ aggregatedRetryTimeInterval);
					sb
					.append("\nData wait time in Retry Query                          : "
							+ retry_query_data_wait_time + " Milli Seconds");
					sb
							.append("\nNumber of IPDR Messages waiting in SNMP BG query queue : "
									+ snmpBGqueuesize.toString());
					sb
					.append("\nSNMP BG Query Queue Size                               : "
							+ aggregatedQueryQueueSize.intValue());
					// The Long values are epoch milliseconds; Date.toString renders them in the
					// JVM's default time zone.
					sb
							.append("\nNext expected delayed IPDR Primary queue Login         : "
									+ new Date(nextExpectedSnmpQueryOperation
											.longValue()).toString());
					sb
							.append("\nNext expected delayed IPDR Retry queue Login           : "
									+ new Date(nextExpectedSnmpRetryQueryOperation
											.longValue()).toString());
					sb
							.append("\nBulk query enabled                                     : "
									+ enable_bulk_query.toString().toUpperCase());
					// Size and interval lines appear only when bulk query is enabled.
					if (enable_bulk_query) {
						sb
								.append("\nBulk query size                                        : "
										+ bulk_query_size);
						sb
								.append("\nBulk query Time Interval                               : "
										+ bulk_query_time_interval + " Milli Seconds");
					}
					sb
							.append("\nEnable BG query on CPE                                 : "
									+ enable_bg_query_on_cpe.toString().toUpperCase());
					
				}
				sb.append("\nTemplates                                              : "
								+ template);
				sb
						.append("\nLog Subscriber Details                                 : "
								+ log_subs_details.toString().toUpperCase());
				sb
						.append("\nLog Mapping Table                                      : "
								+ log_mapping_table.toString().toUpperCase());
				sb
						.append("\nLog Login Partial Subs                                 : "
								+ log_login_partial_subs.toString().toUpperCase());
				// A zero or negative timeout prints as 0; a positive one is passed through
				// InterimAgingTimeOut.convertSecsToCfg and its result is printed.
				sb
						.append("\nSubscriber Aging Time                                  : "
								+ (subscriber_aging_timeout.intValue() <= 0 ? 0
										: InterimAgingTimeOut
												.convertSecsToCfg(subscriber_aging_timeout
														.intValue() )));
				
				sb.append("\nEnable Zone Subscriber                                 : "
								+ enable_subscriber_zone.toString().toUpperCase());
				sb.append("\n\nSubscriberID : ");
				sb.append("\n==============\n");

				sb.append(subId);
				// When none of the three policy IDs had a value, " none" is printed on its own
				// line so the Policies section is not left blank.
				pkgId = pkgid.toString();
				if (pkgId.length() == 0 && pkgId != null) {
					pkgId = "\n none";
				}
				sb.append("\n\nPolicies     : ");
				sb.append("\n==============");
				sb.append(pkgId);

			}// end of if condition

			// Reached only when the first attribute list was non-null; otherwise show() prints
			// nothing and sets no result.
			println(sb.toString());
			setResult(3000);
		}
	}

	/**
	 * Sends the parsed QoS value to the leg's setQos operation after isStarted() confirms the leg
	 * is active; a stopped leg gets the notice and 3000 from isStarted().
	 */
	private void setQos(SessionObject argSession, boolean argVerbose)
			throws Exception {
		if (argVerbose) {
			printInNewLine("Getting start info ... ");
		}

		((P3IpdrExceptionHandler) getExceptionHandler())
				.setPrefix("Failed to retreive the operational state ");

		if (!isStarted(argSession))
			return;

		Integer qos = (Integer) myParser
				.getOptionValue(P3IpdrParser.OPTION_QOS);

		// The first argument is always Integer 1, and the parsed value goes second; both are
		// declared as java.lang.Integer.
		argSession.invoke(MBeanNames.getObjectName(IPDR_LEG_NAME), "setQos",
				new Object[] { new Integer(1), qos }, new String[] {
						"java.lang.Integer", "java.lang.Integer" });
		println("IPDR SET " + qos);

		setResult(3000);

	}
	
	/**
	 * Resets statistics per listed device, or for the whole leg when no list is given; failures
	 * are logged, and a missing device ends with 3001.
	 */
	private void resetStatistics(SessionObject argSession, ArrayList device,
			boolean argVerbose) throws Exception {
		((P3IpdrExceptionHandler) getExceptionHandler())
				.setPrefix("Failed to reset statistics ...");

		if (argVerbose) {
			printInNewLine("Resetting IPDR statistics ... ");
		}
		String deviceName = null;
		try {
			AttributeList atts = argSession.getAttributes(MBeanNames
					.getObjectName(IPDR_LEG_NAME),
					new String[] { "isStarted" });

			Boolean ipdrStart = null;

			if (atts != null) {
				for (Iterator i = atts.iterator(); i.hasNext();) {
					Attribute attr = (Attribute) i.next();
					String name = attr.getName();
					if (name.equals("isStarted"))
						ipdrStart = (Boolean) attr.getValue();
				}
			}

			// A stopped leg prints a notice and ends with 3000, without any reset call.
			if (!ipdrStart) {
			    println("IPDR LEG is not active");
				setResult(3000);
				return;
			}
			// Devices are reset one at a time, and only replies other than "success" are printed.
			// If device B of [A, B, C] is missing, A has already been reset, C is never tried, and
			// the catch below reports B.
			if(device != null){
			    for(int i=0;i<device.size();i++){
			    	deviceName = device.get(i).toString();
			    	String str = (String)argSession.invoke(MBeanNames.IPDR_LEG,
							"resetCmtsIPDRStatistics", new Object[] { deviceName}, new String[]{STRING_CLASS_NAME});
			    	if(!str.equalsIgnoreCase("success")){
			    		println(str);
			    	}
			    }
			}else{
			    // With no list, the no-argument form of the operation is used on the whole leg.
			    argSession.invoke(MBeanNames.IPDR_LEG,
					"resetCmtsIPDRStatistics", new Object[] {}, new String[] {});
			}
		} catch (InstanceNotFoundException e) {
			logcat.error(e.getMessage());
		} catch (MBeanException e) {
			// deviceName still holds the device whose call failed, so the message names it.
			if(isDeviceDoesNotExistException(e)){
				setResult(3001,msgFormat.get("p3device.deviceDoesNotExist",
						new String[]{deviceName}));
				println("Device does not exist.");
				logcat.error(e.getMessage());
				return;
			}

			logcat.error(e.getMessage());
		} catch (ReflectionException e) {
			logcat.error(e.getMessage());
		} catch (ConnectionDownException e) {
			logcat.error(e.getMessage());
		} catch (Exception e) {
			logcat.error(e.getMessage());
		}
		if (argVerbose) {
			printInNewLine("done");
		}

		// Not reached for a missing device, whose catch returns with 3001.
		setResult(3000);

	}// end of resetstats.............................................
	
	/**
	 * Fetches the exporters attribute as one preformatted string and prints it under a heading; if
	 * the attribute is missing, the text "null" is printed.
	 */
	private void showExporter(SessionObject argSession, boolean argVerbose)
			throws Exception {
		if (argVerbose)
			printInNewLine("Getting Exporter info ... ");

		((P3IpdrExceptionHandler) getExceptionHandler())
				.setPrefix("Failed to get exporter info ");

		if (!isStarted(argSession))
			return;

		AttributeList atts = argSession.getAttributes(MBeanNames
				.getObjectName(IPDR_LEG_NAME),
				new String[] { "exporters" });
		String ipdrAttributes = null;

		if (atts != null) {

			for (Iterator i = atts.iterator(); i.hasNext();) {
				Attribute attr = (Attribute) i.next();
				String name = attr.getName();
				if (name.equals("exporters")) {

					ipdrAttributes = (String) attr.getValue();
				}
			}
		}

		StringBuffer sb = new StringBuffer();

		sb.append("\nIPDR EXPORTERS");
		sb.append("\n==============");
		sb.append("\n" + ipdrAttributes);
		println(sb.toString());

		if (argVerbose)
			println("done");

		setResult(3000);
	}

	/**
	 * Prints statistics per listed device or for the whole leg; like resetStatistics, failures are
	 * logged and the final result is 3000 except for a missing device.
	 */
	private void showStatistics(SessionObject argSession, ArrayList device, boolean argVerbose) {
		((P3IpdrExceptionHandler) getExceptionHandler())
		.setPrefix("Failed to display statistics ...");

		if (argVerbose) {
			printInNewLine("Getting Ipdr Server statistics ... ");
		}
		String str; 
		String deviceName = null;
		try {
			AttributeList atts = argSession.getAttributes(MBeanNames
					.getObjectName(IPDR_LEG_NAME),
					new String[] { "isStarted" });

			Boolean ipdrStart = null;

			if (atts != null) {
				for (Iterator i = atts.iterator(); i.hasNext();) {
					Attribute attr = (Attribute) i.next();
					String name = attr.getName();
					if (name.equals("isStarted"))
						ipdrStart = (Boolean) attr.getValue();
				}
			}

			if (!ipdrStart) {
				println("IPDR LEG is not active");
				setResult(3000);
				return;
			}
			
			// Each device's statistics string is printed in list order; a missing device stops the
			// loop, and the catch reports it by name.
			if(device != null){
			    for(int i=0;i<device.size();i++){
			    	deviceName = device.get(i).toString();
			    	str = (String)argSession.invoke(MBeanNames.IPDR_LEG,
							"getCmtsIPDRStatistics", new Object[] {deviceName}, new String[]{STRING_CLASS_NAME});
			    	println(str);
			    }
			}else{
			     str = (String)argSession.invoke(MBeanNames.IPDR_LEG,
				 										"getCmtsIPDRStatistics", new Object[] {}, new String[] {});
			     println(str);
			}
		} catch (InstanceNotFoundException e) {
			logcat.error(e.getMessage());
		} catch (MBeanException e) {
			if(isDeviceDoesNotExistException(e)){
				setResult(3001,msgFormat.get("p3device.deviceDoesNotExist",
						new String[]{deviceName}));
				println("Device does not exist.");
				logcat.error(e.getMessage());
				return;
			}
			logcat.error(e.getMessage());
		} catch (ReflectionException e) {
			logcat.error(e.getMessage());
		} catch (ConnectionDownException e) {
			logcat.error(e.getMessage());
		} catch (Exception e) {
			logcat.error(e.getMessage());
		}
		if (argVerbose) {
			printInNewLine("done");
		}

		setResult(3000);
	}
	
	/**
	 * Empties the SNMP queue on the leg; a JMX or connection failure is only logged, so the result
	 * is still 3000.
	 */
	private void clearSnmpQueue(SessionObject argSession, boolean argVerbose) {
		((P3IpdrExceptionHandler) getExceptionHandler())
		.setPrefix("Failed to clear Snmp queue ...");

		if (argVerbose) {
			printInNewLine("Resetting Snmp queue ... ");
		}
		try {
			// A stopped leg returns here; isStarted() has already printed the notice and set 3000.
			if (!isStarted(argSession)) {
				return;
			}
			
			argSession.invoke(MBeanNames.IPDR_LEG,
			"clearSnmpQueue", new Object[] {}, new String[] {});
		} catch (InstanceNotFoundException e) {
			logcat.error(e.getMessage());
		} catch (MBeanException e) {
			logcat.error(e.getMessage());
		} catch (ReflectionException e) {
			logcat.error(e.getMessage());
		} catch (ConnectionDownException e) {
			logcat.error(e.getMessage());
		}
		if (argVerbose) {
			println("done");
		}
		setResult(3000);
	}
	
	/**
	 * Prints queue statistics for the whole leg through the operation without arguments; failures
	 * are logged and the result stays 3000.
	 */
	private void getQueueStatistics(SessionObject argSession, boolean argVerbose) {
		((P3IpdrExceptionHandler) getExceptionHandler())
		.setPrefix("Failed to get queue statistics...");

		if (argVerbose) {
			printInNewLine("Getting queue statistics... ");
		}
		
		try {
			if (!isStarted(argSession)) {
				return;
			}

		String str = (String) argSession.invoke(
				MBeanNames.IPDR_LEG, "getQueueStatistics",
				new Object[] {}, new String[] {});
		println(str);
		} catch (InstanceNotFoundException e) {
			logcat.error(e.getMessage());
		} catch (MBeanException e) {
			logcat.error(e.getMessage());
		} catch (ReflectionException e) {
			logcat.error(e.getMessage());
		} catch (ConnectionDownException e) {
			logcat.error(e.getMessage());
		}
		if (argVerbose) {
			println("done");
		}
		setResult(3000);
	}
	
	/**
	 * Called by run() only with a non-null list; each device is asked separately for its queue
	 * statistics.
	 */
	private void getQueueStatistics(SessionObject argSession, ArrayList device, boolean argVerbose) {
		((P3IpdrExceptionHandler) getExceptionHandler())
		.setPrefix("Failed to get queue statistics...");

		if (argVerbose) {
			printInNewLine("Getting queue statistics... ");
		}
		String deviceName = null;
		try {
			if (!isStarted(argSession)) {
				return;
			}
		
		    // Statistics for earlier devices are already printed when a later device fails, and
		    // the loop stops at the failing one.
		    for(int i=0;i<device.size();i++){
		    	deviceName = device.get(i).toString();
		       String str = (String)argSession.invoke(MBeanNames.IPDR_LEG,
					"getQueueStatistics", new Object[] {deviceName}, new String[] {STRING_CLASS_NAME});
		       println(str);
		     }
		} catch (InstanceNotFoundException e) {
			logcat.error(e.getMessage());
		} catch (MBeanException e) {
			if(isDeviceDoesNotExistException(e)){
				setResult(3001,msgFormat.get("p3device.deviceDoesNotExist",
						new String[]{deviceName}));
				println("Device down not exists.");
				logcat.error(e.getMessage());
				return;
			}
			logcat.error(e.getMessage());
		} catch (ReflectionException e) {
			logcat.error(e.getMessage());
		} catch (ConnectionDownException e) {
			logcat.error(e.getMessage());
		}
		if (argVerbose) {
			println("done");
		}
		// Not reached for a missing device, whose catch returns with 3001.
		setResult(3000);
	}
	
	/**
	 * Resets queue statistics for the whole leg; failures are logged and the result is 3000.
	 */
	private void resetQueueStatistics(SessionObject argSession, boolean argVerbose){
		((P3IpdrExceptionHandler) getExceptionHandler())
		.setPrefix("Failed to reset queue statistics...");

		if (argVerbose) {
			printInNewLine("resetting queue statistics... ");
		}
		
		try {
			if (!isStarted(argSession)) {
				return;
			}

		argSession.invoke(
				MBeanNames.IPDR_LEG, "resetQueueStatistics",
				new Object[] {}, new String[] {});
		
		} catch (InstanceNotFoundException e) {
			logcat.error(e.getMessage());
		} catch (MBeanException e) {
			logcat.error(e.getMessage());
		} catch (ReflectionException e) {
			logcat.error(e.getMessage());
		} catch (ConnectionDownException e) {
			logcat.error(e.getMessage());
		}
		if (argVerbose) {
			println("done");
		}
		setResult(3000);
	}
	
	/**
	 * Resets queue statistics for each listed device in turn; run() calls it only with a non-null
	 * list.
	 */
	private void resetQueueStatistics(SessionObject argSession, ArrayList device, boolean argVerbose){
		((P3IpdrExceptionHandler) getExceptionHandler())
		.setPrefix("Failed to reset queue statistics for device...");
		
		if (argVerbose) {
			printInNewLine("resetting queue statistics for device... ");
		}
		String deviceName = null;
		try {
			if (!isStarted(argSession)) {
				return;
			}
		
		     // A missing device stops the loop; earlier devices have already been reset, and the
		     // catch sets 3001 naming the failed device.
		     for(int i=0;i<device.size();i++){
		    	 deviceName = device.get(i).toString();
		    argSession.invoke(MBeanNames.IPDR_LEG,
					"resetQueueStatistics", new Object[] {deviceName}, new String[]{STRING_CLASS_NAME});
		     }
		 } catch (InstanceNotFoundException e) {
			logcat.error(e.getMessage());
		} catch (MBeanException e) {
			if(isDeviceDoesNotExistException(e)){
				setResult(3001,msgFormat.get("p3device.deviceDoesNotExist",
						new String[]{deviceName}));
				println("Device down not exists.");
				logcat.error(e.getMessage());
				return;
			}
			logcat.error(e.getMessage());
		} catch (ReflectionException e) {
			logcat.error(e.getMessage());
		} catch (ConnectionDownException e) {
			logcat.error(e.getMessage());
		}
		if (argVerbose) {
			println("done");
		}
		setResult(3000);
	}
	
	/**
	 * Unlike the per-device handlers, it makes one MBean call with the whole list, which may be
	 * null, and the isDebug flag that selects setting or resetting.
	 */
	private void setDebugSnmpBg(SessionObject argSession, ArrayList device, boolean isDebug, boolean argVerbose) {
		((P3IpdrExceptionHandler) getExceptionHandler())
				.setPrefix("Failed to set/reset snmp bg for device...");

		if (argVerbose) {
			if(isDebug){
			   printInNewLine("setting snmp bg debug for "+
					(device == null ? "all devices." : device.toString()));
			}else{
				printInNewLine("Resetting snmp bg debug for "+
						(device == null ? "all devices." : device.toString()));
			}
		}
		// Names the listed devices, or all devices when no list is given.
		String deviceName = (device == null ? "all devices." : device.toString());
		try {
			if (!isStarted(argSession)) {
				return;
			}

			// The reply is printed without a trailing newline.
			Object obj = argSession.invoke(MBeanNames.IPDR_LEG,
					"setDebugSnmpBg", new Object[] { device, isDebug },
					new String[] { ARRAY_LIST_CLASS_NAME, BOOLEAN_NAME });
			print(obj.toString());
		} catch (InstanceNotFoundException e) {
			logcat.error(e.getMessage());
		} catch (MBeanException e) {
			// When the list is null, the message reports "all devices." in place of a device name.
			if (isDeviceDoesNotExistException(e)) {
				setResult(3001, msgFormat.get(
						"p3device.deviceDoesNotExist", new String[] { deviceName }));
				println("Device down not exists.");
				logcat.error(e.getMessage());
				return;
			}
			logcat.error(e.getMessage());
		} catch (ReflectionException e) {
			logcat.error(e.getMessage());
		} catch (ConnectionDownException e) {
			logcat.error(e.getMessage());
		}
		if (argVerbose) {
			println("done");
		}
		setResult(3000);
	}
	
	/**
	 * Looks at the innermost cause found by Exceptions.getRoot, so an MBeanException wrapping
	 * further exceptions around a DeviceDoesNotExistException still counts. fillInStackTrace then
	 * records the current stack into that root exception.
	 */
	private boolean isDeviceDoesNotExistException(Exception e){
		if(Exceptions.getRoot(e) instanceof DeviceDoesNotExistException){
			logcat.debug("unwarpping DeviceDoesNotExistException from " + e, e);
			DeviceDoesNotExistException e1 = (DeviceDoesNotExistException)Exceptions.getRoot(e);
    		e1.fillInStackTrace();
    		return true;
		}
		return false;
	}
	
	/**
	 * Reads the IPDR leg's started state; prints a notice and sets the
	 * result when the leg is not active.
	 */
	private Boolean isStarted(SessionObject argSession) {
		// Starts as false, so any caught failure of the attribute read leaves the leg treated as
		// stopped.
		Boolean isStarted = false;
		try {
			isStarted = (Boolean) argSession.getAttribute(MBeanNames.IPDR_LEG,
					"isStarted");
		} catch (AttributeNotFoundException e) {
			logcat.error(e.getMessage());
		} catch (InstanceNotFoundException e) {
			logcat.error(e.getMessage());
		} catch (MBeanException e) {
			logcat.error(e.getMessage());
		} catch (ReflectionException e) {
			logcat.error(e.getMessage());
		} catch (ConnectionDownException e) {
			logcat.error(e.getMessage());
		}
		// A null attribute value is also turned into false, so callers that negate the result
		// never unbox a null.
		if (isStarted == null || !isStarted) {
			println("IPDR LEG is not active");
			setResult(3000);
			isStarted = false;
		}
		return isStarted;
	}
	
}
