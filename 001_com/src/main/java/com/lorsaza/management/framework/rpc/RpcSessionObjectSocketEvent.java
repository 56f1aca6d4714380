package com.lorsaza.management.framework.rpc;

/**
 * This class represents an event which can occur on a socket. A thread can
 * block until the event has been served.
 */

class RpcSessionObjectSocketEvent
{
    /**
     * The various event types
     */
	final static int USER_CONNECT = 0;
	final static int USER_DISCONNECT = 1;
	final static int SYSTEM_CONNETION_DOWN = 2;
	final static int USER_ABORTED = 3;
	/**
	 * Indexed by the type constants above, so its order must match them.
	 */
	final static String EVENT_TYPE_NAMES[] = {"user connect", "user disconnect", "system connection down", "user aborted"};
		
	/**
	 * The constructor always requires the type
	 * @param eventType the socket event's type
	 */
    RpcSessionObjectSocketEvent(int eventType)
    {
        type = eventType;
        served = false;
    }    
         
    public String toString()
    {
        // Only types 0 to 3 have a name. Any other value throws ArrayIndexOutOfBoundsException.
        return EVENT_TYPE_NAMES[type];
    }   

    /**
     * signals that the event is served, stores its result and wakes
     * up a thread waiting for it.
     */
	synchronized void eventServed(Object result)
	{
		served = true;
		this.result = result;
		notify();
	}

	/**
	 * lets the calling thread block until the event has been served.
	 * @throws InterruptedException if the waiting is interrupted
	 */
	synchronized void waitUntilServed() throws InterruptedException
	{
		// Rechecking the flag ignores spurious wakeups and returns at once if the event was
		// already served.
		while(!served)
		{
			wait();
		}
	}

	/**
	 * returns the socket event's type. The socket event type is one
	 * of the types defined above.
	 * @return the socket event's type.
	 */
	int getType()
	{
		return type;
	}

    Object getResult()
    {
        return result;
    }

	private int type;
	boolean served;
    private Object result;
	static
	{  
		// Runs once when the class is initialised and sets the property for the whole JVM.
		System.setProperty("jmx.serial.form" , "1.0" );
	}
}
