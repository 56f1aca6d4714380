package com.lorsaza.management.smm.ssu;

/**
 * Describes an error whose data is interpreted only by the server that created it.
 */
public interface FatalError {

    /**
     * Get documentary message about this error. This message may or may
     * not be communicated to the user, and therefore it should have
     * a restricted vocabulary.
     * @return
     */
    String getMessage();

    
    /**
     * Return non interpreted data about this error. This error should 
     * be interpreted by the server which creates it.
     * @return
     */
    Object getErrorData();
    
}
