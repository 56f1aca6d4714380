package com.lorsaza.management.se;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.SecurityManagerWrapper;
import com.lorsaza.management.se.seutilities.SEUtilities;

import java.io.FileDescriptor;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Security manager that, after the usual permission check, refuses file and socket operations when
 * no file descriptor is left.
 */
class SESecurityManager extends SecurityManagerWrapper {

    private static Logger logcat = Logger.getLogger(SESecurityManager.class);
    private static Logger connectionCheckLogcat = Logger.getLogger("SCR7132");

    /**
     * Ensure that a file descriptor is available before writing to a
     * @c FileDescriptor.
     *
     * @param fd The @c FileDescriptor that will be written.
     */
    public void checkWrite(FileDescriptor fd) {

        // Debug output goes straight to stderr rather than through the logger, so that logging a
        // file access does not itself trigger another file check.
        if (logcat.isDebugEnabled()) {
            System.err.println("SESecurityManager::checkWrite(fd): " + fd);
        }

        // The inherited permission check runs first, so a denied permission throws before any
        // descriptor probe is made.
        super.checkWrite(fd);

        checkAvailableFileDescriptors();
    }

    /**
     * Ensure that a file descriptor is available before writing to a file.
     *
     * @param file The @c File that will be opened.
     */
    public void checkWrite(String file) {

        if (logcat.isDebugEnabled()) {
            System.err.println("SESecurityManager::checkWrite(string): " + file );
        }

        super.checkWrite(file);

        checkAvailableFileDescriptors();
    }

    /**
     * Ensure that a file descriptor is available before reading from a
     * @c FileDescriptor.
     *
     * @param fd The @c FileDescriptor that will be read.
     */
    public void checkRead(FileDescriptor fd) {
        if (logcat.isDebugEnabled()) {
            System.err.println("SESecurityManager::checkRead(fd): " + fd);
        }

        super.checkRead(fd);

        checkAvailableFileDescriptors();
    }

    /**
     * Ensure that a file descriptor is available to open a file for reading.
     * JAR and ZIP files are not checked.
     *
     * @param file The @c File or path that will be opened.
     */
    public void checkRead(String file) {

        if (logcat.isDebugEnabled()) {
            System.err.println("SESecurityManager::checkRead(string): " + file);
        }

        super.checkRead(file);

        boolean skipFileDescriptorCheck = false;

        if (file != null) {

            // Only the suffix is compared, ignoring case, so "lib.jar" and "LIB.JAR" are both
            // skipped; a null path always gets the descriptor check.
            String s = file.toUpperCase();

            // Any path ending in these letters is skipped, including one with no dot, such as
            // "myjar".
            if (s.endsWith("JAR") || s.endsWith("ZIP")) {
                skipFileDescriptorCheck = true;
            }

        }

        if (!skipFileDescriptorCheck) {
            checkAvailableFileDescriptors();
        }
    }

    /**
     * Ensure that a file descriptor is available to open a file for reading.
     * JAR and ZIP files are not checked.
     *
     * @param file The @c File or path that will be opened.
     * @param context Context of the security check.
     */
    public void checkRead(String file, Object context) {

        if (logcat.isDebugEnabled()) {
            System.err.println("SESecurityManager::checkRead(string, obj): " + file  + "," + context);
        }

        super.checkRead(file, context);

        boolean skipFileDescriptorCheck = false;

        if (file != null) {

            String s = file.toUpperCase();

            if (s.endsWith("JAR") || s.endsWith("ZIP")) {
                skipFileDescriptorCheck = true;
            }

        }

        if (!skipFileDescriptorCheck) {
            checkAvailableFileDescriptors();
        }
    }

    /**
     * Ensure that a file descriptor is available to open a socket connection.
     *
     * @param host The host that will be connected to.
     * @param port The port that will be connected to.
     */
    public void checkConnect(String host, int port) {
        // The stack trace of a throwaway exception is logged so the caller opening the connection
        // can be located.
        if (connectionCheckLogcat.isDebugEnabled()) {
            connectionCheckLogcat.debug("checkConnect(" + host + ", " + port + ")",
                                new Exception("Locator Helper"));
        }

        if (logcat.isDebugEnabled()) {
            System.err.println("SESecurityManager::checkConnect(host, port): " + host + "," + port);
        }

        super.checkConnect(host, port);

        checkAvailableFileDescriptors();
    }

    /**
     * Ensure that a file descriptor is available to open a socket connection.
     *
     * @param host The host that will be connected to.
     * @param port The port that will be connected to.
     * @param context Context of the security check.
     */
    public void checkConnect(String host, int port, Object context) {
        if (connectionCheckLogcat.isDebugEnabled()) {
            connectionCheckLogcat.debug("checkConnect(" + host  + ", " + port + ", " + context + ")",
                                new Exception("Locator Helper"));
        }

        if (logcat.isDebugEnabled()) {
            System.err.println("SESecurityManager::checkConnect(host, port, ctx): " + host + "," + port + "," + context);
        }

        super.checkConnect(host, port, context);

        checkAvailableFileDescriptors();
    }


    /**
     * Ensure that a file descriptor is available to accept an incoming
     * connection.
     *
     * @param host The host the connection comes from.
     * @param port The port of the connection.
     */
    public void checkAccept(String host, int port) {
        if (connectionCheckLogcat.isDebugEnabled()) {
            connectionCheckLogcat.debug("checkAccept(" + host  + ", " + port + ")",
                                new Exception("Locator Helper"));
        }

        if (logcat.isDebugEnabled()) {
            System.err.println("SESecurityManager::checkAccept(host, port): " + host + "," + port);
        }

        super.checkAccept(host, port);

        checkAvailableFileDescriptors();
    }

    /**
     * Check listening on a local port.
     *
     * @param port The port that will be listened on.
     */
    public void checkListen(int port) {
        if (connectionCheckLogcat.isDebugEnabled()) {
            connectionCheckLogcat.debug("checkListen(" + port + ")",
                                new Exception("Locator Helper"));
        }

        // Listening is not followed by a descriptor check, unlike connect and accept.
        super.checkListen(port);
    }

    /**
     * Threads currently running the descriptor probe, used to catch re-entry when the probe itself
     * triggers a security check.
     */
    private static Set threadsCheckingForFileDescriptos = Collections.synchronizedSet(new HashSet());

    /**
     * Returns only when descriptors are available. Every other path ends in a SecurityException,
     * including a probe that throws and a re-entrant call.
     */
    private void checkAvailableFileDescriptors() {
        // A nested call from the same thread is refused instead of probing again, which would
        // otherwise recurse until the stack overflows.
        if (!threadsCheckingForFileDescriptos.contains(Thread.currentThread())) {
            try {
                threadsCheckingForFileDescriptos.add(Thread.currentThread());

                if (SEUtilities.availableFileDescriptorsExist()) {
                    return;
                }
            } catch (Throwable t) {
                System.err.println("UM detected possible hazardous condition - checkAvailableFileDescriptors() failure at " +
                                   this.getClass().getName() + " : " + t);
                System.err.println("UM exception dump " + Exceptions.getExceptionDumpString(t, false));

                /*
                 * This is an emergency. At least dump some info to stderr
                 * before refusing the operation.
                 */
                SEUtilities.dumpDebugInfoToStdErr();
            } finally {
                // The thread is always removed, even after a throw, so later checks on the same
                // thread are not treated as recursion.
                threadsCheckingForFileDescriptos.remove(Thread.currentThread());
            }
        } else {
            System.err.println("UM detected possible hazardous resoursion at " +
                               this.getClass().getName() + ", which might have resulted in StackOverflowError");
            System.err.println("UM locator helper: " + Exceptions.getExceptionDumpString(new Exception("Locator helper"), false));
        }
        // This is reached when no descriptor is free, when the probe failed, or when the call was
        // recursive.
        throw new SecurityException("No available file descriptor");
    }

}
