package com.lorsaza.management.leg.dhcpv6;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Listen on given DHCP port. Each received packet is decoded as a lease
 * query reply and passed to the session handler
 * 
 */

public class Dhcpv6LeaseQueryListener extends Thread
{
	/**
	 * Receive buffers hold 1500 bytes; longer datagrams are truncated by DatagramPacket.
	 */
	private static int PACKET_SIZE = 1500;

	private int listeningPort;

	private DatagramSocket inSocket = null;

	private Dhcpv6LeaseQuerySessionHandler dhcpv6LeaseQuerySessionHandler;

	private boolean running;

	private static Logger logcat = Logger.getLogger(
			Dhcpv6LeaseQueryListener.class );

	/**
	 * The debug level is captured once at construction, so changing the log level later has no
	 * effect on this listener.
	 */
	private boolean isDebugEnabled = logcat.isDebugEnabled();

	/**
	 * Constructor
	 */
	public Dhcpv6LeaseQueryListener( int listeningPort,
			InetAddress smLocalHost ) throws Exception
	{
		super( "DHCPv6 Listener on port " + listeningPort );

		dhcpv6LeaseQuerySessionHandler = Dhcpv6LeaseQuerySessionHandler
				.getInstance();

		running = true;

		this.listeningPort = listeningPort;

		inSocket = new DatagramSocket( listeningPort, smLocalHost );

		logcat.info( "DHCPv6 Listener on port " + listeningPort );
	}

	/**
	 * Listen on DHCP port and do the processing
	 */
	public void run()
	{
		while ( running )
		{
			try
			{
				DatagramPacket incoming = new DatagramPacket(
						new byte[PACKET_SIZE], PACKET_SIZE );

				inSocket.receive( incoming );

				InetAddress fromServer = incoming.getAddress();

				int fromPort = incoming.getPort();

				if ( isDebugEnabled )
				{
					logcat.debug( "Reply Received from: " + fromServer.toString()
							+ ":" + fromPort );
				}

				try
				{		
					// Only the getLength() bytes of the datagram are wrapped, so the decoder sees
					// no trailing zeros after the datagram.
					ByteBuffer reply= ByteBuffer.wrap(Arrays.copyOfRange(incoming.getData(),
							incoming.getOffset(), incoming.getOffset() + incoming.getLength()));
					Dhcpv6LeaseQueryReply dhcpv6LeaseQueryReply = new Dhcpv6LeaseQueryReply(reply,fromServer, fromPort);

					dhcpv6LeaseQuerySessionHandler
						.replyReceived( dhcpv6LeaseQueryReply );
				}
				catch ( Exception e )
				{
					// Once stopped, errors from a closed socket are expected and not logged.
					if ( running )
					{
						logcat.error( "Failure during handling reply: "
								+ e.getMessage(), e );
					}
				}
			}
			catch ( Exception ex )
			{
				if ( running )
				{
					logcat.error( "Failure during receiving the query reply, info: "
							+ ex.toString(), ex );
				}
			}
		}

		logcat.info( "Stopped receiving the query reply, due to user request" );
	}

	/**
	 * Request to stop receiving the DHCP queries replies
	 */
	public void requestStop()
	{
		// Closing the socket is what actually unblocks receive(), since receive() does not respond
		// to interrupt.
		running = false;

		// listener maybe in middle of processing, so interrupt it to ask him to
		// stop work
		interrupt();

		try
		{
			if ( inSocket != null )
			{
				inSocket.close();
			}
		}
		catch ( Exception e )
		{
		}
	}

	/**
	 * Returns true if listener is running
	 * 
	 * @return true if listener is running
	 */
	public boolean isRunning()
	{
		return running;
	}
}
