/*
 * Implements the Api calls by queuing each get, set or invoke request as a streaming operation on
 * an invocation stream built from the session. Unlike the non-blocking dispatcher, it calls
 * stream.invoke without a timeout and checks no result. Every call returns null, and replies reach
 * the given reply handler with a null handback. Batches are refused.
 */
package com.lorsaza.management.framework.invocationstreaming;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.SessionObject;

import javax.management.Attribute;
import javax.management.ObjectName;

public class StreamApiDispatcher implements Api {
	public StreamApiDispatcher(SessionObject so, ReplyHandler replyHandler) throws WrapperException {
		this.replyHandler = replyHandler;
		this.stream = InvocationStreamFactory.createStream(so);
	}

	public Object getAttribute(ObjectName objectName, String attributeName) throws InvocationException {
		try {
			// An interrupted wait inside stream.invoke is rethrown as an InvocationException.
			stream.invoke(new GetAttributeOperation(objectName, attributeName, replyHandler, null));
		} catch (InterruptedException e) {
			throw new InvocationException(e);
		}
		return null;
	}

	public Object setAttribute(ObjectName objectName, Attribute attribute) throws InvocationException {
		try {
			stream.invoke(new SetAttributeOperation(objectName, attribute, replyHandler, null));
		} catch (InterruptedException e) {
			throw new InvocationException(e);
		}
		return null;
	}

	public Object invoke(ObjectName objectName, String operationName) throws InvocationException {
		try {
			stream.invoke(new InvokeOperation(objectName, operationName, BaseApi.EMPTY_OBJECT_ARRAY, BaseApi.EMPTY_STRING_ARRAY, replyHandler, null));
		} catch (InterruptedException e) {
			throw new InvocationException(e);
		}
		return null;
	}

	public Object invoke(ObjectName objectName, String operationName, Object[] params, String[] signature) throws InvocationException {
		try {
			stream.invoke(new InvokeOperation(objectName, operationName, params, signature, replyHandler, null));
		} catch (InterruptedException e) {
			throw new InvocationException(e);
		}
		return null;
	}

	public Object invokeBatch(Batch batch) throws RuntimeException {
		throw new RuntimeException("Batch can not be invoked through streaming");
	}

	/**
	 * Passes the request to the stream, which decides how the replies are then delivered.
	 */
	public void requestReplies() {
		stream.requestReplies();
	}

	/**
	 * Sets the stream to null after closing it so that finalize does not close it again.
	 */
	public void closeStream() throws WrapperException {
		stream.close();
		stream = null;
	}

	/**
	 * Any WrapperException from closing is dropped so that super.finalize still runs.
	 */
	protected void finalize() throws Throwable {
		try {
			if (stream != null) closeStream();
		} catch (WrapperException wrx) {
		}
		super.finalize();
	}

	private InvocationStream stream;
	private ReplyHandler replyHandler;
}
