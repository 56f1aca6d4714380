/*
 * Holds one quota profile: its bucket sizes and dosage sizes, the aggregation schedule, slicing,
 * penalty and post-penalty settings, and the packages. The byte[] constructor and getAsBuffer are
 * a matched pair: the constructor reads fields in exactly the order getAsBuffer writes them.
 * Penalty settings, packages and aggregationPeriod are not part of that buffer. equals and
 * hashCode cover the serialized fields except modificationTimestamp. toString builds a multi-line
 * report from all settings. Bucket and dosage accessors take 1-based bucket IDs.
 */
package com.lanravo.qm;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.MultiHashMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class describes characteristics of a quota
 */
public class QuotaProfile
{
	// ---------------- Constants ----------------
	// Time period constants
	private static final int HOUR_PER_DAY = 24;
	private static final int DAY_PER_WEEK = 7;
	private static final int MSEC_PER_SECOND = 1000;
	private static final int SECOND_PER_MINUTE = 60;
	public static final int MINUTE_PER_HOUR = 60;
	/**
	 * MINUTE_PER_DAY is 24 * 60 = 1440, and MINUTE_PER_WEEK is 7 * 1440 = 10080.
	 */
	public static final int MINUTE_PER_DAY = HOUR_PER_DAY * MINUTE_PER_HOUR;
	public static final int MINUTE_PER_WEEK = DAY_PER_WEEK * MINUTE_PER_DAY;
	/**
	 * Equals 1000 * 60 = 60000, the same value as MINUTE_IN_MILLI below.
	 */
	public static final int MINUTE_TO_MSEC = MSEC_PER_SECOND * SECOND_PER_MINUTE;
	public static final int FISRT_PACKAGE_INDEX = 0;
	
	// Aggregation types	
	public static final int AGGREGATION_PERIOD_TYPE_HOURLY = 0;	
	public static final int AGGREGATION_PERIOD_TYPE_DAILY = 1;
	public static final int AGGREGATION_PERIOD_TYPE_WEEKLY = 2;
	public static final int AGGREGATION_PERIOD_TYPE_MONTHLY = 3;
	public static final int AGGREGATION_PERIOD_TYPE_MINUTES = 4;
	public static final int AGGREGATION_PERIOD_TYPE_NONE = 5;
	
	/**
	 * Indexed by the AGGREGATION_PERIOD_TYPE_* values, so the order must match them, because the
	 * _STR_ constants and toString look names up by type number.
	 */
	public static final String[] AGGREGATION_PERIODS_TYPES = {"Hourly", "Daily", "Weekly", "Monthly", "Minutes", "None"};
	
	public static final String AGGREGATION_PERIOD_TYPE_STR_HOURLY = AGGREGATION_PERIODS_TYPES[AGGREGATION_PERIOD_TYPE_HOURLY];
	public static final String AGGREGATION_PERIOD_TYPE_STR_DAILY = AGGREGATION_PERIODS_TYPES[AGGREGATION_PERIOD_TYPE_DAILY];
	public static final String AGGREGATION_PERIOD_TYPE_STR_WEEKLY = AGGREGATION_PERIODS_TYPES[AGGREGATION_PERIOD_TYPE_WEEKLY];
	public static final String AGGREGATION_PERIOD_TYPE_STR_MONTHLY = AGGREGATION_PERIODS_TYPES[AGGREGATION_PERIOD_TYPE_MONTHLY];
	public static final String AGGREGATION_PERIOD_TYPE_STR_MINUTES = AGGREGATION_PERIODS_TYPES[AGGREGATION_PERIOD_TYPE_MINUTES];
	public static final String AGGREGATION_PERIOD_TYPE_STR_NONE = AGGREGATION_PERIODS_TYPES[AGGREGATION_PERIOD_TYPE_NONE];
	public static final String AGGREGATION_PERIOD_MINUTES_SUFFIX = " minutes";
	
	private static final long MINUTE_IN_MILLI = 60000;
	
	// Minutes >= for aggregation period
	public static final long MIN_MINUTES_AGGGREGATION_PERIOD = 30;
	
	// Minutes >= for slice period
	public static final long MIN_MINUTES_SLICE_PERIOD = 10;

	/** Minutes >= for aggregation period in debug mode **/
	public static final long MIN_MINUTES_AGGGREGATION_PERIOD_DEBUG_ON = 3;
	/** Minutes >= for slice period in debug mode **/
	public static final long MIN_MINUTES_SLICE_PERIOD_DEBUG_ON = 1;

	public static final String[] DAYS_OF_WEEK = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	/**
	 * Parallel to DAYS_OF_WEEK, so the same index gives both the day name and its Calendar
	 * constant.
	 */
	public static final int[] CALENDAR_DAYS_OF_WEEK = {Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, 
																																		Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};
	/**
	 * A value of -1 means no penalty period, and toString prints NONE for it.
	 */
	public static final long PENALTY_PERIOD_NONE = -1;
	public static final long AGGREGATION_PERIOD_NONE = -1;
	
	public static final String PENALTY_PROFILE_NOT_DEFINED = "NONE";
	
	// Slice period not defined
	public static final int DEFAULT_SLICE_PERIOD = -1;
	public static final int DEFAULT_NUMBER_OF_SLICES = 1;
	
	// ------------- Quota class description -------------	
	private String name = null;
	/**
	 * quotaBuckets and quotaDosageSizes are indexed by bucket ID minus one; getAsBuffer, equals
	 * and hashCode dereference both arrays, so they must be set before those calls.
	 */
	private long[] quotaBuckets = null;
	private long[] quotaDosageSizes = null;
	private int[] packages = null;
	private int aggregationPeriodType = AGGREGATION_PERIOD_TYPE_HOURLY;
	private int aggregationPeriod;
	private int dayOfWeek;
	private int dayOfMonth;
	/**
	 * Only the hour and minute of this Date are used when serializing, comparing, hashing and
	 * printing.
	 */
	private Date timeofDay;
	private int aggregationPeriodGap = 0;
	/**
	 * Carried in the buffer but ignored by equals and hashCode.
	 */
	private long modificationTimestamp;
	private long penaltyPeriod = PENALTY_PERIOD_NONE;
	/**
	 * Divisor in getQuotaBucketPerSlice, so it must not be zero there.
	 */
	private int numberOfSlices = DEFAULT_NUMBER_OF_SLICES;
	/**
	 * Stored in minutes; -1 (DEFAULT_SLICE_PERIOD) means no slice period.
	 */
	private int slicePeriod = DEFAULT_SLICE_PERIOD;
	private String penaltyProfile = PENALTY_PROFILE_NOT_DEFINED;
	/**
	 * Filled only by setPenaltyProfile, so it stays null until that setter runs.
	 */
	private String[] penaltyProfiles = null;
	/**
	 * Maps a 1-based post-penalty parameter ID to a list of thresholds; toString pairs list i+1
	 * with postPenaltyProfiles[i].
	 */
	private MultiHashMap thresholdToPenaltyParameter = new MultiHashMap();
	private String[] postPenaltyProfiles = new String[0];
	private static Logger logcat = Logger.getLogger(QuotaProfile.class);

// ---------------------------- Constructors ----------------------------
	public QuotaProfile()
	{		
	}

	/**
	 * Reads the name length and its two-byte chars, then the bucket count and longs, then the
	 * dosage count and longs, then the period type, day of week, day of month, hour, minute, gap,
	 * timestamp, number of slices and slice period. A truncated buffer ends in an EOFException
	 * from DataInputStream.
	 */
	public QuotaProfile(byte[] buf) throws IOException
	{
		this();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));
		int nameLength = in.readInt();
		StringBuffer nameBuf = new StringBuffer(nameLength);
		for (int i = 0; i < nameLength; i++)
			nameBuf.append(in.readChar());
		name = nameBuf.toString();
		
		long buckets[] = new long[in.readInt()];
		for (int i = 0; i < buckets.length; i++) buckets[i] = in.readLong();
		quotaBuckets = buckets;
		
		long []dosages = new long[in.readInt()];
		for (int i = 0; i < dosages.length; i++) dosages[i] = in.readLong();
		quotaDosageSizes = dosages;
		
		aggregationPeriodType = in.readInt();
		dayOfWeek = in.readInt();
		dayOfMonth = in.readInt();
		try
		{		  	
			int hours = in.readInt();
			int minutes = in.readInt();
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			// For example, 7 and 5 give the text "7:5", which the HH:mm pattern still parses
			// because the colon separates the fields; the resulting Date lies on the epoch day in
			// the default time zone. If parsing fails, timeofDay stays null, the error is logged
			// and reading goes on.
			timeofDay = dateFormat.parse(hours + ":" + minutes);
		} 
		catch (ParseException ex)
		{		  	
		  logcat.error(ex,ex);
		}		
		aggregationPeriodGap = in.readInt();
		modificationTimestamp = in.readLong();
		numberOfSlices = in.readInt();
		// a stored zero means the number of slices was not set; use the default
		if (numberOfSlices == 0) numberOfSlices = DEFAULT_NUMBER_OF_SLICES;
		
		slicePeriod = in.readInt();
		// a stored zero means the slice period was not set; use the default
		if (slicePeriod == 0) slicePeriod = DEFAULT_SLICE_PERIOD;	
	}
	
	/**
	 * Writes the layout the byte[] constructor reads; name, quotaBuckets, quotaDosageSizes and
	 * timeofDay must all be non-null. writeChars emits two bytes per char, matching the readChar
	 * loop.
	 */
	public byte[] getAsBuffer() throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		out.writeInt(name.length());
		out.writeChars(name);
		
		long[] buckets = quotaBuckets;
		out.writeInt(buckets.length);
		for (int i = 0; i < buckets.length; i++) out.writeLong(buckets[i]);
		long[] dosages = quotaDosageSizes;
		out.writeInt(dosages.length);
		for (int i = 0; i < dosages.length; i++) out.writeLong(dosages[i]);
		
		out.writeInt(aggregationPeriodType);		
		out.writeInt(dayOfWeek);
		out.writeInt(dayOfMonth);
		// Only hour and minute survive the round trip; the Date's day is lost.
		out.writeInt(timeofDay.getHours());
		out.writeInt(timeofDay.getMinutes());
		out.writeInt(aggregationPeriodGap);		
		out.writeLong(modificationTimestamp);
		out.writeInt(numberOfSlices);
		out.writeInt(slicePeriod);
		out.flush();
		return(buf.toByteArray());
	}

	public final int getAggregationPeriodType()
	{
		return(aggregationPeriodType);
	}

	public final void setAggregationPeriodType(int period)
	{
		aggregationPeriodType = period;
	}

	public final int getAggregationPeriodGap()
	{
		return(aggregationPeriodGap);
	}

	public final void setAggregationPeriodGap(int gap)
	{
		aggregationPeriodGap = gap;
	}

	/**
	 * Accessor method for Quota Slice period. 
	 * @return Quota slice period in millisecond, or DEFAULT_SLICE_PERIOD if no slice period is defined
	 */
	public final long getSlicePeriodInMillis()
	{
		// -1 is returned unchanged rather than scaled. Otherwise, 15 minutes gives 15 * 60000 =
		// 900000 ms; the cast to long keeps large periods from overflowing int.
		if (slicePeriod != -1)
		{
			return (long) slicePeriod * MINUTE_TO_MSEC;
		}
		else
		{
			return slicePeriod;
		}
		
	}

	/**
	 * Accessor method for Quota Slice period in minutes.
	 * @return Quota slice period in minute, or DEFAULT_SLICE_PERIOD if no slice period is defined
	 */
	public final int getSlicePeriodInMinutes()
	{
		return slicePeriod;
	}
	
	public final void setSlicePeriod(int aSlicePeriod)
	{
		slicePeriod = aSlicePeriod;
	}
	
	public final int getNumberOfSlices()
	{
		return numberOfSlices;
	}
	
	public final void setNumberOfSlices(int numberOfSlice)
	{
		numberOfSlices = numberOfSlice;
	}


	public final int getDayOfMonth()
	{
		return(dayOfMonth);
	}

	public final void setDayOfMonth(int day)
	{
		dayOfMonth = day;
	}

	public final int getDayOfWeek()
	{
		return(dayOfWeek);
	}

	public final void setDayOfWeek(int day)
	{
		dayOfWeek = day;
	}

	public final Date getTimeofDay()
	{
		return(timeofDay);
	}

	public final void setTimeofDay(Date time)
	{
		timeofDay = time;
	}

	public final long getQuotaBucketPerSlice(int bucketID)
	{
		// Bucket IDs are 1-based, so ID 1 reads index 0. The division is integer division; for
		// example, a 1000 bucket over 3 slices gives 333 per slice. A numberOfSlices of 0 throws
		// ArithmeticException, which the DEFAULT_NUMBER_OF_SLICES default guards against.
		return(quotaBuckets[bucketID - 1] / numberOfSlices);
	}	
	
	/**
	 * Bucket IDs are 1-based, so ID 0 or an ID above the bucket count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final long getQuotaBucketValue(int bucketID)
	{
		return(quotaBuckets[bucketID - 1]);
	}

	public final long[] getQuotaBuckets()
	{
		// Returns the field itself, so changes to the returned array change this profile.
		return(quotaBuckets);
	}

	public final int getNumberOfBuckets()
	{
		return quotaBuckets.length;
	}
	
	public final void setQuotaBuckets(long[] sizes)
	{
		quotaBuckets = sizes;
	}

	public final long[] getDosageSizes()
	{
		return(quotaDosageSizes);
	}

	public final void setDosageSizes(long[] sizes)
	{
		quotaDosageSizes = sizes;
	}

	public final String getName()
	{
		return(name);
	}

	public final void setName(String profileName)
	{
		name = profileName;
	}

	public final long getModificationTimestamp()
	{
  		return(modificationTimestamp);
	}
	
	public final void setModificationTimestamp(long timestamp)
	{
		modificationTimestamp = timestamp;
	}
	
	public long getDosageSize(int bucketId)
	{
		// Uses the same 1-based ID rule as getQuotaBucketValue.
		return quotaDosageSizes[bucketId-1];
	}
	
	/**
	 * Compares the same fields getAsBuffer writes, apart from modificationTimestamp; penalty
	 * settings, packages and aggregationPeriod are ignored. Times are compared by hour and minute
	 * only, so two Dates on different days at 07:05 count as equal.
	 */
	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;
		if(obj instanceof QuotaProfile)
		{
			QuotaProfile quotaPrf = (QuotaProfile)obj;
			if(!name.equals(quotaPrf.name))
				return false;
			if(quotaBuckets.length != quotaPrf.quotaBuckets.length)
				return false;
			for(int i=0;i<quotaBuckets.length;i++)
			{
				if(quotaBuckets[i] != quotaPrf.quotaBuckets[i])
					return false;

			}
			if(quotaDosageSizes.length != quotaPrf.quotaDosageSizes.length)
				return false;
			for(int i=0;i<quotaDosageSizes.length;i++)
			{
				if(quotaDosageSizes[i] != quotaPrf.quotaDosageSizes[i])
					return false;
			}			
			if(aggregationPeriodType != quotaPrf.aggregationPeriodType)
				return false;
			if(dayOfMonth != quotaPrf.dayOfMonth)
				return false;	
			if(dayOfWeek != quotaPrf.dayOfWeek)
				return false;	
			if(!(timeofDay.getHours()==quotaPrf.timeofDay.getHours()))
				return false;
			if(!(timeofDay.getMinutes()==quotaPrf.timeofDay.getMinutes()))
				return false;
			if(aggregationPeriodGap != quotaPrf.aggregationPeriodGap)
				return false;
			if(numberOfSlices != quotaPrf.numberOfSlices)
				return false;
			if(slicePeriod != quotaPrf.slicePeriod)
				return false;
		}		
		else		
			return false;
		return true;				
	}
	
	public int hashCode()
	{
		// Sums hashes of exactly the fields equals compares, so equal profiles hash alike; the
		// time contributes hours * 60 + minutes, for example 425 for 07:05.
		return(name.hashCode() + Arrays.hashCode(quotaBuckets) + Arrays.hashCode(quotaDosageSizes) +
				aggregationPeriodType + dayOfMonth + dayOfWeek + 
				timeofDay.getHours() * MINUTE_PER_HOUR + timeofDay.getMinutes() + aggregationPeriodGap + numberOfSlices + slicePeriod);
	}
	
	/**
	 * Any exception while building the report, such as a null timeofDay when the type is not None,
	 * is caught; its stack trace is printed and an empty string is returned.
	 */
	public String toString()
	{
		try
		{
			StringBuffer result = new StringBuffer();
			result.append(name + ':' + QuotaManagerMBean.LINE_SEPARATOR);
			result.append("Packages = ");
			result.append(
					ArrayUtilities.stringArrayToString(
							ArrayUtilities.intArrayToStringArray(packages), ","));
			result.append(QuotaManagerMBean.LINE_SEPARATOR);
			
			result.append("Bucket Sizes = ");
			result.append(
					ArrayUtilities.stringArrayToString(
							ArrayUtilities.longArrayToStringArray(quotaBuckets), ","));
			result.append(QuotaManagerMBean.LINE_SEPARATOR);
			result.append("Dosage Sizes = ");
			result.append(
					ArrayUtilities.stringArrayToString(
							ArrayUtilities.longArrayToStringArray(quotaDosageSizes), ","));
			result.append(QuotaManagerMBean.LINE_SEPARATOR);
			result.append("Number of slice = " + numberOfSlices + QuotaManagerMBean.LINE_SEPARATOR);
			result.append("Slice period = " + slicePeriod + QuotaManagerMBean.LINE_SEPARATOR);
			
			result.append("Penalty Profile = ");
			result.append(penaltyProfile);
			result.append(QuotaManagerMBean.LINE_SEPARATOR);
			result.append("Penalty Period = ");
			// -1 prints NONE, 1 prints "1 minute", and any other value uses the plural.
			if (penaltyPeriod == -1) 
			{
				result.append("NONE");
			}
			else 
			{
				result.append(penaltyPeriod);
				if (penaltyPeriod == 1) 
				{
					result.append(" minute");
				}
				else 
				{
					result.append(" minutes");
				}
			}
			result.append(QuotaManagerMBean.LINE_SEPARATOR);
			
			result.append("Post-Penalty Profile(s):");
			result.append(QuotaManagerMBean.LINE_SEPARATOR);
			if(getPostPenaltyProfiles() != null)
			{
				int size = getPostPenaltyProfiles().length;
				String bucket = "Bucket ";
				String consumption = ", quota consumption < ";
				String equalSize = " = ";
				for (int i = 0; i < size; i++)
				{
					// Profile i is paired with the threshold list stored under key i+1, and list
					// entry j is printed as bucket j+1. For example, thresholds [50, 80] for
					// profile "P" give lines for Bucket 1 and Bucket 2, both ending in "= P".
					List thresholds = getPostPenaltyThresholdPerParameters(i + 1);
					for(int j = 0; j < thresholds.size(); j++)
					{					
						result.append(bucket);
						result.append((j + 1));
						result.append(consumption);
						result.append(thresholds.get(j));
						result.append(equalSize);
						result.append(getPostPenaltyProfiles()[i]);
						result.append(QuotaManagerMBean.LINE_SEPARATOR);
					}
				}
			}
			
			result.append("Aggregation Period = ");
			// Every name in AGGREGATION_PERIODS_TYPES is distinct, so this string test is true
			// only when the type is Minutes. Only then is the numeric period printed before the
			// type name; for example, 45 gives "45 Minutes".
			if (aggregationPeriod != AGGREGATION_PERIOD_NONE && AGGREGATION_PERIODS_TYPES[aggregationPeriodType].equalsIgnoreCase(AGGREGATION_PERIODS_TYPES[AGGREGATION_PERIOD_TYPE_MINUTES]))
			{
				result.append(aggregationPeriod);
				result.append(' ');
			}
			result.append(AGGREGATION_PERIODS_TYPES[aggregationPeriodType] + QuotaManagerMBean.LINE_SEPARATOR);					
			// No schedule details are printed for None. Monthly adds the day of month and Weekly
			// adds the day name, using dayOfWeek as a 0-based index from 0 to 6 into DAYS_OF_WEEK.
			// All types other than None add the time of day and gap.
			if (AGGREGATION_PERIODS_TYPES[aggregationPeriodType].equalsIgnoreCase(AGGREGATION_PERIODS_TYPES[AGGREGATION_PERIOD_TYPE_NONE]) == false)
			{
				if (AGGREGATION_PERIODS_TYPES[aggregationPeriodType].equalsIgnoreCase(AGGREGATION_PERIODS_TYPES[AGGREGATION_PERIOD_TYPE_MONTHLY]))
				{
					result.append("Day of Month = " + dayOfMonth + QuotaManagerMBean.LINE_SEPARATOR);				
				}
				else if (AGGREGATION_PERIODS_TYPES[aggregationPeriodType].equalsIgnoreCase(AGGREGATION_PERIODS_TYPES[AGGREGATION_PERIOD_TYPE_WEEKLY]))
				{
					result.append("Day of Week = " +  DAYS_OF_WEEK[dayOfWeek] + QuotaManagerMBean.LINE_SEPARATOR);				
				}
		
				NumberFormat numberFormat = NumberFormat.getInstance();
				// Pads to two digits, so hour 7 and minute 5 print as 07:05.
				numberFormat.setMinimumIntegerDigits(2);
				result.append("Time of Day = ");
				result.append(numberFormat.format(timeofDay.getHours()) + ':');				
				result.append(numberFormat.format(timeofDay.getMinutes()) + QuotaManagerMBean.LINE_SEPARATOR);				
		    result.append("Aggregation Period Gap = " + aggregationPeriodGap);		    
		    // The gap is shown as a percentage.
		    result.append(Character.toString('%') + QuotaManagerMBean.LINE_SEPARATOR);			    
			}
	  	result.append("Modification Timestamp = " + new Date(modificationTimestamp).toString());
			result.append(QuotaManagerMBean.LINE_SEPARATOR);
			return result.toString();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return "";
	}
	
	// Penalty related methods
	public final String[] getPenaltyProfiles()
	{
		return(penaltyProfiles);
	}
	
	public final void setPenaltyProfile(String _penaltyProfile)
	{
		// Keeps the raw string and splits it on commas; for example, "A,B" gives ["A", "B"]. A
		// null argument throws NullPointerException at the split.
		penaltyProfile = _penaltyProfile;
		// several penalty profiles may be given as a comma separated list
		penaltyProfiles = penaltyProfile.split(",");
	}
	
	public final long getPenaltyPeriod()
	{
		return(penaltyPeriod);
	}
	
	/**
	 * PenaltyPeriod is a number of minutes, but it should be return in milli value
	 * @return number of milli seconds penalty period
	 */
	public long getPenaltyPeriodInMilli()
	{
		// Converts minutes to milliseconds; for example, 5 gives 300000.
		return penaltyPeriod * MINUTE_IN_MILLI;
	}
	
	public final void setPenaltyPeriod(long _penaltyPeriod)
	{
		penaltyPeriod = _penaltyPeriod;
	}
	
	// Package related methods
	public final int[] getPackages()
	{
		return(packages);
	}
	
	public final void setPackages(int[] _packages)
	{
		packages = _packages;
	}
	
	// Post-Penalty related methods
	public void setPostPenaltyProfiles(String[] _penaltyProfiles)
	{
		postPenaltyProfiles = _penaltyProfiles;
	}
	
	public final String[] getPostPenaltyProfiles()
	{
		return(postPenaltyProfiles);
	}
	
	public void setThresholdToPenaltyParameter(MultiHashMap _thresholdToPenaltyParameter)
	{
		thresholdToPenaltyParameter = _thresholdToPenaltyParameter;
	}
	
	public final int getNumOfPostPenalty()
	{
		// A null map counts as zero post-penalty entries.
		return thresholdToPenaltyParameter != null ? thresholdToPenaltyParameter.getSize() : 0;		
	}
	
	public final List getPostPenaltyThresholdPerParameters(int postPenaltyparameterId)
	{
		// The ID is 1-based, matching how toString looks lists up as i+1.
		return thresholdToPenaltyParameter.getList(postPenaltyparameterId);		
	}

	public final int getAggregationPeriod() 
	{
		return aggregationPeriod;
	}

	public final void setAggregationPeriod(int _aggregationPeriod) 
	{
		aggregationPeriod = _aggregationPeriod;
	}

	///////////////////////////////////////////////////////////////////////
	// Internal quota bucket class holding a bucket value, its dosage and post-penalty settings
	class QuotaBucket
	{
	  private long value;
	  private long dosage;
	  public String toString() {
	  	// Returns the default Object representation, so the value and dosage are not shown.
	  	return super.toString();
	  }
		private String[] postPenaltyProfiles = new String[0];
		private MultiHashMap thresholdToPenaltyParameter = new MultiHashMap();
		
	  public final long getDosage()
	  {
	    return(dosage);
	  }

	  public final void setDosage(long dosage)
	  {
	    this.dosage = dosage;
	  }

		public final void setPostPenaltyProfiles(String[] _penaltyProfiles)
		{
			postPenaltyProfiles = _penaltyProfiles;
		}
		
		public final String[] getPostPenaltyProfiles()
		{
			return postPenaltyProfiles;
		}
		
		public final MultiHashMap getThresholdToPenaltyParameter()
		{
			return(thresholdToPenaltyParameter);
		}
		
		public final void setThresholdToPenaltyParameter(MultiHashMap thresholdToPenaltyParameter)
		{
			this.thresholdToPenaltyParameter = thresholdToPenaltyParameter;
		}
	  
		/**
		 * Internal quota buckets
		 * @param value: bucket value
		 * @param dosage: dosage value
		 */
	  public QuotaBucket(long value, long dosage)
	  {
	  	this.value = value;
	    this.dosage = dosage;
	  }
	  
	  public final long getValue()
	  {
	  	return(value);
	  }
	  
	  public final void setValue(long value)
	  {
	    this.value = value;
	  };
	}
}
