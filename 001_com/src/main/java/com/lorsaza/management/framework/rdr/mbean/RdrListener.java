package com.lorsaza.management.framework.rdr.mbean;

import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;

/**
 * <code>RdrListener</code> receives the RDRs dispatched to it.
 *
 */
public interface RdrListener {
    /**
     * An RDR has been received by the entity
     */
    public void handle(EncodedRDR rdr);

   
}
