package com.lorsaza.management.framework.upgrade;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Base class for all classes implementing <code> InstallState </code>
 * The class is abstract, defines no examplers and does not implemet the interface.
 * All inhereting classes must define constructors and choose which methods to implement or override.
 */
public abstract class BaseInstallState {

    /**
     * Default constructor defined only for children implementations.
     */
    BaseInstallState() {}

    /**
     * Returns a map describing this object.
     * The map should contain string key-values, which define all the properties of the object.
     * The map may be used to persist the state of the <code> InstallState</code> object.
     * @returns map describing the <code> InstallState</code> object.
     */
    abstract HashMap stateToMap();

    /**
     * Writes this object to an output stream.
     * The output should be readable back into an <code> InstallState</code> object using the stateFromStream method,
     * @param writer - the output stream to write the object to
     * @throws IOException - if writing to the stream fails.
     */
    abstract void stateToStream(OutputStream writer) throws IOException;
    
    /**
     * Read this object from an input stream.
     * The input stream should have been generated using the stateToStream method, of a similar InstallState object
     * Will not check2 that the stream has been generated using the stateToStream method on the same type of object
     * @param reader - the input stream to read from
     * @throws IOException if the read has failed.
     * 
     */
    abstract void stateFromStream(InputStream reader) throws IOException;

}
