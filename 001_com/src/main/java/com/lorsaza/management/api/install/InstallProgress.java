package com.lorsaza.management.api.install;

/**
 * An interface giving access to the install progress.
 *
 */
public interface InstallProgress {

    /**
     * Signals that the upgrade has already ended
     * @return true if the upgrade has ended
     */
    public boolean processEnded();

    /**
     * Returns the maximum stage index for the selected device
     * @param element the device ID
     * @return the maximum stage index, or -1 if no info
     */
    public int getDeviceMaxIndex(String element);

    /**
     * Returns an index out of maximum corresponding to the actual progress of the upgrade procedure
     * @param device the device ID
     * @return the current stage index, or -1 if no info
     */
    public int getDeviceProgressIndication(String device);

    /**
     * Returns a string explaining the progress to the user. The string may be empty and not be actually reported to the user.
     * @param device the element ID
     * @return the progress string or empty string if no progress info
     */
    public String getDeviceProgressString(String device);

}
