/*
 * Implements Api so that calls written against it build streaming operations instead of running
 * them. Each getAttribute, setAttribute or invoke creates the matching operation with the current
 * reply handler and handback, keeps it as the last operation and returns it. getOperation then
 * hands back that last operation, optionally rebinding its handler and handback first. invokeBatch
 * always throws.
 */
package com.lorsaza.management.framework.invocationstreaming;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.framework.client.Batch;

import javax.management.Attribute;
import javax.management.ObjectName;

public class StreamOperationCreatorApiDispatcher implements Api {
    private InvocationStream stream;
    private ReplyHandler replyHandler;
    private Object handback;
    private StreamingOperation operation;

    public StreamOperationCreatorApiDispatcher(ReplyHandler replyHandler, Object handback) {
        this.replyHandler = replyHandler;
        this.handback = handback;
    }

    /**
     * Affects only operations created after this call; the stored operation keeps its handback.
     */
    public void setHandback(Object handback) {
        this.handback = handback;
    }

    /**
     * Requires an earlier getAttribute, setAttribute or invoke; until then operation is null.
     */
    public StreamingOperation getOperation(ReplyHandler replyHandler, Object handback) {
        operation.setHandback(handback);
        operation.setReplyHandler(replyHandler);
        return operation;
    }

    public StreamingOperation getOperation() {
        return operation;
    }

    public Object getAttribute(ObjectName objectName, String attributeName) {
        operation = new GetAttributeOperation(objectName, attributeName, replyHandler, handback);
        return operation;
    }

    public Object setAttribute(ObjectName objectName, Attribute attribute) {
        operation = new SetAttributeOperation(objectName, attribute, replyHandler, handback);
        return operation;
    }

    public Object invoke(ObjectName objectName, String operationName) {
        // The no-argument form passes empty parameter and signature arrays.
        operation = new InvokeOperation(objectName, operationName, BaseApi.EMPTY_OBJECT_ARRAY, BaseApi.EMPTY_STRING_ARRAY, replyHandler, handback);
        return operation;
    }

    public Object invoke(ObjectName objectName, String operationName, Object[] params, String[] signature) {
        operation = new InvokeOperation(objectName, operationName, params, signature, replyHandler, handback);
        return operation;
    }

    /**
     * Batches are refused with a RuntimeException.
     */
    public Object invokeBatch(Batch batch) throws RuntimeException {
        throw new RuntimeException("Batch can not be invoked through streaming operation creator");
    }

}
