/*
 * Converts a result object to a Java-serialized byte array and back, returning null instead of
 * throwing when the I/O or class lookup fails.
 */
package com.lorsaza.management.smm.ssu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;

/**
 * Handles serialization and deserialization of invocation results
 * to and from byte arrays.
 */
public class InvocationResultHandler
{

    /**
     * Serialize a result to a byte array. Returns null if serialization
     * fails.
     */
    static Object serializeResult(Object result) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bout);
            out.writeObject(result);
            // A result that is not Serializable raises an IOException here, so the caller receives
            // null.
            return bout.toByteArray();
        } catch (IOException ioe) {
            logcat.error("serializeResult: failure.", ioe);
            return null;
        }        
    }        

    /**
     * The argument must be a byte array such as serializeResult produces; any other type fails the
     * cast with an uncaught ClassCastException. A null return cannot be told apart from a
     * serialized null.
     */
    static Object deserializeObject(Object serialized) {
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream((byte [] )serialized);
            ObjectInputStream in = new ObjectInputStream(bin);
            return in.readObject();
        } catch (IOException ioe) {
            logcat.error("deserializeObject: failure.", ioe);
        } catch (ClassNotFoundException cnfe) {
            logcat.error("deserializeObject: failure.", cnfe);
        }
        return null;
    }

    private static Logger logcat = Logger.getLogger(InvocationResultHandler.class);
}
