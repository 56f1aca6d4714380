/*
 * Implementors save their state to an ObjectOutputStream and restore it from an ObjectInputStream.
 * readState may also reject stored data with IncompatibleFormatException.
 */
package com.lorsaza.management.framework.jdmk;

import com.lorsaza.management.common.IncompatibleFormatException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public interface ReadWriteState
{
	public void readState(ObjectInputStream objInputStream) throws IOException, OptionalDataException, ClassNotFoundException, IncompatibleFormatException;
	public void writeState(ObjectOutputStream objOutputStream) throws IOException;

}
