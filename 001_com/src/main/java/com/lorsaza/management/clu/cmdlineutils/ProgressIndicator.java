package com.lorsaza.management.clu.cmdlineutils;

/**
 Implemented by classes that know their progress
*/
public interface ProgressIndicator
{
    /**
     Returns the progress of the object
     @return percentage complete in a scale of 0 to 1 where 1 means that operation is completes.
    */
    public double getProgress();
}
