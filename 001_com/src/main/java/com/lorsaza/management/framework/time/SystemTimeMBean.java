/*
 * Exposes the JVM clock and default time zone as a dynamic MBean. Reads go through getAttribute,
 * which answers eight time attributes itself and passes any other name to the base class. Writes
 * go through setSystemTime and setDefaultTimeZone. Setting the clock is left to the subclass's
 * setTime; this class only records the time before the call and sends a notification after it.
 * Both kinds of change emit JMX notifications whose sequence numbers come from one per-instance
 * counter. Attribute, operation and notification metadata is built lazily in
 * buildDynamicMBeanInfo, and the zone setters here throw UnsupportedOperationException until a
 * subclass overrides them.
 */
package com.lorsaza.management.framework.time;

import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.Notification;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * MBean implementation to maintain system time attributes and manipulate it,
 * under the following operations set: time zone and system time.
 */
public abstract class SystemTimeMBean extends ExtendedMBean {
    private static Logger logcat = Logger.getLogger(SystemTimeMBean.class);
	
	/**
	 * Notification emitted when system time is changed.
	 */
	public static final String SET_TIME_NOTIFICATION_TYPE= "system.time.set";

	/**
	 * Notification emitted when the default timezone is changed
	 */
	public static final String SET_ZONE_NOTIFICATION_TYPE= "system.time.zonechange";

	/**
	 * Shared by both notification kinds, so set-time and zone-change notifications from one
	 * instance draw from a single sequence that starts at 0 and increases.
	 */
	private int notificationSequenceNumber= 0;

	/**
	 * Created once in the static block below and shared by all instances; it is fixed to UTC so
	 * the utcTime attribute does not follow the JVM default zone.
	 */
	private static DateFormat utcDateFormatter;

	static {
		utcDateFormatter= DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
		utcDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

    public SystemTimeMBean() {
    	logcat.debug("In constractor with setToDefault");
    }
	
	public Date getSystemTime() {
		return new Date();
	}

	/**
	 * Treats the value as milliseconds since the epoch and delegates to the Date overload, so both
	 * MBean operations share the same locking and notification.
	 */
	public void setSystemTime(long utcTimeValue) throws Exception{
		setSystemTime(new Date(utcTimeValue));
	}
	
	/**
	 * Synchronized so concurrent set calls are serialized. The time read before setTime goes into
	 * the notification message as the old time; if setTime throws, no notification is sent.
	 */
	public synchronized void setSystemTime(Date date) throws Exception{
		Date before= new Date();
		setTime(date);
		sendSetTimeNotification(before);
	}
	
	/**
	 * Subclasses apply the new clock value here; any exception propagates to the caller of
	 * setSystemTime.
	 */
	protected abstract void setTime(Date date) throws Exception;
	

	/**
	 * Replaces the JVM-wide default zone only when the raw offset in milliseconds or the ID
	 * differs from the current one, so a repeated call with the same values sends no notification.
	 * The new zone is a SimpleTimeZone built from offset and ID alone, so it has no
	 * daylight-saving rules. For example, offset 3600000 with ID "X", against a current offset of
	 * 0, installs a fixed +01:00 zone and notifies.
	 */
	public synchronized void setDefaultTimeZone(int offset,String id){
		logcat.debug("setDefaultTimeZone:: start");
		TimeZone oldZone= TimeZone.getDefault();
		logcat.debug("setDefaultTimeZone:: after getting old timezone: "+oldZone);
		if(oldZone.getRawOffset() != offset || !(oldZone.getID().equals(id))){
			logcat.debug("setDefaultTimeZone:: before setting new timezone: ");
			TimeZone newZone= new SimpleTimeZone(offset,id); 
			TimeZone.setDefault(newZone);
			logcat.debug("setDefaultTimeZone:: before sending notification: ");
			sendSetZoneNotification(oldZone);
		}
	}

	/**
	 * In this base class the zone-changing operations below are unsupported, so callers can check
	 * this flag before invoking them; subclasses that implement them override it as well.
	 */
	public boolean isSetTimeZoneSupported(){
		return false;
	}


	public void setTimeZone(int offsetInMilSec,String Id) throws Exception
	{
		throw new UnsupportedOperationException("Operation 'setTimeZone' not supported");
	}

	public void setTimeZone(TimeZone timeZone) throws Exception{
		throw new UnsupportedOperationException("Operation 'setTimeZone' not supported");
	}

	public void setTimeZoneToDefault() throws Exception{
		throw new UnsupportedOperationException("Operation setTimeZoneToDefault not supported");
	}

	/**
	 * A null before leaves out the "from" part. The "to" part is the time when the message is
	 * built, which comes after setTime, not the requested date.
	 */
	protected void sendSetTimeNotification(Date before) {
		StringBuffer str= new StringBuffer("System time changed ");
		if (before != null) {
			str.append("from \""+before+"\" ");
		}
		str.append("to \""+(new Date())+"\"");

		Notification n= new Notification(
			SET_TIME_NOTIFICATION_TYPE,
			this,
			notificationSequenceNumber++,
			str.toString());
		sendNotification(n);
	}

	/**
	 * The new zone is read back from the JVM default rather than passed in, so the caller must
	 * install it first; before must be non-null because its ID is read directly.
	 */
	protected void sendSetZoneNotification(TimeZone before) {		
		TimeZone zone= TimeZone.getDefault();
		Notification n= new Notification(
			SET_ZONE_NOTIFICATION_TYPE,
			this,
			notificationSequenceNumber++,
			"Default time zone changed from "+formatZoneRawOffset(before) +"("+before.getID()+")"+ " to "+formatZoneRawOffset(zone) +"("+zone.getID()+")");
		sendNotification(n);
	}

	
	/**
	 * preGetAttribute runs first for every name, including names handled by the base class. Each
	 * value is computed fresh on every call, so a read reflects clock or zone changes immediately.
	 */
	public Object getAttribute(String attribute_name)
		throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		 Object value = null;
		  
		  preGetAttribute(attribute_name);
		
		
		if ( attribute_name.equals("localTime") ){
			value = new Date();
		}else if ( attribute_name.equals("verboseLocalTime") ) {
			// Built on each call, so it formats in the JVM default zone and locale current at read
			// time, unlike the shared UTC formatter.
			DateFormat verboseDateFormatter= DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);				
			value = verboseDateFormatter.format(new Date());
		}else if ( attribute_name.equals("utcTime")){
			value= utcDateFormatter.format(new Date());
		}else if ( attribute_name.equals("utcTimeValue")){
			value = new Long(new Date().getTime());			
		}else if ( attribute_name.equals("timeZone.name")){
			// A new SimpleDateFormat takes the JVM default zone, so this branch and the three
			// below report the current default zone; the pattern zzzz gives the long zone name.
			SimpleDateFormat timeZoneFormatter= 
			    new SimpleDateFormat("zzzz"); 
			TimeZone timeZone= timeZoneFormatter.getTimeZone(); 
			value= timeZoneFormatter.format(new Date());
		}else if ( attribute_name.equals("timeZone.id")){
			SimpleDateFormat timeZoneFormatter= 
			    new SimpleDateFormat("zzzz"); 
			TimeZone timeZone= timeZoneFormatter.getTimeZone(); 
			value= timeZone.getID();
		}else if ( attribute_name.equals("timeZone.formattedOffset")){
			SimpleDateFormat timeZoneFormatter= 
			    new SimpleDateFormat("zzzz"); 
			TimeZone timeZone= timeZoneFormatter.getTimeZone(); 
			value= formatZoneRawOffset(timeZone);			
		}else if ( attribute_name.equals("timeZone.offset")){
			SimpleDateFormat timeZoneFormatter= 
			    new SimpleDateFormat("zzzz"); 
			TimeZone timeZone= timeZoneFormatter.getTimeZone(); 
			// Raw offset in milliseconds, without daylight saving; for example, 3600000 for a
			// +01:00 zone.
			value= new Integer(timeZone.getRawOffset());				
		}else{
			// Names not matched above are resolved by the base class.
			value = super.getAttribute(attribute_name);
		} 
		
		return value;
	}


		
	/**
	 * The basic arrays are filled only while mBeanAttributes is null. A subclass that has already
	 * set it keeps its own attributes, operations and notifications, and the base builder runs
	 * afterward in either case.
	 */
	protected  void buildDynamicMBeanInfo(){
		if(mBeanAttributes == null){
			buildBasicDynamicMBeanInfo();			
		}		
		super.buildDynamicMBeanInfo();
		
	}
		
	/*
	 *   The operations on the time attribute is basic system operation and
	 *   derived from the base class implementation.
	 */	
	protected void buildBasicDynamicMBeanInfo() {
	
		// Eight read-only attributes. Their names must match the branches in getAttribute exactly,
		// or reads fall through to the base class.
		mBeanAttributes = new MBeanAttributeInfo[]{
			new MBeanAttributeInfo("localTime","java.util.Date", "local time as reported by OS", 
																       true, false, false),
			new MBeanAttributeInfo("verboseLocalTime","java.lang.String","local time as reported by OS", 
																	      true,false,false),
			new MBeanAttributeInfo("utcTime","java.lang.String","GMT time as reported by OS", 
																	      true,false,false),
			new MBeanAttributeInfo("utcTimeValue","java.lang.Long","GMT time as reported by OS", 
																	      true,false,false),
			new MBeanAttributeInfo("timeZone.name","java.lang.String","time zone name as reported by OS", 
																	      true,false,false),
			new MBeanAttributeInfo("timeZone.id","java.lang.String","time zone ID as reported by OS", 
																	      true,false,false),
			new MBeanAttributeInfo("timeZone.formattedOffset","java.lang.String","time zone offset as reported by OS", 
																	      true,false,false),
			new MBeanAttributeInfo("timeZone.offset","int","time zone offset in seconds as reported by OS", 
																	      true,false,false)
		};
		
		// These names and signatures are what remote clients see. setTimeZone and setSystemTime
		// are each listed twice to match their two Java overloads.
		mBeanOperations = new MBeanOperationInfo[] {
			 new MBeanOperationInfo(
			 	"isSetTimeZoneSupported",
				"Returns boolean flag which indicates wether the platform which" +
				"the remote agent is runing on, supports changing time zone.",
			 	new MBeanParameterInfo[0],
			 	"java.lang.Boolean",
			 	MBeanOperationInfo.ACTION),
			 new MBeanOperationInfo(
			 	"setTimeZone",
				"Sets time zone on agent platform",
			 	new MBeanParameterInfo[] {new MBeanParameterInfo("offset","int","Time zone offset in milliseconds"),new MBeanParameterInfo("Id","java.lang.String","Time zone ID")},
			 	"java.lang.Void",
			 	MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
			 	"setTimeZone",
				"Sets time zone on agent platform",
			 	new MBeanParameterInfo[] {
			 	    new MBeanParameterInfo("timeZone","java.util.TimeZone","Time zone ")
			 	},
			 	"java.lang.Void",
			 	MBeanOperationInfo.ACTION),
			 new MBeanOperationInfo(
			 	"setTimeZoneToDefault",
				"Sets time zone on agent platform to default value (UTC)",
			 	new MBeanParameterInfo[0],
			 	"java.lang.Void",
			 	MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
				"getSystemTime",
				"get the system time",
				new MBeanParameterInfo[0],
				"java.util.Date",
				MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
				"setSystemTime",
				"set the system time",
				new MBeanParameterInfo[]{
					new MBeanParameterInfo("date", "java.util.Date","")
				},
				"void",
				MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
				"setSystemTime",
				"set the system time",
				new MBeanParameterInfo[]{
					new MBeanParameterInfo("utcTimeValue", "long","")
				},
				"void",
				MBeanOperationInfo.ACTION),
			new MBeanOperationInfo(
					"setDefaultTimeZone",
					"set the default time zone",
					new MBeanParameterInfo[]{
						new MBeanParameterInfo("rawOffset","int", "The given base time zone offset to GMT (milliseconds)"),
						new MBeanParameterInfo("ID","java.lang.String", "Time zone ID")
								
					},
					"void",
					MBeanOperationInfo.ACTION)
		};
		
		// Declares, under one descriptor, both notification types sent by sendSetTimeNotification
		// and sendSetZoneNotification.
		mBeanNotifications= new MBeanNotificationInfo[] {
			new MBeanNotificationInfo (new String[]{
					SET_TIME_NOTIFICATION_TYPE,SET_ZONE_NOTIFICATION_TYPE},
					Notification.class.getName(),
					"system time/zone notifications"
				)
		};
	}
	
		/**
         * Returns human readable format for timezone raw offset
         * @param zone the zone 
         * @return String of format [-]HH:MM 
         */
    	protected String formatZoneRawOffset(TimeZone zone){
    		// Integer division drops any sub-minute part and truncates toward zero, and the sign
    		// is recorded before Math.abs so that hours and minutes print as positive numbers.
    		// Example: rawOffset -19800000 gives minutesOffset -330, hours 5, minutes 30, result
    		// "-05:30"; 3600000 gives "01:00".
    		int minutesOffset= zone.getRawOffset() / (1000 * 60);
    		boolean minus=minutesOffset<0;
    		int hours= Math.abs(minutesOffset / 60);
    		int minutes= Math.abs(minutesOffset % 60);
    		return (minus?"-":"") + ((hours<10)?"0":"")+hours + ":" + ((minutes<10)?"0":"")+minutes;
    	}
	
	protected String getMBeanName() {
		return "SystemTimeMBean";
	}
}
