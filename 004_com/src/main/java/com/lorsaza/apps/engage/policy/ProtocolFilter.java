package com.lorsaza.apps.engage.policy;

import com.cisco.scasbb.backend.classification.IPProtocol;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.lorsaza.apps.framework.commons.Filter;

import java.util.Iterator;

/**
 * This class encapsulates Engage filter policies on Protocol objects, and
 * provides the equivalent of a static accept(Protocol) method. This was not doable
 * using the "normal" Filter interface because the accept(Object) signature prevent
 * clients from being statically checked.
 *
 * chain(Filter) throws UnsupportedOperationException when called.
 */
public abstract class ProtocolFilter implements Filter {

    /**
     * Test if the protocol can be accepted by this filter.
     * @param p Protocol
     * @return boolean
     */
    public abstract boolean accept(Protocol p);

    /**
     * Bridges Filter's untyped accept to the typed one; a non-Protocol argument throws
     * ClassCastException.
     */
    public boolean accept(Object p) {
        return accept((Protocol) p);
    }

    public Filter chain(Filter f) {
        throw new UnsupportedOperationException();
    }


    /**
     * Accepts any Protocol object.
     */
    public static final ProtocolFilter NULL_FILTER = new ProtocolFilter() {
        public boolean accept(Protocol p) {
            return true;
        }
    };

    /**
     * Accepts protocols having an element with neither port range nor signature,
     * whose IP protocol is absent, TCP or UDP.
     */
    public static final ProtocolFilter GENERIC_PROTOCOL_FILTER = new ProtocolFilter() {
        public boolean accept(Protocol p) {
            for(Iterator iter = p.getProtocolElements().iterator(); iter.hasNext(); ) {
                ProtocolElement pel = (ProtocolElement) iter.next();

                // Only elements with neither a port range nor a signature count. The first such
                // element that has no IP protocol, or has TCP or UDP, accepts the protocol.
                if ( ( pel.getPortRange() == null) && ( pel.getSignature() == null)) {
                    IPProtocol iproto = pel.getIpProtocol();
                    if (iproto == null) {
                        return true;
                    }

                    // A null name would throw NullPointerException here, and matching is
                    // case-sensitive.
                    final String name = iproto.getName();
                    if (name.equals("TCP") || name.equals("UDP")) {
                        return true;
                    }

                } // if no port range nor signature
            } // foreach protocol
            return false;
        }
    };

    /**
     * Accepts only IP Based protocols.
     */
    public static final ProtocolFilter IP_PROTOCOL_FILTER = new ProtocolFilter() {
        public boolean accept(Protocol p) {
            for(Iterator iter = p.getProtocolElements().iterator(); iter.hasNext(); ) {
                ProtocolElement pel = (ProtocolElement) iter.next();
                // Elements with a port range or a signature are skipped; the protocol is accepted
                // only when a remaining element names an IP protocol.
                if (pel.getPortRange() != null) continue;
                if (pel.getSignature() != null) continue;
                if (pel.getIpProtocol() != null) return true;
            }
            return false;
        }
    };

    /**
     * Accepts protocols having an element with a port range, no signature other than 'Generic',
     * and no IP protocol other than TCP or UDP.
     */
    public static final ProtocolFilter PORT_BASED_PROTOCOL_FILTER = new ProtocolFilter() {
        public boolean accept(Protocol p) {
            for(Iterator iter = p.getProtocolElements().iterator(); iter.hasNext(); ) {
                ProtocolElement pel = (ProtocolElement) iter.next();

                // Every condition must hold on the same element; an element that fails any one of
                // them is skipped and the next element is tried.
                if (pel.getPortRange() ==  null) continue; // null -> no
                
                // only legit signature  is null and 'Generic'
                if (pel.getSignature() != null && !pel.getSignature().getName().equals("Generic")) continue;

                // only supports tcp and udp protocols
                if (pel.getIpProtocol() != null
                        && !pel.getIpProtocol().getName().equals("TCP")
                        && !pel.getIpProtocol().getName().equals("UDP")) continue;

                return true;
            }
            return false;
        }
    };


    /**
     * Accepts only protocols associated with a signature that is not 'Generic'
     */
    public static final ProtocolFilter SIG_BASED_PROTOCOL_FILTER = new ProtocolFilter() {
        public boolean accept(Protocol p) {
            for(Iterator iter = p.getProtocolElements().iterator(); iter.hasNext(); ) {
                ProtocolElement pel = (ProtocolElement) iter.next();

                // A 'Generic' signature counts as no signature, which mirrors how
                // PORT_BASED_PROTOCOL_FILTER allows it.
                if (pel.getSignature() == null) continue;
                if (pel.getSignature().getName().equals("Generic")) continue;
                return true;
            }
           return false;
        }
    };

    /**
     * Accepts protocols accepted by either the generic or the signature based filter.
     */
    public static final ProtocolFilter GENERIC_AND_SIG_BASED_PROTOCOL_FILTER = new ProtocolFilter() {
        public boolean accept(Protocol p) {
            // The short-circuit OR skips the signature scan when the generic filter already
            // accepts.
            return GENERIC_PROTOCOL_FILTER.accept(p) || SIG_BASED_PROTOCOL_FILTER.accept(p);
        }
    };


}
