/*
 * Turns invocation descriptors into compact FileBatchEntry records and hands each to the inherited
 * addObject. Object names, operation names, signatures and attribute names go into four lookup
 * tables that all entries share, so an entry carries only byte indexes into them, and a name seen
 * again reuses its first index. doExtraFinalizationWrite writes the tables out, and reset empties
 * them together with the inherited state.
 */
package com.lorsaza.apps.framework.batch.filebatch;

import com.lorsaza.apps.framework.batch.InvocationDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class FileBatchEncoder extends FileEncoder
{

	/** holds all my object names*/
	private Vector objectNameVector = new Vector();
	/** holds all my object operation names*/
	private Vector operationNameVector = new Vector();
	/** holds all my signatures*/
	private Vector signaturVector = new Vector();
	/** holds all my object attributes names*/
	private Vector attributesNamesVector = new Vector();

	public FileBatchEncoder(File batchEncoderFile) throws IOException
	{
		super(batchEncoderFile);
	}

	public void addInvocationDescriptor(InvocationDescriptor descriptor) throws IOException
	{
		// Conversion runs before the write because it registers any new names in the tables, and
		// the entry only refers to their positions.
		super.addObject(convertDescriptorToFileBatchEntry(descriptor));
	}

	public void reset() throws IOException
	{
		// Emptying the tables together with the inherited state makes a fresh run number its names
		// from 0 again.
		super.reset();
		if (objectNameVector != null)
		{
			objectNameVector.removeAllElements();
		}
		if (operationNameVector != null)
		{
			operationNameVector.removeAllElements();
		}
		if (signaturVector != null)
		{
			signaturVector.removeAllElements();
		}
		if (attributesNamesVector != null)
		{
			attributesNamesVector.removeAllElements();
		}

	}

	protected void doExtraFinalizationWrite(ObjectOutputStream stream) throws IOException
	{
		// The tables are written in a fixed order: object names, operation names, signatures,
		// attribute names. A reader must take them back in this same order to resolve entry
		// indexes.
		stream.writeObject(objectNameVector);
		stream.writeObject(operationNameVector);
		stream.writeObject(signaturVector);
		stream.writeObject(attributesNamesVector);
	}

	// ********************************************************************
	// private methods
	// ********************************************************************

	/***
	 * translate a descriptor to a FileBatchEntry.
	 */
	private FileBatchEntry convertDescriptorToFileBatchEntry(InvocationDescriptor descriptor)
	{
		// Dispatches on the type code: 0 invoke, 1 single get, 2 single set, 3 multi get, 4 multi
		// set and 5 nested batch, each going to the matching converter below; any other code
		// throws.
		int descriptorType = descriptor.getType();
		if (descriptorType==0)
		{
			return convertInvokeDescriptorToFileBatchEntry(descriptor);
		}
		else if (descriptorType==5)
		{
			return convertBatchDescriptorToFileBatchEntry(descriptor);
		}
		else if (descriptorType==3)
		{
			return convertGetAttributesDescriptorToFileBatchEntry(descriptor);
		}
		else if (descriptorType==1)
		{
			return convertGetAttributeDescriptorToFileBatchEntry(descriptor);
		}
		else if (descriptorType==4)
		{
			return convertSetAttributesDescriptorToFileBatchEntry(descriptor);
		}
		else if (descriptorType==2)
		{
			return convertSetAttributeDescriptorToFileBatchEntry(descriptor);
		}
		else
		{
			throw new RuntimeException("Illegal invocation descriptor");
		}
	}


	private FileBatchEntry convertInvokeDescriptorToFileBatchEntry(InvocationDescriptor descriptor)
	{
		// Vector.indexOf compares by equals, so the signature is looked up through its wrapper
		// rather than as the raw array.
		ArrayWrapper wrapper = new ArrayWrapper(descriptor.getSignature());
		// Each lookup yields -1 when the value is not yet in its table. Example: with an empty
		// table, object name A gets -1, is appended and takes index 0; a later B takes 1, and a
		// second A finds 0 again.
		byte objectNameIndex = (byte)objectNameVector.indexOf(descriptor.getObjectName());
		byte invocationNameIndex = (byte)operationNameVector.indexOf(descriptor.getOperationName());
		byte signatureIndex = (byte)signaturVector.indexOf(wrapper);

		if (objectNameIndex==-1)
		{
			objectNameVector.addElement(descriptor.getObjectName());
			objectNameIndex = (byte)(objectNameVector.size()-1);
		}
		if (invocationNameIndex == -1)
		{
			operationNameVector.addElement(descriptor.getOperationName());
			invocationNameIndex = (byte)(operationNameVector.size()-1);
		}
		if (signatureIndex == -1)
		{
			signaturVector.addElement(wrapper);
			signatureIndex = (byte)(signaturVector.size()-1);
		}

		// Sizes are checked after any append, so the descriptor that brings a table to 127 entries
		// is refused with a RuntimeException.
		checkVectorSize(signaturVector);
		checkVectorSize(operationNameVector);
		checkVectorSize(objectNameVector);

		FileBatchEntry entry = new FileBatchEntry();
		entry.descriptorType = (byte)descriptor.getType();
		entry.objectNameIndex = objectNameIndex;
		entry.operationNameIndex = invocationNameIndex;
		entry.signatureIndex = signatureIndex;
		entry.parameters = descriptor.getParams();


		return entry;
	}

	private FileBatchEntry convertGetAttributesDescriptorToFileBatchEntry(InvocationDescriptor descriptor)
	{
		FileBatchEntry entry = new FileBatchEntry();

		byte objectNameIndex = (byte)objectNameVector.indexOf(descriptor.getObjectName());
		if (objectNameIndex==-1)
		{
			objectNameVector.addElement(descriptor.getObjectName());
			objectNameIndex = (byte)(objectNameVector.size()-1);
		}

		entry.objectNameIndex = objectNameIndex;
		entry.descriptorType = (byte)descriptor.getType();

		String[] attributeNames = descriptor.getAttributeNames();

		byte attributeIndex;
		// Position i of the index array stands for attributeNames[i]; a name repeated within the
		// array gets the same index each time.
		entry.attributeNameIndexes = new byte[attributeNames.length];
		for (int i=0;i<attributeNames.length;i++)
		{
			attributeIndex = (byte)attributesNamesVector.indexOf(attributeNames[i]);
			if (attributeIndex==-1)
			{
				attributesNamesVector.addElement(attributeNames[i]);
				attributeIndex = (byte)(attributesNamesVector.size()-1);
			}
			entry.attributeNameIndexes[i] = attributeIndex;
		}

		checkVectorSize(attributesNamesVector);
		checkVectorSize(objectNameVector);

		return entry;
	}

	private FileBatchEntry convertGetAttributeDescriptorToFileBatchEntry(InvocationDescriptor descriptor)
	{
		FileBatchEntry entry = new FileBatchEntry();
		byte objectNameIndex = (byte)objectNameVector.indexOf(descriptor.getObjectName());
		if (objectNameIndex==-1)
		{
			objectNameVector.addElement(descriptor.getObjectName());
			objectNameIndex = (byte)(objectNameVector.size()-1);
		}
		entry.objectNameIndex = objectNameIndex;
		entry.descriptorType = (byte)descriptor.getType();

		String attributeName = descriptor.getAttributeName();

		entry.attributeNameIndexes = new byte[1];

		byte attributeIndex = (byte)attributesNamesVector.indexOf(attributeName);
		if (attributeIndex==-1)
		{
			attributesNamesVector.addElement(attributeName);
			attributeIndex = (byte)(attributesNamesVector.size()-1);
		}
		entry.attributeNameIndexes[0] = attributeIndex;

		checkVectorSize(attributesNamesVector);
		checkVectorSize(objectNameVector);

		return entry;
	}

	private FileBatchEntry convertSetAttributeDescriptorToFileBatchEntry(InvocationDescriptor descriptor)
	{
		FileBatchEntry entry = new FileBatchEntry();
		byte objectNameIndex = (byte)objectNameVector.indexOf(descriptor.getObjectName());
		if (objectNameIndex==-1)
		{
			objectNameVector.addElement(descriptor.getObjectName());
			objectNameIndex = (byte)(objectNameVector.size()-1);
		}

		entry.descriptorType = (byte)descriptor.getType();
		entry.objectNameIndex = objectNameIndex;
		// Only the object name is indexed; the attribute goes into parameters, and
		// attributeNameIndexes stays the empty default array.
		entry.parameters = descriptor.getAttribute();

		checkVectorSize(objectNameVector);

		return entry;
	}

	private FileBatchEntry convertSetAttributesDescriptorToFileBatchEntry(InvocationDescriptor descriptor)
	{
		FileBatchEntry entry = new FileBatchEntry();
		byte objectNameIndex = (byte)objectNameVector.indexOf(descriptor.getObjectName());
		if (objectNameIndex==-1)
		{
			objectNameVector.addElement(descriptor.getObjectName());
			objectNameIndex = (byte)(objectNameVector.size()-1);
		}

		entry.descriptorType = (byte)descriptor.getType();
		entry.objectNameIndex = objectNameIndex;
		entry.parameters = descriptor.getAttributes();

		checkVectorSize(objectNameVector);

		return entry;
	}

	private FileBatchEntry convertBatchDescriptorToFileBatchEntry(InvocationDescriptor descriptor)
	{
		FileBatchEntry entry = new FileBatchEntry();
		entry.descriptorType = (byte)descriptor.getType();
		entry.descriptorType = (byte)descriptor.getType();
		// A nested batch uses no tables, so every index field keeps its default 0, and parameters
		// holds the batch plus its maximum size boxed as an Integer.
		entry.parameters = new Object[]{descriptor.getBatch(), new Integer(descriptor.getBatchMaxSize())};
		return entry;
	}

	/***
	 * indexes are stored as bytes, so each map must stay below 127 entries
	 */
	private void checkVectorSize(Vector v)
	{
		// Capping each table at 126 entries keeps every index within 0..125, so the byte cast
		// never wraps to a negative value and -1 stays free to mean not found.
		if (v.size() >= 127)
		{
			throw new RuntimeException("Map in FileBatchEncoder exceeded  maximum size (127)");
		}
	}
	
}
