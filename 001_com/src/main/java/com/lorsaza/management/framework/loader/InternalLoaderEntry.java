/*
 * Pairs an MLetTag with a loader's ObjectName; the no-argument constructor leaves both fields null
 * until assigned directly.
 */
package com.lorsaza.management.framework.loader;

import javax.management.ObjectName;

class InternalLoaderEntry {
    MLetTag tag;
    ObjectName loaderName;
    
    InternalLoaderEntry() {
        
    }
    
    InternalLoaderEntry(MLetTag tag, ObjectName loaderName) {
        this.tag = tag;
        this.loaderName = loaderName;
    }
}
