/*
 * Holds one queued MBean call whose type code selects one of six shapes: invoke, get or set of one
 * attribute, get or set of several, or a nested batch. Each constructor sets the type plus only
 * the fields that shape uses, and leaves the rest null or zero. Batch builds these, and its
 * executeDescriptor switches on getType to choose the server call. readExternal and writeExternal
 * mirror each other: each writes or reads the type first and then just that shape's fields in a
 * fixed order, so the two switches must change together.
 */
package com.lorsaza.apps.framework.batch;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

public class InvocationDescriptorImpl implements InvocationDescriptor,
        Serializable, Externalizable {

    /**
     * Default constructor required by {@link Externalizable}. Do not use!
     */
    public InvocationDescriptorImpl() {

    }

    /**
     * The constructor overload is picked by the second argument's type. A String gives an
     * attribute get, a String array a multi-get, an Attribute a set, and an AttributeList a
     * multi-set. The params and signature arrays are stored by reference.
     */
    public InvocationDescriptorImpl(ObjectName name, String operationName,
            Object[] params, String[] signature) {
        super();
        this.type = TYPE_INVOKE;
        this.objectName = name;
        this.operationName = operationName;
        this.params = params;
        this.signature = signature;

    }

    public InvocationDescriptorImpl(ObjectName name, String attribute) {
        super();
        this.type = TYPE_ATTRIBUTE_GET;
        this.objectName = name;
        this.attributeName = attribute;

    }

    /**
     * Batch.executeDescriptor reads only element 0 of these names for this type, so an empty array
     * fails there.
     */
    public InvocationDescriptorImpl(ObjectName name, String[] attributes) {
        super();
        this.type = TYPE_ATTRIBUTES_GET;
        this.objectName = name;
        this.attributeNames = attributes;

    }

    public InvocationDescriptorImpl(ObjectName name, Attribute attribute) {
        super();
        this.type = TYPE_ATTRIBUTE_SET;
        this.objectName = name;
        this.attribute = attribute;
    }

    /**
     * Batch.executeDescriptor sends only the first Attribute in this list, cast from its element
     * 0.
     */
    public InvocationDescriptorImpl(ObjectName name, AttributeList attributes) {
        super();
        this.type = TYPE_ATTRIBUTES_SET;
        this.objectName = name;
        this.attributes = attributes;
    }

    /**
     * A nested-batch shape carries a whole Batch and a command limit and sets no object name.
     */
    public InvocationDescriptorImpl(Batch batch, int batchMaxSize) {
        super();
        this.type = TYPE_INVOKE_BATCH;
        this.batch = batch;
        this.batchMaxSize = batchMaxSize;
    }

    public int getType() {
        return this.type;
    }

    public ObjectName getObjectName() {
        return this.objectName;
    }

    public String getOperationName() {
        return this.operationName;
    }

    public Object[] getParams() {
        return this.params;
    }

    public String[] getSignature() {
        return this.signature;
    }

    public String getAttributeName() {
        return this.attributeName;
    }

    public Attribute getAttribute() {
        return this.attribute;
    }

    public String[] getAttributeNames() {
        return this.attributeNames;
    }

    public AttributeList getAttributes() {
        return this.attributes;
    }

    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        // The type is read first because it decides which fields follow. An unknown type reads
        // nothing more and leaves every other field at its default.
        this.type = in.readInt();
        switch (this.type) {
        case TYPE_INVOKE:
            this.objectName = (ObjectName) in.readObject();
            this.operationName = (String) in.readObject();
            this.params = (Object[]) in.readObject();
            this.signature = (String[]) in.readObject();
            break;
        case TYPE_ATTRIBUTE_GET:
            this.objectName = (ObjectName) in.readObject();
            this.attributeName = (String) in.readObject();
            break;
        case TYPE_ATTRIBUTE_SET:
            this.objectName = (ObjectName) in.readObject();
            this.attribute = (Attribute) in.readObject();
            break;
        case TYPE_ATTRIBUTES_GET:
            this.objectName = (ObjectName) in.readObject();
            this.attributeNames = (String[]) in.readObject();
            break;
        case TYPE_ATTRIBUTES_SET:
            this.objectName = (ObjectName) in.readObject();
            this.attributes = (AttributeList) in.readObject();
            break;
        case TYPE_INVOKE_BATCH:
            // A Batch is Serializable, so its private readObject runs here and marks the nested
            // batch as non-local.
            this.batch = (Batch) in.readObject();
            this.batchMaxSize = in.readInt();
            break;
        default:
            break;
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        // For each type, the write order must match readExternal's read order exactly, or the
        // reader casts the wrong stream objects.
        out.writeInt(this.type);
        switch (this.type) {
        case TYPE_INVOKE:
            out.writeObject(this.objectName);
            out.writeObject(this.operationName);
            out.writeObject(this.params);
            out.writeObject(this.signature);
            break;
        case TYPE_ATTRIBUTE_GET:
            out.writeObject(this.objectName);
            out.writeObject(this.attributeName);
            break;
        case TYPE_ATTRIBUTE_SET:
            out.writeObject(this.objectName);
            out.writeObject(this.attribute);
            break;
        case TYPE_ATTRIBUTES_GET:
            out.writeObject(this.objectName);
            out.writeObject(this.attributeNames);
            break;
        case TYPE_ATTRIBUTES_SET:
            out.writeObject(this.objectName);
            out.writeObject(this.attributes);
            break;
        case TYPE_INVOKE_BATCH:
            out.writeObject(this.batch);
            out.writeInt(this.batchMaxSize);
            break;
        default:
            break;
        }
    }

    public Batch getBatch() {
        return this.batch;
    }

    public int getBatchMaxSize() {
        return this.batchMaxSize;
    }

    /**
     * Only the invoke fields are shown. For the other shapes, the operation name and params print
     * as "null".
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(this.objectName);
        buff.append(".").append(this.operationName);
        buff.append(toString(this.params));
        return buff.toString();
    }

    /**
     * Joins the elements with commas inside brackets. Nested Object arrays and int arrays are
     * expanded through list toString, and anything else goes through String.valueOf. For example,
     * {"a", new int[]{1,2}} gives "[a,[1, 2]]".
     */
    private String toString(Object[] objArray) {
        if (objArray == null) {
            // A null array yields the text "null" rather than brackets.
            return String.valueOf(objArray);
        }

        StringBuffer stringBuffer = new StringBuffer(512);
        stringBuffer.append("[");
        for (int index = 0; index < objArray.length; ++index) {
            Object object = objArray[index];
            String s;
            if (object instanceof Object[]) {
                s = Arrays.asList((Object[]) object).toString();
            } else if (object instanceof int[]) {
                int[] array = (int[]) object;
                ArrayList list = new ArrayList();
                for (int i = 0; i < array.length; ++i) {
                    list.add(new Integer(array[i]));
                }
                s = list.toString();
            } else {
                s = String.valueOf(object);
            }
            stringBuffer.append(s);
            if (index + 1 < objArray.length) {
                stringBuffer.append(',');
            }
        }

        stringBuffer.append("]");
        return stringBuffer.toString();
    }

    /**
     * Dump this descriptor to standard output.
     */

    public void dump() {

        
        System.out.println("type:" + this.type);
        // Requires a non-null objectName. The nested-batch constructor leaves it null.
        System.out.println("object:" + this.objectName.toString());
        System.out.println("operation:" + this.operationName);
        System.out.println("param:");
        if (this.params != null) {
            for (int i = 0; i < this.params.length; i++) {
                // An Arguments element dumps itself. For any other element, the whole params array
                // is printed, once per such element.
                if (this.params[i] != null
                        && this.params[i] instanceof Arguments) {

                    Arguments args = (Arguments) this.params[i];

                   
                    System.out.println("Arguments dump:");
                    args.dump(System.out);
                   
                } else {
                    System.out.println("Params dump");
                    ArrayUtilities.printObject(System.out, params, "param");
                }
            }
        }
        System.out.println("Signature:");

        ArrayUtilities.printObject(System.out, signature, "signature");


    }

    // private fields

    protected String tostring = "InvocationDescriptorImpl";

    /**
     * Decides which of the other fields are meaningful; it is set only by a constructor or by
     * readExternal.
     */
    private int type;

    private ObjectName objectName;

    // invoke fields
    private String operationName;

    private Object[] params;

    private String[] signature;

    // getAttribute fields
    private String attributeName;

    // setAttribute fields
    private Attribute attribute;

    // getAttributes fields
    private String[] attributeNames;

    // setAttributes fields
    private AttributeList attributes;

    // InvokeBatch fields
    private Batch batch;

    /**
     * Used only with TYPE_INVOKE_BATCH; it stays zero for the other shapes.
     */
    private int batchMaxSize;

}
