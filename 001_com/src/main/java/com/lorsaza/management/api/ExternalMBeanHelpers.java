/*
 * Static pass-throughs to GenUtilities that turn an object array into bytes and back; neither
 * method adds logic, so format and failures come from GenUtilities.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.common.GenUtilities;

import java.io.IOException;

public final class ExternalMBeanHelpers
{
    // deserializes an array of objects from its byte form
    public static Object[] createObjects( byte [] bytes )
        throws IOException, ClassNotFoundException
    {
        return GenUtilities.createObjects( bytes );
    }

    /**
     * Inverse of createObjects; its bytes are meant to feed back into it.
     */
    public static byte [] getObjectsBytes( Object[] objects ) throws IOException
    {
        return GenUtilities.getObjectsBytes( objects );
    }
}
