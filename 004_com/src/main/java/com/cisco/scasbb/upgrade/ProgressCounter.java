package com.cisco.scasbb.upgrade;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

public class ProgressCounter
{
    //upgrade phases
    public enum UpgradePhase
    {
        SCOS_INSTALL,
        PQI_INSTALL,
        PQB_APPLY,
        PP_INSTALL
    }
    
    //maximum number of steps per each phase
    private Map<UpgradePhase,Integer> phaseMaxStepsNumber = new HashMap<UpgradePhase,Integer>();
    
    //current step indicator
    private Map<UpgradePhase,Integer> phaseCurrStep = new HashMap<UpgradePhase,Integer>();
    
    //phase weights : 
    //for SCOS_INSTALL phase the weight is 40
    //for PQI_INSTALL phase the weight is 25
    //for PQB_APPLY phase the weight is 10
    //for PP_INSTALL phase the weight is 25
    private static final Map<UpgradePhase,Integer> phaseWeight = new HashMap<UpgradePhase,Integer>(){
        {
            put(UpgradePhase.SCOS_INSTALL, 40);
            put(UpgradePhase.PQI_INSTALL, 25);
            put(UpgradePhase.PQB_APPLY, 10);
            put(UpgradePhase.PP_INSTALL, 25);
        }
    };
    
    //the listener that should be updated when progress changes
    private UpgradeProgressListener upgradeListener = null;
    
    //current operation which is being monitored
    private String currentOperation = null;
    private static Category logcat = Category.getInstance(ProgressCounter.class);
    
    
    /**
     * 
     * @param pPhase
     */
    public void resetPhaseCounter(UpgradePhase pPhase)
    {
        phaseCurrStep.put(pPhase, 0);
    }
    
    /**
     * 
     * @param pPhase
     * @param pNewMaxStepsNumber
     */
    public void resetPhaseCounter(UpgradePhase pPhase, Integer pNewMaxStepsNumber)
    {
        phaseMaxStepsNumber.put(pPhase, pNewMaxStepsNumber);
        this.resetPhaseCounter(pPhase);
    }

    /**
     * 
     * @param pPhase
     * @return
     */
    public Integer getMaxStepsNumberPerPhase(UpgradePhase pPhase)
    {
        return phaseMaxStepsNumber.get(pPhase);
    }
    
    /**
     * 
     * @return
     */
    public int getTotalStepsNumber()
    {
        int total = 0;
        for (UpgradePhase step : phaseMaxStepsNumber.keySet())
        {
            total += phaseMaxStepsNumber.get(step);
        }
        return total;
    }
    
    /**
     * 
     * @return
     */
    public int getCurrentStep()
    {
        int total = 0;
        for (UpgradePhase step : phaseCurrStep.keySet())
        {
            total += phaseCurrStep.get(step);
        }
        return total;
    }
    
    /**
     * 
     * @param pListener
     */
    public void setListener(UpgradeProgressListener pListener)
    {
        upgradeListener = pListener;
    }

    /**
     * 
     * @param pPhase
     * @param pOperationName
     * @param pIncrement
     */
    public void update(UpgradePhase pPhase, String pOperationName, int pIncrement)
    {
        currentOperation = pOperationName;
        update(pPhase, pIncrement);
    }
    
    
    /**
     * increment the current step of the phase progress
     * @param pPhase
     * @param pIncrement
     */
    public void update(UpgradePhase pPhase, int pIncrement)
    {
        Integer maximumSteps = phaseMaxStepsNumber.get(pPhase); 
        if (maximumSteps != null)
        {
            Integer currStep = phaseCurrStep.get(pPhase);
            // Throws a NullPointerException if the phase has a maximum but was never reset,
            // because its current step is still null.
            currStep =  currStep = currStep + pIncrement ;
            
            // Clamps only at the top; a negative increment can take the step below zero.
            if (currStep > maximumSteps)
            {
                currStep = maximumSteps;
            }
            
            phaseCurrStep.put(pPhase, currStep);
        
            if ( upgradeListener != null)
            {
                // The listener is only called for phases that have a maximum set.
                upgradeListener.updateProgress(getCurrentStep(), getTotalStepsNumber(), getCompletePercent(), currentOperation);
            }
        }
        else
        {
            logcat.warn("Attempt to update non-existing progress counter " + pPhase + " ignored.");
        }
    }
    
    /**
     * return the total weight of all phases 
     * @return
     */
    private Integer getTotalWeight()
    {
        int total = 0;
        for (UpgradePhase step : phaseMaxStepsNumber.keySet())
        {
            // Only phases that have a maximum count, so the weights are scaled to the phases in
            // use.
            total += phaseWeight.get(step); // get the phase weight to count the total amount.
        }
        return total;
    }
    
    
    /**
     * calculate the total completion percent
     * @return
     */
    private int getCompletePercent()
    {
        int totalPercent = 0;
        
        for (UpgradePhase step : phaseMaxStepsNumber.keySet())
        {
            // Integer division truncates at each step, so the sum can fall short of 100; for
            // example PQI_INSTALL at 1 of 3 alone gives 100*1*25/3/25 = 33. A phase with a maximum
            // of 0 throws ArithmeticException.
            totalPercent +=  100 * phaseCurrStep.get(step) * phaseWeight.get(step) / phaseMaxStepsNumber.get(step) / getTotalWeight() ;
        }
        return totalPercent;
    }
}
