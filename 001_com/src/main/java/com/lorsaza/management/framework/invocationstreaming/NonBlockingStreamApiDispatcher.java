/*
 * Implements the Api calls by wrapping each get, set or invoke request in a streaming operation
 * and handing it to an invocation stream built from the session. Every call returns null at once,
 * and results reach the reply handler later with a null handback. If the stream does not accept an
 * operation within the configured timeout, the call fails with a queues-full error. Batches are
 * refused, and closeStream must be the last call because it drops the stream.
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

public class NonBlockingStreamApiDispatcher implements Api {
	public NonBlockingStreamApiDispatcher(SessionObject so, ReplyHandler replyHandler) throws WrapperException {
		this.replyHandler = replyHandler;
		this.stream = InvocationStreamFactory.createStream(so);
		this.timeout = 0;
	}

	/**
	 * The timeout is passed unchanged to every stream.invoke call, while the other constructor
	 * uses 0.
	 */
	public NonBlockingStreamApiDispatcher(SessionObject so, ReplyHandler replyHandler, int timeout) throws WrapperException {
		this.replyHandler = replyHandler;
		this.stream = InvocationStreamFactory.createStream(so);
		this.timeout = timeout;
	}

	public Object getAttribute(ObjectName objectName, String attributeName) throws InvocationException, WrapperException {
		try {
			// A false result from stream.invoke means the operation was not queued, and it is
			// reported as a WrapperException wrapping FullQueuesException. An interrupted wait
			// becomes an InvocationException.
			if (!stream.invoke(new GetAttributeOperation(objectName, attributeName, replyHandler, null), timeout)) throw new WrapperException(new FullQueuesException("queues are full"));
		} catch (InterruptedException e) {
			throw new InvocationException(e);
		}
		// Null is only a placeholder here; the attribute value is delivered to the reply handler.
		return null;
	}

	public Object setAttribute(ObjectName objectName, Attribute attribute) throws InvocationException, WrapperException {
		try {
			if (!stream.invoke(new SetAttributeOperation(objectName, attribute, replyHandler, null), timeout)) throw new WrapperException(new FullQueuesException("queues are full"));
		} catch (InterruptedException e) {
			throw new InvocationException(e);
		}
		return null;
	}

	public Object invoke(ObjectName objectName, String operationName) throws InvocationException, WrapperException {
		try {
			// The empty shared arrays stand for an operation that takes no arguments.
			if (!stream.invoke(new InvokeOperation(objectName, operationName, BaseApi.EMPTY_OBJECT_ARRAY, BaseApi.EMPTY_STRING_ARRAY, replyHandler, null), timeout)) throw new WrapperException(new FullQueuesException("queues are full"));
		} catch (InterruptedException e) {
			throw new InvocationException(e);
		}
		return null;
	}

	public Object invoke(ObjectName objectName, String operationName, Object[] params, String[] signature) throws InvocationException, WrapperException {
		try {
			if (!stream.invoke(new InvokeOperation(objectName, operationName, params, signature, replyHandler, null), timeout)) throw new WrapperException(new FullQueuesException("queues are full"));
		} catch (InterruptedException e) {
			throw new InvocationException(e);
		}
		return null;
	}

	public Object invokeBatch(Batch batch) throws RuntimeException {
		throw new RuntimeException("Batch can not be invoked through streaming");
	}

	public void requestReplies() {
		stream.requestReplies();
	}

	public void closeStream() throws WrapperException {
		stream.close();
		stream = null;
	}

	/**
	 * Closes a stream that is still open when the object is collected. A WrapperException from
	 * closing is ignored so that super.finalize still runs.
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
	private int timeout;
}
