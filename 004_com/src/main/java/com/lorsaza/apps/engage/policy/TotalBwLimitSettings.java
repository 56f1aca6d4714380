/*
 * Stores a total wire bandwidth limit for each of 32 ports as TimeBasedValue objects and writes
 * them as port_N_total_bandwidth tags, where N is the index plus one. fromStream reads the
 * formatter's pqb format number to decide how many ports the stream holds, turns older percentage
 * values into absolute ones through updateBw, and sets every port it did not read to "-1".
 * toStream always writes all 32 ports, so a file read with only 2 or 4 ports is written back with
 * 32. legacyPercentage is filled only during that conversion.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.TimeBasedValue;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * The -1 value marks a port whose limit is disabled, both in stored values and in input converted
 * by updateBw.
 */
class TotalBwLimitSettings implements Cloneable, Serializable, Formattable {

    protected static final int MAX_NUM_OF_PORTS = 32;

    private TimeBasedValue[] portTotalWireBWLimit = new TimeBasedValue [MAX_NUM_OF_PORTS];
    private double[] legacyPercentage = new double[MAX_NUM_OF_PORTS];


    protected TotalBwLimitSettings(float[] portTotalBW) {
        for(int portIdx=0; portIdx < MAX_NUM_OF_PORTS; portIdx++) {
            // Needs portTotalBW to hold at least 32 entries; each float becomes its string form,
            // e.g. 500.0f gives "500.0".
            portTotalWireBWLimit[portIdx] = new TimeBasedValue(portTotalBW[portIdx]+"");
        }
    }

    public TotalBwLimitSettings(TimeBasedValue[] portBw) {
        for(int portIdx=0; portIdx < MAX_NUM_OF_PORTS; portIdx++) {
            portTotalWireBWLimit[portIdx] = new TimeBasedValue(portBw[portIdx]);
        }
    }

    /**
     * Makes a new TimeBasedValue for every port; legacyPercentage is not passed on, so the clone's
     * array starts as all zeros.
     */
    public Object clone(){
        TimeBasedValue[] portBw = new TimeBasedValue [portTotalWireBWLimit.length];
        for(int portIdx=0; portIdx < portBw.length; portIdx++){
            portBw[portIdx] = new TimeBasedValue(portTotalWireBWLimit[portIdx]);
        }
        return new TotalBwLimitSettings(portBw);
    }

    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
        f.readChildSeparator(in);

        // Total b/w limits
        String str;
        // Assumes the formatter is an XMLFormatter; any other Formatter causes a
        // ClassCastException here.
        float pqbFormat = ((XMLFormatter)f).getPqbFormat();
        int maxPortIdx;
        // A format of 0 means only ports 1 and 2 are in the stream, below 355000 ports 1 to 4, and
        // otherwise all 32; e.g. 350000 reads 4 ports.
        if(pqbFormat == 0.0F) {
            maxPortIdx = 2;
        }
        else if(pqbFormat < 355000.0F) {
            maxPortIdx = 4;
        }
        else {
            maxPortIdx = MAX_NUM_OF_PORTS;
        }

        for(int portIdx = 0; portIdx < maxPortIdx; portIdx++) {
            str = BasicObject.parseStringValue(in, f, "port_" +
                                               portIndexToId(portIdx) +
                                               "_total_bandwidth");

            // Formats below 350217 stored percentages, so these values are converted to absolute
            // bandwidth before storing.
            if(pqbFormat < 350217.0F) {
                str = updateBw(portIdx,str);
            }

            portTotalWireBWLimit[portIdx] = new TimeBasedValue(str);
        }

        // Disable b/w limits for non-existing ports
        for(int portIdx = maxPortIdx; portIdx < MAX_NUM_OF_PORTS; portIdx++) {
            // Ports absent from the stream are set to "-1" rather than keeping any earlier value.
            portTotalWireBWLimit[portIdx] = new TimeBasedValue("-1");
        }
    }

    private String updateBw(int portIdx, String str){
        long deviceBw = SePlatformData.getRefferenceDeviceBw();

        // Throws NumberFormatException if the stored text is not a number; the raw percentage is
        // kept for getLegacyPercentage.
        double dVal = Double.parseDouble(str);
        legacyPercentage[portIdx] = dVal;
        // The cast drops any fraction, so 37.9 becomes 37.
        long newVal = (long)dVal;

        if(newVal == 100) {//'Disabled' was legacy value
            newVal = -1;
        }
        else {
            // The device bandwidth is divided by 100 first in integer arithmetic; with deviceBw
            // 1000000 and a value of 40, this gives 40 * 10000 = 400000.
            newVal = newVal * (deviceBw/100);
        }

        return Long.toString(newVal);
    }


    public float getPortTotalWireBWLimitValue(int portId){
        return getPortTotalWireBWLimit(portId);
    }

    public void setPortTotalWireBWLimitValue(int portId, float newBwValue){
        // The float is truncated to long before range checking, so 12.7 is stored as 12.
        setPortTotalWireBWLimitValue(portId, (long)newBwValue);
    }

    public void setPortTotalWireBWLimitValue(int portId, long newBwValue){
        // Accepts -1 or any value from 0 to 10000000; e.g. -5 or 10000001 throws
        // IllegalArgumentException.
        if((newBwValue != -1) && ((newBwValue < 0) || (newBwValue > 10000000))){
            throw new IllegalArgumentException("value should be between 0 and 10000000");
        }
        portTotalWireBWLimit[portId] = new TimeBasedValue(newBwValue+"");
    }

    /** Write the data describing this object to the given PrintStream,
     *  which has already been initialized for output to XML. Other
     *  Engage objects should be treated as children (or attributes)
     *  nested within this top-level element.
     */
    public void toStream(PrintStream out, Formatter f) {
        String tagName;

        f.writeChildSeparator(out);

        // Total b/w limits
        for(int portIdx = 0; portIdx < portTotalWireBWLimit.length; portIdx++) {
            // Index 0 is written as port_1_total_bandwidth, matching the tag names fromStream
            // reads.
            tagName = "port_" + portIndexToId(portIdx) + "_total_bandwidth";

            BasicObject.formatValue(out, portTotalWireBWLimit[portIdx].toString(), tagName);
        }
    }

    private float getPortTotalWireBWLimit(int portId){
        // Returns only the default value of the port's TimeBasedValue, not any time-based parts.
        return portTotalWireBWLimit[portId].getDefaultValue();
    }

    private int portIndexToId(int portIndex){
        return portIndex+1;
    }

    public void setPortTotalWireTimeBasedBWLimitValue(int portIndex, TimeBasedValue bw) {
        // Stores a new TimeBasedValue made from bw instead of the object passed in.
        portTotalWireBWLimit[portIndex] = new TimeBasedValue(bw);
    }

    public TimeBasedValue getPortTotalWireTimeBasedBWLimitValue(int portIndex) {
        // Returns the stored object itself, unlike the setter, which stores a new one.
        return portTotalWireBWLimit[portIndex];
    }

    public void resetTotalBwLimitSettings(float value){
        for(int portIdx=0; portIdx < MAX_NUM_OF_PORTS; portIdx++) {
            // Every one of the 32 ports gets the same value, including -1 if that is passed.
            portTotalWireBWLimit[portIdx] = new TimeBasedValue(value+"");
        }
    }

    public double getLegacyPercentage(int portId){
        // Is zero for ports that updateBw did not convert during the last fromStream.
        return legacyPercentage[portId];
    }


}
