package com.lorsaza.management.framework.client.filebatch;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * FileBatchEntry Is an internal data holding class that is partially 
 * responsible for keeping the commands issued to the batch 
 * in an AdHoc binary format.
 * 
 *
 */
public class FileBatchEntry implements Externalizable{
	private static final long serialVersionUID = 4974838532600790974L;

	/**
	  * A flag to define unassigned indexes
	  */
	 public static byte UNASSIGNED_INDEX = -1;
	 
	 /**
	  * A Flag or signaling that no parameters were 
	  * sent with the invocation descriptor
	  */
	 public static Object UNASSIGNED_ARGUMENTS = null;
	 
	 /**
	  * The type of the entry (operation or get attribute etc) 
	  * See InvocationDescriptor for values
	  */
	 byte descriptorType;
	 
	 /**
	  * An index to a collection in the encoder
	  * that maps between the index number and its value
	  */
	 byte objectNameIndex;
	 
	 /**
	  * An index to a collection in the encoder
	  * that maps between the index number and its value
	  */
	 byte operationNameIndex;	 
	 
	 /**
	  * An index to a collection in the encoder
	  * that maps between the index number and its value
	  */
	 byte signatureIndex;
	 
	 /**
	  * A list of attribute indexes (for get and set attributes), used 
	  * so that the attribute mapping to is separate to that of
	  * operations.
	  */
	 byte[] attributeNameIndexes = new byte[0];

	 
	 /**
	  * Various parameters related to the operation this class holds 
	  * such as the Object[] for invocations or the Attributes
	  * for setAttribute
	  */
	 Object parameters;
	 
	 /**
	  * A public default constructor for externalization
	  */
	 public FileBatchEntry(){
	 	
	 }

	 /**
	  * An overloaded constructor that sets all the relevent the data members
	  * @param descriptorType
	  * @param objectNameIndex
	  * @param operationNameIndex
	  * @param signatureIndex
	  * @param parameters
	  */
	 public FileBatchEntry(byte descriptorType, byte objectNameIndex, byte operationNameIndex, byte signatureIndex, Object parameters){
	 	this();
	 	 this.descriptorType = descriptorType;
	 	 this.objectNameIndex = objectNameIndex;
	 	 this.operationNameIndex = operationNameIndex;
	 	 this.signatureIndex = signatureIndex;
	 	 this.parameters = parameters;	 		 	 
	 }

	 /**
	  * A custom read object method for externalization
	  */
	 public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException{
		// Fields are read in exactly the order writeExternal writes them: four single bytes, the
		// index count, the index bytes, then parameters.
		descriptorType = in.readByte();
	 	objectNameIndex = in.readByte();
	 	operationNameIndex = in.readByte();
	 	signatureIndex = in.readByte();
	 	// The count is a signed byte, so only lengths 0..127 round-trip. For example, 130 indexes
	 	// are written as -126, and allocating the array here then fails.
	 	int attributeIndexesSize = in.readByte();
	 	attributeNameIndexes = new byte[attributeIndexesSize];
	 	in.readFully(attributeNameIndexes);
	 	parameters = in.readObject();
	 }

	 /**
	  * A custom write object method for externalization
	  */
	 public void writeExternal(ObjectOutput out) throws IOException{
	 	// For entries other than invoke, the encoder leaves operationNameIndex and signatureIndex
	 	// at 0, and the decoder ignores them.
	 	out.writeByte(descriptorType);
	 	out.writeByte(objectNameIndex);
	 	out.writeByte(operationNameIndex);
	 	out.writeByte(signatureIndex);
	 	byte attributeNamesLength = (byte)attributeNameIndexes.length;
	 	out.writeByte(attributeNamesLength); 	
	 	out.write(attributeNameIndexes);
	 	// parameters may be null; writeObject records the null and readObject returns it as null.
	 	out.writeObject(parameters);
	 }
	 
}
