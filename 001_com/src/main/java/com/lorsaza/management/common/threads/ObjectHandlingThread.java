package com.lorsaza.management.common.threads;

/**
 * A thread which is related to a given object. As for the meaning of "relation", 
 * logically, the thread can perform operations on the object, external. 
 *
 */
public abstract class ObjectHandlingThread extends Thread {
    private Object _obj;
    
    public ObjectHandlingThread(String name, Object object) {
        super(name);
        _obj = object;
    }
    
    protected Object getObject() {
        return _obj;
    }
    
}
