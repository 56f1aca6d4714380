/*
 * Holds one management request and serializes it compactly. Each constructor stores a type code
 * together with only the fields that request needs, and writeExternal emits the type followed by
 * just those fields. readExternal reads the type first and then the same fields in the same order,
 * so the two switch statements must stay in step. Fields the type does not use stay null or zero.
 * toString and dump print request details for diagnostics.
 */
package com.lorsaza.management.common;

import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * Externalizable description of an operation invocation, attribute access or batch.
 */
public class InvocationDescriptorImpl implements InvocationDescriptor,Serializable, Externalizable {

	private static final long serialVersionUID = 2220228414863803723L;

	/**
	 * Selects which fields are filled and which are serialized. With the no-argument constructor
	 * it stays TYPE_INVOKE (0) until readExternal sets it.
	 */
	private int type;
	private ObjectName objectName;
	private String operationName;
	private Object[] params;
	private String[] signature;
	private String attributeName;
	private Attribute attribute;
	private String[] attributeNames;
	private AttributeList attributes;
	private Batch batch;
	private int batchMaxSize;

	/**
	 * Public no-argument constructor that Externalizable needs; readExternal fills the fields
	 * afterwards.
	 */
	public InvocationDescriptorImpl() {
	}

	public InvocationDescriptorImpl(ObjectName name, String operationName, Object[] params, String[] signature) {
		this.type = TYPE_INVOKE;
		this.objectName = name;
		this.operationName= operationName;
		this.params = params;
		this.signature = signature;
	}

	/**
	 * A String argument makes a single-attribute get, while the String array in the next
	 * constructor makes a multi-attribute get.
	 */
	public InvocationDescriptorImpl(ObjectName name, String attribute) {
		this.type = TYPE_ATTRIBUTE_GET;
		this.objectName = name;
		this.attributeName = attribute;
	}

	public InvocationDescriptorImpl(ObjectName name, String[] attributes) {
		this.type = TYPE_ATTRIBUTES_GET;
		this.objectName = name;
		this.attributeNames = attributes;
	}

	/**
	 * An Attribute makes a single set, while the AttributeList in the next constructor makes a
	 * multi-attribute set.
	 */
	public InvocationDescriptorImpl(ObjectName name, Attribute attribute) {
		this.type = TYPE_ATTRIBUTE_SET;
		this.objectName = name;
		this.attribute = attribute;
	}

	public InvocationDescriptorImpl(ObjectName name, AttributeList attributes) {
		this.type = TYPE_ATTRIBUTES_SET;
		this.objectName = name;
		this.attributes = attributes;
	}

	/**
	 * A batch request carries no ObjectName; the maximum size travels alongside the batch.
	 */
	public InvocationDescriptorImpl(Batch batch, int batchMaxSize) {
		this.type = TYPE_INVOKE_BATCH;
		this.batch = batch;
		this.batchMaxSize = batchMaxSize;
	}

	public int getType() {
		return this.type;
	}

	public ObjectName getObjectName() {
		return objectName;
	}

	public String getOperationName() {
		return operationName;
	}	

	public Object[] getParams() {
		return params;
	}

	public String[] getSignature() {
		return signature;
	}

	public String getAttributeName() { return this.attributeName;}

	public Attribute getAttribute() { return attribute;}

	public String[] getAttributeNames() { return this.attributeNames;}

	public AttributeList getAttributes() { return this.attributes;}

	/**
	 * The type is read first. An unknown code matches no case, so nothing more is read and the
	 * fields keep their defaults.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		type = in.readInt();
		switch (type) {
		case TYPE_INVOKE:
			objectName = (ObjectName) in.readObject();
			operationName = (String) in.readObject();
			params    = (Object[]) in.readObject();
			signature = (String[]) in.readObject();
			break;
		case TYPE_ATTRIBUTE_GET:
			objectName = (ObjectName) in.readObject();
			attributeName = (String) in.readObject();
			break;
		case TYPE_ATTRIBUTE_SET:
			objectName = (ObjectName) in.readObject();
			attribute = (Attribute) in.readObject();
			break;
		case TYPE_ATTRIBUTES_GET:
			objectName = (ObjectName) in.readObject();
			attributeNames = (String[]) in.readObject();
			break;
		case TYPE_ATTRIBUTES_SET:
			objectName = (ObjectName) in.readObject();
			attributes = (AttributeList) in.readObject();
			break;
		case TYPE_INVOKE_BATCH:
			batch = (Batch) in.readObject();
			batchMaxSize = in.readInt();
			break;
		}
	}

	/**
	 * Each case must write exactly what the matching readExternal case reads, in the same order.
	 * batchMaxSize is written as a primitive int, not as an object.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(type);
		switch (type) {
		case TYPE_INVOKE:
			out.writeObject(objectName);
			out.writeObject(operationName);
			out.writeObject(params);
			out.writeObject(signature);
			break;
		case TYPE_ATTRIBUTE_GET:
			out.writeObject(objectName);
			out.writeObject(attributeName);
			break;
		case TYPE_ATTRIBUTE_SET:
			out.writeObject(objectName);
			out.writeObject(attribute);
			break;
		case TYPE_ATTRIBUTES_GET:
			out.writeObject(objectName);
			out.writeObject(attributeNames);
			break;
		case TYPE_ATTRIBUTES_SET:
			out.writeObject(objectName);
			out.writeObject(attributes);
			break;
		case TYPE_INVOKE_BATCH:
			out.writeObject(batch);
			out.writeInt(batchMaxSize);
			break;
		}
	}

	public Batch getBatch() {
		return batch;
	}

	public int getBatchMaxSize() {
		return batchMaxSize;
	}

	/**
	 * Only the type, object name and operation name are included, so attribute and batch details
	 * don't appear.
	 */
	public String toString() {
		return " type= "+type + " ObjectName= "+objectName + " Operation name= "+operationName;
	}

	/**
	 * For each parameter that is null or not an Arguments, the whole params array is printed
	 * again; Arguments parameters dump themselves. The signature is printed last.
	 */
	public void dump(){
		System.out.println("type:"+type);
		System.out.println("object:"+objectName);
		System.out.println("operation:"+operationName);
		System.out.println("param:");
		if (params!=null){
			for (int g=0;g<params.length;g++){
				if ((params[g] == null) || !(params[g] instanceof Arguments)){
					System.out.println("Params dump");
					ArrayUtilities.printObject(System.out, params, "param");
				} else {
					Arguments args = (Arguments)params[g];
					System.out.println("Arguments dump:");
					args.dump(System.out);
				}				
			}			
		}
		System.out.println("Signature:");
		ArrayUtilities.printObject(System.out, signature, "signature");
	}
	
	protected String tostring = "InvocationDescriptorImpl";
}
