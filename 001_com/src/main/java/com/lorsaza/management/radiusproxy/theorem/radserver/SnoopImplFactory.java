package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
 * This is to be implemented and passed as an argument
 * to the RADIUSServer constructor.
 */
public interface SnoopImplFactory {
    /**
     * create SnoopImpl
     *
     * @see SnoopImpl class definition
     *
     * @return SnoopImpl
     */
    SnoopImpl createSnoopImpl();
}
