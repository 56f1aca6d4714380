/*
 * Implements the Api interface by recording each call into a Batch instead of running it, so code
 * written against Api can build a batch. The queued commands run later, when Batch.execute is
 * given a real server. The recording methods return null because no result exists yet.
 */
package com.lorsaza.apps.framework.batch;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.InvocationException;

import javax.management.Attribute;
import javax.management.ObjectName;

public class BatchApiDispatcher implements Api {

	private Batch batch = null;
	
	public BatchApiDispatcher (Batch batch) {
		this.batch = batch;
	}
	
	public Object getAttribute(ObjectName objectName, String attributeName)
			throws InvocationException {
		// Queues a TYPE_ATTRIBUTE_GET descriptor on the current batch.
		batch.getAttribute(objectName,attributeName);
		return null;
	}

	public Object setAttribute (ObjectName objectName, Attribute attribute) throws InvocationException
	{
		batch.setAttribute(objectName, attribute);
		return null;
	}

	public Object invoke(ObjectName objectName, String operationName)
	throws InvocationException
	{
		// Forwards with empty parameter and signature arrays, so a no-argument call is stored as
		// an ordinary invoke descriptor.
		return invoke (objectName, operationName, BaseApi.EMPTY_OBJECT_ARRAY, BaseApi.EMPTY_STRING_ARRAY);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Object invoke(ObjectName objectName, String operationName,
			Object[] parameters, String[] signature)
	throws InvocationException
	{
		batch.invoke(objectName,operationName,parameters,signature);
		return null;
	}

	public Object invokeBatch(com.lorsaza.management.framework.client.Batch b) throws InvocationException {
		return null;
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	/**
	 * Copies b's descriptors onto the end of this dispatcher's batch; Batch.append throws
	 * IllegalArgumentException for a null b.
	 */
	public Object invokeAppsBatch(Batch b) throws InvocationException {
		this.batch.append(b);
		return null;
	}
	
	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		buff.append(super.toString());
		buff.append("[batch=");
		buff.append(this.batch);
		buff.append("]");
		return buff.toString();
	}

}
