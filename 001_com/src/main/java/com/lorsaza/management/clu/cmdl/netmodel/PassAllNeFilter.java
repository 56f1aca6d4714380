/*
 * Network element filter whose accpet method returns true for every element it is given, so no
 * network element is ever left out.
 */
package com.lorsaza.management.clu.cmdl.netmodel;

import com.lorsaza.management.umserver.networkmodel.NetworkElement;
import com.lorsaza.management.umserver.networkmodel.NetworkElementFilter;

/**
 * Network element filter that accepts every element.
 */
public class PassAllNeFilter implements NetworkElementFilter {
    
    private static final long serialVersionUID = 4076326987361913351L;

    public boolean accpet(NetworkElement elem) {
        return true;
    }
}
