/*
 * Reads a batch file back into invocation descriptors on top of FileDecoder. After the header,
 * four lookup tables are read: object names, operation names, wrapped signatures and attribute
 * names. Each stored FileBatchEntry then refers to these tables by index and keeps its parameters
 * inline. nextElement() takes each entry from the superclass and converts it by its descriptorType
 * code into an InvocationDescriptorImpl. Any type code other than 0 to 5 stops the read with a
 * RuntimeException.
 */
package com.lorsaza.apps.framework.batch.filebatch;

import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.InvocationDescriptor;
import com.lorsaza.apps.framework.batch.InvocationDescriptorImpl;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

public class FileBatchDecoder extends FileDecoder {

    private Vector objectNameVector;
    private Vector operationNameVector;
    private Vector signaturVector;
    private Vector attributesNamesVector;

    public FileBatchDecoder(File file) throws IOException, ClassNotFoundException {
        super(file);
    }

    public void close() throws IOException {
        super.close();
    }

    @Override
	protected Object getObject() {
        // Returns a new FileBatchEntry on each call; nextElement casts the superclass result to
        // the same type.
        return new FileBatchEntry();
    }

    public Object nextElement() {
        return convertFileBatchEntryToDescriptor((FileBatchEntry) super.nextElement());
    }

    @Override
	protected void doExtraInitializationRead(ObjectInputStream dataInputStream) throws IOException, ClassNotFoundException {
        // The four tables must be read in exactly the order they were written, because each
        // readObject call takes the next object in the stream.
        objectNameVector = (Vector) dataInputStream.readObject();
        operationNameVector = (Vector) dataInputStream.readObject();
        signaturVector = (Vector) dataInputStream.readObject();
        attributesNamesVector = (Vector) dataInputStream.readObject();
    }

    // descriptor types: 0 invoke, 1 get attribute, 2 set attribute, 3 get attributes, 4 set attributes, 5 batch
    private InvocationDescriptor convertFileBatchEntryToDescriptor(FileBatchEntry entry) {
        // For example, type 1 with objectNameIndex 2 and attributeNameIndexes {4} yields a
        // get-attribute descriptor built from objectNameVector[2] and attributesNamesVector[4].
        if (entry.descriptorType == 0) {
            return convertFileBatchEntryToInvokeDescriptor(entry);
        } else if (entry.descriptorType == 5) {
            return convertFileBatchEntryToBatchDescriptor(entry);
        } else if (entry.descriptorType == 3) {
            return convertFileBatchEntryToGetAttributesDescriptor(entry);
        } else if (entry.descriptorType == 1) {
            return convertFileBatchEntryToGetAttributeDescriptor(entry);
        } else if (entry.descriptorType == 4) {
            return convertFileBatchEntryToSetAttributesDescriptor(entry);
        } else if (entry.descriptorType == 2) {
            return convertFileBatchEntryToSetAttributeDescriptor(entry);
        } else {
            throw new RuntimeException("Illegal FileBatch Entry");
        }

    }

    private InvocationDescriptor convertFileBatchEntryToInvokeDescriptor(FileBatchEntry entry) {
        // An index outside a table makes Vector.elementAt throw ArrayIndexOutOfBoundsException,
        // and the same holds in every converter below.
        ObjectName objName = (ObjectName) objectNameVector.elementAt(entry.objectNameIndex);
        String operationName = (String) operationNameVector.elementAt(entry.operationNameIndex);
        // Signatures are stored as ArrayWrapper entries, so the wrapped array is unwrapped and
        // cast to String[].
        String[] signature = (String[]) ((ArrayWrapper) signaturVector.elementAt(entry.signatureIndex)).array;
        return new InvocationDescriptorImpl(objName, operationName, (Object[]) entry.parameters, signature);
    }

    private InvocationDescriptor convertFileBatchEntryToGetAttributesDescriptor(FileBatchEntry fileBatchEntry) {
        ObjectName objName = (ObjectName) objectNameVector.elementAt(fileBatchEntry.objectNameIndex);
        // One attribute name is looked up per stored index, so the result array has the same
        // length and order as attributeNameIndexes.
        String[] attributeNames = new String[fileBatchEntry.attributeNameIndexes.length];
        for (int i = 0; i < attributeNames.length; i++) {
            attributeNames[i] = (String) attributesNamesVector.elementAt(fileBatchEntry.attributeNameIndexes[i]);
        }
        return new InvocationDescriptorImpl(objName, attributeNames);
    }

    private InvocationDescriptor convertFileBatchEntryToGetAttributeDescriptor(FileBatchEntry fileBatchEntry) {
        ObjectName objName = (ObjectName) objectNameVector.elementAt(fileBatchEntry.objectNameIndex);
        // Only the first stored index is used for a single-attribute read.
        String attributeName = (String) attributesNamesVector.elementAt(fileBatchEntry.attributeNameIndexes[0]);
        return new InvocationDescriptorImpl(objName, attributeName);
    }

    private InvocationDescriptor convertFileBatchEntryToSetAttributeDescriptor(FileBatchEntry fileBatchEntry) {
        ObjectName objName = (ObjectName) objectNameVector.elementAt(fileBatchEntry.objectNameIndex);
        // Set operations keep the Attribute or AttributeList itself in parameters instead of an
        // index into a table.
        Attribute attribute = (Attribute) fileBatchEntry.parameters;
        return new InvocationDescriptorImpl(objName, attribute);
    }

    private InvocationDescriptor convertFileBatchEntryToSetAttributesDescriptor(FileBatchEntry fileBatchEntry) {
        ObjectName objName = (ObjectName) objectNameVector.elementAt(fileBatchEntry.objectNameIndex);
        AttributeList attributeList = (AttributeList) fileBatchEntry.parameters;
        return new InvocationDescriptorImpl(objName, attributeList);
    }

    private InvocationDescriptor convertFileBatchEntryToBatchDescriptor(FileBatchEntry fileBatchEntry) {
        // For a nested batch, parameters is an Object[] holding the Batch at position 0 and an
        // Integer at position 1, which is passed as the second constructor argument.
        return new InvocationDescriptorImpl((Batch) ((Object[]) fileBatchEntry.parameters)[0], ((Integer) ((Object[]) fileBatchEntry.parameters)[1]).intValue());
    }
}
