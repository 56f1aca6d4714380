/*
 * After the base handler runs, this handler records result code 3001 on the owning
 * P3RadiusOperation. The message is the stored prefix plus the root cause's message, with its own
 * wording for an unknown domain.
 */
package com.lorsaza.management.clu.cmdl.p3radius;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.umserver.networkmodel.NoSuchDomainException;

public class P3RadiusExceptionHandler extends OperationExceptionHandler {

    private P3RadiusOperation op = null;
    String prefix = "";

    public P3RadiusExceptionHandler(P3RadiusOperation operation) {
        this.op = operation;
    }

    public P3RadiusExceptionHandler() {
        this((P3RadiusOperation) null);
    }

    public final void setOperation(P3RadiusOperation operation) {
        op = operation;
    }

    public void setPrefix(String msg) {
        // The appended newline puts the prefix on its own line, above the cause text.
        prefix = msg + '\n';
    }

    /**
     * op must already be set, through the constructor or setOperation, before any failure reaches
     * this method.
     */
    public void handle(Throwable t) {
        super.handle(t);

        Throwable t1 = Exceptions.getRoot(t);

        if (t1 instanceof NoSuchDomainException) {
            op.setResult(3001,
                    prefix + "there is no domain called '" + ((NoSuchDomainException) t1).getDomainName() + '\'');
        } else {
            op.setResult(3001, prefix + t1.getMessage());
        }
    }
}
