package com.lorsaza.management.common.time;

/**
 * This interface prescribes the functionalities which must be implemented for providing timestamp as required in 
 * initial requirement.
 * <br>
 * A method must be provided for getting a timestamp as required.
 * <br>
 * In this implementation, the only issue is how to get that timestamp efficiently. It could be obtained based on 
 * available system methods. In order to improve the performance, a tradeoff must be considered between the cost 
 * of getting a system timestamp and controlling over sequence numbers. 
 * <br>
 * Moreover, the system notification of error on getting timestamp could be tackled with. A debugging mechanism needs
 * to be in place in case of such errors.
 * <br>
 *
 */
public interface TimestampController
{
    /**
     * <p>
     * Returns the timestamp the instant the method is called.
     * </p>
     * @return timestamp
     */
    public long getCurrentTimeStampInMilli();
    
    /**
     * <p>
     * Set the timestamp controller accuracy to the input value.
     * </p>
     * 
     * @param requiredAccuracyInMilli   The accuracy of the timestamp controller in milli-seconds.
     * 
     * @throws IllegalArgumentException Thrown if the accuracty is less than 1000 milli-seconds.
     */
    public void setAccuracy(long requiredAccuracyInMilli) throws IllegalArgumentException;
    
    /**
     * <p>
     * Terminate the timestamp thread. This is called when this controller instance
     * is being replaced by a new instance.
     * </p>
     */
    public void terminate();
}
