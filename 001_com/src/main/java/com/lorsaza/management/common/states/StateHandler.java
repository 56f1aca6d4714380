package com.lorsaza.management.common.states;

import com.lorsaza.management.common.IncompatibleFormatException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementing classes can exchange the object saved when saveState or
 * loadState is called with using MBeanStateHandler
 *
 */
public interface StateHandler {
    
    /**
     * Constant with no use in these files.
     */
    static final int IGNORE_STATE = -1;
    
    public void saveState();
    public void loadState();
    
    /**
     * Writes only the body; MBeanStateHandler writes the header before calling this.
     */
    public void saveState(OutputStream out) throws IOException;
    
    /**
     * @param in the stream to load from
     * @param version the requested state version
     * @return an object that is the loaded state
     * @throws IOException
     * @throws IncompatibleFormatException
     */
    public Object loadState(InputStream in, int version) throws IOException, IncompatibleFormatException;
    
}
