/*
 * Declares scheduled changes to named tuneables: attaching dated execution descriptors, applying
 * current values, removing descriptors, and reading or setting the internal apply interval and
 * first week day. Descriptors are built locally through newDatedTuneableChangeDescriptor, filled
 * with values over time spans, then passed to the set methods.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;

public interface DatedTuneableChangerApi
{
    /**
     * Builds a timed sequence of values by adding spans in seconds, minutes, hours or days, or the
     * rest of the week; reset clears it and isWeekFull reports whether the week is covered.
     */
    interface DatedTuneableChangeDescriptor
    {
        void addSeconds( int seconds , Object value );
        void addMinutes( int minutes , Object value );
        void addHours( int hours , Object value );
        void addDays( int days , Object value );
        void addRestOfTheWeek( Object value );
        boolean isWeekFull();
        void reset();
   }

   Object setDatedExecutionDescriptors( String [] tuneableNames , DatedTuneableChangeDescriptor [] descriptors ) throws WrapperException;
   Object setDatedExecutionDescriptor( String tuneableName , DatedTuneableChangeDescriptor descr ) throws WrapperException;

   Object applyCurrentValues( String [] tuneableNames ) throws WrapperException;
   Object applyCurrentValue( String tuneableName ) throws WrapperException;

   Object removeDatedExecutionDescriptors( String [] tuneableNames ) throws WrapperException;
   Object removeDatedExecutionDescriptor( String tuneableName ) throws WrapperException;
   Object removeAllDatedExecutionDescriptors() throws WrapperException;

   /**
    * Unlike the other methods this one declares no WrapperException, so a descriptor can be made
    * without a remote call.
    */
   DatedTuneableChangeDescriptor newDatedTuneableChangeDescriptor();

   Object getInternalApplyInterval() throws WrapperException;
   Object setInternalApplyInterval( int seconds ) throws WrapperException;

   Object getTuneableNames() throws WrapperException;

   Object getFirstWeekDay() throws WrapperException;
   Object setFirstWeekDay( int dayOfWeek ) throws WrapperException;

   Object flushToDefaults() throws WrapperException;
}
