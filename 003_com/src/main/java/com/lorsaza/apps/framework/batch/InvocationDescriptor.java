package com.lorsaza.apps.framework.batch;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * Each type code selects which getters carry data. Getters that do not belong to the descriptor's
 * type return null or zero.
 */
public interface InvocationDescriptor {

	// Descriptor types:
	public static final int TYPE_INVOKE = 0;

	public static final int TYPE_ATTRIBUTE_GET = 1;

	public static final int TYPE_ATTRIBUTE_SET = 2;

	public static final int TYPE_ATTRIBUTES_GET = 3;

	public static final int TYPE_ATTRIBUTES_SET = 4;

	/**
	 * Batch.executeDescriptor does not handle this type.
	 */
	public static final int TYPE_INVOKE_BATCH = 5;

	/**
	 * @return The type of invocation (e.g. setAttribute, getAttribute, invoke)
	 */
	public int getType();

	/**
	 * @return the targets object name.
	 */
	public ObjectName getObjectName();

	/**
	 * Used with invoke type
	 * 
	 * @return operation name
	 */
	public String getOperationName();

	/**
	 * Used with invoke type
	 * 
	 * @return operation parameters
	 */
	public Object[] getParams();

	/**
	 * Used with invoke type
	 * 
	 * @return the signature of the target operation
	 */
	public String[] getSignature();

	/**
	 * Used with getAttribute type
	 * 
	 * @return attribute name
	 */
	public String getAttributeName();

	/**
	 * Used with setAttribute type
	 * 
	 * @return new attributes name/value
	 */
	public Attribute getAttribute();

	/**
	 * Used with getAttributes type
	 * 
	 * @return attributes names
	 */
	public String[] getAttributeNames();

	/**
	 * Used with setAttributes type
	 * 
	 * @return new attributes name/value
	 */
	public AttributeList getAttributes();

	/**
	 * Used with TYPE_INVOKE_BATCH type
	 * 
	 * @return batch to execute
	 */
	public Batch getBatch();

	/**
	 * Used with TYPE_INVOKE_BATCH type
	 * 
	 * @return batch's max size of commands to execute
	 */
	public int getBatchMaxSize();

}
