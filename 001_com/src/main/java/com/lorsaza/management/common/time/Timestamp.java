package com.lorsaza.management.common.time;

/**
 * This class provides the static methods for accessing the timestamp which is in form of a long integer.
 * It delegates the real job to the timeController instance. The default implementation of timeController
 * is used unless set by another implementation of TimestampController through <code>setController()</code> method.
 * The static methods return the timestamp which is managed by the timestampController instance in terms of
 * the accuracy predefined in the controller(could be retrived through <code>getAccuracy()</code> method).
 * 
 * The controller instance must be set before proceeding any other operation which relies on the combination of 
 * a timestamp and sequence number. Otherwise the default controller will be used.
 *
 */
public class Timestamp 
{
    /**
     * <p>
     * The controller which actually provides the timestamp.
     * </p>
     */
    private static TimestampController timestampController = new BasicTimestampController();
    
    /**
     * <p>
     * Summary accuracy of current timestampController.
     * </p>
     */
    private static long accuracyInMilli = BasicTimestampController.DEFAULT_ACCURACY_IN_MILLI;
    
	@Override
	public String toString() {
		return super.toString();
	}

	/**
     * <p>
     * Sets the TimestampController implementation class for getting the time stamp. This method must be
     * invoked at beginning.
     * </p>
     * <p>
     * The default implementation of TimestampController is {@link BasicTimestampController}.
     * </p>
     * 
     * @param controller The custom TimestampController instance to be set.
     */
    public static void setController(TimestampController controller) 
    {
        if (controller != null) {
            // The old controller is kept until the new one is installed, so calls made in between
            // are never served by a terminated controller.
            TimestampController tmp = timestampController;
            // initialize the controller with summary accuracy first.
            // call get once to initialize the timestamp
            controller.setAccuracy(accuracyInMilli);
            // This first read sets the controller's last system time, so the next call does not
            // see a large gap and count it as a jump.
            controller.getCurrentTimeStampInMilli();
            // set controller to timestampController
            timestampController = controller;
            // stop the internals of old controller
            tmp.terminate();
        }
    }

    /**
     * <p>
     * Calls the method of the current TimestampController implementation to get a timestamp which is represented by
     * long integer.
     * </p>
     * 
     * @return A long integer returned by the TimestampController implementation.
     */
    public static long getCurrentTimeStampInMilli() 
    {
        // This delegates to whichever controller was installed last.
        return timestampController.getCurrentTimeStampInMilli();
    }

    /**
     * <p>
     * Calls setAccuracy() method of TimestampController implementation to set the accuracy of the timestamp.
     * </p>
     * 
     * @param requiredAccuracyInMilli The value will be set to timestamp.
     * 
     * @throws IllegalArgumentException Thrown when the requiredAccuracyInMilli is less than 1000.
     */

    public static void setAccuracy(long requiredAccuracyInMilli) throws IllegalArgumentException 
    {
        // The controller validates the value first. If it throws, the stored summary accuracy is
        // left unchanged.
        timestampController.setAccuracy(requiredAccuracyInMilli);
        accuracyInMilli = requiredAccuracyInMilli;
    }
    
    /**
     * <p>
     * Returns the accuracy last set through this class.
     * </p>
     * 
     * @return The summary accuracy in milli seconds.
     */
    public static long getAccuracy() 
    {
        return accuracyInMilli;
    }
}
