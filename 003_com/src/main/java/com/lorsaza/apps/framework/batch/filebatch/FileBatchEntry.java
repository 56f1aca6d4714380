/*
 * The serialized form of one batched call: a type code, byte indexes into the encoder's name
 * tables, the attribute-name indexes and the call's parameters, written and read field by field
 * through Externalizable.
 */
package com.lorsaza.apps.framework.batch.filebatch;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/***
 * FileBatchEntry retains state for execution of a single
 * method on a single object in the contect of FileBatch
 */
public class FileBatchEntry implements Externalizable
{
	public static byte UNASSIGNED_INDEX = -1;
	public static Object UNASSIGNED_ARGUMENTS = null;

	byte descriptorType ;
	byte objectNameIndex;
	byte operationNameIndex;
	byte signatureIndex;
	byte[] attributeNameIndexes = new byte[0]; // zero length for convinient normal-use
	Object parameters;

	/**
	 * Externalizable needs a public no-argument constructor to create the entry before
	 * readExternal fills it in.
	 */
	public FileBatchEntry()
	{
	}

	public FileBatchEntry(byte descriptorType, byte objectNameIndex, byte operationNameIndex, byte signatureIndex, Object parameters)
	{
		this();
		this.descriptorType = descriptorType;
		this.objectNameIndex = objectNameIndex;
		this.operationNameIndex = operationNameIndex;
		this.signatureIndex = signatureIndex;
		this.parameters = parameters;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		descriptorType = in.readByte();
		objectNameIndex = in.readByte();
		operationNameIndex = in.readByte();
		signatureIndex = in.readByte();
		// The length prefix is a single byte. readExternal must read the fields in exactly the
		// order writeExternal writes them.
		int attributeNameIndexesLength = in.readByte();
		attributeNameIndexes = new byte[attributeNameIndexesLength];
		in.read(attributeNameIndexes);
		parameters = in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException 
	{
		out.writeByte(descriptorType);
		out.writeByte(objectNameIndex);
		out.writeByte(operationNameIndex);
		out.writeByte(signatureIndex);
		out.writeByte((byte)attributeNameIndexes.length);
		out.write(attributeNameIndexes);
		out.writeObject(parameters);
	}

}
