/*
 * Reads a remote file through the file-manager MBean in blocks. fill fetches a Block with
 * inputStreamGetInternal and copies it into a 32768-byte buffer, and the read methods serve bytes
 * from buf between pos and count, refilling only when the buffer is empty. A fetched block with
 * length zero or less marks the end of the stream. skip and available combine the buffered bytes
 * with the remote stream's answer, and close tells the manager to close the stream and then
 * unbinds it.
 */
package com.lorsaza.management.framework.fsmanager;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.framework.client.Bindable;
import com.lorsaza.management.framework.client.SessionObject;
import com.sun.jdmk.ProxyHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

class RFileInputStream extends InputStream implements Serializable, Bindable
{

	private static final long serialVersionUID = -8273452494692678066L;
	private int fd;
	private byte[] buf;
	/**
	 * Number of valid bytes in buf; pos is the next one to read and stays at or below count.
	 */
	private int count;
	private int pos;
	private ObjectName	fileManagerObjectName;
	private transient ProxyHandler proxy;
	private Double peerID;

	RFileInputStream( Double peerID, ObjectName mangerName, MBeanServer mbs )
	{
		this.peerID = peerID;
		this.fileManagerObjectName = mangerName;
		local = true;
		buf = new byte[32768];
	}
	public void bind( SessionObject session )
	{
		proxy = (ProxyHandler)session;
	}

	private void fill() throws IOException
	{
		pos = 0;
		count = 0;
		Block block = get();
		// A non-positive block length leaves count at 0, which the read methods report as end of
		// stream; the copy needs the block to fit in the 32768-byte buffer.
		count = (block.length <= 0) ? 0 : block.length;
		if (count > 0) {
			System.arraycopy(block.buf, 0, buf, 0, block.length);
		}
	}

	public synchronized int read() throws IOException
	{
		if (pos >= count) {
			fill();
			if (pos >= count)
				return -1;
		}
		// Masking turns the signed byte into 0 to 255, e.g. byte -1 gives 255, so only end of
		// stream returns -1.
		return buf[pos++] & 0xff;
	}

	public synchronized int read(byte[] b, int off, int len) throws IOException
	{
		int avail = count - pos;
		if ( avail <= 0 )
		{
			fill();
			avail = count - pos;
			if ( avail <= 0 ) 
				return -1;
		}
		// Returns no more than is buffered and does not fetch again: with 100 bytes buffered and
		// len 500 it returns 100.
		int cnt = (avail < len) ? avail : len;
		System.arraycopy(buf, pos, b, off, cnt);
		pos += cnt;
		return cnt;
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}


	public synchronized long skip(long n) throws IOException
	{

		if ( n < 0L )
			return 0L;
 
		// Buffered bytes are skipped first; e.g. with 10 buffered and n = 25, pos moves to count,
		// the manager is asked to skip the other 15, and the result is 10 plus what it skipped.
		long avail = count - pos;
    
		if (avail >= n) {
			pos += n;
			return n;
		}
    
		pos += avail;
		long skipAmount; 
		try {
			skipAmount = ((Long)(proxy.invoke( fileManagerObjectName, "inputStreamSkipInternal", 
												  new Object [] {peerID, new Long(n-avail) }, new String[] {"java.lang.Double", "long"}))).longValue();
		}
		catch ( MBeanException mb )
		{
			if ( mb.getTargetException() instanceof IOException )
				throw (IOException) mb.getTargetException();
			throw new InvocationException( mb );
		}
		catch ( Exception e )
		{
			throw new InvocationException( e );
		}
    
		return avail + skipAmount;
	}

	public synchronized int available() throws IOException
	{
		int availableOnRemoteSystem = 0;
		try {
			availableOnRemoteSystem = ((Integer)(proxy.invoke( fileManagerObjectName, "inputStreamAvailableInternal", 
															   new Object [] { peerID }, new String[] {"java.lang.Double"}))).intValue();
		}
		catch ( MBeanException mb )
		{
			if ( mb.getTargetException() instanceof IOException )
				throw (IOException) mb.getTargetException();
			throw new InvocationException( mb );
		}
		catch ( Exception e )
		{
			throw new InvocationException( e );
		}

		// Bytes still buffered here plus what the manager reports as available on its side.
		return count - pos + availableOnRemoteSystem;
	}

	public synchronized void close() throws IOException
	{
		if ( proxy != null )
		{
			try {
				proxy.invoke( fileManagerObjectName, "inputStreamCloseInternal", 
							  new Object [] { peerID }, new String[] {"java.lang.Double"});
			}
			catch ( MBeanException mb )
			{
				if ( mb.getTargetException() instanceof IOException )
					throw (IOException) mb.getTargetException();
				throw new InvocationException( mb );
			}
			catch ( Exception e )
			{
				throw new InvocationException( e );
			}
			// Cleared only after a successful call, so a later close is a no-op while a failed
			// close can be retried.
			proxy = null;
		}
	}    
	protected void finalize() throws IOException 
	{
		// Only instances not built locally, such as deserialized copies, close on finalization.
		if ( !local )
			close();
	}

	private void  readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	private synchronized Block get() throws IOException
	{
		try {
			// After close the proxy is null, so this call throws NullPointerException, which is
			// rethrown as InvocationException.
			return (Block) proxy.invoke( fileManagerObjectName, "inputStreamGetInternal", new Object [] { peerID }, new String[] {"java.lang.Double"});
		}
		catch ( MBeanException mb )
		{
			if ( mb.getTargetException() instanceof IOException )
				throw (IOException) mb.getTargetException();
			throw new InvocationException( mb );
		}
		catch ( Exception e )
		{
			throw new InvocationException( e );
		}
	}

	public void setProxyHandler(ProxyHandler p){
		proxy = p;
	}
	void setFileManagerObjectName(ObjectName name)
	{
		fileManagerObjectName = name;
	}
	Double getPeerID() { return peerID; }
	/**
	 * Transient, so it is false on deserialized copies and true only on instances built by the
	 * constructor.
	 */
	private transient boolean local = false;
}
