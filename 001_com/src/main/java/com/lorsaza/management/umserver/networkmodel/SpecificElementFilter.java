/*
 * Accepts a non-null element whose type equals the stored type string.
 */
package com.lorsaza.management.umserver.networkmodel;

import java.io.Serializable;

class SpecificElementFilter implements NetworkElementFilter, Serializable{

    String elementType;

    SpecificElementFilter(String	type){
        this.elementType = type;
    }

    public boolean accpet(NetworkElement elem){

        // A null element is rejected before getType is called.
        if (elem != null && elem.getType().equals(this.elementType))
           return true;
        return false;
    }
}
