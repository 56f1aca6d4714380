package com.cisco.scasbb.client.ui.engage;

import java.awt.EventQueue;
import java.util.EmptyStackException;

/**
 * Exposes the protected pop() of <code>EventQueue</code> as public.
 */
public class PoppableEventQueue extends EventQueue{

    /**
     *  Pops an event queue off of the <code>EventQueue</code> stack.  
     *  When an event queue is pushed onto the stack,  
     *  <code>getNextEventQueue</code> and <code>postEventQueue</code> 
     *  refer to that queue -- not to the previous queue.  The default 
     *  queue will be reinstated if <code>pop</code> is called without 
     *  first pushing another <code>EventQueue</code> onto the stack. 
     */
    @Override
    public void pop() throws EmptyStackException 
    {
        // The pop() method is protected in EventQueue. This override makes it public so that
        // callers can remove a queue they pushed earlier.
        super.pop();
    }
    
}
