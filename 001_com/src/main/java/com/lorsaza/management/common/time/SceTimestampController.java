package com.lorsaza.management.common.time;

/**
 * Timestamp Controller for the SCE. It behaves as the {@link BasicTimestampController}.
 * 
 */
public class SceTimestampController extends BasicTimestampController 
{
	@Override
	public String toString() {
		return super.toString();
	}

	/**
     * <p>
     * Simple constructor sets the accuracy to DEFAULT.
     * </p>
     */
	public SceTimestampController() 
	{
		// This uses the same 5000 ms default as the base class. The polling thread always starts.
		this(BasicTimestampController.DEFAULT_ACCURACY_IN_MILLI);
	}
	
	/**
     * <p>
     * Constructor allows customized accuracy. TimestampController manages the timestamp
     * in terms of the accuracy specified here.
     * </p>
     * 
     * @param requiredAccuracyInMilli   The accuracy of the timestamp controller. 
     */
	public SceTimestampController(long requiredAccuracyInMilli) 
	{
		// The base constructor starts the polling thread immediately.
		super(requiredAccuracyInMilli);
	}

}
