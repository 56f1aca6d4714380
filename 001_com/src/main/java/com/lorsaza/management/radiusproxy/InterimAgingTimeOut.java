package com.lorsaza.management.radiusproxy;

/**
 * This class implements checking and validating the config interimAgingTimeout parameter
 */
public class InterimAgingTimeOut {
	private static final int MINUTE_IN_SECS  = 60;
	private static final int HOUR_IN_SECS    = 3600;
	private static final int DAY_IN_SECS     = 86400;
	private static final int WEEK_IN_SECS    = 604800;
	private static final int MONTH_IN_SECS   = 2678400;
	private static final int YEAR_IN_SECS    = 31536000;
	
	public static String RADIUS_PROXY_UNIT = "";
	
	private static final long MIN_INTERIM_AGING_TIMEOUT = MINUTE_IN_SECS;
	private static final long MAX_INTERIM_AGING_TIMEOUT = YEAR_IN_SECS;
	
private static final String BOUND_END_TEXT = "] seconds";
		
/*
 * convert configuration time to seconds
 * 
 * @param time		configured time that should be converted
 * @param isInHours	if the input number without a unit is defined in hours
 * @return 			the number of seconds or -1 if conversion failed
 */ 
public static int convertCfgToSecs(String time, boolean isInHours){
	// Null counts as 0, which validateInterimAgingTimeout treats as valid.
	if (time == null)
		return 0;
	
	String in = time.trim();

	// split the configuration string into number and unit
	int pos = in.indexOf(' ');	// first space location
	int num = 1;
	
	// A value without a space is a bare number; setting pos to -1 makes the following
	// substring(pos + 1) take the whole string.
	if (pos < 0){		// For NAS's We accept user config without unit 
		pos = -1;
		
		try {
			num = Integer.parseInt(in);
		} catch (NumberFormatException ne) {
			return -1;
		}
	} else {
		try {
			num = Integer.parseInt(in.substring(0, pos));
		} catch (NumberFormatException e){
			return -1;
		}
	}
	
	in = in.substring(pos + 1).trim();	// unit string
	
	// Zero returns before the unit is checked, so "0" with any unit is 0.
	if (num == 0) return 0;
	
	if ((in.compareToIgnoreCase("minute") == 0) ||
		(in.compareToIgnoreCase("minutes") == 0))
		return num * MINUTE_IN_SECS;
	if ((in.compareToIgnoreCase("hour") == 0) ||
		(in.compareToIgnoreCase("hours") == 0))
		return num * HOUR_IN_SECS;
	if ((in.compareToIgnoreCase("day") == 0) || 
		(in.compareToIgnoreCase("days") == 0))
		return num * DAY_IN_SECS;
	if ((in.compareToIgnoreCase("week") == 0) || 
		(in.compareToIgnoreCase("weeks") == 0))
		return num * WEEK_IN_SECS;

	// An unknown or missing unit falls back to hours or plain seconds according to isInHours.
	if (isInHours)
		return num * HOUR_IN_SECS;
	
	return num;
}

/**
 * validate interim aging timeout configuration value
 * 
 * @param time		configuration value
 * @return string with reason of failure if failed or null if the value is valid
 */

public static String validateInterimAgingTimeout(String time){
	// Bare numbers are read as hours, so "2" gives 7200 seconds.
	long seconds = convertCfgToSecs(time, true);

	if (seconds == 0)
		return null;
	
	if (seconds < 0)
		return "Error in interimAgingTime format.";
	
	return checkInactivityTimeout(seconds);
}

/**
 * check interim aging timeout value
 *
 * @param seconds			timeout in seconds
 * @return text of error or null
 */

public static String checkInactivityTimeout(long seconds){
	// The range checked is 60 to 31536000 seconds, while the message shows HOUR_IN_SECS as its
	// lower bound.
	if ((seconds < MIN_INTERIM_AGING_TIMEOUT) ||
		(seconds > MAX_INTERIM_AGING_TIMEOUT))
		return "Interim Aging timeout must be in the range of [" + HOUR_IN_SECS +
			":" + MAX_INTERIM_AGING_TIMEOUT + "] seconds";
	
	return null;
}

/**
 * convert seconds to text configuration representation
 * 
 * @param seconds	number of seconds
 * @return text representation
 */

public static String convertSecsToCfg(long seconds){
	// Uses the largest unit that divides exactly: 172800 gives "2 day(s)", and 0 gives "0
	// week(s)".
	if ((seconds % WEEK_IN_SECS) == 0)
		return "" + seconds/WEEK_IN_SECS +" week(s)";

	if ((seconds % DAY_IN_SECS) == 0)
		return "" + seconds/DAY_IN_SECS +" day(s)";

	if ((seconds % HOUR_IN_SECS) == 0)
		return "" + seconds/HOUR_IN_SECS +" hour(s)";

	if ((seconds % MINUTE_IN_SECS) == 0)
		return "" + seconds/MINUTE_IN_SECS +" minute(s)";
	
	// Values that are not a whole number of minutes have no text form and yield null.
	return null;
}


}
