package com.lorsaza.management.framework.client.filebatch;

import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.InvocationDescriptorImpl;
import com.lorsaza.management.framework.client.Batch;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * A concrete file decoder for the file Batch
 *
 */
public class FileBatchDecoder extends FileDecoder {

/**
 * Mapping for the object names in the Batch
 */
	 private Vector objectNameVector;
	
	 /**
	  * Mapping for the operation names in the batch
	  */
	 private Vector operationNameVector;
	
	 /**
	  * Mapping for the signatures used in the batch
	  */
	 private Vector signaturVector;
	
	 /**
	  * Mapping for the attribute names in the batch
	  */
	 private Vector attributesNamesVector;
	 
	 /**
	  * A Constructor invoking the constructor of the base class
	  * @param batchFile
	  * @throws IOException
	  * @throws ClassNotFoundException
	  */
	 public FileBatchDecoder(File batchFile) throws IOException, ClassNotFoundException{
	 	super(batchFile); 
	 }
	 
	 /* (non-Javadoc)
	 * @see com.lorsaza.management.framework.client.filebatch.FileDecoder#close()
	 */
	@Override
	public void close() throws IOException{
	 	super.close();
	 }

	/*
	 * Creates a data entry holding class 
	 * (non-Javadoc)
	 * @see com.lorsaza.management.framework.client.filebatch.FileDecoder#getObject()
	 */
	@Override
	protected Object getObject(){
		 // The base class fills this instance from the file, so the cast in nextElement depends on
		 // this returning a FileBatchEntry.
		 return(new FileBatchEntry());	 	 
	 }
	 
	 /*
	  * (non-Javadoc)
	  * @see com.lorsaza.management.framework.client.filebatch.FileDecoder#nextElement()
	  * Converts the data holding object that was retrieved by the base class to 
	  * As InvocationDescriptor
	  */
	 @Override
	 public Object nextElement(){
	 	return( (Object)(convertFileBatchEntryToDescriptor((FileBatchEntry)super.nextElement())));
	 }
	

	 /**
	  * Called by the base class to allow retrieving the initial data only for
	  * this class i.e. its a Hook method
	  * @param stream
	  * @throws IOException
	  * @throws ClassNotFoundException
	  */
	 @Override
	 protected void doExtraInitializationRead(ObjectInputStream stream) throws IOException,ClassNotFoundException{
	 	/*
	 	 * By order
	 	 */
	 	objectNameVector = (Vector)stream.readObject();
	 	// Each readObject takes the next object in the stream, so these reads must stay in the
	 	// order the writer used; reordering them swaps the tables or fails on the casts.
	 	operationNameVector = (Vector)stream.readObject();
	 	signaturVector =(Vector)stream.readObject();
	 	attributesNamesVector = (Vector)stream.readObject();
		
	 }
	 
	 /*
	  * Given a FileBatchEntry the method returns an InvocationDescriptor,
	  * dispatching on the descriptor type code of the entry
	  */
	 private  InvocationDescriptor convertFileBatchEntryToDescriptor(FileBatchEntry fileBatchEntry){
	 	// Type codes: 0 invoke, 1 get attribute, 2 set attribute, 3 get attributes, 4 set
	 	// attributes, 5 batch.
	 	if(fileBatchEntry.descriptorType == 0){
	 		return(convertFileBatchEntryToInvokeDescriptor(fileBatchEntry));
	 	}
	 	else if(fileBatchEntry.descriptorType == 5){
			return(convertFileBatchEntryToBatchDescriptor(fileBatchEntry));
		}
	 	else if (fileBatchEntry.descriptorType == 3) {
	 		return(convertFileBatchEntryToGetAttributesDescriptor(fileBatchEntry));
	 	} else if(fileBatchEntry.descriptorType == 1){
	 		return(convertFileBatchEntryToGetAttributeDescriptor(fileBatchEntry));
		} 
	 	else if(fileBatchEntry.descriptorType == 4){
	 		return(convertFileBatchEntryToSetAttributesDescriptor(fileBatchEntry));
		}
	 	else if(fileBatchEntry.descriptorType == 2){
	 		return(convertFileBatchEntryToSetAttributeDescriptor(fileBatchEntry));
		}
	 	else{
	 		// Any other code stops decoding with an unchecked exception.
	 		throw(new RuntimeException("Illegal FileBatch Entry"));
	 	}
	 }
	 
	 /**
	  * Entry indexes are positions in the tables read at initialization; an index past a table's
	  * end throws ArrayIndexOutOfBoundsException.
	  */
	 private InvocationDescriptor convertFileBatchEntryToInvokeDescriptor(FileBatchEntry fileBatchEntry){
	 	//lookup information in the vectors
	 	ObjectName objName  = (ObjectName)objectNameVector.elementAt(fileBatchEntry.objectNameIndex);
	 	String operationName = (String)operationNameVector.elementAt(fileBatchEntry.operationNameIndex);
	 	// Signatures are stored wrapped in an ArrayWrapper whose array holds the String[].
	 	String []signatures = (String[])((ArrayWrapper)signaturVector.elementAt(fileBatchEntry.signatureIndex)).array;
	 	//create a descriptor
	 	return(new InvocationDescriptorImpl(objName,operationName,(Object[])fileBatchEntry.parameters,signatures));
	}
	 
	 private InvocationDescriptor convertFileBatchEntryToGetAttributesDescriptor(FileBatchEntry fileBatchEntry){
	 	ObjectName objName = (ObjectName)objectNameVector.elementAt(fileBatchEntry.objectNameIndex);
	 	// An empty index array yields a request for no attributes.
	 	String[] attributeNames = new String[fileBatchEntry.attributeNameIndexes.length];
	 	for (int i = 0; i < attributeNames.length; i++) {
			attributeNames[i] = (String)attributesNamesVector.elementAt(fileBatchEntry.attributeNameIndexes[i]);
			
		}
	 	return(new InvocationDescriptorImpl(objName, attributeNames));
	}
	 
	 private InvocationDescriptor convertFileBatchEntryToGetAttributeDescriptor(FileBatchEntry fileBatchEntry){
	 	ObjectName objName = (ObjectName)objectNameVector.elementAt(fileBatchEntry.objectNameIndex);
	 	// Only the first index is used; an empty index array throws here.
	 	String attributeName = (String)attributesNamesVector.elementAt(fileBatchEntry.attributeNameIndexes[0]);
	 			
	 	return(new InvocationDescriptorImpl(objName, attributeName));
	}
	
	 private InvocationDescriptor convertFileBatchEntryToSetAttributeDescriptor(FileBatchEntry fileBatchEntry){
	 	ObjectName objName = (ObjectName)objectNameVector.elementAt(fileBatchEntry.objectNameIndex);

	 	// For this type the parameters field holds a single Attribute rather than an array.
	 	Attribute attribute = (Attribute)fileBatchEntry.parameters;

	 	return(new InvocationDescriptorImpl(objName, attribute));
	}
	 
	 private InvocationDescriptor convertFileBatchEntryToSetAttributesDescriptor(FileBatchEntry fileBatchEntry){
	 	ObjectName objName = (ObjectName)objectNameVector.elementAt(fileBatchEntry.objectNameIndex);

	 	AttributeList attributeList = (AttributeList)fileBatchEntry.parameters;

	 	return(new InvocationDescriptorImpl(objName, attributeList));
	}
	 
	 private InvocationDescriptor convertFileBatchEntryToBatchDescriptor(FileBatchEntry fileBatchEntry){		
		// For a batch the parameters field is a two-element array: the Batch at 0 and an Integer
		// at 1.
		return(new InvocationDescriptorImpl(((Batch)((Object[])fileBatchEntry.parameters)[0]), ((Integer)((Object[])fileBatchEntry.parameters)[1]).intValue()));
	}
		 		
}
