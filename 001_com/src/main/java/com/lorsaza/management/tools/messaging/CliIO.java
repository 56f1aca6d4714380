package com.lorsaza.management.tools.messaging;

import com.lorsaza.management.common.InvocationException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Class for directly connecting to a CLI over a telnet-style socket,
 * and associated communication methods.
 */

public class CliIO {

	private static Logger logcat = Logger.getLogger(CliIO.class);

	/** Debug level, any result greater than zero sends debugging to stdout */
	private static int debug=0;
	
	/**
	 * Negotiation state is kept in a field, so an IAC sequence split across two reads is resumed
	 * by the next receive call.
	 */
	private byte neg_state=0;
	
	private MessagingListener listener=null;

    /** The state of the Client's negotiation */
    private static final byte STATE_DATA = 0;
    private static final byte STATE_IAC = 1;
    private static final byte STATE_IACWILL = 3;
    private static final byte STATE_IACDO = 4;
    private static final byte STATE_IACWONT = 5;
    private static final byte STATE_IACDONT = 6;

    // Well known TELNET command bytes
    private static final byte IAC  = (byte)255; /* interpret as command: */
    private static final byte WILL = (byte)251; /* I will use option */
    private static final byte WONT = (byte)252; /* I won't use option */
    private static final byte DO   = (byte)253; /* please, you use option */
    private static final byte DONT = (byte)254; /* you are not to use option */

	// Useful sequences
	private static final byte[] IACWILL = {IAC, WILL};
	private static final byte[] IACWONT = {IAC, WONT};    
	private static final byte[] IACDO   = {IAC, DO};
	private static final byte[] IACDONT = {IAC, DONT};

	private byte[] receivedDX;   // Map of do/dont received options
	private byte[] receivedWX;   // Map of will/wont received options
	private byte[] sentDX;       // Map of do/dont requested options
	private byte[] sentWX;       // Map of will/wont sent options

	/**
	 * 0x40000 is 262144 bytes.
	 */
	private static final int SOCKET_RECEIVE_BUFFER_SIZE=0x40000; 	// 256Kbytes

	private Socket socket;
	private BufferedInputStream is;
	private BufferedOutputStream os;

	public CliIO(){
	}
		
	/**
     * Opens the connection to the host and resets the negotiation state.
     * <p>
     * @exception IOException If the connection cannot be opened.
     */
	public void connect(String address, int port) throws IOException{
		if(debug>0)
			System.out.println("Telnet.connect("+address+","+port+")");
		
		socket=new Socket(address, port);

		try {
			// Use reflection so runtimes lacking this method are tolerated.
			java.lang.reflect.Method m=socket.getClass().getMethod("setReceiveBufferSize", new Class[] {int.class});
			m.invoke(socket, new Object[] {new Integer(SOCKET_RECEIVE_BUFFER_SIZE)});
		}
		catch (NoSuchMethodException e) {
			// A missing method is tolerated only on 1.1 runtimes; on any other version it is
			// treated as a failure.
			if (!System.getProperty("java.version").startsWith("1.1")) {
				logcat.error(e, e);
				throw new InvocationException(e);
			} 
		}
		catch (InvocationTargetException e) {
			logcat.error(e, e);
			throw new InvocationException(e);
		}
		catch (IllegalAccessException e) {
			logcat.error(e, e);
			throw new InvocationException(e);
		}

		is=new BufferedInputStream(socket.getInputStream());
		os=new BufferedOutputStream(socket.getOutputStream());

		// The option maps are recreated on every connect, so options settled on an earlier
		// connection are answered again. There is one slot per option code, indexed 0..255.
		neg_state = STATE_DATA;
		receivedDX = new byte[256];
		sentDX = new byte[256];
		receivedWX = new byte[256];
		sentWX = new byte[256];

		if(listener!=null)
			listener.connected(address, port);
	}
    /**
     * Returns the local port of the socket, or 0 if not connected.
     */
    public int getLocalPort() {
        // Returns 0 before the first connect.
        if(socket == null) return 0;
        return (socket.getLocalPort());
    }
    
    public void setMessagingListener(MessagingListener messagingListener) {
		listener = messagingListener;
    }
    public MessagingListener getMessagingListener() {
		return listener;
    }

	/**
     * Shuts down the socket and closes its streams.
     *
     * @exception IOException If an error occurs while disconnecting.
     */
	public void disconnect() throws IOException {
		if(debug>0)
			System.out.println("CliIO.disconnect()");
		// Shutting down input and output before closing the streams means no read or write still
		// waiting on the socket stays blocked.
		if(socket != null) {
			/* Ensure no read or write methods will block */
			try {
				// Use reflection so runtimes lacking these methods are tolerated.
				java.lang.reflect.Method m=socket.getClass().getMethod("shutdownInput", (java.lang.Class[]) null);
				m.invoke(socket);
				m=socket.getClass().getMethod("shutdownOutput", (java.lang.Class[]) null);
				m.invoke(socket);
			} 
			catch (NoSuchMethodException e) {
				if (!System.getProperty("java.version").startsWith("1.1")) {
					logcat.error(e, e);
					throw new InvocationException(e);
				} 
			}
			catch (InvocationTargetException e) {
				logcat.error(e, e);
				throw new InvocationException(e);
			}
			catch (IllegalAccessException e) {
				logcat.error(e, e);
				throw new InvocationException(e);
			}
		}

		if(is!=null)
			is.close();
		if(os!=null)
			os.close();
		if(listener!=null)
			listener.disconnected();
    }

	/**
     * Connects to the host using the default telnet port 23.
     *
     * @exception IOException If the connection cannot be opened.
     */
	public void connect(String address) throws IOException{
		connect(address, 23);
	}

    /**
     * Returns the number of bytes that can be read without blocking.
     * @throws IOException If an error occurs while checking the state of
     * the socket.
     **/
	public int available() throws IOException {
        return is.available();
	}


    /**
     * Reads the currently available bytes from the connection, strips
     * telnet negotiation sequences and informs the registered listener.
     * @exception IOException If an error occurs while reading the socket.
     */
	public byte[] receive() 
		throws IOException{	
		// Reads the bytes already available; with nothing available it waits for at least one
		// byte, so a connection closed by the peer ends in the exception below.
		int count=is.available();
		byte[] buf=new byte[Math.max(count, 1)];
		count=is.read(buf);
		if(count<0)
			throw new IOException("Connection closed.");
		if(debug>1)
			System.out.println("CliIO.receive(): read bytes: "+count);

		buf = negotiate(buf, count);

		if(listener!=null){
    		// The listener sees only the data bytes, after the negotiation sequences have been
    		// removed.
    		listener.messageReceived(new String(buf, "ASCII"));
		}
		return buf;
	}

    
    /**                                              
     * Sends data to the Telnet server.
     * @param buf The character buffer to write
     * @throws IOException If an I/O error occurs writing to the socket.
     */
    public void send(byte[] buf) 
		throws IOException{
		if(debug>1)
			System.out.println("CliIO.send("+buf+")");
		if(listener!=null){
			// The listener is told before the write, so it is notified even if the write then
			// fails.
			listener.messageSent(new String(buf, "ASCII"));
		}
		os.write(buf);
		os.flush();
    }
    
    /**                                              
     * Sends a single byte to the Telnet server.
     * @param b The byte to write
     * @throws IOException If an I/O error occurs writing to the socket.
     */
    public void send(byte b) 
		throws IOException{
		if(debug>1)
			System.out.println("CliIO.send("+b+")");
		// Single bytes are not reported to the listener.
		os.write(b);
		os.flush();
    }


    ////////////////////////////////////////
    // Telnet Protocol Negotiation Code    
    ///////////////////////////////////////
    private byte[] negotiate(byte[] buf, int count) throws IOException {
		if(debug>1)
			System.out.println("CliIO.negotiate("+buf+","+count+")");

    	// Negotiation bytes are only ever dropped, so the data kept can never be longer than
    	// count.
    	byte[] nbuf = new byte[count];
    	byte[] sbbuf = new byte[count];    	// Subnegotiation buffer
    	// A reply is always three bytes: IAC, verb, option.
    	byte[] sendbuf = new byte[3];
    	int sbcount = 0;
    	byte b;
    	int boffset = 0;
    	int noffset = 0;
    	byte reply = 0;
    	Vector<Object> optionqueue = new Vector<Object>(2);  // Option change request queue

    	while (boffset < count) {
    		b = buf[boffset++];
    		if (b >= 128) {
    			b -= 256;   // Java bytes are -128 to 127
    		}
    		
    		switch (neg_state) {
    		case STATE_DATA:
    			if (b == IAC) {
    				neg_state = STATE_IAC;
    			} else {
    				nbuf[noffset++] = b;  // Store it or send it
    			}
    			break;
    		case STATE_IAC:
    			switch (b) {
    			case WILL:
    				if (debug > 2) {System.out.print("WILL ");}
    				neg_state = STATE_IACWILL;
    				break;
    			case WONT:
    				if (debug > 2) {System.out.print("WONT ");}
    				neg_state = STATE_IACWONT;
    				break;
    			case DO:
    				if (debug > 2) {System.out.print("DO ");}
    				neg_state = STATE_IACDO;
    				break;
    			case DONT:
    				if (debug > 2) {System.out.print("DONT ");}
    				neg_state = STATE_IACDONT;
    				break;
    			// IAC IAC is an escaped data byte 255, not a command.
    			case IAC:
    				if (debug > 2) {System.out.print("IAC ");}
    				neg_state = STATE_DATA;
    				nbuf[noffset++] = IAC; // store it
    				break;
    			// An unknown command byte is dropped together with its IAC.
    			default:
    				if (debug > 2) {System.out.print("<UNKNOWN " + b + " > ");}
    				neg_state = STATE_DATA;
    				break;
    			}
    			break;
    		case STATE_IACWILL:
    			/* Refuse every option the peer offers */
    			if (debug > 2) {System.out.println("<PEER WILL," + b + ">");}
    			// Every option the peer offers is refused with DONT.
    			reply = DONT;
    			// 128 + b maps the signed option byte (-128..127) to a map index (0..255). A reply
    			// is sent only if this exact exchange has not already happened, so a repeated WILL
    			// for the same option is not answered twice.
    			if (reply != sentDX[128 + b] || WILL != receivedWX[128 + b]) {
    				sendbuf[0] = IAC;
    				sendbuf[1] = reply;
    				sendbuf[2] = b;
    				send(sendbuf);
    				sentDX[128 + b] = reply;
    				receivedWX[128 + b] = WILL;
    			}
    			neg_state = STATE_DATA;
    			break;
    		case STATE_IACDO:
    			if (debug > 2) {System.out.println("<PEER DO," + b + ">");}
    			// Every option the peer asks for is refused with WONT, using the same once-only
    			// rule as for WILL.
    			reply = WONT;
    			if (reply != sentWX[128 + b] || DO != receivedDX[128 + b]) {
    				sendbuf[0] = IAC;
    				sendbuf[1] = reply;
    				sendbuf[2] = b;
    				send(sendbuf);
    				sentWX[128 + b] = reply;
    				receivedDX[128 + b] = DO;
    			}
    			neg_state = STATE_DATA;
    			break;

    		// WONT and DONT are acknowledged silently, and the option maps are left unchanged.
    		case STATE_IACWONT:
    			if (debug > 2) {System.out.println("<PEER WONT," + b + ">");}
    			// No reply is sent
    			reply = DONT;
    			neg_state = STATE_DATA;
    			break;

    		case STATE_IACDONT:
    			if (debug > 2) {System.out.println("<PEER DONT," + b + ">");}
    			// No reply is sent
    			reply = WONT;
    			neg_state = STATE_DATA;
    			break;

    		default:
    			if (debug > 2) {System.out.println("This should not happen: " 
    					+ neg_state + " ");}
    			neg_state = STATE_DATA;
    		break;
    		} // end of switch (neg_state)
    	} // end of while

    	// Trims the result to the data bytes that were actually kept.
    	buf = new byte[noffset];
    	System.arraycopy(nbuf, 0, buf, 0, noffset);
    	return buf;

    } // end of method negotiate
   

}
