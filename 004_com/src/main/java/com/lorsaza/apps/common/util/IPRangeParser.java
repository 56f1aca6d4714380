package com.lorsaza.apps.common.util;

import com.lorsaza.management.common.IpAddress;
import com.lorsaza.management.common.IpRange;

public class IPRangeParser
{
    public static IpRange parseValue(String val) throws NumberFormatException,
            IllegalArgumentException
    {
        long baseIpAddress = 0;
        byte numOfSignificantBits = 32;
        int slashIndex = val.indexOf('/');
        if (slashIndex < 0)
        {
            baseIpAddress = IpAddress.parseIp(val);
        }
        else
        {
            String baseIpVal = val.substring(0, slashIndex);
            baseIpAddress = IpAddress.parseIp(baseIpVal);
            String SigBitsVal = val.substring(slashIndex + 1, val.length());
            // The text after the slash must parse as a byte, so "/16" gives 16, while "/200"
            // throws NumberFormatException.
            numOfSignificantBits = Byte.parseByte(SigBitsVal);
        }
        return IpRange.createFromSignificantBits(baseIpAddress, numOfSignificantBits);
    }

    private IPRangeParser()
    {
        // not meant to be constructed
    }
}
