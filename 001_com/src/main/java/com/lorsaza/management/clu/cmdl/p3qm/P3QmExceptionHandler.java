/*
 * Turns a failure into result code 3001 on the held P3QmOperation, using the root cause's message
 * with an optional prefix line in front; the operation must come from the constructor or
 * setOperation before handle runs, since handle calls op.setResult.
 */
package com.lorsaza.management.clu.cmdl.p3qm;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;

public class P3QmExceptionHandler extends OperationExceptionHandler {
    private P3QmOperation op = null;
    String prefix = "";

    public P3QmExceptionHandler(P3QmOperation operation) {
        op = operation;
    }

    public P3QmExceptionHandler() {
        this(null);
    }

    final public void setOperation(P3QmOperation oper) {
        op = oper;
    }

    /**
     * The line separator is added here, so the prefix ends up on its own line above the root
     * message.
     */
    public void setPrefix(String msg) {
        prefix = msg+System.getProperty("line.separator");
    }

    public void handle(Throwable t) {
        super.handle(t);
        Throwable t1 = Exceptions.getRoot(t);
        op.setResult(3001,
                     prefix + t1.getMessage());
    }

    public String toString() {
        return super.toString();
    }
}
