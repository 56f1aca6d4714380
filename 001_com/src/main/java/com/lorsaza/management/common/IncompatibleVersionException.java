package com.lorsaza.management.common;

/**
 *  The IncompatibleVersionException has to be throwed when two components 
 * of different versions are trying to be connected.
 */
public class IncompatibleVersionException extends Exception {

	private static final long serialVersionUID = -245048294386244951L;

    /**
     * The only constructor, so a message argument is always passed.
     */
    public IncompatibleVersionException(String msg) {
        super(msg);
    }

}
