/*
 * Turns exceptions from device operations into short user-facing error messages. The parent
 * handler runs first, and this class acts only if the exception is still unconsumed. Each branch
 * that recognises an exception sets the consumed flag and prints one message. Wrapped exceptions
 * are unwrapped to their root cause, which then picks the message. A failed native call is
 * expanded into its description and detail by a private helper.
 */
package com.lorsaza.apps.common.se;

import com.lorsaza.apps.common.operation.OperationExceptionHandler;
import com.lorsaza.apps.common.util.TextUtils;
import com.lorsaza.management.common.ExceptionWrapper;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IncompatibleVersionException;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.rpc.RpcErrorException;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.rmi.NotBoundException;

import javax.management.InstanceNotFoundException;
import javax.management.RuntimeOperationsException;

import org.apache.log4j.Category;

/**
 * Handles exceptions.
 */
public class DeviceExceptionHandler extends OperationExceptionHandler {

    private static Category logcat = Category.getInstance(DeviceExceptionHandler.class);

    /**
     * Handles an exception
     *
     * @param t The exception to handle
     */
    public void handle(final Throwable t) {
        super.handle(t);

        // Stops here if the parent handler already dealt with the exception, so it is reported
        // only once.
        if (isConsumed())
            return;

        if (t instanceof ConnectionDownException) {
            setConsumed(true);
            printError("device abnormally disconnected");
            return;
        } else if (t instanceof InvalidDeviceTypeException) {
            setConsumed(true);
            printError("invalid device type");
            return;
        } else if (t instanceof IllegalDeviceStateException) {
            setConsumed(true);
            printError("illegal device state: " + t.getMessage());
            return;
        }

        // If the user-exception class cannot be loaded, clazz stays null and the equals check
        // below is always false. In that case every ExceptionWrapper is handled here.
        Class clazz = null;
        try {
            clazz = Class.forName("com.lorsaza.management.smm.ssu.UserException");
        } catch (ClassNotFoundException e) {
            /* ignore */
        }

        // Wrappers of the user-exception class are left unconsumed for other handlers. Every other
        // wrapper has its full dump logged before a message is chosen.
        if (t instanceof ExceptionWrapper && !t.getClass().equals(clazz)) {
            setConsumed(true);
            logcat.error(Exceptions.getExceptionDumpString(t, false));

            // The message is chosen from the innermost cause, not from the wrapper.
            final Throwable root = Exceptions.getRoot(t);

            if (root instanceof com.lorsaza.management.framework.authorization.SecurityException) {
                printError(root.getMessage());
            } else if (root instanceof NotBoundException) {
                printError("connection failed, check device type");
            } else if (root instanceof IncompatibleVersionException)
                printError(root.getMessage());
            else if (root instanceof NoRouteToHostException)
                printError(root.getMessage());
            else if (root instanceof ConnectException)
                printError(root.getMessage());
            else {
                // an RPC error without a readable message falls through to the generic handling below
                if (root instanceof RpcErrorException) {
                    final RpcErrorException rpcErrorException = (RpcErrorException) root;
                    final Object[] rpcErrorAdditionalData = rpcErrorException.getAdditionalData();
                    // Index 1 is read, so at least two elements are needed. For example, {code,
                    // "text"} prints "text". With fewer elements, handling falls through to the
                    // checks below.
                    if (rpcErrorAdditionalData != null && rpcErrorAdditionalData.length > 1) {
                        printError(rpcErrorAdditionalData[1].toString());
                        // Returning here is enough because the consumed flag was already set
                        // above.
                        return;
                    }
                }
                if (root instanceof NativeMethodStatusFailException) {
                    handleNativeMethodStatusFailException((NativeMethodStatusFailException) root);
                } else if (root instanceof InstanceNotFoundException) {
                    String msg=root.getMessage();
                    // Keeps only the text after the first '=' when it is not the first character.
                    // For example, "type=Foo" gives index 4, so "Foo" is shown.
                    if(msg.indexOf('=')>0)
                       msg=msg.substring(msg.indexOf('=')+1);  
                    printError("invalid or missing software component on device (" + msg + "), you may need to reinstall the product");
                } else {
                    printError("additional information: " + root.getMessage());
                }
            }

            return;
        } else if (t instanceof RuntimeOperationsException) {
             setConsumed(true);

             // Shows the target exception's message, converted from a Java identifier into
             // readable text.
             printError("additional information: " + TextUtils.javaIdentifierToText(
              ((RuntimeOperationsException) t).getTargetException().getMessage(), true));

            return;
        }
    }

    /**
     * Handles an NativeMethodStatusFailException.
     *
     * @param nmsfe The exception to handle
     */
    private void handleNativeMethodStatusFailException(final NativeMethodStatusFailException nmsfe) {
        final String desc = nmsfe.getErrorDesc();
        final String detail = nmsfe.getErrorDetailedDesc();

        // -1 stands in when no error number is present, so neither of the numbered branches below
        // can match.
        int errnum = -1;
        if (nmsfe.getErrorNumber() != null)
            errnum = nmsfe.getErrorNumber().intValue();

        System.err.println("error");

        // The message text is checked before the error number, so this case wins even when a
        // number is set.
        if (nmsfe.getMessage() != null && nmsfe.getMessage().indexOf("Cannot insert party") >= 0) {
            printError("insufficient space in subscriber DB");
        } else if (errnum == 5 && nmsfe.getNativeFunctionName().startsWith("FFS_FTPGetFilePort:")) {
            printError("the specified file does not exist or is currently unavailable");
        } else if (errnum == 4) { // in use
            printError(desc + ", please verify that the destination file is not"
             + " currently locked by another application");
        } else {
            // Falls back from description, to error number, to message, printing only the first
            // that is present.
            if (desc != null && !desc.equals(""))
                printError(desc);
            else if (nmsfe.getErrorNumber() != null)
                printError("error code: " + nmsfe.getErrorNumber());
            else if (nmsfe.getMessage() != null && !nmsfe.getMessage().equals(""))
                printError(nmsfe.getMessage());

            // The detail is printed only when it adds something beyond the description already
            // shown.
            if (detail != null && !detail.equals("") && !detail.equals(desc))
                printError(detail);
        }
    }

}
