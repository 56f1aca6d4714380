package com.lorsaza.management.framework.client.filebatch;

import com.lorsaza.management.common.InvocationDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

	/**
	 * A concrete implementation of the FileEncoder class
	 * that is used to marshall a Batch Object into a list of data objects
	 * that are written to a file.
	 * 
	 *
	 */
public class FileBatchEncoder extends FileEncoder {
		 
		 /**
		  * Mapping for the object names in the Batch
		  */
		 private Vector objectNameVector = new Vector();
		 
		 /**
		  * Mapping for the operation names in the batch
		  */
		 private Vector operationNameVector = new Vector();
		 
		 /**
		  * Mapping for the signatures used in the batch
		  */
		 private Vector signaturVector = new Vector();
		 
		 /**
		  * Mapping for the attribute names in the batch
		  */
		 private Vector attributesNamesVector = new Vector();
		 
		 /**
		  * Constructor that used the constructor of the base class 
		  * @param batchEncoderFile
		  * @throws IOException
		  */
		 public FileBatchEncoder(File batchEncoderFile) throws IOException{
		 		super(batchEncoderFile);
		 }
		 
		 /**
		  * A method add an Invocation descriptor to the batch 
		  * by converting the descriptor to the internal data format
		  * and adding it to the encoder
		  * @param descriptor holding the command to be persisted
		  * @throws IOException
		  */
		 public void addInvocationDescriptor(InvocationDescriptor descriptor)throws IOException{
		 	// Conversion may throw before anything reaches the file. A name added to a map just
		 	// before a size check throws stays in that map.
		 	super.addObject(convertDescriptorToFileBatchEntry(descriptor));
		 }
		 
		 /* (non-Javadoc)
		 * @see com.lorsaza.management.framework.client.filebatch.FileEncoder#reset()
		 */
		@Override
		public void reset() throws IOException{
		 	//clear the vectors
		 	super.reset();
		 	// If reset is reached from the FileEncoder constructor, this class's field
		 	// initializers have not run yet, so the vectors are still null. After reset, indexes
		 	// for new entries start again at 0.
		 	if(objectNameVector != null){
		 		objectNameVector.removeAllElements();
		 	} 
		 	if(operationNameVector != null){
		 		operationNameVector.removeAllElements();
		 	}
		 	if(signaturVector != null){
		 		signaturVector.removeAllElements();
		 	}
		 	if(attributesNamesVector != null){
		 		attributesNamesVector.removeAllElements();
		 	}
		 	
		 }
		 
		 /**
		  * A hook method that is invoked by the base class to allow adding additional data
		  * upon finalization only for this encoder
		  * @param stream the stream to which the data is written
		  * @throws IOException
		  */
		 @Override
		 protected void doExtraFinalizationWrite(ObjectOutputStream stream)throws IOException{
		 	// The maps are written once, at finalization, so they cover every entry added since
		 	// the last reset. FileBatchDecoder.doExtraInitializationRead reads them back in this
		 	// same order.
		 	stream.writeObject(objectNameVector);
		 	stream.writeObject(operationNameVector);
		 	stream.writeObject(signaturVector);
		 	stream.writeObject(attributesNamesVector);
		 }
		 
		 /*
		  * Converts an InvocationDescriptor to the data that persistable by the data of this encoder class,
		  * dispatching on the descriptor type code (see FileBatchEntry)
		  */
		 private FileBatchEntry convertDescriptorToFileBatchEntry(InvocationDescriptor descriptor){
		 	// The codes here and in FileBatchDecoder must stay in step. An unknown code throws
		 	// before any map is touched.
		 	int descriptorType = descriptor.getType();
		 	if(descriptorType == 0){
		 		return(convertInvokeDescriptorToFileBatchEntry(descriptor));
		 	} 
		 	else if(descriptorType == 5){
				return(convertBatchDescriptorToFileBatchEntry(descriptor));
		 	}
		 	else if(descriptorType == 3){
				return(convertGetAttributesDescriptorToFileBatchEntry(descriptor));
		 	}
		 	else if(descriptorType == 1){
				return(convertGetAttributeDescriptorToFileBatchEntry(descriptor));
		 	}
		 	else if (descriptorType == 4){
		 		return(convertSetAttributesDescriptorToFileBatchEntry(descriptor));
		 	}
		 	else if(descriptorType == 2){
		 		return(convertSetAttributeDescriptorToFileBatchEntry(descriptor));
		 	}
		 	else{
		 		throw(new RuntimeException("Illegal invocation descriptor"));
		 	}
		 }
		
		 private FileBatchEntry convertInvokeDescriptorToFileBatchEntry(InvocationDescriptor descriptor){
		 	ArrayWrapper arrayWrap = new ArrayWrapper(descriptor.getSignature());
		 	// indexOf gives -1 for a missing element, and the byte cast keeps it -1. Lookups use
		 	// equals, so each distinct object name, operation name or signature is stored once.
		 	byte objectNameIndex = (byte)objectNameVector.indexOf(descriptor.getObjectName());
		 	byte invocationNameIndex = (byte)operationNameVector.indexOf(descriptor.getOperationName());
		 	// The lookup relies on the wrapper's equals, so whether an equal signature is reused
		 	// depends on how ArrayWrapper compares arrays.
		 	byte signatureIndex = (byte)signaturVector.indexOf(arrayWrap);
		 	
		 	if(objectNameIndex == -1){
		 		objectNameVector.addElement(descriptor.getObjectName());
		 		objectNameIndex = (byte)(objectNameVector.size() - 1);
		 	}
		 	
		 	if(invocationNameIndex == -1){
		 		operationNameVector.addElement(descriptor.getOperationName());
		 		invocationNameIndex = (byte)(operationNameVector.size() -1);
		 	}
		 	if(signatureIndex == -1){
		 		signaturVector.addElement(arrayWrap);
		 		signatureIndex = (byte)(signaturVector.size() - 1);
		 	}
		 	//check sizes
		 	checkVectorSize(signaturVector);
		 	checkVectorSize(operationNameVector);
		 	checkVectorSize(objectNameVector);
		 	
		 	FileBatchEntry fileBatchEntry = new FileBatchEntry();
		 	fileBatchEntry.descriptorType = (byte)descriptor.getType();
		 	fileBatchEntry.objectNameIndex = objectNameIndex;
		 	fileBatchEntry.operationNameIndex = invocationNameIndex;
		 	fileBatchEntry.signatureIndex = signatureIndex;
		 	// Invocation parameters are stored as they are, not through a map.
		 	fileBatchEntry.parameters = descriptor.getParams();
		 	
		 	return(fileBatchEntry);
		}
		 
		 private FileBatchEntry convertGetAttributesDescriptorToFileBatchEntry(InvocationDescriptor descriptor){
		 	FileBatchEntry fileBatchEntry  = new FileBatchEntry();
		 	byte objectNameIndex = (byte)objectNameVector.indexOf(descriptor.getObjectName());
		 	if(objectNameIndex == -1){
		 		objectNameVector.addElement(descriptor.getObjectName());
		 		objectNameIndex = (byte)(objectNameVector.size() -1);
		 	}
		 	fileBatchEntry.objectNameIndex = objectNameIndex;
		 	fileBatchEntry.descriptorType = (byte)descriptor.getType();
		 	String[] atributeNames = descriptor.getAttributeNames();
		 	// FileBatchEntry writes this array's length as a single byte.
		 	fileBatchEntry.attributeNameIndexes = new byte[atributeNames.length];
		 	for (int i = 0; i < atributeNames.length; i++) {
				byte attributeIndex = (byte)attributesNamesVector.indexOf(atributeNames[i]);
				if(attributeIndex == -1){
					attributesNamesVector.addElement(atributeNames[i]);
					attributeIndex = (byte)(attributesNamesVector.size() - 1);
				}
				fileBatchEntry.attributeNameIndexes[i] = attributeIndex;
			}
		 	checkVectorSize(attributesNamesVector);
		 	checkVectorSize(objectNameVector);
		 	return(fileBatchEntry);
		 	
		 }
		 
		 private FileBatchEntry convertGetAttributeDescriptorToFileBatchEntry(InvocationDescriptor descriptor){
		 	FileBatchEntry fileBatchEntry  = new FileBatchEntry();
		 	byte objectNameIndex = (byte)objectNameVector.indexOf(descriptor.getObjectName());
		 	if(objectNameIndex == -1){
		 		objectNameVector.addElement(descriptor.getObjectName());
		 		objectNameIndex = (byte)(objectNameVector.size() -1);
		 	}
		 	fileBatchEntry.objectNameIndex = objectNameIndex;
		 	fileBatchEntry.descriptorType = (byte)descriptor.getType();
		 	String atributeName = descriptor.getAttributeName();
		 	// The decoder reads exactly this one index, at position 0.
		 	fileBatchEntry.attributeNameIndexes = new byte[1];

				byte attributeIndex = (byte)attributesNamesVector.indexOf(atributeName);
				if(attributeIndex == -1){
					attributesNamesVector.addElement(atributeName);
					attributeIndex = (byte)(attributesNamesVector.size() - 1);
				}
				fileBatchEntry.attributeNameIndexes[0] = attributeIndex;
		 	checkVectorSize(attributesNamesVector);
		 	checkVectorSize(objectNameVector);
		 	return(fileBatchEntry);
		 	
		 }
		 
		 private FileBatchEntry convertSetAttributeDescriptorToFileBatchEntry(InvocationDescriptor descriptor){
		 	FileBatchEntry fileBatchEntry  = new FileBatchEntry();
		 	byte objectNameIndex = (byte)objectNameVector.indexOf(descriptor.getObjectName());
		 	if(objectNameIndex == -1){
		 		objectNameVector.addElement(descriptor.getObjectName());
		 		objectNameIndex = (byte)(objectNameVector.size() -1);
		 	}
		 	fileBatchEntry.descriptorType = (byte)descriptor.getType();
		 	fileBatchEntry.objectNameIndex = objectNameIndex;
		 	// The Attribute is stored whole, so setAttribute never adds to the attribute name map.
		 	fileBatchEntry.parameters = descriptor.getAttribute();		 	
		 	checkVectorSize(objectNameVector);
		 	return(fileBatchEntry);
		 	
		 }
		 
		 private FileBatchEntry convertSetAttributesDescriptorToFileBatchEntry(InvocationDescriptor descriptor){
		 	FileBatchEntry fileBatchEntry  = new FileBatchEntry();
		 	byte objectNameIndex = (byte)objectNameVector.indexOf(descriptor.getObjectName());
		 	if(objectNameIndex == -1){
		 		objectNameVector.addElement(descriptor.getObjectName());
		 		objectNameIndex = (byte)(objectNameVector.size() -1);
		 	}
		 	fileBatchEntry.descriptorType = (byte)descriptor.getType();
		 	fileBatchEntry.objectNameIndex = objectNameIndex;
		 	fileBatchEntry.parameters = descriptor.getAttributes();		 	
		 	checkVectorSize(objectNameVector);
		 	return(fileBatchEntry);
		 	
		 }
		 
		 private FileBatchEntry convertBatchDescriptorToFileBatchEntry(InvocationDescriptor descriptor){
		 	FileBatchEntry fileBatchEntry= new FileBatchEntry();
		 	fileBatchEntry.descriptorType = (byte)descriptor.getType();
		 	fileBatchEntry.descriptorType = (byte)descriptor.getType();
		 	// A nested batch is stored whole with its maximum size and uses none of the maps. The
		 	// decoder expects this two-element order.
		 	fileBatchEntry.parameters = new Object[]{descriptor.getBatch(), new Integer(descriptor.getBatchMaxSize())};
		 	return(fileBatchEntry);
		 }
		 
		 private void checkVectorSize(Vector v){
		 	if(v.size() >= 127){
		 		throw(new RuntimeException("Map in FileBatchEncoder exceeded  maximum size (127)"));
		 	}
		 }
}
