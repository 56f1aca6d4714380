package com.cisco.scasbb.upgrade;

/**
 * <b>
 * Used to report upgrade in progress. To be implemented and passed to the UpgradeProxy class.
 * 
 *
 */
public interface UpgradeProgressListener
{
    /**
     * This method is to be called when upgrade progresses through pre-determined steps and at about specified percentage comlete.
     * @param currStep identifies step in current upgrade operation, (4, 5) would mean step 4 out of total 5 steps.
     * @param totalSteps is a total number of steps in current upgrade operation. All operations must have 2 or more steps.
     * @param completePercent has to be a number between or equal to 0 and 100. Period.
     * @param operationName specifies current operation such as "Loading data" or "Saving".
     */
    public void updateProgress(int currStep, int totalSteps, int completePercent, String operationName);
}
