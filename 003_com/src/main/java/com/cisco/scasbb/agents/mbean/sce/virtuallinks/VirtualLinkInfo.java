package com.cisco.scasbb.agents.mbean.sce.virtuallinks;

import com.lorsaza.management.common.ArrayUtilities;

import org.apache.log4j.Category;

/**
 * Holds a virtual link's index, name and its channels.
 */

public class VirtualLinkInfo {
    private static Category logcat = Category.getInstance(VirtualLinkInfo.class);
    public static final int DEFAULT_NULL_DYNAMIC_AGC_INT = -1;

    //offset of the dynamic agc index in offset2AgcIndexes
    public static final int INDEX_GC_OFFSET = 0;

    private int vlIndex;
    private String vlName;
    private int[] channelIndexes = new int[0];
    private String[] channelNames =  new String[0];
    private int[] channelAgcIndexes = new int[0];
    private int[] offset2AgcIndexes = new int[0];

    /**
     * ctor
     * @param index
     * @param name
     */
    public VirtualLinkInfo(int index, String name)
    {
        setVLIndexAndName(index, name);
    }

    /**
     * check if vlindex and name are identical
     * @param _index
     * @param _name
     * @return
     */
    public boolean isVirtualLinkEqual(int _index, String _name)
    {
        // A null stored name throws NullPointerException here, while a null argument only compares
        // unequal.
        if (vlIndex == _index && vlName.equals(_name))
        {
            return true;
        }

        return false;
    }

    /**
     *
     * @param channelIndex
     * @param channelName
     * @param parentIndex
     * @return
     */
    public boolean isVirtualChannelEqual(int channelIndex, String channelName, int parentIndex)
    {
        // The channel lookup is done before the parent check, but isChannelExist guards
        // getChannelName, so it cannot throw.
        if (isChannelExist(channelIndex) && getChannelName(channelIndex).equals(channelName) && vlIndex == parentIndex)
            return true;

        return false;
    }

    /**
     * set vlIndex and name
     * @param index
     * @param name
     */
    private void setVLIndexAndName(int index, String name)
    {
        this.vlIndex = index;
        this.vlName = name;
    }

    /**
     * get vl name
     * @return
     */
    public String getVLName() {return vlName;}

    /**
     * get vl index
     * @return
     */
    public int getVLIndex() {return vlIndex;}

    /**
     * remove a given channel index
     * @param channelIndex
     */
    protected void removeChannel(int channelIndex)
    {
        // Assumes the channel is present exactly once; if absent, the copy loop overflows the
        // shorter arrays, and on an empty link the new length is -1.
        int newLength = channelIndexes.length - 1;
        int[] newChannelIndexes = new int[newLength];
        String[] newChannelNames = new String[newLength];
        int[] newChannelAgcIndexes = new int[newLength];
        int newIdx = 0;
        // All three parallel arrays are shrunk together, so the same position keeps describing the
        // same channel.
        for (int idx = 0; idx < channelIndexes.length; idx++)
        {//copy all values but for the given removed channel index
            Integer channelIdx = new Integer(channelIndexes[idx]);
            if (channelIdx.intValue() != channelIndex)
            {
                newChannelIndexes[newIdx] = channelIndexes[idx];
                newChannelNames[newIdx] = channelNames[idx];
                newChannelAgcIndexes[newIdx] = channelAgcIndexes[idx];
                newIdx++;
            }
        }

        channelIndexes = newChannelIndexes;
        channelNames = newChannelNames;
        channelAgcIndexes = newChannelAgcIndexes;
    }

    /**
     * add channel with given index, name and agcIndex
     * @param channelIndex
     * @param channelName
     * @param agcIndex
     */
    public void addChannel(int channelIndex, String channelName, int agcIndex)
    {
        final int idxSize = channelIndexes.length;
        final int newIdxSize = idxSize + 1;

        // Grows all three parallel arrays by one and appends at the end; duplicate channel indexes
        // are not rejected.
        channelIndexes = VLUtilities.copyOf(channelIndexes, newIdxSize);
        channelNames = VLUtilities.copyOf(channelNames, newIdxSize);
        channelAgcIndexes = VLUtilities.copyOf(channelAgcIndexes, newIdxSize);

        channelIndexes[idxSize] = channelIndex;
        channelNames[idxSize] = channelName;
        channelAgcIndexes[idxSize] = agcIndex;
    }

    /**
     * get vl channel names
     * @return
     */
    public String[] getChannelNames()
    {
        // The internal arrays are returned directly, so a caller's changes alter this object.
        return channelNames;
    }

    /**
     * get vl channel indexes
     * @return
     */
    public int[] getChannelIndexs()
    {
        return channelIndexes;
    }

    /**
     * get vl channel agc indexes
     * @return
     */
    public int[] getChannelAgcIndexes()
    {
        return channelAgcIndexes;
    }

    /**
     * check if a given index exist in this Virtual Link
     * @param channelIndex
     * @return
     */
    private boolean isChannelExist(int channelIndex)
    {
        for (int idx = 0; idx < channelIndexes.length; idx++)
        {
            if (channelIndexes[idx] == channelIndex)
                return true;
        }
        return false;
    }

    /**
     * get the channel name of the given channel index, if not found IllegalArgumentException will
     * be thrown.
     * @param channelIndex
     * @return
     */
    public String getChannelName(int channelIndex)
    {
        for (int idx = 0; idx < channelIndexes.length; idx++)
        {
            if (channelIndexes[idx] == channelIndex)
                return channelNames[idx];
        }
        throw new IllegalArgumentException("channel index wasn't found: " + channelIndex +
                                            " " + toString());
    }

    /**
    * get the agc index of the given channel index, if not found IllegalArgumentException will
    * be thrown.
    * @param channelIndex
    * @return
    */
   public int getChannelAgcIndex(int channelIndex)
   {
       for (int idx = 0; idx < channelIndexes.length; idx++)
       {
           if (channelIndexes[idx] == channelIndex)
               return channelAgcIndexes[idx];
       }
       throw new IllegalArgumentException("channel index wasn't found: " + channelIndex +
                                           " " + toString());
   }

    /**
     * set offset 2 AgcIndexes
     * @param _offset2AgcIndexes
     */
    public void setOffset2AgcIndexes(int[] _offset2AgcIndexes)
    {
        // Stores the caller's array by reference. Until this is set, the array has length 0 and
        // the dynamic accessors throw ArrayIndexOutOfBoundsException.
        offset2AgcIndexes = _offset2AgcIndexes;
    }

    /**
     * get the Agc Index from the offset2AgcIndexes
     * @param offset the offset into offset2AgcIndexes
     * @return
     */
    public int getAgcIndexBasedOffset(int offset)
    {
        return offset2AgcIndexes[offset];
    }

    /**
     * get Dynamic Agc index
     * @return
     */
    public int getDynamicAgcIndex()
    {
        // The dynamic agc index lives in slot INDEX_GC_OFFSET of offset2AgcIndexes;
        // DEFAULT_NULL_DYNAMIC_AGC_INT, which is -1, is the sentinel used for it.
        return offset2AgcIndexes[INDEX_GC_OFFSET];
    }

    /**
     * set Dynamic Agc index
     * @param agcIndex
     */
    public void setDynamicAgcIndex(int agcIndex)
    {
        offset2AgcIndexes[INDEX_GC_OFFSET] = agcIndex;
    }

    /**
     * get offset2AgcIndexes.
     * @return
     */
    public int[] getOffset2AgcIndexes()
    {
        return offset2AgcIndexes;
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("Virtual Link Info to string:");
        sb.append(VLUtilities.LINE_SEPARATOR);
        sb.append("vlIndex=").append(vlIndex);
        sb.append(VLUtilities.LINE_SEPARATOR);
        sb.append("vlName=").append(vlName);
        sb.append(VLUtilities.LINE_SEPARATOR);
        sb.append("channelIndexes=").append(VLUtilities.intArrayToString(channelIndexes));
        sb.append(VLUtilities.LINE_SEPARATOR);
        sb.append("channelNames=").append(ArrayUtilities.stringArrayToString(channelNames, VLUtilities.COMMA_SEPARATOR));
        sb.append(VLUtilities.LINE_SEPARATOR);
        sb.append("channelAgcIndexes=").append(VLUtilities.intArrayToString(channelAgcIndexes));
        sb.append(VLUtilities.LINE_SEPARATOR);
        sb.append("offset2AgcIndexes=").append(VLUtilities.intArrayToString(offset2AgcIndexes));
        return sb.toString();
    }
}
