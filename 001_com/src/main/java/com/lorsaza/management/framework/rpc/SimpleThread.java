package com.lorsaza.management.framework.rpc;

/**
 * a simple interrupt based thread whose information loop is as follows:
 * <code>
 * while(!done){
 * doOperation();
 * }
 * </code>
 * use requestStop when done.
 */
abstract class SimpleThread extends Thread {

    /**
     * Not volatile, so the loop sees requestStop's write only through the synchronization or
     * interrupt handling inside doOperation.
     */
    boolean done;


    SimpleThread(String name) {
        super(name);
    }

    public void run() {
        // Reset at start, so a requestStop issued before run begins has no effect.
        done = false;

        while (!done) {
            doOperation();
        }
    }

    /**
     * main function of operatino loop
     */
    abstract void doOperation();

    /**
     * halts this thread... must be called from a different thread but not inside a locked region using locks of this object
     */
    public void requestStop() {
        done = true;
        // The interrupt wakes doOperation if it is blocked, so the loop can re-check done.
        interrupt();
    }
}
