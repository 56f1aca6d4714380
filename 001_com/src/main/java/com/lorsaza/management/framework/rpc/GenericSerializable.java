/*
 * Objects that write themselves into a caller's byte array from an offset, returning an int.
 */
package com.lorsaza.management.framework.rpc;

public interface GenericSerializable
{
    public int writeObject(byte[] buff, int offset) throws IllegalArgumentException;
}
