/*
 * Checked exception with no message or fields, built only in-package.
 */
package com.lorsaza.management.framework.rpc;

public class MissedReplyException extends Exception {

    MissedReplyException() {
    }

    private static final long serialVersionUID = 1766916731248459647L;
}
