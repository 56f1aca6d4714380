/*
 * Implements the clock and zone setters by invoking named operations on the MBean registered as
 * MBeanNames.FUNCTIONALITY, passing values in Arguments objects. After a zone change it saves the
 * general configuration and calls syncTimeZoneWithCmdl. That method reads the current zone back
 * from the same MBean and installs it as the JVM default through setDefaultTimeZone.
 * postAllRegister must run first: it registers listeners that resync the zone or send a set-time
 * notification when that MBean reports matching operations, and it resolves the native code used
 * by setTime.
 */
package com.lorsaza.management.framework.time;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.se.ConfigurationApi;
import com.lorsaza.management.api.se.JdmkApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionalityNotificationFilter;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * MBean implementation to maintain system time attributes and manipulate it,
 * under the following operations set: time zone and system time.
 */
public class SystemTimeSEMBean extends com.lorsaza.management.framework.time.SystemTimeMBean {
    private static Logger logcat = Logger.getLogger(SystemTimeSEMBean.class);

	/**
	 * Stays -1 until postAllRegister resolves the native code of SET_TIME; while it is -1, setTime
	 * skips changing notification status.
	 */
	protected int setTimeCmdlNativeCode= -1;

	private static final String MINUTES= "minutes";
	private static final String ZONE= "zone";
	private static final String SET_TIME_ZONE_CFG= "CLK_setTimeZoneCfg";
	private static final String SET_TIME_ZONE_TO_DEFAULT_CFG= "CLK_setTimeZoneToDefaultCfg";
	private static final String SET_TIME= "CLK_setTime";
	private static final int SEC_IN_MINUTE=60;
	private static final int MILLIS_IN_SEC= 1000;

	public String toString() {
		return super.toString();
	}

	protected void setTime(Date date) throws MBeanException,ReflectionException,
														  InstanceNotFoundException{
		// Calendar.getInstance uses the JVM default zone, so the fields sent are local wall-clock
		// values in that zone.
		Calendar cal= Calendar.getInstance();
		cal.setTime(date);
		Arguments args= new Arguments();
		args.putArgument("hour",new Integer(cal.get(Calendar.HOUR_OF_DAY)));
		args.putArgument("minutes",new Integer(cal.get(Calendar.MINUTE)));
		args.putArgument("seconds",new Integer(cal.get(Calendar.SECOND)));
		args.putArgument("day",new Integer(cal.get(Calendar.DAY_OF_MONTH)));
		args.putArgument("year",new Integer(cal.get(Calendar.YEAR)));
		// Subtracting JANUARY gives a zero-based month; for example, March becomes 2.
		args.putArgument("month",new Integer(
                    (cal.get(Calendar.MONTH)-Calendar.JANUARY)));
    
		JdmkApi api = new JdmkApi(new ProxyHandlerApiDispatcher(getMBeanServer()));

		// Notification status for the native code is switched off before the invocations and
		// restored in the finally block. A failure to change it is only logged, so the time is
		// still set.
		if (setTimeCmdlNativeCode != -1) { 
			try {
				api.setNotificationStatus(new int[] {setTimeCmdlNativeCode}, false);
			} catch(WrapperException e) {
				logcat.error(e,e);
			}

		}
		
		// If either invoke throws, the re-enable step below still runs in the finally block.
		try {
		getMBeanServer().invoke(MBeanNames.FUNCTIONALITY,
														SET_TIME,
														new Object[]{args},
														new String[]{Arguments.class.getName()}
		);
		// CLK_updateCalendar runs only after SET_TIME returns normally.
		getMBeanServer().invoke(MBeanNames.FUNCTIONALITY,
														"CLK_updateCalendar",
														new Object[]{new Arguments()},
														new String[]{Arguments.class.getName()}
		);
		} finally {
		if (setTimeCmdlNativeCode != -1) {
			 try {
				api.setNotificationStatus(new int[] {setTimeCmdlNativeCode}, true);
			} catch(WrapperException e) {
				logcat.error(e,e);
			}

		}
		}
	}
	
	/**
	 * Only the ID is checked. The offset is converted to whole minutes by truncation: 19800000 ms
	 * gives 330 and 5400000 gives 90.
	 */
	public void setTimeZone(int offsetInMillSec,String ID) throws Exception{
		if ((ID ==null)) {
			throw new IllegalArgumentException("Null arguments in setTimeZone");
		}
		int offsetInMinutes= offsetInMillSec / (MILLIS_IN_SEC*SEC_IN_MINUTE);
		Arguments args= new Arguments();
		
		args.putArgument(ZONE,ID);
		args.putArgument(MINUTES,new Integer(offsetInMinutes));
		getMBeanServer().invoke(MBeanNames.FUNCTIONALITY,
														SET_TIME_ZONE_CFG,
														new Object[]{args},
														new String[]{Arguments.class.getName()}
		);
		
		// Configuration is saved only after the zone operation succeeds; the JVM default zone is
		// then refreshed from the value the functionality MBean now reports.
		ConfigurationApi confApi= new ConfigurationApi(new ProxyHandlerApiDispatcher(getMBeanServer()));
		confApi.saveGeneralConfigurationData();
		syncTimeZoneWithCmdl();
	}
	
	public void setTimeZone(TimeZone timeZone)  throws Exception{
		// A null timeZone throws NullPointerException here. Only the raw offset and ID are
		// forwarded, so the argument's daylight-saving rules are dropped.
		setTimeZone(timeZone.getRawOffset(),timeZone.getID());
	}
	
	public void setTimeZoneToDefault() throws Exception{
		logcat.debug("setTimeZoneToDefault:: start");
		// The operation takes no arguments, so the Object array and the signature array are both
		// empty and must stay matched.
		getMBeanServer().invoke(MBeanNames.FUNCTIONALITY,
														SET_TIME_ZONE_TO_DEFAULT_CFG,
														new Object[]{},
														new String[]{}
		);		
		logcat.debug("setTimeZoneToDefault:: after calling cmdl set to default");
		ConfigurationApi confApi= new ConfigurationApi(new ProxyHandlerApiDispatcher(getMBeanServer()));
		confApi.saveGeneralConfigurationData();
		logcat.debug("setTimeZoneToDefault:: after claaing save general configuration");
		syncTimeZoneWithCmdl();		
	}
	
	public boolean isSetTimeZoneSupported(){
		return true;
	}

	protected String getMBeanDescription() {
		return "Cisco Service Control's SCE System Time MBean";
	}
	
	protected String getMBeanName() {
		return "SystemTimeSEMBean";
	}


	/**
	 * Syncs once at registration so the JVM default matches before any notification arrives.
	 * Everything after runs in one try block, so a failure in an earlier step skips the later ones
	 * and leaves setTimeCmdlNativeCode at -1.
	 */
	public void postAllRegister() {
		syncTimeZoneWithCmdl();
		try { 
			FunctionalityNotificationFilter filter= new FunctionalityNotificationFilter(
					new String[] {SET_TIME_ZONE_TO_DEFAULT_CFG,SET_TIME_ZONE_CFG,"ASYNC_timezoneChanged"});
			
			getMBeanServer().addNotificationListener(
					MBeanNames.FUNCTIONALITY,
					new NotificationListener() {
						public void handleNotification(
								Notification notification,
								Object handback) {
							// Any of the three zone-related operations triggers a full re-read;
							// the contents of the notification are not used.
							syncTimeZoneWithCmdl();
						}						
					}
					,
					filter,
					null);
	
			filter= new FunctionalityNotificationFilter(
					new String[]{SET_TIME,"CLK_readCalendar"});
			getMBeanServer().addNotificationListener(MBeanNames.FUNCTIONALITY,
					new NotificationListener() {
						public void handleNotification(
								Notification notification,
								Object handback) {
							// Null before means the message carries only the time after the
							// change.
							sendSetTimeNotification(null);
						}						
					},
					filter,
					null);
	
			JdmkApi api = new JdmkApi(new ProxyHandlerApiDispatcher(getMBeanServer()));
			setTimeCmdlNativeCode = ((Integer)api.getNativeCode(SET_TIME)).intValue(); 

		} catch (Exception e) {
			logcat.error("Future time related notifications from CMDL may not operate properly",e);
		}
	}
	
	protected void syncTimeZoneWithCmdl() {
		try {
			Arguments args= (Arguments) getMBeanServer().
														invoke(MBeanNames.FUNCTIONALITY,
							 											"CLK_getCurrentTimeZone",
							 											new Object[]{new Arguments()},
							 											new String[]{Arguments.class.getName()}
							);
			// Minutes are converted to milliseconds for setDefaultTimeZone, so 330 gives 19800000;
			// if the zone is unchanged, no notification is sent.
			int offset= args.getAsInteger(MINUTES).intValue() * SEC_IN_MINUTE * MILLIS_IN_SEC;
			setDefaultTimeZone(offset,args.getAsString(ZONE));
		} catch (Exception e) {
			// Errors are logged and not rethrown, so setTimeZone, setTimeZoneToDefault and the
			// listeners do not fail when the read-back fails.
			logcat.error("syncTimeZoneWithCmdl failed",e);
		}
	}
}
